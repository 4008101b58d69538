/*
 * Holds one secure text message as mostly string fields, with parceling so it can pass between
 * Android components and an ordering by creation time. Every string field starts empty in init.
 * The parcel constructor then overwrites them in the same order that writeToParcel writes them,
 * followed by listIndex. Setting updated also parses it into dateTime with a UTC formatter that
 * compareTo shares. Equality and hashing use uniqueId alone, so sets and maps treat texts with the
 * same uniqueId as one.
 */
package com.telderio.wrapper

import android.os.Parcel
import android.os.Parcelable

import com.telderio.logs.VSTLogger
import com.telderio.util.DateUtil

import java.util.Date

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/***
 * It is a data class with getter setter methods to hold secure text & it`s attachment object encapsulated in it
 */
open class SecureText() : Parcelable, Comparable<SecureText> {

    var to: String
    var fromDeleted: String
    /**
     * Nothing in this class assigns it; reading it before outside code sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var organizataionGroupList: List<OrganizationalGroup>
    var secureTxtAttachment: ArrayList<SecureTextAttachments>
    /**
     * Set only by the updated setter; reading it before updated is assigned throws.
     */
    lateinit var dateTime: Date
    var delivered: String
    var expiration: String
    var from: String
    var type: String
    var secureTextOwnerId: String
    var uniqueId: String
    var message: String
    var userImage: String
    var threadId: String
    var scheduled: String
    var sent: String
    var secureTextId: String
    var source: String
    var created: String
    var priority: String
    var toDeleted: String
    var owner: String
    var read: String
    var messageType: String
    var notified: String
    var otherParty: String
    var forwardedTo: String
    var forwardedFrom: String
    var checkStatus: String
    var metaDataLatitude: String
    var metaDataLongitude: String
    var mode: String
    var expirationSpan: String
    var name: String
    var imageUrl: String
    var threadSubject: String
    var mcr: String
    var isTerminated: String
    var secureTextReplyId: String
    var staffMap: ArrayList<SecureTextContactInfo>

    /**
     * Shared by the updated setter and compareTo. The pattern expects year-month-day, a literal T,
     * hours:minutes:seconds and a literal Z, read as UTC.
     */
    private val timeZone = DateTimeZone.forID("UTC")
    private val formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .withZone(timeZone);

    // List Index variable
    var listIndex = 0

    /**
     * On a parse failure, the error is logged and dateTime falls back to DateUtil.currentTime()
     * parsed by the same formatter, which throws in turn if that string does not fit the pattern.
     * The raw value is stored in either case, so after a fallback, updated and dateTime disagree.
     */
    var updated: String = ""
        set(value) {
            try {
                val time = formatter.parseDateTime(value)
                dateTime = time.toDate()
            } catch (exp: Exception) {
                VSTLogger.e(TAG, "::setUpdated()", exp)
                var time = formatter.parseDateTime(DateUtil.currentTime())
                dateTime = time.toDate()
            }
            field = value
        }



    /**
     * Creates a new instance.
     */
    init {
        // Gives every non-lateinit field its starting value, since their declarations carry none;
        // lists start as new empty ArrayLists.
        this.to = ""
        this.fromDeleted = ""
        this.secureTxtAttachment = ArrayList()
        this.delivered = ""
        this.expiration = ""
        this.from = ""
        this.type = ""
        this.secureTextOwnerId = ""
        this.uniqueId = ""
        this.message = ""
        this.userImage = ""
        this.threadId = ""
        this.scheduled = ""
        this.sent = ""
        this.secureTextId = ""
        this.source = ""
        this.created = ""
        this.priority = ""
        this.toDeleted = ""
        this.owner = ""
        this.read = ""
        this.messageType = ""
        this.notified = ""
        this.otherParty = ""
        this.forwardedTo = ""
        this.forwardedFrom = ""
        this.checkStatus = ""
        this.metaDataLatitude = ""
        this.metaDataLongitude = ""
        this.mode = ""
        this.expirationSpan = ""
        this.name = ""
        this.imageUrl = ""
        this.threadSubject = ""
        this.mcr = ""
        this.isTerminated = ""
        this.secureTextReplyId = ""
        this.staffMap = ArrayList()
    }

