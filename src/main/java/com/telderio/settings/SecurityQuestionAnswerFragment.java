/*
 * Shows the chosen security question, takes an answer and sends the question and the answer as
 * JSON through a JSONLoader to the change-security-question service for the UserId stored in
 * USER_DETAIL preferences. A status of "ok" marks security_question true in those preferences,
 * shows a toast and posts message 2 to a Handler. The Handler hides the keyboard and tells the
 * host activity, which must implement OnSecurityAnswerSubmission because onAttach casts it.
 * Timeout and file-not-found markers in the reply show an error toast instead.
 */
package com.telderio.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

public class SecurityQuestionAnswerFragment extends Fragment implements
		View.OnClickListener {

	private TextView mTvHeader;
	EditText mEditTextAnswer;
	TextView tvQuestionDisplayed;
	// to store values on the shared preferences on calling the webservice using the LoaderCallbacks
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences userDetailPrefs;
	public static final String SECURITY_QUESTION = "question";
	public static final String SECURITY_ANSWER = "answer";
	private final String SECURITY_QUESTION_KEY = "security_question";
	/**
	 * Callback to the container activity, notified once the answer has been saved
	 */
	OnSecurityAnswerSubmission mOnSecurityAnswerSubmission;
	/**
	 * Passed to restartLoader, which replaces any earlier loader with this id, so each Done tap
	 * sends a new request.
	 */
	private int LOADER_ANSWERS = 3416661;
	private LoaderManager.LoaderCallbacks<JSONObject> questionToAnswer = new LoaderManager.LoaderCallbacks<JSONObject>() {

		private ProgressDialog progressDialog;
		// Hides the fragment's field of the same name and is filled in onCreateLoader from the
		// same preferences file.
		private SharedPreferences userDetailPrefs;
		private String userIdForContactNumbers;

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {
			userDetailPrefs = getActivity().getApplicationContext().getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
			// An empty string is used when no UserId is stored.
			userIdForContactNumbers = userDetailPrefs.getString("UserId", "");
			// Shown when the loader is created and dismissed first thing in onLoadFinished.
			progressDialog = ProgressDialog.show(getActivity(), "",getString(R.string.please_wait));
			JSONObject json = new JSONObject();
			try {
				// The bundle always comes from onClick, which puts both keys in it.
				json.put(SECURITY_QUESTION, bundle.getString(SECURITY_QUESTION));
				json.put(SECURITY_ANSWER, bundle.getString(SECURITY_ANSWER));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new JSONLoader(getActivity(), JSONServiceURL.changeSecurityQuestion(userIdForContactNumbers), json, 0, "get_security_question");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
			progressDialog.dismiss();
			// A timeout and a missing file both show the same timeout message.
			if (data != null && data.has("TIMEOUT")) {
				Toast.makeText(getActivity(),
						getString(R.string.timeout_ErrorMsg),
						Toast.LENGTH_SHORT).show();
			} else {
				if (data != null && data.has("FILE_NOT_FOUND")) {
					Toast.makeText(getActivity(),
							getString(R.string.timeout_ErrorMsg),
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// A null reply or a status other than "ok" only dismisses the dialog; a
						// reply without "status" throws JSONException, which is caught and
						// printed.
						if (data != null && data.getString("status").equalsIgnoreCase("ok")) {
							prefsEditor.putBoolean(SECURITY_QUESTION_KEY, true);
							// commit writes synchronously, so the flag is stored before the screen
							// is popped.
							prefsEditor.commit();
							CustomToastView toast = new CustomToastView(
									getActivity(), -1,
									"Successfully Changed");
							toast.setGravitiy(Gravity.CENTER, 0, 0);
							toast.show(Toast.LENGTH_LONG);
							
							// The value 2 matches the only case handleMessage acts on.
							handlerMakeStackPopFromActivity.sendEmptyMessage(2);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement OnSecurityAnswerSubmission makes this cast throw
		// ClassCastException.
		mOnSecurityAnswerSubmission = (OnSecurityAnswerSubmission) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userDetailPrefs = getActivity().getApplicationContext().getSharedPreferences("USER_DETAIL",
				Context.MODE_MULTI_PROCESS);
		// The editor made here is the one the loader callback writes the security_question flag
		// through.
		prefsEditor = userDetailPrefs.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.security_question_input_layout, container,
				false);

		tvQuestionDisplayed = (TextView) rootView.findViewById(R.id.security_input_tv_question);
		tvQuestionDisplayed.setText(getArguments().getString(SecurityQuestionActivity.SELECTED_QUE));
		mTvHeader = (TextView) rootView.findViewById(R.id.txtHeader);
		mTvHeader.setText(getResources().getString(R.string.security_answer_title));
		mEditTextAnswer = (EditText) rootView.findViewById(R.id.security_input_editview_answer);
		TextView tvDone = (TextView) rootView.findViewById(R.id.btnHeaderButton);
		tvDone.setVisibility(View.VISIBLE);
		tvDone.setText("Done");
		tvDone.setOnClickListener(this);
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Brings up the keyboard so the answer can be typed at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		final int buttonId = v.getId();

		if (buttonId == R.id.btnHeaderButton) {
			String answer = mEditTextAnswer.getText().toString().trim();
			// An answer that is empty after trimming shows an alert instead of sending.
			if (answer.length() > 0) {
				if (ConnectionDetector.isConnectingToInternet(getActivity())) {
					Bundle bundle = new Bundle();
					bundle.putString(SECURITY_QUESTION,getArguments().getString(SecurityQuestionActivity.SELECTED_QUE));
					bundle.putString(SECURITY_ANSWER, mEditTextAnswer.getText().toString().trim());
					getActivity().getSupportLoaderManager().restartLoader(LOADER_ANSWERS,bundle, questionToAnswer);
				} else {
					// With no connection the user is sent a Wi-Fi settings alert and nothing is
					// sent.
					Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg), getActivity());
				}

			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Please provide an answer");
				alertDialog.setMessage("Your security question's answer must be provided in case you forgot your password.");
				alertDialog.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();
									}
								});
				alertDialog.create().show();
			}
		}
	}

	/**
	 * A Handler made with no Looper argument posts to the looper of the thread that creates the
	 * fragment.
	 */
	private Handler handlerMakeStackPopFromActivity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mEditTextAnswer.getWindowToken(), 0);
				// The host activity pops this fragment's back stack entry and finishes.
				mOnSecurityAnswerSubmission.onSecurityAnswerSubmitted();
				Log.d(getClass().getSimpleName(),
						"onload finished : handler called. setting the fragment.");
			}
		}
	};
	public interface OnSecurityAnswerSubmission {
		void onSecurityAnswerSubmitted();
	}
}
