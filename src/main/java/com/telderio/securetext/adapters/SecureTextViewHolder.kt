/*
 * Binds one secure-text thread row in a RecyclerView. bindItems picks the bubble colour and icon
 * from the thread's type, read state, priority and party prefix, resolves a display name through
 * DBHelper lookups, and fills the name, time, subject and message views. The name and message go
 * through getSpannableTextView, which bolds the first case-insensitive match of the search text.
 * When the resolved name is "Loading...", getUserDetailsFromServer fetches contact details
 * asynchronously and writes them only if itemView.id still holds the thread id set at bind time.
 */
package com.telderio.securetext.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telderio.R
import com.telderio.json.JSONParse
import com.telderio.json.JSONServiceURL
import com.telderio.logs.VSTLogger
import com.telderio.securetext.interfaces.RecyclerViewClickListener
import com.telderio.ui.common.DLoader
import com.telderio.ui.helpers.StringUtils
import com.telderio.util.DBHelper
import com.telderio.util.UtilityClass
import com.telderio.util.Utils
import com.telderio.wrapper.SecureText
import org.json.JSONObject
import java.util.Locale

class SecureTextViewHolder(val view: View, private val onItemClickListener: RecyclerViewClickListener) : RecyclerView.ViewHolder(view) {
    private var context: Context
    /**
     * Starts with the application context; every bindItems call replaces it with the context
     * passed in, which later string lookups and the DLoader request use.
     */
    init {
        context = UtilityClass.getAppContext()
    }
    fun bindItems(secureText: SecureText, search: String, dbHelper: DBHelper, con: Context) {
        this.context = con
        val imgBubble = itemView.findViewById<View>(R.id.screen_secure_text_bubble_iv) as ImageView
        val linBubbleImageHolder = itemView.findViewById<View>(R.id.screen_secure_text_bubble_image_holder) as LinearLayout
        val nameTV = itemView.findViewById<View>(R.id.screen_secure_text_name_tv) as TextView
        val timeTV = itemView.findViewById<View>(R.id.screen_secure_text_time_tv) as TextView
        val subjectTV = itemView.findViewById<View>(R.id.screen_secure_text_subject_tv) as TextView
        val messageTV = itemView.findViewById<View>(R.id.screen_secure_text_message_tv) as TextView
        // Tags the row with its thread id so that getUserDetailsFromServer can tell whether the
        // row was rebound to another thread before its response arrived.
        itemView.id = secureText.threadId.toInt()
        if (onItemClickListener != null) {
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so the
                // listener gets the row's current position.
                onItemClickListener.onItemClickListener(itemView, adapterPosition)
            }
        }

        /* Bubble Image */
        if (secureText.type.contentEquals("1") || (!secureText.read.isEmpty() && !secureText.read.contentEquals("null"))) {
            // Dark grey means the thread is marked: type "1", or read holding anything other than
            // empty or "null". For example, type "0" with read "" gets the teal colour instead.
            linBubbleImageHolder.setBackgroundColor(Color.DKGRAY)
        } else {
            linBubbleImageHolder.setBackgroundColor(Color.rgb(0, 137, 149))
        }
        // Four icons in all: priority "1" picks the alert variant, and a "group" or "multi" prefix
        // on otherParty picks the multi variant.
        if (secureText.priority.contentEquals("1")) {
            if (secureText.otherParty.startsWith("group") || secureText.otherParty.startsWith("multi")) {
                imgBubble.setBackgroundResource(R.drawable.ic_text_multi_alert)
            } else {
                imgBubble.setBackgroundResource(R.drawable.ic_text_single_alert)
            }
        } else {
            if (secureText.otherParty.startsWith("group") || secureText.otherParty.startsWith("multi")) {
                imgBubble.setBackgroundResource(R.drawable.ic_text_multi)
            } else {
                imgBubble.setBackgroundResource(R.drawable.ic_text_single)
            }
        }

        /* Bubble Text */
        val myStaffId = secureText.owner
        // Name TV
        var name = secureText.name
        val terminatedTxt = secureText.isTerminated

