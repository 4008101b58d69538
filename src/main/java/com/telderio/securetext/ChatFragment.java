/*
 * Shows one secure-text conversation as a list, with edit/delete, call, add-to-contacts and
 * favourite buttons driven by the bundle passed in. onCreateView (or setUpdateValue) reads that
 * bundle and calls updateUi to bind the buttons, then ChatAdapter renders messageList. The host
 * pushes messages through the public add/set/remove methods, and raw JSON through
 * onMessageReceived, which a main-thread Handler hands to the adapter. Adding a contact and
 * deleting checked messages each run through a LoaderManager loader whose callbacks update the
 * local database and the adapter, then destroy the loader so the next request starts a fresh one.
 */
package com.telderio.securetext;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.adapter.ChatAdapter;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.Utils;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    private static final String TAG = ChatFragment.class.getSimpleName();
    public ChatAdapter adapter;
    public ListView list;
    private View view;
    private Button editBtn, doneBtn, callBtn, addToContact, favContact;
    private DBHelper database;
    private String staffId;
    private CustomHandler handler;
    private JSONParse parser;
    private ImageLoader imageLoader;
    /**
     * Filled by addContactFav and onResume from the local contact tables, and used only to decide
     * how the add and favourite buttons look.
     */
    boolean contactResult = false, favoriteResult = false;
    private String mobNumber;
    /**
     * First visible row, saved in onPause and restored in onResume so the list returns to where
     * the user left it.
     */
    private int lastPos;
    private FragmentActivity activity;

    /**
     * The two loader ids are distinct so that the add-contact and delete requests never reuse each
     * other's loader through initLoader.
     */
    private final int ADD_LOADER = 7759425;
    private final int DELETE_LOADER = 7603777;

    /**
     * Handed to ChatAdapter and read by list position in the click handlers, and scanned for
     * checked messages in onDoneClick.
     */
    private final ArrayList<SecureText> messageList = new ArrayList<>();

    /**
     * The framework recreates fragments through this no-argument constructor, and in that case the
     * activity field stays null.
     */
    public ChatFragment() {
    }

    /**
     * The activity field is set only by this constructor. onMsgClicked reads the current host
     * through getActivity().
     */
    public ChatFragment(SecureTextChatActivity chatActivity) {
        activity = chatActivity;
    }

    /**
     * The adapter's timers are stopped before detaching. Since adapter is created in onCreateView,
     * this expects that view creation has already happened.
     */
    @Override
    public void onDetach() {
        adapter.stopAllTimers();
        super.onDetach();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.simple_list, container, false);
        // A retained instance keeps its fields, including messageList, lastPos and the loader
        // callbacks, across configuration changes of the host.
        setRetainInstance(true);

        // The arguments must be set before the view is created. "ID" is the staff id used for the
        // contact checks, and "DOCBEATUSER" is passed on to the adapter.
        Bundle bun = getArguments();
        staffId = bun.getString("ID");
        mobNumber = bun.getString("MOB_NUMBER");
        String strDocBeatUser = bun.getString("DOCBEATUSER");

        imageLoader = ImageLoader.getInstance();
        database = DBHelper.getDatabaseObj();
        // updateUi binds editBtn, doneBtn, list and the other buttons, so it must run before any
        // listener below is attached.
        updateUi(bun);
        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });
        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClick();
            }
        });

        adapter = new ChatAdapter((SecureTextChatActivity) getActivity(), messageList, strDocBeatUser);
        list.setAdapter(adapter);

        handler = new CustomHandler(this);
        parser = new JSONParse();

        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onMsgClicked(position);
            }
        });
        // A long press forwards the message. It also follows the copy on a text bubble, whose
        // long-click listener leaves the press unconsumed.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                return onMsgLongClicked(position);
            }
        });

        // Hides the attachments fragment if it is still on screen, with a commit that tolerates
        // saved state so it does not throw after onSaveInstanceState.
        FragmentManager manager = getActivity().getSupportFragmentManager();

        SecureTextsPostAttchmentsFragment frag = (SecureTextsPostAttchmentsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
        if (frag != null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.hide(frag);
            ft.commitAllowingStateLoss();

        }
        return view;
    }

    /**
     * When the host reports it closed a pop-up, the tap only closes that pop-up. Otherwise a user
     * message opens its detail screen, keyed by unique id, type and terminated flag, and a
     * system-generated message does nothing.
     */
    private void onMsgClicked(int position) {
        boolean popUpCanceled = ((SecureTextChatActivity) getActivity()).removePupDialog();
        if (popUpCanceled == false) {
            SecureText item = messageList.get(position);

            if (VSTHelper.get().isSystemGeneratedMessage(item) == false) {
                Intent intent = new Intent(getActivity(), SingleSecureTextDetailActivity.class);
                Bundle bun = new Bundle();

                bun.putString("UID_TEXT", item.getUniqueId());
                bun.putString("TYPE_TEXT", item.getType());
                bun.putString("TERMINATED", item.isTerminated());

                intent.putExtras(bun);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the new-message screen with the message's text, attachments, priority and location,
     * which NewSecureTextsChatFragment sends with metadata.forwardedFrom set to the sender.
     * System-generated messages are not forwarded.
     */
    private boolean onMsgLongClicked(int position) {
        SecureText item = messageList.get(position);
        if (VSTHelper.get().isSystemGeneratedMessage(item)) {
            return false;
        }
        ArrayList<String> files = new ArrayList<>();
        // Only file names are forwarded, and the new-message screen receives them as a string
        // list.
        for (SecureTextAttachments file : item.getSecureTxtAttachment()) {
            files.add(file.getFilename());
        }
        Intent intent = new Intent(getActivity(), NewSecureTextMessageActivity.class);
        intent.putExtra("FW_MESSAGE", item.getMessage());
        intent.putExtra("FW_FROM", item.getFrom());
        intent.putExtra("FW_MESSAGE_ATTACHMENT", files);
        intent.putExtra("FW_MESSAGE_PRIORITY", item.getPriority());
        intent.putExtra("FW_MESSAGE_LATITUDE", item.getMetaDataLatitude());
        intent.putExtra("FW_MESSAGE_LONGITUDE", item.getMetaDataLongitude());
        startActivity(intent);
        return true;
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Looks up the list and the five buttons in the inflated layout. Every later use of these
     * fields depends on this having run.
     */
    private void initUI(View view) {
        list = (ListView) view.findViewById(R.id.lstChatList);

        editBtn = (Button) view.findViewById(R.id.btn_edit);
        doneBtn = (Button) view.findViewById(R.id.btn_done);
        callBtn = (Button) view.findViewById(R.id.btn_call);
        addToContact = (Button) view.findViewById(R.id.btn_add_contact);
        favContact = (Button) view.findViewById(R.id.btn_fav_contact);
    }

    /**
     * Also reached through setUpdateValue, possibly before onCreateView. In that case the layout
     * is inflated here without a parent so the buttons can still be bound and configured.
     */
    private void updateUi(Bundle bun) {

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            view = inflater.inflate(R.layout.simple_list, null);
        }

        initUI(view);

        final String id = bun.getString("ID");
        final String mobileNumber = bun.getString("MOB_NUMBER");
        mobNumber = mobileNumber;
        String fromtype = bun.getString("TYPE");

        // Only a "DOCBEAT" type enables the contact buttons, subject to the database checks in
        // addContactFav. Any other or missing type greys out and disables both add and favourite.
        if (fromtype != null && fromtype.equalsIgnoreCase("DOCBEAT")) {
            addContactFav(id);
        } else {
            addToContact.setFocusable(false);
            favContact.setFocusable(false);
            addToContact.setClickable(false);
            addToContact.setEnabled(false);
            favContact.setEnabled(false);
            favContact.setClickable(false);
            favContact.setTextColor(Color.GRAY);
            addToContact.setTextColor(Color.GRAY);
        }

        // The dial listener is attached only when a mobile number is present. ACTION_DIAL opens
        // the dialer with "tel:" plus the number and does not place the call itself.
        if (!TextUtils.isEmpty(mobNumber)) {
            callBtn.setVisibility(View.VISIBLE);
            callBtn.setTextColor(Color.BLACK);
            callBtn.setClickable(false);
            callBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumber));
                    startActivity(intent);
                }
            });
        } else {
            callBtn.setFocusable(false);
            callBtn.setTextColor(Color.GRAY);
            callBtn.setClickable(false);
        }
        addToContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the user is sent to the Wi-Fi alert and no loader starts.
                // Otherwise the contact id travels to onCreateLoader through the loader bundle.
                if (ConnectionDetector.isConnectingToInternet(getActivity())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", id);
                    getActivity().getSupportLoaderManager().initLoader(ADD_LOADER, bundle, addToContactLoader);
                } else {
                    Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg), getActivity());
                }
            }
        });
        favContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking a favourite updates only the local database, with no server request. The
                // button is then greyed out so it cannot be pressed again.
                database.dbUpdateContact_AsFavorite(id);

                addToContact.setVisibility(View.GONE);
                favContact.setVisibility(View.VISIBLE);
                favContact.setFocusable(false);
                favContact.setClickable(false);
                favContact.setTextColor(Color.GRAY);
                Toast.makeText(getActivity(), "Added into Favorite List", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks again by the staff id from the arguments, because the contact or favourite state
        // may have changed while the screen was paused.
        contactResult = database.checkAllContact(staffId);
        favoriteResult = database.checkFavoriteContact(staffId);

        if (contactResult) {
            addToContact.setVisibility(View.GONE);
            favContact.setVisibility(View.VISIBLE);
            if (favoriteResult) {
                favContact.setFocusable(false);
                favContact.setClickable(false);
                favContact.setEnabled(false);
                favContact.setTextColor(Color.GRAY);
            }
        }
        if (list != null) {
            list.setSelection(lastPos);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (list != null) {
            lastPos = list.getFirstVisiblePosition();

        }
    }

    /**
     * Both flags are reset first, so a null id leaves the add button visible and favourite
     * unchanged. A known contact hides add and shows favourite, which is greyed out if it is
     * already a favourite.
     */
    private void addContactFav(String id) {
        contactResult = false;
        favoriteResult = false;
        if (id != null) {
            contactResult = database.checkAllContact(id);
            favoriteResult = database.checkFavoriteContact(id);
        }

        if (contactResult) {
            addToContact.setVisibility(View.GONE);
            favContact.setVisibility(View.VISIBLE);
            if (favoriteResult) {
                favContact.setFocusable(false);
                favContact.setClickable(false);
                favContact.setEnabled(false);
                favContact.setTextColor(Color.GRAY);
            }

        }
    }

    /**
     * Only false has an effect: it greys out the edit button. Passing true does not restore it.
     */
    public void editBoxControl(boolean flag) {
        if (flag == false) {
            editBtn.setFocusable(false);
            editBtn.setTextColor(Color.GRAY);
        }
    }

    public void resetMsgList() {
        if (adapter != null) {
            adapter.resetMsgList();
        }
    }

    public void addMessage(SecureText securetext, boolean isdelay) {
        if (adapter != null) {
            adapter.addSecureText(securetext, isdelay);
        }
    }

    /**
     * Selecting a position past the last row scrolls to the end. If that throws, the catch retries
     * with the last valid index, count minus one.
     */
    public void scrollListToTheBottom() {
        if (list != null && adapter != null) {
            try {
                VSTLogger.i(TAG, "::scrollListToBottom() count=" + adapter.getCount());

                list.setSelection(adapter.getCount() + 1);

            } catch (Exception ex) {
                VSTLogger.e(TAG, "::scrollListToBottom()", ex);
                list.setSelection(adapter.getCount() - 1);
            }
        }
    }

    /**
     * Received messages go through the adapter's receive path rather than addSecureText, and the
     * list then scrolls to the newest row.
     */
    public void addMessageReceived(SecureText text) {
        try {
            if (adapter != null) {
                adapter.addSecureTextMsgReceive(text);

                scrollListToTheBottom();
            }
        } catch (Exception ex) {
            VSTLogger.e(TAG, "addMessageReceived()", ex);
        }
    }

    /**
     * Returns a new empty SecureText when there is no adapter or the lookup throws, so callers get
     * that object instead of an exception in those cases.
     */
    public SecureText getSecureTextForUniqueId(String unqId) {
        try {
            if (adapter != null) {
                return adapter.getObjectForUniqueId(unqId);
            }
        } catch (Exception ex) {
            VSTLogger.i(TAG, "::getSecureTextForUniqueId()", ex);
        }
        return new SecureText();
    }

    /**
     * Gives -1 when the adapter or item is null, the same sentinel a missing item would usually
     * return.
     */
    public int getIndexOfObject(SecureText item) {
        return (adapter == null || item == null) ? -1 : adapter.getIndexOfObject(item);
    }

    public void setSecureTextMessage(int index, SecureText item) {
        if (adapter != null) {
            adapter.setMessage(index, item);
        }
    }

    public void removeSecureTextMessage(int index) {
        if (adapter != null) {
            adapter.removeMessage(index);
        }
    }

    /**
     * May be called off the main thread. The JSON is parsed here, and only the resulting
     * SecureText is posted to the handler, so the adapter is touched on the thread the handler was
     * created on. Malformed JSON is logged and dropped.
     */
    public void onMessageReceived(String data) {
        try {
            SecureText text = parser.getSecureTextData(new JSONObject(data));
            Message message = handler.obtainMessage();
            message.obj = text;
            handler.sendMessage(message);
        } catch (JSONException e) {
            VSTLogger.i(getClass().getSimpleName(),
                    "onMessageReceived()", e);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        DBHelper.getInstance().closeDatabase();
    }

    /**
     * Created in onCreateView on the main thread, so it is bound to the main looper. The weak
     * reference does not keep a destroyed fragment alive through queued messages.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<ChatFragment> chatFragment;

        private CustomHandler(ChatFragment frg) {
            chatFragment = new WeakReference<>(frg);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);

            SecureText text = (SecureText) message.obj;
            // Messages from onMessageReceived are always added with the delay flag set to true.
            chatFragment.get().adapter.addSecureText(text, true);
        }

    }

    /**
     * Pressing edit toggles the adapter's delete controls and swaps edit for done. Checking
     * messages is recorded on each SecureText's check status.
     */
    private void onEditClick() {
        adapter.invisibleDeleteBtn();
        editBtn.setVisibility(View.GONE);
        doneBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Collects every message whose check status parses as true into uniqueList and resets all
     * statuses to "false". It then starts the delete loader, whose onCreateLoader reads
     * uniqueList, so the list must be filled before initLoader. Offline, only the Wi-Fi alert
     * appears and check marks are left as they were.
     */
    private void onDoneClick() {
        adapter.invisibleDeleteBtn();
        editBtn.setVisibility(View.VISIBLE);
        doneBtn.setVisibility(View.GONE);
        uniqueList = new ArrayList<>();
        ArrayList<String> pos = new ArrayList<>();

        FragmentActivity act = getActivity();
        if (ConnectionDetector.isConnectingToInternet(act)) {
            Bundle bundle = new Bundle();

            for (SecureText text : messageList) {
                String checkboxvalue = text.getCheckStatus();
                if (Boolean.parseBoolean(checkboxvalue)) {
                    uniqueList.add(text);
                    pos.add(Integer.toString(0));
                }
                text.setCheckStatus("false");
            }

            bundle.putStringArrayList("POSITION", pos);

            // No request is made when nothing was checked, for example when all statuses were
            // "false" or null.
            if (uniqueList.size() > 0 && null != act) {
                LoaderManager loaderManager = act.getSupportLoaderManager();
                if (loaderManager != null) {
                    loaderManager.initLoader(DELETE_LOADER, bundle, getDeleteLoader);
                }
            }
        } else {
            Utils.alertForWIFISettings(getActivity().getString(R.string.alert_WIFIdisabled_title), getActivity().getString(R.string.alert_WIFIdisabled_msg), act);
        }
    }

    /**
     * Sends the add-contact request. A "contact" reply is stored locally and switches the buttons;
     * a "status" of "exception" shows the first server message; a null reply shows the
     * server-error alert.
     */
    private final LoaderCallbacks<JSONObject> addToContactLoader = new LoaderCallbacks<JSONObject>() {
        private ProgressDialog dialog;

        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait));
            String newid = args.getString("ID");
            dialog.setCancelable(true);
            return new JSONLoader(getActivity(), JSONServiceURL.getAddContactURL(newid), null, 0, "add_contact");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
            if (data != null) {
                try {
                    if (data.has("contact")) {
                        SearchResponseGeneral contact = new JSONParse().singleContact(data);
                        if (contact != null) {
                            database.addSingleContactToTable(contact);
                        }
                        Toast.makeText(getActivity(), "Successfully Added to your contact", Toast.LENGTH_SHORT).show();
                        favContact.setVisibility(View.VISIBLE);
                        addToContact.setVisibility(View.GONE);

                    } else if (data.has("status") && data.getString("status").equalsIgnoreCase("exception")) {
                        JSONArray exceptionArray = data.getJSONArray("messages");
                        String errorMsg = exceptionArray.getString(0);
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    VSTLogger.i(getClass().getSimpleName(), e.getMessage());
                }
            } else {
                Utils.alertForServerError(
                        getString(R.string.alert_ServerError_title),
                        getString(R.string.alert_ServerError_msg),
                        getActivity());
            }

            // Destroying the loader after each result is what lets the next initLoader with
            // ADD_LOADER create a new loader instead of redelivering this result.
            dialog.dismiss();
            getActivity().getSupportLoaderManager().destroyLoader(ADD_LOADER);

        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {
        }
    };

    /**
     * Expects getSecureTxtAttachment to return a list, not null.
     */
    private boolean isAttachmentAvailble(SecureText item) {
        return item.getSecureTxtAttachment().size() > 0;
    }

    /**
     * Compares canonical paths so that ".." segments and links are resolved first. The separator
     * appended to the base stops a sibling like ".../pdfX/a.pdf" from matching ".../pdf". For
     * example, ".../pdf/../x.pdf" becomes ".../x.pdf" and gives false. An IOException also gives
     * false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private LoaderCallbacks<JSONObject> getDeleteLoader = new LoaderCallbacks<JSONObject>() {
        private ProgressDialog dialog;

        // Local attachment files are removed here, while the loader is being created and before
        // the server request runs, whatever its outcome. PDFs are only deleted from the
        // attachements/pdf folder FileDownloaderActivity saves them in. Other files are removed
        // from the image loader's disc cache by their attachment URL.
        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            dialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.please_wait));
            dialog.setCancelable(true);
            JSONObject deleteJSONObj = new JSONObject();
            JSONArray ids = new JSONArray();
            for (SecureText text : uniqueList) {
                ids.put(text.getUniqueId());
                if (isAttachmentAvailble(text)) {
                    for (SecureTextAttachments file : text.getSecureTxtAttachment()) {
                        String imgName = file.getFilename();
                        if (!TextUtils.isEmpty(imgName)) {
                            if (imgName.endsWith(".pdf") || imgName.endsWith(".PDF")) {
                                // Builds the folder as the external storage path, followed
                                // directly by the app files directory path and
                                // "/attachements/pdf/".
                                String pdfsavepath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + getActivity().getFilesDir() + "/attachements/pdf/";
                                String filepath = pdfsavepath + imgName;
                                File fileToDelete = new File(filepath);
                                if (isInsideFolder(new File(pdfsavepath), fileToDelete) && fileToDelete.exists()) {
                                    fileToDelete.delete();
                                }
                            } else {
                                File image_delete = imageLoader.getDiscCache().get(JSONServiceURL.getSecureTextAttachment(imgName));
                                if (image_delete != null && image_delete.exists()) {
                                    image_delete.delete();
                                }
                            }
                        }
                    }
                }
            }

            try {
                // The request body is {"uniqueIds": [...]}, in the order of uniqueList.
                deleteJSONObj.put("uniqueIds", ids);
            } catch (JSONException e) {
                VSTLogger.e(TAG, "::getDeleteLoader::onCreateLoader()");
            }

            return new JSONLoader(getActivity(), JSONServiceURL.getDeleteURL(),
                    deleteJSONObj, 2, "match_contacts");
        }

        // A "TIMEOUT" or "FILE_NOT_FOUND" reply shows the same timeout message and keeps
        // uniqueList. Any other non-null reply deletes each message's database row and removes it
        // from the adapter, and then clears uniqueList. A null reply changes nothing.
        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
            Context context = getActivity();

            if (data != null && data.has("TIMEOUT")) {
                VSTLogger.e(TAG, "::getDeleteLoader::onLoadFinished() Timeout Exception");
                Toast.makeText(context, getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
            } else if (data != null && data.has("FILE_NOT_FOUND")) {
                VSTLogger.e(TAG, "::getDeleteLoader::onLoadFinished() File Not Found Exception");
                Toast.makeText(context, getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
            } else if (data != null) {
                for (SecureText text : uniqueList) {
                    database.deleteSecureTextRow(text.getUniqueId());

                    adapter.removeMessage(text);
                }
                uniqueList.clear();
            }
            // Runs whatever the result, so an empty conversation always ends up with a disabled
            // edit button.
            if (adapter.getCount() == 0) {
                editBtn.setFocusable(false);
                editBtn.setTextColor(Color.GRAY);
                editBtn.setClickable(false);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Destroyed so that the next Done press builds a new loader, and with it a new body
            // from the current uniqueList.
            Objects.requireNonNull(getActivity()).getSupportLoaderManager().destroyLoader(DELETE_LOADER);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {
        }
    };

    /**
     * Shared between onDoneClick, which fills it, and the delete loader, which reads it in
     * onCreateLoader and clears it after a successful reply.
     */
    private ArrayList<SecureText> uniqueList = new ArrayList<>();

    /**
     * Reconfigures the buttons from a new bundle without recreating the list or adapter.
     */
    public void setUpdateValue(Bundle intent) {
        updateUi(intent);
    }

    /**
     * True until updateUi has both inflated the layout and bound the buttons.
     */
    public boolean isViewNull() {
        return (view == null || callBtn == null);
    }
}
