/*
 * Lets the user tick any number of languages and returns the chosen IDs plus a comma-joined name
 * string to the caller. IDs preselected by the caller arrive in the "selectedLanguageIdList" extra
 * and seed languageIds. Once LanguageLoader hands the language list to langaugesHandler, matching
 * entries are checked, their names collected and the list adapter built. Taps toggle an entry and
 * update languageIds and languageNames together by index. A receiver registered in onResume and
 * removed in onPause shows or hides an offline banner.
 */
package com.telderio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.adapter.LanguagesAdapter;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.loaders.LanguageLoader;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.telderio.wrapper.Languages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The Class LanguagesActivity displays list of languages available in docbeat
 * and used for selection of one or more of languages.
 * 
 */
public class LanguagesActivity extends CustomFragmentActivity implements
		View.OnClickListener {

	/** The back. */
	private ImageView btnBack;

	/** The done. */
	private Button done;

	/** The language list. */
	private ListView listLanguage;

	/** The response. */
	private List<Languages> response;

	/** The adapter. */
	private LanguagesAdapter adapter;

	/** The language names. */
	private Vector<String> languageNames = new Vector<String>();

	/** The language IDs. */
	private Vector<Integer> languageIds = new Vector<Integer>();

	/** The loader. */
	private int LOADER = 121119317;

	/** The txtError. */
	private TextView txtError;

	/** The error layout. */
	private RelativeLayout errorLayout;

	/** The connection receiver */
	private ConnectionReceiver connReceiver;

	/** To handle list selection events */
	private AdapterView.OnItemClickListener handler;

	/** To handle language load related activities */
	private IAction langaugesHandler;

	/**
	 * Callbacks loading the languages through JSONLoader; not used, the
	 * languages are loaded through LanguageLoader.
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> getLanguageLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {

		// The dialog belongs to these callbacks: it is created in onCreateLoader and dismissed in
		// onLoadFinished.
		private ProgressDialog dialog;

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			dialog = ProgressDialog.show(LanguagesActivity.this, "",
					getString(R.string.please_wait));
			dialog.setCancelable(true);
			return new JSONLoader(LanguagesActivity.this,
					JSONServiceURL.getLangugesURL(), null, 1, "get_specility");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
			JSONParse parse = new JSONParse();
			// Processing continues when the result is null or carries neither marker; a TIMEOUT or
			// FILE_NOT_FOUND result only dismisses the dialog.
			if ((json == null || !json.has("TIMEOUT"))
					&& (json == null || !json.has("FILE_NOT_FOUND"))) {
				if (json != null) {
					LanguagesActivity.this.response = parse.getLanguages(json);
					// update the selected items
					if (LanguagesActivity.this.languageIds != null
							&& LanguagesActivity.this.response != null) {
						// Each preselected id that matches a loaded language gets checked and has
						// its name appended; ids with no match stay in languageIds here.
						for (Integer languageId : LanguagesActivity.this.languageIds) {
							for (Languages language : LanguagesActivity.this.response) {
								if (languageId == language.getLanguageId()) {
									language.setLanguageCheck(true);
									LanguagesActivity.this.languageNames
											.add(language.getLanguageName());
								}
							}
						}
					}

					LanguagesActivity.this.adapter = new LanguagesAdapter(LanguagesActivity.this,
							LanguagesActivity.this.response);
					LanguagesActivity.this.listLanguage
							.setAdapter(LanguagesActivity.this.adapter);
				} else {
					// A null result is reported to the user as a missing connection.
					alertDialog("unavailable without an internet connection");
				}
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.languges);
		// createHandlers must run first, because init attaches handler to the list and
		// callLanguageLoader passes langaugesHandler; in the reverse order both would still be
		// null.
		createHandlers();
		onCreateFunction();
	}

	/**
	 * Perform activities performed on onCreate()
	 */

	private void onCreateFunction() {
		
		Bundle extras = getIntent().getExtras();
		// Without extras, or with an empty list, the screen starts with nothing selected.
		if (extras != null) {
			List<Integer> selectedIdsInt = null;
			selectedIdsInt = getIntent().getExtras().getIntegerArrayList(
					"selectedLanguageIdList");
			if (selectedIdsInt != null && !selectedIdsInt.isEmpty()) {
				languageIds.addAll(selectedIdsInt);
			}
		}

		// init runs before the load so listLanguage exists when a handler sets the adapter on it.
		init();
		callLanguageLoader();
	}

	/**
	 * Create handlers.
	 */
	private void createHandlers() {
		/**
		 * Load language handler
		 */
		langaugesHandler = new IAction() {
			@Override
			public void doAction(Object obj) {
				// The instanceof check guards the unchecked cast below; the element type of the
				// list is not checked.
				if (obj != null && obj instanceof List<?>) {
					// Destroying the loader means a later initLoader with the same id starts a new
					// load.
					LanguagesActivity.this
							.getSupportLoaderManager()
							.destroyLoader(LanguagesActivity.this.LOADER);

					LanguagesActivity.this.response = (List<Languages>) obj;
					// update the selected items
					if (LanguagesActivity.this.languageIds != null
							&& LanguagesActivity.this.response != null) {
						// Example: incoming ids [3, 9] with only language 3 loaded gives 3 checked
						// and its name added, while 9 is dropped, leaving languageIds [3]. The
						// explicit iterator lets it.remove() drop an entry during the loop without
						// a ConcurrentModificationException.
						for (Iterator<Integer> it = LanguagesActivity.this.languageIds.iterator(); it.hasNext();) {
							Integer languageId = it.next();
							boolean found = false;
							for (Languages speciality : LanguagesActivity.this.response) {
								if (languageId == speciality.getLanguageId()) {
									speciality.setLanguageCheck(true);
									LanguagesActivity.this.languageNames
											.add(speciality.getLanguageName());
									found = true;
								}
							}
							if (!found) {
								it.remove();
							}
						}
					}

					// A new adapter is built for each delivered list.
					LanguagesActivity.this.adapter = new LanguagesAdapter(LanguagesActivity.this,
							LanguagesActivity.this.response);
					LanguagesActivity.this.listLanguage
							.setAdapter(LanguagesActivity.this.adapter);
				}
			}
		};

		/**
		 * Handler for List item actions
		 */
		handler = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Languages language = (Languages) parent
						.getItemAtPosition(position);

				// Taps before the list has loaded, or on an empty row, are ignored.
				if (LanguagesActivity.this.response == null
						|| LanguagesActivity.this.response.isEmpty()
						|| language == null) {
					return;
				}

				// The tapped language is matched by id, and only the first match is toggled
				// because of the break.
				for (int i = 0; i < LanguagesActivity.this.response.size(); i++) {
					// update the item in the list of languages
					if (LanguagesActivity.this.response.get(i).getLanguageId() == language
							.getLanguageId()) {
						if (LanguagesActivity.this.response.get(i).getLanguageCheck()) {
							LanguagesActivity.this.response.get(i).setLanguageCheck(
									false);
							// The position of the id is reused to remove the name, so this relies
							// on both vectors holding the same language at the same index.
							// Example: ids [4, 7] with names [A, B]; unticking 7 gives index 1,
							// leaving [4] and [A].
							int index = LanguagesActivity.this.languageIds.indexOf(language.getLanguageId());
							LanguagesActivity.this.languageIds.remove(index);
							LanguagesActivity.this.languageNames.remove(index);
							
						} else {
							LanguagesActivity.this.response.get(i).setLanguageCheck(
									true);
							// A newly ticked language is appended to the end of both vectors,
							// keeping their indexes aligned.
							LanguagesActivity.this.languageIds
									.add(LanguagesActivity.this.response.get(i).getLanguageId());
							LanguagesActivity.this.languageNames
									.add(LanguagesActivity.this.response.get(i).getLanguageName());
						}
						break;
					}
				}

				// The adapter shares the response list, so notifying it redraws the changed check
				// state.
				LanguagesActivity.this.adapter.notifyDataSetChanged();
			}
		};
	}

	/** Initialize all List and TextView objects */
	private void init() {
		
		((TextView) findViewById(R.id.txtHeader)).setText("I speak...");

		listLanguage = ((ListView) findViewById(R.id.languageList));
		listLanguage.setOnItemClickListener(handler);

		// The shared header button is made visible and relabelled to serve as Done.
		done = (Button) findViewById(R.id.btnHeaderButton);
		done.setOnClickListener(this);
		
		done.setVisibility(View.VISIBLE);
		done.setText("Done");

		btnBack = (ImageView) findViewById(R.id.viewHeaderButton);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		// The error text and layout make up the offline banner that the receiver shows and hides.
		txtError = (TextView) findViewById(R.id.txtoffline);
		errorLayout = (RelativeLayout) findViewById(R.id.offlineHeader);
	}

	/**
	 * call the LanguageLoader
	 */
	private void callLanguageLoader() {
		// With no connection the Wi-Fi settings alert is shown and nothing is loaded.
		if (ConnectionDetector.isConnectingToInternet(this)) {
			getSupportLoaderManager().initLoader(LOADER, null,
					new LanguageLoader(this, false, null, langaugesHandler));
		} else {
			Utils.alertForWIFISettingsFinish(
					getString(R.string.alert_WIFIdisabled_title),
					getString(R.string.alert_WIFIdisabled_msg), this);
		}
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(connReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerNetworkReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterNetworkReceiver();
	}

	/**
	 * To register the Receiver which is called for checking network
	 * availability
	 */
	private void registerNetworkReceiver() {
		// A new receiver is created on each resume and stored in the field, so onPause unregisters
		// the instance currently registered.
		connReceiver = new ConnectionReceiver();
		// Connectivity changes, Wi-Fi state changes and the app's own "NO_NETWORK" and API error
		// actions all reach the same receiver.
		IntentFilter filter = new IntentFilter("NO_NETWORK");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("com.telderio.api.error");
		// From Android 13 the exported flag must be given. The custom actions "NO_NETWORK" and
		// "com.telderio.api.error" are not system broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(connReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(connReceiver, filter);
		}
	}

	/**
	 * Un register network receivers.
	 */
	private void unregisterNetworkReceiver() {
		// The null check covers an onPause that runs before any registration.
		if (connReceiver != null)
			unregisterReceiver(connReceiver);
	}

	/**
	 * Display error title.
	 * 
	 * @param context
	 *            the context
	 * @param intent
	 *            the intent
	 */
	private void displayErrorTitle(Context context, Intent intent) {
		// Only API error broadcasts that carry an ERROR_TYPE change the banner here; all other
		// intents leave it as onReceive set it.
		if (intent != null
				&& intent.getAction().equals(
						"com.telderio.api.error")) {
			if (intent.hasExtra("ERROR_TYPE")) {
				// An unknown or missing type takes the default branch, so the banner is shown with
				// whatever text it already had.
				int errorType = intent.getIntExtra(
						"ERROR_TYPE", -1);
				switch (errorType) {

				case 0:
					txtError.setText(context.getResources().getString(
							R.string.no_network_error_msg));
					break;

				case 1:
					txtError.setText(context.getResources().getString(
							R.string.service_call_error_msg));
					break;

				case 2:
					txtError.setText(context.getResources().getString(
							R.string.ssl_certificate_error_msg));
					break;

				default:
					break;
				}

				errorLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The ConnectionReceiver is a Broadcast Receiver which is used to check
	 * internet connectivity
	 */
	private class ConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity is checked directly instead of being read from the intent, so every
			// action in the filter is handled the same way here.
			if (ConnectionDetector
					.isConnectingToInternet(LanguagesActivity.this)) {

				errorLayout.setVisibility(View.GONE);
				errorLayout.refreshDrawableState();
				errorLayout.invalidate();

			} else {
				txtError.setText(context.getResources().getString(
						R.string.no_network_error_msg));
				errorLayout.setVisibility(View.VISIBLE);
				errorLayout.refreshDrawableState();
				errorLayout.invalidate();

			}
			// This runs after the connectivity check, so an API error shows the banner again even
			// when the device is connected.
			displayErrorTitle(LanguagesActivity.this, intent);
		}
	}

	/**
	 * Alert dialog.
	 * 
	 * @param msg
	 *            the msg
	 */
	public void alertDialog(String msg) {
		// The alert cannot be cancelled by back or an outside tap; only "ok" closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/** Overridden method of OnClickListener Interface */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnHeaderButton) {
			onDoneClicked();
		} else if (id == R.id.viewHeaderButton) {
			// Back finishes without setResult, so the caller receives RESULT_CANCELED and no data.
			this.finish();
		}
	}

	/**
	 * On done clicked.
	 */
	private void onDoneClicked() {
		// The intent names ActivityEditProfile but is only used as the result data returned to the
		// caller through setResult.
		Intent intent = new Intent(this, ActivityEditProfile.class);
		Bundle extras = new Bundle();
		extras.putString("Activity", "Language");

		extras.putString("LanguageName", selectedLanguageNames());
		
		// The Vector is copied because Bundle.putIntegerArrayList takes an ArrayList; an empty
		// selection still sends an empty list.
		ArrayList<Integer> languageIdList = new ArrayList<Integer>();
		if (languageIds != null && !languageIds.isEmpty()) {
			for (Integer languageId : languageIds) {
				languageIdList.add(languageId);
			}
		}
		extras.putIntegerArrayList("LanguageID", languageIdList);

		intent.putExtras(extras);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * Selected language names.
	 *
	 * @return the string
	 */
	private String selectedLanguageNames(){
		// Example: names [Spanish, English] are sorted to [English, Spanish], joined as ",
		// English, Spanish", and trimmed to "English, Spanish"; an empty selection returns "".
		String languageNames="";
		if (this.languageNames != null && !this.languageNames.isEmpty()) {
			// The sort reorders the languageNames field itself, not a copy.
			Collections.sort(this.languageNames);
			for (String name : this.languageNames) {
				languageNames = languageNames + ", " + name.toString();
			}
			// substring(2) removes the ", " placed before the first name.
			languageNames = languageNames.substring(2);
		}
		return languageNames;
	}
}
