/*
 * Receives FCM tokens and data messages and turns the messages into JobScheduler jobs. A new token
 * is saved in preferences and announced by broadcast. Data messages are acted on only when there
 * is no focused top activity with CometD running. In that case a NEW or SCHEDULED message of type
 * "2" schedules SecureTextSyncJobService and records the server badge count. A DELETE message
 * schedules DeleteConversationJobService for its thread. Each job is scheduled from a short-lived
 * thread under a fixed id, so it replaces any pending job of the same kind.
 */
package com.telderio.service.fcm

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.os.AsyncTask
import android.os.PersistableBundle
import com.telderio.core.managers.VSTPrefMgr
import com.telderio.json.JsonPostData
import com.telderio.loaders.DeleteConversationTask
import com.telderio.logs.VSTLogger
import com.telderio.ui.helpers.StringUtils
import com.telderio.ui.managers.VSTActivityMgr
import com.telderio.ui.managers.VSTNotificationMgr
import com.telderio.util.DBHelper
import com.telderio.util.UtilityClass
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FcmMessagingService : FirebaseMessagingService() {
    private var jobId = 0

    override fun onNewToken(token: String) {
        processNewToken(token)
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val topVSTActivity = VSTActivityMgr.get().getVSTTopActivity()
        val cometDRunning =
            VSTNotificationMgr.get().isCometDRunning()
        // Cleared only when a top activity exists, holds window focus and CometD is running. In
        // that case every data message is ignored here.
        var cometDDisabled = true
        if (topVSTActivity != null && topVSTActivity.hasWindowFocus() && cometDRunning) {
            cometDDisabled = false
        }
        VSTLogger.i(
            TAG, "::onMessageReceived() isCometDRunning=" +
                    cometDRunning.toString() + " topActivity=" + topVSTActivity
        )
        try {

            val data = remoteMessage.data
            if (!data.isEmpty()) {
                if (cometDDisabled) {
                    val action: String? = data["action"]
                    val messageType: String? = data["type"]
                    // equals on a nullable String is Kotlin's safe extension, so a missing action
                    // compares as false instead of throwing. The type must be exactly "2". For
                    // example, action "new" with type "2" matches. Action "NEW" with type "1"
                    // falls through to the DELETE check, fails it, and nothing happens.
                    if ((action.equals("NEW", ignoreCase = true)
                                || action.equals("SCHEDULED", ignoreCase = true)
                                ) && messageType == "2"
                    ) {
                        // A missing priority value yields false.
                        val priority = data["priority"].equals("1", ignoreCase = true)
                        val secureTextOwnerId: String? = data["secureTextOwnerId"]
                        val source: String? = data["source"]
                        val unreadCount: String? = data["badge"]
                        VSTLogger.i(
                            TAG, "::onMessageReceived() [FCM] priority=" + priority +
                                    " source=" + source + " secureTextOwnerId=" + secureTextOwnerId + " unreadCount=" +
                                    unreadCount + " action=" + action
                        )
                        // Scheduling runs on a separate thread, not on the thread that delivers
                        // the message.
                        val runnable = Runnable { scheduleJob(priority) }
                        val thread = Thread(runnable)
                        thread.start()
                        try {
                            // A missing or non-numeric badge throws here and is only logged, and
                            // the previous count is kept. For example, badge "7" sets the count to
                            // 7.
                            unreadMessageCountOnServer = unreadCount!!.toInt()
                        } catch (e: Exception) {
                            VSTLogger.e(TAG, "::onMessageReceived()", e)
                        }
                    } else if (action.equals("DELETE", ignoreCase = true)) {
                        // A DELETE message without threadID throws a NullPointerException here.
                        // The outer catch logs it, and no job is scheduled.
                        val threadId: String = data["threadID"]!!
                        VSTLogger.i(
                            TAG,
                            "::onMessageReceived() [FCM] threadId=$threadId action=$action"
                        )
                        val runnable = Runnable { scheduleDeleteConversationJob(threadId) }
                        val thread = Thread(runnable)
                        thread.start()
                    }
                }
            }
        } catch (e: Throwable) {
            VSTLogger.e(TAG, "::onMessageReceived()", e)
        }
    }

    /**
     * Schedules [SecureTextSyncJobService] to sync secure texts.
     *
     * @param priority whether the received message has priority.
     */
    private fun scheduleJob(priority: Boolean) {
        VSTLogger.i(TAG, "::scheduleJob()")
        // The flag travels in the job extras as the int 1 or 0. SecureTextSyncJobService reads it
        // back into its shared priority field.
        val bundle = PersistableBundle()
        if (priority) {
            bundle.putInt("priority", 1)
        } else {
            bundle.putInt("priority", 0)
        }
        // jobId is never changed in this class, so this builder uses id 1 and the delete job uses
        // id 2. JobScheduler replaces a pending job that has the same id.
        val jobBuilder = JobInfo.Builder(
            jobId + 1, ComponentName(
                this,
                SecureTextSyncJobService::class.java
            )
        )
        // The job needs any network, no charging and no idle state. The 2000 ms override deadline
        // lets it run at the latest two seconds after scheduling even if constraints are unmet,
        // and it is persisted across reboots.
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setRequiresCharging(false)
            .setRequiresDeviceIdle(false).setOverrideDeadline(
            2000L
        ).setPersisted(true).setExtras(bundle)
        val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        // schedule returns RESULT_SUCCESS or RESULT_FAILURE; either result is only logged.
        val jobResult = scheduler.schedule(jobBuilder.build())
        VSTLogger.i(
            TAG, "::scheduleJob() result=" + jobResult +
                    " priority=" + priority + "."
        )
    }

    private fun runScheduledSync() {
        val jsonObject = JsonPostData.getAllSecureText(
            SecureTextSyncJobService.START_INDEX,
            SecureTextSyncJobService.CHUNK_SIZE, DBHelper.getInstance().getLastMessageCreatedDate()
        )

        SecureTextSyncJobService.processSecureTextJson(jsonObject);
    }

    private fun scheduleDeleteConversationTask(threadId: String) {
        if (StringUtils.isNotEmpty(threadId)) {
            val deleteConversationTask = DeleteConversationTask()
            deleteConversationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, threadId)
        } else {
            VSTLogger.e(
                TAG, "::scheduleDeleteConversationJob() empty" +
                        " threadId" + threadId + " received."
            )
        }
    }

    /**
     * Uses the same constraints as scheduleJob but targets DeleteConversationJobService with id 2.
     * The thread id goes into the extras under "threadId", the key that service reads.
     */
    private fun scheduleDeleteConversationJob(threadId: String) {
        val bundle = PersistableBundle()
        bundle.putString("threadId", threadId)
        val jobBuilder = JobInfo.Builder(
            jobId + 2, ComponentName(
                this,
                DeleteConversationJobService::class.java
            )
        )
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setRequiresCharging(false)
            .setRequiresDeviceIdle(false).setOverrideDeadline(
            2000L
        ).setPersisted(true).setExtras(bundle)
        val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        val jobResult = scheduler.schedule(jobBuilder.build())
        VSTLogger.i(
            TAG, "::scheduleDeleteConversationJob() result=" + jobResult +
                    " threadId=" + threadId + "."
        )
    }

    companion object {
        /**
         * Holds the last badge count taken from a NEW or SCHEDULED message, kept statically so
         * other code can read it without an instance. It changes only when a badge parses or when
         * resetUnreadMessageCount sets it back to 0.
         */
        private var unreadMessageCountOnServer = 0
        private const val TAG = "FcmMessagingService"
        private const val KEY = "message"
        private const val ACTION_FCM_TOKEN_RECEIVED =
            "FCM_TOKEN_RECEIVED"

        @JvmStatic
        fun getUnreadMessageCount() = unreadMessageCountOnServer

        @JvmStatic
        fun resetUnreadMessageCount() {
            unreadMessageCountOnServer = 0
        }

        /**
         * Called from onNewToken. A null or empty token is only logged. Otherwise a
         * FCM_TOKEN_RECEIVED broadcast with no extras is sent and the token is saved through
         * VSTPrefMgr. Uploading the token to the server is not started from here.
         */
        fun processNewToken(refreshedToken: String?) {
            if (StringUtils.isNotEmpty(refreshedToken)) {
                val intent = Intent()
                intent.action = ACTION_FCM_TOKEN_RECEIVED
                UtilityClass.getAppContext().sendBroadcast(intent)
                VSTPrefMgr.setFcmToken(refreshedToken)
                VSTLogger.i(
                    TAG, "::processNewToken() refreshed token" +
                            " saved into the preferences."
                )
            } else {
                VSTLogger.i(
                    TAG,
                    "::processNewToken() empty refreshed token received."
                )
            }
        }
    }
}
