package com.zenrovia.by.vivo;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenrovia.by.vivo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20100;
  public static final String VERSION_NAME = "2.1.0";
  public static final long _BUILDINFO_TIMESTAMP = 1721711494976L;
}
