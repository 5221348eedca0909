package com.vivo.mobilead.splash;

/** Stand-in for the vivo ad SDK's splash parameters (the SDK is not served); it shows no title. */
public class SplashAdParams {
    public final String placementId;

    private SplashAdParams(String placementId) {
        this.placementId = placementId;
    }

    public static class Builder {
        private final String placementId;

        public Builder(String placementId) {
            this.placementId = placementId;
        }

        public void setAppTitle(String appTitle) {
        }

        public void setAppDesc(String appDesc) {
        }

        public void setFetchTimeout(int fetchTimeout) {
        }

        public SplashAdParams build() {
            return new SplashAdParams(placementId);
        }
    }
}
