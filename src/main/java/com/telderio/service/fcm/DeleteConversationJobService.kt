/*
 * Runs as a scheduled job that removes one secure-text conversation from the local database. The
 * thread id comes from the job extras under "threadId", the key FcmMessagingService uses when it
 * schedules this service. The deletion runs directly inside onStartJob, so the job's work is
 * complete by the time that method returns.
 */
package com.telderio.service.fcm

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import com.telderio.logs.VSTLogger
import com.telderio.ui.helpers.StringUtils
import com.telderio.util.DBHelper

class DeleteConversationJobService : JobService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        VSTLogger.d(TAG, "::onStartCommand()")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val threadId = params?.extras?.getString("threadId")
        try {
            // An empty or null id skips the delete, but the success message below is still logged.
            if (StringUtils.isNotEmpty(threadId)) {
                DBHelper.getInstance().deleteSecureTextThread(threadId)
            }
            VSTLogger.i(
                TAG, "::onStartJob() conversation=" + threadId + " has been deleted."
            )
        } catch (exception: Exception) {
            VSTLogger.e(
                TAG, "::onStartJob() failed to delete a conversation=" +
                        threadId + ".", exception
            )
        }
        // Returning false tells JobScheduler nothing is still running, so jobFinished is never
        // needed. A failed delete is only logged and is not retried.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    companion object {
        val TAG: String = DeleteConversationJobService::class.java.simpleName
    }
}
