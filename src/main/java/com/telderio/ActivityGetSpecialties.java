/*
 * Fetches the specialty list from the server with a loader, shows it in a list, and returns when
 * the user taps one. The chosen specialty is handed to SpecialtyController; the activity result is
 * only RESULT_OK. The loader starts only when a connection is present; otherwise an alert for the
 * Wi-Fi settings is shown. Back first removes a "SUB_SPECIALTY" fragment if one is shown.
 */
package com.telderio;

import android.app.Activity;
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
import com.telderio.ui.controllers.SpecialtyController;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.telderio.wrapper.Specialities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityGetSpecialties extends CustomFragmentActivity implements AdapterView.OnItemClickListener
{
	private ListView listSpeciality;
	private HashMap<String, Specialities> responses;
	/**
	 * Loader id shared by initLoader and both destroyLoader calls; they must match for the loader
	 * to be released.
	 */
	private int LOADER = 7553621;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.get_specialities);
		init();
	}

	private LoaderManager.LoaderCallbacks<JSONObject> getSpecialtyLoader = new LoaderManager.LoaderCallbacks<JSONObject>()
	{

		@Override
		public Loader<JSONObject> onCreateLoader(int loaderId, Bundle args)
		{
			return new JSONLoader(ActivityGetSpecialties.this, JSONServiceURL.getSpecialitiesURL(), null, 1, "get_specility");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject result)
		{

			// Timeout and not-found results release the loader and show the server error alert.
			if (result != null && (result.has("TIMEOUT") || result.has("FILE_NOT_FOUND")))
			{
				// Destroying the loader stops it from delivering the same failed result again.
				getSupportLoaderManager().destroyLoader(LOADER);
				Utils.alertForServerError(getString(R.string.alert_ServerError_title),
						getString(R.string.alert_ServerError_msg), ActivityGetSpecialties.this);
				return;
			}

			JSONParse parse = new JSONParse();

			if (result != null)
			{
				// The map from getSpecialities backs the adapter, whose rows are read back as map
				// entries in onItemClick.
				responses = parse.getSpecialities(result);
				
				SpecialitiesAdapter adapter = new SpecialitiesAdapter(ActivityGetSpecialties.this, responses, "Speciality");
				listSpeciality.setAdapter(adapter);
				listSpeciality.setOnItemClickListener(ActivityGetSpecialties.this);

				getSupportLoaderManager().destroyLoader(LOADER);

			}
			else
			{
				// A null result is treated as a server failure; the loader is left in place in
				// this case.
				Utils.alertForServerError(getString(R.string.alert_ServerError_title),
						getString(R.string.alert_ServerError_msg), ActivityGetSpecialties.this);
			}

		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader)
		{

		}
	};

	private void init()
	{
		((TextView) findViewById(R.id.txtHeaderName)).setText("Select Specialty");
		listSpeciality = (ListView) findViewById(android.R.id.list);

		if (ConnectionDetector.isConnectingToInternet(ActivityGetSpecialties.this))
		{
			// initLoader reuses a running loader with this id instead of starting a new request,
			// for example after a configuration change.
			getSupportLoaderManager().initLoader(LOADER, null, getSpecialtyLoader);
		}
		else
		{
			Utils.alertForWIFISettingsFinish(getString(R.string.alert_WIFIdisabled_title),
					getString(R.string.alert_WIFIdisabled_msg), ActivityGetSpecialties.this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Relies on the adapter returning Map.Entry items; any other item type would throw
		// ClassCastException here.
		Map.Entry<String, Specialities> entry = (Map.Entry<String, Specialities>) listSpeciality.getItemAtPosition(position);
		Specialities specialities = entry.getValue();
		SpecialtyController.get(ActivityGetSpecialties.this).addSpecialty(specialities);
		// The intent names ActivityAddSpecialty but only travels as result data; the selected
		// specialty is passed through SpecialtyController.
		Intent intent = new Intent(ActivityGetSpecialties.this, ActivityAddSpecialty.class);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("SUB_SPECIALTY");
		// commitAllowingStateLoss lets the removal go through even if the activity state has
		// already been saved.
		if(fragment!=null)
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		else
			super.onBackPressed();
	}

}
