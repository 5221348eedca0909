/*
 * Shows a vivo splash ad for the placement ID passed in the launching intent and returns the
 * outcome as this activity's result. Loading starts in onPostCreate. When the ad is dismissed, the
 * listener finishes with result code 4 and whether the ad was clicked. When no ad comes, it
 * finishes with result code 2 and the SDK's error message.
 */
package cordova.plugins.ads.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

public class VivoSplashActivity extends Activity {
    /**
     * Set by the click callback before dismissal so closeSuccessful can report it; stays false if
     * the ad was never clicked.
     */
    private boolean mClicked = false;
    private VivoSplashAd splash;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        overridePendingTransition(0, 0); // disable the activity animations

        String placementID = getIntent().getStringExtra("placementID");
        String appName = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
        SplashAdParams.Builder builder = new SplashAdParams.Builder(placementID);
        builder.setAppTitle(appName);
        builder.setAppDesc(appName);
        builder.setFetchTimeout(5000);
        SplashAdParams adParams = builder.build();
        splash = new VivoSplashAd(this, new SplashAdListener() {
            @Override
            public void onADDismissed() {
                closeSuccessful();
            }

            @Override
            public void onNoAD(AdError adError) {
                closeWithResult(-3, adError.getErrorMsg());
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
                mClicked = true;
            }
        }, adParams);
        splash.loadAd();
    }

    private void closeWithResult(int errCode, String errMsg) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("errCode", errCode);
        resultIntent.putExtra("errMsg", errMsg);
        // Result code 2 separates this error path from the dismissal path's 4; the details travel
        // in the extras.
        setResult(2, resultIntent);
        finish();
    }

    private void closeSuccessful() {
        Intent resultIntent = new Intent();
        // Reads mClicked at dismissal, so a click made during display is included.
        resultIntent.putExtra("clicked", mClicked);
        setResult(4, resultIntent);
        finish();
    }
}
