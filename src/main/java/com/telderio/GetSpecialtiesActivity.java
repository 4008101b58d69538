/*
 * Fetches the specialties from the server through a loader, lists them, and returns the chosen one
 * to the caller. init starts the loader when a connection is present, or shows the Wi-Fi settings
 * alert otherwise. The loader callbacks show a progress dialog, parse the JSON into a map and bind
 * it to a SpecialitiesAdapter. onItemClick puts the name, id and AMA code into a result intent and
 * finishes. Back first removes a "SUB_SPECIALTY" fragment if one is attached.
 */
package com.telderio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.adapter.SpecialitiesAdapter;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.telderio.wrapper.Specialities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetSpecialtiesActivity extends CustomFragmentActivity implements AdapterView.OnItemClickListener {
	private ListView listSpeciality;
	private HashMap<String, Specialities> responses;
	/**
	 * Loader id, which must be unique within this activity's loader manager.
	 */
	private int LOADER = 7553621;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_specialities);
		init();
	}

	/**
	 * Method used for initialise components
	 */
	private void init() {

		TextView txtHeader = (TextView) findViewById(R.id.txtHeaderName);
		txtHeader.setText("Select Specialty");
		listSpeciality = (ListView) findViewById(android.R.id.list);
		if (ConnectionDetector.isConnectingToInternet(GetSpecialtiesActivity.this)) {
			// initLoader reuses a loader that already exists under this id, for example after a
			// rotation, instead of sending a new request.
			getSupportLoaderManager().initLoader(LOADER, null, getSpecialtyLoader);
		} else {
			Utils.alertForWIFISettingsFinish(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg),
					GetSpecialtiesActivity.this);
		}
	}

	private LoaderManager.LoaderCallbacks<JSONObject> getSpecialtyLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		private ProgressDialog progressDialog;

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			// The dialog is created only when a new loader is created, so a reused loader shows
			// none.
			progressDialog = ProgressDialog.show(GetSpecialtiesActivity.this, "", getString(R.string.please_wait));
			String shipUrl = JSONServiceURL.getSpecialitiesURL();
			return new JSONLoader(GetSpecialtiesActivity.this, shipUrl, null, 1, "get_specility");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> arg0, JSONObject data) {
			// TIMEOUT and FILE_NOT_FOUND results release the loader and show the server error alert.
			if (data != null && (data.has("TIMEOUT") || data.has("FILE_NOT_FOUND"))) {
				getSupportLoaderManager().destroyLoader(LOADER);
				Utils.alertForServerError(getString(R.string.alert_ServerError_title), getString(R.string.alert_ServerError_msg), GetSpecialtiesActivity.this);
			} else {
				JSONParse parse = new JSONParse();
				if (data != null) {
					// The parsed map is kept in a field; the adapter reads its rows from it.
					responses = parse.getSpecialities(data);
					SpecialitiesAdapter addressAdapter = new SpecialitiesAdapter(GetSpecialtiesActivity.this, responses, "Speciality");
					listSpeciality.setAdapter(addressAdapter);
					listSpeciality.setOnItemClickListener(GetSpecialtiesActivity.this);
					
					// Destroying the loader after binding means a later initLoader with this id
					// fetches fresh data.
					getSupportLoaderManager().destroyLoader(LOADER);
				} else {
					// A null result is treated as a server error, and the loader is kept.
					Utils.alertForServerError(getString(R.string.alert_ServerError_title), getString(R.string.alert_ServerError_msg), GetSpecialtiesActivity.this);
				}
				
			}
			// Dismissed on every path, whether the load succeeded or failed.
			if (progressDialog != null && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> arg0) {

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		Map.Entry<String, Specialities> contact = (Map.Entry<String, Specialities>) listSpeciality.getItemAtPosition(position);
		Specialities specialities = contact.getValue();
		Intent intent = new Intent(GetSpecialtiesActivity.this, ActivityAddSpecialty.class);
		intent.putExtra("NAME", specialities.getSpecialtyName());
		intent.putExtra("ID", specialities.getSpecialtyId());
		// A missing AMA code is sent as the text "null", so the caller always gets a string under
		// AMACODE.
		String amaCode=(specialities.getAmaCode() != null) ? specialities.getAmaCode() : "null";
		intent.putExtra("AMACODE", amaCode);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("SUB_SPECIALTY");
		if (fragment != null) {
			// commitAllowingStateLoss lets the removal go ahead even after the activity state has
			// been saved.
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		} else {
			super.onBackPressed();
		}
	}
}
