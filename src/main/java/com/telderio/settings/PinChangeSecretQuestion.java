/*
 * A fragment that asks the user to answer their stored security question before the PIN can be
 * changed. Tapping verify sends the question, the trimmed answer and the saved user id through a
 * loader that posts them as JSON to the security-answer service. On an OK status that carries a
 * token, the token is saved in the USER_DETAIL preferences, and a static handler tells the host
 * activity through OnPinSecurityAnswerComplete. The host is stored as that listener in onAttach
 * and cleared in onDetach. The forgot-answer link instead opens a prefilled help email.
 */
package com.telderio.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONServiceURL;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.util.CustomToastView;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PinChangeSecretQuestion extends Fragment implements View.OnClickListener
{

    /**
     * Loader id passed to restartLoader, so each verify tap drops any earlier loader with this id
     * and makes onCreateLoader run again.
     */
    private int LOADER_SECRET_ANSWER = 591611253;
    /**
     * These key strings name both the Bundle entries handed to the loader and the JSON fields in
     * the request body, so one constant keeps the two in step.
     */
    public String QUESTION = "question";
    public String ANSWER = "answer";
    public String USER_ID = "userid";
    private TextView mTvHeader;
    TextView mTvQuestionHeader;
    TextView mTvForgotAnswer;
    EditText edtTextAnswer;
    Button btnVerifyAnswer;
    private String userIdForContactNumbers;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences userDetailPrefs;

    /**
     * Static so the static handler below can reach it; it holds the host activity between onAttach
     * and onDetach.
     */
    static OnPinSecurityAnswerComplete mOnPinSecurityAnswerComplete;

    public interface OnPinSecurityAnswerComplete
    {
        void onPinSecurityAnswered();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement OnPinSecurityAnswerComplete; any other host makes this
        // cast throw ClassCastException.
        mOnPinSecurityAnswerComplete = (OnPinSecurityAnswerComplete)activity;
    }

    @Override
    public void onDetach()
    {
        // The field is shared by every instance, so it is cleared only while it still points at
        // this fragment's own activity.
        if (mOnPinSecurityAnswerComplete == getActivity()) {
            mOnPinSecurityAnswerComplete = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup mViewGroup = (ViewGroup)inflater.inflate(R.layout.pin_enter_security_question_layout, container,
                                                           false);

        mTvQuestionHeader = (TextView)mViewGroup.findViewById(R.id.pin_security_question_tv);
        mTvForgotAnswer = (TextView)mViewGroup.findViewById(R.id.pin_security_forgot_answer_tv);
        edtTextAnswer = (EditText)mViewGroup.findViewById(R.id.pin_securtiy_answer_edittext);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(edtTextAnswer);
        btnVerifyAnswer = (Button)mViewGroup.findViewById(R.id.pin_verify_answer_btn);
        mTvHeader = (TextView)mViewGroup.findViewById(R.id.txtHeader);
        mTvHeader.setText(getResources().getString(R.string.pin_security_change_pin));

        // The fragment must be created with arguments holding the question under
        // "security_question"; onClick reads the same key again to build the request.
        mTvQuestionHeader.setText(getArguments().getString("security_question"));
        btnVerifyAnswer.setOnClickListener(this);
        mTvForgotAnswer.setOnClickListener(this);

        return mViewGroup;
    }

    /**
     * Loader callbacks: onCreateLoader opens a progress dialog and builds the request, and
     * onLoadFinished reads the reply and closes that dialog.
     */
    private LoaderManager.LoaderCallbacks<JSONObject> securityAnswerLoader = new LoaderManager.LoaderCallbacks<JSONObject>(){
        private ProgressDialog progressDialog;
        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args)
        {
            // Opened here because restartLoader calls onCreateLoader on every verify tap, so each
            // request gets its own dialog.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait));

            JSONObject mJsonObject = new JSONObject();

            // A failed put is only printed, and the loader is still built from whatever fields
            // were added.
            try {
                mJsonObject.put(QUESTION, args.getString(QUESTION));
                mJsonObject.put(ANSWER, args.getString(ANSWER));
                mJsonObject.put(USER_ID, args.getString(USER_ID));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return new JSONLoader(getActivity(), JSONServiceURL.securityAnswer(), mJsonObject, 2,
                                  "post_security_answer");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject data)
        {
            // The TIMEOUT and FILE_NOT_FOUND markers both show the timeout message. A null reply
            // matches no branch and only closes the dialog.
            if (data != null && data.has("TIMEOUT")) {
                Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
            } else if (data != null && data.has("FILE_NOT_FOUND")) {
                Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
            } else if (data != null && data.has("status")) {
                try {
                    String status = data.getString("status");
                    // For example, a reply of {"status":"ok","token":"abc"} passes this
                    // case-insensitive check and stores "abc" under TOKEN. An OK reply without a
                    // token changes nothing on screen.
                    if (status.equalsIgnoreCase("OK")) {
                        if(data.has("token")){
                            userDetailPrefs = getActivity().getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE);
                            prefsEditor = userDetailPrefs.edit();
                            prefsEditor.putString("TOKEN", data.getString("token"));
                            // commit writes synchronously, so the token is stored before the host
                            // is told the answer was accepted.
                            prefsEditor.commit();
                            handlerMakeStackPopFromActivity.sendEmptyMessage(2);
                        }

                    } else {
                        // Only the first server message is shown. If "messages" is missing or
                        // empty, the JSONException is caught below and no dialog appears.
                        String message = data.getJSONArray("messages").getString(0);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Error");
                        builder.setMessage(message)
                               .setPositiveButton("OK", new DialogInterface.OnClickListener()
                               {
                                   public void onClick(DialogInterface dialog, int id)
                                   {

                                       dialog.dismiss();
                                   }
                               });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached on every path, including a null reply and caught exceptions, so the dialog
            // opened in onCreateLoader always closes.
            progressDialog.dismiss();
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader){

        }
    };

    // Notifies the host activity once the security answer has been accepted
    private static Handler handlerMakeStackPopFromActivity = new Handler(){
        // Message code 2 is the only one handled, and other codes are ignored. The null check
        // covers a reply that arrives after onDetach has cleared the listener.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2:
                    if (mOnPinSecurityAnswerComplete != null) {
                        mOnPinSecurityAnswerComplete.onPinSecurityAnswered();
                    }
                    Log.d(getClass().getSimpleName(), "onload finished : handler called. setting the fragment.");
                    break;

            }
        }
    };
    /**
     * Set from the "UserId" preference in the forgot-answer click just before loadFormattedEmail
     * reads it into the email body.
     */
    private String userName;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pin_verify_answer_btn:
                // An answer made only of spaces counts as empty and shows the toast. Otherwise the
                // trimmed text is what gets sent.
                if (edtTextAnswer.getText().toString().trim().length() > 0) {
                    // The user id is read from USER_DETAIL under "UserId", and defaults to an
                    // empty string when it was never saved.
                    userDetailPrefs = Objects.requireNonNull(getActivity()).getApplicationContext().
                                                                         getSharedPreferences("USER_DETAIL", getActivity().MODE_PRIVATE);
                    userIdForContactNumbers = userDetailPrefs.getString("UserId", "");

                    Bundle args = new Bundle();
                    args.putString(QUESTION, getArguments().getString("security_question"));
                    args.putString(ANSWER, edtTextAnswer.getText().toString().trim());
                    args.putString(USER_ID, userIdForContactNumbers);

                    // restartLoader starts a new request on every tap, even with the same answer,
                    // so the reply is never an older cached result.
                    getActivity().getSupportLoaderManager().restartLoader(LOADER_SECRET_ANSWER, args, securityAnswerLoader);
                } else {

                    CustomToastView mToast = new CustomToastView(getActivity(), -1, "Please specify your answer");
                    mToast.setGravitiy(Gravity.CENTER, 0, 0);
                    mToast.show(Toast.LENGTH_LONG);

                }
                break;
            // The prefs are read from the activity rather than from the application context as in
            // the verify branch, but both use the same USER_DETAIL file and key.
            case R.id.pin_security_forgot_answer_tv:
                SharedPreferences prefs =
                        Objects.requireNonNull(getActivity()).getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE);
                userName = prefs.getString("UserId", "");
                loadFormattedEmail();
        }
    }

    private void loadFormattedEmail()
    {
        // The message/rfc822 type limits the query to activities that handle email.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        if (!matches.isEmpty()) {

            for (ResolveInfo info : matches) {
                // Only entries whose package or activity name contains "gmail" are used. If none
                // match, tapping the link does nothing. The first match starts the intent.
                if (info.activityInfo.packageName.toLowerCase().contains("gmail") || info.activityInfo.name.toLowerCase()
                                                                                                            .contains(
                                                                                                                    "gmail")) {
                    String gmailTitle = "I forgot my security question answer";
                    String gmailText =
                            "Help! I have forgotten the answer of my security question!\nMy user name is \"" + userName + "\"." +
                            " I understand that you will get back to me when you receive this email.\n";

                    // The recipient comes from a string resource. Subject and body are set only
                    // once a matching app is found, and go only to that app's activity through
                    // setClassName.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_us_email_address)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, gmailTitle);
                    intent.putExtra(Intent.EXTRA_TEXT, gmailText);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    startActivity(intent);
                    break;
                }
            }
        }
    }

}
