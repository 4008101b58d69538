/*
 * Runs a three-stage PIN change screen: the user types the current PIN into four one-digit boxes,
 * then a new PIN, then the new PIN again, and each time the fourth box fills the screen moves to
 * the next stage. The digits go into the shared StringBuilder sb, and count tracks how many boxes
 * are filled; onKeyUp, when called, uses both to undo the last digit. The submit button checks the
 * two new entries and restarts a loader that posts the old PIN, new PIN and user id. On an "OK"
 * status the new PIN is saved locally and a DLoader login request is built with loginHandler,
 * which stores the returned token and notifies the host activity.
 */
package com.telderio.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.CustomEditText;
import com.telderio.util.CustomToastView;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.LoginPinResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks only so that the submit button can route to onClick; the PIN boxes use their
 * own touch and text listeners.
 */
public class PinResetFragment extends Fragment implements View.OnClickListener {

  /**
   * Number of boxes filled in the current entry, 0 to 4. The text watchers raise it and onKeyUp
   * lowers it, and onKeyUp uses it to pick which box to clear and which index of sb to delete.
   */
  int count = 0;
  private static final String TAG = "PinResetFragment";

  private EditText pin1, pin2, pin3, pin4;
  private StringBuilder sb;
  private Button btnSubmitPin;
  /**
   * The stage is read from these strings: an empty oldPin means the current PIN is still being
   * asked for, an empty firstPin means the new PIN is, and otherwise the entry is the re-entry
   * stored in secondPin.
   */
  private String oldPin = "";
  /**
   * Loaded from the OFFLINE_DOCBEAT preferences in onCreateView and compared with the first
   * four-digit entry; when no PIN is stored it is "", which a completed entry never equals.
   */
  private String savedOldPin;
  private String firstPin = "";
  private String secondPin = "";
  private TextView tvHeader;
  /**
   * Loader id passed to restartLoader in onClick, so each submit replaces any earlier reset
   * request under the same id.
   */
  public int LOADER_RESET_PIN = 591541060;
  private SharedPreferences userDetailPrefs, userPref;
  /**
   * Used as the key both in the loader Bundle and in the JSON request body, unlike the "UserId"
   * key read from the USER_DETAIL preferences.
   */
  private final String USER_ID = "userId";
  private IAction loginHandler;

  /**
   * The host activity must implement this, because onAttach casts the activity to it.
   */
  interface OnPinChangeSuccessfully {
    public void onPinChanged();
  }

