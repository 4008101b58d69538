/*
 * Feeds a home-screen list from two parallel lists, a name and an icon resource for each row, and
 * shows an unread badge on the row named Secure Text. getCount follows nameList, so iconList needs
 * at least as many entries. setNewMessageCount replaces the badge number and redraws the rows.
 */
package com.telderio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListHomeAdapter extends BaseAdapter
{

	LayoutInflater inflater;
	ArrayList<String> nameList;
	ArrayList<Integer> iconList;
	int newMsgCount;

	public ListHomeAdapter(Context context, ArrayList<String> nameArray,
			ArrayList<Integer> iconArray, int newMsgCount)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.nameList = nameArray;
		this.iconList = iconArray;
		this.newMsgCount = newMsgCount;
	}

	@Override
	public int getCount()
	{
		return nameList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the name, so callers get back an Integer.
		return position;
	}

	/**
	 * With this one we now know that there is a change in the msg count and we
	 * need to update the UI.
	 * 
	 * @param newMsgCount
	 */
	public void setNewMessageCount(int newMsgCount)
	{
		this.newMsgCount = newMsgCount;
		// notifyDataSetChanged makes the list call getView again for its visible rows, which
		// reapplies the badge rule with the new count.
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private class Viewholder
	{
		TextView itemLavel;
		ImageView imgIcon;
		TextView textViewBadge;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = null;
		Viewholder holder = null;

		// Rows are inflated once and then reused: the holder caches the three child views, so a
		// recycled row skips findViewById.
		if (convertView == null)
		{
			holder = new Viewholder();
			vi = inflater.inflate(R.layout.homelist_item, null);
			holder.itemLavel = (TextView) vi.findViewById(R.id.iconName);
			holder.imgIcon = (ImageView) vi.findViewById(R.id.imageHomeList);
			holder.textViewBadge = (TextView) vi.findViewById(R.id.textViewBadge);
			vi.setTag(holder);
		} else
		{
			holder = (Viewholder) convertView.getTag();
			vi = convertView;

		}

		// The match ignores case. Every branch sets the badge visibility because a recycled row
		// may still show a badge from another position; INVISIBLE keeps the badge's space in the
		// layout.
		if(nameList.get(position).equalsIgnoreCase("Secure Text")){
			if(newMsgCount > 0){
				holder.textViewBadge.setVisibility(View.VISIBLE);
				holder.textViewBadge.setText(""+newMsgCount);
				
				System.out.println("new msg count on list home adapter==="+newMsgCount);
			}else{
				holder.textViewBadge.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.textViewBadge.setVisibility(View.INVISIBLE);

		}

		holder.itemLavel.setText(nameList.get(position));
		holder.imgIcon.setBackgroundResource(iconList.get(position));
		vi.setTag(holder);
		return vi;
	}

}
