/*
 * Loads the signed-in user's contact details, lets the user edit them and pick a new profile
 * photo, and sends the edits to the server. onCreate builds the views and then fills them, either
 * from a details loader or, when offline, from JSON cached in the "USER_DETAIL" preferences. Done
 * checks the cell number and website, then posts the form JSON through a loader. That loader's
 * callback caches the form in preferences and, if a photo was picked or captured, uploads it
 * through a second loader before the screen closes. The photo is chosen through a dialog, a
 * permission request and onActivityResult, which decode it, rotate it by its EXIF orientation and
 * keep it as base64 in profileImageInbase64. A receiver, registered while the screen is resumed,
 * shows or hides the offline and error banner.
 */
package com.telderio;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.loaders.DirectoryDetailsLoader;
import com.telderio.loaders.UpdateUserProfileLoader;
import com.telderio.loaders.UpdateUserProfilePicLoader;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.MPermissionClass;
import com.telderio.ui.components.ADialog;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.controllers.SpecialtyController;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.TODO;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.PhoneUtil;
import com.telderio.util.Utils;
import com.telderio.wrapper.LanguageDetail;
import com.telderio.wrapper.Specialties;
import com.telderio.wrapper.UserContactDetail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditProfile extends MasterMenuScreenActivity {

    private static final String TAG = "ActivityEditProfile";
    /**
     * REQUESTCODE is the request code for both the specialty and language pickers;
     * onActivityResult tells them apart by the "Activity" extra they return. The other two
     * constants are the request codes passed to startActivityForResult for the gallery picker and
     * the camera.
     */
    private static final int REQUESTCODE = 2, RESULT_GALLARY_IMAGE = 3, RESULT_CAMERA_IMAGE = 4;
    /**
     * The three callbacks run in a chain: detailsHandler fills the form, updateDetailsHandler
     * handles the profile save and may start the picture upload, and profilePicHandler closes the
     * screen once that upload returns.
     */
    private IAction detailsHandler, updateDetailsHandler, profilePicHandler;
    private LayoutInflater inflator;
    private RelativeLayout mainLayout,
            specialityLayout, trainingLayout, otherLayout;
    private TextView txtSpeciality, txtCountry, txtLanguages, txtFirstName, txtLastName, txtError;
    private EditText etEmail, etCell, etStreet, etStreet2, etSchool, etFellowship,
            etCredentials, etJobTitle, etResidency, etWebUrl, etCity, etZip, etOfficePhone,
            etOfficeFax, etSalutation, etState, etPracticeDesc;
    private UserContactDetail mUserDetails;
    private ImageView profileImage;

    private Dialog mediaDialog;
    private SpecialtyController specialtyController;
    /**
     * First set by getContentUri from the MediaStore DATA column of a picked image, then replaced
     * by setImageFromGallery with the path of a copy saved under the app's files directory.
     */
    private String picturePath;
    private LinearLayout practDescLayout;

    /**
     * Last picked or captured image. setUserDetails shows it in place of the server photo,
     * onSaveInstanceState keeps it across recreation, and the delayed delete in
     * changeProfilePicture removes the file it points to.
     */
    private Uri photoUri;

    private ADialog progressDialog;
    private RelativeLayout errorLayout;

    /**
     * Worked out once, when the class loads, and handed to the media scanner after an image file
     * is deleted.
     */
    private static final String[] FILE_PATHS = {Environment.getExternalStorageDirectory().toString()};

    /**
     * An empty string means there is no new photo; updateDetailsHandler uploads the picture only
     * when this holds data.
     */
    private String profileImageInbase64 = "";

    /**
     * Set by createImageFile just before the camera starts; a non-null value makes
     * onActivityResult read the capture through setPic.
     */
    private String mCurrentPhotoPath;
    private View.OnClickListener handler;
    /**
     * Filled by getLanguages from the loaded details, which appends to it rather than clearing it
     * first. It is replaced by the language picker's result, handed to the picker to preselect
     * entries, and sent as "languageIds" on save.
     */
    private ArrayList<Integer> selectedLanguageIdList = new ArrayList<Integer>();

    private ConnectionReceiver connReceiver;

    /**
     * Created only on the older-API permission paths in onProfileImageClicked;
     * onRequestPermissionsResult forwards each grant result to it.
     */
    private MPermissionClass permObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        database = DBHelper.getDatabaseObj();
        specialtyController = SpecialtyController.get(this);

        // The handlers must exist before buildLayout, because each build step passes handler to
        // setOnClickListener; built in the other order, the views would get a null listener.
        createHandlers();
        // Builds mainLayout, which setContentView needs next.
        buildLayout();
        setContentView(mainLayout);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs last because setUserDetails writes into the views built above. Online, the result
        // arrives later through detailsHandler; offline, the form is filled at once from
        // preferences.
        getUserDetails();

    }

    private void createHandlers() {

        handler = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Routes every registered view by its id; the icon, title and value of the
                // specialty and language rows each open the same picker.
                int id = v.getId();
                if (id == R.id.speciality_iv
                        || id == R.id.speciality_title_tv
                        || id == R.id.speciality_tv) {
                    onSpecialityClicked();
                } else if (id == R.id.language_iv
                        || id == R.id.languages_tv
                        || id == R.id.languagues_title_tv) {
                    onLanguageClicked();
                } else if (id == R.id.profile_iv
                        || id == R.id.choose_image_tv) {
                    onProfileImageClicked();
                } else if (id == R.id.btnHeaderButton) {
                    onDoneClicked();
                } else if (id == R.id.viewHeaderButton) {
                    onBackPressed();
                }
            }
        };

        detailsHandler = new IAction() {

            @Override
            public void doAction(Object data) {
                // Destroys the loader by the same id it was started with, so a later initLoader
                // with that id builds a new loader instead of handing back the old result.
                getSupportLoaderManager().destroyLoader(121074483);

                // Any other result, null included, leaves the form as it was built.
                if (data != null && data instanceof UserContactDetail) {
                    UserContactDetail details = (UserContactDetail) data;
                    setUserDetails(details);
                }
            }
        };

        updateDetailsHandler = new IAction() {

            @Override
            public void doAction(Object data) {
                // Frees the save loader's id for the same reason as above.
                getSupportLoaderManager().destroyLoader(1937191732);

                // The form is cached in preferences only when the server reply contains "OK"; on
                // any other reply the flow still goes on to the picture upload or to finish.
                if (data instanceof String) {
                    if (data.toString().contains("OK")) {
                        setProfileDetailsInPrefs();
                    }
                }

                // A new photo was encoded by changeProfilePicture or setPic, so it is uploaded
                // before closing; otherwise the screen closes right away.
                if (profileImageInbase64 != null && profileImageInbase64.length() > 0) {
                    VSTLogger.i(TAG, "::createHandlers() Updating profile pic to the server.");
                    // Kept in the field so that profilePicHandler and the finish override can
                    // dismiss it.
                    progressDialog = new ADialog(ActivityEditProfile.this, getString(R.string.please_wait));
                    getSupportLoaderManager().initLoader(1937191748, null,
                            new UpdateUserProfilePicLoader(ActivityEditProfile.this, true, getUserProfilePictureJson(), profilePicHandler));
                } else {
                    finish();
                }
            }
        };

        profilePicHandler = new IAction() {

            @Override
            public void doAction(Object data) {
                // Frees the upload loader's id, as the other callbacks do.
                getSupportLoaderManager().destroyLoader(1937191748);

                // Success is only logged; the dialog is dismissed and the screen closes whatever
                // the upload returned.
                if (data instanceof UserContactDetail) {
                    VSTLogger.i(TAG, "::createHandlers() Profile picture has been uploaded on the sever.");
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        };
    }

    private void buildLayout() {
        // ROOT Layout
        buildHeader();

        // Personal Information Layout
        buildPersonalInformation();
        buildCellLayout();
        buildExtraPersonalDetails();

        // Office Layout
        buildOffice();

        // Training Residency Information Layout
        buildTraining();

        // Other
        buildOther();
    }

    private void buildHeader() {
        // Inflated with no parent; onCreate makes it the content view.
        mainLayout = (RelativeLayout) inflator.inflate(
                R.layout.edit_profile, null);

        ImageView btnHeaderBack = (ImageView) mainLayout.findViewById(R.id.viewHeaderButton);
        btnHeaderBack.setVisibility(View.VISIBLE);
        btnHeaderBack.setOnClickListener(handler);

        TextView txtHeader = (TextView) mainLayout
                .findViewById(R.id.txtHeader);
        txtHeader.setText("Edit Profile");

        Button btnHeaderbutton = (Button) mainLayout.findViewById(R.id.btnHeaderButton);
        btnHeaderbutton.setText("Done");
        btnHeaderbutton.setBackgroundResource(R.color.transparent);
        btnHeaderbutton.setVisibility(View.VISIBLE);
        btnHeaderbutton.setOnClickListener(handler);

        // Error Layout
        txtError = (TextView) mainLayout.findViewById(R.id.txtoffline);
        errorLayout = (RelativeLayout) mainLayout.findViewById(R.id.offlineHeader);
    }

    private void buildPersonalInformation() {
        profileImage = (ImageView) mainLayout.findViewById(R.id.profile_iv);
        txtFirstName = (TextView) mainLayout.findViewById(R.id.first_name_tv);
        txtLastName = (TextView) mainLayout.findViewById(R.id.last_name_tv);

        profileImage.setOnClickListener(handler);
    }

    private void buildCellLayout() {
        etCell = (EditText) mainLayout.findViewById(R.id.cell_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etCell);

        etEmail = (EditText) mainLayout.findViewById(R.id.email_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etEmail);

        etCell.setOnClickListener(handler);
        etEmail.setOnClickListener(handler);

    }

    private void buildExtraPersonalDetails() {
        etSalutation = (EditText) mainLayout.findViewById(R.id.salutation_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etSalutation);

        etJobTitle = (EditText) mainLayout.findViewById(R.id.job_title_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etJobTitle);

        etCredentials = (EditText) mainLayout.findViewById(R.id.credentials_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etCredentials);


        // The section holders are stored so that hideNonPhysicianFeatures can hide them later.
        practDescLayout = (LinearLayout) mainLayout.findViewById(R.id.practice_desc_holder);
        etPracticeDesc = (EditText) mainLayout.findViewById(R.id.practice_description_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etPracticeDesc);

        TextView txtSpecialityTitle = (TextView) mainLayout.findViewById(R.id.speciality_title_tv);
        txtSpeciality = (TextView) mainLayout.findViewById(R.id.speciality_tv);
        ImageView specialityIcon = (ImageView) mainLayout.findViewById(R.id.speciality_iv);
        specialityLayout = (RelativeLayout) mainLayout.findViewById(R.id.speciality_holder);

        etSalutation.setOnClickListener(handler);
        etJobTitle.setOnClickListener(handler);
        etCredentials.setOnClickListener(handler);
        etPracticeDesc.setOnClickListener(handler);
        txtSpecialityTitle.setOnClickListener(handler);
        txtSpeciality.setOnClickListener(handler);
        specialityIcon.setOnClickListener(handler);
    }

    private void buildOffice() {
        etStreet = (EditText) mainLayout.findViewById(R.id.street_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etStreet);

        etStreet2 = (EditText) mainLayout.findViewById(R.id.street2_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etStreet2);

        etCity = (EditText) mainLayout.findViewById(R.id.city_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etCity);

        etState = (EditText) mainLayout.findViewById(R.id.state_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etState);

        etZip = (EditText) mainLayout.findViewById(R.id.zip_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etZip);

        txtCountry = (TextView) mainLayout.findViewById(R.id.country_tv);

        etOfficePhone = (EditText) mainLayout.findViewById(R.id.office_phone_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etOfficePhone);

        etOfficeFax = (EditText) mainLayout.findViewById(R.id.fax_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etOfficeFax);

        etStreet.setOnClickListener(handler);
        etStreet2.setOnClickListener(handler);
        etCity.setOnClickListener(handler);
        etState.setOnClickListener(handler);
        etZip.setOnClickListener(handler);
        etOfficePhone.setOnClickListener(handler);
        etOfficeFax.setOnClickListener(handler);
    }

    private void buildTraining() {
        trainingLayout = (RelativeLayout) mainLayout.findViewById(R.id.training_holder);

        etSchool = (EditText) mainLayout.findViewById(R.id.school_ev);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etSchool);

        etResidency = (EditText) mainLayout.findViewById(R.id.residency_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etResidency);

        etFellowship = (EditText) mainLayout.findViewById(R.id.fellowship_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etFellowship);

        etSchool.setOnClickListener(handler);
        etResidency.setOnClickListener(handler);
        etFellowship.setOnClickListener(handler);
    }

    private void buildOther() {
        otherLayout = (RelativeLayout) mainLayout.findViewById(R.id.other_info_holder);

        etWebUrl = (EditText) mainLayout.findViewById(R.id.website_et);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(etWebUrl);

        TextView txtLanguagesTitle = (TextView) mainLayout.findViewById(R.id.languagues_title_tv);
        txtLanguages = (TextView) mainLayout.findViewById(R.id.languages_tv);
        ImageView languageIcon = (ImageView) mainLayout.findViewById(R.id.language_iv);

        etWebUrl.setOnClickListener(handler);
        txtLanguages.setOnClickListener(handler);
        languageIcon.setOnClickListener(handler);
        txtLanguagesTitle.setOnClickListener(handler);
    }

    /**
     * Called by setUserDetails for any user whose type isn't "PhysicianUser". The hidden fields
     * are still sent by getUpdatedProfileDetails with whatever text they hold.
     */
    private void hideNonPhysicianFeatures() {
        practDescLayout.setVisibility(View.GONE);
        specialityLayout.setVisibility(View.GONE);
        trainingLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Calls the finish override below, which dismisses progressDialog if it was created.
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for requests that MPermissionClass made are handed back to it here.
        if(permObj != null){
            permObj.onRequestPermissionsResult(requestCode, grantResults);
        }

        // 2332 is the camera request made in onProfileImageClicked on Android 10 and later.
        if(requestCode == 2332) {
            // An empty result means the request was cancelled
            boolean isCamAllowed = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            VSTLogger.i(TAG, "::onRequestPermissionsResult() Camera permission allowed=" + isCamAllowed);
            if (isCamAllowed) {
                VSTLogger.i(TAG, "::onRequestPermissionsResult() Camera Permission Granted by User. Launching Camera...");
                dispatchTakePictureIntent();
            } else {
                VSTLogger.i(TAG, "::onRequestPermissionsResult() Camera Permission Denied by User. Unable to launch a camera.");
            }
        }else if(requestCode == 3223){
            launchMedia();
        }
    }

    /**
     * Online, the loader's result goes to detailsHandler; offline, the form comes from the cached
     * JSON.
     */
    private void getUserDetails() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            getSupportLoaderManager().initLoader(121074483, null, new DirectoryDetailsLoader(this, false, detailsHandler));
        } else {
            getDetailsFromPreferences();
        }
    }

    private void getDetailsFromPreferences() {

        UserContactDetail details = null;

        // The same preferences file that setProfileDetailsInPrefs writes, though that method
        // writes other keys, not "DETAILS_PERSONAL".
        SharedPreferences shared_pref = getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);

        if (shared_pref != null) {
            // If the key is absent, nothing is filled in. If the JSON fails to parse, details
            // stays null and setUserDetails ignores it.
            if (shared_pref.contains("DETAILS_PERSONAL")) {
                JSONObject objContact = null;
                String response = shared_pref.getString("DETAILS_PERSONAL", "");
                try {
                    objContact = new JSONObject(response);
                    JSONParse parse = new JSONParse();
                    details = parse.getContactDetailList(objContact);
                } catch (JSONException e) {
                    VSTLogger.e(this.getClass().getSimpleName(), " doInBackground() ", e);
                }

                setUserDetails(details);
            }
        }
    }

    /**
     * Fills the form and keeps details in mUserDetails, which getUserProfilePictureJson later
     * reads. A null argument changes nothing.
     */
    private void setUserDetails(UserContactDetail details) {
        if (details != null) {

            mUserDetails = details;

            txtFirstName.setText(details.getFirstName());
            txtLastName.setText(details.getLastName());

            // The photo is chosen in this order: a local image held in photoUri, then the server
            // image, then the placeholder. For example, an image URI of "/img/1.png" that lacks
            // BASE_URL becomes BASE_URL + "/img/1.png", while a full URL that contains it is used
            // as it is.
            String imgUrl = null;
            if (photoUri != null) {
                imgUrl = photoUri.toString();
            } else {

                if (details.getImageURI() != null && !details.getImageURI().contains(JSONServiceURL.BASE_URL)) {
                    imgUrl = JSONServiceURL.BASE_URL + details.getImageURI();
                } else if (details.getImageURI() != null) {
                    imgUrl = details.getImageURI();
                } else {
                    imgUrl = "R.drawable.missing_profile";
                }
            }

            RoundedPhotoBuilder.loadPhoto(imgUrl, profileImage, R.drawable.missing_profile, options);

            etSalutation.setText(mUserDetails.getTitle());
            etJobTitle.setText(mUserDetails.getJobTitle());
            etCredentials.setText(mUserDetails.getCredentials());

            // A cell number that fails the check leaves the field empty, and onDoneClicked then
            // refuses to save until a valid number is typed.
            if (PhoneUtil.isValidPhoneNumber(details.getCellNumber())) {
                etCell.setText(Utils.convertToUSPhoneNumberFormat(details.getCellNumber()));
            }
            etEmail.setText(details.getPrimaryEmail());

            etStreet.setText(details.getOffstreet());
            etStreet2.setText(details.getOffstreet_2());
            etCity.setText(details.getOffcity());
            etState.setText(details.getOffstate());
            etZip.setText(details.getOffzip());

            // The country is always set to "US", whatever the details hold.
            txtCountry.setText("US");

            if (PhoneUtil.isValidPhoneNumber(details.getOfficeNumber())) {
                etOfficePhone.setText(Utils.convertToUSPhoneNumberFormat(details.getOfficeNumber()));
            }

            if (PhoneUtil.isValidPhoneNumber(details.getFaxNumber())) {
                etOfficeFax.setText(Utils.convertToUSPhoneNumberFormat(details.getFaxNumber()));
            }

            // Only physician users get the practice, specialty, training, website and language
            // fields filled; any other type has those sections hidden.
            if (details.getType().equalsIgnoreCase("PhysicianUser")) {
                etPracticeDesc.setText(details.getPracticeDescription());
                // getSpecialities also loads the shared SpecialtyController, which the save JSON
                // later reads its ids from.
                txtSpeciality.setText(getSpecialities(details.getSpecialties()));

                etSchool.setText(details.getMedicalSchool());
                etResidency.setText(details.getResidency());
                etFellowship.setText(details.getFellowship());
                etWebUrl.setText(details.getWebsite());
                txtLanguages.setText(getLanguages(details.getLanguages()));

            } else {
                hideNonPhysicianFeatures();
            }
        }
    }

    /**
     * Caches a flat copy of the form under separate keys, for other screens to read. The two edits
     * are applied one after the other, and apply writes each one to disk in the background.
     */
    private void setProfileDetailsInPrefs() {
        SharedPreferences sharePreff = getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);

        sharePreff.edit()
                .putString("FirstName", txtFirstName.getText().toString())
                .putString("LastName", txtLastName.getText().toString())
                .putString("UserId", new VSTPrefMgr().getUserId(this))
                .putString("Salutation", "")
                .putString("Title", etJobTitle.getText().toString())
                .putString("Credential", etCredentials.getText().toString())
                .putString("Email", etEmail.getText().toString())
                .putString("Cell_Private", etCell.getText().toString())
                .putString("Office_Street", etStreet.getText().toString())
                .putString("Office_Street_2", etStreet2.getText().toString())
                .putString("Office_City", etCity.getText().toString())
                .putString("Office_State", etState.getText().toString())
                .putString("Office_Zip", etZip.getText().toString())
                .putString("Office_Phone", etOfficePhone.getText().toString())
                .putString("Office_Fax", etOfficeFax.getText().toString())
                .apply();

        // Uses the physician flag from VSTPrefMgr, not the type in the loaded details. The id-list
        // keys are written as empty strings.
        if (new VSTPrefMgr().isPhysician(this)) {
            sharePreff.edit().putString("Practice_Description", etPracticeDesc.getText().toString())
                    .putString("SpecialityName", txtSpeciality.getText().toString())
                    .putString("SpecialityId", "")
                    .putString("SpecialitySelectedNameList", "")
                    .putString("LanguageSelectedIds", "")
                    .putString("LanguageName", txtLanguages.getText().toString())
                    .putString("TrainingSchool", etSchool.getText().toString())
                    .putString("TrainingResidancy", etResidency.getText().toString())
                    .putString("TrainingFollowShip", etFellowship.getText().toString())
                    .putString("HomePageUrl", etWebUrl.getText().toString())
                    .apply();
        }

    }

    /**
     * Sorts the list in place, hands it to the shared SpecialtyController and returns the
     * controller's joined names. A null or empty list returns "" and leaves the controller
     * untouched.
     */
    private String getSpecialities(List<Specialties> list) {
        StringBuilder button_str = new StringBuilder();

        if (list != null && list.size() > 0) {
            Collections.sort(list);
            specialtyController.setSpecialties(list);
            button_str.append(specialtyController.getSpecialtyNames());
        }

        return button_str.toString();
    }

    /**
     * Sorts the list in place and joins the non-empty names with ", ", adding each matching id to
     * selectedLanguageIdList. A language id that isn't numeric makes Integer.parseInt throw
     * NumberFormatException. An entry with an empty name is skipped, and its id is skipped too.
     */
    private String getLanguages(ArrayList<LanguageDetail> list) {
        StringBuilder button_str = new StringBuilder();

        if (list != null && list.size() > 0) {
            Collections.sort(list);
            for (LanguageDetail details : list) {
                if (StringUtils.isNotEmpty(details.getLanguageName())) {
                    button_str.append(details.getLanguageName());
                    button_str.append(", ");
                    selectedLanguageIdList.add(Integer.parseInt(details.getLanguageId()));
                }
            }

            // A length above zero means at least one name was appended, so the trailing ", " is
            // there to cut. For example, "English, Spanish, " becomes "English, Spanish".
            if (button_str.length() > 0) {
                button_str = button_str.replace(button_str.length() - 2, button_str.length(), "");
            }
        }

        return button_str.toString();
    }

    private void onSpecialityClicked() {
        Intent addingSpeciality = new Intent(ActivityEditProfile.this, ActivityAddSpecialty.class);
        // The picker writes its choice into SpecialtyController; onActivityResult reads the names
        // back from there, not from the extras.
        startActivityForResult(addingSpeciality, REQUESTCODE);
    }

    private void onLanguageClicked() {
        Intent languageintent = new Intent(ActivityEditProfile.this, LanguagesActivity.class);
        Bundle b = new Bundle();
        // The current ids let the picker preselect entries; it returns the new list under
        // "LanguageID".
        b.putIntegerArrayList("selectedLanguageIdList", selectedLanguageIdList);
        languageintent.putExtras(b);
        startActivityForResult(languageintent, REQUESTCODE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only photoUri is saved here, so after recreation setUserDetails shows the local image
        // instead of the server one.
        outState.putParcelable("imgPath", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoUri = savedInstanceState.getParcelable("imgPath");
    }

    /**
     * An empty or null value counts as valid, so the website can be left blank. Other input is
     * lowercased and must match Patterns.WEB_URL as a whole.
     */
    private boolean isValidUrl(String input) {

        if (input == null || input.isEmpty()) {
            return true;
        }

        Pattern WEB_URL_PATTERN = Patterns.WEB_URL;

        Matcher m = WEB_URL_PATTERN.matcher(input.toLowerCase());
        return m.matches();
    }

    /**
     * Needs more than 9 characters before PhoneUtil is asked. For example, "555-1234" (8
     * characters) fails at once, while "(555) 123-4567" (14) goes on to PhoneUtil. An empty cell
     * always fails, so a cell number is required to save.
     */
    private boolean isValidCellNumber(String number) {
        boolean status = false;

        if (number != null && number.length() > 9) {
            status = PhoneUtil.isValidPhoneNumber(number);
        }

        return status;
    }

    private void onDoneClicked() {

        // Checks run one at a time and stop at the first failure, so at most one toast is shown.
        if (!isValidCellNumber(etCell.getText().toString())) {
            Toast.makeText(this, "Please enter a valid cell phone number", Toast.LENGTH_LONG).show();
            return;
        } else if (!isValidUrl(etWebUrl.getText().toString())) {
            Toast.makeText(this, "Please enter a valid home page url", Toast.LENGTH_LONG).show();
            return;
        }

        if (ConnectionDetector.isConnectingToInternet(this)) {

            // The JSON is built from the fields as they are at click time. The loader id matches
            // the one that updateDetailsHandler destroys.
            getSupportLoaderManager().initLoader(1937191732, null , new UpdateUserProfileLoader(this, true, getUpdatedProfileDetails(), updateDetailsHandler));
        } else {

            // Offline, nothing is sent and only the Wi-Fi settings alert appears.
            Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title),
                    getString(R.string.alert_WIFIdisabled_msg), this);
        }
    }

    private void onProfileImageClicked() {
        // A new dialog is built on each click and replaces the field, which the picker and camera
        // paths dismiss through.
        mediaDialog = new Dialog(this);
        mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mediaDialog.setContentView(R.layout.profile_change_dialog);

        View btnLibrary = mediaDialog.findViewById(R.id.btnLibrary);
        btnLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handed to MPermissionClass only on the branch below Android 13, where it runs
                // after a grant.
                IAction action = new IAction() {
                    @Override
                    public void doAction(Object data) {
                        mediaDialog.dismiss();

                        if(Build.VERSION.SDK_INT < 34 && Build.VERSION.SDK_INT < 33){
                            launchMedia();
                        }
                    }
                };

                // On Android 14 and later the request is made only when none of the three media
                // permissions is held. If any one is held, such as partial access through
                // READ_MEDIA_VISUAL_USER_SELECTED, the picker opens directly. The request result
                // returns as 3223.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    String[] requiredPermissions = {Manifest.permission.READ_MEDIA_IMAGES
                            , Manifest.permission.READ_MEDIA_VIDEO
                            , Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};

                    boolean photoPickerPermReadImages = (ContextCompat.checkSelfPermission(ActivityEditProfile.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED);
                    boolean photoPickerPermReadVideo = (ContextCompat.checkSelfPermission(ActivityEditProfile.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED);
                    boolean photoPickerPermReadVisualUserSelect = (ContextCompat.checkSelfPermission(ActivityEditProfile.this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PackageManager.PERMISSION_GRANTED);

                    if(photoPickerPermReadImages &&  photoPickerPermReadVideo && photoPickerPermReadVisualUserSelect) {

                        ActivityCompat.requestPermissions(ActivityEditProfile.this,
                                requiredPermissions,
                                3223);

                    }else {
                       launchMedia();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    String[] requiredPermissions = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};

                    boolean photoPickerPermReadImages = (ContextCompat.checkSelfPermission(ActivityEditProfile.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED);
                    boolean photoPickerPermReadVideo = (ContextCompat.checkSelfPermission(ActivityEditProfile.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED);

                    if(photoPickerPermReadImages &&  photoPickerPermReadVideo ){
                        ActivityCompat.requestPermissions(ActivityEditProfile.this,
                                requiredPermissions,
                                3223);
                    }else {
                        launchMedia();
                    }
                }else{
                    // Below Android 13, MPermissionClass asks for storage access and runs action
                    // once it is granted.
                    permObj = new MPermissionClass(ActivityEditProfile.this, action,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        });

        View btnCamera = mediaDialog.findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IAction camDialogAction = new IAction() {
                    @Override
                    public void doAction(Object data) {
                        mediaDialog.dismiss();

                        dispatchTakePictureIntent();
                    }
                };

                // The dialog is closed first. The camera starts at once if the permission is
                // already held; otherwise the result comes back as 2332.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mediaDialog.dismiss();
                    if (ContextCompat.checkSelfPermission(ActivityEditProfile.this
                            , Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ActivityEditProfile.this,
                                new String[]{Manifest.permission.CAMERA},
                                2332);
                    } else {
                        dispatchTakePictureIntent();
                    }
                } else {
                    // Older versions
                    permObj = new MPermissionClass(ActivityEditProfile.this, camDialogAction,
                            Manifest.permission.CAMERA);
                }
            }
        });

        View btnCancel = mediaDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaDialog.dismiss();
            }
        });

        if (!mediaDialog.isShowing()) {
            mediaDialog.show();
        }
    }

    /**
     * Opens a pick activity over external images; if none resolves, the same intent is wrapped in
     * a chooser. The result returns as RESULT_GALLARY_IMAGE.
     */
    private void launchMedia(){
        if(mediaDialog!=null){
            mediaDialog.dismiss();
        }

        Intent libIntent = new Intent(Intent.ACTION_PICK);
        libIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        libIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        libIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (libIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(libIntent, RESULT_GALLARY_IMAGE);
        } else {
            startActivityForResult(Intent.createChooser(libIntent,
                    "Select Picture"), RESULT_GALLARY_IMAGE);
        }
    }

    /**
     * Starts only when a camera activity resolves. createImageFile sets mCurrentPhotoPath first,
     * which onActivityResult uses to find the capture. If the file can't be made, the camera is
     * not started.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            if (photoFile != null) {
                // The camera app writes through this content URI, with the grant flags below.
                // getUriForFile throws IllegalArgumentException if the file lies outside the paths
                // set up for that provider authority.
                Uri photoURI = FileProvider.getUriForFile(this, "com.telderio.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, RESULT_CAMERA_IMAGE);
            }
        }
    }

    /**
     * Reads the MediaStore DATA column for the picked URI. picturePath is set only when a row and
     * that column exist; otherwise it keeps its previous value.
     */
    private void getContentUri(Uri contentUri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(
                contentUri, filePathColumn, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor
                        .getColumnIndex(filePathColumn[0]);

                if (columnIndex > -1) {
                    picturePath = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera launched with EXTRA_OUTPUT can return null data; that case is handled by the
        // last branch.
        if (data != null) {

            if (requestCode == REQUESTCODE) {
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String activityName = extras.getString("Activity");

                        if (StringUtils.isNotEmpty(activityName)) {

                            if (activityName.equalsIgnoreCase("Speciality")) {
                                // The specialty picker has already stored its choice in
                                // SpecialtyController, so the names are read from there.
                                txtSpeciality.setText(SpecialtyController.get(this).getSpecialtyNames());
                            }
                            if (activityName.equalsIgnoreCase("Language")) {

                                txtLanguages.setText(extras.getString("LanguageName"));
                                selectedLanguageIdList = extras.getIntegerArrayList("LanguageID");
                            }
                        }
                    }
                }
            } else if (requestCode == RESULT_GALLARY_IMAGE
                    && resultCode == RESULT_OK) {

                // getContentUri fills picturePath, and setImageFromGallery then replaces it with
                // the saved copy's path. The check below therefore sees the copy, and
                // changeProfilePicture encodes and later deletes that copy, not the original.
                Uri contentUri;
                contentUri = data.getData();

                if (contentUri != null) {
                    getContentUri(contentUri);

                    if (StringUtils.isNotEmpty(picturePath)) {
                        setImageFromGallery(picturePath);
                    } else {
                        setImageFromGallery(contentUri.toString());
                    }

                    if (StringUtils.isNotEmpty(picturePath)) {
                        changeProfilePicture(picturePath);
                    } else {
                        Toast.makeText(this, "Failed to change profile picture. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == RESULT_CAMERA_IMAGE && resultCode == RESULT_OK) {

                // The normal camera path: the file made by createImageFile holds the capture.
                if (mCurrentPhotoPath != null) {
                    setPic();

                } else {

                    if(photoUri!=null){
                        VSTLogger.i(TAG, "::onActivityResult() picture has been captured from camera.");
                        String uriPath = photoUri.toString();
                        String path = null;

                        if (uriPath.startsWith("file:///")) {
                            path = uriPath.substring(8);
                        } else {
                            path = uriPath.substring(10);
                        }

                        String[] filePathColumn = {getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/images/"};

                        Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            // When the queried column isn't found, the stripped path from above is
                            // used.
                            String imagePath = path;
                            if (columnIndex != -1) {
                                imagePath = cursor.getString(columnIndex);
                            }
                            cursor.close();
                            if (StringUtils.isNotEmpty(imagePath)) {

                                changeProfilePicture(imagePath);
                            } else {
                                TODO.todo("Display Popup");
                            }
                        } else {
                            try {
                                MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());

                            } catch (IOException e) {
                                VSTLogger.e(TAG, "::onActivityResult() Unable to retrieve image data from camera.", e);
                            }
                        }

                        // After the cursor branch, changeProfilePicture runs again with the
                        // stripped path.
                        photoUri = Uri.parse(path);
                        changeProfilePicture(photoUri.toString());
                    }
                }
            }

        } else if (requestCode == RESULT_CAMERA_IMAGE && resultCode == RESULT_OK) {
            if (mCurrentPhotoPath != null) {
                setPic();
            } else if (photoUri != null) {
                String uriPath = photoUri.toString().substring(10);
                photoUri = Uri.parse(uriPath);
                changeProfilePicture(photoUri.toString());
            }
        }
    }

    /**
     * Sizes profileImage for the chosen image and saves a rotated copy, whose path goes into
     * picturePath. The bitmap itself is shown later, by changeProfilePicture.
     */
    public void setImageFromGallery(String mCurrentPhotoPath) {
        VSTLogger.i(TAG, "::setImageFromGallery() Loading image from bitmap.");

        String imgUri = "file://" + mCurrentPhotoPath;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A bounds-only decode reads the image size without loading pixels.
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        double aspectRatio = bmOptions.outWidth / (double) bmOptions.outHeight;

        Drawable d = getResources().getDrawable(R.drawable.button_selected);

        int targetW = 0;
        int targetH = 0;

        DisplayMetrics metrics =  getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // A portrait or square image takes a third of the screen width. For example, on a 1080 px
        // wide screen a 3000x4000 image (aspect 0.75) gives 360x480. A landscape image is three
        // times the button drawable's height tall, with the width from the aspect ratio.
        if (bmOptions.outWidth < bmOptions.outHeight || bmOptions.outWidth == bmOptions.outHeight) {

            targetW = screenWidth / 3;
            targetH = (int) (targetW * (1 / aspectRatio));
        } else {
            targetH = d.getIntrinsicHeight() * 3;
            targetW = (int) (targetH * aspectRatio);
        }

        profileImage.getLayoutParams().width = targetW;
        profileImage.getLayoutParams().height = targetH;
        profileImage.requestLayout();

        // Samples the decode down toward half the screen size, to limit memory use.
        float ratio = Utils.calculateInSampleSize(bmOptions, screenWidth / 2, screenHeight / 2);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = (int) ratio;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        // A second attempt reads the file through a stream. It also fails for a value that isn't a
        // file path, such as a content URI string, and then the corrupted-image toast is shown.
        if (bitmap == null) {
            File imageFile = null;
            InputStream imageStream = null;
            try {
                imageFile = new File(mCurrentPhotoPath);
                imageStream = new FileInputStream(imageFile);
                bitmap = BitmapFactory.decodeStream(imageStream);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "::setImageFromGallery() Failed to create bitmap of gallery image.", e);
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "::setImageFromGallery() Failed to close image stream.", e);
                    }
                }
            }
        }

        if (bitmap != null) {

            ExifInterface ei = null;
            try {
                ei = new ExifInterface(mCurrentPhotoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (ei != null) {
                int orientation = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                // Applies the EXIF orientation so the saved copy is upright.
                bitmap = Utils.RotateBitmap(bitmap, orientation);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            // Saves the copy to a file; its path is what onActivityResult passes on to
            // changeProfilePicture.
            picturePath = storeImage(bitmap);

        } else {
            Toast.makeText(this, "This image is corrupted, Please select different image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the bitmap as PNG (the quality value is ignored for PNG) into the ".jpg" file that
     * getOutputMediaFile names. It returns null only when no file could be made; after a failed
     * write it still returns the path.
     */
    private String storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }

        return pictureFile.getPath();
    }

    private File getOutputMediaFile() {
        File mediaStorageDir = getFilesDir();

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String mImageName = "VST_" + timeStamp + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);

        return mediaFile;
    }

    /**
     * A path containing "http" is only displayed. A local file is resized, sampled and rotated,
     * then encoded to JPEG and base64 in profileImageInbase64, which updateDetailsHandler uploads.
     * An empty path shows a toast and changes nothing.
     */
    private void changeProfilePicture(String path) {

        if (StringUtils.isNotEmpty(path)) {

            if (path.contains("http")) {
                ProgressDialog diaqlog;
                diaqlog = ProgressDialog.show(ActivityEditProfile.this, "",
                        getString(R.string.please_wait));

                // The remote path leaves profileImageInbase64 untouched, so no upload follows.
                loadPicasaImageFromGallary(path, diaqlog);
            } else {
                BitmapFactory.Options mOption = new BitmapFactory.Options();
                mOption.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, mOption);

                double aspectRatio = mOption.outWidth / (double) mOption.outHeight;

                Drawable d = getResources().getDrawable(R.drawable.button_selected);

                int targetW = 0;
                int targetH = 0;
                DisplayMetrics metrics =  getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;

                if (mOption.outWidth < mOption.outHeight || mOption.outWidth == mOption.outHeight) {

                    targetW = screenWidth / 3;
                    targetH = (int) (targetW * (1 / aspectRatio));
                } else {
                    // A landscape image is sized here to twice the drawable's height, where
                    // setImageFromGallery uses three times.
                    targetH = d.getIntrinsicHeight() * 2;
                    targetW = (int) (targetH * aspectRatio);
                }

                profileImage.getLayoutParams().width = targetW;
                profileImage.getLayoutParams().height = targetH;
                profileImage.requestLayout();

                // Uses the static helper in this class. It targets half the screen in each
                // dimension.
                float ratio = calculateInSampleSize(mOption, screenWidth / 2, screenHeight / 2);

                mOption.inJustDecodeBounds = false;
                mOption.inSampleSize = (int) ratio;

                Bitmap mBitMap = BitmapFactory.decodeFile(path, mOption);
                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(path);
                } catch (IOException e) {
                    VSTLogger.e(TAG, "::changeProfilePicture()", e);
                }

                if (mBitMap != null) {

                    if (ei != null) {
                        int orientation = ei.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);

                        mBitMap = Utils.RotateBitmap(mBitMap,
                                orientation);
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    mBitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    byte[] imageInBytes = baos.toByteArray();
                    // Only this string is sent on upload, so the file below can be deleted
                    // afterwards.
                    profileImageInbase64 = Base64.encodeToString(imageInBytes, Base64.DEFAULT);

                    // Set so that setUserDetails and a restored state show this image.
                    photoUri = Uri.parse("file://" + path);

                    if (mBitMap == null && !StringUtils.isNotEmpty(photoUri.toString())) {
                        RoundedPhotoBuilder.loadPhoto(photoUri.toString(), profileImage, -1, options);
                    } else {
                        profileImage.setImageBitmap(mBitMap);
                    }
                } else {
                    Toast.makeText(getApplication(),
                            getString(R.string.screen_edit_profile_bitmap_null_error), Toast.LENGTH_LONG).show();
                }

                // Deletes the working copy after 3000 ms on the main thread. photoUri is read when
                // the runnable runs, not when it is posted.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (photoUri != null) {
                            deleteImage(photoUri.getPath());
                        }
                    }
                }, 3000);
            }
        } else {
            Toast.makeText(getApplication(), "Select another image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the remote image and dismisses the dialog as soon as loadPhoto returns.
     */
    private void loadPicasaImageFromGallary(final String uri, ProgressDialog diaqlog) {
        RoundedPhotoBuilder.loadPhoto(uri, profileImage, -1, options);
        if (diaqlog != null) {
            if (diaqlog.isShowing()) {
                diaqlog.dismiss();
            }
        }
    }

    /**
     * Makes an empty temp JPEG in the app's external pictures folder and stores its provider URI
     * in photoUri, which it returns. It returns null, with a toast, when external storage isn't
     * mounted.
     */
    public Uri setImageUri() {

        String result = Environment.getExternalStorageState();
        File file = null;
        if (result != null && result.equals(Environment.MEDIA_MOUNTED)) {
            String filename = "IMG_" + new Date().getTime();
            File filesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            try {
                if(!filesDir.exists()) {
                    filesDir.createNewFile();
                }

                // createTempFile adds random digits between the prefix and ".jpg", so each call
                // gets a new file.
                file = File.createTempFile(filename, ".jpg", filesDir);

                if (!file.exists()) {
                    file.createNewFile();
                }

                try {
                    photoUri = FileProvider.getUriForFile(this, "com.telderio.fileprovider", file);
                } catch (FileUriExposedException e) {
                    VSTLogger.e(TAG, "::setImageUri() failed to create image file.", e);
                }
            } catch (IOException e) {
                VSTLogger.e(TAG, "::setImageUri()", e);
            }

            VSTLogger.i(TAG, "::setImageUri() isStorageDirCreated=" + filesDir.exists()
                    + " isFileCreated=" + (file != null && file.exists())
                    + " uri=" + photoUri);
            return photoUri;
        }
        Toast.makeText(this, "::setImageUri() Unable to store camera image. Media not found.", Toast.LENGTH_LONG).show();
        return null;
    }

    /**
     * Makes a unique temp JPEG in the internal files directory and records its path in
     * mCurrentPhotoPath, which onActivityResult depends on. Any failure is logged and returns
     * null, and the camera is then not started.
     */
    private File createImageFile() throws IOException {
        File image;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getFilesDir();
            image = File.createTempFile(imageFileName, ".jpg", storageDir);

            mCurrentPhotoPath = image.getAbsolutePath();
        } catch (Exception ex) {
            VSTLogger.e(TAG, "::createImageFile()", ex);
            image = null;
        }
        return image;
    }

    /**
     * Needs a laid-out profileImage and a capture at mCurrentPhotoPath; either one missing shows
     * the error toast.
     */
    private void setPic() {

        if (profileImage != null && StringUtils.isNotEmpty(mCurrentPhotoPath)) {
            try {
                int targetW = profileImage.getWidth();
                int targetH = profileImage.getHeight();

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // The smaller ratio keeps the decoded image at least as big as the view. For
                // example, a 4000x3000 photo in a 400x400 view gives min(10, 7) = 7, and the
                // decoder may round that down to a power of two. A view that hasn't been laid out
                // has a width of 0, and the division then throws ArithmeticException, which the
                // catch below turns into the toast.
                int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;

                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(mCurrentPhotoPath);
                } catch (IOException e) {
                    VSTLogger.e(TAG, "::changeProfilePicture()", e);
                }

                if (bitmap != null) {

                    if (ei != null) {
                        int orientation = ei.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);

                        bitmap = Utils.RotateBitmap(bitmap,
                                orientation);
                    }

                    // The view loads the file by URI, while the rotated bitmap is the one encoded
                    // for upload.
                    photoUri = Uri.parse("file://" + mCurrentPhotoPath);
                    RoundedPhotoBuilder.loadPhoto(photoUri.toString(), profileImage, -1, options);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    byte[] imageInBytes = baos.toByteArray();
                    profileImageInbase64 = Base64.encodeToString(imageInBytes, Base64.DEFAULT);
                }

            } catch (Exception e) {
                Toast.makeText(this, getApplicationContext().getString(R.string.screen_edit_profile_bitmap_null_error), Toast.LENGTH_SHORT).show();
                VSTLogger.e(TAG, "::setPic()", e);
            }
        } else {
            Toast.makeText(this, getApplicationContext().getString(R.string.screen_edit_profile_bitmap_null_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing if the file is gone. After a successful delete, the media scanner is asked to
     * rescan.
     */
    public void deleteImage(String mImagePath) {
        boolean isDeleted = false;

        File node = new File(mImagePath);
        if (node.exists()) {
            isDeleted = node.delete();
            if (isDeleted) {
                VSTLogger.i(TAG, "::deleteImage() image at path=" + mImagePath + " deleted.");
                callBroadCast();
            } else {
                VSTLogger.i(TAG, "::deleteImage() failed to delete an image at path=" + mImagePath);
            }
        }
    }

    public void callBroadCast() {

        // Scans the external storage root held in FILE_PATHS, with no MIME types given; the
        // callback only logs the result.
        MediaScannerConnection.scanFile(this, FILE_PATHS, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        VSTLogger.i(TAG, "::callBroadCast() ExternalStorage path=" + path + " URI=" + uri);
                    }
                });
    }

    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image already
     * fits. For example, a 3000x4000 (width x height) image with a 540x1170 target gives
     * round(3.42) = 3 and round(5.56) = 6, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Reads outWidth and outHeight from the options it is given, so the caller must already have
     * run a bounds decode with them. It takes the larger ceiling ratio: 3000x4000 toward 1000x1000
     * gives ceil(4) = 4 and ceil(3) = 3, so the sample size is 4.
     */
    public static Bitmap ShrinkBitmap(BitmapFactory.Options options,
                                      String file, int width, int height) {

        options.inJustDecodeBounds = true;

        int heightRatio = (int) Math.ceil(options.outHeight / (float) height);
        int widthRatio = (int) Math.ceil(options.outWidth / (float) width);

        if (heightRatio > 1 || widthRatio > 1) {

            if (heightRatio > widthRatio) {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
        }

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Builds the save request from the current fields. Specialty ids come from the shared
     * SpecialtyController and language ids from selectedLanguageIdList, and the office address
     * sits in a nested object. A JSONException is logged and whatever was built up to that point
     * is returned.
     */
    private JSONObject getUpdatedProfileDetails() {
        JSONObject directoryDetail = new JSONObject(), address = new JSONObject();

        JSONArray specialtyIds = null;
        JSONArray languageIds = null;

        try {

            specialtyIds = new JSONArray();
            languageIds = new JSONArray();

            List<Integer> specIds = SpecialtyController.get(this).getSpecialtyIds();
            if (specIds != null && !specIds.isEmpty()) {
                for (Integer specId : specIds) {
                    specialtyIds.put(specId);
                }
            }

            if (selectedLanguageIdList != null) {
                int size = selectedLanguageIdList.size();
                for (int i = 0; i < size; i++) {
                    // The index counts up from 0, so this adds the ids in list order.
                    languageIds.put(i, selectedLanguageIdList.get(i));
                }
            }

            directoryDetail.put("title", etSalutation.getText().toString());
            directoryDetail.put("jobTitle", etJobTitle.getText().toString());
            directoryDetail.put("credentials", etCredentials.getText().toString());
            directoryDetail.put(JsonTokens.PRACTICE_DESCRIPTION, etPracticeDesc.getText().toString());
            directoryDetail.put("specialtyIds", specialtyIds);
            directoryDetail.put(JsonTokens.CELLNUMBER, etCell.getText().toString());
            directoryDetail.put(JsonTokens.PRIMARYEMAIL, etEmail.getText().toString());


            address.put(JsonTokens.OFFICE_STREET, etStreet.getText().toString());
            address.put(JsonTokens.OFFICE_STREET_2, etStreet2.getText().toString());
            address.put("city", etCity.getText().toString());
            address.put("state", etState.getText().toString());
            address.put("zip", etZip.getText().toString());

            directoryDetail.put(JsonTokens.PRIMARY_OFFICE, address);

            directoryDetail.put(JsonTokens.OFFICENUMBER, etOfficePhone.getText().toString());
            directoryDetail.put(JsonTokens.FAXNUMBER, etOfficeFax.getText().toString());
            directoryDetail.put(JsonTokens.MEDICALSCHOOL, etSchool.getText().toString());
            directoryDetail.put(JsonTokens.RESIDENCY, etResidency.getText().toString());
            directoryDetail.put(JsonTokens.FELLOWSHIP, etFellowship.getText().toString());
            directoryDetail.put(JsonTokens.WEBSITE, etWebUrl.getText().toString());


            directoryDetail.put("languageIds", languageIds);

            directoryDetail.put(JsonTokens.BOARDCERTIFICATION, "");
            directoryDetail.put(JsonTokens.FIRSTNAME, txtFirstName.getText().toString());
            directoryDetail.put(JsonTokens.LASTNAME, txtLastName.getText().toString());
            // With org.json, putting null removes the key, so these fields are left out of the
            // request entirely rather than sent as null.
            directoryDetail.put(JsonTokens.HOMEPHONE, null);
            directoryDetail.put("groupId", null);
            directoryDetail.put(JsonTokens.INTERNSHIP, "");
            directoryDetail.put(JsonTokens.MAIDENNAME, null);
            directoryDetail.put(JsonTokens.MIDDLENAME, null);
            directoryDetail.put(JsonTokens.OTHERPHONE1, null);
            directoryDetail.put(JsonTokens.OTHERPHONE2, null);
            directoryDetail.put(JsonTokens.PAGERNUMBER, null);
            directoryDetail.put("photoBytes", null);
            directoryDetail.put("secondaryEmail", null);


        } catch (JSONException e) {
            VSTLogger.e(TAG, " Exception while createing updated profile json object", e);
        }

        return directoryDetail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(connReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the banner is updated only while the
        // screen is visible; each resume creates a new receiver.
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        connReceiver = new ConnectionReceiver();
        String ACTION = "NO_NETWORK";
        IntentFilter filter = new IntentFilter(ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("com.telderio.api.error");

        // The export flag overload exists from Android 13, and apps targeting Android 14 must pass
        // an export flag for receivers of non-system broadcasts such as
        // "com.telderio.api.error".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connReceiver, filter, Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(connReceiver, filter);
        }
    }

    private void unregisterNetworkReceiver() {
        if(connReceiver != null) {
            unregisterReceiver(connReceiver);
        }
    }

    /**
     * On any of the filtered actions it checks connectivity again and hides or shows the
     * no-network banner. displayErrorTitle runs after that, so an API error message replaces the
     * text even when the device is online.
     */
    private class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConnectionDetector.isConnectingToInternet(ActivityEditProfile.this)) {

                errorLayout.setVisibility(View.GONE);
                errorLayout.refreshDrawableState();
                errorLayout.invalidate();
            } else {

                txtError.setText(context.getResources().getString(R.string.no_network_error_msg));
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.refreshDrawableState();
                errorLayout.invalidate();
            }

            displayErrorTitle(ActivityEditProfile.this, intent);
        }
    }

    /**
     * Acts only on the API error action that carries an ERROR_TYPE extra. A type outside the
     * listed ones keeps the current text but still shows the banner.
     */
    private void displayErrorTitle(Context classobj, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("com.telderio.api.error")) {
            if (intent.hasExtra("ERROR_TYPE")) {
                int error_type = intent.getIntExtra("ERROR_TYPE", -1);

                // 0: no network, 1: service call error, 2: certificate error
                switch (error_type) {
                    case 0:
                        txtError.setText(classobj.getResources().getString(R.string.no_network_error_msg));
                        break;
                    case 1:
                        txtError.setText(classobj.getResources().getString(R.string.service_call_error_msg));
                        break;
                    case 2:
                        txtError.setText(classobj.getResources().getString(R.string.ssl_certificate_error_msg));
                        break;
                }

                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs mUserDetails, which only setUserDetails assigns. An empty status id becomes "0". A
     * non-numeric one makes parseInt throw NumberFormatException, which this catch doesn't handle.
     */
    private JSONObject getUserProfilePictureJson() {
        JSONObject profileObject = new JSONObject(), imageBobj = new JSONObject();

        int statusId = 0;

        try {

            statusType = StringUtils.isNotEmpty(mUserDetails.getStatusTypeId())
                    ? mUserDetails.getStatusTypeId()
                    : "0";

            if (StringUtils.isNotEmpty(statusType)) {
                statusId = Integer.parseInt(statusType);
            }

            profileObject.put("comment", mUserDetails.getStatusMessage());
            profileObject.put("statusTypeID", statusId);
            // Putting null removes the key, so the field is left out of the request.
            profileObject.put("coveringPhysicianID", null);

            imageBobj.put("mimeType", "image/png");
            imageBobj.put("base64Bytes", profileImageInbase64);

            profileObject.put("profilePicture", imageBobj);

        } catch (JSONException e) {
            VSTLogger.e(TAG, "::getUserProfilePictureJson()", e);
        }

        return profileObject;
    }

    @Override
    public void finish() {
        // Dismisses the upload dialog before the window goes away, whichever path closes the
        // screen.
        if(progressDialog!=null) progressDialog.dismiss();

        super.finish();
    }
}
