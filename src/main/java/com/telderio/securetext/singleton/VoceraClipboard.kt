/*
 * Wraps the system clipboard so that text copied within the app is stored encrypted and tagged,
 * and is decrypted again on paste. copyText encrypts with Crypto, maps the bytes to a String
 * through ISO-8859-1, and sets it as the primary clip under a fixed label and MIME type. pasteText
 * reverses this only for clips carrying that tag and returns other clips as plain text. clearText
 * overwrites the primary clip, several times when isSamsungDevice is set. The ClipboardManager
 * lives in the companion and is set by the constructor, so callers obtain the single instance
 * through getInstance before using any method.
 */
package com.telderio.securetext.singleton

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import com.telderio.logs.VSTLogger
import com.telderio.ui.helpers.VSTHelper
import com.telderio.util.Crypto
import com.telderio.util.UtilityClass
import java.nio.charset.Charset

class VoceraClipboard private constructor(context: Context) {

    // create clip data
    fun copyText(text: String) {
        try {
            val encryptedText = Crypto.encrypt(text)
            // ISO-8859-1 maps each byte value 0–255 to exactly one character and back, so the
            // ciphertext bytes pass through a String unchanged. pasteText relies on the same
            // charset to recover them.
            val encStr = String(encryptedText, Charset.forName(CHARSET))
            val item = ClipData.Item(encStr)
            val description = ClipDescription(LABEL, MIME_TYPES)
            val data = ClipData(description, item)
            clipboardManager.setPrimaryClip(data)
        } catch (ex: Exception) {
            VSTLogger.e(TAG, "::copyText()", ex)
        }

    }


    // clear clip data
    fun clearText() {
        try {
            VSTLogger.d(TAG, "::clearText()")
            val clipboard = clipboardManager
            if (clipboard.hasPrimaryClip()) {
                if (clipboard.primaryClip != null) {
                }
            }

            // check for label and mime type
            val primaryClip = clipboard.primaryClip
            primaryClip?.let {
                var description = primaryClip.description
                if(description != null) {
                    if (description.hasMimeType(MIME_TYPE)) {
                        // check for label and mime type
                        if (description.label == LABEL) {
                        }
                    }
                }
            }

            // When the device flag is set, the primary clip is replaced 19 times with the strings
            // "0" through "18" before the final overwrite below.
            if (isSamsungDevice) {
                var count = 0
                while (count < 19) {
                    clipboard.setPrimaryClip(
                            ClipData(
                                    ClipDescription(LABEL, MIME_TYPES),
                                    ClipData.Item(count.toString())
                            )
                    )
                    count++
                }
            }

            // clear finally
            clipboard.setPrimaryClip(
                    ClipData(
                            ClipDescription(LABEL, MIME_TYPES),
                            ClipData.Item("\t")
                    )
            )

            VSTLogger.i(TAG, "::clearText() clipboard cleared. isSamsungDevice=" + isSamsungDevice)
        } catch (ex: Exception) {
            VSTLogger.e(TAG, "::clearText()", ex)
        }

    }

    /**
     * paste the text from the system clipboard
     *
     * @return text
     */
    fun pasteText(): CharSequence {
        // Stays empty when there is no primary clip or when reading or decrypting fails, so
        // callers get an empty sequence rather than an exception.
        var pasteData = ""
        try {
            if (null != clipboardManager.primaryClip) {
                // Gets the clipboard data from the clipboard
                val clip = clipboardManager.primaryClip

                if (clip != null) {
                    val description = clip!!.description

                    // check for label and mime type
                    if (description.hasMimeType(MIME_TYPE) || description.label == LABEL) {
                        // Gets the first item from the clipboard data
                        val item = clip.getItemAt(0)
                        VSTLogger.i(TAG, "::pasteText() text has been pasted from VST.")
                        // Coerces the text of the item to type String
                        val text = item.text.toString()
                        // Either the MIME type or the label is enough to treat the clip as one
                        // written by copyText. Its text is turned back into the ciphertext bytes
                        // with the same charset before decryption.
                        val encryptedBytes = text.toByteArray(Charset.forName(CHARSET))

                        pasteData = Crypto.decrypt(encryptedBytes)
                    } else {
                        VSTLogger.i(TAG, "::pasteText() text has been pasted from outside VST.")
                        // Clips from elsewhere are returned as their first item's text without
                        // decryption.
                        pasteData = clip.getItemAt(0).text.toString()
                    }
                }
            }

        } catch (e: Exception) {
            VSTLogger.e(TAG, "::pasteText()", e)
        }

        return pasteData
    }

    init {
        VSTLogger.i(TAG, "::init()")
        // The manager is stored in the companion, so the single instance shares it and each newly
        // constructed instance replaces it.
        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    companion object {
        // the clipboard manager
        private lateinit var clipboardManager: ClipboardManager

        // Charset
        private val CHARSET = "ISO-8859-1"

        private var MIME_TYPE = "text/vocera"

        // a singleton
        // create clipboard
        private var instance: VoceraClipboard? = null

        // the mime type
        private var MIME_TYPES = arrayOf("text/vocera")

        // the label
        private var LABEL = "vocera_secure_texting"

        private val TAG = VoceraClipboard::class.java.simpleName

        // Samsung device flag
        private var isSamsungDevice = false

        /**
         * Synchronized lazy creation. The first call builds the instance, using the application
         * context when the given context is null, and reads the device flag once. Later calls
         * ignore their context and return the same object.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): VoceraClipboard {
            try {
                if (instance == null) {
                    if (context != null) {
                        instance = VoceraClipboard(context)
                    } else {
                        instance = VoceraClipboard(UtilityClass.getAppContext())
                    }

                    isSamsungDevice = VSTHelper.get().isSamsungDevice
                    VSTLogger.i(TAG, "::getInstance() isSamsungDevice=" + isSamsungDevice)
                }
            } catch (ex: Exception) {
                VSTLogger.e(TAG, "::getInstance()", ex)
            }
            return instance as VoceraClipboard
        }
    }


}
