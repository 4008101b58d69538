/*
 * Binds a list of voice messages to rows showing sender, optional organization, duration, read
 * state and a display date. The list passed in is stored as given, so removeItem and readItem
 * change the caller's list and then call notifyDataSetChanged to redraw. getView fetches the item
 * for the position, reuses a tagged ViewHolder when handed a recycled row, and sets each widget
 * from that item. Two helpers from Utils turn a seconds count and an ISO-8601 string into display
 * text.
 */
package com.telderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.VoiceMessage;

import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.map.util.ISO8601Utils;

/**
 * This Class use for setting data to a list view.
 * 
 */
public class VoiceMailAdapter extends BaseAdapter {
	private List<VoiceMessage> myList;
	private LayoutInflater inflater;

	/**
	 * The context argument is not kept; the inflater comes from the application context returned
	 * by UtilityClass.
	 */
	public VoiceMailAdapter(Context context, List<VoiceMessage> myList) {
		this.myList = myList;
		inflater = (LayoutInflater) UtilityClass.getAppContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		if (myList != null) {
			return myList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * k is a list index; an index outside the list makes List.remove throw before the list is
	 * redrawn.
	 */
	public void removeItem(int k) {
		myList.remove(k);
		notifyDataSetChanged();
	}

	public void readItem(int k) {
		// Marks the message opened with the string "true", which getView treats as read.
		myList.get(k).setVoiceOpened("true");
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		VoiceMessage listItem = (VoiceMessage) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.voice_message_list_item,
					null);
			holder = new ViewHolder();
			holder.sentFromTV = (TextView) convertView
					.findViewById(R.id.textMessageFromName);
			holder.organizationTV = (TextView) convertView
					.findViewById(R.id.parentOrganizationText);
			holder.audioDurationTV = (TextView) convertView
					.findViewById(R.id.audioDurationText);
			holder.timestampTV = (TextView) convertView
					.findViewById(R.id.textMessageDate);
			holder.statusIconIV = (ImageView) convertView
					.findViewById(R.id.imgVoiceMessageStatus);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.sentFromTV.setText("" + listItem.getVoiceMessageFrom().getFromToName());

		// Blank names (for example "  ", which trims to "") hide the organization line; VISIBLE is
		// set explicitly because a recycled row may have been set to GONE earlier.
		if (listItem.getOrganizationName() != null
				&& !listItem.getOrganizationName().trim()
						.equalsIgnoreCase("")) {
			holder.organizationTV.setText(listItem.getOrganizationName());
			holder.organizationTV.setVisibility(View.VISIBLE);
		} else {
			holder.organizationTV.setVisibility(View.GONE);
		}

		String duration = Utils.getTimeFromSeconds(listItem
				.getVoiceAudioDuration());
		// A null result from Utils.getTimeFromSeconds hides the duration line, and the next
		// non-null result makes it visible again.
		if (duration != null) {
			holder.audioDurationTV.setText("Duration: " +  duration);
			holder.audioDurationTV.setVisibility(View.VISIBLE);
		} else {
			holder.audioDurationTV.setVisibility(View.GONE);
		}

		// Unread when the flag is null, contains "null" or equals "false" ignoring case; any other
		// value, such as "true" from readItem, shows the read background.
		if (listItem.getVoiceOpened() == null || listItem.getVoiceOpened().contains("null") || listItem.getVoiceOpened().equalsIgnoreCase("false")) {
			holder.statusIconIV.setBackgroundResource(R.drawable.call_unread_bg);
		} else {
			holder.statusIconIV.setBackgroundResource(R.drawable.call_read_bg);
		}


		Calendar cal = Calendar.getInstance();
		// The sent date is a string of epoch milliseconds; Long.parseLong throws
		// NumberFormatException on anything non-numeric or null.
		cal.setTimeInMillis(Long.parseLong(listItem.getVoiceSentDate()));

		// The Date is formatted as an ISO-8601 string before Utils.getDisplayDate turns it into
		// display text; "Today" is kept only if the formatted string is null.
		String conversionTime = ISO8601Utils.format(cal.getTime());
		String date = "Today";
		if (conversionTime != null) {
			date = Utils.getDisplayDate(conversionTime);
		}
		holder.timestampTV.setText("" +date);
		return convertView;
	}

	/**
	 * The fields are private, but the enclosing adapter can still read and write them because this
	 * is a nested class.
	 */
	public static class ViewHolder {
		private TextView sentFromTV;
		private TextView organizationTV;
		private TextView audioDurationTV;
		private TextView timestampTV;
		private ImageView statusIconIV;
	}
}
