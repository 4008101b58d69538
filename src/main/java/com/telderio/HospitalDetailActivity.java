/*
 * Shows one hospital's details, fetched by the ID passed in the launching intent's extras.
 * onCreate reads that ID and calls init, which binds the views and starts the loader only when a
 * connection is available. The loader callbacks show a progress dialog, build a JSONLoader for the
 * hospital detail URL, then parse the result into HospitalDetails and copy each usable field into
 * its TextView. The phone image dials whatever number the phone TextView currently shows.
 */
package com.telderio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.telderio.wrapper.HospitalDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class HospitalDetailActivity is an Activity which is used for displaying
 * the details related to Hospital
 * 
 */
public class HospitalDetailActivity extends CustomFragmentActivity implements
		View.OnClickListener {

	/** The detail views. */
	private TextView header, type, bedStatus, phone, fax, street1, street2,
			city, state, zipCode;

	
	/**
	 * Tapping this image opens the dialer with the text of the phone field.
	 */
	private ImageView  imgPhoneNumber;

	/** The hospital id. */
	private String id_2;

	/** The progress dialog. */
	private ProgressDialog progressDialog;

	/** The loader. */
	private int LOADER = 121119317;

	/** The hospital details. */
	private HospitalDetails response;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which follows; the reverse
		// order makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hospital_detail);

		// The launching intent must carry extras with an "ID" string; with no extras at all,
		// getExtras() returns null and this line throws.
		id_2 =  getIntent().getExtras().getString("ID");

		// init binds the views before the loader starts, because the loader callbacks write into
		// those views.
		init();
	}

	/**
	 * Call hospital detail loader. This method calls JSON_Loader in order to
	 * get the details related to the Hospital
	 */
	private void callPharmacyDetailLoader() {
		// Without a connection only the Wi-Fi settings alert appears, and the views keep their
		// layout defaults.
		if (ConnectionDetector.isConnectingToInternet(this)) {
			// initLoader reuses a live loader with the same id, but onLoadFinished destroys it, so
			// each call here starts a fresh request.
			getSupportLoaderManager().initLoader(LOADER, null,
					getHospitalDetailLoader);
		} else {
			Utils.alertForWIFISettings(
					getString(R.string.alert_WIFIdisabled_title),
					getString(R.string.alert_WIFIdisabled_msg),
					HospitalDetailActivity.this);
		}
	}

	/** Initialize the variables **/
	private void init() {

		header = ((TextView) findViewById(R.id.txtHeader));
		
		type = ((TextView) findViewById(R.id.txttype));
		
		imgPhoneNumber = ((ImageView) findViewById(R.id.imgPhone));
		
		bedStatus = ((TextView) findViewById(R.id.txtbedStatus));
		
		phone = ((TextView) findViewById(R.id.txtPhoneNumber));
		
		fax = ((TextView) findViewById(R.id.txtfax));

		street1= ((TextView) findViewById(R.id.txtstreet1));

		street2 = ((TextView) findViewById(R.id.txtstreet2));

		city = ((TextView) findViewById(R.id.txtcity));

		state = ((TextView) findViewById(R.id.txtstate));

		zipCode = ((TextView) findViewById(R.id.txtzipCode));

		// The click listener is attached here; onClick does not check which view was tapped
		// because this image is its only source.
		imgPhoneNumber.setOnClickListener(this);
		
		
		callPharmacyDetailLoader();
	}

	/** Overridden method of OnClickListener Interface */
	@Override
	public void onClick(View v) {
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
		// The phone field's text is appended to "tel:"; ACTION_DIAL only fills in the dialer and
		// does not place the call.
		phoneIntent.setData(Uri.parse("tel:" + phone.getText().toString()));
		startActivity(phoneIntent);
	}

	/**
	 * The getHospitalDetailLoader is interface of LoaderManager.LoaderCallbacks
	 * and <code>JSONObject</code>.. getHospitalDetailLoader is used to get JSON
	 * Object from JSON_LOADER and JSONObject is used to store JSON response
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> getHospitalDetailLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			// The dialog appears only when a new loader is created, and being cancelable it can be
			// dismissed with back while loading continues.
			progressDialog = ProgressDialog.show(HospitalDetailActivity.this,
					"", getString(R.string.please_wait));
			progressDialog.setCancelable(true);
			return new JSONLoader(HospitalDetailActivity.this,
					JSONServiceURL.getHospitalDetail(id_2), null,
					1, "get_contact");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {

			JSONParse parse = new JSONParse();
			// Timeout and file-not-found results both show the same timeout message.
			if (json != null && json.has("TIMEOUT")) {
				Toast.makeText(HospitalDetailActivity.this,
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT)
						.show();
			} else if (json != null && json.has("FILE_NOT_FOUND")) {
				Toast.makeText(HospitalDetailActivity.this,
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT)
						.show();
			} else if (json != null) {
				try {
					// A missing "response" object, or a missing or empty "messages" array below,
					// throws JSONException, which shows the server error alert.
					if ((json.getJSONObject("response")).has("status")) {
						// A status other than "OK" (compared ignoring case) shows the first server
						// message; when "status" is absent, nothing is shown at all.
						if (!(json.getJSONObject("response")).getString(
								"status").equalsIgnoreCase("OK")) {
							Utils.alertDialogFinish(
									(json.getJSONObject("response"))
											.getJSONArray("messages").getString(
													0),
									HospitalDetailActivity.this);
						} else {
							// The parsed details are kept in the response field.
							response = parse.getHospitalDetail(json);

							if (response != null) {
								// Each field is skipped when null or the literal text "null", so a
								// skipped view keeps its layout's default text.
								if (response.getPlaceName() != null
										&& !response.getPlaceName()
												.equalsIgnoreCase("null"))
									
									header.setText(response
											.getPlaceName());
								
								
								
								if (response.getHospitalType() != null
										&& !response.getHospitalType()
												.equalsIgnoreCase("null"))
									type.setText(response
											.getHospitalType());
								
								
								if (response.getCurrentBedStatus() != null
										&& !response.getCurrentBedStatus()
												.equalsIgnoreCase("null"))
									bedStatus.setText(response
											.getCurrentBedStatus());
								
								
								if (response.getPhone() != null
										&& !response.getPhone()
												.equalsIgnoreCase("null"))
									phone.setText(response
											.getPhone());
								
								
								if (response.getFax() != null
										&& !response.getFax()
												.equalsIgnoreCase("null"))
									fax.setText(response
											.getFax());
								
								
								
								if (response.getStreet1() != null
										&& !response.getStreet1()
												.equalsIgnoreCase("null"))
									street1.setText(response
											.getStreet1());
								
								
								if (response.getStreet2() != null
										&& !response.getStreet2()
												.equalsIgnoreCase("null"))
									street2.setText(response
											.getStreet2());
								
								
								if (response.getState() != null
										&& !response.getState()
												.equalsIgnoreCase("null"))
									state.setText(response
											.getState());
								
								
								if (response.getZip() != null
										&& !response.getZip()
												.equalsIgnoreCase("null"))
									zipCode.setText(response
											.getZip());
								
								
								if (response.getCity() != null
										&& !response.getCity()
												.equalsIgnoreCase("null"))
									city.setText(response
											.getCity());

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any JSONException while reading the reply ends here with the generic server
					// error alert.
					Utils.alertForServerError(
							getString(R.string.alert_ServerError_title),
							getString(R.string.alert_ServerError_msg),
							HospitalDetailActivity.this);
				}

			} else {
				Utils.alertForServerError(
						getString(R.string.alert_ServerError_title),
						getString(R.string.alert_ServerError_msg),
						HospitalDetailActivity.this);
			}
			// The dialog is dismissed whatever the outcome, including timeouts and errors.
			if (progressDialog != null)
				progressDialog.dismiss();
			// Destroying the loader keeps a later initLoader from redelivering this cached result
			// instead of loading again.
			getSupportLoaderManager().destroyLoader(LOADER);

		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {

		}
	};
}
