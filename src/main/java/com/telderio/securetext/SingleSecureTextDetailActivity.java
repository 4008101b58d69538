/*
 * Shows the full details of one secure text: sender, recipients, message, its timestamps, a
 * swipeable pager of attachments and a map image for attached coordinates. onCreate reads the
 * text's UID and TYPE from the intent extras and looks for a local database copy first. Only when
 * that is missing and the device is online does it start a loader that fetches the text from the
 * server. Both paths end in setSecureTextValue, which fills the views that initUI looked up.
 * Recipient names not known locally are fetched asynchronously and appended to the To field by
 * anonymousUserHandler, while a receiver active between onResume and onPause toggles the offline
 * banner.
 */
package com.telderio.securetext;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telderio.CustomFragmentActivity;
import com.telderio.FileDownloaderActivity;
import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.helpers.StaffMapBackUp;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.DateUtil;
import com.telderio.util.Utils;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.UserContactDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Implements the pager's page-change listener so that swiping between attachments moves the
 * highlighted dot under the pager.
 */
public class SingleSecureTextDetailActivity extends CustomFragmentActivity
        implements ViewPager.OnPageChangeListener {
    private static final String TAG = "SingleSecureTextDetailActivity";

    private TextView from, to, message, sent, scheduled, alerted, expiry, delivered, read;

    /**
     * Loader id used both to start the fetch in onCreate and to destroy the loader in
     * onLoadFinished.
     */
    private int SECURTEXT_LOADER = 7897652;
    private DBHelper database;
    private ImageView imageMap;
    private ImageLoader imageLoader;
    private DisplayImageOptions options,optionPdf;
    private RelativeLayout attachmentLayout;
    /**
     * Density bucket chosen in initUI; ImagePagerAdapter uses it to pick a 300 or 400 pixel page
     * height.
     */
    private String resolution;
    /**
     * Screen width in pixels, set in onCreate; it sizes both the map request and the scaled map
     * bitmap.
     */
    private int Measuredwidth = 0;
    private RelativeLayout relativeMapView;
    /**
     * One dot view per attachment, indexed like the pager pages, so onPageSelected can recolor
     * them by position.
     */
    private ImageView[] paging;
    private ViewPager viewPgaer;
    /**
     * Taken from the TERMINATED extra; when true the To field shows a fixed participants message
     * instead of resolved names.
     */
    private boolean isTerminated;
    private IAction anonymousUserHandler;
    /**
     * URLs shown by the pager, filled in setSecureTextValue and read by ImagePagerAdapter by page
     * index.
     */
    private List<String> imageUrlList = new ArrayList<>();
    private UserPresenceHelper userHelper;
    /**
     * Created anew on each onResume and kept in this field so onPause and onDestroy can unregister
     * it.
     */
    private noNetworkConnection noNetwork;
    private RelativeLayout relativeOffline;
    private TextView tvErrorText;
    private LinearLayout linearLayoutDots;

    /**
     * Fetches one secure text from the server by UID and TYPE; the progress dialog opened in
     * onCreateLoader is closed in onLoadFinished.
     */
    private LoaderManager.LoaderCallbacks<JSONObject> getSingleSecureText = new LoaderManager.LoaderCallbacks<JSONObject>() {

        private ProgressDialog progressDialog;

        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            // The dialog is cancelable, so the user can dismiss it while the request is still
            // running; dismissing it does not stop the loader.
            this.progressDialog = ProgressDialog.show(SingleSecureTextDetailActivity.this, "",
                    SingleSecureTextDetailActivity.this.getString(R.string.please_wait));
            this.progressDialog.setCancelable(true);
            // The args bundle must hold UID and TYPE; onCreate supplies both in chatInfo.
            String url = JSONServiceURL.getSingleSecureTextUrl(args.getString("UID"),
                    args.getString("TYPE"));
            return new JSONLoader(SingleSecureTextDetailActivity.this, url, null,
                    1, "get_contact");
        }

        public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
            // TIMEOUT and FILE_NOT_FOUND markers both show the same timeout message and nothing is
            // parsed; a null result shows nothing at all.
            if ((json != null) && json.has("TIMEOUT")) {
                Toast.makeText(SingleSecureTextDetailActivity.this, SingleSecureTextDetailActivity
                        .this.getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
            } else if ((json != null) && json.has("FILE_NOT_FOUND")) {
                Toast.makeText(SingleSecureTextDetailActivity.this, SingleSecureTextDetailActivity
                        .this.getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
            } else if (json != null) {
                SecureText secureTextDetail = new JSONParse().getSingleSecureText(json);
                SingleSecureTextDetailActivity.this.setSecureTextValue(secureTextDetail);
            }
            // Destroying the loader after each result means a later initLoader with the same id
            // builds a new loader rather than reusing this one and its cached result.
            SingleSecureTextDetailActivity.this.getSupportLoaderManager()
                    .destroyLoader(SingleSecureTextDetailActivity.this.SECURTEXT_LOADER);
            if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }

        public void onLoaderReset(Loader<JSONObject> arg0) {
        }
    };

    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // FEATURE_NO_TITLE must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.single_secure_text);
        this.userHelper = UserPresenceHelper.get();
        Point size = new Point();
        // Only the width is kept; it feeds the map size string and the map bitmap scaling.
        getWindowManager().getDefaultDisplay().getSize(size);
        this.Measuredwidth = size.x;
        this.database = DBHelper.getDatabaseObj();
        // initUI and createHandlers have to run before setSecureTextValue, which writes into the
        // views initUI found and passes anonymousUserHandler to the contact lookup.
        initUI();
        createHandlers();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String deviceUid = bundle.getString("UID_TEXT");
            String type = bundle.getString("TYPE_TEXT");
            String terminated = bundle.getString("TERMINATED");
            // Any value containing "true" counts, so "true" and "isTrue" both set the flag; a null
            // or empty extra leaves it false.
            this.isTerminated = (!TextUtils.isEmpty(terminated))
                    && (terminated.contains("true"));
            Bundle chatInfo = new Bundle();
            chatInfo.putString("UID", deviceUid);
            chatInfo.putString("TYPE", type);
            // The local copy wins; the network is used only when the database has no row for this
            // UID and TYPE.
            SecureText text = this.database.getSingleSecureText(deviceUid, type);
            if (text != null) {
                setSecureTextValue(text);
            } else if (ConnectionDetector.isConnectingToInternet(SingleSecureTextDetailActivity.this)) {
                getSupportLoaderManager().initLoader(this.SECURTEXT_LOADER,
                        chatInfo, this.getSingleSecureText);
            } else {
                // Offline with no local copy: only the Wi-Fi settings alert is shown and the
                // detail views stay empty.
                Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title),
                        getString(R.string.alert_WIFIdisabled_msg), SingleSecureTextDetailActivity.this);
            }
        }
        // Registered even when no attachments exist; without an adapter the pager has no pages, so
        // no page is ever selected.
        this.viewPgaer.setOnPageChangeListener(this);
        this.viewPgaer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views such as an enclosing scroll container from taking over
                // horizontal swipes; returning false still lets the pager handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public void initUI() {
        relativeOffline = (RelativeLayout) findViewById(R.id.offlineHeader);
        tvErrorText = (TextView) findViewById(R.id.txtoffline);
        TextView txtapptitle = (TextView) findViewById(R.id.txtHeader);
        txtapptitle.setText(R.string.secure_text_details_title);
        from = (TextView) findViewById(R.id.txtFrom);
        TextView subject = (TextView) findViewById(R.id.txtSubject);
        to = (TextView) findViewById(R.id.txtTo);
        message = (TextView) findViewById(R.id.txtMessage);
        sent = (TextView) findViewById(R.id.txtSent);
        scheduled = (TextView) findViewById(R.id.txtSchdule);
        alerted = (TextView) findViewById(R.id.txtAlerted);
        expiry = (TextView) findViewById(R.id.txtExpiry);
        delivered = (TextView) findViewById(R.id.txtDelivered);
        read = (TextView) findViewById(R.id.txtRead);
        relativeMapView = (RelativeLayout) findViewById(R.id.relativeMap);
        viewPgaer = (ViewPager) findViewById(R.id.flipper_tool);
        attachmentLayout = (RelativeLayout) findViewById(R.id.attachmentLayout);
        linearLayoutDots = (LinearLayout) findViewById(R.id.linearLayoutSwipeDotsBar);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.image_stub)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        optionPdf = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.pdf_stub)
                .showImageOnFail(R.drawable.pdf_stub)
                .showImageForEmptyUri(R.drawable.pdf_stub).build();
        // Defaults to xhdpi, and only exact medium, high or extra-high densities change it, so a
        // 480 dpi screen keeps xhdpi and gets 400 pixel pages.
        resolution = "xhdpi";
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            resolution = "mdpi";
        }
        if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            resolution = "hdpi";
        }
        if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            resolution = "xhdpi";
        }
        imageMap = (ImageView) findViewById(R.id.ImageMap);
        ImageView backButton = (ImageView) findViewById(R.id.viewHeaderButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleSecureTextDetailActivity.this.finish();
            }
        });
        // The subject comes from SecureTextChatActivity's static getter, not from the SecureText
        // that is loaded later.
        subject.setText(SecureTextChatActivity.getSubject());

    }

    private void createHandlers() {
        // Runs when retreiveContactDetails delivers a contact; data of any other type, or null, is
        // ignored.
        anonymousUserHandler = new IAction() {
            @Override
            public void doAction(Object data) {
                if ((data != null) && (data instanceof UserContactDetail)) {
                    UserContactDetail userContactDetail = (UserContactDetail) data;
                    String toFields = SingleSecureTextDetailActivity.this.to.getText().toString()
                            .trim();
                    if (!TextUtils.isEmpty(toFields)) {
                        // A newline is added only when To already has text, so the first appended
                        // name has no blank line before it.
                        toFields = toFields + "\n";
                    }
                    String contactName = getContactUserFullName(userContactDetail.getFirstName(),
                            userContactDetail.getLastName());
                    toFields = toFields + contactName;
                    SingleSecureTextDetailActivity.this.to.setText(toFields);
                    VSTLogger.i(TAG, "To Fields:" + toFields + "|" + getContactUserFullName(
                            userContactDetail.getFirstName(), userContactDetail.getLastName()));
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noNetwork);
        // Closes the shared database when this screen goes away.
        DBHelper.getInstance().closeDatabase();

    }

    /**
     * Fills every detail view from one SecureText, resolving sender and recipients through
     * database queries keyed by the text's unique id.
     */
    public void setSecureTextValue(SecureText secureText) {
        String uniqueKey = secureText.getUniqueId();
        // Sender and other-party keys come from the local database; if either is empty the screen
        // closes at the final else without showing anything.
        String senderKey = database.getSecureTextInfoFromQuery(DBQueries
                .getSenderOfSecureText(uniqueKey));
        String otherPartyKey = database.getSecureTextInfoFromQuery(DBQueries
                .getOtherPartyOfSecureText(uniqueKey));

        if ((!TextUtils.isEmpty(senderKey)) && (!TextUtils.isEmpty(otherPartyKey))) {
            // When the other-party key equals the sender key, the receivers query replaces it, but
            // only if that query returns something.
            if (otherPartyKey.equals(senderKey)) {
                String recipients = database.getSecureTextInfoFromQuery(DBQueries
                        .getReceiversOfSecureText(uniqueKey));
                if (!TextUtils.isEmpty(recipients)) {
                    otherPartyKey = recipients;
                }
            }

            List<SecureTextAttachments> secureTextAttachmentsList = secureText
                    .getSecureTxtAttachment();
            int attachmentCount = secureTextAttachmentsList.size();
            if (attachmentCount > 0) {
                List<String> attachmentUrlList = new ArrayList<>(
                        attachmentCount);
                for (SecureTextAttachments attachment : secureTextAttachmentsList) {
                    String filePath = attachment.getFilename().trim();

                    // PDF attachments keep their plain file name
                    if(!filePath.endsWith(".pdf") && !filePath.endsWith(".PDF")) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            filePath = "file://" + filePath;
                        } else if(filePath.contains("googleusercontent.com") || filePath.contains("com.google.android.gallery3d.provider")){
                            Log.i(TAG, "URI PICASA:");
                        }else {
                            filePath = JSONServiceURL.getSecureTextAttachment(filePath);
                        }
                    }
                    attachmentUrlList.add(filePath);
                }
                // Each attachment adds exactly one entry, so this holds whenever attachmentCount
                // is above zero.
                if(attachmentUrlList.size()>0) {
                    int numberOfImage = attachmentUrlList.size();
                    linearLayoutDots.removeAllViews();
                    // The dot array is sized to the attachment count, and all dots share one
                    // layout params object with 10 pixel margins.
                    paging = new ImageView[numberOfImage];
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);
                    for (int i = 0; i < numberOfImage; i++) {
                        paging[i] = new ImageView(this);
                        paging[i].setBackgroundResource(R.drawable.pagination);
                        paging[i].setLayoutParams(params);
                        linearLayoutDots.addView(paging[i]);
                        linearLayoutDots.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                        imageUrlList.add(attachmentUrlList.get(i));
                    }
                    // The first dot starts active to match setCurrentItem(0) below.
                    paging[0].setBackgroundResource(R.drawable.pagination_active);
                    // With a single attachment the dot bar is hidden, since there is nothing to
                    // swipe to.
                    if(attachmentUrlList.size() == 1){
                        linearLayoutDots.setVisibility(View.GONE);
                    }
                    // The adapter is given the imageUrlList field, not the local
                    // attachmentUrlList.
                    ImagePagerAdapter swipeAdapter = new ImagePagerAdapter(imageUrlList);
                    viewPgaer.setAdapter(swipeAdapter);
                    viewPgaer.setCurrentItem(0, true);
                }
            } else {
                // With no attachments the whole attachment area is hidden and paging stays null.
                attachmentLayout.setVisibility(View.GONE);
            }

            if (this.isTerminated) {
                this.to.setText(getResources().getString(
                        R.string.screen_group_participants_50_plus_participants_msg));
            } else {
                StringBuilder toUserName = new StringBuilder();
                // The other-party key is split into user ids, and the sender's own id is skipped
                // case-insensitively.
                List<String> toUsrIDs = VSTHelper.get().getUserIds(otherPartyKey);
                SecureTextContactInfo toContactInfo;
                String firstName;
                String lastName;
                for (String userId : toUsrIDs) {
                    if (!userId.equalsIgnoreCase(senderKey)) {
                        // Ids with an email or sms prefix, or that look like an address or phone
                        // number, are shown through getId_Sms_Email; ids without a presence record
                        // go through the staff map; all others use the presence helper's full
                        // name.
                        if (userId.startsWith("email") || userId.startsWith("sms")
                                || VSTHelper.get().isValidEmailAddress(userId)
                                || VSTHelper.get().isValidPhoneNumber(userId)) {
                            String temp = VSTHelper.get().getId_Sms_Email(userId);
                            toUserName.append(temp).append("\n");
                        } else if (this.userHelper.getGeneralresponse(userId) == null) {
                            toContactInfo = this.database.getStaffMapDetails(userId);
                            firstName = toContactInfo.getFirstName();
                            lastName = toContactInfo.getLastName();
                            String tinle = toContactInfo.getTitle();
                            String cred = toContactInfo.getCredentials();
                            String fullname = StringUtils.getContactUserFullName(
                                    firstName, lastName, tinle, cred
                            );
                            // A staff id with no stored name is fetched remotely when online and
                            // added later by anonymousUserHandler; offline, the empty name is
                            // appended as is.
                            if ((TextUtils.isEmpty(fullname))
                                    && (ConnectionDetector.isConnectingToInternet(this))) {
                                // Unknown contact: fetch details, the handler appends the name later
                                Bundle args = new Bundle();
                                args.putString("ID", userId);
                                VSTDataTransporter.get().retreiveContactDetails(
                                        this, args,
                                        this.anonymousUserHandler, null);
                            } else {
                                toUserName.append(fullname).append("\n");
                            }
                        } else {
                            String id = userHelper.getFullName(VSTHelper.get().
                                    getId_Sms_Email(userId));
                            toUserName.append(id).append("\n");
                        }
                    }
                }
                // Trimming drops the trailing newline left by the last appended name.
                String toText = toUserName.toString().trim();
                this.to.setText(toText);
            }
            // Sender names use sms and email formatting by prefix; other ids need both first and
            // last name in the staff map, otherwise the backup staff lookup is used, and if that
            // is empty too, From stays blank.
            SecureTextContactInfo fromContactInfo = this.database.getStaffMapDetails(senderKey);
            StringBuilder fromName = new StringBuilder("");
            if (senderKey.startsWith("sms")) {
                fromName.append(Utils.getDisplaySmsContactName(senderKey));
            } else if (senderKey.startsWith("email")) {
                fromName.append(Utils.getDisplayEmail(senderKey));
            } else {
                if (!TextUtils.isEmpty(fromContactInfo.getFirstName())
                        && (!TextUtils.isEmpty(fromContactInfo.getLastName()))) {
                    fromName.append(fromContactInfo.getFirstName()).append(" ")
                            .append(fromContactInfo.getLastName());
                } else {
                    String name = StaffMapBackUp.get().getStaffName(senderKey,
                            11);
                    if (!TextUtils.isEmpty(name)) {
                        fromName.append(name);
                    }
                }
            }
            this.from.setText(fromName.toString());
            if (StringUtils.isNotEmpty(secureText.getMessage())) {
                // Double quotes are shown as single quotes, so say "hi" appears as say 'hi'.
                this.message.setText(secureText.getMessage().replaceAll("\"", "'"));
            }
            // Each timestamp view is set only when its value is non-empty; otherwise it keeps
            // whatever the layout holds.
            if (StringUtils.isNotEmpty(secureText.getSent())) {
                this.sent.setText(getChatDetailDate(secureText.getSent()));
            }
            if(StringUtils.isNotEmpty(secureText.getScheduled())) {
                this.scheduled.setText(getChatDetailDate(secureText.getScheduled()));
            }
            if (StringUtils.isNotEmpty(secureText.getNotified())) {
                this.alerted.setText(getChatDetailDate(secureText.getNotified()));
            }
            if (StringUtils.isNotEmpty(secureText.getExpiration())){
             // Expiration is shown only when it matches the exact yyyy-MM-dd'T'HH:mm:ss'Z' form; a
             // value carrying fractional seconds fails the pattern and is left out.
             if(validateDate(secureText.getExpiration())){
                 this.expiry.setText(getChatDetailDate(secureText.getExpiration()));
             }
            }
            if ((StringUtils.isNotEmpty(secureText.getDelivered()))) {
                this.delivered.setText(getChatDetailDate(secureText.getDelivered()));
            }
            // OFFLINE_READ is a marker rather than a timestamp, so it is not formatted.
            if ((StringUtils.isNotEmpty(secureText.getRead()))
                    && (!secureText.getRead().equalsIgnoreCase("OFFLINE_READ"))) {
                this.read.setText(getChatDetailDate(secureText.getRead()));
            }
            // The map needs a latitude; when offline the map area stays visible but no image is
            // requested.
            if (StringUtils.isNotEmpty(secureText.getMetaDataLatitude())) {
                if (ConnectionDetector.isConnectingToInternet(this)) {
                    try {
                        String lat = secureText.getMetaDataLatitude();
                        String lng = secureText.getMetaDataLongitude();
                        // The static map request is as wide as the screen and 300 pixels high,
                        // centred on the coordinates with a marker at the same point.
                        String url_map = "http://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lng
                                + "&zoom=18&size=" + this.Measuredwidth
                                + "x300" + "&markers=color:red%7Ccolor:red%7Clabel:C%7C" + lat + "," + lng
                                + "&maptype=roadmap&sensor=false";
                        this.imageLoader.displayImage(url_map, this.imageMap, this.options,
                                new ImageLoadingListener() {
                                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                    }

                                    public void onLoadingCancelled(String arg0, View arg1) {
                                    }

                                    public void onLoadingComplete(String arg0, View v, Bitmap b) {
                                        // Scales the image to the screen width minus 10 while
                                        // keeping its aspect ratio; with width 1080 and a 1080x300
                                        // bitmap, the ratio is 3.6, so the result is 1070 by
                                        // (int)(1070 / 3.6) = 297.
                                        double scaleCoeff = (double) b.getWidth() / b.getHeight();
                                        int finalHeight = (int) ((SingleSecureTextDetailActivity.this.Measuredwidth - 10)
                                                * (1.0D / scaleCoeff));
                                        int finalWidth = SingleSecureTextDetailActivity.this.Measuredwidth - 10;
                                        b = Bitmap.createScaledBitmap(b, finalWidth, finalHeight, true);
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageBitmap(b);
                                    }

                                    public void onLoadingStarted(String arg0, View arg1) {
                                    }
                                });
                    } catch (NumberFormatException e) {
                        // A NumberFormatException while building the map hides the map area and is
                        // logged.
                        e.printStackTrace();
                        this.relativeMapView.setVisibility(View.GONE);
                        VSTLogger.e("SingleSecureTextDetailActivity",
                                " Number format exception while displaying map on secure text details", e);
                    }
                }
            } else {
                this.relativeMapView.setVisibility(View.GONE);
            }
        } else {
            // Without both a sender and an other party there is nothing to show, so the screen
            // closes.
            closeScreen();
        }
    }

    private void closeScreen() {
        finish();

    }

    /**
     * Joins the non-empty parts with a space; a missing first name leaves a leading space, so
     * (null, "Lee") gives " Lee".
     */
    private String getContactUserFullName(String firstName, String lastName) {
        StringBuilder toUserName = new StringBuilder();
        if (StringUtils.isNotEmpty(firstName)) {
            toUserName.append(firstName);
        }
        if (StringUtils.isNotEmpty(lastName)) {
            toUserName.append(" ").append(lastName);
        }
        return toUserName.toString();
    }


    /**
     * Returns true only when the text parses in UTC with the strict pattern; any exception from
     * parsing yields false.
     */
    private boolean validateDate(String text){
        DateTimeZone timeZone = DateTimeZone.forID("UTC");
        boolean validDate=false;
        try {
            DateTimeFormatter dtf=DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dtf.withZone(timeZone).parseDateTime(text).toDate();
            validDate = true;
        }catch (Exception e){
            //Date is in Invalid format
        }
        return validDate;
    }

    /**
     * Canonical paths resolve ".." segments and links before comparing, and the trailing separator
     * keeps a sibling like "/data/pdf2" from matching base "/data/pdf"; an IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Null or empty input gives an empty string; otherwise the UTC XML date-time is parsed and
     * reformatted as a long date and time.
     */
    private static String getChatDetailDate(String arg0) {
        if (StringUtils.isNotEmpty(arg0)) {
            return DateUtil.formatLongDateTime(DateUtil.parseXmlDateTime_UTC(arg0));
        }
        return "";
    }

    /**
     * Highlights the dot at the selected position and resets all others; paging is always built in
     * the same step that sets the adapter, so it exists whenever a page can be selected.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < paging.length; i++) {
            if (i == position) {
                paging[position].setBackgroundResource(R.drawable.pagination_active);
            } else {
                paging[i].setBackgroundResource(R.drawable.pagination);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one page per URL, each a LinearLayout holding a single ImageView; pages are created
     * on demand and removed when they leave the pager's range.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<String> images;

        ImagePagerAdapter(List<String> images) {
            this.images = images;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so equality is
            // enough to match them.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout pagerLayout = loadViewPager(position);
            container.addView(pagerLayout, 0);
            return pagerLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private LinearLayout loadViewPager(int pos) {
            LinearLayout newsLayout = new LinearLayout(SingleSecureTextDetailActivity.this);
            ImageView imgView = new ImageView(SingleSecureTextDetailActivity.this);
            RelativeLayout.LayoutParams params = null;
            // Page images are 300 pixels tall on mdpi and hdpi screens and 400 pixels on every
            // other bucket.
            if (resolution.equalsIgnoreCase("hdpi") || resolution.equalsIgnoreCase("mdpi")) {
                imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
                params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 300);
            } else {
                imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
                params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 400);
            }
            params.addRule(RelativeLayout.ALIGN_BASELINE, 95858);
            imgView.setScaleType(ImageView.ScaleType.FIT_START);
            String urlToLoad = images.get(pos);
            // Ordinary images open full screen in SecureTextImageAttchmentActivity on tap; PDFs
            // get the PDF stub and keep their name in the view tag for the click handler.
            if(!urlToLoad.endsWith(".pdf") && !urlToLoad.endsWith(".PDF")) {
                imageLoader.displayImage(urlToLoad, imgView, options);
                newsLayout.addView(imgView);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(SingleSecureTextDetailActivity.this,SecureTextImageAttchmentActivity.class);
                        intent.putExtra("FILE_PATH",images.get(pos));
                        startActivity(intent);
                    }
                });
            }else{
                // The PDF options show the stub while loading, on failure and for an empty URI, so
                // a PDF page always shows the placeholder.
                imageLoader.displayImage(urlToLoad, imgView, optionPdf);
                newsLayout.addView(imgView);
                imgView.setTag(urlToLoad);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String filename = (String)v.getTag();
                        // The folder path joins the external storage path, the app's internal
                        // files path and attachements/pdf, and the tagged file name is appended to
                        // it.
                        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + getApplicationContext().getFilesDir() +"/attachements/pdf/";
                        String path = folder + filename;
                        File file = new File(path);
                        // Names whose canonical path leaves the folder, such as "../x.pdf", are
                        // ignored without any message.
                        if (!isInsideFolder(new File(folder), file)) {
                            return;
                        }
                        // A missing file is handed to FileDownloaderActivity when online; NEW_TASK
                        // is needed because it starts from the application context, and the user
                        // must tap again once it is downloaded.
                        if(!file.exists()) {
                            if(ConnectionDetector.isConnectingToInternet(SingleSecureTextDetailActivity.this)) {
                                Intent intent = new Intent(getApplicationContext(), FileDownloaderActivity.class);
                                intent.putExtra("FILE_PATH", filename);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }else{
                                Toast.makeText(SingleSecureTextDetailActivity.this,"need internet connection",Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // An existing file is opened in an external PDF viewer with read access
                        // granted to the content URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The viewer reads it through the manifest's FileProvider (file: URIs may
                        // not leave the app from Android 7 on).
                        intent.setDataAndType(FileProvider.getUriForFile(SingleSecureTextDetailActivity.this,
                                "com.telderio.fileprovider", file), "application/pdf");
                        // NO_HISTORY keeps the PDF viewer off the back stack. If the viewer cannot
                        // be started, the failure is printed and a toast is shown.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivity(intent);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SingleSecureTextDetailActivity.this,"no application found to open PDF",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return newsLayout;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it receives, so pages are
            // rebuilt from the URL list.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * Subscribing for Display Error Message
     *
     * @param ctx Context
     * @param in  Intent
     */

    private void displayErrorTitle(Context ctx, Intent in) {
        // Only the com.telderio.api.error action with an ERROR_TYPE extra is handled. Types 0, 1
        // and 2 choose the message. Any other type keeps the current text but still shows the
        // banner.
        if (in != null && in.getAction() != null
                && in.getAction().equals("com.telderio.api.error")
                && in.hasExtra("ERROR_TYPE")) {
            // The -1 default is never used, because hasExtra was checked above.
            int type = in.getIntExtra("ERROR_TYPE", -1);
            switch (type) {
                case 0:
                    tvErrorText.setText(ctx.getResources()
                            .getString(R.string.no_network_error_msg));
                    break;
                case 1:
                    tvErrorText.setText(ctx.getResources()
                            .getString(R.string.service_call_error_msg));
                    break;
                case 2:
                    tvErrorText.setText(ctx.getResources()
                            .getString(R.string.ssl_certificate_error_msg));
                    break;
            }
            relativeOffline.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // screen is in the foreground.
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
    }

    /**
     * To Show and hide the error screen based on changes in Connectivity
     */
    private class noNetworkConnection extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent in) {
            // Every broadcast first sets the banner from current connectivity, then
            // displayErrorTitle may replace its text and show it again for API errors, even while
            // online.
            if (ConnectionDetector.isConnectingToInternet(SingleSecureTextDetailActivity.this)) {
                relativeOffline.setVisibility(View.GONE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();
            } else {
                tvErrorText.setText(ctx.getResources().getString(R.string.no_network_error_msg));
                relativeOffline.setVisibility(View.VISIBLE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();
            }
            displayErrorTitle(SingleSecureTextDetailActivity.this,  in);
        }

    }

    /**
     * Register The Network Error Related BroadCast message
     */
    private void registerNetworkReceiver() {
        // A fresh receiver replaces the field on each resume; the one from the previous resume was
        // already unregistered in onPause.
        noNetwork = new noNetworkConnection();
        // Listens for the custom NO_NETWORK action, the platform connectivity and Wi-Fi state
        // actions, and the API error action.
        IntentFilter filter = new IntentFilter("NO_NETWORK");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("com.telderio.api.error");
        // From API level 33 the flag argument is passed; RECEIVER_EXPORTED lets broadcasts sent by
        // other apps reach this receiver as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noNetwork, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(noNetwork, filter);
        }
    }

    /**
     * UnRegister The Network Error Related BroadCast message
     */
    private void unregisterNetworkReceiver() {
        // The field is null if onPause runs before any onResume has registered a receiver.
        if (noNetwork != null) {
            unregisterReceiver(noNetwork);
        }
    }
}
