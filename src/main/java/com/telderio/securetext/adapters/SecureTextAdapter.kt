/*
 * Feeds a RecyclerView with SecureText rows. Binding each row is delegated to SecureTextViewHolder
 * along with the search text, the database helper and the context. The add and remove paths copy
 * stList into a mutable list, change it and re-sort it by SecureText's natural ordering. They then
 * replace stList and redraw the whole list, so item positions can shift after every change. The
 * update paths instead change the fields of the item already at a given position.
 */
package com.telderio.securetext.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telderio.R
import com.telderio.logs.VSTLogger
import com.telderio.securetext.interfaces.RecyclerViewClickListener
import com.telderio.ui.components.VSTDataTransporter
import com.telderio.util.DBHelper
import com.telderio.util.UtilityClass
import com.telderio.wrapper.SecureText

import java.util.Collections

class SecureTextAdapter
    (
    val context: Context,
    val list: List<SecureText>,
    private val searchText: String,
    viewClickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<SecureTextViewHolder>() {
    private var con: Context = context
    // This is the working list. add and remove swap in a new sorted list, while the constructor's
    // list property keeps the list the adapter was created with.
    private var stList: List<SecureText> = list
    // Taken from DBHelper.getDatabaseObj(), passed to every view holder, and used to look up
    // contact images in addSecureTextToAdapter.
    var dbHelper: DBHelper
    private var recyclerViewClickListener: RecyclerViewClickListener = viewClickListener

    private companion object {
        val TAG: String = SecureTextAdapter::class.java.simpleName
    }

    init {
        val context: Context = UtilityClass.getAppContext()
        dbHelper = DBHelper.getDatabaseObj()
        VSTLogger.i(TAG,"::init() list count=" + stList.size)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SecureTextViewHolder {
        val inflater = LayoutInflater.from(con)
        Log.i(TAG, "::onCreateViewHolder()")
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val vs = inflater.inflate(R.layout.item_secure_text, viewGroup, false)

        return SecureTextViewHolder.from(vs, recyclerViewClickListener)
    }

    override fun onBindViewHolder(viewHolder: SecureTextViewHolder, position: Int) {
        // A position past the end of the list skips binding, and the holder keeps whatever it
        // showed before.
        if (!stList.isEmpty() && position < stList.size) {
            val st = stList[position]
            viewHolder.bindItems(st, searchText, dbHelper, con)
        }
    }

    override fun getItemCount(): Int {
        return stList.size
    }

    fun add(secureText: SecureText) {
        val updatedList = stList.toMutableList()
        updatedList.add(secureText)
        // sorted() puts the new item at its place in SecureText's ordering rather than at the end.
        stList = updatedList.sorted()
        this.notifyDataSetChanged()
    }

    // Before inserting, fills a missing image from the staff map keyed by otherParty and sets
    // priority from VSTDataTransporter. It then inserts, sorts and notifies exactly as add does.
    fun addSecureTextToAdapter(secureText: SecureText) {
        // Only a null or empty imageUrl triggers the lookup, so an existing URL is kept.
        if (secureText.imageUrl == null || secureText.imageUrl.isEmpty()) {
            val stContact = dbHelper.getStaffMapDetails(secureText.otherParty)
            if (stContact != null && stContact.imageURI!!.length > 0) {
                secureText.imageUrl = stContact.imageURI
            }
        }

        secureText.priority = VSTDataTransporter.get().hasHighPriority(secureText.otherParty)
        val updatedList = stList.toMutableList()
        updatedList.add(secureText)
        stList = updatedList.sorted()
        this.notifyDataSetChanged()
    }

    // Copies the message, parties, flags and timestamps of st onto the item at position. A
    // position of -1, which getPositionOfSecureText returns when nothing matches, is ignored.
    fun updateSecureTextOfList(st: SecureText, position: Int) {
        if (position > -1 && !stList.isEmpty()) {
            val secureText = stList[position]
            try {
                secureText.message = st.message
                secureText.otherParty = st.otherParty
                secureText.from = st.from
                secureText.to = st.to
                secureText.read = st.read
                secureText.created = st.created
                secureText.updated = st.updated
                secureText.sent = st.sent
                secureText.scheduled = st.scheduled
                secureText.notified = st.notified
                secureText.fromDeleted = st.fromDeleted
                secureText.toDeleted = st.toDeleted
                // The type is overwritten only while the current type is "6". Any other type is
                // kept.
                if (secureText.type.contentEquals("6")) {
                    secureText.type = st.type
                }

                // && binds before ||. An item with priority "0" always takes st.priority, a
                // high-priority item takes it only once read, and a high-priority unread item
                // keeps its own.
                if (secureText.priority.contentEquals("0") || secureText.isHightPriority() && secureText.isRead) {
                    secureText.priority = st.priority
                }

                secureText.secureTextReplyId = st.secureTextReplyId

                stList.toMutableList()[position] = secureText
                Collections.sort(stList)
                this.notifyDataSetChanged()
            } catch (e: Exception) {
                VSTLogger.e(TAG, "::updateSecureTextFromAdapter() secureTextId=" + secureText.secureTextId, e)
            }
        }
    }

    // A narrower update that copies six fields, including imageUrl, under the same position rule
    // as updateSecureTextOfList.
    fun updateSecureTextAt(st: SecureText, position: Int) {
        if (position > -1 && !stList.isEmpty()) {
            try {
                val secureText = stList[position]
                secureText.created = st.created
                secureText.message = st.message
                secureText.read = st.read
                secureText.otherParty = st.otherParty
                secureText.imageUrl = st.imageUrl
                secureText.secureTextReplyId = st.secureTextReplyId

                stList.toMutableList()[position] = secureText
                Collections.sort(stList)
                this.notifyDataSetChanged()
            } catch (e: Exception) {
                VSTLogger.e(TAG, "::updateSecureTextAt()", e)
            }
        }
    }

    // Removes the first element equal to secureText. If none matches, the list is still re-sorted
    // and redrawn.
    fun remove(secureText: SecureText) {
        if (!stList.isEmpty()) {
            val updatedList = stList.toMutableList()
            updatedList.remove(secureText)
            stList = updatedList.sorted()
            this.notifyDataSetChanged()
        }
    }

    // position must lie in 0 until size, or removeAt throws IndexOutOfBoundsException.
    fun remove(position: Int) {
        if (!stList.isEmpty()) {
            val updatedList = stList.toMutableList()
            updatedList.removeAt(position)
            stList = updatedList.sorted()
            this.notifyDataSetChanged()
        }
    }

    // Matches by threadId rather than by identity and returns -1 when no item shares it. For
    // example, a new message in an existing thread finds that thread's row.
    fun getPositionOfSecureText(secureText: SecureText): Int {
        val threadId = secureText.threadId
        if (!stList.isEmpty()) {
            for (st in stList) {
                if (threadId.contentEquals(st.threadId)) {
                    return stList.indexOf(st)
                }
            }
        }
        return -1
    }
}
