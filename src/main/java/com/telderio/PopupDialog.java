/*
 * Shows a bottom-anchored dialog for one contact, with a button that sends an add-contact request
 * to the server and a button that saves the contact into the local AllContact table as a
 * favourite. PopupDialogId must fill the contact fields before the view is built, because
 * onCreateView and both click handlers read them. The server request runs through a loader whose
 * callbacks show a progress dialog, report errors by toast and then destroy the loader. When the
 * view is destroyed, the dialog tells the fragment tagged "user_profile" that it was dismissed.
 */
package com.telderio;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupDialog extends DialogFragment {
	private DBHelper database;
	private int Loader = 7561780;
	public String faxNumber, statusType,firstName, uniqueId, lastname, name_title,name,location_DateTime,user_type, phoneNumber, image_Url, favorite, credential_name;
	String proffessionId;
	private boolean cheakFavoriteContact;
	private Button addToContact, addToFavourite;
	public static String DATABASE = "DATABASE";

	/**
	 * Copies the contact values into fields. Call it before the dialog is shown, since
	 * onCreateView passes proffessionId to checkAllContact and the insert and the loader URL are
	 * built from these fields.
	 */
	public void PopupDialogId(String id,String uniqueId,String firstName,String lastname,String name_title,
					String name,String user_type,String phone,String fax,String location_DateTime,
					String favorite,String image_Url,String credential_name,String statusType) { 
		proffessionId = id;
		this.firstName = firstName;
		this.uniqueId=uniqueId;
		this.lastname=lastname;
		this.name_title=name_title;
		this.name=name;
		this.user_type = user_type;
		this.phoneNumber = phone;
		this.faxNumber = fax;
		this.location_DateTime = location_DateTime;
		this.favorite = favorite;
		this.image_Url = image_Url;
		this.credential_name = credential_name;
		this.statusType = statusType;
	}

	// Escapes single quotes so a value can sit inside a quoted SQL literal
	private static String sqlValue(String value) {
		// A null value becomes the text "null", because String.valueOf turns a null reference into
		// that word. Each quote is doubled, so O'Brien becomes O''Brien and stays inside one SQL
		// literal.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pop_up_dialog, null, false);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.Sliding_Window;
		database=DBHelper.getDatabaseObj();
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		setShowsDialog(true);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		rootView.setBackgroundColor(Color.TRANSPARENT);

		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		// Anchors the dialog window to the bottom edge of the screen instead of the centre.
		params.gravity = Gravity.BOTTOM;
		getDialog().getWindow().setAttributes(params);
		// enable dialog transparent
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		
		addToContact=(Button)rootView.findViewById(R.id.localDocBeatUserBtn);
		addToFavourite=(Button)rootView.findViewById(R.id.btnAddToFavourite);
		// Read once each time the view is built. The insert below sets this flag.
		cheakFavoriteContact=database.checkAllContact(proffessionId);
		
		addToContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The toast shows the raw profession id. The request is then started only when
				// ConnectionDetector reports a connection, and otherwise the Wi-Fi settings alert
				// is shown.
				Toast.makeText(getActivity(), proffessionId, Toast.LENGTH_SHORT).show();
				if (ConnectionDetector.isConnectingToInternet(getActivity())) {
					// initLoader reuses a live loader with the same id. onLoadFinished destroys it
					// with this same id, so each later tap starts a new request.
					getActivity().getSupportLoaderManager().initLoader(Loader, null, addToContactLoader);
				} else {
					Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title),
							getString(R.string.alert_WIFIdisabled_msg),getActivity());

				}
			}
		});
		addToFavourite.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				// Blocks a second insert of the same contact while this view lives. Rebuilding the
				// view reads the flag from the database again.
				if (cheakFavoriteContact) {
					
					Toast.makeText(getActivity(), "Already exist in favorite contact list", Toast.LENGTH_LONG).show();

				}else{
					Utils.checkDb_CreateTable(DBHelper.getInstance().openDatabase(),database,false);
					// The column list and the value list are in the same order, so the favorite
					// field goes into the IS_CONTACT column. Every value passes through sqlValue
					// so that quotes inside names cannot end a literal early.
					String queryInsert = "Insert into AllContact(id,uniqueId,firstName,lastName,title,name,type,phone,fax,locationDateTime,"+
							JsonTokens.IS_CONTACT + ",thumbnailImageURI,credentials,statusTypeName) "
					
							+ "values('" + sqlValue(proffessionId) + "'," + "'"+sqlValue(uniqueId)+"'," + "'"+sqlValue(firstName)+"'," + "'"+sqlValue(lastname)+"'," + "'"+sqlValue(name_title)+"'," + "'"+sqlValue(name)+"'," + "'"+sqlValue(user_type)+"'," +
												"'"+sqlValue(phoneNumber)+"'," +"'"+sqlValue(faxNumber)+"'," + "'"+sqlValue(location_DateTime)+"'," + "'"+sqlValue(favorite)+"'," + "'"+sqlValue(image_Url)+"'," + "'"+sqlValue(credential_name)+"'," +"'"+sqlValue(statusType)+"')";
					
					
					Log.i("INSERT_QUESRY",queryInsert);
					database.dbCreateInsert(queryInsert);
					// Set right after the insert, so a repeated tap hits the "already exist"
					// branch instead of inserting again.
					cheakFavoriteContact = true;

					Toast.makeText(getActivity(), "Added into favorite contact", Toast.LENGTH_LONG).show();

				}
				
			}
		});

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		((UserProfileFragment)getActivity().getSupportFragmentManager().findFragmentByTag("user_profile")).onDialogDismiss();
		super.onDestroyView();
	}

	private LoaderManager.LoaderCallbacks<JSONObject> addToContactLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {

		private ProgressDialog pdialog;

		@Override
		public Loader<JSONObject> onCreateLoader(int arg0, Bundle arg1) {

			// Held in a field so that onLoadFinished can dismiss it, whichever branch the result
			// takes.
			pdialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait));

			return new JSONLoader(getActivity(), JSONServiceURL.getAddContactURL(proffessionId),
					null, 0, "add_contact");
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> arg0) {

		}

		@Override
		public void onLoadFinished(Loader<JSONObject> arg0, JSONObject arg1) {
			// A TIMEOUT key, a FILE_NOT_FOUND key and a null result all show the same timeout
			// message.
			if (arg1 != null && arg1.has("TIMEOUT")) {

				Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg),
						Toast.LENGTH_SHORT).show();

			} else if (arg1 != null && arg1.has("FILE_NOT_FOUND")) {

				Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg),
						Toast.LENGTH_SHORT).show();

			}

			else if (arg1 != null) {
				try {
					// Only a status of EXCEPTION gives feedback, the first entry of "messages".
					// Any other status closes the dialog without a message.
					if (arg1.getString("status").toString().equalsIgnoreCase("EXCEPTION")) {
						Toast.makeText(getActivity(), arg1.getJSONArray("messages").getString(0), Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			} else {
				// Error...
				Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg),
						Toast.LENGTH_SHORT).show();

			}
			pdialog.dismiss();
			// Destroying the loader stops a cached result from being delivered again, and it lets
			// the next tap create a new request.
			getActivity().getSupportLoaderManager().destroyLoader(Loader);

		}
	};
}
