/*
 * Builds the device-registration request and hands it to FcmUploadOnServerTask on the thread pool.
 * The request holds the token type, app id, device name, api level and the FCM token. The task
 * reports success back through setIsRegisteredOnServer. The registered flag lives in the companion
 * object, so every FcmManager instance shares it, including the fresh one the task creates. The
 * flag only lasts as long as the process and is not persisted.
 */
package com.telderio.service.fcm

import android.os.AsyncTask
import android.os.Build
import com.telderio.core.managers.VSTPrefMgr
import com.telderio.logs.VSTLogger
import com.telderio.ui.helpers.StringUtils
import org.json.JSONObject

class FcmManager {

    private companion object {
        const val TAG = "FcmManager"
        const val TOKEN_TYPE = "tokenType"
        const val TOKEN_TYPE_VALUE = "AndroidGCMRegId"
        const val APP_ID = "appID"
        const val APP_ID_VALUE = "YOUR_FCM_SENDER_ID"
        const val DEVICE_NAME = "deviceName"
        /**
         * Brand, model and release are joined with no separator between them.
         */
        val DEVICE_NAME_VALUE = Build.BRAND + Build.MODEL + Build.VERSION.RELEASE
        const val API = "api"
        const val API_VALUE = "5"
        const val TOKEN = "token"
        var isRegisteredOnServer = false
    }

    fun isDeviceRegisteredOnServer(): Boolean {
        return isRegisteredOnServer
    }

    fun setIsRegisteredOnServer(isRegisteredOnServer: Boolean) {
        Companion.isRegisteredOnServer = isRegisteredOnServer
        VSTLogger.i(
            TAG, "::setIsRegisteredOnServer() device registered on the server=" +
                    Companion.isRegisteredOnServer
        )
    }

    fun registerDeviceOnServer(token: String) {
        // The upload is skipped once an earlier upload in this process succeeded. Because the flag
        // is only set when an upload completes, two calls made before the first one finishes both
        // send a request.
        if (!isDeviceRegisteredOnServer()) {
            val jsonObject = JSONObject()
            jsonObject.put(TOKEN_TYPE, TOKEN_TYPE_VALUE)
            jsonObject.put(APP_ID, APP_ID_VALUE)
            jsonObject.put(DEVICE_NAME, DEVICE_NAME_VALUE)
            jsonObject.put(API, API_VALUE)
            jsonObject.put(TOKEN, token)
            val fcmUploadOnServerTask = FcmUploadOnServerTask()
            fcmUploadOnServerTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, jsonObject
            )
        }
    }

    /**
     * Only clears the stored token from preferences. No server request is made, and
     * isRegisteredOnServer is left unchanged.
     */
    fun unregisterDeviceFromFcmServer() {
        if (StringUtils.isNotEmpty(VSTPrefMgr.getFcmToken())) {
            VSTPrefMgr.deleteFcmToken()
            VSTLogger.i(TAG, "FCM Token deleted from preferences.")
        }
    }
}
