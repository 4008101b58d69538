/*
 * Fills a list with specialty names taken from a map and, when a row's image is tapped, opens a
 * sub-specialty fragment for that row's specialty id. The constructor copies the map's entries
 * into a list, so each position indexes an entry in the HashMap's iteration order at construction
 * time. getView binds each row's name and stores the specialty id on the image view as a tag. The
 * click listener reads that tag back to build the fragment and add it to the host activity.
 */
package com.telderio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telderio.ActivityGetSpecialties;
import com.telderio.GetSubSpecialtiesFragment;
import com.telderio.R;
import com.telderio.wrapper.Specialities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This adapter class is use to set Speciality Value
 * 
 * 
 */
public class SpecialitiesAdapter extends BaseAdapter {
	private FragmentActivity context;
	private LayoutInflater inflater = null;
	private HashMap<String, Specialities> specialityList;
	/**
	 * Compared case-insensitively with "Speciality" in getView; any other value gives rows with
	 * the image hidden and a 40-pixel minimum height.
	 */
	private String fargmentname;
	/**
	 * Entry snapshot backing getItem; its order is whatever the HashMap iterates in, not insertion
	 * or sorted order.
	 */
	private ArrayList<Map.Entry<String, Specialities>> mSpecialityArray;

	public SpecialitiesAdapter(FragmentActivity context,
			HashMap<String, Specialities> specialityList, String fargmentname) {
		this.context = context;
		this.specialityList = specialityList;
		this.mSpecialityArray = new ArrayList<Map.Entry<String, Specialities>>();
		this.mSpecialityArray.addAll(specialityList.entrySet());
		this.fargmentname = fargmentname;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Size is read from the map; it equals mSpecialityArray's size as filled in the
		// constructor.
		return specialityList.size();
	}

	@Override
	public Map.Entry<String, Specialities> getItem(int position) {
		return mSpecialityArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	public class ViewHolder {

		public TextView specialityName;

		public ImageView supSpeciality;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Views are inflated and wired into a holder only once; recycled rows reuse the tagged
		// holder, so the height and hidden image set below stay with the view for its whole life.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.specialities_list_item,
					null);
			if (fargmentname.equalsIgnoreCase("Speciality")) {
				holder = new ViewHolder();

				holder.specialityName = (TextView) convertView
						.findViewById(R.id.specialty_name_tv);

				holder.supSpeciality = (ImageView) convertView
						.findViewById(R.id.sub_specialty_iv);

				convertView.setTag(holder);
			} else {
				holder = new ViewHolder();

				holder.specialityName = (TextView) convertView
						.findViewById(R.id.specialty_name_tv);

				holder.supSpeciality = (ImageView) convertView
						.findViewById(R.id.sub_specialty_iv);

				convertView.setTag(holder);
				convertView.setMinimumHeight(40);
				// INVISIBLE keeps the image's layout space, unlike GONE.
				holder.supSpeciality.setVisibility(View.INVISIBLE);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Specialities mSpeciality = getItem(position).getValue();

		holder.specialityName.setText(mSpeciality.getSpecialtyName());

		// Stored on every bind, so a recycled row's image always carries the id of the row
		// currently shown.
		holder.supSpeciality.setTag(Integer.valueOf(mSpeciality.getSpecialtyId()));
		holder.supSpeciality.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The id comes from the clicked view rather than a captured position; the host
				// must be an ActivityGetSpecialties, because the context is cast to it, and the
				// fragment is added on top of R.id.relativeGetSpeciality rather than replacing it,
				// with commitAllowingStateLoss letting the commit go through even after the
				// activity has saved its state.
				int speicalityId = (Integer) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putInt("ID", speicalityId);
				// Launch Sub Specialty
				GetSubSpecialtiesFragment subspeciality = GetSubSpecialtiesFragment
						.newInstance(speicalityId);
				((ActivityGetSpecialties) context).getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.relativeGetSpeciality, subspeciality, "SUB_SPECIALTY")
						.commitAllowingStateLoss();
			}
		});

		return convertView;
	}
}
