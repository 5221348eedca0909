package com.vivo.mobilead.splash;

/** Stand-in for the vivo ad SDK's splash parameters (the SDK is not served). */
public class SplashAdParams {
    public final String placementId, appTitle, appDesc;
    public final int fetchTimeout;

    private SplashAdParams(Builder b) {
        placementId = b.placementId;
        appTitle = b.appTitle;
        appDesc = b.appDesc;
        fetchTimeout = b.fetchTimeout;
    }

    public static class Builder {
        private final String placementId;
        private String appTitle, appDesc;
        private int fetchTimeout;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        public void setAppTitle(String appTitle) { this.appTitle = appTitle; }

        public void setAppDesc(String appDesc) { this.appDesc = appDesc; }

        public void setFetchTimeout(int fetchTimeout) { this.fetchTimeout = fetchTimeout; }

        public SplashAdParams build() {
            return new SplashAdParams(this);
        }
    }
}
