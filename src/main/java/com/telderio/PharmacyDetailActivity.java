/*
 * Shows one pharmacy's details. onCreate reads the "ID" extra, and init binds the views, wires the
 * phone icon and, when a connection exists, starts a loader. The loader callbacks show a progress
 * dialog and fetch JSON for that ID. When the result arrives, they either toast on a TIMEOUT or
 * FILE_NOT_FOUND marker, fill the views from the parsed PharmacyDetails, or show a server-error
 * alert on null, and then close the dialog if one was shown. Tapping the phone icon opens the
 * dialer with the phone view's current text.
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
import com.telderio.wrapper.PharmacyDetails;

import org.json.JSONObject;

/**
 * This Screen will be showing individual Pharmacy Detail. Data will be parse
 * from JSON from an API call.
 */
public class PharmacyDetailActivity extends CustomFragmentActivity implements
		View.OnClickListener {

	/**
	 * Holds the "ID" extra; onCreateLoader passes it to JSONServiceURL.getPharmacyDetail to build
	 * the request.
	 */
	private String id_2;
	private TextView header, place, hours, phone, fax, message, street1,
			street2, city, state, zipCode;
	private ImageView imgPhoneNumber;
	private ProgressDialog progressDialog;
	private PharmacyDetails response;

	/**
	 * initLoader with an id that already has a loader reuses that loader, so onCreateLoader runs
	 * only when none exists yet.
	 */
	private int LOADER = 121119317;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pharmacy_detail);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The launching Intent must carry extras with an "ID" string, because the extras Bundle is
		// used without a null check.
		id_2 = b.getString("ID");

		// Must follow setContentView, since findViewById needs the inflated layout; it also starts
		// the load.
		init();
	}

	// Call to the API for import data.
	private void callPharmacyDetailLoader() {
		if (ConnectionDetector.isConnectingToInternet(this)) {
			getSupportLoaderManager().initLoader(LOADER, null,
					getPharmacyDetailLoader);

		} else
			Utils.alertForWIFISettings(
					getString(R.string.alert_WIFIdisabled_title),
					getString(R.string.alert_WIFIdisabled_msg), this);

	}

	private void init() {
		header = (TextView) findViewById(R.id.txtHeader);
		place = (TextView) findViewById(R.id.txt_pharmacy);
		imgPhoneNumber = (ImageView) findViewById(R.id.imgPhone);
		hours = (TextView) findViewById(R.id.txtHours);
		phone = (TextView) findViewById(R.id.txtPhoneNumber);
		fax = (TextView) findViewById(R.id.txtfax);
		message = (TextView) findViewById(R.id.txtmessage);

		// addresss fields
		street1 = (TextView) findViewById(R.id.txtstreet1);
		street2 = (TextView) findViewById(R.id.txtstreet2);
		city = (TextView) findViewById(R.id.txtcity);
		state = (TextView) findViewById(R.id.txtstate);
		zipCode = (TextView) findViewById(R.id.txtzipCode);

		imgPhoneNumber.setOnClickListener(this);
		callPharmacyDetailLoader();
	}

	private LoaderManager.LoaderCallbacks<JSONObject> getPharmacyDetailLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			// Created here, so the dialog appears only when a new loader is built.
			progressDialog = ProgressDialog.show(PharmacyDetailActivity.this,
					"", getString(R.string.please_wait));
			progressDialog.setCancelable(true);
			// request type 1 with tag "get_contact"
			return new JSONLoader(PharmacyDetailActivity.this,
					JSONServiceURL.getPharmacyDetail(id_2), null,
					1, "get_contact");

		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject object) {
			// Both the TIMEOUT and FILE_NOT_FOUND markers show the same timeout message and leave
			// the views unchanged.
			if (object != null && object.has("TIMEOUT")) {
				Toast.makeText(PharmacyDetailActivity.this,
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT)
						.show();
			} else if (object != null && object.has("FILE_NOT_FOUND")) {
				Toast.makeText(PharmacyDetailActivity.this,
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT)
						.show();
			} else if (object != null) {
				JSONParse jsonparse = new JSONParse();
				response = jsonparse.getPharmacyDetail(object);
				place.setText(response.getPlaceName());
				header.setText(response.getPlaceName());
				hours.setText(response.getIs24Hours());
				phone.setText(response.getPhone());
				fax.setText(response.getFax());
				street1.setText(response.getStreet1());
				// Street2 and the comment are set only when non-null, so otherwise the layout's
				// existing text stays.
				if (response.getStreet2() != null) {
					street2.setText(response.getStreet2());
				}
				city.setText(response.getCity());
				state.setText(response.getState());
				zipCode.setText(response.getZip());
				if (response.getComment() != null) {
					message.setText(response.getComment());
				}

			} else {
				Utils.alertForServerError(
						getString(R.string.alert_ServerError_title),
						getString(R.string.alert_ServerError_msg),
						PharmacyDetailActivity.this);
			}
			// If an existing loader was reused, onCreateLoader did not run and no dialog exists,
			// hence the null check.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {
		}

	};

	@Override
	public void onClick(View view) {

		Intent intent = new Intent(Intent.ACTION_DIAL);
		// Before a load completes, this dials whatever text the layout put in the phone view.
		intent.setData(Uri.parse("tel:" + phone.getText().toString()));
		startActivity(intent);
	}

}