    /**
     * Reads must follow writeToParcel's order exactly, so a new field needs the same position in
     * both. Prefixing with an empty string turns a null read into the text "null" rather than a
     * null value, which isRead treats as unread. Lists, dateTime and updated are not in the
     * parcel, so the lists remain the empty ones from init.
     */
    constructor(`in`: Parcel) : this() {
        this.to = "" + `in`.readString()
        this.fromDeleted = "" + `in`.readString()
        this.delivered = "" + `in`.readString()
        expiration = "" + `in`.readString()
        from = "" + `in`.readString()
        type = "" + `in`.readString()
        secureTextOwnerId = "" + `in`.readString()
        uniqueId = "" + `in`.readString()
        message = "" + `in`.readString()
        userImage = "" + `in`.readString()
        threadId = "" + `in`.readString()
        scheduled = "" + `in`.readString()
        sent = "" + `in`.readString()
        secureTextId = "" + `in`.readString()
        source = "" + `in`.readString()
        created = "" + `in`.readString()
        priority = "" + `in`.readString()
        toDeleted = "" + `in`.readString()
        owner = "" + `in`.readString()
        read = "" + `in`.readString()
        messageType = "" + `in`.readString()
        notified = "" + `in`.readString()
        otherParty = "" + `in`.readString()
        forwardedTo = "" + `in`.readString()
        forwardedFrom = "" + `in`.readString()
        checkStatus = "" + `in`.readString()
        metaDataLatitude = "" + `in`.readString()
        metaDataLongitude = "" + `in`.readString()
        mode = "" + `in`.readString()
        expirationSpan = "" + `in`.readString()
        name = "" + `in`.readString()
        imageUrl = "" + `in`.readString()
        threadSubject = "" + `in`.readString()
        mcr = "" + `in`.readString()
        isTerminated = "" + `in`.readString()
        secureTextReplyId = "" + `in`.readString()
        listIndex = `in`.readInt()

    }

    /**
     * Examples: mcr "" gives false, "MCR_RESPONSE" gives false, and any other non-empty text gives
     * true.
     */
    fun isMCR(): Boolean {
        return (mcr.length > 0 && !isMCRResponse)
    }

    val isMCRResponse: Boolean
        get() = mcr.equals("MCR_RESPONSE")

    /**
     * False for empty text and for "null" in any letter case, as after unparceling a null. Any
     * other text, even "0", counts as read.
     */
    val isRead: Boolean
        get() = (read.isNotEmpty()) && !(read.equals("null", true))

    /**
     * Only the exact string "1" counts as high; "01" or " 1" do not.
     */
    fun isHightPriority(): Boolean {
        if (priority == "1") {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        return uniqueId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Null or any type other than SecureText is never equal.
        val rhs = other as? SecureText ?: return false
        // contentEquals compares characters, so two texts that both keep the empty default
        // uniqueId are equal.
        return uniqueId.contentEquals(rhs.uniqueId)
    }

    /**
     * Compares the other text's creation time to this one's, the reverse of natural order, so an
     * ascending sort puts the newest created first. Both created values must fit the formatter
     * pattern, because parseDateTime throws otherwise, including on the empty default.
     */
    override fun compareTo(other: SecureText): Int {
        val secureTextCreationDate = formatter
                .parseDateTime(other.created).toDate()
        val createdSecureTextCreationDate = formatter
                .parseDateTime(created).toDate()
        return (secureTextCreationDate.compareTo(createdSecureTextCreationDate))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order defines the layout that the parcel constructor reads back. listIndex is written
     * last, as an int after the strings.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(to)
        parcel.writeString(fromDeleted)
        parcel.writeString(delivered)
        parcel.writeString(expiration)
        parcel.writeString(from)
        parcel.writeString(type)
        parcel.writeString(secureTextOwnerId)
        parcel.writeString(uniqueId)
        parcel.writeString(message)
        parcel.writeString(userImage)
        parcel.writeString(threadId)
        parcel.writeString(scheduled)
        parcel.writeString(sent)
        parcel.writeString(secureTextId)
        parcel.writeString(source)
        parcel.writeString(created)
        parcel.writeString(priority)
        parcel.writeString(toDeleted)
        parcel.writeString(owner)
        parcel.writeString(read)
        parcel.writeString(messageType)
        parcel.writeString(notified)
        parcel.writeString(otherParty)
        parcel.writeString(forwardedTo)
        parcel.writeString(forwardedFrom)
        parcel.writeString(checkStatus)
        parcel.writeString(metaDataLatitude)
        parcel.writeString(metaDataLongitude)
        parcel.writeString(mode)
        parcel.writeString(expirationSpan)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeString(threadSubject)
        parcel.writeString(mcr)
        parcel.writeString(isTerminated)
        parcel.writeString(secureTextReplyId)
        parcel.writeInt(listIndex)
    }

    companion object {
        @field:JvmField
        val CREATOR: Parcelable.Creator<SecureText> = object : Parcelable.Creator<SecureText> {
            // Rebuilds through the parcel constructor, which reads fields in writeToParcel's
            // order.
            override fun createFromParcel(`in`: Parcel): SecureText {
                return SecureText(`in`)
            }

            override fun newArray(size: Int): Array<SecureText?> {
                return arrayOfNulls(size)
            }
        }
        private const val TAG = "javaClass"
    }
}
