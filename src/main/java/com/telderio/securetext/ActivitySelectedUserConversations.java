/*
 * Shows the secure-text conversations with the user whose id arrives in the launching intent, in a
 * recycler view that can be narrowed by status (all, unread, unsent), by an organization picked in
 * a filter popup, and by search text. Each load runs on a short-lived thread that fills
 * secureTextsResult, sets toStart and posts a main-thread step that binds a new adapter through
 * onItemClicked. Incoming messages come in by local broadcast and go as JSON to a looper worker
 * thread, which writes them to the SQLCipher database and hands them back to the main thread
 * through CustomHandler to update the adapter. A separate AsyncTask asks the server for delivery
 * state and stores the returned read/delivered flags. onRestart merges the last message and the
 * last notification that other screens left in shared preferences.
 */
package com.telderio.securetext;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telderio.MasterMenuScreenActivity;
import com.telderio.R;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.adapters.SecureTextAdapter;
import com.telderio.securetext.interfaces.RecyclerViewClickListener;
import com.telderio.ui.components.ICFilterPopup;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.RM;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.OrganizationComparator;
import com.telderio.util.Utils;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.StaffGroupMember;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the new-message icon, the item listener for the search
 * ListView, and the TextWatcher of the search box, so one instance owns all three callbacks.
 */
public class ActivitySelectedUserConversations extends MasterMenuScreenActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher {
    /**
     * Intent extra keys. getMsgsForUserId reads both, and onClick forwards RECEIVER_NAME to
     * NewSecureTextMessageActivity.
     */
    public static final String MSGS_FOR_USER_ID = "MSGS_FOR_USER_ID";
    public static final String RECEIVER_NAME = "RECEIVER_NAME";
    private static final String TAG = ActivitySelectedUserConversations.class.getSimpleName();
    /**
     * Static, so it keeps its value across activity instances for the life of the process. It
     * becomes 1 the first time onRestart updates an existing entry in the NEW_USER_INDEXER case,
     * and from then on that case stops adding entries it cannot find.
     */
    private static int onceAddUpdate = 0;
    /**
     * Values of selectedOption. allBtnClick, unreadBtnClicked and unSentBtnClick set the literals
     * 1, 2 and 3, and the switches in startTask and onItemClicked choose the database query from
     * them.
     */
    private static final int MESSAGE_STATUS_ALL = 1;
    private static final int MESSAGE_STATUS_UNREAD = 2;
    private static final int MESSAGE_STATUS_UNSENT = 3;
    /**
     * Written as INDEX into the notification preferences once onRestart has merged a notification
     * entry, so the next restart no longer matches NOTIFICATION_INDEXER and does not merge it
     * again.
     */
    private static final int NO_NOTIFICATION_INDEXER = -4;
    /**
     * The what value the worker thread puts on messages it sends to CustomHandler. It has the same
     * value as SecureTextThread.ITEM_RECEIVE, which is the case CustomHandler switches on, so
     * those messages reach that case.
     */
    public static final int MESSAGE_RECEIVED = 2;
    // the ic filter popup
    private ICFilterPopup icPopup;
    private Vector<Pair<String, IAction>> buttons;
    private Vector<Pair<String, Integer>> items;
    private ImageView icFilter;
    /**
     * Static index of the organization picked in the popup. 0 means all organizations, and n > 0
     * means element n - 1 of the sorted organizationGroups list. Being static, the choice carries
     * over to the next instance of this screen.
     */
    public static int curSelectedOrganizationInPopup;
    private List<OrganizationalGroup> organizationGroups;
    private UserPresenceHelper userHelper;
    final JSONParse parser = new JSONParse();
    private RecyclerView secureTextRecyclerView;
    private View mainView;
    private ListView searchList;
    private String receiverName;
    private DBHelper database;
    private SQLiteDatabase db;
    private SharedPreferences userDetailPrefs;
    private SecureTextThread secureTextThread;
    private CustomHandler handler;
    private String msgsForUserId;
    private RelativeLayout relativeOffline;
    private TextView errorText;
    private RelativeLayout relativeLayoutTop;
    private EditText edt_Search;
    private MessageReceiver receiverSecureText;
    private IntentFilter filter;
    private noNetworkConnection noNetwork;
    private Button cancelBtn;
    private TextView nodataText;
    private ImageView deleteImage;
    /**
     * Values of the INDEX preference that onRestart tests for: -2 for the last-message entry and
     * -3 for the notification entry.
     */
    private int NEW_USER_INDEXER = -2;
    private int NOTIFICATION_INDEXER = -3;
    private SecureTextAdapter secureTextAdapter;
    private List<SecureText> secureTextsResult;
    /**
     * Current status filter, one of the MESSAGE_STATUS_ codes. Each reload passes it to startTask.
     */
    private int selectedOption = 1;
    private RecyclerViewClickListener recyclerViewClickListener;
    /**
     * Loader id that onLoadFinished uses to destroy this loader once a response has been handled.
     */
    private int DELIVERED_LOADER = 126253121;

