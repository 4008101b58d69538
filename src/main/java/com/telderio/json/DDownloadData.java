/*
 * Downloads the user's secure-text messages from the server into the local encrypted database. The
 * constructor checks connectivity and the token, clears the two loaded flags and starts a
 * background thread. That thread fetches a first page of 50 through DPostData.getAllSecureText and
 * writes it with Utils.WriteDataToDB. processData then fetches any remainder in pages of 100 on
 * the same thread, records the sync point, closes the shared static loading dialog and calls back
 * the handler given to the constructor. The static flags and a persisted preference flag let other
 * code ask whether a download is still under way.
 */
package com.telderio.json;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.ActivityUpgrade;
import com.telderio.ui.components.DDialog;
import com.telderio.ui.controllers.OverlayController;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class DDownloadData {
    private static final String TAG = "DDownloadData";
    /**
     * Shared by all instances and set from outside through setDDialog; it may be null, so each use
     * checks it first.
     */
    private static DDialog dDialog;
    /**
     * isMessagesLoaded is true only while both flags are true. They start true so that nothing
     * reports loading before a download begins, and they are volatile so the download thread's
     * writes are seen by callers.
     */
    private static volatile boolean isLoadedFirst = true;
    private static volatile boolean isLoadedSecond = true;
    /**
     * Sent as the sdt start date with every page request. It is static and replaced by each
     * constructor, so a newer instance changes the value that a running download uses for its
     * later pages.
     */
    private static String BASE_DATE = "1970-01-01T00:00:00+0000";
    private static final int CHUNK_SIZE = 100;
    /**
     * Size of the first page, and also the offset of the first chunk fetched in loadMsgs.
     */
    private final int INIT_AMOUNT = 50;
    private SharedPreferences pref;
    private SharedPreferences completeDownload;
    private SharedPreferences settingsFirst;
    private IAction messageDownloadHandler;

    public DDownloadData(Activity mActivity, IAction messageDownloadHandler) {
        VSTLogger.i(TAG, "::DDownloadData() activity=" + mActivity);
        // Computed before the connectivity check, so even an instance that returns early updates
        // the shared date.
        BASE_DATE = getDeviceMessageRetentionTime();

        this.messageDownloadHandler = messageDownloadHandler;

        Context context = UtilityClass.getAppContext();
        // Loads the SQLCipher native libraries before any database access on this path.
        SQLiteDatabase.loadLibs(context);
        settingsFirst = context.getSharedPreferences("SETTING_FIRSTTIME_CHECKMAIN", Context.MODE_MULTI_PROCESS);
        pref = context.getSharedPreferences("DOWNLOAD_FIRSTTIME_CHECK", Context.MODE_MULTI_PROCESS);
        completeDownload = context.getSharedPreferences("LOAD_DATE", 0);

        // When offline or without a token, the handler is called at once on the caller's thread.
        // The flags are left as they were and no download thread starts.
        if (!ConnectionDetector.isConnectingToInternet(mActivity) || !StringUtils.isNotEmpty(VSTPrefMgr.getToken())) {
            this.messageDownloadHandler.doAction(null);
            return;
        }

        synchronized (this) {
            isLoadedFirst = false;
            isLoadedSecond = false;
        }

        // The persisted started flag is set before the thread runs and is cleared again in
        // processData.
        setHasMessageDownloadingStarted(true);
        startLoading();
    }

    /**
     * Takes the current time minus 14 days and formats only the calendar day, in the device's
     * default time zone. It then appends a fixed midnight time with a +0000 offset, so the time
     * part is always midnight UTC whatever the local zone is.
     */
    private String getDeviceMessageRetentionTime() {
        Date curDate = new Date();
        DateTime dateTime = new DateTime(curDate);
        Date last14Days = dateTime.minusDays(14).toDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = simpleDateFormat.format(last14Days);
        date = date + "T00:00:00+0000";

        VSTLogger.i(TAG, "::getDeviceMessageRetentionTime() Base Date=" + date);

        return date;
    }

    /***
     * Loads first page messages and processes the response.
     */
    private void startLoading() {
        // Resets the shared write counter that commitDate later compares with the server's total;
        // the reset has to happen before the first page is written.
        Utils.TOTAL_MSG_WRITE = 0;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                VSTLogger.i(TAG,
                        "::startLoading()::run() Secure Texts Request Sync Date: [" + BASE_DATE + "]" + " Total Message Write=" + Utils.TOTAL_MSG_WRITE);
                // The network call runs off the caller's thread and asks for items 0 to 49.
                JSONObject json = DPostData.getAllSecureText(0, INIT_AMOUNT, null, BASE_DATE);
                // A null result from a failed request is handled by processData's else branch.
                processData(json);
            }
        });

        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
    /***
     * Processes the network response.
     *
     * @param json JSONObject
     */
    private synchronized void processData(JSONObject json) {
        // A null json covers a network failure, an error status or an unparsable body.
        if (json != null) {
            try {
                JSONObject textsObj = json.getJSONObject("texts");
                String total = textsObj.getString("totalItems");
                // A total that is not a number throws NumberFormatException, which the generic
                // catch below handles.
                int totalMessages = Integer.parseInt(total);

                VSTLogger.i(TAG, "::processData() Secure Text Response Sync Date : [" + BASE_DATE + "] and Total message count : [" +
                        totalMessages + "]");

                Utils.WriteDataToDB(json, UtilityClass.getAppContext());

                isLoadedFirst = true;

                // For example, totalItems 275 makes loadMsgs(225) fetch the rest. A total of 50 or
                // fewer only closes the dialog.
                if (totalMessages > INIT_AMOUNT) {
                    isLoadedSecond = false;
                    VSTLogger.i(TAG, "::processData() Loading more messages starts.");
                    loadMsgs(totalMessages - INIT_AMOUNT);
                    VSTLogger.i(TAG, "::processData() ends.");
                } else {
                    stopDDialog();
                }

                // Marks the first main run as done; this happens only on the success path.
                settingsFirst.edit().putBoolean("MAIN_first_time", false).apply();
                // Runs after every page has been written, so the write counter covers the whole
                // download.
                commitDate(totalMessages);
                isLoadedSecond = true;
                setHasMessageDownloadingStarted(false);
            } catch (JSONException e) {
                isLoadedFirst = true;
                isLoadedSecond = true;
                stopDDialog();
                VSTLogger.e(TAG, "::processData() JSONException Secure Text Response failed : [" + e.getMessage() + "]", e);
            } catch (Exception e) {
                isLoadedFirst = true;
                isLoadedSecond = true;
                stopDDialog();
                VSTLogger.e(TAG, "::processData() Secure Text Response failed : [" + e.getMessage() + "]", e);
            } finally {
                // The finally block runs after success and after either catch. The handler is
                // therefore called once per processData call, and on the download thread, not the
                // UI thread.
                messageDownloadHandler.doAction(null);
                setHasMessageDownloadingStarted(false);
            }
        } else {
            VSTLogger.i(TAG, "::ProcessData()  No data loaded.");
            isLoadedFirst = true;
            isLoadedSecond = true;
            stopDDialog();
            setHasMessageDownloadingStarted(false);
            messageDownloadHandler.doAction(null);
        }
    }

    /**
     * Closes the shared dialog. The help overlay appears only if the dialog was visible just
     * before it was closed.
     */
    private void stopDDialog() {
        boolean status = false;
        if (dDialog != null) {
            status = dDialog.isShowing();
            dDialog.stopDDialog();
        }

        // Counted on every call, even when no dialog was set.
        ActivityUpgrade.incrementDownloadCount();

        if (status) {
            if (StartupMgr.get().toShowHelpScreen(0)) {
                VSTLogger.i(TAG, "::stopDDialog() ALR startApp() - show Help Screen");
                Activity activity = VSTActivityMgr.get().getVSTTopActivity();
                OverlayController.get().startOverlay(activity, 0);
                StartupMgr.get().resetHelp(0);
            }
        }
    }

    /**
     * Despite the thread wording in the log, the chunks are fetched one after another on the
     * calling download thread.
     */
    private void loadMsgs(int totalMsgs) {
        String authToken = VSTPrefMgr.getToken();

        // Without a token, the dialog is closed and nothing more is fetched, but processData still
        // goes on to commitDate.
        if (authToken == null || authToken.isEmpty()) {
            stopDDialog();
            return;
        }

        // Example: 225 left gives 25 remaining and 2 full chunks, so 3 requests are made.
        int remainingMsgs = totalMsgs % CHUNK_SIZE;
        int noOfThreads = totalMsgs / CHUNK_SIZE;

        if (remainingMsgs > 0) {
            noOfThreads++;
        }

        VSTLogger.i(TAG, "::loadMsgs() no of threads=" + noOfThreads + " Total msgs=" + totalMsgs + " remaining msgs=" + remainingMsgs);

        for (int threadNo = 0; threadNo < noOfThreads; threadNo++) {
            // For 3 requests the starts are 50, 150 and 250, and each asks for 100 items.
            int start = (threadNo * CHUNK_SIZE) + INIT_AMOUNT;
            // A failed page comes back as null and is still passed to WriteDataToDB; the loop goes
            // on with the next chunk.
            JSONObject json = DPostData.getAllSecureText(start, CHUNK_SIZE, null, BASE_DATE);
            VSTLogger.i(TAG,
                    "::loadMsgs() Base date=" + BASE_DATE + " Thread No=" + threadNo + " Chunk Size=" + CHUNK_SIZE + " start=" +
                            start);
            Utils.WriteDataToDB(json, UtilityClass.getAppContext());
        }

        stopDDialog();
    }

    private void commitDate(int totalMsg) {
        SQLiteDatabase.loadLibs(UtilityClass.getAppContext());
        // Reads the newest message update date from the encrypted database to use as the saved
        // sync point.
        String date = DBHelper.getDatabaseObj().getLastMessageUpdatedDate();
        VSTLogger.i(TAG, "::commitDate() totalMsg=" + totalMsg + " Total Message to Write=" + Utils.TOTAL_MSG_WRITE);
        // Saves the sync point only when TOTAL_MSG_WRITE, counted up by each page written, has
        // reached the total. A total of zero saves nothing and sends no broadcasts.
        if (totalMsg > 0 && totalMsg == Utils.TOTAL_MSG_WRITE) {
            pref.edit().putString("UPDATE_DATE", date).putInt("TOTAL_SIZE", totalMsg).apply();
            VSTLogger.i(TAG, "::commitDate() saved last message date=" + date);
            broadcastMessageDownloadComplete();
            // COMPLETE_DOWNLOAD lives in the LOAD_DATE preferences and is set to false here once
            // the sync point is saved.
            completeDownload.edit().putBoolean("COMPLETE_DOWNLOAD", false).apply();
            broadcastToDismissLoadingDialog();
        }
    }

    private void broadcastMessageDownloadComplete() {
        // Receivers of this action are told to refresh the unread message count.
        Intent intent = new Intent("ACTION_MESSAGE_COUNT");
        intent.putExtra("UpdateUnreadMessageCount", true);
        UtilityClass.getAppContext().sendBroadcast(intent);
        VSTLogger.i(TAG, "::broadcastMessageDownloadComplete() Sending messages download complete broadcast.");
    }

    private void broadcastToDismissLoadingDialog() {
        // The dialog is forced closed only if it is still showing.
        if (DDownloadData.dDialog != null && dDialog.isShowing()) {
            VSTLogger.i(TAG, "::broadcastToDismissLoadingDialog() Dismissing dialog forcefully.");
            DDownloadData.dDialog.forceDismiss();
        }
    }


    public static void setDDialog(DDialog ddialog) {
        dDialog = ddialog;
    }

    public static DDialog getdDialog() {
        return dDialog;
    }

    /**
     * Sets both flags to true, so isMessagesLoaded reports the download as done.
     */
    public static synchronized void resetDownloadMsgLoaded() {
        isLoadedFirst = true;
        isLoadedSecond = true;
    }

    /**
     * Returns false from a connected constructor call until processData finishes.
     */
    public static synchronized boolean isMessagesLoaded() {
        return (isLoadedFirst && isLoadedSecond);
    }

    private void setHasMessageDownloadingStarted(boolean isStarted) {
        VSTLogger.i(TAG, "::setHasMessageDownloadingStarted" + isStarted);
        // Written to the same LOAD_DATE file as completeDownload; apply writes asynchronously.
        UtilityClass.getAppContext().getSharedPreferences("LOAD_DATE", 0)
                .edit()
                .putBoolean("HAS_MESSAGE_DOWNLOADING_STARTED", isStarted)
                .apply();
    }

    public static boolean hasMessageDownloadingStarted() {
        // Returns false if the flag was never written.
        return (UtilityClass.getAppContext().getSharedPreferences("LOAD_DATE", 0)
                .getBoolean("HAS_MESSAGE_DOWNLOADING_STARTED", false));
    }
}
