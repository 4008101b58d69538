/*
 * Static wrapper over Firebase Crashlytics. log writes the stack trace to the app log and to the
 * Crashlytics log, then records the exception as a non-fatal report. initialize tags later reports
 * with hardware and firmware custom keys and a user id.
 */
package com.telderio.service.fcm

import com.telderio.logs.VSTLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Firebase crashlytics facade.
 */
class VSTCrashReporter {
    companion object {
        private const val TAG = "CrashService"

        /**
         * @param exception Specifies the exception should be reported.
         */
        fun log(exception: Throwable) {
            VSTLogger.e(
                TAG,
                "Crash has been reported.\n" + exception.stackTraceToString()
            )
            FirebaseCrashlytics.getInstance().log(TAG + " " + exception.stackTraceToString())
            FirebaseCrashlytics.getInstance().recordException(exception)
        }

        /**
         * Each call overwrites the previous values of these keys and the user id. The same values
         * are also written in plain text to the app log.
         */
        fun initialize(hardwareId: String, firmwareId: String, userId: String) {
            val firebaseCrashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.setCustomKey("Hardware Id", hardwareId)
            firebaseCrashlytics.setCustomKey("Firmware", firmwareId)
            firebaseCrashlytics.setUserId(userId)
            VSTLogger.i(
                TAG,
                "::initialize() harwareId=$hardwareId firmwareId=$firmwareId userId=$userId"
            )
        }
    }
}
