/*
 * Lets the user pick when a message is delivered: now, later today, tomorrow, or a later day, in
 * 15-minute steps. The four tab buttons set timeScheduled and the shared calendar, show or hide
 * the TimePicker, and fill the day, date and time-zone labels. They then send either "NOW" or a
 * UTC timestamp to the host activity through INewMessage.getScheduleDelivery. onTimeChanged snaps
 * later picker changes to quarter hours, keeps a same-day choice after the current time, and sends
 * the timestamp again. While a scheduled time is active, the clock icon on the attachments
 * fragment, found by tag in onCreateView, is selected. onAttach must run before any of this, since
 * every report goes through the activity cast there.
 */
package com.telderio.securetext;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telderio.R;
import com.telderio.logs.VSTLogger;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.annotation.Nonnull;

public class ClockFragment extends Fragment implements View.OnClickListener, TimePicker.OnTimeChangedListener {
	
	/**
	 * These four values are the only ones timeScheduled takes; getCurrentTime and onTimeChanged
	 * branch on them to decide which date the calendar keeps.
	 */
	private static final String TODAY_SCHEDULE 			= "TODAY_SCHEDULE";
	private static final String NOW						= "NOW";
	private static final String TOMORROW_DAY_SCHEDULE 	= "TOMORROW_DAY_SCHEDULE";
	private static final String NEXT_DAY_SCHEDULE 		= "NEXT_DAY_SCHEDULE";
	
	private static final String TAG = "ClockFragment";
	/**
	 * Minute step used when snapping picker values and when finding the next quarter after the
	 * current minute.
	 */
	private static final int TIME_PICKER_INTERVAL = 15;
	private TextView tv_day;
	private TextView tv_date;
	private TextView tv_tz;
	private TimePicker timePicker;
	/**
	 * Holds the date and time being scheduled. getCurrentTime and the tab buttons rebuild it, and
	 * onTimeChanged changes only its hour and minute, so the date chosen by a button survives
	 * picker changes.
	 */
	private Calendar calendar;	
	private Button btn_now;
	private Button btn_today;
	private Button btn_nextday;
	private Button btn_tomorrow;
	/**
	 * Found by tag in onCreateView. resetToNow and every scheduling branch dereference it to
	 * toggle its clock icon.
	 */
	private SecureTextsPostAttchmentsFragment postAttachmentFrag; 
	/**
	 * Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so the
	 * value can index the array directly.
	 */
	private static final String[] DAYS_OF_WEEK = {"", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	private INewMessage newMessageInterface;
	private Format formatter; 
	/**
	 * Starts as NOW, so the getCurrentTime call at the end of initializeViews takes the branch
	 * that clears the labels and leaves the picker alone.
	 */
	private String timeScheduled = NOW;

	@Override
	public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		VSTLogger.i(TAG, "::onCreateView()");
		
		View view = inflater.inflate(R.layout.new_msg_clock, container, false);
		// Retaining the instance keeps fields such as timeScheduled and calendar across a
		// configuration change, while the views are rebuilt here.
		setRetainInstance(true);
		FragmentManager manager = getActivity().getSupportFragmentManager(); 
		postAttachmentFrag = (SecureTextsPostAttchmentsFragment) manager.findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
		initializeViews(view);
		return view;
	}
	
	@Override
	public void onAttach(Activity act) {
		
		super.onAttach(act);
		// The cast throws ClassCastException unless the host activity implements INewMessage. All
		// schedule reports go through this reference.
		newMessageInterface = (INewMessage) act;
	}
	
