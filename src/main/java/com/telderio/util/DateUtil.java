package com.telderio.util;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.DownloadMessagesController;
import com.telderio.ui.managers.VSTActivityMgr;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class DateUtil {

	public static final String XML_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static final String SHORT_TIME_FORMAT = "h:mm a";
	public static final String LONG_DATETIME_FORMAT = "dd-MMM-yyyy hh:mm:ss a zzz";
	public static final String SHORT_DATE_FORMAT = "M/d/yy";
	private static final String TAG = "DateUtil";

	/**
	 * Parses as UTC. Any failure, including a null or malformed timestamp, is logged and returns
	 * null.
	 */
	public static Date parseXmlDateTime_UTC(String timestamp) {
		try {
			DateTimeZone tz = DateTimeZone.forID("UTC");
			return DateTimeFormat.forPattern(XML_DATETIME_FORMAT)
					.withZone(tz).parseDateTime(timestamp).toDate();
		} catch (Exception e) {
			e.printStackTrace();
			VSTLogger.e(TAG, " error while converting date to UTC :"
					+ timestamp, e); 
			return null;
		}
	}

	/**
	 * Returns a debugging String representation of the specified Date.
	 * 
	 * @param date
	 *            The date to format.
	 * @return The formatted date String.
	 */
	public static String formatLongDateTime(Date date) {
		// A null date gives an empty string, not an exception.
		String returnValue = "";
		if (date != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					LONG_DATETIME_FORMAT);
			returnValue = formatter.format(date);
		}
		return returnValue;
	}

	/**
	 * Returns the time portion of the specified date as a String.
	 * 
	 * @param date
	 *            The date to format.
	 * @return The formatted date String.
	 */
	public static String formatShortTime(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(SHORT_TIME_FORMAT);
		return formatter.format(date);
	}

	/**
	 * Returns the date portion of the specified date as a String.
	 * 
	 * @param date
	 *            The date to format.
	 * @return The formatted date String.
	 */
	public static String formatShortDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(SHORT_DATE_FORMAT);
		return formatter.format(date);
	}

	/**
	 * Returns true if the specified date is today's date.
	 * 
	 * @param date
	 *            The date to analyze.
	 * @return True if the specified date is today's date.
	 */
	public static boolean isToday(Date date) {
		// Both calendars use the device's default zone, so "today" is the local calendar day.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		GregorianCalendar today = new GregorianCalendar();
		return today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == cal
						.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Returns true if the specified date is tomorrow's date.
	 * 
	 * @param date
	 *            The date to analyze.
	 * @return True if the specified date is tomorrow's date.
	 */
	public static boolean isTomorrow(Date date) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		GregorianCalendar tomorrow = new GregorianCalendar();
		// add() rolls over the year, so on 31 December tomorrow is 1 January of the next year.
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		return tomorrow.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& tomorrow.get(Calendar.DAY_OF_YEAR) == cal
						.get(Calendar.DAY_OF_YEAR);
	}

	public static String getWebTimeStamp(String startDate) {

		long serverTime = System.currentTimeMillis();

		TimeZone tz = Calendar.getInstance().getTimeZone();
		// The offset is taken at the current instant. For a zone at UTC-5 it is -18,000,000 ms, so
		// subtracting it adds 5 hours. The local-zone formatter then prints the UTC clock time.
		long offset = tz.getOffset(System.currentTimeMillis());
		serverTime = serverTime - offset;

		DateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
				Locale.US);

		// Only the "Directory_Members" key is moved back, by 600,000 ms. An 11:00:00 result
		// becomes 10:50:00.
		if (startDate.equals("Directory_Members")) {

			final long TEN_MINUTES_MILLIS = 10 * 60 * 1000;
			serverTime = serverTime - TEN_MINUTES_MILLIS;

		}

		String utcDate = s.format(new Date(serverTime));

		return utcDate;
	}

	/**
	 * @param duration
	 *            of type long
	 * @return always "00:00"
	 */
	public static String getDuration(long duration) {

		if (duration < 0) {
			VSTLogger.e(TAG,
					" error while converting miliseconds into duration :"
							+ duration);
			return "00:00";
		}

		long days = TimeUnit.MILLISECONDS.toDays(duration);
		duration -= TimeUnit.DAYS.toMillis(days);

		long hours = TimeUnit.MILLISECONDS.toHours(duration);
		duration -= TimeUnit.HOURS.toMillis(hours);

		long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
		duration -= TimeUnit.MINUTES.toMillis(minutes);

		TimeUnit.MILLISECONDS.toSeconds(duration);

		return "00:00";

	}

	public static String getSecureTextsTime() {

		final Date currentDate = new Date();
		Date updateDate;
		if (VSTActivityMgr.get().getVSTTopActivity() != null) {

			DownloadMessagesController controller = new DownloadMessagesController(
					VSTActivityMgr.get().getVSTTopActivity());

			// Uses the top activity's saved limit in days. With no top activity it falls back to
			// DEFAULT_TIME_LIMIT_VALUE.
			updateDate = new DateTime(currentDate).minusDays(
					controller.getSavedTimeLimit()).toDate();
		} else {
			updateDate = new DateTime(currentDate).minusDays(
					DownloadMessagesController.DEFAULT_TIME_LIMIT_VALUE)
					.toDate();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		// Only the date is kept. The result has the shape yyyy-MM-ddT00:00:00+0000.
		return sdf.format(updateDate) + "T" + "00:00:00" + "+" + "0000";

	}
	
	/**
	 * Formats now in GMT and parses the text back in the local zone. The returned Date's local
	 * fields show the UTC clock, so at UTC+2 its instant is 2 hours earlier than now.
	 */
	public static Date getLocalDateInUTC() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		try {
			return sdf1.parse(sdf.format(new Date()));
		} catch (ParseException e) {
			VSTLogger.e(TAG, "::getLocalDateInUTC()", e);
		}
		return null;
	}

	public static String currentTime() {

		// The trailing Z is literal text, and the fields are in the device's default zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
				Locale.getDefault());
		String currentDateandTime = sdf.format(new Date(System
				.currentTimeMillis()));
		return currentDateandTime;

	}

}
