package com.telderio;

import android.content.Context;

import com.telderio.json.JsonPostData;
import com.telderio.logs.VSTLogger;
import com.telderio.util.Utils;

import org.json.JSONObject;

/**
 * Downloads one page of secure texts, starting at a given offset, and stores them in the
 * database. Several of these run on a pool, one per page.
 */
public class MyRunnable implements Runnable {
    private static final String TAG = MyRunnable.class.getSimpleName();
    /**
     * Number of messages requested per page.
     */
    private static final int CHUNK_SIZE = 100;

    private final int from;
    private final Context context;
    private final String lastUpdatedDate;
    private final int threadNo;
    private final int noOfThreads;

    /**
     * @param from            index of the first message of the page (firstResult)
     * @param context         context used to store the messages
     * @param lastUpdatedDate messages changed since this date are requested (sdt); all when empty
     * @param threadNo        number of this page, for the log
     * @param noOfThreads     number of pages in this download, for the log
     */
    public MyRunnable(int from, Context context, String lastUpdatedDate, int threadNo, int noOfThreads) {
        this.from = from;
        this.context = context;
        this.lastUpdatedDate = lastUpdatedDate;
        this.threadNo = threadNo;
        this.noOfThreads = noOfThreads;
    }

    /**
     * Requests the page and writes its texts. Nothing is written when the request fails, the
     * response has no "texts", or the thread was interrupted (the pool was shut down) before
     * writing.
     */
    @Override
    public void run() {
        if (Thread.currentThread().isInterrupted()) {
            VSTLogger.i(TAG, "::run() cancelled before download. page " + threadNo + " of " + noOfThreads);
            return;
        }
        VSTLogger.i(TAG, "::run() page " + threadNo + " of " + noOfThreads + " from=" + from
                + " count=" + CHUNK_SIZE + " sdt=" + lastUpdatedDate);

        JSONObject json = JsonPostData.getAllSecureText(from, CHUNK_SIZE, lastUpdatedDate);
        if (json == null || !json.has("texts")) {
            VSTLogger.i(TAG, "::run() no texts for page " + threadNo + " from=" + from
                    + (json != null && json.has("AuthenticationFailed") ? " (authentication failed)" : ""));
            return;
        }
        if (Thread.currentThread().isInterrupted()) {
            VSTLogger.i(TAG, "::run() cancelled before writing page " + threadNo);
            return;
        }
        Utils.WriteDataToDB(json, context);
        VSTLogger.i(TAG, "::run() stored page " + threadNo + " of " + noOfThreads + " from=" + from);
    }
}
