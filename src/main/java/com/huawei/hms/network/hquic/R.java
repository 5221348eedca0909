package com.huawei.hms.network.hquic;

public final class R {
  private R() {}

  public static final class raw {
    public static final int keep_cronet_api = 0x7f0d0001;

    private raw() {
    }
  }

  public static final class string {
    public static final int CronetProviderClassName = 0x7f0e0000;

    private string() {
    }
  }
}