        // Display name
        var displayName = ""
        // A stored name is used directly only for one-to-one threads. Names with an sms or email
        // prefix are reformatted by Utils, and the literal string "null" becomes "Unknown".
        if (!name.isEmpty() && !secureText.otherParty.startsWith("group") && !secureText.otherParty.startsWith("multi")) {
            if (name.startsWith("sms")) {
                displayName = Utils.getDisplaySmsContactName(name)
            } else if (name.startsWith("email")) {
                displayName = Utils.getDisplayEmail(name)
            } else if (!name.contentEquals("null")) {
                displayName = name
            } else {
                displayName = "Unknown"
            }
        } else {
            // This is true when the other party has a "multi" prefix, so a multi thread gets the
            // staff-name header.
            if (secureText.otherParty.startsWith("multi")) {
                // setting the names of the staff in the threads for MULTI
                displayName = Utils.getmultiHeaderNames(secureText.otherParty, myStaffId, dbHelper)
            } else if (secureText.otherParty.startsWith("group")) {
                // setting the names of the staff in the threads for GROUP
                if (name.isEmpty()) {
                    // Keeps the part after the "group:" marker, so "group:42" looks up "42".
                    val otherParty = secureText.otherParty.substring(secureText.otherParty.indexOf("group:") + "group:".length)
                    val groupName = dbHelper.getOrganizationGroupName(otherParty)
                    // An empty or missing group name falls back to the staff map entry with that
                    // id, then to "Unknown".
                    displayName = if (groupName == null || groupName.isEmpty()) {
                        val scm = dbHelper.getStaffMapDetails(otherParty)
                        scm?.name ?: "Unknown"
                    } else {
                        groupName
                    }
                } else {
                    displayName = name
                }
            } else {
                // Reached for a one-to-one thread with an empty name, so the contact is looked up
                // by otherParty.
                val scm = dbHelper.getStaffMapDetails(secureText.otherParty)
                displayName = if (scm == null) "Unknown" else StringUtils.getContactUserFullName(scm.firstName, scm.lastName, scm.title, scm.credentials)
            }
        }
        getSpannableTextView(search, displayName, nameTV)
        // The server fetch uses secureText.to, not otherParty, and it runs only for this exact
        // text.
        if (displayName.contentEquals("Loading...")) {
            getUserDetailsFromServer(nameTV, secureText.to)
        }
        // Only threads whose isTerminated is exactly "TRUE" relabel the name with the sender,
        // replacing the highlighted name set above.
        if (terminatedTxt.contentEquals("TRUE")) {
            val scm = dbHelper.getStaffMapDetails(secureText.from)
            // A terminated thread shows the sender from secureText.from. If the sender is missing
            // locally or lacks a name or last name, the text before "&" is used instead, so
            // "Ann&Bob" shows "Ann". With no "&", the name highlighted above stays.
            if (scm == null || scm.name == null || scm.name
                            .isEmpty() || scm.lastName == null || scm.lastName.isEmpty()
            ) {

                // Sender not found locally or without a full name: show the part of the name before "&"
                if (name.contains("&")) {
                    name = name.substring(0, name.indexOf("&"))
                    nameTV.text = name
                }
            } else {
                nameTV.text = StringUtils.getContactUserFullName(scm.firstName, scm.lastName, scm.title, scm.credentials)
            }
        }
        val created = secureText.created
        // A null or empty created value shows the localized "today" string instead of a formatted
        // date.
        if (created == null || created.isEmpty()) {
            timeTV.text = context.getString(R.string.today)
        } else {
            timeTV.text = Utils.getDisplayDate(secureText.created)
        }
        subjectTV.text = secureText.threadSubject
        getSpannableTextView(search, secureText.message, messageTV)
    }

    /**
     * Only the first match is bolded. The text before and after it is coloured black, and the
     * match keeps the view's default colour.
     */
    private fun getSpannableTextView(search: String, text: String, textView: TextView) {
        try {
            if (search.length > 0) {
                val lowerText = text.lowercase(Locale.getDefault())
                val lowerQuery = search.lowercase(Locale.getDefault())
                val startPos = lowerText.indexOf(lowerQuery, 0)
                if (startPos > -1) {
                    // Example: for text "Hello World" and search "wor", startPos is 6 and endPos
                    // is 9. That splits the text into "Hello ", "Wor" and "ld".
                    val endPos = startPos + search.length
                    val text1 = text.substring(0, startPos)
                    val text2 = text.substring(startPos, endPos)
                    // This bound always comes to text.length, so text3 runs to the end.
                    val text3 = text.substring(endPos,
                            if (text.length != 0) text.length else 0)
                    val spanText = SpannableStringBuilder()
                    var sStr = SpannableStringBuilder(text1)
                    sStr.setSpan(ForegroundColorSpan(Color.BLACK), 0, text1.length, 0)
                    spanText.append(sStr)
                    sStr = SpannableStringBuilder(text2)
                    sStr.setSpan(StyleSpan(Typeface.BOLD), 0,
                            text2.length, 0) // single matching Word
                    spanText.append(sStr)
                    sStr = SpannableStringBuilder(text3)
                    sStr.setSpan(ForegroundColorSpan(Color.BLACK), 0, text3.length, 0)
                    spanText.append(sStr)
                    textView.setText(spanText, TextView.BufferType.SPANNABLE)
                } else {
                    textView.text = text
                }
            } else {
                // With no search text, double quotes are replaced by single quotes. This happens
                // only on this branch, not when a search is active.
                textView.text = text.replace("\"", "'")
            }
        } catch (e: Exception) {
            // Any exception is logged and the view keeps whatever text it showed before.
            VSTLogger.e(TAG, "::getSpannableTextView()", e)
        }
    }

    private fun getUserDetailsFromServer(textView: TextView, to: String) {
        VSTLogger.i(TAG, "::getUserDetailsFromServer() Fetching User details. StaffId=$to")
        val boundId = itemView.id
        // The callback can run after this holder has been recycled, which is why it rechecks the
        // id captured in boundId.
        DLoader(context, JSONServiceURL.getContactDetailURL(to),
                null,
                1,
                "get_contact"
        ) { result ->
            if (result != null && result is JSONObject && itemView.id == boundId) {
                // The parsed contact's name parts are formatted the same way as local staff
                // entries.
                val searchResponseGeneral = JSONParse().parseContact(result)
                textView.text = StringUtils.getContactUserFullName(searchResponseGeneral.firstName, searchResponseGeneral.lastName,
                        searchResponseGeneral.title, searchResponseGeneral.credentials)
            }
        }
    }

    companion object {
        val TAG = "javaClass"

        /**
         * Factory that just calls the constructor, so callers need not pass the arguments by name.
         */
        fun from(view: View, onItemClickListener: RecyclerViewClickListener): SecureTextViewHolder {
            return SecureTextViewHolder(view, onItemClickListener)
        }
    }
}
