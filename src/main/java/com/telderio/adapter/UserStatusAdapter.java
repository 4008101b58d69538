/*
 * Shows an array of status strings as a list, one text view per entry, with click and long-click
 * listeners supplied by the caller. A null array is treated as empty by getCount and getItem.
 * Every row shares the same two listener instances, set on the TextView itself, so handlers
 * receive that TextView as their view argument.
 */
package com.telderio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderio.R;

public class UserStatusAdapter extends BaseAdapter {

	private String[] mUserStatusArray;

	private Activity mActivity;

	private LayoutInflater mInflator;

	private View.OnClickListener mClickListener;

	private View.OnLongClickListener mLongClickListener;

	public UserStatusAdapter(Activity activity, String[] userStatus,
			View.OnClickListener listener, View.OnLongClickListener longListener) {

		mActivity = activity;
		mUserStatusArray = userStatus;
		mInflator = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickListener = listener;
		mLongClickListener = longListener;
	}

	@Override
	public int getCount() {
		if (mUserStatusArray != null) {
			return mUserStatusArray.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return mUserStatusArray != null ? mUserStatusArray[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids don't distinguish rows.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserStatusHolder holder;

		// A holder is inflated and tagged once per new view; recycled views skip findViewById.
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.status_msg_item, null);
			holder = new UserStatusHolder();
			holder.tvUserStatus = (TextView) convertView
					.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {

			holder = (UserStatusHolder) convertView.getTag();
		}
		// Text and listeners are reassigned on each bind, because a recycled view may have shown
		// another status; with a null array getCount is 0, so no row reaches this point.
		holder.tvUserStatus.setText(mUserStatusArray[position]);
		holder.tvUserStatus.setOnClickListener(mClickListener);
		holder.tvUserStatus.setOnLongClickListener(mLongClickListener);

		return convertView;
	}

	public static class UserStatusHolder {

		public TextView tvUserStatus;
	}

}