    // Loader that reports the delivered state of messages and stores the returned read/delivered status
    private LoaderManager.LoaderCallbacks<JSONObject> getDeliverLoder = new LoaderManager.LoaderCallbacks<JSONObject>() {
        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            // Builds a body of the form {"uniqueIds": [...]} from the "UNID" string list. args
            // must carry that key, because a missing list makes the size() call throw.
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            ArrayList<String> UNID = args.getStringArrayList("UNID");
            for (int i = 0; i < UNID.size(); i++) {
                array.put(UNID.get(i).toString());
            }
            try {
                obj.put("uniqueIds", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new JSONLoader(ActivitySelectedUserConversations.this, JSONServiceURL.getDeliveredURL(), obj, 2,
                    "match_contacts");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
            // A null response, or one holding a TIMEOUT or FILE_NOT_FOUND key, is skipped.
            // Otherwise each entry of "secureTexts" is parsed, and its read and delivered flags
            // are written to the row with the same unique id. The loader is destroyed in every
            // case, so starting it again with the same id begins a new request.
            if (data != null && !data.has("TIMEOUT") && !data.has("FILE_NOT_FOUND")) {
                try {
                    JSONArray arrayMsg = data.getJSONArray("secureTexts");
                    SecureText mail;
                    for (int i = 0; i < arrayMsg.length(); i++) {
                        JSONObject itemObj = arrayMsg.getJSONObject(i);
                        mail = parser.getSecureTextDetail(itemObj);
                        String query = DBQueries.updateDeliverReadStatus(mail.getUniqueId(), mail.getRead(),
                                mail.getDelivered());
                        database.dbCreateInsert(query);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            getSupportLoaderManager().destroyLoader(DELIVERED_LOADER);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {

        }
    };

    /**
     * The hand-off flag between a loading thread and the main-thread step that startTaskUI posts.
     * It is volatile so that the write on the loading thread is visible to the main thread.
     */
    private volatile boolean toStart = false;
    private ProgressDialog progressDialogDB;
    private View.OnLongClickListener longClickListener;
    private IAction handlerOrgClicked;
    private View.OnClickListener icFilterClickListener;
    private IAction handlerAll;
    private IAction handlerUnread;
    private IAction handlerUnsent;
    private IAction handlerFooter;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userHelper = UserPresenceHelper.get();
        // Has to run before init, because init attaches icFilterClickListener to the filter icon
        // and would attach null otherwise.
        createHandlers();
        // Reads the user id and name before init, which puts that user's full name in the header.
        getMsgsForUserId(getIntent());
        mainView = LayoutInflater.from(ActivitySelectedUserConversations.this).inflate(R.layout.get_specialities,
                null);
        final ImageView position = mainView.findViewById(R.id.viewHeaderButton);
        position.setVisibility(View.VISIBLE);
        position.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // SQLCipher's native libraries must be loaded before the password-protected database below
        // is opened.
        SQLiteDatabase.loadLibs(this);
        setContentView(mainView);
        init();
        database = DBHelper.getDatabaseObj();
        // A failure to open or prepare the database is only printed, and db then stays null.
        try {
            db = database.getReadableDatabase(getString(R.string.database_password));
            Utils.checkDb_CreateTable(db, database, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.saveTimeOnStop(this);

        // No load has run at this point, so secureTextsResult is still null. This branch binds an
        // adapter only if the search field already holds text.
        String searchString = edt_Search.getText().toString();
        if (!TextUtils.isEmpty(searchString)) {
            // Set Data in an adapter
            secureTextAdapter = new SecureTextAdapter(this, secureTextsResult, searchString, recyclerViewClickListener);
            secureTextRecyclerView.setAdapter(secureTextAdapter);
            secureTextAdapter.notifyDataSetChanged();
        }

        // A long press on the search field hides the top bar and shows the cancel button. The
        // cancel handler below undoes both.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                relativeLayoutTop.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
                return true;
            }
        };

        edt_Search.setOnLongClickListener(longClickListener);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            private ProgressDialog progressDialogAll;

            public void onClick(View v) {
                // When a status other than all is active, cancel switches back to all and reloads.
                // Every view change is posted to the UI thread. The progress dialog is dismissed
                // in that same UI step, right after startTask has started the background load, not
                // when the load finishes.
                if (selectedOption != 1) {
                    progressDialogAll = ProgressDialog.show(ActivitySelectedUserConversations.this,
                            "", getString(R.string.please_wait));
                    new Thread() {
                        public void run() {
                            try {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        secureTextRecyclerView.setVisibility(View.VISIBLE);
                                        nodataText.setVisibility(View.INVISIBLE);
                                        selectedOption = 1;
                                        startTask(selectedOption);
                                        relativeLayoutTop.setVisibility(View.VISIBLE);
                                        cancelBtn.setVisibility(View.GONE);
                                        edt_Search.setText("");
                                        progressDialogAll.dismiss();
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                } else {
                    // Already showing all conversations, so only the header state is restored and
                    // nothing is reloaded.
                    relativeLayoutTop.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.GONE);
                }
            }
        });

        // Clearing the text fires onTextChanged with an empty string, which puts the full
        // conversation adapter back on the recycler view.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_Search.setText("");
                edt_Search.requestFocus();
            }
        });
    }

    /**
     * Wraps the screen's actions as IAction and listener objects so the filter popup and the
     * footer can call back into this activity. The popup passes the tapped organization index to
     * handlerOrgClicked, and the status buttons map to the three handlers built here.
     */
    private void createHandlers() {
        handlerFooter = new IAction() {
            @Override
            public void doAction(Object tag) {
                // The tag is cast to int, so a tag that is not an Integer makes this cast throw.
                onFooterBtnSelected((int) tag);
            }
        };

        icFilterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startICFilterPopup();
            }
        };

        handlerOrgClicked = new IAction() {
            @Override
            public void doAction(Object data) {
                // Non-Integer data is ignored. isClicked is true, so onItemClicked dismisses the
                // popup and skips the reload when the same organization is picked again.
                if (data != null && data instanceof Integer) {
                    int curSel = (int) data;
                    onItemClicked(curSel, true);
                }
            }
        };

        handlerAll = new IAction() {
            @Override
            public void doAction(Object data) {
                allBtnClick();
            }
        };

        handlerUnread = new IAction() {
            @Override
            public void doAction(Object data) {
                unreadBtnClicked();
            }
        };

        handlerUnsent = new IAction() {
            @Override
            public void doAction(Object data) {
                unSentBtnClick();
            }
        };

