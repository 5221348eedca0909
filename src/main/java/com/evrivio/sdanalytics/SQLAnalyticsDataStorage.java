/*
 * Opens the SQLite database analytics.db and, on first use, creates its one events table, one row
 * per event with its time, device, channel, site, account, sub-app, event id and data text.
 */
package com.evrivio.sdanalytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of analytics events that AnalyticsDataSenderService uploads.
 */
public class SQLAnalyticsDataStorage extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "analytics.db";
    private static final int DATABASE_VERSION = 1;

    public SQLAnalyticsDataStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so an
        // install that already has analytics.db never runs this statement again.
        db.execSQL("CREATE TABLE events (time INTEGER, deviceID TEXT, channelName TEXT, siteName TEXT,"
                + " accountID TEXT, subAppID TEXT, eventID TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
