package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for the TalkingData analytics SDK, which is not served: it sends nothing and keeps the
 * configuration and what initSDK was given, so a run can read them back.
 */
public class TalkingDataSDK {
    public static TalkingDataSDKConfig config;
    public static String appId, channelId, custom;
    public static int initCount;

    public static void setConfig(TalkingDataSDKConfig sdkConfig) {
        config = sdkConfig;
    }

    public static void initSDK(Context context, String appID, String channelID, String customParam) {
        appId = appID;
        channelId = channelID;
        custom = customParam;
        initCount++;
    }
}
