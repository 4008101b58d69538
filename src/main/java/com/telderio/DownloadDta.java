/*
 * Downloads secure text messages in the background as a sticky Android service and reports their
 * delivery back to the server. onStartCommand starts a MessageDownloadTask only when a network, a
 * token and a non-expired session are present and no earlier run is marked active, judged by three
 * static volatile flags that outlive any one service instance. The task fetches the first 50
 * messages after the saved UPDATE_DATE and writes them to the database. It then queues the rest in
 * 100-message chunks on a five-thread pool, waits up to a minute, saves the new update date
 * through commitDate and broadcasts an unread-count refresh. A LOGOUT_STOP_SERVICE broadcast
 * cancels the task and the pool before stopping the service.
 */
package com.telderio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonPostData;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.DateUtil;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.SecureText;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDta extends Service {
    private static final String TAG = DownloadDta.class.getSimpleName();
    private MessageDownloadTask task;
    private SharedPreferences settingsFirst;
    private SharedPreferences pref;
    private SharedPreferences completeDownload;
    /**
     * Size of the first request; the offsets of the later chunks are counted from this value.
     */
    private static final int FIRST_CHUNK_SIZE = 50;
    private static final int CHUNK_SIZE = 100;
    /**
     * These flags are static, so they are shared by every instance of the service and survive a
     * restart of the service object; onDestroy sets all three back to true.
     */
    private static volatile boolean isFirstThreadCompleted = true; // first thread to download 50 messages first
    private static volatile boolean isTotalThreadsCompleted = true; // group of threads to download next chunk of messages
    /**
     * Starts true so the first onStartCommand may start a task; the chunk loop and
     * storeDeliveredMessages also read it to stop queuing or writing once the service is being
     * torn down.
     */
    private static volatile boolean onDestroyCalled = true;
    private StopServiceLogout stopService;
    /**
     * Created anew for each run that has chunks to fetch; onDestroyCalled() shuts it down
     * immediately and clears it.
     */
    private ExecutorService executor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The only action this receiver handles is the logout stop request.
        IntentFilter filter = new IntentFilter("LOGOUT_STOP_SERVICE");
        stopService = new StopServiceLogout();

        VSTLogger.i(TAG, "::onCreate() Utils.TOTAL_MSG_WRITE=" + Utils.TOTAL_MSG_WRITE);
        try {
            // From Android 13 a receiver registered at runtime needs an explicit export flag;
            // older versions only accept the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(stopService, filter, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(stopService, filter);
        } catch (Exception e) {
            VSTLogger.e(TAG, "::onCreate()", e);
        }
        // SQLCipher's native libraries must be loaded before any encrypted database is opened.
        SQLiteDatabase.loadLibs(UtilityClass.getAppContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VSTLogger.i(TAG, "::onStartCommand() serviceDestroyed="
                + onDestroyCalled + " isFirst=" + isFirstThreadCompleted
                + " isTotal=" + isTotalThreadsCompleted);

        // The preferences are fetched again on every start command, and MODE_MULTI_PROCESS makes
        // the system reload them from disk, so changes from other processes are seen.
        this.settingsFirst = getSharedPreferences("SETTING_FIRSTTIME_CHECKMAIN",
                Context.MODE_MULTI_PROCESS);

        this.pref = getSharedPreferences("DOWNLOAD_FIRSTTIME_CHECK",
                Context.MODE_MULTI_PROCESS);

        this.completeDownload = getSharedPreferences("LOAD_DATE",
                Context.MODE_MULTI_PROCESS);

        // Without a connection or a valid token nothing is started, but the service still returns
        // START_STICKY and stays alive.
        if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
            if (!TextUtils.isEmpty(VSTPrefMgr.getToken()) &&
                    !AppPINController.get().getIsTokenExpired()) {
                // A task starts when onDestroyCalled is set or both phases report completion.
                // Clearing isFirstThreadCompleted marks the first chunk as in flight until
                // processData sets it again; clearing onDestroyCalled lets the chunks be queued.
                if (onDestroyCalled || (isFirstThreadCompleted &&
                        isTotalThreadsCompleted)) {
                    isFirstThreadCompleted = false;
                    onDestroyCalled = false;
                    task = new MessageDownloadTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        // START_STICKY lets the system recreate the service after killing it; onStartCommand then
        // runs again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    /**
     * Runs the whole download on a background thread; doInBackground does all the work, including
     * the chunk fan-out, and onPostExecute does nothing with its always-null result.
     */
    public class MessageDownloadTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            VSTLogger.i(TAG, "::MessageDownloadTask::onPreExecute()"
                    + " onDestroyCalled=" + onDestroyCalled
                    + " Utils.TOTAL_MSG_WRITE=" + Utils.TOTAL_MSG_WRITE
                    + " isFirst=" + isFirstThreadCompleted
                    + " isTotal=" + isTotalThreadsCompleted);
            // The write counter is reset before each run, so the count that commitDate compares
            // with totalItems covers only this run.
            Utils.TOTAL_MSG_WRITE = 0;
        }

        @Override
        protected JSONObject doInBackground(String... aurl) {
            // Without a saved UPDATE_DATE the request starts from the time given by
            // DateUtil.getSecureTextsTime().
            String update_date = pref.getString("UPDATE_DATE", DateUtil.getSecureTextsTime());

            VSTLogger.i(TAG, "::MessageDownloadTask::doInBackground() savedUpdateDate="
                    + update_date + " onDestroyCalled=" + onDestroyCalled
                    + " Utils.TOTAL_MSG_WRITE=" + Utils.TOTAL_MSG_WRITE
                    + " isFirst=" + isFirstThreadCompleted
                    + " isTotal=" + isTotalThreadsCompleted);
            // The first request asks for offset 0 and FIRST_CHUNK_SIZE messages.
            JSONObject jsonObject = JsonPostData.getAllSecureText(0, FIRST_CHUNK_SIZE, update_date);
            processData(jsonObject);
            return null;
        }

        /**
         * Writes the first response to the database, queues the remaining chunks, commits the new
         * update date and sends delivery reports, then requests a stop.
         */
        private void processData(final JSONObject result) {

            // Set before any checks, so a null or failed first response does not keep the next
            // onStartCommand from starting a task.
            isFirstThreadCompleted = true;
            int totalMsgCount = 0;

            VSTLogger.i(TAG, "::MessageDownloadTask::processData() onDestroyCalled="
                    + onDestroyCalled
                    + " Utils.TOTAL_MSG_WRITE=" + Utils.TOTAL_MSG_WRITE
                    + " isFirst=" + isFirstThreadCompleted
                    + " isTotal=" + isTotalThreadsCompleted);

            // A null response writes nothing and requests no stop; the service stays alive until
            // another trigger.
            if (null != result) {
                try {
                    if (result.has("texts")) {
                        JSONObject textsObj = result.getJSONObject("texts");

                        if (isCancelled()) {
                            return;
                        }

                        Utils.WriteDataToDB(result, getApplicationContext());
                        String totalItem = textsObj.getString("totalItems");

                        // A non-numeric totalItems leaves the count at 0, and the check below then
                        // ends the run without committing a date.
                        try {
                            totalMsgCount = Integer.parseInt(totalItem);
                        } catch (NumberFormatException nfe) {
                            VSTLogger.e(TAG, "::processData() totalItem=" + totalItem);
                        }

                        // This early return skips commitDate, the broadcast and stopSelf.
                        if (isCancelled() || totalMsgCount <= 0) {
                            VSTLogger.i(TAG, "::processData() download cancelled. totalMsgCount=" + totalMsgCount);
                            return;
                        }

                        // send delivery of new messages received.
                        isTotalThreadsCompleted = false;
                        // sendDeliveryOfMessagesReceived sleeps this thread for five seconds and
                        // stops the service only if isTotalThreadsCompleted is true; it was
                        // cleared just above, so the service keeps running here.
                        sendDeliveryOfMessagesReceived();

                        VSTLogger.i(TAG, "::processData() Total messages to download=" + totalItem);

                        // The offset of the first chunk after the initial request, which covered
                        // messages 0 to 49.
                        int from = FIRST_CHUNK_SIZE;
                        // With 50 or fewer messages no chunk is queued: for 50, both the quotient
                        // and the remainder are 0.
                        if (totalMsgCount >= FIRST_CHUNK_SIZE) {
                            isTotalThreadsCompleted = false;
                            from = FIRST_CHUNK_SIZE;
                            // Worked example: with 275 messages, 225 remain, 225 / 100 = 2 and 225
                            // % 100 = 25, so there are 3 chunks at offsets 50, 150 and 250.
                            int remainder = (totalMsgCount - FIRST_CHUNK_SIZE) % CHUNK_SIZE;
                            int noOfThreads = (totalMsgCount - FIRST_CHUNK_SIZE) / CHUNK_SIZE;

                            if (remainder >= 1) {
                                noOfThreads = noOfThreads + 1;
                            }

                            // At most five chunks download at once; later chunks wait in the
                            // pool's queue.
                            executor = Executors.newFixedThreadPool(5);

                            VSTLogger.i(TAG, "::processData() No of threads to download messages=" + (totalMsgCount - FIRST_CHUNK_SIZE) / CHUNK_SIZE);
                            for (int i = 0; i < noOfThreads; i++) {
                                if (isCancelled()) {
                                    isTotalThreadsCompleted = true;
                                    break;
                                }

                                // UPDATE_DATE is read again for each chunk, and the value read at
                                // queue time is what that chunk receives.
                                String lastMsgUpdatedDate = pref.getString("UPDATE_DATE", DateUtil.getSecureTextsTime());
                                VSTLogger.i(TAG, "::processDate() lastMsgUpdatedDate=" + lastMsgUpdatedDate + " msg download thread " + i + " of " + noOfThreads);

                                // When the token is gone or the service is being destroyed, the
                                // chunk is skipped and the offset is not advanced.
                                if (StringUtils.isNotEmpty(VSTPrefMgr.getToken()) && !onDestroyCalled) {
                                    VSTLogger.i(TAG, "::MessageDownloadTask::processData()"
                                            + " onDestroyCalled=" + onDestroyCalled
                                            + " Utils.TOTAL_MSG_WRITE=" + Utils.TOTAL_MSG_WRITE
                                            + " isFirst=" + isFirstThreadCompleted
                                            + " isTotal=" + isTotalThreadsCompleted
                                            + " thread=" + i);
                                    executor.execute(new MyRunnable((from), getApplicationContext(), lastMsgUpdatedDate, i, noOfThreads));
                                    from += CHUNK_SIZE;
                                }
                            }
                            // shutdown stops the pool from accepting new tasks but lets queued
                            // chunks finish; awaitTermination blocks this thread for at most one
                            // minute, after which the run continues to commitDate.
                            executor.shutdown();
                            try {
                                executor.awaitTermination(1, TimeUnit.MINUTES);
                            } catch (InterruptedException ie) {
                                isTotalThreadsCompleted = true;
                                VSTLogger.e(getClass().getSimpleName(), ie.getMessage());
                            }
                        }
                        // The new update date is stored only if every message was counted as
                        // written; see commitDate.
                        commitDate(totalMsgCount);
                        isTotalThreadsCompleted = true;

                        if (totalMsgCount > 0) {
                            Intent intent = new Intent("ACTION_MESSAGE_COUNT");
                            intent.putExtra("UpdateUnreadMessageCount", true);
                            getApplicationContext().sendBroadcast(intent);
                            VSTLogger.i(TAG, "::processData() Refreshing unread message list. TotalMsgCount=" + totalMsgCount);
                        }

                        // Clears the first-time flag once a run with messages gets this far.
                        settingsFirst.edit()
                                .putBoolean("MAIN_first_time", false).apply();

                        if (isCancelled()) {
                            return;
                        }
                        // send delivery of new messages received.
                        sendDeliveryOfMessagesReceived();
                        // Requests a stop after the second delivery pass; the chunk phase is
                        // marked done by now, so the delivery methods may also have requested a
                        // stop.
                        stopSelf();
                    }
                } catch (JSONException e) {
                    isTotalThreadsCompleted = true;
                    VSTLogger.e(TAG, "::processData() JSONException", e);
                } catch (Exception e) {
                    isTotalThreadsCompleted = true;
                    VSTLogger.e(TAG, "::processData()", e);
                }
            }
        }

        @Override
        protected void onPostExecute(JSONObject resultObj) {
        }
    }

    /**
     * Collects the unique ids of undelivered messages from the database and posts them as
     * {"uniqueIds": [...]} to the delivered URL on a new thread. The server's reply goes to
     * storeDeliveredMessages. The calling thread then sleeps five seconds before a possible stop.
     */
    private void sendDeliveryOfMessagesReceived() {
        VSTLogger.i(TAG, "::sendDeliveryOfMessagesReceived()");

        final Vector<String> uniqueIds = DBHelper.getDatabaseObj().getUnDeliveredUniqueIdsOfMessages();

        JSONObject jsonObject = null;
        // With a null or empty id list no request is sent, but the sleep and the stop check below
        // still run.
        if (null != uniqueIds && uniqueIds.size() > 0) {
            jsonObject = new JSONObject();
            try {
                JSONArray uniqueIdsarray = new JSONArray();
                for (String id : uniqueIds) {
                    uniqueIdsarray.put(id);
                }
                jsonObject.put("uniqueIds", uniqueIdsarray);
            } catch (JSONException je) {
                VSTLogger.e(TAG, "::sendDeliveryOfMessagesReceived()", je);
            }

            // A final copy so the anonymous Runnable can capture the request body.
            final JSONObject finalJsonObject = jsonObject;
            VSTLogger.i(TAG, "::sendDeliveryOfMessagesReceived() sending delivery for [" + uniqueIds.size() + "] messages.");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        JSONHelper jsonHelper = new JSONHelper(DownloadDta.this);
                        String results = jsonHelper.matchContacts(JSONServiceURL.getDeliveredURL(), finalJsonObject, 2);
                        storeDeliveredMessages(results);
                        VSTLogger.i(TAG, "::sendDeliveryOfMessagesReceived() delivery sent for [" + uniqueIds.size() + "] messages.");
                    } catch (URISyntaxException | IOException e) {
                        VSTLogger.e(TAG, "::sendDeliveryOfMessagesReceived() error sending delivery for the new messages.", e);
                    }
                }
            }).start();
        }

        // This blocks the calling thread for 5 seconds, then requests a stop whether or not any
        // ids were sent, unless the chunk phase is still in progress.
        try { // sleep for 5 seconds before stopping the service
            Thread.sleep(5000);
            if (isTotalThreadsCompleted) {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the delivered and read status of each returned text by unique id. It stops early once
     * onDestroyCalled is set and requests a stop at the end, even on empty or failed input, unless
     * the chunk phase is still in progress.
     */
    private void storeDeliveredMessages(String deliveryResult) {
        if (StringUtils.isNotEmpty(deliveryResult)) {
            try {
                JSONObject resultObject = new JSONObject(deliveryResult);
                // getJSONArray throws JSONException when "secureTexts" is missing; the catch below
                // logs it and the stop check still runs.
                JSONArray jsonarray = resultObject.getJSONArray("secureTexts");

                if (null != jsonarray) {
                    int totalsize = jsonarray.length();

                    JSONParse jsonParse = new JSONParse();
                    JSONObject jObject = null;
                    DBHelper dbHelper = DBHelper.getInstance();

                    for (int i = 0; i < totalsize; i++) {
                        if (onDestroyCalled) {
                            VSTLogger.e(TAG, "::storeDeliveredMessages() service destroyed.");
                            break;
                        }

                        jObject = jsonarray.getJSONObject(i);
                        SecureText secureText = jsonParse.getSecureTextDetail(jObject);
                        if (null != secureText) {
                            // Each returned text updates the row with its unique id, using the
                            // read and delivered values parsed from the response.
                            String updateQuery = DBQueries.updateDeliverReadStatus(secureText.getUniqueId(), secureText.getRead(), secureText.getDelivered());
                            dbHelper.dbCreateInsert(updateQuery);
                            VSTLogger.i(TAG, "::storeDeliveredMessages() delivery sent for secure text id=" + secureText.getSecureTextId() + " delivery=" + secureText.getDelivered() + " read=" + secureText.getRead());
                        }
                    }
                }
            } catch (JSONException e) {
                VSTLogger.e(TAG, "::storeDeliveredMessages()", e);
            }
        }
        if (isTotalThreadsCompleted) {
            stopSelf();
        }
    }

    /**
     * Saves the newest message date from the database as UPDATE_DATE, together with TOTAL_SIZE,
     * only when totalMsg is positive and equals the number of writes counted in this run. For
     * example, 275 of 275 stores the date and sets COMPLETE_DOWNLOAD to false, while 270 of 275
     * leaves the old date, so the next run requests from that date again.
     */
    public void commitDate(int totalMsg) {
        SQLiteDatabase.loadLibs(getApplicationContext());
        DBHelper dbObj = DBHelper.getDatabaseObj();
        String lastMessageCreatedDate = dbObj.getLastMessageUpdatedDate();

        VSTLogger.i(TAG, "::commitDate() onDestroyCalled=" + onDestroyCalled
                + " totalMsg=" + totalMsg + " Utils.TOTAL_MSG_WRITE=" + Utils.TOTAL_MSG_WRITE
                + " isFirst=" + isFirstThreadCompleted + " isTotal=" + isTotalThreadsCompleted
                + " lastMessageCreatedDate=" + lastMessageCreatedDate);

        if (totalMsg > 0 && totalMsg == Utils.TOTAL_MSG_WRITE) {
            pref.edit().putString("UPDATE_DATE", lastMessageCreatedDate)
                    .putInt("TOTAL_SIZE", totalMsg)
                    .apply();

            completeDownload.edit().putBoolean("COMPLETE_DOWNLOAD", false).apply();
            VSTLogger.i(TAG, "::commitDate() totalMsg= " + totalMsg
                    + " lastMsgUpdatedDate=" + lastMessageCreatedDate);
        }
    }

    /**
     * Handles the logout broadcast: it cancels the work first, then requests the stop that leads
     * to onDestroy.
     */
    public class StopServiceLogout extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VSTLogger.i(TAG, "::StopServiceLogout::onReceive() received an intent to stop service.");
            onDestroyCalled();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(stopService);
        } catch (Exception e) {
            VSTLogger.e(TAG, "::onDestroy()", e);
        }
        // Resetting all three flags lets the next onStartCommand start a fresh task.
        onDestroyCalled = true;
        isFirstThreadCompleted = true;
        isTotalThreadsCompleted = true;
        VSTLogger.i(TAG, "::onDestroy() DownloadDta msg service stopped.");
        super.onDestroy();
    }

    /**
     * Sets the flag first so running loops see it, then cancels the task with interruption,
     * interrupts running chunks, drops queued ones through shutdownNow and releases the pool.
     */
    private void onDestroyCalled() {
        onDestroyCalled = true;
        if (null != task) {
            task.cancel(true);
        }

        if (null != executor) {
            executor.shutdownNow();
            executor = null;
        }
        VSTLogger.i(TAG, "::onDestroyCalled() stopping service.");
    }
}
