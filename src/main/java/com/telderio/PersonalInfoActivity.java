/*
 * Profile editing screen that loads the current user's contact details, shows them in editable
 * fields and sends changes back to the server. When online, onCreate starts a loader that fetches
 * the details by staff ID, caches the raw JSON in the USER_DETAIL preferences and upserts a
 * StaffMap database row, then rebuilds the layout for the user type. When offline, UserProfileTask
 * rebuilds it from that cached JSON instead. The Done button posts the field values through a
 * second loader and writes them back to preferences. If a new photo was picked or taken and stored
 * as Base64 in profileImageInbase64, a third loader then uploads it, while a receiver registered
 * between onResume and onPause toggles an offline banner.
 */
package com.telderio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.loaders.UpdateOrgRulesTask;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.Utils;
import com.telderio.wrapper.LanguageDetail;
import com.telderio.wrapper.Specialties;
import com.telderio.wrapper.UserContactDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick method handles the specialty row, the language
 * row, the Done button and the profile photo, switching on the view id.
 */
public class PersonalInfoActivity extends MasterMenuScreenCustomActivity implements View.OnClickListener {

    private TextView tvHeader;
    private EditText etTitle;
    private RelativeLayout rl_Language;

    private TextView txtError;

    /**
     * userId comes from the UserId preference and forms the profile update URL; statusType is
     * refreshed from each parsed contact detail and feeds the picture upload body.
     */
    private String userId, statusType;
    private SharedPreferences.Editor prefsEditor;
    private View mainView;
    private EditText trainingSchool, trainingResidancy, trainingFollowShip;
    private EditText homePageUrl;
    private TextView selectedLanguage,selectedSpecialty;
    /**
     * Static, so the last loaded value is shared by every instance of this screen; set from
     * preferences in setUserDetail and setUiUpdate.
     */
    public static String EMAIL = "";
    private EditText emailID;
    private RelativeLayout offlineLayout;
    private EditText cell, officeStreet, officeStreet2, officeCity, officeState, officeZip, officePhone,
            officeFax;

    private EditText credential, practice_desc;
    private TextView txtPractice;
    private RelativeLayout rl_speciality;
    private TextView txtFirstName,txtLastName;
     ScrollView sv;
    /**
     * Latest parsed contact detail, shared by all three loader callbacks, the offline task,
     * setUiUpdate and profilePictureJson; it stays null until a fetch succeeds or the cached JSON
     * parses.
     */
    private UserContactDetail response;
    private String userContactDetails;
    private JSONObject userDetailJson;
    private SharedPreferences userDetailPrefs;
    /**
     * One parser reused by setUserDetail and the profile update callback; the other callbacks
     * create their own.
     */
    final JSONParse parser = new JSONParse();
    private Button done;
    /**
     * Static like EMAIL and refreshed from the FirstName and LastName preferences whenever the
     * user detail is read.
     */
    public static String FIRST_NAME = "", LAST_NAME = "";
    private DBHelper database;
    /**
     * type_physician holds the user type from the parsed response; "PhysicianUser", compared
     * case-insensitively, selects the physician layout, the extra request fields and the extra
     * preference keys.
     */
    private String type_physician, statusMessage, staffId;
    /**
     * Ids and names of the chosen specialties: filled from the response in setUiUpdate, replaced
     * wholesale by the chooser result, sent as specialtyIds and mirrored into preferences.
     */
    private ArrayList<Integer> selectedSpecialtyIdList = new ArrayList<Integer>();
    private ArrayList<String> selectedSpecialtyNameList = new ArrayList<String>();
    /**
     * Chosen language ids; the language chooser receives and returns ids only, and they are sent
     * as languageIds.
     */
    private ArrayList<Integer> selectedLanguageIdList = new ArrayList<Integer>();
    private static final String TAG = "PersonalInfoActivity";
    /**
     * Shared by the specialty and language choosers; onActivityResult tells their results apart by
     * the returned Activity extra, not by this code.
     */
    private static final int REQUESTCODE = 2;
    /**
     * Each of the three loader callbacks has its own id so they run independently; each callback
     * destroys its own id when finished, so the next initLoader creates a fresh request instead of
     * redelivering the previous result.
     */
    private int LOADER = 7569972;
    private int USER_LOADER = 7555221;
    private int CHANGE_PROFILE_PIC_LOADER = 7571811;
    /**
     * Relative photo path read from the ImageURL preference; it is always prefixed with
     * JSONServiceURL.BASE_URL before loading.
     */
    private String imageURL;
    private String picturePath;
    private ImageView ivProfile;
    /**
     * Request codes for the gallery and camera results, distinct from REQUESTCODE so
     * onActivityResult can route each result.
     */
    private static int RESULT_GALLARY_IMAGE = 3;
    private static int RESULT_CAMERA_IMAGE = 4;

    /**
     * Receiver instance recreated on every resume and released on every pause.
     */
    private PersonalInfoActivity.noNetworkConnection noNetwork;

    /**
     * Base64 JPEG of a newly chosen photo; while it is empty, a successful profile save ends with
     * a dialog and no picture upload is chained.
     */
    private String profileImageInbase64 = "";

