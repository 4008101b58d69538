/*
 * Sends a delivery acknowledgement for a set of secure-text unique ids on a background thread,
 * then writes the server's per-message read and delivered flags back to the local database.
 * doInBackground packs the ids from the first Bundle into a JSON body and posts it through
 * JSONHelper.matchContacts. It hands the response string to updateMessageIntoDatabase, which
 * parses each returned entry with JSONParse and stores it through DBQueries and DBHelper. Failures
 * are logged rather than thrown, and the task's String result is empty in every path.
 */
package com.telderio.securetext.delivery

import android.os.AsyncTask
import android.os.Bundle
import com.telderio.json.JSONHelper
import com.telderio.json.JSONParse
import com.telderio.json.JSONServiceURL
import com.telderio.logs.VSTLogger
import com.telderio.ui.helpers.StringUtils
import com.telderio.util.DBHelper
import com.telderio.util.DBQueries
import com.telderio.util.UtilityClass
import org.json.JSONArray
import org.json.JSONObject

open class SecureTextDeliveryTask : AsyncTask<Bundle, Void, String>() {
    private companion object {
        val TAG = SecureTextDeliveryTask::class.simpleName
        const val FILE_NOT_FOUND = "FILE_NOT_FOUND"
        const val TIMEOUT = "TIMEOUT"
    }

    /**
     * Only the first Bundle is read, and a missing "uniqueIds" array ends the task at once with an
     * empty result. For ids ["a","b"] the body sent is {"uniqueIds":["a","b"]}.
     */
    override fun doInBackground(vararg params: Bundle): String {
        if (params.isNotEmpty()) {
            val bundle = params[0]
            var uniqueIds: Array<String> = bundle.getStringArray("uniqueIds") ?: return ""

            var jsonArray = JSONArray()
            for (str in uniqueIds) {
                jsonArray.put(str)
            }

            var jsonObject = JSONObject()
            jsonObject.put("uniqueIds", jsonArray)

            VSTLogger.i(TAG, "::doInBackground() sending delivery ack for uniqueId=" + jsonObject)

            try {
                val responseStr = JSONHelper(UtilityClass.getAppContext())
                    .matchContacts(JSONServiceURL.getDeliveredURL(), jsonObject, 2)

                if (responseStr != null && StringUtils.isNotEmpty(responseStr)) {
                }

                updateMessageIntoDatabase(responseStr)


                VSTLogger.i(TAG, "::doInBackground() secure texts have been updated for delivery.")
            } catch (ex: Exception) {
                VSTLogger.e(TAG, "::doInBackground()", ex)
            }

        } else {
            VSTLogger.e(TAG, "::doInBackground() sending delivery for no messages")
        }
        return ""
    }

    /**
     * Server error markers are checked first. A response holding a TIMEOUT or FILE_NOT_FOUND key
     * is only logged, and nothing is written to the database.
     */
    private fun updateMessageIntoDatabase(responseStr: String) {
        val jsonObject = JSONObject(responseStr)
        if (jsonObject.has(TIMEOUT)) {
            VSTLogger.e(TAG, "::doInBackground() Timeout exception.\n" + responseStr)
        } else if (jsonObject.has(FILE_NOT_FOUND)) {
            VSTLogger.e(TAG, "::doInBackground() FileNotFound exception.\n" + responseStr)
        } else {
            val jsonArray = jsonObject.getJSONArray("secureTexts")

            if (jsonArray != null && jsonArray.length() > 0) {
                for (i in 0..(jsonArray.length() - 1)) {
                    // Each entry has its own try, so one malformed entry is logged and skipped
                    // while the remaining entries are still stored.
                    try {
                        val jsonObject2 = jsonArray.getJSONObject(i)
                        val secureTextDetail = JSONParse().getSecureTextDetail(jsonObject2)
                        val values = DBQueries.updateDeliverReadStatus(secureTextDetail.uniqueId, secureTextDetail.read, secureTextDetail.delivered)
                        DBHelper.getDatabaseObj().dbCreateInsert(values)
                        VSTLogger.i(TAG, "::doInBackground() delivery sent." + "ThreadId=" + secureTextDetail.threadId +
                                " SecureTextOwnerId=" + secureTextDetail.secureTextOwnerId + " Created=" + secureTextDetail.created)

                    } catch (e: Exception) {
                        VSTLogger.e(TAG, "::doInBackground() failed to process delivered message.", e)
                    }

                }
            } else {
                VSTLogger.e(TAG, "::doInBackground() empty delivery response.")
            }
        }
    }
}
