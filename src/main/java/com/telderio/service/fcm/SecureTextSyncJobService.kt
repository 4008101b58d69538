/*
 * Job that downloads secure texts from the server and stores them; FcmMessagingService schedules
 * it. onStartJob copies the priority extra into a shared companion field and starts a worker
 * thread. That thread requests the first chunk newer than the latest stored message.
 * processSecureTextJson then writes the chunk to the database, sends delivery receipts for
 * undelivered messages and raises notifications. When more than 100 items exist, it also fetches
 * the remaining pages one after another. The job reports completion with jobFinished and asks for
 * a reschedule only when an exception escapes.
 */
package com.telderio.service.fcm

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import com.telderio.MyRunnable
import com.telderio.core.managers.VSTPrefMgr
import com.telderio.json.JsonPostData
import com.telderio.logs.VSTLogger
import com.telderio.securetext.delivery.SecureTextDeliveryTask
import com.telderio.ui.controllers.AppPINController
import com.telderio.ui.helpers.StringUtils
import com.telderio.ui.managers.TonesVibrationsMgr
import com.telderio.util.DBHelper
import com.telderio.util.DateUtil
import com.telderio.util.UtilityClass
import com.telderio.util.Utils
import org.json.JSONObject
import java.util.Vector

class SecureTextSyncJobService : JobService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        VSTLogger.d(TAG, "::onStartCommand()")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onStartJob(jobParam: JobParameters?): Boolean {
        VSTLogger.i(TAG, "::onStartJob() jobId=" + jobParam?.jobId)
        // The !! throws if the job has no extras; scheduleJob always puts 1 or 0 here. priority is
        // a companion field shared by every instance, and processSecureTextJson reads it later.
        priority = jobParam?.extras!!.getInt("priority")

        startSyncService(jobParam)
        // Returning true tells JobScheduler that work continues on the thread started above until
        // jobFinished is called.
        return true
    }

    override fun onStopJob(jobParam: JobParameters?): Boolean {
        VSTLogger.i(TAG, "::onStopJob() jobId=" + jobParam?.jobId)
        // Returning true asks for a reschedule when the system stops the job. The worker thread is
        // not interrupted and keeps running.
        return true
    }

    private fun startSyncService(jobParam: JobParameters?) {
        Thread {
            try {

                // Starts at index 0 and asks for up to 100 items newer than the creation date of
                // the last stored message.
                val jsonObject = JsonPostData.getAllSecureText(
                    START_INDEX,
                    CHUNK_SIZE, DBHelper.getInstance().getLastMessageCreatedDate()
                )

                if (jsonObject != null) {
                    processSecureTextJson(jsonObject);
                }


                if (jobParam != null) {
                    // Passing false means no reschedule after a normal run, including a run where
                    // the request returned null.
                    jobFinished(jobParam, false)
                    VSTLogger.i(
                        TAG, "::startSyncService() jobId=" +
                                jobParam.jobId + " finished."
                    )
                }
            } catch (exp: Exception) {
                VSTLogger.i(TAG, "::startSyncService()", exp)
                if (jobParam != null) {
                    // true asks JobScheduler to reschedule the failed sync.
                    jobFinished(jobParam, true)
                }
            }
        }.start()
    }

    companion object {
        val TAG = "SecureTextSyncJobService"
        const val START_INDEX = 0
        const val CHUNK_SIZE = 100
        var priority: Int = 0

        /**
         * Collects the unique ids of messages not yet marked delivered and sends them all in one
         * SecureTextDeliveryTask under "uniqueIds". Nothing is sent when the list is null or
         * empty.
         */
        private fun sendDeliveryForNewMessages() {
            val unDeliveredUniqueIdsOfMessages: Vector<String>? = DBHelper.getDatabaseObj()
                .getUnDeliveredUniqueIdsOfMessages()
            if (unDeliveredUniqueIdsOfMessages != null && unDeliveredUniqueIdsOfMessages.size > 0) {
                val deliveryBundle = Bundle()
                deliveryBundle.putStringArray(
                    "uniqueIds",
                    unDeliveredUniqueIdsOfMessages.toTypedArray()
                )
                val task = SecureTextDeliveryTask()
                task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    deliveryBundle
                )
            }
        }

        fun processSecureTextJson(jsonObject: JSONObject) {
            if (jsonObject.has("texts")) {
                val response: JSONObject = jsonObject.getJSONObject("texts")
                val context = UtilityClass.getAppContext()

                // The whole reply, not just the "texts" object, goes to storage and to
                // notification.
                Utils.WriteDataToDB(jsonObject, context)
                sendDeliveryForNewMessages()
                TonesVibrationsMgr.get().generateNotification(jsonObject)

                // number is the page count rounded up. For example, totalItems 250 gives 2 with
                // remainder 50, so number becomes 3. A total of 100 or fewer skips the extra
                // fetches.
                val totalTest = response.getString("totalItems").toInt()
                if (totalTest > 100) {
                    var number = totalTest / 100
                    val lastNumber: Int = totalTest % 100
                    if (lastNumber > 0) {
                        number = number + 1
                    }


                    // The start date for the extra pages is UPDATE_DATE from the
                    // DOWNLOAD_FIRSTTIME_CHECK preferences. When that value is absent,
                    // DateUtil.getSecureTextsTime() is used instead.
                    val lastCheckedConversation = context.getSharedPreferences(
                        "DOWNLOAD_FIRSTTIME_CHECK", 0
                    )
                    var lastUpdated: String? = lastCheckedConversation.getString(
                        "UPDATE_DATE", DateUtil.getSecureTextsTime()
                    )

                    VSTLogger.i(
                        TAG,
                        "::processSecureTextJson() startDate=$lastUpdated threadCount=$number"
                    )

                    // Extra pages are fetched only while a token is stored and AppPINController
                    // does not report it expired.
                    if (StringUtils.isNotEmpty(VSTPrefMgr.getToken()) &&
                        !AppPINController.get().isTokenExpired() &&
                        number >= 0
                    ) {
                        // The range is inclusive, so number 3 runs i = 0, 1, 2, 3, fetching the
                        // pages after the first one from 100, 200, 300 and 400.
                        for (i in 0..number) {
                            val myRunnable = MyRunnable(
                                100 * (i + 1), context,
                                lastUpdated, i, 100
                            )
                            // run() is called directly, so the pages are fetched one after another
                            // on the calling thread. When the job started the sync, that is its
                            // worker thread.
                            myRunnable.run()
                        }
                    }
                }
            } else if (jsonObject.has("AuthenticationFailed")) {
                // The shared priority from the most recent onStartJob is added to the reply before
                // it reaches generateNotification. A reply with neither "texts" nor
                // "AuthenticationFailed" is ignored.
                jsonObject.put("priority", priority )
                VSTLogger.i(
                    TAG,
                    "::SecureTextSyncJobService::processSecureTextJson() Received a notification while user" +
                            " authentication Failed."
                )
                TonesVibrationsMgr.get().generateNotification(jsonObject)
            }
        }
    }
}
