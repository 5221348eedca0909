/*
 * Tests VivoSplashActivity against the VivoSplashAd stub. The activity is started with a
 * placementID extra, loads a splash ad and finishes with a result. With no ad served it ends with
 * result code 2 and errCode -3, and its message names the placement. When an ad is shown and then
 * dismissed, it ends with result code 4 and a clicked extra.
 */
package cordova.plugins.ads.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vivo.mobilead.splash.VivoSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VivoSplashActivityTest {
    private ShadowActivity show() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VivoSplashActivity.class)
                .putExtra("placementID", "splash-1");
        VivoSplashActivity activity = Robolectric.buildActivity(VivoSplashActivity.class, intent).setup().get();
        // The stub calls the listener synchronously inside loadAd, so the activity is already
        // finishing by the time setup returns.
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void noAdFinishesWithAnError() {
        ShadowActivity splash = show();
        assertEquals(2, splash.getResultCode());
        assertEquals(-3, splash.getResultIntent().getIntExtra("errCode", 0));
        assertTrue(splash.getResultIntent().getStringExtra("errMsg").contains("splash-1"));
    }

    @Test
    public void dismissedAdReportsWhetherItWasClicked() {
        // serveNextAd covers only the next load, which clears it, so it is set again before each
        // show.
        VivoSplashAd.serveNextAd(true);
        ShadowActivity splash = show();
        assertEquals(4, splash.getResultCode());
        assertTrue(splash.getResultIntent().getBooleanExtra("clicked", false));

        VivoSplashAd.serveNextAd(false);
        splash = show();
        assertEquals(4, splash.getResultCode());
        assertFalse(splash.getResultIntent().getBooleanExtra("clicked", true));
    }
}
