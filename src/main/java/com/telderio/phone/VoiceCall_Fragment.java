/*
 * Shows the voicemail list held in the local database inside PhoneActivity. Each time the view is
 * created or the fragment resumes, it syncs with the server when online, using a loader on the
 * activity's LoaderManager. It writes each returned message into the database and then rebuilds
 * the list from the database; offline it only reads the database. Tapping a row opens the message
 * detail screen for a result, and a delete result removes that row. While the fragment is resumed,
 * a local broadcast receiver starts the same sync when a new voicemail arrives, and each rebuild
 * also updates the activity's unread badge.
 */
package com.telderio.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.adapter.VoiceMailAdapter;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.messagecenter.MessageDetailScreen;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.wrapper.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to display all the received voice messages.
 * Messages are stored in the local DB
 */
public class VoiceCall_Fragment extends Fragment {

	/**
	 * Parent activity, cast in onCreateView; later steps use it for the loader manager, header
	 * views and badge, so this fragment works only inside PhoneActivity.
	 */
	private PhoneActivity currentActivity;
	private ListView mListView;
	/**
	 * Last message list parsed from the server.
	 */
	private List<VoiceMessage> voiceMessagesList;


	private DBHelper mDBHelper;
	private VoiceMailAdapter mAdapter;
	/**
	 * Request code for the detail screen; onActivityResult acts only on results with this code.
	 */
	private int DELETEREAD = 1002;

	/**
	 * Static loader id on the activity's LoaderManager, shared by initLoader and destroyLoader.
	 */
	private static int MESSAGE_LOADER = 117536833;
	private String mUserStaffId;

	private IntentFilter mIntentFilter;