  private OnPinChangeSuccessfully mOnPinChangeSuccessfully;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the activity does not implement OnPinChangeSuccessfully.
    mOnPinChangeSuccessfully = (OnPinChangeSuccessfully) activity;

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * A no-argument Handler is bound to the Looper of the thread that builds the fragment. Only what
   * == 2, which loginHandler sends after a successful login, is handled: the keyboard is hidden
   * and the host is told the PIN changed.
   */
  private Handler handlerMakeStackPopFromActivity = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 2) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pin1.getWindowToken(), 0);
        mOnPinChangeSuccessfully.onPinChanged();

      }

    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    VSTLogger.d(TAG, "::onCreateView()");
    final ViewGroup rootView;
    // Both files are opened with MODE_MULTI_PROCESS; USER_DETAIL supplies the user id, and
    // OFFLINE_DOCBEAT holds the PIN, token and cached login data.
    userDetailPrefs = getActivity().getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
    userPref = getActivity().getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_MULTI_PROCESS);
    savedOldPin = userPref.getString("USER_DOCBEAT_PIN", "");

    // Both branches look up the same ids in the same inflated layout; only the cast differs.
    boolean isNexus = Build.MODEL.toString().toLowerCase().contains("nexus");
    rootView = (ViewGroup) inflater.inflate(R.layout.pin_reset_layout_nexus, container, false);
    // Must run before any load finishes, because onLoadFinished passes loginHandler to the
    // DLoader.
    createHandlers();
    if (isNexus) {

      pin1 = (CustomEditText) rootView.findViewById(R.id.txtpin1);
      pin2 = (CustomEditText) rootView.findViewById(R.id.txtpin2);
      pin3 = (CustomEditText) rootView.findViewById(R.id.txtpin3);
      pin4 = (CustomEditText) rootView.findViewById(R.id.txtpin4);
    } else {
      pin1 = (EditText) rootView.findViewById(R.id.txtpin1);
      pin2 = (EditText) rootView.findViewById(R.id.txtpin2);
      pin3 = (EditText) rootView.findViewById(R.id.txtpin3);
      pin4 = (EditText) rootView.findViewById(R.id.txtpin4);

    }

    // Each box shows '*' in place of its digit.
    pin1.setTransformationMethod(new MyPasswordTransformationMethod());
    pin2.setTransformationMethod(new MyPasswordTransformationMethod());
    pin3.setTransformationMethod(new MyPasswordTransformationMethod());
    pin4.setTransformationMethod(new MyPasswordTransformationMethod());

    btnSubmitPin = (Button) rootView.findViewById(R.id.pin_reset_btn_submit);
    btnSubmitPin.setOnClickListener(this);
    // Stays hidden until the first new PIN has been entered; the fourth box's watcher shows it.
    btnSubmitPin.setVisibility(View.GONE);
    pin1.setFocusableInTouchMode(true);
    pin2.setFocusableInTouchMode(true);
    pin3.setFocusableInTouchMode(true);
    pin4.setFocusableInTouchMode(true);

    tvHeader = (TextView) rootView.findViewById(R.id.pin_reset_enter_pin_to_verify);
    tvHeader.setText(getResources().getString(R.string.pin_old));
    sb = new StringBuilder();
    ((TextView) rootView.findViewById(R.id.txtHeader)).setText(getResources().getString(R.string.pin_security_change_pin));
    // Touching any PIN box moves focus to the first empty box and toggles the keyboard
    pin1.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
          if (pin1.getText().toString().equalsIgnoreCase("")) {
            pin1.requestFocus();
          } else if (pin2.getText().toString().equalsIgnoreCase("")) {
            pin2.requestFocus();
          } else if (pin3.getText().toString().equalsIgnoreCase("")) {
            pin3.requestFocus();
          } else if (pin4.getText().toString().equalsIgnoreCase("")) {
            pin4.requestFocus();
          }
          inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // Returning true consumes the touch, so the EditText's own touch handling does not run and
        // focus only moves to the first empty box chosen above.
        return true;
      }
    });
    pin2.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
          if (pin1.getText().toString().equalsIgnoreCase("")) {
            pin1.requestFocus();
          } else if (pin2.getText().toString().equalsIgnoreCase("")) {
            pin2.requestFocus();
          } else if (pin3.getText().toString().equalsIgnoreCase("")) {
            pin3.requestFocus();
          } else if (pin4.getText().toString().equalsIgnoreCase("")) {
            pin4.requestFocus();
          }
          inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return true;
      }
    });
    pin3.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
          if (pin1.getText().toString().equalsIgnoreCase("")) {
            pin1.requestFocus();
          } else if (pin2.getText().toString().equalsIgnoreCase("")) {
            pin2.requestFocus();
          } else if (pin3.getText().toString().equalsIgnoreCase("")) {
            pin3.requestFocus();
          } else if (pin4.getText().toString().equalsIgnoreCase("")) {
            pin4.requestFocus();
          }
          inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return true;
      }
    });
    pin4.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
          if (pin1.getText().toString().equalsIgnoreCase("")) {
            pin1.requestFocus();
          } else if (pin2.getText().toString().equalsIgnoreCase("")) {
            pin2.requestFocus();
          } else if (pin3.getText().toString().equalsIgnoreCase("")) {
            pin3.requestFocus();
          } else if (pin4.getText().toString().equalsIgnoreCase("")) {
            pin4.requestFocus();
          }
          inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return true;
      }
    });

    // Each watcher appends its box's text to sb and moves focus forward. Empty text, which
    // setText(null) produces, is ignored, so clearing the boxes adds nothing to sb. For example,
    // typing 1, 2, 3, 4 leaves sb as "1234" with count 4.
    pin1.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
          // sb is set to null after each completed stage, so the first digit of the next entry
          // creates a new builder here.
          if (sb == null) {
            sb = new StringBuilder();
          }
          sb.append(s.toString());
          pin2.requestFocus();
          count = 1;
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    pin1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the default editor-action handling in place.
        return false;

      }
    });

    pin2.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
          if (sb == null) {
            sb = new StringBuilder();
          }
          sb.append(s.toString());
          pin3.requestFocus();
          count = 2;
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    pin3.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
          if (sb == null) {
            sb = new StringBuilder();
          }
          sb.append(s.toString());
          pin4.requestFocus();
          count = 3;
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    pin4.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {

        // A digit in the fourth box completes an entry, and the branch below decides which stage
        // it belongs to.
        if (s.length() > 0) {
          if (sb == null) {
            sb = new StringBuilder();
          }
          sb.append(s.toString());
          count = 4;

          // Steps: verify old PIN, then enter new PIN, then re-enter new PIN
          if (oldPin.equalsIgnoreCase("")) {
            oldPin = sb.toString();
            btnSubmitPin.setVisibility(View.GONE);
            // Case-insensitive comparison makes no difference for digits.
            if (oldPin.equalsIgnoreCase(savedOldPin)) {
              tvHeader.setText(getString(R.string.pin_reset_enter_new));
              sb = null;
              // Clearing the box re-enters these watchers with empty text, which they skip. This
              // includes pin4 clearing itself from inside its own watcher.
              pin1.setText(null);
              pin2.setText(null);
              pin3.setText(null);
              pin4.setText(null);
              pin1.requestFocus();
            } else {

              // A wrong current PIN returns to the first stage.
              CustomToastView toast = new CustomToastView(getActivity(), -1, "PINs Do not match.");
              toast.setGravitiy(Gravity.CENTER, 0, 0);
              toast.show(Toast.LENGTH_LONG);

              tvHeader.setText(getString(R.string.pin_old));
              sb = null;
              pin1.setText(null);
              pin2.setText(null);
              pin3.setText(null);
              pin4.setText(null);

              // Clearing oldPin makes the next four digits count as the current PIN again.
              oldPin = "";
              pin1.requestFocus();
            }

          } else if (firstPin.equalsIgnoreCase("")) {
            firstPin = sb.toString();

            tvHeader.setText(getString(R.string.pin_reset_reenter_pin));
            sb = null;
            pin1.setText(null);
            pin2.setText(null);
            pin3.setText(null);
            pin4.setText(null);
            pin1.requestFocus();
            // Once shown, the button stays visible for the re-entry stage and after resetNewPIN.
            btnSubmitPin.setVisibility(View.VISIBLE);
          } else {
            // Every completed re-entry overwrites secondPin. Nothing is checked until the submit
            // button is clicked.
            secondPin = sb.toString();
          }
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    return rootView;
  }

  /**
   * Acts only on KEYCODE_DEL while sb holds digits. It clears the box at position count, refocuses
   * it and deletes the matching character. For example, with count 3 and sb "123", pin3 is
   * cleared, index 2 is removed to leave "12", and count becomes 2. The key is reported as handled
   * on every path.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (sb != null && sb.length() > 0) {
      if (keyCode == KeyEvent.KEYCODE_DEL) {
        if (count == 4) {
          // Clearing the last digit of the re-entry empties secondPin, so the submit button then
          // reports blank fields.
          if (secondPin.length() > 0) {
            secondPin = "";
          }
          pin4.setText(null);
          pin4.requestFocus();
          count = 3;
          sb.deleteCharAt(3);
        } else if (count == 3) {
          pin3.setText(null);
          pin3.requestFocus();
          count = 2;
          sb.deleteCharAt(2);
        } else if (count == 2) {
          pin2.setText(null);
          pin2.requestFocus();
          count = 1;
          sb.deleteCharAt(1);
        } else if (count == 1) {
          pin1.setText(null);
          pin1.requestFocus();
          count = 0;
          sb.deleteCharAt(0);
        }
      }

      return true;
    } else {
      return true;
    }

  }

  /**
   * Returns to the new-PIN stage and keeps the verified oldPin, so the current PIN is not asked
   * for again. The submit button keeps its visibility.
   */
  public void resetNewPIN() {
    firstPin = "";
    secondPin = "";

    tvHeader.setText(getString(R.string.pin_reset_enter_new));
    sb = null;
    pin1.setText(null);
    pin2.setText(null);
    pin3.setText(null);
    pin4.setText(null);
    pin1.requestFocus();
  }

  @Override
  public void onClick(View v) {
    // Checks run in order: both new entries non-empty, the entries equal each other, the new PIN
    // differs from the old one, and a connection is present. Only then is the request sent.
    if (v.getId() == R.id.pin_reset_btn_submit) {
      if (firstPin.length() > 0 && secondPin.length() > 0) {
        if (firstPin.equalsIgnoreCase(secondPin)) {
          // For example, with current PIN "1234" and both new entries "1234", the user sees the
          // toast and goes back to entering a new PIN.
          if (firstPin.equalsIgnoreCase(oldPin)) {
            CustomToastView toast = new CustomToastView(getActivity(), -1, "The New PIN cannot match the Existing PIN");
            toast.setGravitiy(Gravity.CENTER, 0, 0);
            toast.show(Toast.LENGTH_LONG);

            resetNewPIN();
          } else {
            // Reads the "UserId" key of the USER_DETAIL preferences; the value is sent under the
            // "userId" key.
            String email = userDetailPrefs.getString("UserId", "");
            if (email.length() == 0) {
              // No stored user id, fall back to the startup email
              email = StartupMgr.get().getEmail();

            }

            Bundle sendData = new Bundle();

            sendData.putString("newPIN", firstPin);
            sendData.putString("oldPIN", oldPin);
            sendData.putString(USER_ID, email);

            if (ConnectionDetector.isConnectingToInternet(getActivity()))
            {
                // Uses the activity's loader manager. restartLoader drops any earlier loader with
                // this id, so onCreateLoader builds a new request from sendData.
                getActivity().getSupportLoaderManager().restartLoader(LOADER_RESET_PIN, sendData, resetPinLoader);
            } else {
              // Without a connection no request is made, and the user gets the Wi-Fi alert.
              Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg), getActivity());
            }
          }

        } else {
          CustomToastView toast = new CustomToastView(getActivity(), -1, "PINs do not match.");
          toast.setGravitiy(Gravity.CENTER, 0, 0);
          toast.show(Toast.LENGTH_LONG);
          resetNewPIN();

        }
      } else {
        CustomToastView toast = new CustomToastView(getActivity(), -1, "Fields can't be blank");
        toast.setGravitiy(Gravity.CENTER, 0, 0);
        toast.show(Toast.LENGTH_LONG);
      }
    }
  }

  /**
   * Builds loginHandler, which handles the re-login result started in onLoadFinished.
   */
  private void createHandlers() {
    loginHandler = new IAction() {

      @Override
      public void doAction(Object data) {

        // instanceof is already false for null, so the null check adds nothing.
        if (data != null && data instanceof JSONObject) {
          final JSONObject jsonObject = (JSONObject) data;
          if (jsonObject != null && jsonObject.has("TIMEOUT")) {
            Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
          } else if (jsonObject != null && jsonObject.has("FILE_NOT_FOUND")) {
            Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
          } else if (jsonObject != null) {
            VSTLogger.i(TAG, "::createHandlers()::loginHandler() login successful.");

            JSONParse parse = new JSONParse();
            LoginPinResponse response = parse.Login(jsonObject);
            if (response.getStatus().equalsIgnoreCase("ok")) {
              VSTPrefMgr.setToken(response.getToken());

              VSTDataTransporter.get().setJSONObj(jsonObject.toString());
              VSTDataTransporter.get().setLoginPinResponse(response);
              VSTDataTransporter.get().setLoginPinData(jsonObject);

              Bundle sendData = new Bundle();
              sendData.putString("DOC_DATA", jsonObject.toString());
              VSTDataTransporter.get().setExtraPINLogin(sendData);
              // The raw login JSON, token and token expiration go to OFFLINE_DOCBEAT with apply,
              // which writes asynchronously.
              userPref.edit().putString("OFFLINE_DOCBEAT_LOGIN_DATA", jsonObject + "").putString("token", response.getToken())
                  .putString("tokenExpiration", response.getTokenExpiration()).apply();
              // Posting to the handler makes the keyboard hide and the onPinChanged call run as a
              // later message.
              handlerMakeStackPopFromActivity.sendEmptyMessage(2);

            }
          }
        }
        ((PinChangeActivity) getActivity()).pinChanged();
      }
    };
  }

  /**
   * onCreateLoader builds the request body, records the user id and shows a progress dialog.
   * onLoadFinished reads the result, saves the new PIN, starts the re-login and dismisses the
   * dialog.
   */
  private LoaderManager.LoaderCallbacks<JSONObject> resetPinLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
    // Set in onCreateLoader and dismissed in onLoadFinished.
    ProgressDialog pd;
    private String userId = "";

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
      JSONObject obj = new JSONObject();
      try {

        obj.put("oldPIN", args.getString("oldPIN"));
        // The assignment inside put keeps the user id for the re-login in onLoadFinished.
        obj.put(USER_ID, userId = args.getString(USER_ID));
        obj.put("newPIN", args.getString("newPIN"));
      } catch (Exception e) {
        VSTLogger.i(getClass().getSimpleName(), e.getMessage());
      }
      pd = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait));
      VSTLogger.i(TAG, "::resetPinLoader()::onCreateLoader() PIN Reset has been called.");
      return new JSONLoader(getActivity(), JSONServiceURL.resetwithNewPin(), obj, 2, "post_security_answer");
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> arg0, JSONObject data) {

      // TIMEOUT and FILE_NOT_FOUND get the same message. A status other than "OK", or a reply with
      // no status, shows nothing, and only the dialog is dismissed.
      if (data != null && data.has("TIMEOUT")) {
        Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
      } else if (data != null && data.has("FILE_NOT_FOUND")) {
        Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
      } else if (data != null && data.has("status")) {
        try {
          if (data.getString("status").equalsIgnoreCase("OK")) {
            VSTLogger.i(TAG, "::resetPinLoader()::onCreateLoader() PIN Reset successful.");
            CustomToastView toast = new CustomToastView(getActivity(), -1, "PIN changed successfully");
            toast.setGravitiy(Gravity.CENTER, 0, 0);
            toast.show(Toast.LENGTH_LONG);
            // commit writes synchronously, so the new PIN is saved before the re-login starts and
            // becomes savedOldPin the next time the view is created.
            userPref.edit().putString("USER_DOCBEAT_PIN", firstPin).commit();
            StringBuilder passwd = new StringBuilder(firstPin);
            // userId is null when the Bundle had no user id, so the stored "UserId" is used
            // instead.
            if (userId == null || userId.isEmpty()) {
              // No user id from the request, fall back to the stored one
              userId = userDetailPrefs.getString("UserId", "");
            }
            VSTLogger.i(TAG, "::resetPinLoader()::onCreateLoader() Re-authenticating.");
            // The login URL is built from the user id and the new PIN, and loginHandler is passed
            // as the DLoader's last argument.
            new DLoader(UtilityClass.getAppContext(), JSONServiceURL.LoginPinURL(userId, passwd), null, 1, "login", loginHandler);
          }
        } catch (JSONException e) {

          VSTLogger.e(getClass().getSimpleName(), e.getMessage());

        }
      }

      // Runs on every outcome, including null data and JSON errors.
      pd.dismiss();

    }

    // No reference to the loader's data is kept, so there is nothing to release.
    @Override
    public void onLoaderReset(Loader<JSONObject> arg0) {
    }
  };

  /**
   * The view reads '*' at every index while the length matches the typed text, so each filled box
   * shows exactly one asterisk.
   */
  public class MyPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
      return new PasswordCharSequence(source);
    }

    private class PasswordCharSequence implements CharSequence {
      private CharSequence mSource;

      public PasswordCharSequence(CharSequence source) {
        mSource = source; // Store char sequence
      }

      public char charAt(int index) {
        return '*'; // Mask every character
      }

      public int length() {
        return mSource.length(); // Return default
      }

      public CharSequence subSequence(int start, int end) {
        return mSource.subSequence(start, end); // Return default
      }
    }
  }

}