        recyclerViewClickListener = new RecyclerViewClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The position indexes secureTextsResult as that field stands at click time, and
                // the bounds of that list are not checked here.
                if (secureTextsResult != null && !secureTextsResult.isEmpty()) {
                    final SecureText secureText = secureTextsResult.get(position);
                    if (secureText != null && position > -1)
                        VSTNotificationMgr.get().checkStaffType(secureText, position, null);
                }
            }
        };

    }

    /**
     * Deletes the thread locally at once, then asks the server on a background thread. The list is
     * reloaded with the current status filter only when the server call returns without an
     * IOException or URISyntaxException. If the call throws, only the exception message is logged.
     */
    private void deleteConversation(final String threadId) {
        DBHelper.getInstance().deleteSecureTextThread(threadId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int returnCode;
                JSONHelper jsonHelper = new JSONHelper(ActivitySelectedUserConversations.this);
                try {
                    returnCode = jsonHelper.deleteSecureTextConversation(
                            JSONServiceURL.getDeleteThreadByIdUrl(threadId),
                            3);
                    startTask(selectedOption);
                    VSTLogger.i("Delete Conversation Code=", returnCode + "");
                } catch (IOException | URISyntaxException e) {
                    VSTLogger.i("Delete Conversation Code=", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Swipe threshold: 100 dp converted to pixels with the resources of the top activity. As a
     * field initializer it is computed when the instance is constructed, before onCreate runs.
     */
    int pixel = RM.get(VSTActivityMgr.get().getVSTTopActivity()).dipToPixels(100);

    float startX = 0;

    /**
     * Chooses between three outcomes. A leftward swipe longer than pixel shows the delete button.
     * For example, with pixel = 200, startX = 500 and endX = 250, the difference is 250 > 200. A
     * shorter move hides the button if it is visible, and otherwise counts as a tap that opens the
     * conversation.
     */
    private void rightToLeftSwipe(Button delete, float startX, float endX, final int position) {
        if (startX - endX > pixel) {
            delete.setVisibility(View.VISIBLE);

            // The thread id is looked up when the button is clicked, with isTap false so the
            // conversation is not opened, and the id is then passed to deleteConversation.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String threadId = openSecureTextItem(position, false);
                    deleteConversation(threadId);
                }
            });

        } else if (delete.getVisibility() == View.VISIBLE) {
            delete.setVisibility(View.GONE);
        } else {
            openSecureTextItem(position, true);
        }
    }

    private String openSecureTextItem(int position, boolean isTap) {
        SecureText item = null;
        // Positions outside secureTextsResult, including -1, leave item null, so nothing opens and
        // an empty string is returned.
        if (secureTextsResult != null && position > -1 && position < secureTextsResult.size()) {
            item = secureTextsResult.get(position);
            if (isTap) {
                VSTNotificationMgr.get().checkStaffType(item, position, null);
            }
        }
        if (item != null) {
            return item.getThreadId();
        } else {
            return "";
        }
    }

    private void init() {
        // The worker thread is started before the main-thread handler is created. The worker only
        // uses that handler once a received message reaches it. CustomHandler is created here on
        // the main thread, so it is bound to the main looper.
        secureTextThread = new SecureTextThread(this);
        secureTextThread.start();
        handler = new CustomHandler(this);
        database = DBHelper.getDatabaseObj();
        searchList = (ListView) mainView.findViewById(R.id.listSearch);
        // The adapter is still null here. startTaskUI, onItemClicked and CustomHandler attach real
        // adapters later.
        setupRecyclerView();
        searchList.setSelector(R.drawable.list_selector);

        TextView textHeaderName = (TextView) mainView.findViewById(R.id.txtHeaderName);
        textHeaderName.setText(userHelper.getFullName(msgsForUserId));

        ImageView chat = (ImageView) mainView.findViewById(R.id.imageNewSecureMsg);
        chat.setVisibility(View.VISIBLE);
        chat.setOnClickListener(this);

        RelativeLayout relativeSearch = (RelativeLayout) mainView.findViewById(R.id.relativeSearch);
        relativeSearch.setVisibility(View.GONE);

        edt_Search = (EditText) mainView.findViewById(R.id.edt_Search);
        // Calls into VSTHelper to turn off text suggestions on the search field on some devices
        // and Android versions.
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(edt_Search);

        icFilter = (ImageView) mainView.findViewById(R.id.secure_text_ic_filter);
        icFilter.setOnClickListener(icFilterClickListener);

        edt_Search.addTextChangedListener(this);

        relativeOffline = (RelativeLayout) mainView.findViewById(R.id.offlineHeader);
        errorText = (TextView) mainView.findViewById(R.id.txtoffline);
        relativeLayoutTop = (RelativeLayout) mainView.findViewById(R.id.relativeLayoutTop);
        cancelBtn = (Button) mainView.findViewById(R.id.cancelSearchBtn);
        cancelBtn.setVisibility(View.GONE);
        nodataText = (TextView) mainView.findViewById(R.id.textNoData);
        // Looked up on the activity rather than on mainView. This works because setContentView has
        // already run before init.
        deleteImage = (ImageView) findViewById(R.id.search_cross_icon);

    }

    /**
     * Each status button sets the filter, clears the search (which fires onTextChanged and rebinds
     * the current adapter), and then starts a background reload for the new status.
     */
    private void allBtnClick() {
        selectedOption = 1;
        edt_Search.setText("");
        startTask(selectedOption);
    }

    private void unreadBtnClicked() {
        selectedOption = 2;
        edt_Search.setText("");
        startTask(selectedOption);
    }

    private void unSentBtnClick() {
        selectedOption = 3;
        edt_Search.setText("");
        startTask(selectedOption);
    }

    @Override
    public void onClick(View v) {
        // Starts a new secure text with this user as the only participant. Edit-mode users are
        // cleared in the shared transporter before the participant list is set, so the composer
        // does not inherit participants from an earlier chat.
        switch (v.getId()) {
            // Start a new secure text to this user
            case R.id.imageNewSecureMsg:
                VSTDataTransporter.get().clearEditModeUsers();
                Vector<String> usersIDs = new Vector<>();
                usersIDs.add(msgsForUserId);
                VSTDataTransporter.get().setParticipantsIDsASPScreen(usersIDs);
                Intent sendNewMessage = new Intent(this, NewSecureTextMessageActivity.class);
                sendNewMessage.putExtra(RECEIVER_NAME, receiverName);
                sendNewMessage.putExtra("NEW_CHAT_FROM_RECORD", true);
                this.startActivity(sendNewMessage);
                break;
        }
    }

    /**
     * Only broadcasts with the API error action and an ERROR_TYPE extra are handled. Types 0, 1
     * and 2 choose the banner text. Any other type keeps the previous text but still shows the
     * banner.
     */
    private void displayErrorTitle(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals("com.telderio.api.error")) {
                if (intent.hasExtra("ERROR_TYPE")) {
                    int errorType = intent.getIntExtra("ERROR_TYPE", -1);
                    switch (errorType) {
                        case 0:
                            errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
                            break;

                        case 1:
                            errorText.setText(context.getResources().getString(R.string.service_call_error_msg));
                            break;

                        case 2:
                            errorText.setText(context.getResources().getString(
                                    R.string.ssl_certificate_error_msg));
                            break;

                        default:
                            break;
                    }
                    relativeOffline.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The message receiver is registered before the load starts, so broadcasts that arrive during
     * the load are caught. The list is reloaded with the current filter on every start.
     */
    @Override
    protected void onStart() {
        filter = new IntentFilter("ACTION_MESSAGE_RECEIVED");
        receiverSecureText = new MessageReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverSecureText, filter);
        try {
            startTask(selectedOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Merges what another screen left in two preference files. With INDEX n >= 0 and a non-empty
     * MESSAGE, row n is replaced. For example, INDEX 5 with MESSAGE "hi" calls
     * updateSecureTextAt(se, 5). With an empty MESSAGE, row n is removed. With INDEX -2, the entry
     * is matched by content and then updated, added or removed. Any exception is logged, and the
     * rest of the merge is skipped.
     */
    @Override
    protected void onRestart() {
        try {
            SharedPreferences userDetailPrefs = getSharedPreferences("LAST_SECURETEXT_MESSAGE", 0);
            SharedPreferences notificationPrefs = getSharedPreferences("NOTIFICATION_SECURETEXT_MESSAGE", 0);
            int notiIndex = notificationPrefs.getInt("INDEX", -1);
            String msg = userDetailPrefs.getString("MESSAGE", "");
            String staffId = userDetailPrefs.getString("STAFF_ID", "");
            String otherParty = userDetailPrefs.getString("OTHER_PARTY", "");
            String type = userDetailPrefs.getString("TYPE", "");
            String imageUrl = userDetailPrefs.getString("IMAGE_URL", "");
            String read = userDetailPrefs.getString("READ", "");
            String created = userDetailPrefs.getString("CREATED", "");
            int index = userDetailPrefs.getInt("INDEX", -1);
            SecureText se = new SecureText();
            if (msg != null && msg.length() > 0) {
                if (index != NEW_USER_INDEXER) {
                    se.setCreated(created);
                    se.setMessage(msg);
                    se.setRead(read);
                    se.setOtherParty(otherParty);
                    if (imageUrl != null && imageUrl.length() > 0) {
                        se.setImageUrl(imageUrl);
                    } else {
                        // With no stored image URL, the image URI comes from the staff map row of
                        // the other party.
                        se.setImageUrl(database.getStaffMapDetails(otherParty).getImageURI());
                    }

                    if (secureTextAdapter != null) {
                        secureTextAdapter.updateSecureTextAt(se, index);
                    }
                }
            }

            if (msg.length() == 0 && index != NEW_USER_INDEXER) {
                if (secureTextAdapter != null) {
                    secureTextAdapter.remove(index);
                    secureTextAdapter.notifyDataSetChanged();
                }
            }

            // The new-user case with an empty message searches for se, which in this case has no
            // fields set, because the branch that fills se requires a non-empty message.
            if (msg.length() == 0 && index == NEW_USER_INDEXER) {
                int position = -1;
                if (secureTextAdapter != null) {
                    position = secureTextAdapter.getPositionOfSecureText(se);
                }
                if (position > -1) {
                    secureTextAdapter.remove(position);
                    secureTextAdapter.notifyDataSetChanged();
                }
            }

            // In the new-user case, newSe is built in full. It replaces the matching row if one
            // exists and is appended otherwise, unless onceAddUpdate is already 1.
            if (msg.length() > 0 && index == NEW_USER_INDEXER) {
                if (secureTextAdapter != null) {
                    int position = secureTextAdapter.getPositionOfSecureText(se);
                    SecureText newSe = new SecureText();
                    newSe.setType(type);
                    newSe.setTo(staffId);
                    newSe.setOtherParty(otherParty);
                    newSe.setCreated(created);
                    if (imageUrl != null && imageUrl.length() > 0) {
                        newSe.setImageUrl(imageUrl);
                    } else {
                        newSe.setImageUrl(database.getStaffMapDetails(otherParty).getImageURI());
                    }
                    newSe.setMessage(msg);
                    newSe.setRead(read);
                    if (position != -1) {
                        onceAddUpdate = 1;

                        secureTextAdapter.updateSecureTextAt(newSe, position);
                    } else {
                        if (onceAddUpdate != 1) {

                            secureTextAdapter.add(newSe);
                        }
                    }
                }
            }
            // A pending notification entry is merged the same way: update when it matches a row,
            // append when it does not. Then every notification of the app is cancelled, and INDEX
            // is set to NO_NOTIFICATION_INDEXER with a synchronous commit, so the next restart
            // skips this branch.
            if (notiIndex == NOTIFICATION_INDEXER) {
                String notiMsg = notificationPrefs.getString("MESSAGE", "");
                String notiStaffId = notificationPrefs.getString("STAFF_ID", "");
                String notiType = notificationPrefs.getString("TYPE", "");
                String notiImageUrl = notificationPrefs.getString("IMAGE_URL", "");
                String notiOtherParty = notificationPrefs.getString("OTHER_PARTY", "");
                String notiRead = notificationPrefs.getString("READ", "");
                String notiCreated = notificationPrefs.getString("CREATED", "");
                SecureText noti = new SecureText();
                noti.setType(notiType);
                noti.setTo(notiStaffId);
                noti.setOtherParty(notiOtherParty);
                noti.setCreated(notiCreated);
                if (notiImageUrl != null && notiImageUrl.length() > 0) {
                    noti.setImageUrl(notiImageUrl);
                } else {
                    noti.setImageUrl(database.getStaffMapDetails(notiOtherParty).getImageURI());
                }
                noti.setMessage(notiMsg);
                noti.setRead(notiRead);
                if (secureTextAdapter != null) {
                    int position = secureTextAdapter.getPositionOfSecureText(noti);
                    if (position > -1) {
                        secureTextAdapter.updateSecureTextAt(noti, position);
                    } else {
                        secureTextAdapter.add(noti);
                    }
                }

                removeNotification();
                SharedPreferences.Editor editorNoti = notificationPrefs.edit();
                editorNoti.putInt("INDEX", NO_NOTIFICATION_INDEXER);
                editorNoti.commit();
            }
            // Resets the filter to all and reads the list on the main thread without rebinding.
            // onStart runs next in the lifecycle and calls startTask, which rebuilds the adapter.
            selectedOption = 1;
            secureTextsResult = database.getSecureTextChatingUserTest(msgsForUserId);
            relativeLayoutTop.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
        } catch (Exception e) {
            VSTLogger.i("SecureTextActivity - 917 - exception", e.getMessage());
        }
        super.onRestart();
    }

    private void removeNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those for this user.
        notificationManager.cancelAll();
    }

    /**
     * The loading thread posts this step after it sets toStart. The step runs on the main thread
     * and polls toStart every 100 ms only while a newer load has cleared it. Only then does it
     * read secureTextsResult, so it never sees the list half-assigned.
     */
    private void startTaskUI() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                while (!toStart) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                    }
                }
                // Sorts by SecureText's natural ordering, which requires SecureText to be
                // Comparable.
                Collections.sort(secureTextsResult);

                // A non-empty list goes to onItemClicked with isClicked false. That call reads the
                // list again for selectedOption, applies the stored organization filter and binds
                // a new adapter, even when the organization is unchanged, and it does not touch
                // the popup.
                if (secureTextsResult.size() > 0) {
                    nodataText.setVisibility(View.INVISIBLE);
                    showHideLVs();
                    // Set Data in an adapter
                    secureTextAdapter =
                            new SecureTextAdapter(ActivitySelectedUserConversations.this, secureTextsResult, "", recyclerViewClickListener);
                    onItemClicked(curSelectedOrganizationInPopup, false);

                } else {
                    // An empty result shows the no-data text and hides the recycler view.
                    nodataText.setVisibility(View.VISIBLE);
                    secureTextRecyclerView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void startTask(final int selected) {
        // The flag is cleared here and set again by the loading thread, which then posts the UI
        // step, so that step waits for this load, not for one that finished earlier.
        toStart = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A selected value outside 1 to 3 matches no case and leaves secureTextsResult
                    // as it was. The queries run off the main thread. startTask is also called
                    // from the delete thread.
                    switch (selected) {
                        case MESSAGE_STATUS_ALL:
                            secureTextsResult = database.getSecureTextChatingUserTest(msgsForUserId);
                            break;
                        case MESSAGE_STATUS_UNREAD:
                            secureTextsResult = database.getSecureTextChattingUserNewTest(msgsForUserId);
                            break;
                        case MESSAGE_STATUS_UNSENT:
                            secureTextsResult = database.getSecureTextChatingUserUnSent(msgsForUserId);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    VSTLogger.i(this.getClass().getSimpleName(), e.getMessage());
                }

                // Set and posted even when the query throws, so the UI step always runs. In that
                // case it works on whatever list was there before.
                toStart = true;
                startTaskUI();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is released, the shared database is closed, and the worker's looper
        // is quit, which ends its run method. The worker field is then cleared.
        super.onDestroy();
        if (progressDialogDB != null) {
            progressDialogDB.dismiss();
            progressDialogDB = null;
        }

        DBHelper.getInstance().closeDatabase();
        secureTextThread.stopLooperThread();
        secureTextThread = null;
    }

    @Override
    protected void onPause() {
        // The network receiver is registered only while the screen is resumed, so banner updates
        // stop while it is paused.
        super.onPause();
        unregisterNetworkReceiver();
        if (progressDialogDB != null) {
            progressDialogDB.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNetworkReceiver();
        // Reapplies the search-versus-list visibility in case the search text changed while the
        // screen was away.
        showHideLVs();
    }

    /**
     * Non-empty search text shows the ListView and hides the recycler view. Empty text does the
     * reverse. The null checks make this a no-op before the views are bound.
     */
    private void showHideLVs() {
        if (edt_Search == null)
            return;
        String str = edt_Search.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            if (searchList != null)
                searchList.setVisibility(View.VISIBLE);

            if (secureTextRecyclerView != null)
                secureTextRecyclerView.setVisibility(View.GONE);

        } else {

            if (searchList != null)
                searchList.setVisibility(View.GONE);

            if (secureTextRecyclerView != null)
                secureTextRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        Utils.saveTimeOnStop(this);
        // Unregisters the receiver that onStart registered, so a new instance is registered on
        // every start.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSecureText);

        super.onStop();
    }

    public void onBackPressed() {
        Utils.saveTimeOnStop(this);
        super.onBackPressed();
    }

    /**
     * Runs on the main looper and applies messages the worker thread has stored. A message whose
     * unique id equals idd, ignoring case, is dropped. With no adapter yet, the full list for this
     * user is read and bound. Otherwise the message replaces its matching row or is appended.
     */
    public class CustomHandler extends Handler {
        ActivitySelectedUserConversations secureTextActivity;

        public CustomHandler(ActivitySelectedUserConversations activity) {
            secureTextActivity = activity;
        }

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

            switch (what) {
                case SecureTextThread.ITEM_RECEIVE:

                    SecureText st = (SecureText) msg.obj;
                    if (st.getUniqueId().equalsIgnoreCase(idd) == false) {

                        final String contactName = st.getOtherParty();
                        if (secureTextAdapter == null) {
                            secureTextsResult = database.getSecureTextChatingUserTest(msgsForUserId);
                            if (secureTextsResult != null && secureTextsResult.size() > 0) {
                                nodataText.setVisibility(View.INVISIBLE);
                                secureTextRecyclerView.setVisibility(View.VISIBLE);
                            }
                            // Set Data in an adapter
                            secureTextAdapter =
                                    new SecureTextAdapter(ActivitySelectedUserConversations.this, secureTextsResult, "", recyclerViewClickListener);
                            secureTextRecyclerView.setAdapter(secureTextAdapter);
                            secureTextAdapter.notifyDataSetChanged();
                        } else {
                            int pos = secureTextAdapter.getPositionOfSecureText(st);
                            if (pos == -1) {
                                secureTextAdapter.addSecureTextToAdapter(st);
                            } else {
                                secureTextAdapter.updateSecureTextOfList(st, pos);
                                secureTextAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A looper thread that owns secureTextSendHandler. JSON handed to it is parsed, stored in the
     * database and then forwarded to the activity's CustomHandler. run must have created the
     * handler before receiveSecureTextMessage or stopLooperThread is called.
     */
    private static class SecureTextThread extends Thread {
        protected static final int ITEM_RECEIVE = 2;
        private ActivitySelectedUserConversations secureTextActivity;
        private Handler secureTextSendHandler;
        private JSONParse parser;

        public SecureTextThread(ActivitySelectedUserConversations activity) {
            secureTextActivity = activity;
            parser = new JSONParse();
        }

        /**
         * Looper.quit discards messages still waiting in the queue and makes Looper.loop return,
         * which ends the thread.
         */
        public void stopLooperThread() {
            secureTextSendHandler.getLooper().quit();
        }

        /**
         * The JSON is parsed on the calling thread, so malformed text throws JSONException before
         * anything is queued.
         */
        public void receiveSecureTextMessage(String message) throws JSONException {

            Message msg1 = secureTextSendHandler.obtainMessage();

            msg1.obj = new JSONObject(message);
            msg1.what = ITEM_RECEIVE;

            secureTextSendHandler.sendMessage(msg1); // send a message to our
            // handler

        }

        /**
         * If the message's id is already stored, the row and the staff map are updated. Otherwise
         * the message is inserted with an empty attachment list after a writable database is
         * opened and the tables are checked. The worker calls this only after the same presence
         * check found no row.
         */
        private void insertReceivedMessage(SecureText message) {
            secureTextActivity.database = DBHelper.getDatabaseObj();

            boolean b = secureTextActivity.database.checkSecureIdPresentStatus(message);

            if (b) {
                DBQueries.updateTableRowD(secureTextActivity.database, message);
                try {
                    storeStaffMap(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                ContentValues values = DBQueries
                        .insertSecureTextQueryWithAttchment(message, new ArrayList<>(), "SEND");

                // Open Database of DB class
                secureTextActivity.db = secureTextActivity.database.getWritableDatabase(secureTextActivity
                        .getString(R.string.database_password));

                Utils.checkDb_CreateTable(secureTextActivity.db, secureTextActivity.database, false);

                // Insert the received message into the secureTexts table
                try {
                    Log.d("VSTMSGDBIN", " SecureTextActivity insertReceivedMessage()");
                    secureTextActivity.database.dbCreateInsertBind(values, "secureTexts");
                    storeStaffMap(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Upserts each contact of the message's staff map by staffId: it updates the row when the
         * id exists and inserts one when it does not. It returns true whenever the loop completes,
         * and exceptions go to the caller's catch.
         */
        boolean storeStaffMap(SecureText message) {
            for (int i = 0; i < message.getStaffMap().size(); i++) {
                SecureTextContactInfo contactInfo = message.getStaffMap().get(i);
                boolean staffIdExists = secureTextActivity.database.checkStaffId(contactInfo.getStaffId(), "StaffMap", "staffId");

                if (staffIdExists) {
                    String staffwhereClause = "staffId=?";
                    String[] staffwhereArgs = {contactInfo.getStaffId()};

                    ContentValues staffMapValues = DBQueries.insertStaffMap(contactInfo);
                    secureTextActivity.database.dbCreateUpdateBind(staffMapValues,
                            "StaffMap", staffwhereClause, staffwhereArgs);
                } else {
                    ContentValues staffMapValues = DBQueries.insertStaffMap(contactInfo);
                    secureTextActivity.database.dbCreateInsertBind(staffMapValues, "StaffMap");
                }

            }
            return true;
        }

        public void run() {
            // Looper.prepare must come before the Handler below, so that the handler attaches to
            // this thread's looper and not to the main one. Looper.loop then blocks until
            // stopLooperThread quits it.
            Looper.prepare();
            setPriority(Thread.MIN_PRIORITY);
            /*
             * Runs on Worker Thread
             */
            secureTextSendHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);

                    if (msg != null) {
                        switch (msg.what) {
                            case ITEM_RECEIVE:
                                /*
                                 * Parse the received JSON and store the new message
                                 */
                                JSONObject obj = (JSONObject) msg.obj;
                                try {
                                    // Only the action NEW is handled. The message is stored if its
                                    // id is new, and it is forwarded to the main-thread handler
                                    // either way, so the screen also refreshes for messages it
                                    // already had.
                                    String action = obj.getString("action");
                                    SecureText message = parser.getSecureTextData(obj);
                                    secureTextActivity.database = DBHelper.getDatabaseObj();
                                    if (action.equalsIgnoreCase("NEW")) {

                                        if (!secureTextActivity.database.checkSecureIdPresentStatus(message)) {
                                            insertReceivedMessage(message);
                                        }
                                        Message message2 = secureTextActivity.handler.obtainMessage();
                                        message2.obj = message;
                                        message2.what = MESSAGE_RECEIVED;
                                        secureTextActivity.handler.sendMessage(message2);
                                    }
                                } catch (JSONException e) {
                                    VSTLogger.e(this.getClass().getSimpleName(), e.getMessage());
                                }
                                break;
                        }
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * Receives connectivity, Wi-Fi state, NO_NETWORK and API error broadcasts. It first shows or
     * hides the offline banner from the current connection state, then lets displayErrorTitle
     * handle API errors. An API error that arrives while the device is connected therefore still
     * leaves the banner visible.
     */
    private class noNetworkConnection extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConnectionDetector.isConnectingToInternet(ActivitySelectedUserConversations.this)) {
                relativeOffline.setVisibility(View.GONE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();

            } else {
                errorText.setText(ActivitySelectedUserConversations.this.context.getResources()
                        .getString(R.string.no_network_error_msg));
                relativeOffline.setVisibility(View.VISIBLE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();
            }
            displayErrorTitle(ActivitySelectedUserConversations.this, intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // Only the upper bound is checked. Positions come from the AdapterView, which reports
        // non-negative positions.
        if (secureTextsResult != null && position < secureTextsResult.size()) {
            SecureText secureText = secureTextsResult.get(position);
            VSTNotificationMgr.get().checkStaffType(secureText, position, null);
        }
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("messageData");
            try {
                JSONObject obj;
                obj = new JSONObject(message);

                String action = obj.getString("action");
                JSONParse parser = new JSONParse();
                if (action.equalsIgnoreCase("NEW")) {
                    SecureText secureText = parser.getSecureTextData(obj);
                    if (secureText == null)
                        return;
                    if (secureText.getType().equalsIgnoreCase("2")) {
                        if (!TextUtils.equals(secureText.getUniqueId(), uniqueid)) {
                            uniqueid = secureText.getUniqueId();
                            // The raw JSON goes to the worker for storage, and a delivery report
                            // for this one id is started in parallel.
                            secureTextThread.receiveSecureTextMessage(message);
                            ArrayList<String> UNID = new ArrayList<String>();
                            UNID.add(uniqueid);
                            Bundle param = new Bundle();
                            param.putStringArrayList("UNID", UNID);
                            new DeliveryMsgTask().execute(param);
                        }
                    }
                }
            } catch (JSONException e) {
                VSTLogger.i(this.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Makes the same delivery request as getDeliverLoder, but directly on the AsyncTask's
     * background thread. It writes each returned read/delivered flag to the database and returns
     * "TIMEOUT", "FILE_NOT_FOUND", "success", or null when parsing or the network call throws.
     */
    private class DeliveryMsgTask extends AsyncTask<Bundle, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Bundle... params) {
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();

            // The "UNID" list must be present in the first bundle, because a missing list makes
            // size() throw.
            ArrayList<String> UNID = params[0].getStringArrayList("UNID");
            for (int i = 0; i < UNID.size(); i++) {
                array.put(UNID.get(i).toString());
            }
            try {
                obj.put("uniqueIds", array);
            } catch (JSONException e) {

                e.printStackTrace();
            }

            try {

                JSONHelper jsonHelper = new JSONHelper(ActivitySelectedUserConversations.this);
                String json = jsonHelper.matchContacts(JSONServiceURL.getDeliveredURL(), obj,
                        2);
                JSONObject parentObj = new JSONObject(json);
                if (parentObj.has("TIMEOUT"))
                    return "TIMEOUT";
                else if (parentObj.has("FILE_NOT_FOUND"))
                    return "FILE_NOT_FOUND";
                else {
                    JSONArray arrayMsg = parentObj.getJSONArray("secureTexts");
                    SecureText mail;
                    for (int i = 0; i < arrayMsg.length(); i++) {
                        JSONObject itemObj = arrayMsg.getJSONObject(i);
                        mail = parser.getSecureTextDetail(itemObj);
                        String query = DBQueries.updateDeliverReadStatus(mail.getUniqueId(), mail.getRead(),
                                mail.getDelivered());
                        database.dbCreateInsert(query);
                    }
                    return "success";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {

        }
    }

    String mmssg = "";
    /**
     * idd is compared with each received unique id in CustomHandler. uniqueid holds the id of the
     * last message MessageReceiver forwarded.
     */
    String idd = "";
    String uniqueid = "";

    /**
     * Without extras, msgsForUserId and receiverName stay null.
     */
    private void getMsgsForUserId(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            msgsForUserId = bundle.getString(MSGS_FOR_USER_ID);
            receiverName = bundle.getString(RECEIVER_NAME);
        }

    }

    /**
     * Setup recyclerview for the conversation list
     */
    private void setupRecyclerView() {
        secureTextRecyclerView = mainView.findViewById(R.id.screen_secure_text_tab_recycler_view);
        secureTextRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        secureTextRecyclerView.setAdapter(secureTextAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the clear icon only while there is text. onTextChanged sets the same visibility.
        if (s.length() > 0) {
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            deleteImage.setVisibility(View.GONE);
        }
    }

    /**
     * With empty text, the conversation list is shown again. With text, the matching results are
     * bound to the recycler view.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

        List<SecureText> secureTextsSearchList;
        String searchString = edt_Search.getText().toString();
        // Empty text puts the main adapter back, which is null if no load has bound one yet.
        if (searchString.equalsIgnoreCase("")) {
            searchList.setVisibility(View.GONE);
            nodataText.setVisibility(View.INVISIBLE);
            secureTextRecyclerView.setAdapter(secureTextAdapter);
            secureTextRecyclerView.setVisibility(View.VISIBLE);

        } else {
            nodataText.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
            secureTextRecyclerView.setVisibility(View.VISIBLE);

            // This query, with an empty search string, is used only to check whether any
            // conversation exists for this user and status. The actual matching runs in memory
            // over secureTextsResult in getSecureTextSearchResult.
            List<SecureText> filterSearch = database.getSecureTextChatingUserWithSearch("", msgsForUserId, selectedOption);
            if (filterSearch != null && !filterSearch.isEmpty()) {
                secureTextsSearchList = getSecureTextSearchResult(searchString);
            } else {
                secureTextsSearchList = new ArrayList<>();
            }
            // Recycler View
            final RecyclerViewClickListener searchClickListener = new RecyclerViewClickListener() {
                @Override
                public void onItemClickListener(View view, int position) {
                    if (secureTextsSearchList != null && !secureTextsSearchList.isEmpty()) {
                        SecureText secureText = secureTextsSearchList.get(position);
                        VSTNotificationMgr.get().checkStaffType(secureText, position, null);
                        edt_Search.setText("");
                    }
                }
            };
            // Matches are bound in a separate adapter that highlights searchString, so
            // secureTextAdapter stays unchanged for when the search is cleared.
            if (secureTextsSearchList.size() > 0) {
                nodataText.setVisibility(View.INVISIBLE);
                searchList.setVisibility(View.GONE);
                // Set Data in an adapter
                SecureTextAdapter secureTextAdapterSearch = new SecureTextAdapter(
                        ActivitySelectedUserConversations.this, secureTextsSearchList, searchString, searchClickListener);
                secureTextRecyclerView.setAdapter(secureTextAdapterSearch);
                secureTextAdapterSearch.notifyDataSetChanged();

            } else {
                // With no match, an empty adapter is bound and the no-data text stays visible.
                List<SecureText> filterSearch1 = new ArrayList<>();
                SecureTextAdapter secureTextAdapterSearch = new SecureTextAdapter(
                        ActivitySelectedUserConversations.this, filterSearch1, "", recyclerViewClickListener);
                secureTextRecyclerView.setAdapter(secureTextAdapterSearch);
                secureTextAdapterSearch.notifyDataSetChanged();
                nodataText.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            }

            // The listener indexes the same search results, although this method always leaves the
            // ListView hidden.
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SecureText secureText = secureTextsSearchList.get(position);
                    VSTNotificationMgr.get().checkStaffType(secureText, position, null);
                    edt_Search.setText("");
                }
            });
        }
        if (s.length() > 0) {
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            deleteImage.setVisibility(View.GONE);
        }

    }

    /**
     * A conversation matches when its message text, or the full name of any member of its other
     * party, contains the search text, ignoring case. For example, "res" matches "Lab results
     * ready" because "LAB RESULTS READY" contains "RES".
     */
    private List<SecureText> getSecureTextSearchResult(String searchString) {
        final List<SecureText> searchResult_Recied = new ArrayList<>();
        if (secureTextsResult != null && !secureTextsResult.isEmpty()) {
            for (final SecureText secureText : secureTextsResult) {

                if (secureText.getMessage().toUpperCase(Locale.getDefault()).contains(searchString.toUpperCase()) || (
                        isMatchingWithRecipients(searchString, secureText.getOtherParty()))) {
                    searchResult_Recied.add(secureText);
                }
            }
        }

        return searchResult_Recied;
    }

    /**
     * Builds each member's name as "First Last" before the comparison. For example, "n s" matches
     * John Smith because "JOHN SMITH" contains "N S".
     */
    private boolean isMatchingWithRecipients(String searchString, String otherParty) {
        List<StaffGroupMember> members = database.getStaffMembers(otherParty);
        StaffGroupMember sgm;
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < members.size(); i++) {
                sgm = members.get(i);
                if ((sgm.getFirstName() + " " + sgm.getLastName()).toUpperCase(Locale.getDefault())
                        .contains(searchString.toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startICFilterPopup() {
        // The popup and its status buttons are built once. Organizations are read again on every
        // opening, so the list follows the database, and the current organization and status are
        // passed in.
        if (icPopup == null) {
            initICFilterPopup();
        }
        loadOrganizations();
        icPopup.show(icFilter, buttons, items, handlerOrgClicked, 0, 0, 0, curSelectedOrganizationInPopup, selectedOption);
    }

    private void loadOrganizations() {
        // load the groups
        organizationGroups = DBHelper.getInstance().getAllOrgGroups();
        // The list is sorted before items is built. onItemClicked relies on this order when it
        // maps an item index back to a group.
        Collections.sort(organizationGroups, new OrganizationComparator(this, organizationGroups));

        if (items == null) {
            items = new Vector<>();
        } else {
            items.removeAllElements();
        }

        // Item 0 is "All Organizations" and groups follow from index 1 in sorted order. For
        // example, sorted groups [A, B] give (All, 0), (A, 1), (B, 2). Picking 2 then selects
        // organizationGroups.get(1), which is B. With no groups, items stays empty and a toast is
        // shown.
        if (organizationGroups != null && organizationGroups.size() > 0) {
            int tempIndex = 1;
            items.add(new Pair<>("All Organizations", 0));
            for (OrganizationalGroup organizationGroup : organizationGroups) {
                items.add(new Pair<>(organizationGroup.getGroupName(), tempIndex));
                tempIndex++;
            }
        } else {
            Toast.makeText(this, "No contacts found", Toast.LENGTH_LONG).show();
        }
    }

    private void initICFilterPopup() {
        icPopup = new ICFilterPopup(this);
        buttons = new Vector<>();
        // The three status buttons call the handlers that set selectedOption to 1, 2 and 3.
        buttons.add(new Pair<>("All", handlerAll));
        buttons.add(new Pair<>("Unread", handlerUnread));
        buttons.add(new Pair<>("Unsent", handlerUnsent));
    }

    private void onItemClicked(int curSel, boolean isClicked) {
        if (icPopup != null && isClicked) {
            icPopup.dismiss();
        }
        // Picking the organization that is already selected only dismisses the popup. Calls with
        // isClicked false always reload.
        if (curSelectedOrganizationInPopup == curSel && isClicked == true) {
            return;
        }
        curSelectedOrganizationInPopup = curSel;

        switch (selectedOption) {
            case MESSAGE_STATUS_ALL:
                secureTextsResult = database.getSecureTextChatingUserTest(msgsForUserId);
                break;
            case MESSAGE_STATUS_UNREAD:
                secureTextsResult = database.getSecureTextChattingUserNewTest(msgsForUserId);
                break;
            case MESSAGE_STATUS_UNSENT:
                secureTextsResult = database.getSecureTextChatingUserUnSent(msgsForUserId);
                break;
        }

        // For a specific organization, each conversation's other party is normalized: "multi:" and
        // "group:" prefixes are dropped, "|" becomes "," and the result is split. For example,
        // "multi:12|34" becomes ["12", "34"], and the conversation is kept if the organization's
        // staff ids contain "12" or "34". The break keeps one copy per conversation. The group id
        // must parse as an integer.
        if (curSelectedOrganizationInPopup > 0) {
            if (organizationGroups == null) {
                organizationGroups = DBHelper.getInstance().getAllOrgGroups();
                Collections.sort(organizationGroups, new OrganizationComparator(this, organizationGroups));
            }
            if (organizationGroups != null && organizationGroups.size() > 0) {
                OrganizationalGroup selectedOrg =
                        organizationGroups.get(curSelectedOrganizationInPopup - 1);
                int groupId = Integer.parseInt(selectedOrg.getGroupId());
                Vector<String> staffIDsInOrg =
                        DBHelper.getInstance().getStaffIdsFromOrganizations(groupId);
                List<SecureText> filteredList = new Vector<>();
                String senderIDs;
                String[] senderIdsArray;
                for (SecureText secureText : secureTextsResult) {
                    senderIDs = secureText.getOtherParty();
                    if (senderIDs.contains("multi:")) {
                        senderIDs = senderIDs.replace("multi:", "");
                    }
                    if (senderIDs.contains("group:")) {
                        senderIDs = senderIDs.replace("group:", "");
                    }
                    if (senderIDs.contains("|")) {
                        senderIDs = senderIDs.replace("|", ",");
                    }
                    senderIdsArray = senderIDs.split(",");
                    if (senderIdsArray != null && staffIDsInOrg != null && senderIdsArray.length > 0) {
                        for (String staffID : senderIdsArray) {
                            if (staffID != null && staffIDsInOrg.contains(staffID)) {
                                filteredList.add(secureText);
                                break;
                            }
                        }
                    }
                }
                secureTextsResult = filteredList;
            }
        }

        // bind the filtered conversations to the list
        secureTextAdapter =
                new SecureTextAdapter(this, secureTextsResult, "", recyclerViewClickListener);
        secureTextRecyclerView.setAdapter(secureTextAdapter);
        secureTextAdapter.notifyDataSetChanged();
    }

    private void registerNetworkReceiver() {
        // A new receiver is created and registered on the context on every resume, so it gets the
        // system connectivity and Wi-Fi broadcasts as well as the app's own NO_NETWORK and API
        // error actions.
        noNetwork = new noNetworkConnection();
        IntentFilter filter = new IntentFilter("NO_NETWORK");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("com.telderio.api.error");
        // from API 33 on, the exported flag is passed explicitly
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(noNetwork, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(noNetwork, filter);
        }
    }

    private void unregisterNetworkReceiver() {
        // Unregisters the receiver from the last resume. The null check covers a pause before any
        // resume has registered one.
        if (noNetwork != null)
            this.unregisterReceiver(noNetwork);
    }
}