	private void initializeViews(View view) {
		
		VSTLogger.i(TAG, "::initializeViews()");
		
		btn_now = (Button) view.findViewById(R.id.btn_now);
		btn_today = (Button) view.findViewById(R.id.btn_today);
		btn_tomorrow = (Button) view.findViewById(R.id.btn_tomorrow);
		btn_nextday = (Button) view.findViewById(R.id.btn_next_day);
		
		btn_now.setOnClickListener(this);
		btn_today.setOnClickListener(this);
		btn_nextday.setOnClickListener(this);
		btn_tomorrow.setOnClickListener(this);
		
		tv_day = (TextView) view.findViewById(R.id.tv_day);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_tz = (TextView) view.findViewById(R.id.tv_tz);
		
		timePicker = (TimePicker) view.findViewById(R.id.tp_schedule_msg);
		
		if (timePicker != null) {
			
			// The picker starts hidden and disabled, and its child views cannot take focus. Only
			// the Today, Tomorrow and Next day buttons make it visible and enabled.
			timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
			timePicker.setEnabled(false);
			timePicker.setVisibility(View.GONE);
			timePicker.setOnTimeChangedListener(this);
		} 
		
		btn_now.setClickable(true);
	
		int dateFormat = 0;

		try {
			// The value read here is logged and, when the setting exists, chooses the picker's
			// 12-hour or 24-hour view.
			dateFormat = android.provider.Settings.System.getInt(getActivity().getContentResolver(),android.provider.Settings.System.TIME_12_24);
			timePicker.setIs24HourView(dateFormat == 24);
		} catch (Settings.SettingNotFoundException e) {
			VSTLogger.e(TAG, "::initializeViews() Error in setting time format (12/24)",e);
		}
		
		VSTLogger.i(TAG, "::initializeViews() Time format: "+ dateFormat);
		
		getCurrentTime();
	}
	
	/**
	 * Hides the picker, selects the Now tab and clears the clock icon. It does not touch the
	 * labels, the calendar or the activity. It does nothing at all when the layout has no picker.
	 */
	public void resetToNow(){
		
		if(timePicker!=null){
			timePicker.setVisibility(View.GONE);
			timePicker.setEnabled(false);
			
			btn_now.setBackgroundResource(R.drawable.tab_left_selected);
			btn_today.setBackgroundResource(R.drawable.tab_mid);
			btn_tomorrow.setBackgroundResource(R.drawable.tab_mid);
			btn_nextday.setBackgroundResource(R.drawable.tab_right);
			
			timeScheduled = NOW;
			
			postAttachmentFrag.imgvw_clock.setSelected(false);
		}
	}
	
	/**
	 * Unlike resetToNow, this sets timeScheduled even without a picker and refreshes the labels
	 * through getCurrentTime, which in NOW mode blanks them. It leaves the clock icon unchanged.
	 */
	public void resetClockFragment() {
		
		if (timePicker != null) {
			timePicker.setVisibility(View.GONE);
			timePicker.setEnabled(false);

			btn_now.setBackgroundResource(R.drawable.tab_left_selected);
			btn_today.setBackgroundResource(R.drawable.tab_mid);
			btn_nextday.setBackgroundResource(R.drawable.tab_right);
			btn_tomorrow.setBackgroundResource(R.drawable.tab_mid);
		}
		timeScheduled = NOW;
		getCurrentTime();
	}
	
