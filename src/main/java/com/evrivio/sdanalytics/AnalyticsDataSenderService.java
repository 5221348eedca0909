/*
 * Uploads stored analytics events in the background. startUpload sends an intent carrying a delay.
 * onHandleIntent keeps at most one pending upload on a Handler and cancels it when a sooner time
 * is asked for. The upload reads up to 50 rows from the events table and builds one JSON payload.
 * It picks a server from cached bootstrap data by hashing the device id and posts the payload
 * gzipped. The rows are deleted only when the server replies with exactly "SUCCESS".
 */
package com.evrivio.sdanalytics;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsDataSenderService extends IntentService {
    private static final String ACTION_UPLOAD = "com.evrivio.sdanalytics.action.upload";
    private static final String EXTRA_PARAM_DELAY = "com.evrivio.sdanalytics.extra.delay";

    /**
     * Uptime in milliseconds of the pending upload; 0 means nothing is pending.
     */
    private long m_ScheduledUploadTime = 0;
    private Handler m_uploadHandler = null;

    public AnalyticsDataSenderService() {
        super("AnalyticsDataSenderService");
    }

    /**
     * delay is in milliseconds. An IllegalStateException from startService is swallowed, so in
     * that case no upload is requested.
     */
    public static void startUpload(Context context, int delay) {
        Intent intent = new Intent(context, AnalyticsDataSenderService.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_PARAM_DELAY, delay);
        try {
            context.startService(intent);
        }catch (IllegalStateException ex)
        {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                if (m_uploadHandler == null)
                    m_uploadHandler = new Handler();
                // A delay of zero or less, including a missing extra, schedules nothing.
                int delay = intent.getIntExtra(EXTRA_PARAM_DELAY, 0);
                if (delay > 0) {
                    // delay in milliseconds
                    long scheduledUploadTime = SystemClock.uptimeMillis() + delay;
                    // Example: with an upload pending at 20000 and a new request for 15000, the
                    // pending one is removed by its token and cleared. A request for 25000 keeps
                    // the 20000 one instead.
                    if (m_ScheduledUploadTime > 0 && scheduledUploadTime < m_ScheduledUploadTime) {
                        m_uploadHandler.removeCallbacksAndMessages(this);
                        m_ScheduledUploadTime = 0;
                    }

                    if (m_ScheduledUploadTime == 0) {
                        // The runnable is posted with this as its token, which is what
                        // removeCallbacksAndMessages(this) matches. It clears the pending time
                        // before uploading so later intents can schedule again. The time is
                        // recorded only when postAtTime returns true.
                        if (m_uploadHandler.postAtTime(() -> {
                                    m_ScheduledUploadTime = 0;
                                    handleActionUpload();
                                },
                                this,
                                m_ScheduledUploadTime))
                            m_ScheduledUploadTime = scheduledUploadTime;
                        else Log.w("AnalyticsDataSender", "postAtTime upload failed");
                    }
                }
            }
        }
    }

    /**
     * Sends up to 50 stored events to the analytics server and deletes them
     * once the server has accepted them.
     */
    private void handleActionUpload() {
        // Each upload opens its own helper and database and closes both on every return path.
        SQLAnalyticsDataStorage dbAdapter = new SQLAnalyticsDataStorage(getApplicationContext());
        SQLiteDatabase db = dbAdapter.getWritableDatabase();
        // rowid is SQLite's implicit row key; it lets the delete target exactly the rows that were
        // sent.
        String[] columns = new String[]{"rowid", "time","deviceID","channelName","siteName","accountID","subAppID","eventID","data"};
        // There is no selection or ordering, so the first 50 rows in SQLite's scan order form the
        // batch.
        Cursor cursor = db.query("events",columns, null, null, null, null, null);
        int idRowNum = cursor.getColumnIndexOrThrow("rowid");
        int idDeviceID = cursor.getColumnIndexOrThrow("deviceID");
        int idTime = cursor.getColumnIndexOrThrow("time");
        int idChannelName = cursor.getColumnIndexOrThrow("channelName");
        int idSiteName = cursor.getColumnIndexOrThrow("siteName");
        int idAccountID = cursor.getColumnIndexOrThrow("accountID");
        int idSubAppID = cursor.getColumnIndexOrThrow("subAppID");
        int idEventID =cursor.getColumnIndexOrThrow("eventID");
        int idData = cursor.getColumnIndexOrThrow("data");

        ArrayList<Long> rowIds = new ArrayList<>();
        
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("rowid IN (");
        
        JSONArray events = new JSONArray();

        int rowCount = 0;
        String deviceID = null;
        String channelName = null;
        String siteName = null;
        final int batchSizeLimit = 50;

        boolean first = true;
        while(cursor.moveToNext()) {
            JSONArray evt = new JSONArray();
            long rowNum = cursor.getLong(idRowNum);
            long time = cursor.getLong(idTime);
            String subAppID = cursor.getString(idSubAppID);
            if(subAppID==null)
                subAppID="";
            String eventID = cursor.getString(idEventID);
            String data = cursor.getString(idData);

            // Device, channel and site come from the first row where each is non-null. The whole
            // batch is sent under those values.
            if(deviceID==null)
                deviceID =cursor.getString(idDeviceID);

            if(channelName==null)
                channelName =cursor.getString(idChannelName);

            if(siteName==null)
                siteName =cursor.getString(idSiteName);

            String accountID =cursor.getString(idAccountID);
            
            // Each event is an array [time, accountID, subAppID, eventID, data]. data is left out
            // when null, so an array has four or five elements.
            evt.put(time);
            evt.put(accountID);
            evt.put(subAppID);
            evt.put(eventID);
            if(data != null)
                evt.put(data);
            events.put(evt);

            rowIds.add(rowNum);

            // prepare delete where clause
            if(first)
                first = false;
            else
                whereClause.append(",");
            // Example: rowids 3, 7 and 9 build "rowid IN (3,7,9)".
            whereClause.append(rowNum);

            ++rowCount;
            // Rows beyond 50 remain in the table for a later upload.
            if(rowCount >= batchSizeLimit)
                break;
        }
        cursor.close();

        // An empty table returns before any payload or network work.
        if(rowCount <= 0) {
            db.close();
            dbAdapter.close();
            return;
        }
        whereClause.append(")");
        
        JSONObject analyticsData = new JSONObject();
        try
        {
            // Seconds, not milliseconds.
            long unixTime = System.currentTimeMillis() / 1000L;
            analyticsData.put("v",1);
            analyticsData.put("uuid", deviceID);
            // Concatenation turns a null part into the text "null", e.g. "abc,null".
            analyticsData.put("channel",channelName+","+ siteName);
            analyticsData.put("t",unixTime);
            analyticsData.put("events",events);
        }
        catch (JSONException ex)
        {
        }
        
        
        // send to server, then delete the sent rows
        if(SendToServer(analyticsData.toString(),deviceID))
        {
            // Retries the delete every millisecond for as long as the database is locked, with no
            // limit. Other exceptions are not caught here.
            boolean isDeleted = false;
            do {
                try {
                    db.delete("events", whereClause.toString(), null);
                    isDeleted = true;
                }
                catch (SQLiteDatabaseLockedException ex){
                    // pause a while to wait for lock
                }
                if(!isDeleted) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        // ignore 
                    }
                }
            }while(!isDeleted);
        }

        db.close();
        dbAdapter.close();
    }


    private Boolean SendToServer(String jsonString,String deviceID)
    {
        // Without a server the method returns false, so the rows stay stored.
        final String serverAddress = selectServer(deviceID);
        if(serverAddress!=null)
        {
            return PostToServer(serverAddress,jsonString);
        }
        return false;
    }


    /**
     * Returns null when the preference is missing, the key is absent, the array is empty or the
     * JSON does not parse.
     */
    String selectServer(String deviceID)
    {
        //hashCode为0时 始终为第一个。
        int hashCode = Math.abs(deviceID.hashCode());
        String result = null;

        String bootstrapDataStr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("xd.lobby.bootstrapdata", null);

        if (bootstrapDataStr != null)
        {
            try {
                JSONObject bootstrapData = new JSONObject(bootstrapDataStr);
                if (bootstrapData.has("Analytics-Servers")) {
                    JSONArray analyticsServers = bootstrapData.getJSONArray("Analytics-Servers");
                    if (analyticsServers.length() > 0) {
                        // Example: a hash of 7 with three servers gives index 1.
                        int idx = hashCode % analyticsServers.length();
                        result = analyticsServers.getString(idx);
                    }
                }
            } catch (JSONException ex) {
            }
        }
        return result;
    }

    private Boolean PostToServer(String serverAddress, String jsonString)
    {
        // Stays false on any exception, on a non-200 status, or on any body other than "SUCCESS".
        Boolean result = false;
        try{
        URL url = new URL(serverAddress);
        
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.addRequestProperty("Content-Encoding", "gzip");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            con.setRequestMethod("POST");
        
        // Closing the gzip stream writes its trailer, which must happen before getResponseCode
        // sends the request.
        GZIPOutputStream gzipOut = new GZIPOutputStream(con.getOutputStream());
        gzipOut.write(jsonString.getBytes("UTF-8"));
        gzipOut.flush();
        gzipOut.close();
            if(200 == con.getResponseCode())
            {
                InputStream in = new BufferedInputStream(con.getInputStream());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                int byteLen = in.read(byteBuffer);
                while (byteLen >= 0) {
                    bos.write(byteBuffer, 0, byteLen);
                    byteLen = in.read(byteBuffer);
                }
    
                // Decoded with the platform default charset and compared exactly with no trimming,
                // so a trailing newline counts as failure.
                String resultStr = bos.toString();
                bos.close();
                in.close();

                
                if(resultStr.equals("SUCCESS"))
                    result = true;
            }
            con.disconnect();
            
        }catch (Exception e) {
        }
        return result;
    }

}