	private voiceMessageReceiver voiceReceiver;
	private TextView nodataText;

	
	public VoiceCall_Fragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.voice_call_fragment, container, false);

		if (rootView == null) {
			getActivity().finish();
		}
		currentActivity = (PhoneActivity) getActivity();
		mDBHelper = DBHelper.getDatabaseObj();
		SharedPreferences sharedpreferences = currentActivity
				.getSharedPreferences("USER_DETAIL",
						Context.MODE_MULTI_PROCESS);
		mUserStaffId = sharedpreferences.getString("staffId", "");

		mListView = (ListView) rootView.findViewById(R.id.voice_lv);
		nodataText=(TextView) rootView.findViewById(R.id.no_data_tv);
		
		updateDBForVoiceMessages();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				VoiceMessage mess = (VoiceMessage) parent
						.getItemAtPosition(position);
				if (mess != null) {
					Intent mIntent = new Intent(currentActivity,
							MessageDetailScreen.class);
					mIntent.putExtra(
							"FROM_ID",
							mess.getVoiceMessageFrom().getFromToId());
					mIntent.putExtra(
							"SENDER_STAFF_NAME",
							mess.getVoiceMessageFrom().getFromToName());
					mIntent.putExtra("VOICE_ID",
							mess.getVoiceMessageId());
					// The row position goes to the detail screen and comes back with a delete
					// result, so the matching adapter row can be removed.
					mIntent.putExtra("POSITION", position);
					mIntent.putExtra("VOICE_TYPE", mess.getVoiceMessageFrom().getFromToContactType());
					startActivityForResult(mIntent, DELETEREAD);
				}

			}
		});

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final TextView headerName = (TextView) currentActivity
				.findViewById(R.id.HeaderName);
		headerName.setText("Voice Calls");
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == DELETEREAD) {
				// Only a result that carries DELETE removes a row; -15 is the fallback when
				// POSITION is missing, and it leaves the list untouched.
				if (data.hasExtra("DELETE")) {
					int position = data.getIntExtra("POSITION",
							-15);
					if (position != -15)
						mAdapter.removeItem(position);
				}
			}
		}

	}

	/**
	 * Marks a row read through the adapter; does nothing until the first list load has built the
	 * adapter.
	 */
	public void onRefreshScreen(int position) {
		if (mAdapter != null) {
			mAdapter.readItem(position);
		}
	}

	

	@Override
	public void onResume() {
		super.onResume();
		registerVMReceiver();
		// Runs after onCreateView's call as well; because initLoader reuses a loader whose id
		// already exists, an unfinished request is not started twice.
		updateDBForVoiceMessages();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the instance created by the last onResume.
		if (voiceReceiver!= null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(voiceReceiver);
		}
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final TextView headerName = (TextView) currentActivity
				.findViewById(R.id.HeaderName);
		headerName.setText("Voice Calls");
		final Button editViewBtn = (Button) currentActivity
				.findViewById(R.id.imageEditButton1);
		final Button doneViewBtn = (Button) currentActivity
				.findViewById(R.id.imageDoneButton1);
		// The edit and done buttons in the activity header are hidden for this list.
		editViewBtn.setVisibility(View.GONE);
		doneViewBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Register broadcaster to receive newly recorded voice messages
	 * and refresh the local DB when one arrives
	 */
	private void registerVMReceiver(){
		// The API error action is also registered, but only intents with a VOICEDATA extra are
		// acted on.
		mIntentFilter = new IntentFilter("ACTION_MESSAGE_VOICERECEIVED");
		mIntentFilter.addAction("com.telderio.api.error");
		voiceReceiver = new voiceMessageReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(voiceReceiver, mIntentFilter);
	}
	/**
	 * fetch the locally merged voice messages and display it in the screen
	 */
	private void getVoiceMessageListFromDB() {

		// A null list shows the no-data text and keeps any previous adapter; any non-null list,
		// even an empty one, replaces the adapter.
		ArrayList<VoiceMessage> messageList = DBHelper.getInstance().getVoiceMessages();
		int inboxCount = mDBHelper.getUnreadVoiceMailCount();
		if (messageList != null) {
			nodataText.setVisibility(View.GONE);
			mAdapter = new VoiceMailAdapter(
					currentActivity, messageList);
			mListView.setAdapter(mAdapter);
		} else {
			nodataText.setVisibility(View.VISIBLE);
		}
		// The badge is refreshed from the database count on every rebuild.
		currentActivity.setDisplayCount(inboxCount);
	}
	
	/**
	 * Sync the local DB with the server when online, otherwise show the stored messages
	 */
	private void updateDBForVoiceMessages(){
		// Both paths end in getVoiceMessageListFromDB: offline directly, online once the loader
		// finishes.
		if(ConnectionDetector.isConnectingToInternet(currentActivity)){
			currentActivity.getSupportLoaderManager().initLoader(MESSAGE_LOADER, null,
					MessageSummeriesLoader);
		} else{
			getVoiceMessageListFromDB();
		}
	}

	/**
	 * Loader to get all the received voice messages from the server
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> MessageSummeriesLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {

			JSONLoader jsonLoader = new JSONLoader(currentActivity,
					JSONServiceURL.getMessageSummeriesURL(mUserStaffId),
					null, 1, "voicemailMessage");
			return jsonLoader;
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> arg0, JSONObject data) {

			// Timeout and file-not-found results both show the timeout message and make no
			// database change.
			if (data != null && data.has("TIMEOUT")) {
				Toast.makeText(
						currentActivity,
						getString(R.string.timeout_ErrorMsg),
						Toast.LENGTH_SHORT).show();
			} else if (data != null && data.has("FILE_NOT_FOUND")) {
				Toast.makeText(
						currentActivity,
						getString(R.string.timeout_ErrorMsg),
						Toast.LENGTH_SHORT).show();
			}

			else {
				if (data != null) {

					JSONParse json = new JSONParse();
					voiceMessagesList = json.getMessageList(data);

					if (voiceMessagesList != null && voiceMessagesList.size() > 0) {
						// Insert new messages, update the ones already stored
						for (VoiceMessage mess : voiceMessagesList) {
							// When checkVoiceMessage returns true a new row is inserted; when it
							// returns false the row with the matching messageId is updated.
							if (mDBHelper.checkVoiceMessage(mess.getVoiceMessageId())) {
								ContentValues value = DBQueries.insertVoiceMessage(mess);
								mDBHelper.dbCreateInsertBind(value, "VoiceMessage");
							} else {
								DBHelper.getInstance().openDatabase()
										.update("VoiceMessage", DBQueries.insertVoiceMessage(mess), "messageId=?", new String[]{mess.getVoiceMessageId()});
							}
						}

					}

				}
			}
			// Runs whatever the result, so the screen shows the stored messages even when the sync
			// fails.
			getVoiceMessageListFromDB();
			// Destroyed so that the next sync creates a new request instead of delivering this
			// result again.
			currentActivity.getSupportLoaderManager().destroyLoader(MESSAGE_LOADER);
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> arg0) {
		}

	};

	private class voiceMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without VOICEDATA are ignored.
			if (intent != null && intent.hasExtra("VOICEDATA")) {
				String data = intent.getStringExtra("VOICEDATA");

				try {
					// The payload must be JSON with a voicemail object that holds messageId;
					// otherwise the JSONException is logged and no sync starts.
					JSONObject topLevel = new JSONObject(data);
					JSONObject voiceJobj =  topLevel.getJSONObject("voicemail");
					String eventMessageId = voiceJobj.getString("messageId");
					updateDBForVoiceMessages();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

}