    /**
     * Fetches the contact detail for a staff ID, caches it in preferences and the database, and
     * rebuilds the screen for the returned user type.
     */
    private LoaderManager.LoaderCallbacks<JSONObject> getContactDetailUserLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
        private ProgressDialog progressDialog;
        private boolean clickOnUpdate;

        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            // Cancelable, so the user can dismiss the wait dialog while the request keeps running.
            progressDialog = ProgressDialog.show(PersonalInfoActivity.this, "", getString(R.string
                    .please_wait));
            progressDialog.setCancelable(true);
            // UPDATE is false when called from onCreate; when true the reply is cached but the
            // layout is not rebuilt, which keeps any text the user has typed.
            clickOnUpdate = args.getBoolean("UPDATE");
            VSTLogger.i(TAG, "::getContactDetailUserLoader::onCreateLoader() Fetching contact" +
                    " details of StaffId=" + args.getString("ID"));
            String serviceName = JSONServiceURL.getContactDetailURL(args.getString("ID"));
            // No request body is sent; the reply comes back through onLoadFinished below.
            return new JSONLoader(PersonalInfoActivity.this, serviceName, null, 1, "get_contact");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> listLoader, JSONObject jsonArray) {
            // TIMEOUT and FILE_NOT_FOUND markers both produce the same timeout toast; a null reply
            // skips straight to the cleanup at the end.
            if (jsonArray != null && jsonArray.has("TIMEOUT")) {
                Toast.makeText(PersonalInfoActivity.this, getString(R.string.timeout_ErrorMsg), Toast
                        .LENGTH_SHORT).show();
            } else if (jsonArray != null && jsonArray.has("FILE_NOT_FOUND")) {
                Toast.makeText(PersonalInfoActivity.this, getString(R.string.timeout_ErrorMsg), Toast
                        .LENGTH_SHORT).show();
            } else if (jsonArray != null) {
                JSONParse parse = new JSONParse();
                response = parse.getContactDetailList(jsonArray);
                if (response != null) {
                    // Hands the parsed detail to UpdateOrgRulesTask, which runs on its own
                    // AsyncTask.
                    UpdateOrgRulesTask updateOrgRulesTask = new UpdateOrgRulesTask(response);
                    updateOrgRulesTask.execute(null, null);

                    // This raw JSON is what setUserDetail re-parses when the screen later opens
                    // without a network.
                    prefsEditor.putString("DETAILS_PERSONAL", jsonArray.toString());

                    // Upsert keyed by staffId: update the existing StaffMap row, otherwise insert
                    // a new row built from the same ContentValues.
                    Boolean useridAlreadyExisted = database.checkStaffId(response.getStaffId(), "StaffMap", "staffId");
                    if (useridAlreadyExisted) {
                        String[] whereValues = {response.getStaffId()};
                        ContentValues values = DBQueries.updateStaffMapProfile(response);
                        database.dbCreateUpdateBind(values, "StaffMap", "staffId=?",
                                whereValues);
                    } else {
                        ContentValues values = DBQueries.updateStaffMapProfile(response);
                        database.dbCreateInsertBind(values, "StaffMap");
                    }
                    statusType = response.getStatusTypeId();
                    // commit writes synchronously, so the cached JSON is on disk before the screen
                    // is rebuilt from it.
                    prefsEditor.commit();
                    type_physician = response.getType();
                }

                // Rebuilds the layout for the returned user type, which reinflates the views and
                // refills them from response and preferences.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!clickOnUpdate && response != null) setUiUpdate(response.getType());

                    }
                });
            }
            // destroyLoader drops the finished loader so a later initLoader with USER_LOADER
            // starts a new fetch rather than returning this result again.
            if (progressDialog != null) progressDialog.dismiss();
            getSupportLoaderManager().destroyLoader(USER_LOADER);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {

        }
    };

    /**
     * Sends the edited fields to the profile service and, on success, saves them locally and
     * optionally chains the photo upload.
     */
    private LoaderManager.LoaderCallbacks<JSONObject> updateProfileLoader = new LoaderManager
            .LoaderCallbacks<JSONObject>() {
        private ProgressDialog progressDialog;

        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            progressDialog = ProgressDialog.show(PersonalInfoActivity.this, "", getString(R.string
                    .please_wait));
            progressDialog.setCancelable(true);
            // The body is built from the fields at the moment the loader is created, so edits made
            // while the request is running are not sent.
            JSONObject jsonObject = updateProfile();
            String serviceName = JSONServiceURL.ProfileURL(userId);
            return new JSONLoader(PersonalInfoActivity.this, serviceName, jsonObject, 0, "get_updateProfile");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonArray) {
            if (jsonArray != null && jsonArray.has("TIMEOUT")) {
                Toast.makeText(PersonalInfoActivity.this, getString(R.string.timeout_ErrorMsg), Toast
                        .LENGTH_SHORT).show();
            } else if (jsonArray != null && jsonArray.has("FILE_NOT_FOUND")) {
                Toast.makeText(PersonalInfoActivity.this, getString(R.string.timeout_ErrorMsg), Toast
                        .LENGTH_SHORT).show();
            } else if (jsonArray != null) {
                // getUserProfile reduces the reply to a status string; any value containing OK
                // counts as success, anything else shows the retry alert.
                String passingString = parser.getUserProfile(jsonArray);
                if (passingString != null && passingString.contains("OK")) {
                    userDetailPrefs.getString("FirstName", "");
                    userDetailPrefs.getString("LastName", "");
                    userDetailPrefs.getString("StaffID", "");
                    progressDialog.dismiss();
                    // The saved values come from the on-screen fields, not from the server reply,
                    // so preferences match exactly what was submitted.
                    putDataInPreferance();
                    // A non-empty Base64 photo means a new picture was chosen; it is uploaded only
                    // after the text update succeeded, with UPDATE=true so the picture reply does
                    // not rebuild the layout.
                    if (profileImageInbase64 != null && !profileImageInbase64.
                            equalsIgnoreCase("")) {
                        if (ConnectionDetector.isConnectingToInternet(PersonalInfoActivity.this)) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("UPDATE", true);
                            getSupportLoaderManager().initLoader(CHANGE_PROFILE_PIC_LOADER, bundle,
                                    updateProfilePictureLoader);
                        } else {

                            // Without a connection the photo upload is not started and the user is
                            // offered the Wi-Fi settings alert instead.
                            Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title),
                                    getString(R.string.alert_WIFIdisabled_msg), PersonalInfoActivity.this);
                        }
                    } else {
                        // Without a new photo the flow ends here with the success dialog from
                        // Utils.alertDialogFinish.
                        Utils.alertDialogFinish("Updated Successfully", PersonalInfoActivity.this);
                    }
                } else {
                    progressDialog.dismiss();
                    Utils.alertDialog(
                            "Exception on updating,Please try again later",
                            PersonalInfoActivity.this);
                }
            }
            // Cleanup runs for every outcome, including null and timeout replies, and destroys
            // LOADER so the next Done tap sends a new request.
            getSupportLoaderManager().destroyLoader(LOADER);
            progressDialog.dismiss();
            hideSoftKeyboard();
        }

        // Hides the keyboard only when an EditText holds focus, then clears focus from whichever
        // view has it.
        private void hideSoftKeyboard() {
            if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
        }

        // Mirrors the submitted fields into USER_DETAIL under the same keys that setUserDetail and
        // setUiUpdate read back.
        private void putDataInPreferance() {
            prefsEditor.putString("FirstName", txtFirstName.getText().toString());
            prefsEditor.putString("LastName", txtLastName.getText().toString());
            prefsEditor.putString("UserId", userId);
            prefsEditor.putString("Email", emailID.getText().toString());
            prefsEditor.putString("Title", etTitle.getText().toString());
            prefsEditor.putString("Credential", credential.getText().toString());
            // Physician-only keys; for other user types these keys keep whatever values they had
            // before.
            if (type_physician.equalsIgnoreCase("PhysicianUser")) {
                prefsEditor.putString("Practice_Description", practice_desc.getText().toString());
                // Line breaks in the specialty text become #, so a multi-line selection is stored
                // on one line.
                prefsEditor.putString("SpecialityName", "" + selectedSpecialty.getText().toString().replaceAll("\n","#"));
                // Lists are stored through ArrayList.toString, so ids 3 and 7 are saved as the
                // text "[3, 7]", not as separate values.
                prefsEditor.putString("SpecialityId", "" + String.valueOf(selectedSpecialtyIdList));
                prefsEditor.putString("SpecialitySelectedNameList", "" + String.valueOf(selectedSpecialtyNameList));
                prefsEditor.putString("LanguageName", "" + selectedLanguage.getText().toString());
                prefsEditor.putString("LanguageSelectedIds", "" + String.valueOf(selectedLanguageIdList));
                prefsEditor.putString("TrainingSchool", trainingSchool.getText().toString());
                prefsEditor.putString("TrainingResidancy", trainingResidancy.getText().toString());
                prefsEditor.putString("TrainingFollowShip", trainingFollowShip.getText().toString());
                prefsEditor.putString("HomePageUrl", homePageUrl.getText().toString());
            }
            // Only the cell number is trimmed before saving; the office fields are stored exactly
            // as typed.
            prefsEditor.putString("Cell_Private", cell.getText().toString().trim());
            prefsEditor.putString("Office_Street", officeStreet.getText().toString());
            prefsEditor.putString("Office_Street_2", officeStreet2.getText().toString());
            prefsEditor.putString("Office_City", officeCity.getText().toString());
            prefsEditor.putString("Office_State", officeState.getText().toString());
            prefsEditor.putString("Office_Zip", officeZip.getText().toString());
            prefsEditor.putString("Office_Phone", officePhone.getText().toString());
            prefsEditor.putString("Office_Fax", officeFax.getText().toString());

            // A single commit writes all the keys above at once.
            prefsEditor.commit();
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {
            //nothing to do
        }
    };

    /**
     * Uploads the Base64 photo together with the status fields and caches the contact detail that
     * comes back.
     */
    private LoaderManager.LoaderCallbacks<JSONObject> updateProfilePictureLoader = new LoaderManager
            .LoaderCallbacks<JSONObject>() {
        private ProgressDialog dialog;
        private boolean clickOnUpdate;

        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            dialog = ProgressDialog.show(PersonalInfoActivity.this, "", "Please wait...");
            // UPDATE is true when the upload is chained from Done, which suppresses the layout
            // rebuild after the reply.
            clickOnUpdate = args.getBoolean("UPDATE");
            // profilePictureJson reads response, staffId, statusMessage and profileImageInbase64,
            // so all of them must already be set.
            JSONObject jsonObjectRequest = profilePictureJson();
            String serviceName = JSONServiceURL.statusUpdate();
            return new JSONLoader(PersonalInfoActivity.this, serviceName, jsonObjectRequest, 0,
                    "get_contact");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonArray) {
            if (jsonArray != null && jsonArray.has("TIMEOUT")) {
                Toast.makeText(PersonalInfoActivity.this, getString(R.string.timeout_ErrorMsg), Toast
                        .LENGTH_SHORT).show();
            } else if (jsonArray != null && jsonArray.has("FILE_NOT_FOUND")) {
                Toast.makeText(PersonalInfoActivity.this, getString(R.string.timeout_ErrorMsg), Toast
                        .LENGTH_SHORT).show();
            } else if (jsonArray != null) {
                JSONParse parse = new JSONParse();
                // The picture reply is parsed as a full contact detail, then cached and upserted
                // into StaffMap exactly like the initial fetch.
                response = parse.getContactDetailList(jsonArray);
                if (response != null) {
                    prefsEditor.putString("DETAILS_PERSONAL", jsonArray.toString());

                    Boolean useridAlreadyExisted = database.checkStaffId(response.getStaffId(), "StaffMap", "staffId");
                    if (useridAlreadyExisted) {
                        String[] whereValues = {response.getStaffId()};
                        ContentValues values = DBQueries.updateStaffMapProfile(response);
                        database.dbCreateUpdateBind(values, "StaffMap", "staffId=?",
                                whereValues);
                    } else {
                        ContentValues values = DBQueries.updateStaffMapProfile(response);
                        database.dbCreateInsertBind(values, "StaffMap");
                    }
                    statusType = response.getStatusTypeId();
                    prefsEditor.commit();
                    type_physician = response.getType();
                }
                // Skipped when the upload was chained from Done, so the just-saved fields stay on
                // screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!clickOnUpdate) setUiUpdate(response.getType());
                    }
                });
                if (response != null) {
                    // Stores the server's new image path so later reads of ImageURL load the
                    // uploaded photo.
                    prefsEditor.putString("ImageURL", response.getImageURI());
                    prefsEditor.commit();
                    Utils.alertDialog("Updated Successfully", PersonalInfoActivity.this);
                }
            } else {
                // A null reply reports failure and reloads the previously stored photo over the
                // local preview.
                Toast.makeText(PersonalInfoActivity.this, "Error in uploading", Toast.LENGTH_SHORT)
                        .show();
                RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL + imageURL, ivProfile, -1, options);
            }
            // Guarded because the dialog may already have been dismissed by the user, since other
            // dialogs here are cancelable.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            getSupportLoaderManager().destroyLoader(CHANGE_PROFILE_PIC_LOADER);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {

        }
    };

    /**
     * Binds every view field to the current mainView; it must run after each inflation, since
     * horizontalscroll replaces mainView and older references would point at discarded views.
     */
    private void initUI() {
        tvHeader = (TextView) mainView.findViewById(R.id.txtHeader);
        etTitle = (EditText) mainView.findViewById(R.id.title_et);

        offlineLayout = (RelativeLayout) mainView.findViewById(R.id.offlineHeader);
        txtError = (TextView) mainView.findViewById(R.id.txtoffline);

        done = (Button) mainView.findViewById(R.id.btnHeaderButton);
        ivProfile = (ImageView) mainView.findViewById(R.id.imgProfilePic);
        txtFirstName = (TextView) mainView.findViewById(R.id.first_name_tv);
        txtLastName = (TextView) mainView.findViewById(R.id.last_name_tv);
        credential = (EditText) mainView.findViewById(R.id.txt_credential);
        emailID = (EditText) mainView.findViewById(R.id.txt_email);

        practice_desc = (EditText) mainView.findViewById(R.id.txt_practiceDescription);
        txtPractice = (TextView) mainView.findViewById(R.id.practiceDescription);

        selectedSpecialty = (TextView) mainView.findViewById(R.id.txt_speciality);
        rl_speciality = (RelativeLayout) mainView.findViewById(R.id.relativeSpeciality);
        cell = (EditText) mainView.findViewById(R.id.txt_cell);
        officeStreet = (EditText) mainView.findViewById(R.id.txt_officeStreet);
        officeStreet2 = (EditText) mainView.findViewById(R.id.txt_officeStreet2);
        officeCity = (EditText) mainView.findViewById(R.id.txt_officeCity);
        officeState = (EditText) mainView.findViewById(R.id.txt_officeState);
        officeZip = (EditText) mainView.findViewById(R.id.txt_officeZip);
        officePhone = (EditText) mainView.findViewById(R.id.txt_office);
        officeFax = (EditText) mainView.findViewById(R.id.txt_fax);
        trainingSchool = (EditText) mainView.findViewById(R.id.txt_school);
        trainingResidancy = (EditText) mainView.findViewById(R.id.txt_residancy);
        trainingFollowShip = (EditText) mainView.findViewById(R.id.txt_followShip);
        homePageUrl = (EditText) mainView.findViewById(R.id.txt_url);
        selectedLanguage = (TextView) mainView.findViewById(R.id.txt_languague);
        rl_Language = (RelativeLayout) mainView.findViewById(R.id.relative_Languages);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same USER_DETAIL store that the loader callbacks read and write; one editor is kept and
        // reused for every write on this screen.
        userDetailPrefs = getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
        prefsEditor = userDetailPrefs.edit();

        // Status comment supplied by the caller; it is later sent as comment in the picture upload
        // body.
        statusMessage = getIntent().getExtras().getString("Comment");

        // The physician layout is shown first so all fields exist before any data arrives;
        // setUiUpdate reinflates for the real user type.
        horizontalscroll("PhysicianUser");
        if (ConnectionDetector.isConnectingToInternet(PersonalInfoActivity.this)) {
            // The fetch runs only when StringUtils.isSingleStaffId accepts the staffId preference;
            // otherwise the failure is logged and the fields stay empty.
            String staffIdOfUser = userDetailPrefs.getString("staffId", "");
            Bundle bundle = new Bundle();
            bundle.putString("ID", staffIdOfUser);
            bundle.putBoolean("UPDATE", false);
            if (StringUtils.isSingleStaffId(staffIdOfUser)) {
                VSTLogger.i(TAG, "::onCreate() Fetching contact details for StaffId=" + staffIdOfUser);
                getSupportLoaderManager().initLoader(USER_LOADER, bundle, getContactDetailUserLoader);
            } else {
                VSTLogger.e(TAG, "::onCreate() Failed to fetch the contact details of StaffId=" + staffIdOfUser);
            }

        } else {
            // Offline path: the task rebuilds the screen from the cached DETAILS_PERSONAL JSON
            // instead of the network.
            UserProfileTask userProfileTask = new UserProfileTask();
            userProfileTask.execute(this);
        }
        // Shared DBHelper that the loader callbacks use to upsert StaffMap rows.
        database = DBHelper.getDatabaseObj();
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Inflates the physician or general layout, installs it as the content view and rebinds every
     * field, so each call discards any text typed into the previous view.
     */
    private void horizontalscroll(String type_physician) {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (type_physician.equalsIgnoreCase("PhysicianUser")) {
            mainView = inflater.inflate(R.layout.personal_info_physician, null);
        } else {
            mainView = inflater.inflate(R.layout.personal_info, null);
        }
         sv= (ScrollView) mainView.findViewById(R.id.relativeLayoutTopScroll);

        // The header image acts as the close control through closeScreenListener.
        ImageView head = (ImageView) mainView.findViewById(R.id.viewHeaderButton);
        head.setVisibility(View.VISIBLE);
        head.setOnClickListener(closeScreenListener);
        setContentView(mainView);
        initUI();
        init(type_physician);
    }

    /**
     * Makes a field read-only: disabled, unfocusable, no input type and a grey background.
     */
    private void disableEt(EditText editText)
    {
        editText.setEnabled(false);
        editText.setFocusable(false);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setBackgroundColor(Color.parseColor("#d3d3d3"));
    }

    /**
     * Wires the listeners and header for a freshly inflated layout; it runs after initUI so all
     * the view fields are bound.
     */
    private void init(String type_physician) {

        tvHeader.setText("Edit Profile");

        rl_speciality.setOnClickListener(this);
        done.setText("Done");
        done.setOnClickListener(this);
        done.setVisibility(View.VISIBLE);

        if (type_physician.equalsIgnoreCase("PhysicianUser")) {
            // Only physicians get a clickable language row; the specialty row listener is set for
            // every type, though setUiUpdate hides that row for non-physicians.
            rl_Language.setOnClickListener(this);
        }

        // Image options shared by every RoundedPhotoBuilder call: stub image while loading, memory
        // and disk caching and exact scaling.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.missing_profile)
                .cacheInMemory().imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc().build();

        ivProfile.setOnClickListener(this);

        // The offline banner starts out matching the current connectivity; the broadcast receiver
        // keeps it updated afterwards.
        if (ConnectionDetector.isConnectingToInternet(PersonalInfoActivity.this)){
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        // Delayed by 500 ms so the scroll to the top happens after the newly set content view has
        // had time to lay out.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sv.scrollTo(0,0);
            }
        },500);

    }

    /**
     * Runs on the UserProfileTask background thread and only copies preferences into fields; no
     * view is touched here.
     */
    private void setUserDetail() {

        FIRST_NAME = userDetailPrefs.getString("FirstName", "");
        LAST_NAME = userDetailPrefs.getString("LastName", "");
        EMAIL = userDetailPrefs.getString("Email", "");
        userId = userDetailPrefs.getString("UserId", "");

        imageURL = userDetailPrefs.getString("ImageURL", "");
        Log.i("PERSONAl ONFo", imageURL);
        staffId = userDetailPrefs.getString("StaffID", "");

        // Without cached DETAILS_PERSONAL, or when that JSON fails to parse, response keeps its
        // previous value, so onPostExecute skips the UI fill if it is still null.
        if (userDetailPrefs.contains("DETAILS_PERSONAL")) {
            userContactDetails = userDetailPrefs.getString("DETAILS_PERSONAL", "");
            try {
                userDetailJson = new JSONObject(userContactDetails);
                response = parser.getContactDetailList(userDetailJson);
                statusType = response.getStatusTypeId();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.relativeSpeciality:
                // The chooser receives the current selections so it can show them as already
                // checked.
                Intent in2 = new Intent(PersonalInfoActivity.this, ActivityGetSpecialties.class);
                Bundle bundle2 = new Bundle();
                bundle2.putIntegerArrayList("selectedSpecialtyIdList", selectedSpecialtyIdList);
                bundle2.putStringArrayList("selectedSpecialtyNameList",  selectedSpecialtyNameList);
                in2.putExtras(bundle2);
                startActivityForResult(in2, REQUESTCODE);
                break;

            // initLoader is given null args because updateProfileLoader reads the fields directly
            // and never the bundle.
            case R.id.btnHeaderButton:
                if (ConnectionDetector.isConnectingToInternet(PersonalInfoActivity.this))
                    getSupportLoaderManager().initLoader(LOADER, null, updateProfileLoader);
                else
                    Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title),
                            getString(R.string.alert_WIFIdisabled_msg), PersonalInfoActivity.this);
                break;

            case R.id.relative_Languages:

                // Same request code as the specialty chooser; the result is routed by its Activity
                // extra.
                Intent inLang = new Intent(PersonalInfoActivity.this, LanguagesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("selectedLanguageIdList", selectedLanguageIdList);
                inLang.putExtras(bundle);
                startActivityForResult(inLang, REQUESTCODE);
                break;

            case R.id.imgProfilePic:
                changeProfilePicDialog();
                break;

            default:
                break;

        }

    }

    /**
     * Three-button dialog; each button dismisses it first, and the library and camera buttons
     * start activities whose results return to onActivityResult under their own request codes.
     */
    private void changeProfilePicDialog() {
        final Dialog dialog = new Dialog(PersonalInfoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_change_dialog);
        Button btnLibrary = (Button) dialog.findViewById(R.id.btnLibrary);
        btnLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Picks from the shared image collection; the returned content Uri is resolved to
                // a file path in onActivityResult.
                Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pictureActionIntent, RESULT_GALLARY_IMAGE);
            }
        });
        Button btnCamera = (Button) dialog.findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The capture intent carries no output Uri, so the result holds only a small
                // Bitmap in the data extra, which setTakePicture reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, RESULT_CAMERA_IMAGE);

            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the whole screen for a user type and refills every field from preferences and
     * response.
     */
    public void setUiUpdate(String type_physician) {
        horizontalscroll(type_physician);

        // Reloads identity values, including userId for the update URL and staffId for the picture
        // upload, from preferences.
        FIRST_NAME = userDetailPrefs.getString("FirstName", "");
        LAST_NAME = userDetailPrefs.getString("LastName", "");
        EMAIL = userDetailPrefs.getString("Email", "");
        userId = userDetailPrefs.getString("UserId", "");
        imageURL = userDetailPrefs.getString("ImageURL", "");
        staffId = userDetailPrefs.getString("StaffID", "");

        txtFirstName.setText(FIRST_NAME);
        txtLastName.setText(LAST_NAME);
        // The photo URL is BASE_URL plus the stored relative path, with missing_profile shown
        // until it loads.
        RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL + imageURL, ivProfile,
                R.drawable.missing_profile,
                options);
        // Server text "null" is treated like a missing value and shown as empty; the same rule
        // repeats for every field below.
        if (response != null) {
            if (response.getTitle() != null && !response.getTitle().equalsIgnoreCase("null")){
                etTitle.setText("" + response.getTitle());
            } else {
                etTitle.setText("");
            }

            if (response.getCredentials() != null && !response.getCredentials().equalsIgnoreCase("null")){
                credential.setText("" + response.getCredentials());
            } else {
                credential.setText("");
            }

            if (response.getPracticeDescription() != null && !response.getPracticeDescription().equalsIgnoreCase("null")){
                practice_desc.setText("" + response.getPracticeDescription());
            } else {
                practice_desc.setText("");
            }

            if (response.getCellNumber() != null && !response.getCellNumber().equalsIgnoreCase("null")){
                cell.setText("" + response.getCellNumber());
            } else {
                cell.setText("");
            }

            if (response.getPrimaryEmail() != null && !response.getPrimaryEmail().equalsIgnoreCase("null")){
                emailID.setText("" + response.getPrimaryEmail());
            } else {
                emailID.setText("");
            }

            if (response.getOffstreet() != null && !response.getOffstreet().equalsIgnoreCase("null")){
                officeStreet.setText("" + response.getOffstreet());
            } else {
                officeStreet.setText("");
            }

            if (response.getOffstreet_2() != null && !response.getOffstreet_2().equalsIgnoreCase("null")){
                officeStreet2.setText("" + response.getOffstreet_2());
            } else {
                officeStreet2.setText("");
            }

            if (response.getOffcity() != null && !response.getOffcity().equalsIgnoreCase("null")){
                officeCity.setText("" + response.getOffcity());
            } else {
                officeCity.setText("");
            }

            if (response.getOffstate() != null && !response.getOffstate().equalsIgnoreCase("null")){
                officeState.setText("" + response.getOffstate());
            } else {
                officeState.setText("");
            }

            if (response.getOffzip() != null && !response.getOffzip().equalsIgnoreCase("null")){
                officeZip.setText("" + response.getOffzip());
            } else {
                officeZip.setText("");
            }

            if (response.getOfficeNumber() != null && !response.getOfficeNumber().equalsIgnoreCase("null")){
                officePhone.setText("" + response.getOfficeNumber());
            } else {
                officePhone.setText("");
            }

            if (response.getOfffax() != null && !response.getOfffax().equalsIgnoreCase("null")){
                officeFax.setText("" + response.getOfffax());
            } else {
                officeFax.setText("");
            }


            // Physician-only fields; the else branch hides the practice description and specialty
            // views for every other type.
            if (type_physician.equalsIgnoreCase("PhysicianUser")) {

                if (response.getMedicalSchool() != null && !response.getMedicalSchool()
                        .equalsIgnoreCase("null")){
                    trainingSchool.setText("" + response.getMedicalSchool());
                } else {
                    trainingSchool.setText("");
                }


                if (response.getResidency() != null && !response.getResidency()
                        .equalsIgnoreCase("null")){
                    trainingResidancy.setText("" + response.getResidency());
                } else {
                    trainingResidancy.setText("");
                }


                if (response.getFellowship() != null && !response.getFellowship()
                        .equalsIgnoreCase("null")){
                    trainingFollowShip.setText("" + response.getFellowship());
                } else {
                    trainingFollowShip.setText("");
                }

                if (response.getWebsite() != null && !response.getWebsite()
                        .equalsIgnoreCase("null")){
                    homePageUrl.setText("" + response.getWebsite());
                } else {
                    homePageUrl.setText("");
                }


                String specialtyString = "";

                ArrayList<Specialties> specialytyList = response.getSpecialties();
                // Names are joined with commas and each id is appended to the selection lists;
                // specialties Cardiology (id 5) and Surgery (id 9) give "Cardiology,Surgery" with
                // ids [5, 9]. Ids must be decimal strings or Integer.parseInt throws.
                if (specialytyList != null && specialytyList.size() > 0) {
                    specialtyString = response.getSpecialties().get(0).getSpecialtyName().toString();

                    selectedSpecialtyIdList.add(Integer.parseInt(response.getSpecialties().get(0).getSpecialtyId()));
                    selectedSpecialtyNameList.add(response.getSpecialties().get(0).getSpecialtyName().toString());
                    for (int i = 1; i < specialytyList.size(); i++) {
                        specialtyString = specialtyString + "," + response.getSpecialties().get(i).getSpecialtyName().toString();

                        selectedSpecialtyIdList.add(Integer.parseInt(response.getSpecialties().get(i).getSpecialtyId()));
                        selectedSpecialtyNameList.add(response.getSpecialties().get(i).getSpecialtyName().toString());
                    }
                }

                if (specialtyString != null && !specialtyString.equalsIgnoreCase("null")){
                    selectedSpecialty.setText("" + specialtyString);
                } else {
                    selectedSpecialty.setText("");
                }

                String languageString = "";

                ArrayList<LanguageDetail> languageList = response.getLanguages();
                // Languages are joined the same way; only their ids are kept, matching what
                // LanguagesActivity receives.
                if (languageList != null && languageList.size() > 0) {
                    languageString = response.getLanguages().get(0).getLanguageName();
                    selectedLanguageIdList.add(Integer.parseInt(response.getLanguages().get(0).getLanguageId()));
                    for (int i = 1; i < languageList.size(); i++) {
                        languageString = languageString + "," + response.getLanguages().get(i)
                                .getLanguageName().toString();
                        selectedLanguageIdList.add(Integer.parseInt(response.getLanguages().get(i).getLanguageId()));
                    }
                }

                if (languageString != null && !languageString.equalsIgnoreCase("null")){
                    selectedLanguage.setText("" + languageString);
                } else {
                    selectedLanguage.setText("");
                }

            } else {
                practice_desc.setVisibility(View.GONE);
                txtPractice.setVisibility(View.GONE);
                rl_speciality.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offline loader: reads cached preferences in the background, then fills the UI on the main
     * thread.
     */
    public class UserProfileTask extends AsyncTask<Context, Object, Object> {

        private ProgressDialog progressDialog;

        public UserProfileTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable like the other wait dialogs; cancelling does not stop the task.
            progressDialog = ProgressDialog.show(PersonalInfoActivity.this, "", getString(R.string
                    .please_wait));
            progressDialog.setCancelable(true);
        }

        @Override
        protected Object doInBackground(Context... params) {
            // Only setUserDetail runs off the main thread, since it touches preferences and JSON
            // but no views.
            setUserDetail();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The UI fill is skipped when nothing was cached, leaving the initially inflated
            // physician layout empty.
            if (response != null) {
                type_physician = response.getType();
                setUiUpdate(response.getType());
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Turns a picked image into a preview and, for local files, into the Base64 string that the
     * Done flow later uploads.
     */
    private void changeProfilePicture(String picturePath) {
        if (picturePath != null) {
            // Paths containing http are only displayed through the image loader; no Base64 is
            // produced, so no photo upload follows.
            if (picturePath.contains("http")) {
                ProgressDialog dialog = ProgressDialog.show(this, "", getString(R
                        .string.please_wait));
                loadPicasaImageFromGallary(picturePath, dialog);
                dialog.dismiss();
            } else {
                Bitmap bm;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the image dimensions, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picturePath, options);

                // Target box is 150 wide by 100 high; a 3000x2000 photo gives round(2000/100)=20
                // and round(3000/150)=20, so inSampleSize is 20.
                float inSampleSize = calculateInSampleSize(options, 150, 100);

                // Second pass decodes the real pixels at the reduced sample size.
                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) inSampleSize;
                bm = BitmapFactory.decodeFile(picturePath, options);

                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(picturePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Unreadable EXIF data is treated as an unrotated image
                int orientation = ei != null
                        ? ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        : ExifInterface.ORIENTATION_NORMAL;
                // Only 90, 180 and 270 degree orientations are corrected; every other EXIF value
                // leaves the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bm = Utils.RotateBitmap(bm, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bm = Utils.RotateBitmap(bm, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bm = Utils.RotateBitmap(bm, 270);
                        break;
                }
                // Encodes as JPEG at quality 100; when decoding failed and bm is null nothing is
                // written and the stream stays empty.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (bm != null) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }

                byte[] byte_arr = stream.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks; this string becomes
                // base64Bytes in the upload body.
                this.profileImageInbase64 = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                // The preview loads the local file directly, so it shows the original file rather
                // than the rotated, downsampled copy.
                RoundedPhotoBuilder.loadPhoto("file://" + picturePath, this.ivProfile, -1, this.options);
            }
        } else {
            // A null path, for example when the media query finds no file path, only shows a toast
            // and leaves any earlier photo choice in place.
            Toast.makeText(getApplication(), "Select another image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns 1 when the image already fits both bounds, otherwise the smaller of the rounded
     * height and width ratios, so neither side shrinks much below its target. 400x300 against
     * 150x100 gives round(3.0)=3 and round(2.67)=3, so 3; 1000x200 gives 2 and 7, so 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }

    /**
     * Shows the remote image in ivProfile with the shared display options; nothing is encoded for
     * upload.
     */
    private void loadPicasaImageFromGallary(final String uri, final ProgressDialog dialog) {
        RoundedPhotoBuilder.loadPhoto(uri, this.ivProfile, -1, options);
    }

    /**
     * Encodes the camera thumbnail to Base64 for upload and sizes the preview as a fraction of the
     * screen.
     */
    private void setTakePicture(Bitmap bitmap) {
        Bitmap image = Bitmap.createBitmap(bitmap);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        this.profileImageInbase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int w = 0;
        int h = 0;
        // Wide non-square images get a third of the screen width by a sixth of its height, square
        // or tall ones a quarter by a fifth; on a 1080x1920 screen that is 360x320 versus 270x384.
        if (image.getWidth() >= image.getHeight()) {
            if (image.getWidth() == image.getHeight()) {
                w = width / 4;
                h = height / 5;
            } else {
                w = width / 3;
                h = height / 6;
            }
        } else {
            w = width / 4;
            h = height / 5;
        }
        ivProfile.getLayoutParams().width = w;
        ivProfile.getLayoutParams().height = h;
        ivProfile.requestLayout();
        ivProfile.setImageBitmap(image);
    }

    /**
     * Builds the picture upload body: status comment, numeric status type, staff id and the photo
     * bytes with a MIME type.
     */
    private JSONObject profilePictureJson() {

        JSONObject jsonObject = new JSONObject();
        JSONObject profilePictureObject = new JSONObject();

        try {
            // A missing or "null" status type from the server falls back to "0"; any other value
            // must be a decimal integer or parseInt throws.
            if (response.getStatusTypeId() != null && !response.getStatusTypeId()
                    .equalsIgnoreCase("null")) {
                statusType = response.getStatusTypeId();
            } else {
                statusType = "0";
            }

            int status;
            if (statusType != null && !statusType.equalsIgnoreCase("null")) {
                status = Integer.parseInt(statusType);
            } else {
                status = 0;
            }

            jsonObject.put("comment", statusMessage);
            jsonObject.put("statusTypeID", status);
            // staffId comes from the StaffID preference and must be numeric; Long.parseLong throws
            // NumberFormatException, which the JSONException handler below does not catch.
            jsonObject.put("coveringPhysicianID", Long.parseLong(staffId));

            // The MIME type is a fixed label sent with the Base64 bytes, whatever encoding
            // produced them.
            profilePictureObject.put("mimeType", "image/png");
            profilePictureObject.put("base64Bytes", this.profileImageInbase64);

            jsonObject.put("profilePicture", profilePictureObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the profile update body from the current field values and selection lists; a
     * JSONException is printed and the partly filled object is still returned.
     */
    private JSONObject updateProfile() {

        JSONObject jsonObject = new JSONObject();
        JSONObject placeDiscrimObject = new JSONObject();
        JSONArray specIdsArray = new JSONArray();
        JSONArray langIdsArray = new JSONArray();

        try {
            // Ids are copied by index, so the JSON arrays keep the order in which they were
            // selected.
            if (selectedSpecialtyIdList != null) {
                for (int i = 0; i < selectedSpecialtyIdList.size(); i++) {
                    specIdsArray.put(i, selectedSpecialtyIdList.get(i));
                }
            }
            if (selectedLanguageIdList != null) {
                for (int i = 0; i < selectedLanguageIdList.size(); i++) {
                    langIdsArray.put(i, selectedLanguageIdList.get(i));
                }
            }

            // Every text value is trimmed before sending, unlike most of the values written to
            // preferences afterwards.
            jsonObject.put("title", etTitle.getText().toString().trim());
            jsonObject.put("firstName", txtFirstName.getText().toString().trim());
            jsonObject.put("lastName", txtLastName.getText().toString().trim());
            jsonObject.put("credentials", credential.getText().toString().trim());
            jsonObject.put("cellNumber", cell.getText().toString().trim());
            jsonObject.put("primaryEmail", emailID.getText().toString().trim());

            // physician details

            if (type_physician.equalsIgnoreCase("PhysicianUser")) {
                jsonObject.put("practiceDescription", practice_desc.getText().toString().trim());

                jsonObject.put("specialtyIds", specIdsArray);
                jsonObject.put("languageIds", langIdsArray);
                jsonObject.put("medicalSchool", trainingSchool.getText().toString().trim());
                jsonObject.put("residency", trainingResidancy.getText().toString().trim());
                jsonObject.put("fellowship", trainingFollowShip.getText().toString().trim());
                jsonObject.put("website", homePageUrl.getText().toString().trim());


            }

            // office address
            placeDiscrimObject.put("placeDiscrim", "Office");
            // The office address is nested under primaryOffice with placeDiscrim set to Office,
            // while the office phone and fax stay top-level keys.
            placeDiscrimObject.put("street1", officeStreet.getText().toString().trim());
            placeDiscrimObject.put("street2", officeStreet2.getText().toString().trim());
            placeDiscrimObject.put("state", officeState.getText().toString().trim());
            placeDiscrimObject.put("city", officeCity.getText().toString().trim());
            placeDiscrimObject.put("zip", officeZip.getText().toString().trim());

            jsonObject.put("officeNumber", officePhone.getText().toString().trim());
            jsonObject.put("faxNumber", officeFax.getText().toString().trim());
            jsonObject.put("primaryOffice", placeDiscrimObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Routes the chooser, gallery and camera results; only RESULT_OK results change anything.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an Intent is ignored entirely, whatever the request code.
        if (data != null) {

            if (requestCode == REQUESTCODE) {
                if (resultCode == RESULT_OK) {

                    // The Activity extra says which chooser answered, because both share
                    // REQUESTCODE.
                    String activity = data.getExtras().getString("Activity");

                    if (activity.equalsIgnoreCase("Speciality")) {
                        String specialityName = data.getExtras().getString("SpecialtyName");
                        
                        selectedSpecialty.setText(specialityName);
                        // Both lists are replaced by the chooser's lists rather than merged with
                        // the earlier selection.
                        selectedSpecialtyIdList = data.getExtras().getIntegerArrayList("SpecialtyId");
                        selectedSpecialtyNameList = data.getExtras().getStringArrayList("SpecialtyNameList");
                    }

                    if (activity.equalsIgnoreCase("Language")) {
                        String languageName = data.getExtras().getString("LanguageName");
                        selectedLanguage.setText(languageName);
                        selectedLanguageIdList = data.getExtras().getIntegerArrayList("LanguageID");
                    }
                }
            } else if (requestCode == RESULT_GALLARY_IMAGE) {
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // Resolves the content Uri to a file path through the MediaStore DATA
                        // column, which changeProfilePicture needs for decoding and EXIF.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        this.picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        changeProfilePicture(picturePath);
                    }
                }
            } else if (requestCode == RESULT_CAMERA_IMAGE) {
                if (resultCode == RESULT_OK) {
                    // The camera returns a thumbnail Bitmap in the data extra, not a file path.
                    setTakePicture((Bitmap) data.getExtras().get("data"));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noNetwork);
    }

    @Override
    protected void onResume() {
        // The receiver lives only while the screen is in the foreground, registered here and
        // released in onPause.
        super.onResume();
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
    }

    /**
     * register the receiver
     */
    private void registerNetworkReceiver() {
        noNetwork = new noNetworkConnection();
        IntentFilter intentFilter = new IntentFilter("NO_NETWORK");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("com.telderio.api.error");
        // From API 33 registerReceiver takes an export flag; RECEIVER_EXPORTED lets broadcasts
        // from other apps, including system ones, reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(noNetwork, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(noNetwork, intentFilter);
        }
    }

    /**
     * The null check covers an onPause that arrives before any registration.
     */
    private void unregisterNetworkReceiver() {

        if (noNetwork != null) unregisterReceiver(noNetwork);
    }

    /**
     * Handles only the app's API error broadcast carrying ERROR_TYPE: 0 selects the no-network
     * text, 1 the service-call text and 2 the SSL certificate text.
     */
    private void displayErrorTitle(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("com.telderio.api.error") && intent.hasExtra("ERROR_TYPE")) {
            int result = intent.getIntExtra("ERROR_TYPE", -1);
            switch (result) {
                case 0:
                    txtError.setText(context.getResources().getString(R.string.no_network_error_msg));
                    break;
                case 1:
                    txtError.setText(context.getResources().getString(R.string.service_call_error_msg));
                    break;
                case 2:
                    txtError.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
                    break;
            }
            // The banner is shown for every ERROR_TYPE value; an unknown code keeps the banner's
            // previous text.
            offlineLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows or hides the offline banner on every registered broadcast according to the current
     * connectivity.
     */
    private class noNetworkConnection extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectionDetector.isConnectingToInternet(PersonalInfoActivity.this)) {

                // refreshDrawableState and invalidate make the banner redraw at once after its
                // visibility changes.
                offlineLayout.setVisibility(View.GONE);
                offlineLayout.refreshDrawableState();
                offlineLayout.invalidate();
            } else {
                txtError.setText(context.getResources().getString(R.string.no_network_error_msg));
                offlineLayout.setVisibility(View.VISIBLE);
                offlineLayout.refreshDrawableState();
                offlineLayout.invalidate();
            }
            // Runs after the connectivity check so an API error shows the banner with its own
            // message even when a network is present.
            displayErrorTitle(PersonalInfoActivity.this, intent);
        }
    }
}
