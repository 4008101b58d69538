/*
 * A fragment that loads the sub-specialties of one specialty and records the one the user picks
 * through SpecialtyController. newInstance keeps the specialty id in the arguments and in a static
 * field. onCreateView starts the loader when online, or shows the Wi-Fi settings alert. The
 * callbacks build the request URL from that id and bind the parsed map to SpecialitiesAdapter, or
 * show the no-data text when the map is empty. A click adds the specialty, sets RESULT_OK on the
 * host activity and finishes it.
 */
package com.telderio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class GetSubSpecialtiesFragment extends Fragment {
	private ListView listSpeciality;
	private TextView statusHeader;
	private HashMap<String, Specialities> responses;
	/**
	 * Loader id, a different number from the one GetSpecialtiesActivity uses.
	 */
	private int LOADER = 6701653;
	/**
	 * Static fallback holding the id from the most recent newInstance call. The id is also kept
	 * in the fragment arguments.
	 */
	private static int speciality_id;
	
	public static final GetSubSpecialtiesFragment newInstance(int id) {
		GetSubSpecialtiesFragment fragment = new GetSubSpecialtiesFragment();
		speciality_id=id;
		Bundle args = new Bundle();
		args.putInt("speciality_id", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.get_specialities, container, false);
		TextView txtHeader=(TextView)root.findViewById(R.id.txtHeaderName);
		txtHeader.setText("Select SubSpecialty");
		statusHeader = (TextView) root.findViewById(R.id.textNoData);
		listSpeciality = (ListView) root.findViewById(android.R.id.list);
		// getLoaderManager here is the fragment's own, so this id is tracked per fragment.
		if (ConnectionDetector.isConnectingToInternet(getActivity()))
			getLoaderManager().initLoader(LOADER, null, getsubSpeciality);
		else 
			Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg), getActivity());
		return root;
	}

	private LoaderManager.LoaderCallbacks<JSONObject> getsubSpeciality = new LoaderManager.LoaderCallbacks<JSONObject>() {
		private ProgressDialog progressDialog;

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait));
			// Back can close the dialog without cancelling the load.
			progressDialog.setCancelable(true);
			// The argument wins whenever it is present: newInstance(12) stores 12, so 12 is used.
			// The static value applies only when the arguments or that key are missing.
			String shipUrl = JSONServiceURL.getSubSpecialitiesURL(getArguments() != null ? getArguments().getInt("speciality_id", speciality_id) : speciality_id);
			return new JSONLoader(getActivity(), shipUrl, null, 1, "get_specility");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> arg0, JSONObject data) {
			JSONParse parse = new JSONParse();
			// TIMEOUT and FILE_NOT_FOUND results leave the list unchanged and show the server error alert.
			if (data != null && (data.has("TIMEOUT") || data.has("FILE_NOT_FOUND"))) {
				Utils.alertForServerError(getString(R.string.alert_ServerError_title), getString(R.string.alert_ServerError_msg), getActivity());
			} else {
				if (data != null) {
					responses = parse.getSpecialities(data);
					// Both a null map and an empty map hide the list and show the textNoData view
					// instead.
					if (responses != null && !responses.isEmpty()) {
						SpecialitiesAdapter addressAdapter = new SpecialitiesAdapter(getActivity(), responses, "SubSpecialty");
						listSpeciality.setAdapter(addressAdapter);
						listSpeciality.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								@SuppressWarnings("unchecked")
								Map.Entry<String, Specialities> contact = (Map.Entry<String, Specialities>) listSpeciality.getItemAtPosition(position);
								Specialities specialities = contact.getValue();
								// The choice travels through SpecialtyController rather than the
								// result intent, which carries no extras.
								SpecialtyController.get(getActivity()).addSpecialty(specialities);
								Intent intent = new Intent(getActivity(), ActivityAddSpecialty.class);
								getActivity().setResult(Activity.RESULT_OK, intent);
								// Finishes the whole host activity, not only this fragment.
								getActivity().finish();
							}
						});
					} else {
						listSpeciality.setVisibility(View.GONE);
						statusHeader.setVisibility(View.VISIBLE);
					}
				} else {
					Utils.alertForServerError(getString(R.string.alert_ServerError_title), getString(R.string.alert_ServerError_msg), getActivity());
				}
			}
			// Destroyed on every path, including timeouts and server errors, so a later initLoader
			// with this id always sends a new request.
			getLoaderManager().destroyLoader(LOADER);
			// Dismissed on every path after the loader is destroyed.
			if (progressDialog != null && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> arg0) {

		}
	};
}
