/*
 * Shows the call-forwarding numbers for one user and one status color from a web service, and lets
 * the user pick a number, add one, retry its verification or delete it. Each server action has its
 * own loader id and LoaderCallbacks: onCreateLoader shows a progress dialog and builds a
 * JSONLoader for a service URL, and onLoadFinished checks for TIMEOUT or FILE_NOT_FOUND keys
 * before acting. Add and delete results reload the list, while a successful forwarding choice
 * posts message 2 to a static handler that calls the host's listener with position 0. The host
 * activity must implement OnPhoneNumberClickListener and supply the argument bundle, and isEdit is
 * shared between the header button and the adapter's row drawing.
 */
package com.telderio.callrouting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.telderio.wrapper.CallRouterNumber;

import java.util.List;

import org.json.JSONObject;

public class NumberDisplayFragment extends Fragment implements View.OnClickListener {
	private ImageView btnBack;
	private View.OnClickListener backBtnListner;
	/**
	 * Filled from the arguments in onCreate: name goes into every service URL, rowId marks the row
	 * that gets a check icon, and statustypeId is sent along with the chosen forwarding number.
	 */
	String name, statustypeId, colorSent, rowId;
	private Button btnAddContact;

	private ListView mMainListView;
	/**
	 * Each server action uses its own id, because restartLoader with an id that is already in use
	 * discards that loader; separate ids keep a list load from cancelling a pending add or delete.
	 */
	private int LOADER_CONTACT_NUMBERS = 213333;
	private int LOADER_SET_NUMBER_FORWARD = 205108;
	private int LOADER_ADD_NUMBERS = 2171765;
	private int LOADER_DELETE_NUMBERS = 34886517;

	private TextView empty_list_view;
	TextView btnHeaderRight;
	ContactNumberAdapter mContactNumberAdapter;
	/**
	 * Toggled by the header button and read by the adapter in getView to show or hide each row's
	 * delete icon; reset to false on every attach so the screen opens out of edit mode.
	 */
	boolean isEdit = false;

	/**
	 * Static so the static handler can reach it; set on attach and cleared on detach.
	 */
	static OnPhoneNumberClickListener mPhoneContactClickListener;

	/**
	 * Receives -1 when the add button is tapped and 0 once a forwarding number has been set
	 * successfully.
	 */
	public interface OnPhoneNumberClickListener {
		public void onPhoneListItemClicked(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity does not implement the listener
		// interface.
		mPhoneContactClickListener = (OnPhoneNumberClickListener) activity;
		isEdit = false;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Clears the shared static listener only if it still points at the departing activity, so
		// a listener registered by another attached instance is kept.
		if (mPhoneContactClickListener == getActivity()) {
			mPhoneContactClickListener = null;
		}
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, and the color must be present, since onCreateView
		// and the adapter call equalsIgnoreCase on it.
		colorSent = (String) getArguments().get(
				CallRoutingDashBoardActivity.COLOR);
		name = getArguments().getString("user_name");
		statustypeId = getArguments().getString("status");
		rowId = getArguments().getString("phone_number_id");

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again each time the fragment returns to
		// the foreground.
		if (ConnectionDetector.isConnectingToInternet(getActivity())) {
			loadContactNumberListData();
		} else {
			Utils.alertForWIFISettingsFinish(
					getString(R.string.alert_WIFIdisabled_title),
					getString(R.string.alert_WIFIdisabled_msg), getActivity());
		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle b) {
		// createHandlers must run before the back button is wired up; otherwise backBtnListner is
		// still null and the button does nothing.
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.number_list, container, false);
		createHandlers();

		this.mMainListView = (ListView) viewGroup
				.findViewById(R.id.contact_number_list_upd);
		btnBack = (ImageView) viewGroup.findViewById(R.id.viewHeaderButton);
		btnBack.setOnClickListener(backBtnListner);
		btnBack.setVisibility(View.VISIBLE);

		empty_list_view = (TextView) viewGroup
				.findViewById(R.id.empty_list_view);
		TextView headerText = (TextView) viewGroup.findViewById(R.id.txtHeader);
		// A color matching none of the three constants leaves the layout's own header text in
		// place.
		if (colorSent
				.equalsIgnoreCase(CallRoutingDashBoardActivity.COLOR_GREEN)) {
			headerText.setText("When Available Call");

		}
		if (colorSent.equalsIgnoreCase(CallRoutingDashBoardActivity.COLOR_RED)) {
			headerText.setText("When Busy Call");
		}
		if (colorSent
				.equalsIgnoreCase(CallRoutingDashBoardActivity.COLOR_GREY)) {
			headerText.setText("When Unavailable Call");
		}

		btnHeaderRight = (TextView) viewGroup
				.findViewById(R.id.btnHeaderButton);
		btnHeaderRight.setVisibility(View.VISIBLE);
		btnHeaderRight.setText("Edit");
		btnHeaderRight.setOnClickListener(this);
		btnAddContact = (Button) viewGroup.findViewById(R.id.btn_contact_add);
		btnAddContact.setOnClickListener(this);

		return viewGroup;
	}

