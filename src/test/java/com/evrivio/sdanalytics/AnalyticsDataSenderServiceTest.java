/*
 * Robolectric tests of the upload path. Rows are written straight into the events table of
 * SQLAnalyticsDataStorage, AnalyticsDataSenderService posts them to a local AnalyticsServer whose
 * address comes from bootstrap data in the default shared preferences, and each test then counts
 * the rows left behind. The tests cover three cases: a successful upload empties the table, rows
 * stay when no server is listed or the server does not answer SUCCESS, and one upload takes at
 * most 50 rows.
 */
package com.evrivio.sdanalytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import analytics.server.AnalyticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDataSenderServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AnalyticsServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; url() reports the one actually bound.
        server = new AnalyticsServer(0);
        db = new SQLAnalyticsDataStorage(app).getWritableDatabase();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bootstrap(String serverUrl) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("xd.lobby.bootstrapdata", "{\"Analytics-Servers\":[\"" + serverUrl + "\"]}").commit();
    }

    private void store(String deviceID, String siteName, String data) {
        ContentValues row = new ContentValues();
        row.put("time", 1700000000L);
        row.put("deviceID", deviceID);
        row.put("channelName", "vivo");
        row.put("siteName", siteName);
        row.put("accountID", "acc");
        row.put("eventID", "login");
        row.put("data", data);
        db.insert("events", null, row);
    }

    private long upload() {
        // startUpload only records the start request, so the test takes that intent and runs the
        // service's handleIntent itself on this thread, then idles the main looper for anything
        // posted back. It returns the rows still stored, counted through a fresh helper.
        AnalyticsDataSenderService.startUpload(app, 1);
        Robolectric.buildIntentService(AnalyticsDataSenderService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return DatabaseUtils.queryNumEntries(new SQLAnalyticsDataStorage(app).getReadableDatabase(), "events");
    }

    @Test
    public void uploadSendsTheRowsAndDeletesThem() {
        bootstrap(server.url());
        store("device-1", "site-1", "{\"level\":3}");
        store("device-2", "site-2", null);

        assertEquals(0, upload());
        assertEquals(2, server.events.size());
        assertEquals("device-1", server.events.get(1).uuid);
        // The batch's channel joins the row's channelName and siteName with a comma.
        assertEquals("vivo,site-1", server.events.get(1).channel);
        // The row stored first is received second. The row without data arrives as a 5-entry
        // array, the row with data as a 4-entry one.
        assertEquals(5, server.events.get(0).event.length());
        assertEquals(4, server.events.get(1).event.length());
    }

    @Test
    public void rowsStayWithNoServerOrNoSuccessAnswer() {
        store("device-1", "site-1", "x");
        // No bootstrap data has been saved yet, so no server is listed and the row stays.
        assertEquals(1, upload());
        // Only /analytics has a handler on the server, so this path gets an error answer instead
        // of SUCCESS, nothing is recorded, and the row is kept.
        bootstrap(server.url().replace("/analytics", "/elsewhere"));
        assertEquals(1, upload());
        assertEquals(0, server.events.size());
    }

    @Test
    public void atMostFiftyRowsGoInOneUpload() {
        bootstrap(server.url());
        for (int i = 0; i < 51; i++)
            store("device-1", "site-1", "x");
        // 51 rows stored, 50 sent, so exactly 1 is left for a later upload.
        assertEquals(1, upload());
        assertEquals(50, server.events.size());
    }
}
