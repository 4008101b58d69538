/*
 * Binds a list of AdvancePhysicianSearchList results to search_item rows, showing each physician's
 * name, specialty name and thumbnail. The constructor gets the shared ImageLoader instance and
 * builds the display options once. getView then reuses both for every row, so each thumbnail
 * request uses the same stub image and caching settings.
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
import com.telderio.json.JSONServiceURL;
import com.telderio.wrapper.AdvancePhysicianSearchList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdvanceSearch_PhysicianAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	List<AdvancePhysicianSearchList> searchResponse;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	public AdvanceSearch_PhysicianAdapter(Activity a,
			List<AdvancePhysicianSearchList> searchResponse) {
		this.activity = a;
		this.searchResponse = searchResponse;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=ImageLoader.getInstance();
		// While a thumbnail loads, icon_physician is shown as the stub. Loaded images are cached
		// in memory and on disc, so repeat requests for the same URL can be served from cache.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_physician).cacheInMemory()
					.cacheOnDisc()
					.build();
	}

	public int getCount() {
		return searchResponse.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.search_item, null);

		TextView name = (TextView) vi.findViewById(R.id.searchName);
		TextView specility = (TextView) vi.findViewById(R.id.searchSpecility);
		ImageView image=(ImageView)vi.findViewById(R.id.image);
		name.setText(searchResponse.get(position).getName());
		specility.setText(searchResponse.get(position).getSpecialtyName());
		// The request URL is BASE_URL followed directly by the thumbnail URI, so the URI has to be
		// a path relative to BASE_URL.
		imageLoader.displayImage(JSONServiceURL.BASE_URL+searchResponse.get(position).getThumbnailImageURI(),
							image, options);
		return vi;

	}
}