	@Override
	public void onResume() {

		// Every resume falls back to Now mode, but the activity is not told, so any schedule
		// string sent earlier stays with the activity.
		if (timePicker != null) {
			timePicker.invalidate();
			resetToNow();
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		
		VSTLogger.i(TAG, "::onClick()");
		
		// Read before the switch, so these are the picker's values before this click changes
		// anything. Only the Next day branch uses them.
		final int hourOfDay = timePicker.getCurrentHour();
		final int minOfDay = timePicker.getCurrentMinute();
		
		switch (view.getId()) {
		
			case R.id.btn_now: {
			
				resetToNow();
				getCurrentTime();
				// The literal "NOW" goes to the activity in place of a timestamp.
				newMessageInterface.getScheduleDelivery(NOW);
				break;
			}
			
			case R.id.btn_today: {
				
				if(timePicker == null) {
					return;
				} 
				timePicker.setVisibility(View.VISIBLE);
				timePicker.setEnabled(true);
				
				btn_now.setBackgroundResource(R.drawable.tab_left);
				btn_today.setBackgroundResource(R.drawable.tab_mid_selected);
				btn_tomorrow.setBackgroundResource(R.drawable.tab_mid);
				btn_nextday.setBackgroundResource(R.drawable.tab_right);
	
				// The mode must be set before getCurrentTime, so that it takes the branch that
				// moves calendar and picker to the next quarter hour.
				timeScheduled = TODAY_SCHEDULE;
	
				postAttachmentFrag.imgvw_clock.setSelected(true);
					
				getCurrentTime();
				
				// The seconds are written as a literal ":00". With the GMT zone, local 10:30 in a
				// zone two hours ahead is sent as ...T08:30:00Z.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm':00Z'");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
						
				String date = format.format(calendar.getTime());
				
				newMessageInterface.getScheduleDelivery(date);
				break;
			}
			case R.id.btn_tomorrow: {
				
				if (timePicker == null) {
					return;
				}
	
				timePicker.setVisibility(View.VISIBLE);
												
				timePicker.setEnabled(true);
				
				btn_now.setBackgroundResource(R.drawable.tab_left);
				btn_today.setBackgroundResource(R.drawable.tab_mid);
				btn_tomorrow.setBackgroundResource(R.drawable.tab_mid_selected);
				btn_nextday.setBackgroundResource(R.drawable.tab_right);
	
				timeScheduled = TOMORROW_DAY_SCHEDULE;
				
				// getCurrentTime fills the picker and labels for today. The lines after it then
				// replace the calendar with tomorrow at 07:00 local and redraw the labels for that
				// date.
				getCurrentTime();
				calendar = Calendar.getInstance();
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 7, 0, 0);
				calendar.add(Calendar.DATE, 1);
				
				Date tomorrow = calendar.getTime();
				formatter = new SimpleDateFormat("dd MMMM yyyy");
				String tomorrowAS = formatter.format(tomorrow);
				
				String dayOfTheWeek = DAYS_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK)];
				tv_day.setText(dayOfTheWeek);
				tv_date.setText(tomorrowAS);
				setTZLabel();
				
				postAttachmentFrag.imgvw_clock.setSelected(true);
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); 
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				// The picker shows 7:00 to match the calendar, and onTimeChanged later changes
				// only its hour and minute.
				timePicker.setCurrentHour(7);
				timePicker.setCurrentMinute(0);
				timePicker.setOnTimeChangedListener(this);
				
				String date = format.format(calendar.getTime());
				
