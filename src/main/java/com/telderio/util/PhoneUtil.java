/*
 * Checks whether a string is a valid phone number using libphonenumber, reading numbers without a
 * country code as US numbers; an invalid or unparseable number is logged and reported as false.
 */
package com.telderio.util;

import com.telderio.logs.VSTLogger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneUtil {
	private static final String TAG = PhoneUtil.class.getSimpleName();

	public static boolean isValidPhoneNumber(String phoneNumber) {
    	boolean isValid = false;
    	// Null or empty input skips parsing and returns false.
    	if (null != phoneNumber && phoneNumber.length() > 0) {
    		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    		try {
    			// The "US" region only applies when the text has no leading + country code; a
    			// parse failure jumps to the catch with isValid still false.
    			Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(phoneNumber, "US");
    			String nationalSignificantNumber = phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    			nationalSignificantNumber = PhoneNumberUtil.normalizeDigitsOnly(nationalSignificantNumber);
    			isValid = phoneUtil.isValidNumber(parsedNumber);
    			if (false == isValid) {
    				VSTLogger.i(TAG, "::isValidPhoneNumber() Invalid US phone number=" + phoneNumber);
    			}
    		}
    		catch (NumberParseException exception) {
    			VSTLogger.e(TAG, "::isValidPhoneNumber() Error in validating phone number=" + phoneNumber,
    					exception);
    		}
    	}
    	return isValid;
    }
}
