/*
 * Shows diagnostic information: the active network type, the server and help URLs, the last known
 * location with a reverse-geocoded address, whether location can be obtained, and an asynchronous
 * health-check result. onCreateView fills every field once and restarts the loader, whose
 * callbacks show a progress dialog and write "OK" when the check succeeds. While the fragment is
 * resumed, a broadcast receiver listens for connectivity changes and application error broadcasts
 * and shows or hides the offline banner with a matching message. The receiver is registered in
 * onResume and unregistered in onPause.
 */
package com.telderio.support;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONServiceURL;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Connectivity;
import com.telderio.util.GPSTracker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * This is {@link Fragment} which displays connection information
 */
public class ConnectionInformationFragment extends Fragment {

	/**
	 * Created in onCreateView and used only to ask whether a location can be obtained.
	 */
	private GPSTracker gps;

	TextView mTvheader, tvStatus, tvErrorText, tvLastLocation, tvLocationDetails, tvServicesUrl,
	tvWebUrl, tvHelpUrl, tvServicesEnabled, tvServerUrl, tvRequestQueue, tvHealthCheck, tvUserReporting;

	RelativeLayout relativeOffline;
	/**
	 * A new instance is created on each onResume.
	 */
	NetworkConnection networkReceiver;

	private ImageView btnBack;
	private View.OnClickListener backBtnListner;
	
	/**
	 * This is the loader id passed to restartLoader, which drops any existing loader with this id.
	 * As a result, every view creation runs the health check again.
	 */
	private int LOADER = 2237253;

	private LoaderManager.LoaderCallbacks<JSONObject> checkCometDconnectionLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {

		private ProgressDialog progressDialog;

		@Override
		public Loader<JSONObject> onCreateLoader(int arg0, Bundle arg1) {
			// The dialog opens when the loader is created and closes in onLoadFinished; it is
			// cancelable, so the user can dismiss it early.
			progressDialog = ProgressDialog.show(getActivity(), "", 
					getString(R.string.please_wait));
			progressDialog.setCancelable(true);

			return new JSONLoader(getActivity(), JSONServiceURL.callHealthCheckService(), null , 1, "get_contact");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> arg0, JSONObject data) {
			// The check counts as passed only when a response arrived without a TIMEOUT or
			// FILE_NOT_FOUND key; otherwise the field keeps its layout text.
			if(data != null && !data.has("TIMEOUT") && !data.has("FILE_NOT_FOUND")){
				tvHealthCheck.setText("OK");
			}

			// The dialog is dismissed on every result, including a null one.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> arg0) {
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.connection_layout, 
				container, false);

		// backBtnListner must be built before it is attached to the back button below.
		createHandlers();

		mTvheader = (TextView) rootView.findViewById(R.id.txtHeader);
		mTvheader.setText("Connection Info");

		relativeOffline = (RelativeLayout)rootView.findViewById(R.id.offlineHeader);
		tvErrorText = (TextView)rootView.findViewById(R.id.txtoffline);

		btnBack = (ImageView) rootView.findViewById(R.id.viewHeaderButton);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(backBtnListner);

		tvStatus = (TextView) rootView.findViewById(R.id.connection_tv_status);
		tvServerUrl = (TextView) rootView.findViewById(R.id.connection_tv_server_url);
		tvRequestQueue = (TextView) rootView.findViewById(R.id.connection_tv_request_queue);
		tvHealthCheck = (TextView) rootView.findViewById(R.id.connection_tv_health_check);
		tvServicesEnabled = (TextView) rootView.findViewById(R.id.connection_tv_service_enabled);
		tvUserReporting = (TextView) rootView.findViewById(R.id.connection_tv_user_reporting);
		tvLastLocation = (TextView) rootView.findViewById(R.id.connection_tv_last_location);
		tvLocationDetails = (TextView) rootView.findViewById(R.id.connection_tv_location_details);

		tvServicesUrl = (TextView) rootView.findViewById(R.id.services_url_tv);
		tvWebUrl = (TextView) rootView.findViewById(R.id.web_url_tv);
		tvHelpUrl = (TextView) rootView.findViewById(R.id.help_url_tv);

		// Mobile is tested before WiFi; a connection that is neither leaves the status text
		// unchanged.
		if(Connectivity.isConnected(getActivity())){
			if(Connectivity.isConnectedMobile(getActivity())){
				tvStatus.setText("Has MOBILE connection");
			} else if(Connectivity.isConnectedWifi(getActivity())){
				tvStatus.setText("Has WiFi connection");
			}
		} else {
			tvStatus.setText("No Active Network");
		}

		tvServerUrl.setText("" + JSONServiceURL.BASE_URL);

		// A null result, meaning no enabled provider had a fix or permission is missing, leaves
		// both location fields as they are in the layout.
		Location location = getGPS();
		if(location != null ) {
			tvLastLocation.setText("Accuracy "+location.getAccuracy()+" "
					+ "\nLatitude "+location.getLatitude()+" "
					+ "\nLongitude "+location.getLongitude()+" "
					+ "\nProvider "+location.getProvider());
			tvLocationDetails.setText(GetAddress(location.getLatitude(),location.getLongitude()));
		}
		gps = new GPSTracker(getActivity());
		if(gps.canGetLocation()) {
			tvServicesEnabled.setText("YES");
		} else {
			tvServicesEnabled.setText("NO");
		}
		displayEnvironmentUrls();
		// The loader manager belongs to the activity, so the loader is tied to the activity's
		// lifecycle rather than the fragment's.
		getActivity().getSupportLoaderManager().restartLoader(LOADER, null, checkCometDconnectionLoader);
		return rootView;
	}

