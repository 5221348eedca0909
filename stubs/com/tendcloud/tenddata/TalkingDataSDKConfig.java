package com.tendcloud.tenddata;

/**
 * Stand-in for the TalkingData SDK's configuration (the SDK is not served): it keeps the switches
 * that the app sets so a run can read them back.
 */
public class TalkingDataSDKConfig {
    public boolean imeiAndMeidEnabled, appListEnabled, macEnabled, locationEnabled;

    public void setIMEIAndMEIDEnabled(boolean enabled) { imeiAndMeidEnabled = enabled; }

    public void setAppListEnabled(boolean enabled) { appListEnabled = enabled; }

    public void setMACEnabled(boolean enabled) { macEnabled = enabled; }

    public void setLocationEnabled(boolean enabled) { locationEnabled = enabled; }
}