	private void createHandlers() {
		backBtnListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		};
	}

	// Tells the hosting activity to pop back once a forwarding number was set
	private static Handler handlerMakeStackPopFromActivity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 2 acts, and the null check skips the callback when no activity is
			// attached.
			if (msg.what == 2 && mPhoneContactClickListener != null) {
				mPhoneContactClickListener.onPhoneListItemClicked(0);
				Log.d(getClass().getSimpleName(),
						"onload finished : handler called. setting the fragment.");
			}
		}
	};

	public void loadContactNumberListData() {

		// restartLoader drops any list load still running and always calls onCreateLoader again,
		// so each call issues a fresh request.
		getActivity().getSupportLoaderManager().restartLoader(
				LOADER_CONTACT_NUMBERS, null, contactNumberLoader);

	}

	/**
	 * The bundle keys must match those read back in setForwardingNumberLoader.onCreateLoader.
	 */
	public void setCallForwardingNumber(String statusTypeId,
			String forwardingNumberId) {

		Bundle b = new Bundle();

		b.putString("statusTypeId", statusTypeId);
		b.putString("forwardingNumberId", forwardingNumberId);
		getActivity().getSupportLoaderManager().restartLoader(
				LOADER_SET_NUMBER_FORWARD, b, setForwardingNumberLoader);

	}

	public void addNumberToContactList(String name, String number) {

		Bundle b = new Bundle();
		b.putString("name", name);
		b.putString("number", number);
		getActivity().getSupportLoaderManager().restartLoader(
				LOADER_ADD_NUMBERS, b, addContactNumberLoader);

	}

	public void deleteContactNumber(String numberID) {

		Bundle b = new Bundle();
		b.putString("numberID", numberID);
		getActivity().getSupportLoaderManager().restartLoader(
				LOADER_DELETE_NUMBERS, b, deleteContactNumberLoader);

	}

	/**
	 * Retrying verification resends the same name and number through the add request; its result
	 * then reloads the list.
	 */
	public void verifyDialog(final CallRouterNumber mCallRouterNumber) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				"Verification failed for this number. Should I try calling the number to verify it again?")
				.setCancelable(false)
				.setPositiveButton("Verfiy Again",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								addNumberToContactList(mCallRouterNumber.name,
										mCallRouterNumber.number);

							}
						})

				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The OK button also resends the add request for this number, so the list is reloaded when
	 * that request finishes.
	 */
	public void unVerifyDialog(final CallRouterNumber mCallRouterNumber) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Unverified Number");
		builder.setMessage(
				"We are currently calling this number to verify that it is valid. You can select it after it's verified.")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								addNumberToContactList(mCallRouterNumber.name,
										mCallRouterNumber.number);

							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The progress dialog is kept per callbacks object; dismissing a previous one before showing a
	 * new one stops dialogs from stacking when the list is reloaded quickly.
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> contactNumberLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		private ProgressDialog progressDialog;
		private ContactNumberBean mContactNumberBean;

		@Override
		public Loader<JSONObject> onCreateLoader(
				int arg0, Bundle arg1) {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			this.progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.please_wait));
			return new JSONLoader(getActivity(), JSONServiceURL
					.getForwardingNumbers(name), null, 1, "get_contact");
		}

		@Override
		public void onLoadFinished(
				Loader<JSONObject> arg0,
				JSONObject arg1) {
			JSONParse jParse = new JSONParse();

			// Both error keys show the same timeout message, and a null result shows nothing; in
			// every case the progress dialog is dismissed at the end.
			if (arg1 != null && arg1.has("TIMEOUT")) {
				Toast.makeText(getActivity(),
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if ((arg1 != null && arg1.has("FILE_NOT_FOUND"))) {
				Toast.makeText(getActivity(),
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if (arg1 != null) {
				mContactNumberBean = jParse.getContactNumberList(arg1);
				// Only an OK status builds a new adapter, which replaces the old one; isEdit is a
				// fragment field, so edit mode carries over to the new rows.
				if (mContactNumberBean.getStatus().equalsIgnoreCase("OK")) {
					
					mContactNumberAdapter = new ContactNumberAdapter(
							getActivity(), mContactNumberBean.getNumbers(),
							rowId, colorSent);
					mMainListView.setAdapter(mContactNumberAdapter);
					btnAddContact.setVisibility(View.VISIBLE);
				}
			}
			this.progressDialog.dismiss();

		}

		@Override
		public void onLoaderReset(
				Loader<JSONObject> arg0) {

		}
	};
	/**
	 * Reuses the contact-list parser to read the status field of the response to a forwarding
	 * change.
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> setForwardingNumberLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		private ProgressDialog progressDialog;
		private ContactNumberBean mContactNumberBean;

		@Override
		public Loader<JSONObject> onCreateLoader(
				int arg0, Bundle bundle) {
			this.progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.please_wait));
			
			return new JSONLoader(getActivity(), JSONServiceURL
					.setForwardingNumbers(name, bundle
							.getString("statusTypeId"), bundle
							.getString("forwardingNumberId")), null, 2,
					"match_contacts");
		}

		@Override
		public void onLoadFinished(
				Loader<JSONObject> arg0,
				JSONObject arg1) {
			JSONParse jParse = new JSONParse();

			if (arg1 != null && arg1.has("TIMEOUT")) {
				Toast.makeText(getActivity(),
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if ((arg1 != null && arg1.has("FILE_NOT_FOUND"))) {
				Toast.makeText(getActivity(),
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if (arg1 != null) {
				mContactNumberBean = jParse.getContactNumberList(arg1);
				if (mContactNumberBean.getStatus().equalsIgnoreCase("OK")) {
					// Message 2 is the only value the handler acts on; it then calls
					// onPhoneListItemClicked(0) on the host.
					handlerMakeStackPopFromActivity.sendEmptyMessage(2);

				}
			}
			this.progressDialog.dismiss();
		}

		@Override
		public void onLoaderReset(
				Loader<JSONObject> arg0) {

		}
	};

	private LoaderManager.LoaderCallbacks<JSONObject> addContactNumberLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		private ProgressDialog progressDialog;

		@Override
		public Loader<JSONObject> onCreateLoader(
				int arg0, Bundle arg1) {
			this.progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.please_wait));
			// If a put fails, the error is printed and the object keeps whatever keys were added
			// before the failure; the loader is built either way.
			JSONObject obj = null;
			try {
				obj = new JSONObject();
				obj.put("name", arg1.getString("name"));
				obj.put("number", arg1.getString("number"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new JSONLoader(getActivity(), JSONServiceURL
					.addForwardingNumbers(name), obj, 2,
					"get_forwarding_numbers");
		}

		@Override
		public void onLoadFinished(
				Loader<JSONObject> arg0,
				JSONObject arg1) {

			if (arg1 != null && arg1.has("TIMEOUT")) {
				Toast.makeText(getActivity(),
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if ((arg1 != null && arg1.has("FILE_NOT_FOUND"))) {
				Toast.makeText(getActivity(),
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if (arg1 != null) {

				// Any non-null response without error keys counts as done, since its status is not
				// checked; the list is then reloaded, or a Wi-Fi alert is shown when offline.
				if (ConnectionDetector.isConnectingToInternet(getActivity()))
					loadContactNumberListData();

				else
					Utils.alertForWIFISettingsFinish(
							getString(R.string.alert_WIFIdisabled_title),
							getString(R.string.alert_WIFIdisabled_msg),
							getActivity());
			}
			this.progressDialog.dismiss();

		}

		@Override
		public void onLoaderReset(
				Loader<JSONObject> arg0) {

		}
	};

	private LoaderManager.LoaderCallbacks<JSONObject> deleteContactNumberLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		private ProgressDialog progressDialog;

		@Override
		public Loader<JSONObject> onCreateLoader(
				int arg0, Bundle arg1) {
			this.progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.please_wait));

			// The number id travels in the URL, so no request body is sent for a delete.
			return new JSONLoader(getActivity(), JSONServiceURL
					.deleteForwardingNumbers(name, arg1.getString("numberID")),
					null, 3, "get_forwarding_numbers");
		}

		@Override
		public void onLoadFinished(
				Loader<JSONObject> arg0,
				JSONObject arg1) {

			if (arg1 != null && arg1.has("TIMEOUT")) {
				Toast.makeText(getActivity(),
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if ((arg1 != null && arg1.has("FILE_NOT_FOUND"))) {
				Toast.makeText(getActivity(),
						getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if (arg1 != null) {

				if (ConnectionDetector.isConnectingToInternet(getActivity()))
					loadContactNumberListData();
				else
					Utils.alertForWIFISettingsFinish(
							getString(R.string.alert_WIFIdisabled_title),
							getString(R.string.alert_WIFIdisabled_msg),
							getActivity());
			}
			this.progressDialog.dismiss();

		}

		@Override
		public void onLoaderReset(
				Loader<JSONObject> arg0) {

		}
	};

	/**
	 * Binds one row per CallRouterNumber. Each row gets a header strip colored from the status
	 * color, a status icon and a delete icon, and a tap on the row acts according to the number's
	 * status.
	 */
	public class ContactNumberAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		Activity mActivity;
		List<CallRouterNumber> mCallRouterNumberList;

		String mSelectedColor, selectedRowId;
		int drawableHeader;

		public ContactNumberAdapter(Activity mActivity,
				List<CallRouterNumber> mCallRouterNumberList, String rowIds,
				String colorSent) {
			this.mActivity = mActivity;
			this.mCallRouterNumberList = mCallRouterNumberList;
			this.mSelectedColor = colorSent;
			this.selectedRowId = rowIds;

			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// For example, GREEN picks the available drawable and GREY the unavailable one, while
			// RED or any other value falls through to the busy drawable.
			if (mSelectedColor
					.equalsIgnoreCase(CallRoutingDashBoardActivity.COLOR_GREEN)) {
				drawableHeader = R.drawable.rectangle_available;
			} else if (mSelectedColor
					.equalsIgnoreCase(CallRoutingDashBoardActivity.COLOR_GREY)) {
				drawableHeader = R.drawable.rectangle_unavailable;
			}

			else
				drawableHeader = R.drawable.rectangle_busy;

		}

		@Override
		public int getCount() {
			return this.mCallRouterNumberList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mCallRouterNumberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final Holder mHolder;
			// Rows are recycled: a new view stores its child views in a Holder tag, and a reused
			// view takes the Holder back from its tag, so lookups happen only once per view.
			if (view == null) {
				view = inflater.inflate(R.layout.contact_number_list_item,
						null);
				mHolder = new Holder();
				mHolder.topHeader = (TextView) view
						.findViewById(R.id.AvailableCall);
				mHolder.imageDeleteBtn = (ImageView) view
						.findViewById(R.id.contact_number_delete);
				mHolder.nameText = (TextView) view
						.findViewById(R.id.txtAvailableCallName);
				mHolder.description = (TextView) view
						.findViewById(R.id.txtAvailableCallNumber);
				mHolder.img = (ImageView) view.findViewById(R.id.img_available);

				view.setTag(mHolder);
			} else {
				mHolder = (Holder) view.getTag();
			}
			mHolder.nameText.setText(this.mCallRouterNumberList.get(position)
					.getName());
			mHolder.description
					.setText(Utils.convertToUSPhoneNumberFormat(this.mCallRouterNumberList
							.get(position).getNumber()));

			mHolder.topHeader.setBackground(mActivity.getResources()
					.getDrawable(drawableHeader));
			
			// Status codes match case-insensitively: "p" shows the pending icon, "f" shows the
			// failure icon, and any other value clears the icon so a recycled view does not keep
			// the old one. The check mark is then added only when the row's id equals
			// selectedRowId.
			if (this.mCallRouterNumberList.get(position).status
					.equalsIgnoreCase("p")) {
			  mHolder.img.setImageResource(R.drawable.call_routing_pending);
			} else if (this.mCallRouterNumberList.get(position).status.equalsIgnoreCase("f")) {
				mHolder.img.setImageResource(R.drawable.call_routing_failure);
			} else
			{
			   mHolder.img.setImageResource(0);
			   if (this.mCallRouterNumberList.get(position).getId()
						.equalsIgnoreCase(selectedRowId)) {
			    mHolder.img.setImageResource(R.drawable.call_routing_selection_check);
			 }
			}

			if (isEdit) {
				mHolder.imageDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				mHolder.imageDeleteBtn.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, so after recycling it captures the position of
			// the row currently shown.
			mHolder.imageDeleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Utils.customDialog(null, getString(R.string.confirmation_delete),
							getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Runs only after the user confirms; the id is read from the
									// list at the captured position when the button is pressed.
									deleteContactNumber(mCallRouterNumberList
											.get(position).id);
								}
							}, getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}, getActivity());
				}
			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CallRouterNumber item=(CallRouterNumber) getItem(position);
					// Status "A" sets this number as the forwarding target, and "F" offers to
					// verify it again; any other status, including the pending "p", shows the
					// unverified notice.
					if(item.status.equalsIgnoreCase("A"))
					{
						setCallForwardingNumber(
								statustypeId,
								((CallRouterNumber) getItem(position)).id);
					}
					else if(item.status.equalsIgnoreCase("F"))
					{
						verifyDialog(item);
					}
					else
					{
						unVerifyDialog(item);
					}

				}
			});

			return view;
		}

		private class Holder {
			TextView topHeader;
			TextView nameText;
			TextView description;
			ImageView imageDeleteBtn, img;
		}

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.btnHeaderButton) {
			if (mContactNumberAdapter != null) {
				// The header button toggles edit mode only once an adapter exists;
				// notifyDataSetChanged redraws the rows so getView shows or hides the delete
				// icons.
				isEdit = (isEdit) ? false : true;
				if (isEdit) {
					btnHeaderRight.setText("Done");
				} else {
					btnHeaderRight.setText("Edit");
				}
				mContactNumberAdapter.notifyDataSetChanged();
			}
		}

		else if (id == R.id.btn_contact_add) {
			// Position -1 tells the host that the add button was tapped, so it can start adding a
			// new number; the listener must be set, which holds while the fragment is attached.
			mPhoneContactClickListener.onPhoneListItemClicked(-1);
		}

	}

}
