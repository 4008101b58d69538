/*
 * Fetches one secure text's details off the main thread and hands them to a handler.
 * doInBackground checks connectivity and calls DPostData.getSecureTextDetails. onPostExecute then
 * runs on the main thread and wraps the returned "secureText" object, together with the action
 * string, in a new JSON object for mHandler.doAction. A null result, whether from no network or
 * from the request, only gets logged, as does a result missing the key.
 */
package com.telderio.loaders

import android.os.AsyncTask

import com.telderio.json.DPostData
import com.telderio.logs.VSTLogger
import com.telderio.ui.interfaces.IAction
import com.telderio.util.ConnectionDetector
import com.telderio.util.UtilityClass

import org.json.JSONException
import org.json.JSONObject

class SecureTextDetailsTask(
    private val mSecTxtId: String,
    private val mAction: String,
    private val mHandler: IAction?
) : AsyncTask<Void, Void, JSONObject?>() {

    companion object {
        private val TAG: String = SecureTextDetailsTask::class.java.simpleName
    }

    /**
     * No request is made without a connection, and null is returned. onPostExecute then treats
     * being offline the same as an empty response.
     */
    override fun doInBackground(vararg params: Void?): JSONObject? {
        return if (ConnectionDetector.isConnectingToInternet(UtilityClass.getAppContext())) {
            DPostData.getSecureTextDetails(mSecTxtId)
        } else {
            VSTLogger.e(TAG, "::doInBackground() Network is unavailable. SecureTextOwnerId:$mSecTxtId")
            null
        }
    }

    /**
     * With a null handler the result is dropped and nothing is logged.
     */
    override fun onPostExecute(result: JSONObject?) {
        super.onPostExecute(result)
        if (mHandler != null) {
            if (result != null && result.has("secureText")) {
                try {
                    // The handler receives {"text": <secureText object>, "action": mAction}.
                    val dataObj = JSONObject()
                    dataObj.put("text", result.getJSONObject("secureText"))
                    dataObj.put("action", mAction)
                    mHandler.doAction(dataObj)
                    VSTLogger.i(TAG, "::onPostExecute() secure text details received. SecureTextOwnerId:$mSecTxtId action:$mAction")
                } catch (je: JSONException) {
                    je.printStackTrace()
                    VSTLogger.e(TAG, "::createHandler()", je)
                }
            } else {
                VSTLogger.i(TAG, "::onPostExecute() secure text details NOT received. SecureTextOwnerId:$mSecTxtId")
            }
        }
    }
}
