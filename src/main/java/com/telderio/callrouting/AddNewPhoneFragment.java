/*
 * Collects a contact name and phone number, checks them and sends them to a forwarding-numbers web
 * service through a loader, then tells the host activity when the service accepts the number. A
 * press on the add button runs the checks, then addNumberToContactList tests connectivity and
 * restarts the loader with a bundle. The loader callbacks build the JSON request, show a progress
 * dialog, and on completion either show an error toast or post message 2 to the static handler,
 * which calls the attached activity. The arrow icon opens a single-choice list of preset names
 * loaded in onAttach.
 */
package com.telderio.callrouting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONServiceURL;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.CustomToastView;
import com.telderio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewPhoneFragment extends Fragment implements View.OnClickListener {
	
	Button btnAddPhone;
	private ImageView btnBack;
	private View.OnClickListener backBtnListner;
	/**
	 * Static, so it is shared by every instance; the static handler reads it and onDetach clears
	 * it.
	 */
	static OnAddPhoneNumberClickListener mOnAddPhoneNumberClickListener ;
	private String name;

	EditText edtName,edtPhone;
	ImageView imgArrowName;

	/**
	 * Filled from resources in onAttach and used as the items of the name picker dialog.
	 */
	String[] mStrPhoneNamesArray = null;
	/**
	 * Index of the last chosen preset, so the picker reopens with that item checked; it starts at
	 * 0, so the first option is checked the first time.
	 */
	int selectedPhoneNameItem = 0;
	/**
	 * Loader id passed to restartLoader, so a new request replaces any earlier one with this id.
	 */
	private int LOADER_ADD_NUMBERS = 153205;
	
	// Message 2 tells the activity that the number was added
	private static Handler handlerMakeStackPopFromActivity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                // Only message 2 is forwarded, and only while a host is attached; onDetach also
                // removes pending 2 messages, so a late result does not reach a detached activity.
                if (msg.what==2 && mOnAddPhoneNumberClickListener != null) {
                	mOnAddPhoneNumberClickListener .onAddPhoneClicked (0);
                        Log.d(getClass().getSimpleName(),"onload finished : handler called. setting the fragment." );
                }     
        }
	};
	
