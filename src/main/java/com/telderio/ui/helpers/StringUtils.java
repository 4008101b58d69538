/*
 * String helpers used across the UI: null-tolerant comparisons, UTF-8 conversion, a 32-symbol
 * encoding for random bytes, and digit parsing and splitting. They also format file names, sizes,
 * IP addresses, phone numbers and contact names. The class builds the EULA address from the app's
 * version name and writes a one-line log entry for a SecureText. Every method is static, and the
 * only state is the constant tables.
 */
package com.telderio.ui.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

public final class StringUtils {

	private static final String TAG = StringUtils.class.getSimpleName();
	
	public static boolean isEmpty(StringBuffer strBuf){
		return (strBuf==null || strBuf.length()==0);
	}
	
	/**
	 * Two nulls are equal; a null and a non-null are not.
	 */
	public static boolean strEquals(String a, String b) {
		if (a != null && b != null) {
			return a.equals(b);
		}
		
		if (a == null && b == null) {
			return true;
		}
		
		return false;
	}
	
	
	private static boolean strEqualsIgnoreCase(String a, String b) {
		if (a != null && b != null) {
			return a.equalsIgnoreCase(b);
		}
		
		if (a == null && b == null) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Empty strings are treated as null first, so "" equals null here, while strEquals("", null)
	 * is false.
	 */
	public static boolean strEqualsEmptyIsNull(String a, String b) {
		return strEquals(a != null && a.length()==0 ? null : a, b != null && b.length()==0 ? null : b);
	}
	
	public static boolean strEqualsIgnoreCaseEmptyIsNull(String a, String b) {
		return strEqualsIgnoreCase(a != null && a.length()==0 ? null : a, b != null && b.length()==0 ? null : b);
	}
	
	/**
	 * Arrays match only if they have the same length and every pair of elements is equal; empty
	 * elements are not turned into null here.
	 */
	private static boolean strEquals(String[] a, String[] b) {
		if (a != null && b != null) {
			int len = a.length;
			if (len != b.length) {
				return false;
			}
			for (int i = 0; i < len; ++i) {
				if (!strEquals(a[i], b[i])) {
					return false;
				}
			}
			return true;
		}
		return a == null && b == null;
	}
	
	/**
	 * Only an empty array is treated as null; the elements are compared as they are.
	 */
	public static boolean strEqualsEmptyIsNull(String[] a, String[] b) {
		return strEquals(a != null && a.length==0 ? null : a, b != null && b.length==0 ? null : b);
	}
	
	public static String trimNullEmpty(String str) {
		if (str == null) {
			return null;
		}
		// Input that is empty or only whitespace becomes null: "  " gives null and " a " gives
		// "a".
		str = str.trim();
		if (str.length() == 0) {
			return null;
		}
		return str;
	}
	
	public static byte[] getUTF8Bytes(String str) {
		if (str == null) {
			return null;
		}
		try {
			// UTF-8 is a standard charset on the platform, so the fallback only satisfies the
			// checked exception.
			return str.getBytes("UTF-8");
		}
		catch (Exception e) {
			// should never happen
			return new byte[0];
		}
	}
	
	public static String getUTF8String(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, "UTF-8");
		}
		catch (Exception e) {
			// should never happen
			return "";
		}
	}
	
	/**
	 * 32 symbols, one for each 5-bit value, so every index from 0 to 31 is valid.
	 */
	private static final char[] READABLE_CHARS = "123456789ABCDEFGHIJKLMNOPQRSTUVW".toCharArray();

	public static String encodeReadable(byte[] message) {
        if (message == null || message.length == 0) {
        	return "";
		}
        // Each character carries 5 bits, so the length is the number of bits divided by 5, rounded
        // up; 8 bytes give (64+4)/5 = 13.
        int capacity = (message.length * 8 + 4) / 5;
        StringBuilder buffer = new StringBuilder(capacity);
        int bits = 0;
        int bitsLength = 0;
        for (byte b : message) {
        	// Bytes are shifted in 8 bits at a time and read out 5 bits at a time from the top.
        	// The mask keeps only the bits not yet emitted, so at most 12 bits are pending.
        	bits = (bits << 8) | (b & 0xff);
        	bitsLength += 8;
        	while (bitsLength >= 5) {
        		buffer.append(READABLE_CHARS[bits >> (bitsLength - 5)]);
        		bits &= (1 << (bitsLength - 5)) - 1;
        		bitsLength -= 5;
        	}	
        }
        // Leftover bits are padded with zeros on the right. For example, the single byte 0xFF
        // emits index 31 ('W'); its remaining 3 bits 111 become 11100 = 28 ('T'), giving "WT".
        if (bitsLength > 0) {
        	buffer.append(READABLE_CHARS[bits << (5 - bitsLength)]);
        }
        return buffer.toString();
    }
	
	public static String getExceptionMessage(Throwable ex) {
		String message = ex != null ? ex.getMessage() : null;
		// A missing message becomes "Unknown system error: " plus the simple class name; an
		// IOException without a message gives "Unknown system error: IOException". A null
		// throwable or a NullPointerException gives "Null object reference".
		if (message == null) {
			if (ex != null && !(ex instanceof NullPointerException)) {
				String className = ex.getClass().getName();
				int pos = className.lastIndexOf('.');
				if (pos >= 0) {
					className = className.substring(pos + 1);
				}
				message = "Unknown system error: " + className;
			}
			else {
				message = "Null object reference";
			}
		}
		return message;
	}

    /**
     * Parse a non-negative integer from this string.
     */
    public static int parseInt(String str, int start, int end) {
        // Reads characters from start up to, but not including, end. An empty range gives 0, and
        // any non-digit, including a sign, throws NumberFormatException. For example, "a42b" with
        // range 1..3 accumulates 4, then 42. Overflow is not detected and wraps.
        if (start > end) {
            throw new IndexOutOfBoundsException();
        }
        if (start == end) {
            return 0;
        }
        int accum = 0;
        for (int i = start; i < end; ++i) {
            int digit = str.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw new NumberFormatException();
            }
            accum *= 10;
            accum += digit;
        }
        return accum;
    }
    
    /**
     * Parse a non-negative long from this string.
     */
    public static long parseLong(String str, int start, int end) {
        // Follows the same rules as parseInt but accumulates in a long.
        if (start > end) {
            throw new IndexOutOfBoundsException();
        }
        if (start == end) {
            return 0;
        }
        long accum = 0;
        for (int i = start; i < end; ++i) {
            long digit = str.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw new NumberFormatException();
            }
            accum *= 10L;
            accum += digit;
        }
        return accum;
    }
    
    public static boolean parseBool(String str) {
    	if (TextUtils.isEmpty(str)) {
    		return false;
    	}
    	// "y", "yes" or "true" in any case give true. Otherwise any integer other than 0 is true:
    	// "2" gives true, while "0", "no" and "abc" give false.
    	if ("y".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str) || "true".equalsIgnoreCase(str)) {
    		return true;
    	}
    	try {
    		int value = Integer.parseInt(str);
    		return value != 0;
    	}
    	catch (Exception e) {
    	}
    	return false;
    }

	// Filename character mask
	private static final String notFilenameChars = "/\n\r\t\0\f`?*\\<>|\":";
	
	/*
	 *  Replaces all not allowed charactes in this string with space
	 *
	 */
	public static String formatFilename(String filename) {
		int length = filename.length();
		StringBuilder str = new StringBuilder(length);
		for (int i = 0; i < length; ++i) {
			char c = filename.charAt(i);
			
			// Control characters below space and the listed characters become a space, so the
			// length stays the same; for example "a:b?.txt" becomes "a b .txt".
			if (c < ' ' || notFilenameChars.indexOf(c) >= 0) {
				c = ' ';
			}
			
			str.append(c);
		}
		return str.toString();
	}
	
	public static String[] split(String text, char... separators) {
		return split(text, false, separators);
	}
	
	/**
	 * Leading or consecutive separators produce "" parts unless skipEmpty is set. A trailing
	 * separator adds no empty part, because sb is null afterwards. For example, ",a,,b," split on
	 * ',' gives "", "a", "", "b", and with skipEmpty it gives "a", "b".
	 */
	public static String[] split(String text, boolean skipEmpty, char... separators) {
		if (TextUtils.isEmpty(text)) {
			return new String[0];
		}
		
		if (separators == null || separators.length == 0) {
			return new String[] {text};
		}
		
		Vector<String> partsVector = new Vector<String>();
		StringBuffer sb = null;
		
		int textLength = text.length();
		int separatorsLength = separators.length;
		
		for (int i = 0; i < textLength; ++i) {
			char c = text.charAt(i);
			
			boolean separator = false;
			for (int j = separatorsLength-1; j >= 0; --j) {
				if (separators[j] == c) {
					separator = true;
					break;
				}
			}
			
			if (separator) {
				if (sb != null && sb.length() != 0) {
					partsVector.addElement(sb.toString());
				} else if (!skipEmpty) {
					partsVector.addElement("");
				}
				sb = null;
			}
			else {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(c);
			}
		}
		
		if (sb != null) {
			if (sb.length() == 0) {
				if (!skipEmpty) {
					partsVector.addElement("");
				}
			}
			else {
				partsVector.addElement(sb.toString());
			}
		}
		
		String[] parts = new String[partsVector.size()];
		partsVector.copyInto(parts);
		
		return parts;
	}
	
	/**
	 * Nulls sort before any string; non-null strings are compared ignoring case.
	 */
	public static int strCompare(String a, String b) {
		if (a == null && b != null) {
			return -1;
		} else if (a != null && b == null) {
			return 1;
		} else if (a == null && b == null) {
			return 0;
		} else {
			return a.compareToIgnoreCase(b);
		}
	}
	
	public static String formatPhone(String phone) {
		SpannableStringBuilder builder = new SpannableStringBuilder(phone);
		// Formats the builder in place using the North American numbering plan format.
		PhoneNumberUtils.formatNumber(builder, PhoneNumberUtils.FORMAT_NANP);
		return builder.toString();
	}
	
	public static String firstLine(String str) {
		// Cuts the text at the first newline; text without one is returned unchanged.
		int pos = str.indexOf('\n');
		if (pos >= 0) {
			str = str.substring(0, pos);
		}
		return str;
	}
	
	/*
	 * Formats integer IP address as string
	 */
	public static String formatIPAddress(int value) {
	    return ""+((value >>>  0) & 0xFF)+"."+((value >>>  8) & 0xFF)+"."+((value >>> 16) & 0xFF)+"."+((value >>> 24) & 0xFF);
	}
	
	/*
	 * Formats data size for UI
	 */
	public static String formatFileSize(long size) {
		// Thresholds are powers of 1024, shown with two decimals: 1536 gives "1.50 KB" and 1023
		// gives "1023 B". Locale.ENGLISH keeps the decimal point a dot.
		if (size >= 1024L * 1024L * 1024L) {
			return String.format(Locale.ENGLISH, "%.2f GB", (float) size / 1024f / 1024f / 1024f);
		}
		else if (size >= 1024L * 1024L) {
			return String.format(Locale.ENGLISH, "%.2f MB", (float) size / 1024f / 1024f);
		}
		else if (size >= 1024L) {
			return String.format(Locale.ENGLISH, "%.2f KB", (float) size / 1024f);
		}
		else {
			return String.format(Locale.ENGLISH, "%d B", size);
		}
	}
	
	/*
	 * Formats contact full name from title, last name, first name and credentials
	 */
	public static String getContactUserFullName(String lastName, String firstName,String title, String credentials) {

        StringBuilder fullName = new StringBuilder();
        // Parts that are empty or contain "null" are left out. The order is title, last name,
        // first name, then credentials after a comma; "Dr", "L", "F", "MD" give "Dr L F, MD".
        if(!TextUtils.isEmpty(title) && !title.contains("null")){
            fullName.append(title).append(" ");
        }
        if(!TextUtils.isEmpty(lastName) && !lastName.contains("null")){
            fullName.append(lastName);
        }
        if(!TextUtils.isEmpty(firstName) && !firstName.contains("null")){
            fullName.append(" ").append(firstName);
        }
        if(!TextUtils.isEmpty(credentials) && !credentials.contains("null")){
            fullName.append(", ").append(credentials);
        }
		return fullName.toString();

	}
	
	/* Prepare a string from string array */
	public static String getStringFromStringArray(String[] array, String seperator) {
		
		StringBuilder strBuilder = new StringBuilder();
		
		if(array != null && array.length > 0){
			
			// An empty separator falls back to a comma, so {"a","b"} gives "a,b"; a null or empty
			// array gives "".
			String seperatorToUse = TextUtils.isEmpty(seperator) ? "," : seperator;
			
			for (String s : array) {
				strBuilder.append(s).append(seperatorToUse);
			}
			// remove the trailing seperator
			strBuilder.replace(strBuilder.length() - seperatorToUse.length(), strBuilder.length(), "");
		}
		return strBuilder.toString();
	}

	public static String[] getStringArrayFromString(String str, String seperator) {
		if(str != null && !str.isEmpty()) {
			// String.split treats seperator as a regular expression. Null or empty input gives
			// null rather than an empty array.
			return str.split(seperator);
		}
		return null;
	}
	
	/* Log SecureText info for debugging */
	public static void writeSecureTextLog(SecureText secureText, JSONObject msgJSONObject, String action) {
		
		StringBuilder builder = new StringBuilder();
		
		// When action is null, the action is read from the JSON object through DJSONParser. Sent,
		// delivered and read are added only when isNotEmpty holds for them.
		builder.append("threadID=").append(secureText.getThreadId())
				.append("||secureTextId=").append(secureText.getSecureTextId())
				.append("||type=").append(secureText.getType())
				.append("||action=").append(action==null?DJSONParser.get().getMsgAction(msgJSONObject):action)
				.append("||uniqueId=").append(secureText.getUniqueId())
				.append("||created=").append(secureText.getCreated());
		
		if (isNotEmpty(secureText.getSent())) {
            builder.append("||sent=").append(secureText.getSent());
        }
		if (isNotEmpty(secureText.getDelivered())) {
            builder.append("||delivered=").append(secureText.getDelivered());
        }
		if (isNotEmpty(secureText.getRead())) {
            builder.append("||read=").append(secureText.getRead());
        }
		VSTLogger.i("Message Info", builder.toString());
	}
	
	/* Builds the EULA url for the app version */
	public static String getEULAUrl() {

		// This default path is kept when the version name is empty.
		String fullPath = "/vst/2.0/eula/android.html";

		try {
			String version = getVersionName();
			if (!TextUtils.isEmpty(version)) {
				fullPath = "/vst/" + version + "/android/eula/index.html";
			}
		} catch (Exception ex) {
			VSTLogger
					.e(
							TAG,
							"::getEULAUrl() failed to display EULA for version:/vst/2.0/eula/android.html",
							ex);
		}

		return JSONServiceURL.BASE_URL_HELP + fullPath;
	}
	
	/* Returns the app version name from manifest */
	public static String getVersionName() {
		
		String versionName = "";
		try {
			Context context = UtilityClass.getAppContext();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName.substring(0, 5);
		} catch (Exception e) {
			VSTLogger.e(TAG, "::getVersionName()", e);
		}
		return versionName;
	}
	
	/* Returns true if the given string is neither empty nor "null" */
	public static boolean isNotEmpty(String str) {
		
		boolean retVal = true;
		// The literal "null", in any case, counts as empty just like a null or zero-length string.
		if(TextUtils.isEmpty(str) || str.equalsIgnoreCase("null")) {
			retVal = false;
		}
		return retVal;
	}

    /*
    * Returns the SecureText contact name
    * @param SecureTextContactInfo
    */
    public static String getContactName(SecureTextContactInfo secureTextContactInfo){

        // Parts are appended with no separator between them; a null contact gives "".
        StringBuilder name = new StringBuilder();
        if(secureTextContactInfo != null) {
            if (isNotEmpty(secureTextContactInfo.getTitle())) {
                name.append(secureTextContactInfo.getTitle());
            }
            if (isNotEmpty(secureTextContactInfo.getFirstName())) {
                name.append(secureTextContactInfo.getFirstName());
            }
            if (isNotEmpty(secureTextContactInfo.getLastName())) {
                name.append(secureTextContactInfo.getLastName());
            }
            if (isNotEmpty(secureTextContactInfo.getCredentials())) {
                name.append(secureTextContactInfo.getCredentials());
            }
        }

        return name.toString();
    }

    /*
   * Validates the Staff ID has single staffId or a group Id
   * @param String
   */
    public static boolean isSingleStaffId(String staffId){
        // A single id is non-empty, is not "null", and contains none of "|", "group:" or "multi:".
        return isNotEmpty(staffId) && !staffId.contains("|")
                && !staffId.contains("group:")
                && !staffId.contains("multi:");
    }
}
