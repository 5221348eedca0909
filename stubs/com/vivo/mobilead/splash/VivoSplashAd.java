package com.vivo.mobilead.splash;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;

/**
 * Stand-in for the vivo ad SDK's splash ad, which is not served: a load serves no ad, unless a
 * test's {@link #serveNextAd} makes the next one present an ad, clicked or not, then dismissed.
 */
public class VivoSplashAd {
    private static Boolean nextAdClicked;
    private final SplashAdListener listener;
    private final SplashAdParams params;

    public VivoSplashAd(Activity activity, SplashAdListener listener, SplashAdParams params) {
        this.listener = listener;
        this.params = params;
    }

    public static void serveNextAd(boolean clicked) {
        nextAdClicked = clicked;
    }

    public void loadAd() {
        Boolean clicked = nextAdClicked;
        nextAdClicked = null;
        if (clicked == null) {
            listener.onNoAD(new AdError("no ad for placement " + params.placementId + ": the ad SDK is a stand-in"));
            return;
        }
        listener.onADPresent();
        if (clicked)
            listener.onADClicked();
        listener.onADDismissed();
    }
}
