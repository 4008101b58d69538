/*
 * Binds a list of AdvanceHospital_PharmacySearch results to rows of the search_item layout, one
 * row per list element. The constructor takes the results and a searchFor label. getView picks the
 * row icon from that label and fills the name line and an address line from the element at the
 * row's position.
 */
package com.telderio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.wrapper.AdvanceHospital_PharmacySearch;

import java.util.List;

public class AdvanceSearch_PharmcyAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	List<AdvanceHospital_PharmacySearch> searchResponse;
	/**
	 * Compared case-insensitively with "PHARMACY" in getView to choose the icon; any other value
	 * gets the hospital icon. It must be non-null, because equalsIgnoreCase is called on it.
	 */
	private String searchFor="";

	public AdvanceSearch_PharmcyAdapter(Activity a,
			List<AdvanceHospital_PharmacySearch> searchResponse,String searchFor) {
		this.activity = a;
		this.searchResponse = searchResponse;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.searchFor=searchFor;
	}

	public int getCount() {
		return searchResponse.size();
	}

	/**
	 * Returns the position itself, not the list element, just as getItemId does.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A new row is inflated only when the list offers no recycled row; a recycled row is
		// refilled below with this position's data.
		if (convertView == null)
			vi = inflater.inflate(R.layout.search_item, null);

		TextView name = (TextView) vi.findViewById(R.id.searchName);
		TextView specility = (TextView) vi.findViewById(R.id.searchSpecility);
		ImageView image=(ImageView)vi.findViewById(R.id.image);
		if(searchFor.equalsIgnoreCase("PHARMACY")){
			image.setBackgroundResource(R.drawable.icon_pharmacy);
		}else{
			image.setBackgroundResource(R.drawable.icon_hospital);
		}
		
		name.setText(searchResponse.get(position).getName());
		// Address and city are joined by a bare comma with no space, so "12 Main St" and
		// "Springfield" show as "12 Main St,Springfield".
		specility.setText(searchResponse.get(position).getAddress() + ","
				+ searchResponse.get(position).getCity());
		return vi;

	}
}
