/*
 * Shows the servers listed in a string array resource, marks the one chosen earlier, and lets the
 * user pick another. onCreate reads the stored index from the "Rules" preferences and builds
 * ServerInfo entries through initServers. It hands that same list to EnvironmentAdapter, so flag
 * changes made in onItemClick show up in the rows. onItemClick passes the position to
 * JSONServiceURL.setServer, moves the selected flag and redraws the list. Both the back button and
 * the system back key leave with RESULT_OK.
 */
package com.telderio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.json.JSONServiceURL;
import com.telderio.ui.components.VSTActivity;
import com.telderio.util.Utils;
import com.telderio.wrapper.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentActivity extends VSTActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private List<ServerInfo> serverList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_environment);
		SharedPreferences sp = getApplicationContext().getSharedPreferences("Rules", Activity.MODE_PRIVATE);
		// -1 is returned when nothing is stored, and no list index equals -1, so no entry starts
		// flagged.
		int lastServerIndex = sp.getInt("Server_Index", -1);
		// Builds the list only when it has no entries yet.
		if(serverList == null || serverList.size() < 1)
			initServers(getResources().getStringArray(R.array.servers_array), lastServerIndex);
		listView = (ListView) findViewById(R.id.lvEnvironments);
		listView.setOnItemClickListener(EnvironmentActivity.this);
		listView.setAdapter(new EnvironmentAdapter(EnvironmentActivity.this, this.serverList));
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void initServers(String[] serversList, int lastSelectedServerIndex) {
		serverList = new ArrayList<ServerInfo>(serversList.length);
		for (String server : serversList) {
			ServerInfo info = new ServerInfo();
			info.setServerName(server);
			// serverList.size() is the index the new entry is about to take, so with a stored
			// index of 2 only the third entry is flagged.
			info.setSelected(serverList.size() == lastSelectedServerIndex);
			serverList.add(info);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The tapped position is used directly as the server index, which relies on the list
		// keeping the array's order.
		JSONServiceURL.setServer(getApplicationContext(), position);
		for (int i = 0; i < serverList.size(); i++)
			serverList.get(i).setSelected(i == position);
		// Forces every visible row through getView again so the tick follows the new flags.
		listView.invalidateViews();
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * Row views kept in each row's tag so recycled rows skip the findViewById lookups.
	 */
	public static class ServerHolder {
		TextView serverName;
		ImageView selected;
	}

	private class EnvironmentAdapter extends BaseAdapter {
		private List<ServerInfo> mServerList;
		private Context mContext;

		private EnvironmentAdapter(Context context, List<ServerInfo> list) {
			this.mServerList = list;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mServerList != null ? mServerList.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			// An empty list gives null; a non-empty list is indexed without a range check.
			return mServerList != null && mServerList.size() > 0 ? mServerList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServerInfo info = (ServerInfo) getItem(position);
			ServerHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_servers, parent, false);
				holder = new ServerHolder();
				holder.serverName = (TextView) convertView.findViewById(R.id.txtServerName);
				holder.selected = (ImageView) convertView.findViewById(R.id.ivSelected);
				convertView.setTag(holder);
			} else {
				holder = (ServerHolder) convertView.getTag();
			}
			// The tick shows when the entry is flagged, or when its position equals this stored
			// index and the index is 0 or more. For example, an unflagged row at position 1 with a
			// stored index of 1 is ticked, and with a stored index of -1 it is hidden.
			int lastSelectedServerIndex = Utils.getSelectedServer(mContext);
			holder.serverName.setText(info.getServerName());
			if (!info.isSelected() && (lastSelectedServerIndex != position || lastSelectedServerIndex <= -1))
				holder.selected.setVisibility(View.GONE);
			else
				holder.selected.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
}
