package com.telderio.util;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.json.JSONHelper;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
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

/**
 * This class will send the delivery acknowledgment to server for the messages
 * whose status is undelivered.
 * 
 */
public class DeliverMessageService extends IntentService {

	private static final String TAG = "DeliverMessageService";

	private DBHelper database;
	private ExecutorService executor;
	private JSONHelper helper;
	private JSONParse parser;
	private volatile boolean stopRequested;
	private StopServiceLogout stopService;

	public DeliverMessageService() {
		super("DeliverMessageService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		VSTLogger.i(TAG, "::onCreate()");
		IntentFilter filter = new IntentFilter("LOGOUT_STOP_SERVICE");
		stopService = new StopServiceLogout();
		LocalBroadcastManager.getInstance(DeliverMessageService.this)
				.registerReceiver(stopService, filter);

		// Reset on each create. Only the logout broadcast sets it.
		stopRequested = false;
		helper = new JSONHelper(getApplicationContext());
		parser = new JSONParse();
		// The SQLCipher native libraries must be loaded before any database is opened below.
		SQLiteDatabase.loadLibs(this);
		database = DBHelper.getDatabaseObj();
		Utils.checkDb_CreateTable(DBHelper.getInstance().openDatabase(),
				database, false);

	}

	@Override
	public void onDestroy() {
		VSTLogger.i(TAG, "::onDestroy()");
		DBHelper.getInstance().closeDatabase();

		try {
			LocalBroadcastManager.getInstance(DeliverMessageService.this)
					.unregisterReceiver(stopService);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	// Runs on the IntentService worker thread, so it does not block the main thread
	@Override
	protected void onHandleIntent(Intent intent) {
		VSTLogger.i(TAG, "::onHandleIntent()");
		// The work runs on a separate executor thread, and this waits until deliveries are sent.
		createNewThread();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * This method will create a new thread to send the delivery messages to
	 * server.
	 */
	private synchronized void createNewThread() {
		VSTLogger.i(TAG, "::createNewThread()");
		// Each intent gets a new executor. shutdown() after execute lets the queued task run,
		// accepts no more tasks, and lets the thread end afterwards.
		executor = Executors.newSingleThreadScheduledExecutor();

		WorkerThread workerThread = new WorkerThread();
		executor.execute(workerThread);

		executor.shutdown();
	}

	/**
	 * This method will get the undelivered messages and send to server.
	 */
	private void sendDelivery() {

		Vector<String> allUniqueIds = database.getUnDeliveredUniqueIdsOfMessages();
		if (allUniqueIds != null && allUniqueIds.size() > 0)
			sendBatchWise(allUniqueIds);
	}

	/**
	 * This function will break all unique ids in batches of 5 and send each
	 * batch to server.
	 * 
	 * @param allUniqueIds
	 *            unique ids of the undelivered messages.
	 */
	private void sendBatchWise(Vector<String> allUniqueIds) {

		int noOfMessagesToSendDeliveryAck = allUniqueIds.size();
		VSTLogger.i(TAG, "::sendBatchWise()"
				+ " no of messages to send delivery ack="
				+ noOfMessagesToSendDeliveryAck);

		// Example with 12 ids: two full batches of 5, then a final call with the remaining 2. With
		// 10 ids there are two batches and no final call.
		int numberOfBatches = noOfMessagesToSendDeliveryAck / 5;
		for (int i = 0; i < numberOfBatches; i++) {

			// The flag is checked only between batches and between response items. A request
			// already sent is not cut short.
			if (stopRequested) {
				VSTLogger.e(TAG, "::sendBatchWise()"
						+ " service destroyed.");
				break;
			}

			JSONArray array = new JSONArray();
			for (int j = i * 5; j < i * 5 + 5; j++) {

				array.put(allUniqueIds.get(j));
			}

			sendData(array);

			try {
				// Pauses 4 seconds between full batches. The remainder is sent without a pause.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		int rest = noOfMessagesToSendDeliveryAck % 5;

		JSONArray array = new JSONArray();
		for (int k = noOfMessagesToSendDeliveryAck - rest; k < noOfMessagesToSendDeliveryAck; k++) {

			if (stopRequested) {
				VSTLogger.e(TAG, "::sendBatchWise()"
						+ " service destroyed..");
				break;
			}

			array.put(allUniqueIds.get(k));
		}

		if (array.length() > 0)
			sendData(array);

	}

	/**
	 * This function will send the array to server and update the received data
	 * in database.
	 * 
	 * @param uuidArray
	 *            The json array to be send to the server.
	 */
	private void sendData(JSONArray uuidArray) {

		try {

			JSONObject object = new JSONObject().put("uniqueIds", uuidArray);

			String responseStr = helper.matchContacts(
					JSONServiceURL.getDeliveredURL(), object, 2);

			JSONObject responseObject = new JSONObject(responseStr);

			// A missing "secureTexts" key throws JSONException and is caught below, so that batch
			// stores nothing.
			JSONArray array = responseObject.getJSONArray("secureTexts");

			if (array != null && array.length() > 0) {

				int length = array.length();

				for (int i = 0; i < length; i++) {

					if (stopRequested) {
						VSTLogger.e(TAG, "::sendData()"
								+ " service destroyed.");
						break;
					}

					JSONObject object2 = array.getJSONObject(i);

					SecureText text = parser.getSecureTextDetail(object2);

					if (text != null) {
						// Stores the server's read and delivered flags against the message's
						// unique id.
						database.dbCreateInsert(DBQueries.updateDeliverReadStatus(
										text.getUniqueId(),
										text.getRead(),
										text.getDelivered()));
						
						VSTLogger.i(TAG,
								"::sendData() delivery sent for secure text id="
										+ text.getSecureTextId()
										+ " delivery="
										+ text.getDelivered() + " read="
										+ text.getRead());
					}
				}

			}

		} catch (JSONException | URISyntaxException | IOException e) {
			// A failed batch is only logged, and the remaining batches are still sent.
			VSTLogger.e(TAG, "::sendData()", e);
		}

	}

	/**
	 * This class will implements the Runnable and run the thread to send all
	 * undelivered ack
	 */
	public class WorkerThread implements Runnable {

		@Override
		public void run() {
			sendDelivery();
		}
	}

	public class StopServiceLogout extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			VSTLogger.i(TAG, "::StopServiceLogout::onReceive()");
			// Running loops see the flag only at their next batch or item check.
			stopSelf();
			stopRequested = true;
		}
	}

}
