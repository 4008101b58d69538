/*
 * Searches for the typed text among physicians, hospitals or pharmacies and opens
 * AdvanceSearchResult with the server's answer. Each button tap sets advanceSearch and then
 * restarts the loader; onCreateLoader reads that field and the text box to build the request, and
 * onLoadFinished reads it again to pick the parser. The progress dialog is opened in
 * onCreateLoader and closed in onLoadFinished, so the two share that field as well.
 */
package com.telderio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * Advanced search: the typed text is searched for among physicians, hospitals or pharmacies (one
 * button each), and the answer is shown by AdvanceSearchResult.
 */
public class AdvanceSearchActivity extends CustomFragmentActivity implements
		View.OnClickListener {

	private EditText searchText;

	/** PHYSICIAN, HOSPITAL or PHARMACY, as AdvanceSearchResult reads it. */
	private String advanceSearch;

	private ProgressDialog progressDialog;

	/**
	 * The same id is used to restart the loader on a tap and to destroy it once its result is
	 * handled.
	 */
	private int LOADER = 121119318;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advance_search);

		searchText = (EditText) findViewById(R.id.edt_Search);
		findViewById(R.id.btnPhysician).setOnClickListener(this);
		findViewById(R.id.btnHospital).setOnClickListener(this);
		findViewById(R.id.btnPharmacy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHospital:
			advanceSearch = "HOSPITAL";
			break;
		case R.id.btnPharmacy:
			advanceSearch = "PHARMACY";
			break;
		// Any view other than the hospital and pharmacy buttons, including btnPhysician, leads to
		// a physician search.
		default:
			advanceSearch = "PHYSICIAN";
			break;
		}
		if (ConnectionDetector.isConnectingToInternet(this)) {
			// restartLoader, so every tap sends the current text and kind.
			getSupportLoaderManager().restartLoader(LOADER, null, searchLoader);
		} else {
			Utils.alertForWIFISettings(
					getString(R.string.alert_WIFIdisabled_title),
					getString(R.string.alert_WIFIdisabled_msg), this);
		}
	}

	private LoaderManager.LoaderCallbacks<JSONObject> searchLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			// A new dialog is shown for each request, because restartLoader creates a fresh loader
			// every time.
			progressDialog = ProgressDialog.show(AdvanceSearchActivity.this,
					"", getString(R.string.please_wait));
			// The URL is fixed when the loader is created, so advanceSearch must be set before
			// restartLoader is called; leading and trailing spaces are trimmed from the text.
			return new JSONLoader(AdvanceSearchActivity.this,
					JSONServiceURL.getAdvanceSearch(advanceSearch, searchText.getText().toString().trim()),
					null, 1, JsonTokens.ADV_SEARCH);
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			getSupportLoaderManager().destroyLoader(LOADER);

			if (json == null) {
				Utils.alertForServerError(getString(R.string.alert_ServerError_title),
						getString(R.string.alert_ServerError_msg), AdvanceSearchActivity.this);
			} else if (json.has("TIMEOUT") || json.has("FILE_NOT_FOUND")) {
				Toast.makeText(AdvanceSearchActivity.this,
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else {
				JSONParse parse = new JSONParse();
				// For example, PHARMACY uses getHospital_Pharmacy_List; an empty list shows
				// noResultFound and opens no screen, while a null list falls through to the
				// results screen.
				List<?> found = advanceSearch.equals("PHYSICIAN") ? parse.getAdvancePhysicianSearchList(json)
						: parse.getHospital_Pharmacy_List(json);
				if (found != null && found.isEmpty()) {
					Toast.makeText(AdvanceSearchActivity.this,
							getString(R.string.noResultFound), Toast.LENGTH_SHORT).show();
				} else {
					// An answer the parser can't read goes on too: the results screen shows its server error.
					Intent intent = new Intent(AdvanceSearchActivity.this, AdvanceSearchResult.class);
					// The whole response goes to the results screen as one string, along with the
					// kind that was searched.
					intent.putExtra("RESPONSE", json.toString());
					intent.putExtra("ADVANCE_SEARCH", advanceSearch);
					startActivity(intent);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {
		}
	};
}