	private void createHandlers() {

		backBtnListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pops the fragment back stack when it has entries; otherwise the back press is
				// passed to the activity.
				FragmentManager fm = getFragmentManager();
				if (fm != null && fm.getBackStackEntryCount() > 0) {
					fm.popBackStack();
				} else {
					getActivity().onBackPressed();
				}
			}
		};

	}

	private void displayEnvironmentUrls() {
		tvServicesUrl.setText(JSONServiceURL.BASE_URL);
		tvWebUrl.setText(JSONServiceURL.BASE_URL_WEB);
		tvHelpUrl.setText(JSONServiceURL.BASE_URL_HELP);
	}

	private Location getGPS() {
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE); 
		List<String> providers = lm.getProviders(true);

		Location l = null;

		// Enabled providers are tried from last to first, stopping at the first non-null fix; with
		// providers [a, b], b is asked before a. Without either location permission, l stays null
		// and every provider is skipped.
		for (int i=providers.size()-1; i>=0; i--) {
			
			if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
					|| ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				l = lm.getLastKnownLocation(providers.get(i));
			}
			if (l != null) break;
		}

		return l;
	}

	/**
	 * Returns the first result's first two address lines joined by a comma, "No Address returned!"
	 * when there are no results, or an empty string when the geocoder throws IOException.
	 */
	public String GetAddress(double lat,double lng){  
		String myAddress = "";
		Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
		try {
			List<Address> listAddresses = geocoder.getFromLocation(lat, lng, 1);
			if(null!=listAddresses&&listAddresses.size()>0){
				myAddress = listAddresses.get(0).getAddressLine(0) + ","+listAddresses.get(0).getAddressLine(1);
			} else{
				myAddress = "No Address returned!";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myAddress;
	}

	private class NetworkConnection extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When connected, the banner is hidden; otherwise the no-network message is shown.
			// displayErrorTitle then runs either way and can reshow the banner for an error
			// broadcast.
			if(ConnectionDetector.isConnectingToInternet(getActivity())){
				relativeOffline.setVisibility(View.GONE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}else{
				tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
				relativeOffline.setVisibility(View.VISIBLE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();	     	  
			}
			displayErrorTitle(getActivity(), intent);
		}
	}

	private void displayErrorTitle(Context context, Intent intent){
		// Error types 0, 1 and 2 each map to a message; any other value keeps the current text but
		// still shows the banner.
		if(intent != null && intent.getAction().equals("com.telderio.api.error") && intent.hasExtra("ERROR_TYPE")){
			switch (intent.getIntExtra("ERROR_TYPE", -1)) {
			case 0:
				tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
				break;
			case 1:
				tvErrorText.setText(context.getResources().getString(R.string.service_call_error_msg));
				break;
			case 2:
				tvErrorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
				break;
			default:
				break;
			}
			relativeOffline.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		registerNetworkReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterNetworkReceiver();
	}

	private void registerNetworkReceiver() {
		networkReceiver = new NetworkConnection();
		// The filter combines a custom NO_NETWORK action, the system connectivity and WiFi state
		// changes, and the application's API error action.
		IntentFilter filter = new IntentFilter("NO_NETWORK");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("com.telderio.api.error");
		
		if(getActivity() != null) {
			// From API 33 on, registering for non-system broadcasts requires an export flag;
			// RECEIVER_EXPORTED lets broadcasts sent by other apps reach this receiver.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				getActivity().registerReceiver(networkReceiver, filter);
			}
		}
	}

	private void unregisterNetworkReceiver() {
		// Skips the call when onResume never created a receiver.
		if(networkReceiver != null)
			getActivity().unregisterReceiver(networkReceiver);
	}
}