				newMessageInterface.getScheduleDelivery(date);
				break;
			}
			
			case R.id.btn_next_day: {
				
				if (timePicker == null) {
					return;
				}
	
				timePicker.setVisibility(View.VISIBLE);
												
				timePicker.setEnabled(true);
				
				btn_now.setBackgroundResource(R.drawable.tab_left);
				btn_today.setBackgroundResource(R.drawable.tab_mid);
				btn_tomorrow.setBackgroundResource(R.drawable.tab_mid);
				btn_nextday.setBackgroundResource(R.drawable.tab_right_selected);
				
				// The first press, or a press from another mode, starts two days ahead at the
				// picker's time. Each further press adds one day: pressed on a Monday it shows
				// Wednesday, then Thursday, and so on.
				if (calendar == null || !timeScheduled.equals(NEXT_DAY_SCHEDULE)) {
					
					calendar = Calendar.getInstance();
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minOfDay, 0);
					calendar.add(Calendar.DATE, 2);
					timeScheduled = NEXT_DAY_SCHEDULE;
				} else {
					
					if (timeScheduled.equals(NEXT_DAY_SCHEDULE)) {
						calendar.add(Calendar.DATE, 1);
					} else {
						Calendar now = Calendar.getInstance();
						calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hourOfDay, minOfDay, 0);
					}
				}
				
				Date nextDay = calendar.getTime();
				formatter = new SimpleDateFormat("dd MMMM yyyy");
				String tomorrowAS = formatter.format(nextDay);
				
				String dayOfTheWeek = DAYS_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK)];
				tv_day.setText(dayOfTheWeek);
				tv_date.setText(tomorrowAS);
				setTZLabel();
				
				postAttachmentFrag.imgvw_clock.setSelected(true);
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				// No setCurrentHour or setCurrentMinute is called here, so the picker keeps
				// whatever time it showed before the click.
				timePicker.setOnTimeChangedListener(this);
				
				String date = format.format(calendar.getTime());
				
				newMessageInterface.getScheduleDelivery(date);
			}
		}
	}

	/**
	 * In NOW mode this only resets the calendar and blanks the labels. In the other modes it moves
	 * the calendar and picker to the next quarter hour after the current time and shows that date.
	 */
	private void getCurrentTime() {
		
		if (!timeScheduled.equals(NOW)) {
			
			timePicker.setAddStatesFromChildren(true);
			
			calendar = Calendar.getInstance();
		
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			
			Date today = calendar.getTime();
			
			// From :45 to :59 the time goes to the next full hour. Calendar is lenient by default,
			// so at 23:50 hour 24 rolls over to 00:00 the next day. Reading the hour back from
			// calendar makes the picker show 0 and not 24.
			if (min >= 45 && min <= 59) {
				
				hour += 1;
				min = 0;
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			} else {
				
				// Earlier minutes go to the next quarter, for example 10:20 becomes 10:30 and
				// 10:00 becomes 10:15.
				min = nextMinuteInterval(min);
				timePicker.setCurrentHour(hour);
			}
	
			calendar.set(Calendar.MINUTE, min);
			timePicker.setCurrentMinute(min);
			
			formatter = new SimpleDateFormat("dd MMMM yyyy");
			String todayAS = formatter.format(calendar.getTime());
			
			String dayOfTheWeek = DAYS_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK)];
			tv_day.setText(dayOfTheWeek);
			tv_date.setText(todayAS);
			setTZLabel();
		} else {
			
			calendar = Calendar.getInstance();
			tv_day.setText("");
			tv_date.setText("");
			tv_tz.setText("");
		}
	}
	
	@Override
	public void onTimeChanged(TimePicker pickerView, int hours, int minutes) {
		
		VSTLogger.i(TAG, "::onTimeChanged()");
		
		// Snaps the picked minute to the grid. In today mode it keeps the time after now, then
		// writes hour and minute into calendar and reports it as a UTC timestamp.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		int mints = minutes;
		int modulus = mints % TIME_PICKER_INTERVAL;
		// Snap the picked minute to the 15-minute interval
		if (modulus != 0) {
			mints -= modulus;
			
			// A minute one past a quarter counts as a step forward, so 16 becomes 30. Any other
			// remainder rounds down, so 14 becomes 0 and 59 becomes 45.
			if (minutes == mints + 1) {
				mints += TIME_PICKER_INTERVAL;
			}
			// From 46 the minute moves up to 60, which wraps to 0. Only in today mode does the
			// hour also go up.
			if (mints == 60) {
				if (timeScheduled.equalsIgnoreCase(TODAY_SCHEDULE))
					hours++;
				mints = 0;
			}
			Calendar curCal = Calendar.getInstance();
			int curHour = curCal.get(Calendar.HOUR_OF_DAY);
			int curMin = curCal.get(Calendar.MINUTE);

			long currTime = curHour * 60 + curMin;
			long pickerTime = hours * 60 + mints;
			// In today mode a snapped time at or before now moves one step later. For example,
			// 14:00 picked at 14:05 becomes 14:15.
			if (currTime >= pickerTime && timeScheduled.equals(TODAY_SCHEDULE)) {

				mints = mints + 15;
				if (mints == 60) {
					hours = hours + 1;
					mints = 0;
				}
			}
			timePicker.setCurrentMinute(mints);
			timePicker.setCurrentHour(hours);

		}
		if (timeScheduled.equalsIgnoreCase(TODAY_SCHEDULE)) {

			Calendar curCal = Calendar.getInstance();
			int curHour = curCal.get(Calendar.HOUR_OF_DAY);
			int curMin = curCal.get(Calendar.MINUTE);
			int mins = 0;
			// An hour before the current one goes up by one and keeps its minute: 13:30 picked at
			// 14:10 becomes 14:30.
			if (curHour > hours) {
				hours = hours + 1;
				mins = mints;
			} else if (curHour == hours) {

				long currTime = curHour * 60 + curMin;
				long pickerTime = hours * 60 + mints;

				if (currTime >= pickerTime) {

					// Next quarter after the current minute: at 14:10 this is 10 - 10 + 15 = 25 -
					// 10 = 15, giving 14:15. From :45 to :59 it is 60, so the hour goes up and
					// mins stays 0.
					int nextInterval = curMin - (curMin % TIME_PICKER_INTERVAL) + 15;
					if (nextInterval == 60) {
						hours = hours + 1;
					} else {
						mins = nextInterval;
					}
				} else {
					mins = mints;
				}

			} else {
				mins = mints;
			}
			calendar.set(Calendar.HOUR_OF_DAY, hours);
			calendar.set(Calendar.MINUTE, mins);
			timePicker.setCurrentHour(hours);
			timePicker.setCurrentMinute(mins);
			String date = format.format(calendar.getTime());
			newMessageInterface.getScheduleDelivery(date);
			postAttachmentFrag.imgvw_clock.setSelected(true);

		} else if (timeScheduled.equalsIgnoreCase(TOMORROW_DAY_SCHEDULE)) {

			// Tomorrow and next-day modes keep the date the button set and only replace the hour
			// and minute. They apply no "must be later than now" rule.
			calendar.set(Calendar.HOUR_OF_DAY, hours);
			calendar.set(Calendar.MINUTE, mints);
			Date tomorrow = calendar.getTime();
			calendar.setTime(tomorrow);
			String date = format.format(calendar.getTime());
			newMessageInterface.getScheduleDelivery(date);
			postAttachmentFrag.imgvw_clock.setSelected(true);
		} else if (timeScheduled.equalsIgnoreCase(NEXT_DAY_SCHEDULE)) {

			calendar.set(Calendar.HOUR_OF_DAY, hours);
			calendar.set(Calendar.MINUTE, mints);
			Date nextDay = calendar.getTime();
			calendar.setTime(nextDay);
			String date = format.format(calendar.getTime());
			newMessageInterface.getScheduleDelivery(date);
			postAttachmentFrag.imgvw_clock.setSelected(true);
		} 

	}

	private void setTZLabel() {
		
		TimeZone tz = TimeZone.getDefault();
		// The short name follows daylight time as of this moment, so the same zone can show its
		// standard or daylight abbreviation depending on the date.
		String tzLabel = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
		tv_tz.setText("Uses current time zone(" + tzLabel + ")");
	}

	/**
	 * Maps a minute to the next quarter boundary: 0–14 gives 15, 15–29 gives 30, 30–44 gives 45,
	 * and 45 or more gives 0. For example, 20 returns 30.
	 */
	private int nextMinuteInterval(int minute) {
		
		int minInterval;
		
		if (minute >= 45 && minute < 59) {
			
			minInterval = 0;
		} else if (minute >= 30 && minute < 45) {
			
			minInterval = 45;
		} else if (minute >= 15 && minute < 30) {
			
			minInterval = 30;
		} else if (minute >= 0 && minute < 15) {
			
			minInterval = 15;
		} else {
			
			minInterval = 0;
		}
		
		int tmpMin = minute - minInterval;
		
		if (tmpMin ==1 ) {
			if(minute>=45 && minute<=59) {
				minInterval = 0;
			}else if(minute>=30) {
				minInterval = 45;
			}else if(minute<15) {
				minInterval = 15;
			}else
				minInterval = 30;
		}
		
		return minInterval;
	}
}