public interface OnAddPhoneNumberClickListener {
		public void onAddPhoneClicked (int intEdit);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement OnAddPhoneNumberClickListener, or this cast throws
		// ClassCastException. The field is static, so it holds whichever activity attached most
		// recently, until this fragment detaches.
		mOnAddPhoneNumberClickListener  = (OnAddPhoneNumberClickListener)activity;
		mStrPhoneNamesArray =  getActivity().getResources().getStringArray(R.array.phone_contact_options);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		handlerMakeStackPopFromActivity.removeMessages(2);
		mOnAddPhoneNumberClickListener = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding "user_name", or this throws; the
		// name is later used to build the service URL.
		name= getArguments().getString("user_name");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.add_phone_layout, container,
				false);
		// Must run before the back button is wired below, or backBtnListner would still be null
		// and the button would do nothing.
		createHandlers();
		

		btnBack = (ImageView) root.findViewById(R.id.viewHeaderButton);
		btnBack.setOnClickListener(backBtnListner);
		btnBack.setVisibility(View.VISIBLE);
		

		btnAddPhone = (Button) root.findViewById(R.id.addphone_btn_phone);
		btnAddPhone.setOnClickListener(this);
		
		TextView tvHeader = (TextView) root.findViewById(R.id.txtHeader);
		tvHeader.setText("Add Phone #");
		
		imgArrowName = (ImageView) root.findViewById(R.id.addphone_arrow_icon);
		imgArrowName.setOnClickListener(this);
		
		edtName  = (EditText) root.findViewById(R.id.addphone_edt_name);
		edtPhone  = (EditText) root.findViewById(R.id.addphone_edt_phonenumber);
		
		return root;
	}
	
	private void createHandlers() {
		backBtnListner =  new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager FragManager = getFragmentManager();
				// Pops this fragment when the back stack has entries; otherwise it falls back to
				// the activity's own back handling.
				if (FragManager!=null && FragManager.getBackStackEntryCount()>0){
					FragManager.popBackStack();
				}else{
					getActivity().onBackPressed();
				}
				
			}
		};
	}
	
	public void addNumberToContactList(String name, String number) {
		
		if (ConnectionDetector.isConnectingToInternet(getActivity())) {
			Bundle b = new Bundle();
			b.putString("name", name);
			b.putString("number", number);
			// The bundle given here reaches onCreateLoader, and restartLoader makes each press
			// send the current field values.
			getActivity().getSupportLoaderManager().restartLoader(LOADER_ADD_NUMBERS,
					b, addContactNumberLoader);
		}else{
			Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg), getActivity());
		}
		
	}

	private LoaderManager.LoaderCallbacks<JSONObject> addContactNumberLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		private ProgressDialog progressDialog;

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {
			// Kept in the callbacks object so onLoadFinished can dismiss it.
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.please_wait));
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("name", bundle.getString("name"));
				jsonObject.put("number", bundle.getString("number"));
			} catch (Exception e) {
				e.printStackTrace();

			}
			JSONLoader jsonLoader = new JSONLoader(getActivity(),
					JSONServiceURL.addForwardingNumbers(name), jsonObject,
					2, "get_forwarding_numbers");

			return jsonLoader;
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> arg0, JSONObject arg1) {
			// Marker keys are checked first, then the status field; a null result shows nothing
			// and only closes the dialog.
			if (arg1 != null && arg1.has("TIMEOUT")) {

				Toast.makeText(
						getActivity(),
						getString(R.string.timeout_ErrorMsg),
						Toast.LENGTH_SHORT).show();
			} else if (arg1 != null && arg1.has("FILE_NOT_FOUND")) {

				Toast.makeText(
						getActivity(),
						getString(R.string.invalid_phone_ErrorMsg),
						Toast.LENGTH_SHORT).show();
			} else if (arg1 != null) {
				try {
					// If "status" is missing, getString throws JSONException, which is only
					// logged, so no toast appears and the activity is not told.
					if (arg1.getString("status").equalsIgnoreCase("EXCEPTION")){
						Toast.makeText(getActivity(),
								"Please add a Valid number", Toast.LENGTH_SHORT)
								.show();
					}else{
						handlerMakeStackPopFromActivity.sendEmptyMessage(2);
					}
					

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} 
			// Runs on every result path, so the dialog opened in onCreateLoader is always closed.
			progressDialog.dismiss();
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> arg0) {

		}

	};
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
		case R.id.addphone_btn_phone:
			// The phone must be over 9 characters after trimming, counting any character:
			// "123456789" (9) fails, "1234567890" (10) passes.
			if(edtName.getText().toString().trim().length()!=0 &&  edtPhone.getText().toString().trim().length() > 9) {
				addNumberToContactList(edtName.getText().toString().trim(), edtPhone.getText().toString().trim());
			}else if(edtName.getText().toString().trim().length()==0) {
				CustomToastView customToast = new CustomToastView(getActivity(), -1, getString(R.string.addphone_alertmsg_for_name));
				customToast.setGravitiy(Gravity.CENTER, 0, 0);
		 		customToast.show();
	 		
			} else if(edtPhone.getText().toString().trim().length()<=9) {
				    
				// Reached only when the name is non-empty, because the empty-name branch comes
				// first; if both fields are invalid, only the name message shows.
				CustomToastView customToast = new CustomToastView(getActivity(), -1, getString(R.string.addphone_alertmsg_for_phone));
				customToast.setGravitiy(Gravity.CENTER, 0, 0);
		 		customToast.show();
			}
			break;
		
		case R.id.addphone_arrow_icon:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Choosing an item stores its index, copies that preset into the name field and closes
			// the dialog.
			builder.setSingleChoiceItems(mStrPhoneNamesArray, selectedPhoneNameItem, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedPhoneNameItem = which;
					edtName.setText(mStrPhoneNamesArray[selectedPhoneNameItem]);
					dialog.dismiss();

				}
			});
			
			AlertDialog alert = builder.create();
			
			alert.show();
			break;
		
		}
		
	}

}
