package com.telderio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telderio.R;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.Utils;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.UserContactDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

/**
 * This class is use for Secure Texts list item view.
 * 
 * 
 */
public class SecureTextsCursorAdapter extends CursorAdapter implements
		Filterable {
	public List<SecureText> securetextlist = null;
	private List<SecureText> secureTextsList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private FragmentActivity context;
	private DBHelper database;
	private LayoutInflater inflater = null;
	private String prefixString;
	UserContactDetail userDetails;

	/**
	 * The cursor goes to CursorAdapter, but the list-based methods below read secureTextsList
	 * instead of the cursor.
	 */
	public SecureTextsCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater
				.inflate(R.layout.secure_text_item, parent, false);

		return v;

	}


	/**
	 * Reads columns by position: the query must put the contact name at index 8 and the message at
	 * index 7.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView nameTextView = (TextView) view.findViewById(R.id.txtName);
		TextView messageTextView = (TextView) view.findViewById(R.id.txtMessege);
		nameTextView.setText(cursor.getString(cursor.getColumnIndex(cursor
				.getColumnName(8))));
		messageTextView.setText(cursor.getString(cursor.getColumnIndex(cursor
				.getColumnName(7))));


	}

	/**
	 * Matches on the recipient (getTo), ignoring case, and returns the first match. Returns -1
	 * when no item matches.
	 */
	public int getPosOfId(String id) {
		int position;
		for (position = 0; position < secureTextsList.size(); position++) {
			if (id.equalsIgnoreCase(secureTextsList.get(position).getTo()))
				return position;
		}
		return -1;
	}

	/**
	 * Sorting after the add uses SecureText's own ordering, so existing items can shift and
	 * positions taken earlier become stale.
	 */
	public void addAdapter(SecureText secureText){
		secureTextsList.add(secureText);
		Collections.sort(secureTextsList);
		notifyDataSetChanged();
	}

	/**
	 * Only created time, message, read state and reply id are copied into the existing object. All
	 * its other fields stay as they were.
	 */
	public void updateAdapter(SecureText secureText, int positoin){
		SecureText parentModelObj = secureTextsList.get(positoin);

		parentModelObj.setCreated(secureText.getCreated());
		parentModelObj.setMessage(secureText.getMessage());
		parentModelObj.setRead(secureText.getRead());
		parentModelObj.setSecureTextReplyId(secureText.getSecureTextReplyId());

		// Writes back the same object. The sort below may then move it away from positoin.
		secureTextsList.set(positoin, parentModelObj);
		Collections.sort(secureTextsList);
		notifyDataSetChanged();
	}

	/**
	 * Count and items come from the list, not the cursor, so rows follow secureTextsList.
	 */
	@Override
	public int getCount() {
		return secureTextsList.size();
	}

	@Override
	public Object getItem(int position) {
		return secureTextsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the list is re-sorted.
		return position;
	}

	public void setPrefixString(String prefixString) {
		this.prefixString = prefixString;
	}

	public void setName(int i, UserContactDetail userDetails) {
		SecureTextContactInfo secureTextContact = new SecureTextContactInfo();
		secureTextContact.setFirstName(userDetails.getFirstName());
		secureTextContact.setLastName(userDetails.getFirstName());
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView name;
		public TextView message;
		public TextView time;
		public ImageView userImage, unreadMsgImg;
	}

	/**
	 * This override builds rows itself, so newView and bindView are not used on this path.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.secure_text_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txtName);
			holder.message = (TextView) convertView
					.findViewById(R.id.txtMessege);
			holder.time = (TextView) convertView.findViewById(R.id.txtTime);
			holder.unreadMsgImg = (ImageView) convertView
					.findViewById(R.id.imageStatus);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		SecureText secureText = secureTextsList.get(position);

		// "Today" is shown only when no created time is present.
		String date = "Today";
		if (secureText.getCreated() != null) {
			date = Utils.getDisplayDate(secureText.getCreated());
		}
		holder.time.setText("" + date);

		// Names with an "sms" or "email" prefix are formatted by Utils. Any other non-null name is
		// shown as stored.
		if (secureText.getName() != null) {
			if (secureText.getName().startsWith("sms")) {
				String displayContactName = Utils
						.getDisplaySmsContactName(secureText.getName());
				holder.name.setText(displayContactName);
			} else if (secureText.getName().startsWith("email")) {
				String displayContactName = Utils
						.getDisplayEmail(secureText.getName());
				holder.name.setText(displayContactName);
			} else {
				holder.name.setText(secureText.getName());
			}
		}

		else {
			SecureTextContactInfo contactInfo;
			// Type "2" looks up the contact by sender id, and every other type by recipient id.
			if (secureText.getType().equalsIgnoreCase("2")) {
				contactInfo = database.getStaffMapDetails(secureText.getFrom());
			} else {

				contactInfo = database.getStaffMapDetails(secureText.getTo());
			}
			// First and last names are joined with a space. With only a last name, the text starts
			// with a space.
			String tempname = "";
			if (contactInfo.getFirstName() != null) {
				tempname = contactInfo.getFirstName();
			}
			if (contactInfo.getLastName() != null) {
				tempname = tempname + " " + contactInfo.getLastName();
			}

			holder.name.setText(tempname);
		}

		int positionTemp = 0;

		// Type "1" always hides the unread icon. For other types, a missing read value or the
		// literal text "null" counts as unread.
		if (secureText.getType().equalsIgnoreCase("1")) {
			holder.unreadMsgImg.setVisibility(View.INVISIBLE);
		} else {
			if (secureText.getRead() != null
					&& !secureText.getRead().trim().equalsIgnoreCase("null")) {
				holder.unreadMsgImg.setVisibility(View.INVISIBLE);
			} else {
				securetextlist = database
						.getSecureTexts(DBQueries
								.getUnreadMessage(secureText
										.getFrom()));
				if (securetextlist.size() > 0) {
					holder.unreadMsgImg.setVisibility(View.VISIBLE);
				} else {
					holder.unreadMsgImg.setVisibility(View.VISIBLE);
				}
			}
		}

		try {
			// indexOf is case-sensitive and finds only the first occurrence. A prefix that is not
			// in the message gives -1, and substring then throws into the catch below.
			if (prefixString.length() > 0) {
				// show the matched search prefix in bold
				positionTemp = secureText.getMessage().indexOf(prefixString);
				// Example: message "hello world" with prefix "wor" gives positionTemp 6, then
				// "hello ", "wor" in bold, and "ld".
				SpannableStringBuilder builder = new SpannableStringBuilder();
				String StartMsg = secureText.getMessage().substring(0,
						positionTemp);
				String matchMsg = secureText.getMessage().substring(
						positionTemp, positionTemp + prefixString.length());
				String EndMsg = secureText.getMessage().substring(
						positionTemp + prefixString.length(),
						secureText.getMessage().length());

				SpannableString whiteSpannable = new SpannableString(StartMsg);

				SpannableString redSpannable = new SpannableString(matchMsg);
				SpannableString blueSpannable = new SpannableString(EndMsg);

				whiteSpannable.setSpan(new ForegroundColorSpan(0XFF000000), 0,
						StartMsg.length(), 0);
				builder.append(whiteSpannable);

				redSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
						matchMsg.length(), 0);
				builder.append(redSpannable);

				blueSpannable.setSpan(new ForegroundColorSpan(0XFF000000), 0,
						EndMsg.length(), 0);
				builder.append(blueSpannable);

				holder.message.setText(builder, TextView.BufferType.SPANNABLE);
			} else {
				// Double quotes become single quotes only when no search prefix is set.
				holder.message.setText(""
						+ secureText.getMessage().replaceAll("\"", "'"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * clickedId is an index into the list before sorting. After the sort, the item may sit
	 * elsewhere.
	 */
	public void updateView(String lastMessage, int clickedId) {
		SecureText secureText = secureTextsList.get(clickedId);
		secureText.setMessage(lastMessage);
		secureTextsList.set(clickedId, secureText);
		Collections.sort(secureTextsList);
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return null;
	}
}
