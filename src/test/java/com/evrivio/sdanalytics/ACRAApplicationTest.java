/*
 * Robolectric tests of ACRAApplication's start-up. They check what it reads from the manifest
 * meta-data, the channel and app id it hands to the TalkingData stub, the privacy-agreement flag
 * that holds analytics back until initAnalytics, and the signing certificate the constructor
 * reads. Each test edits the shadow package manager's mutable PackageInfo and then reruns onCreate
 * or builds a new instance. Starts are counted by comparing the stub's static initCount before and
 * after, not by expecting a fixed value.
 */
package com.evrivio.sdanalytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.tendcloud.tenddata.TalkingDataSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ACRAApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the shadow's own PackageInfo rather than a copy, so later manifest reads by the app
     * see meta-data and signatures changed through it.
     */
    private PackageInfo packageInfo() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    @Test
    public void startReadsTheManifestAndStartsAnalytics() {
        // Robolectric has already run onCreate with the unchanged manifest, so this test reads the
        // values from that first start.
        assertEquals("vivo", ACRAApplication.getChannelName(app));
        assertEquals("vivo-bootstrap", ACRAApplication.getBootstrapName());
        assertEquals("vivo", TalkingDataSDK.channelId);
        assertEquals("YOUR_TALKINGDATA_APP_ID", TalkingDataSDK.appId);
    }

    @Test
    public void privacyAgreementDefersAnalyticsToInitAnalytics() {
        packageInfo().applicationInfo.metaData.putBoolean("LANTANIX_WAIT_FOR_PRIVACY_AGREEMENT", true);
        int started = TalkingDataSDK.initCount;
        // Calling onCreate a second time makes the app reread the meta-data just changed; with the
        // flag set, the count must stay where it was.
        app.onCreate();
        assertEquals(started, TalkingDataSDK.initCount);
        ((ACRAApplication) app).initAnalytics();
        assertEquals(started + 1, TalkingDataSDK.initCount);
    }

    @Test
    public void manifestWithoutMetaDataStartsWithDefaults() {
        // With no meta-data at all, the channel falls back to an empty string, the bootstrap name
        // to null, and analytics still starts once.
        packageInfo().applicationInfo.metaData = null;
        int started = TalkingDataSDK.initCount;
        app.onCreate();
        assertEquals("", ACRAApplication.getChannelName(app));
        assertNull(ACRAApplication.getBootstrapName());
        assertEquals(started + 1, TalkingDataSDK.initCount);
    }

    @Test
    public void constructorReadsTheSigningCertificate() {
        // the host's part: the bound application's LoadedApk and the package's signature
        byte[] certificate = {0x30, 0x03, 0x02, 0x01, 0x07};
        packageInfo().signatures = new Signature[] {new Signature(certificate)};
        ActivityThread thread = ActivityThread.currentActivityThread();
        Object bound = ReflectionHelpers.getField(thread, "mBoundApplication");
        // Gives the bound application record a LoadedApk built from this app's ApplicationInfo, so
        // the constructor finds the package whose signature was set above.
        ReflectionHelpers.setField(bound, "info", thread.getPackageInfoNoCheck(app.getApplicationInfo()));

        new ACRAApplication();
        // The certificate bytes come back from getInfoStr unchanged, byte for byte.
        assertArrayEquals(certificate, ACRAApplication.getInfoStr());
    }
}
