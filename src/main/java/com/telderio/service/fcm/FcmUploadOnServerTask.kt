/*
 * Posts the registration JSON built by FcmManager to the FCM token upload URL on a background
 * thread, then decides success from the reply. The reply counts as success only when it parses as
 * JSON with a "response" object whose "status" equals "OK". On success, onPostExecute marks the
 * device registered through a new FcmManager, whose flag is shared by all instances.
 */
package com.telderio.service.fcm

import android.os.AsyncTask
import com.telderio.json.JSONHelper
import com.telderio.json.JSONServiceURL
import com.telderio.logs.VSTLogger
import com.telderio.util.UtilityClass
import org.json.JSONException
import org.json.JSONObject

/**
 * FcmUploadOnServerTask upload device tokens on the server.
 */
class FcmUploadOnServerTask : AsyncTask<JSONObject?, Void?, Boolean>() {

    /**
     * Uploading device token on the web server.
     * @param jsonObject is request json object.
     * @return true on success otherwise false.
     */
    override fun doInBackground(vararg jsonObject: JSONObject?): Boolean {
        // Only the first vararg element is sent.
        val response: String = JSONHelper(UtilityClass.getAppContext()).uploadGcmToken(
            JSONServiceURL.getFCMTokenUploadServiceUrl(), jsonObject[0]
        )
        // Stays empty unless a status is found, so a missing field or an unparsable reply yields
        // false. For example, {"response":{"status":"OK"}} gives true, while status "ok" gives
        // false because contentEquals is case-sensitive.
        var status: String = ""
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.has("response")) {
                val responseJson: JSONObject? = jsonObject.getJSONObject("response")
                if (responseJson != null && responseJson.has(STATUS)) {
                    status = responseJson.getString(STATUS)
                }
            }
        } catch (exp: JSONException) {
            // A reply that is not valid JSON, or whose "response" is not an object, lands here.
            // Its raw text is logged and the task returns false.
            VSTLogger.i(
                TAG,
                "::doInBackground() response=$response"
            )
        }
        return status.contentEquals(RESPONSE_OK)
    }

    /**
     * Runs on the main thread after doInBackground finishes.
     */
    override fun onPostExecute(success: Boolean) {
        super.onPostExecute(success)
        if (success) {
            FcmManager().setIsRegisteredOnServer(true)
            VSTLogger.i(
                TAG, "::onPostExecute() FCM" +
                        " token updated on server"
            )
        } else {
            VSTLogger.e(
                TAG, "::onPostExecute() failed to upload FCM token on the server."
            )
        }
    }

    companion object {
        private const val TAG = "FcmUploadOnServerTask"
        private const val RESPONSE_OK = "OK"
        private const val STATUS = "status"
    }
}
