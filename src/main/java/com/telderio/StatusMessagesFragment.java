/*
 * Lets the user pick, add or delete the text that goes with an available, busy or unavailable
 * status, and hands the choice back to the hosting activity as its result. Each status keeps its
 * message list in its own SharedPreferences file as one bracketed, comma-separated string. The
 * proceed method for the status parses that string into an array, binds it to the list through
 * MsgAdapter, and sets the row click listener and statusType. curList, which the adapter and
 * deleteMessage share, points at the array on screen, and deleteMessage uses its identity to pick
 * the preferences file to rewrite. A broadcast receiver, registered from onResume to onPause,
 * keeps the offline banner in step with connectivity and API error broadcasts.
 */
package com.telderio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.UtilityClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusMessagesFragment extends Fragment implements OnClickListener {

    /**
     * Static, so the values set by newInstance are shared by every instance; onCreateView
     * overwrites them from the fragment's own arguments.
     */
    private static String status;
    private static String statusMessage;

    /**
     * Text of the row last long-pressed; the delete popup's handler removes every entry equal to
     * it, ignoring case.
     */
    private String delMsg = "";
    /**
     * Seed lists, written to preferences only when the status has no stored list yet; after that
     * the stored string is the source.
     */
    private String[] AVAILABLE_LIST = {"Call if urgent", "Can take calls", "Prefer secure text"};
    private String[] BUSY_LIST = {"In a meeting", "In surgery", "With patients"};
    private String[] UNAVAILABLE_LIST = {"Off today", "On vacation", "Out of town"};

    private String[] availableArray;
    private String[] busyArray;
    private String[] unavailableArray;
    /**
     * The array the adapter shows; deleteMessage compares it by reference with the three arrays
     * above to know which status it is editing.
     */
    private String[] curList;

    private MsgAdapter adapter;

    /**
     * Message handed back as the result; set by a row tap or by the save methods, which prefix the
     * typed text with two spaces.
     */
    private String setMessage;
    /**
     * Status code returned as STATUS_TYPE and statusTypeID: 1 available, 3 busy, 2 unavailable. It
     * stays 0 if status matches none of these, because only the proceed methods assign it.
     */
    private int statusType;
    private View.OnClickListener clickListener;

    public SharedPreferences.Editor availableEditor;
    public SharedPreferences.Editor busyEditor;
    public SharedPreferences.Editor unavailableEditor;

    private SharedPreferences availablePrefs;
    private SharedPreferences unavailablePrefs;
    private SharedPreferences busyPrefs;

    private RelativeLayout relativeOffline;
    private noNetworkConnection noNetwork;
    private TextView errorText;
    private ListView list;
    private EditText message;

    /**
     * Runs when the popup's Delete action is chosen: removes delMsg from the current list and
     * stores the list. saveStatusMessages(false) then also stores any typed text, without closing
     * the screen.
     */
    private IAction handler = new IAction(){

        @Override
        public void doAction(Object result) {
            StatusMessagesFragment.this.deleteMessage(delMsg);
            saveStatusMessages(false);
        }
    };


    /**
     * Both values must be non-null, since onCreateView and the proceed methods call
     * equalsIgnoreCase on them.
     */
    public static final StatusMessagesFragment newInstance(String status, String statusMessage)
    {
        StatusMessagesFragment f = new StatusMessagesFragment();
        StatusMessagesFragment.status = status;
        StatusMessagesFragment.statusMessage = statusMessage;
        // Kept in the arguments too, which the system restores when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString("status", status);
        args.putString("statusMessage", statusMessage);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.status_messages, container, false);
        status = getArguments().getString("status");
        statusMessage = getArguments().getString("statusMessage");

        TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        txtHeader.setText("Message");
        list = (ListView)rootView.findViewById(R.id.status_msgList);
        message = (EditText)rootView.findViewById(R.id.txtmsg);
        VSTHelper.get().disableSuggestionsForSamsungAndNougat(message);
        Button btnDone = (Button)rootView.findViewById(R.id.btnHeaderButton);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setText("Done");
        btnDone.setOnClickListener(this);

        relativeOffline = (RelativeLayout) rootView.findViewById(R.id.offlineHeader);
        errorText = (TextView) rootView.findViewById(R.id.txtoffline);
        ImageView btnBack = (ImageView) rootView.findViewById(R.id.viewHeaderButton);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Activity ctx = StatusMessagesFragment.this.getActivity();
                if(ctx != null){
                    ctx.finish();
                }
            }
        });

        Context ctx = StatusMessagesFragment.this.getActivity();

        // Sets the banner from connectivity at creation; the receiver registered in onResume
        // updates it after that.
        if(ConnectionDetector.isConnectingToInternet(ctx)){
            relativeOffline.setVisibility(View.GONE);
        }else{
            relativeOffline.setVisibility(View.VISIBLE);
        }

        loadStatusPreferences();

        return rootView;
    }

    /**
     * A status matching none of the three falls through every branch, leaving the list without an
     * adapter and statusType at 0.
     */
    private void loadStatusPreferences()
    {
        readStatusPreferences();

        if(status.equalsIgnoreCase("available"))
        {
            proceedAvailable();
        }
        else if(status.equalsIgnoreCase("busy"))
        {
            proceedBusy();
        }
        else if(status.equalsIgnoreCase("unavailable"))
        {

            proceedUnavailable();
        }

    }

    /**
     * Falls back to the application context when the fragment is detached, so the three
     * preferences files open either way.
     */
    private void readStatusPreferences()
    {
        Context ctx = StatusMessagesFragment.this.getActivity();
        if(ctx == null)
            ctx = UtilityClass.getAppContext();

        availablePrefs = ctx.getSharedPreferences("AVAILABLE", Context.MODE_PRIVATE);
        busyPrefs = ctx.getSharedPreferences("BUSY", Context.MODE_PRIVATE);
        unavailablePrefs = ctx.getSharedPreferences("UNAVAILABLE", Context.MODE_PRIVATE);
    }

    private void proceedAvailable()
    {
        availableEditor = availablePrefs.edit();
        // On first run for this status, stores the seeds in Arrays.toString form, e.g. "[Call if
        // urgent, Can take calls, Prefer secure text]".
        if(!availablePrefs.contains("AVAILABLE_MSG"))
        {
            availableEditor.putString("AVAILABLE_MSG", Arrays.toString(AVAILABLE_LIST));
            availableEditor.apply();
        }
        String messages = availablePrefs.getString("AVAILABLE_MSG", "");

        // A non-empty incoming message is appended unless the stored string already contains it.
        // The test is a substring match on the trimmed text, so "urgent" counts as present when
        // "Call if urgent" is stored.
        if(!(statusMessage.equalsIgnoreCase("")))
        {
            if(!messages.contains(statusMessage.trim()))
            {
                List<String> listAvailable = storedMessages(messages);
                listAvailable.add(statusMessage);
                availableEditor.putString("AVAILABLE_MSG", listAvailable.toString());
                availableEditor.commit();
            }
        }

        String availableString = availablePrefs.getString("AVAILABLE_MSG", "");
        // Turns the stored string into entries that each begin with one space: "[a, b]" becomes "
        // a, b" and splits into " a" and " b". A list re-saved from such entries reads "[ a,  b]",
        // and collapsing double spaces brings it back to " a, b", so the leading space does not
        // grow with each save.
        availableString = availableString.replaceAll("\\[", " ");
        availableString = availableString.replaceAll("  ", " ");
        availableString = availableString.replaceAll("\\]", "");
        availableArray = availableString.split(",");

        statusType = 1;

        adapter = new MsgAdapter(availableArray);
        list.setAdapter(adapter);

        // Assigned after setAdapter, which still works because getView reads clickListener when
        // each row is bound, not when the adapter is built.
        clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The row's text, leading space included, becomes the result message and is also
                // stored as the chosen message for this status.
                setMessage = ((TextView)v).getText().toString();
                availableEditor.putString("SET_AVAILABLE_MSG", setMessage);
                availableEditor.commit();

                startStatusLoader(setMessage, statusType + "");
            }
        };
    }

    /**
     * Same steps as proceedAvailable, over the BUSY file and its keys.
     */
    private void proceedBusy()
    {
        busyEditor = busyPrefs.edit();

        if(!busyPrefs.contains("BUSY_MSG"))
        {
            busyEditor.putString("BUSY_MSG", Arrays.toString(BUSY_LIST));
            busyEditor.apply();
        }

        String messages = busyPrefs.getString("BUSY_MSG", "");

        if(!(statusMessage.equalsIgnoreCase("")))
        {
            if(!messages.contains(statusMessage.trim()))
            {
                List<String> listBusy = storedMessages(messages);
                listBusy.add(statusMessage);
                busyEditor.putString("BUSY_MSG", listBusy.toString());
                busyEditor.commit();
            }
        }

        String busyString = busyPrefs.getString("BUSY_MSG", "");

        busyString = busyString.replaceAll("\\[", " ");
        busyString = busyString.replaceAll("  ", " ");
        busyString = busyString.replaceAll("\\]", "");
        busyArray = busyString.split(",");

        statusType = 3;

        adapter = new MsgAdapter(busyArray);
        list.setAdapter(adapter);

        clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                setMessage = ((TextView)v).getText().toString();
                busyEditor.putString("SET_BUSY_MSG", setMessage);
                busyEditor.commit();

                startStatusLoader(setMessage, statusType + "");
            }
        };
    }

    /**
     * Same steps as proceedAvailable, over the UNAVAILABLE file and its keys.
     */
    private void proceedUnavailable()
    {
        unavailableEditor = unavailablePrefs.edit();

        if(!unavailablePrefs.contains("UNAVAILABLE_MSG"))
        {
            unavailableEditor.putString("UNAVAILABLE_MSG", Arrays.toString(UNAVAILABLE_LIST));
            unavailableEditor.apply();
        }
        String messages = unavailablePrefs.getString("UNAVAILABLE_MSG", "");

        if(!(statusMessage.equalsIgnoreCase("")))
        {
            if(!messages.contains(statusMessage.trim()))
            {
                List<String> listUnavailable = storedMessages(messages);
                listUnavailable.add(statusMessage);
                unavailableEditor.putString("UNAVAILABLE_MSG", listUnavailable.toString());
                unavailableEditor.commit();
            }
        }

        String unavailableString = unavailablePrefs.getString("UNAVAILABLE_MSG", "");

        unavailableString = unavailableString.replaceAll("\\[", " ");
        unavailableString = unavailableString.replaceAll("  ", " ");
        unavailableString = unavailableString.replaceAll("\\]", "");
        unavailableArray = unavailableString.split(",");

        statusType = 2;

        adapter = new MsgAdapter(unavailableArray);
        list.setAdapter(adapter);

        clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                setMessage = ((TextView)v).getText().toString();
                unavailableEditor.putString("SET_UNAVAILABLE_MSG", setMessage);
                unavailableEditor.commit();

                startStatusLoader(setMessage, statusType + "");
            }
        };
    }

    /**
     * Keeps the row text for the delete handler; a view that is not a TextView leaves the previous
     * delMsg in place. Returning true consumes the event, so the row's click listener does not
     * fire as well.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            if(v instanceof TextView)
            {
                delMsg = ((TextView)v).getText().toString();
            }
            String[] listAction = {"Delete"};
            VSTPopupLauncher.get().showPopup("", "Delete Status Message", listAction, "Cancel", handler);
            return true;
        }
    };

    /**
     * Holds the row's TextView in the row's tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView tvMsg;
    }

    /**
     * Shows the shared curList rather than an array of its own, so deleteMessage can swap in the
     * shortened array and call notifyDataSetChanged without building a new adapter.
     */
    private class MsgAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private MsgAdapter(String[] strArray)
        {
            // Building an adapter repoints the shared curList at the new array.
            curList = strArray;
            Context ctx = StatusMessagesFragment.this.getActivity();
            if(ctx == null)
                ctx = UtilityClass.getAppContext();

            inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return curList != null ? curList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return curList[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this class looks rows up by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A null convertView means there is no row to recycle, so one is inflated and its
            // holder stored as the tag; otherwise the tag already holds the holder made earlier.
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.status_msg_item, parent, false);
                holder = new ViewHolder();
                holder.tvMsg = (TextView)convertView.findViewById(R.id.text);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.tvMsg.setText(curList[position]);
            // Listeners are set on every bind, so recycled rows pick up the current clickListener.
            holder.tvMsg.setOnLongClickListener(longClickListener);
            holder.tvMsg.setOnClickListener(clickListener);

            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver runs only while the fragment is
        // resumed; each resume makes a new receiver object.
        registerNetworkReceiver();
    }

    @Override
    public void onPause(){
        super.onPause();
        unregisterBroadcastReceiver();
    }

    @Override
    public void onClick(View v) {
        // Done button: stores any typed text and closes the screen with the result.
        saveStatusMessages(true);
    }

    /**
     * With text typed, the status's save method appends it and sets setMessage to it with two
     * leading spaces; with the box empty, setMessage becomes empty. Passing true also returns the
     * result and closes the screen. Example: typing "In clinic" while busy returns MESSAGE "  In
     * clinic" and STATUS_TYPE "3".
     */
    private void saveStatusMessages(boolean finishScreen)
    {
        if(!(message.getText().toString().equalsIgnoreCase("")))
        {
            if(status.equalsIgnoreCase("available"))
            {
                saveAvailable();
            }
            else if(status.equalsIgnoreCase("busy"))
            {
                saveBusy();
            }
            else if(status.equalsIgnoreCase("unavailable"))
            {
               saveUnavailable();
            }

            if(finishScreen){
                startStatusLoader(setMessage, statusType + "");
            }
        }
        else
        {
            setMessage = "";
            if(finishScreen){
                startStatusLoader("", statusType + "");
            }
        }
    }

    private void saveAvailable()
    {
        // Appends the typed text without the leading space that parsed entries carry, then writes
        // the list back in Arrays.toString form together with the chosen message, using an
        // asynchronous apply.
        List<String> listAvailable = new ArrayList<>(Arrays.asList(availableArray));
        setMessage = "  " + message.getText().toString();
        listAvailable.add(message.getText().toString());
        availablePrefs.edit().putString("AVAILABLE_MSG", Arrays.toString(listAvailable.toArray())).putString("SET_AVAILABLE_MSG", setMessage).apply();
    }

    /**
     * Rewrites the list after a delete. The chosen message is replaced only when setMessage is
     * non-empty, so an earlier choice survives a delete made before anything was picked.
     */
    private void saveAvailableAfterDelete()
    {
        List<String> listAvailable = new ArrayList<>(Arrays.asList(availableArray));
        applyWithChosenMessage(availablePrefs.edit().putString("AVAILABLE_MSG", Arrays.toString(listAvailable.toArray())), "SET_AVAILABLE_MSG");
    }

    /** The entries of a list stored as its toString(), e.g. "[a, b]". */
    private static List<String> storedMessages(String stored)
    {
        // The string must be at least two characters long, or substring throws; the first and last
        // characters are dropped as brackets. A split limit of -1 keeps empty trailing entries,
        // e.g. "[a, ]" gives "a" and "".
        return new ArrayList<>(Arrays.asList(stored.substring(1, stored.length() - 1).split(", ", -1)));
    }

    /** Applies the edit, storing the chosen message under key unless it is empty. */
    private void applyWithChosenMessage(SharedPreferences.Editor editor, String key)
    {
        if(setMessage != null && setMessage.length() > 0)
            editor.putString(key, setMessage);
        editor.apply();
    }

    /**
     * Same as saveAvailable, for the BUSY file and its keys.
     */
    private void saveBusy()
    {
        List<String> listBusy = new ArrayList<>(Arrays.asList(busyArray));
        setMessage = "  " + message.getText().toString();
        listBusy.add(message.getText().toString());
        busyPrefs.edit().putString("BUSY_MSG", Arrays.toString(listBusy.toArray())).putString("SET_BUSY_MSG", setMessage).apply();
    }

    private void saveBusyAfterDelete()
    {
        List<String> listBusy = new ArrayList<>(Arrays.asList(busyArray));
        applyWithChosenMessage(busyPrefs.edit().putString("BUSY_MSG", Arrays.toString(listBusy.toArray())), "SET_BUSY_MSG");
    }

    private void saveUnavailable()
    {
        List<String> listUnavailable = new ArrayList<>(Arrays.asList(unavailableArray));
        setMessage = "  " + message.getText().toString();
        listUnavailable.add(message.getText().toString());
        // The two keys are put in the other order, which makes no difference within one editor.
        unavailablePrefs.edit().putString("SET_UNAVAILABLE_MSG", setMessage).putString("UNAVAILABLE_MSG", Arrays.toString(listUnavailable.toArray())).apply();
    }

    private void saveUnavailableAfterDelete()
    {
        List<String> listUnavailable = new ArrayList<>(Arrays.asList(unavailableArray));
        applyWithChosenMessage(unavailablePrefs.edit().putString("UNAVAILABLE_MSG", Arrays.toString(listUnavailable.toArray())), "SET_UNAVAILABLE_MSG");
    }

    /**
     * Sets RESULT_OK with MESSAGE and STATUS_TYPE extras on the hosting activity and finishes it;
     * while the fragment is detached, both steps are skipped.
     */
    public void startStatusLoader(String message, String statusType)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("MESSAGE", message);
        resultIntent.putExtra("STATUS_TYPE", statusType);

        Activity activity = StatusMessagesFragment.this.getActivity();
        if(activity != null){
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    }

    /**
     * Builds a request body from the chosen message, the status code and the covering physician id
     * in the USER_DETAIL preferences. The stored id must parse as a long, because Long.parseLong
     * throws NumberFormatException for the empty default.
     */
    public JSONObject setMessage()
    {
        Context ctx = StatusMessagesFragment.this.getActivity();
        if(ctx == null)
            ctx = UtilityClass.getAppContext();

        SharedPreferences userDetail = ctx.getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE);
        long userId = Long.parseLong(userDetail.getString("CoveringPhysicianID", ""));

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("comment", setMessage);
            jsonObj.put("statusTypeID", statusType);
            jsonObj.put("coveringPhysicianID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    private void registerNetworkReceiver() {
        noNetwork = new noNetworkConnection();
        // Matches a custom NO_NETWORK action, connectivity and Wi-Fi state changes, and API error
        // broadcasts.
        IntentFilter filter = new IntentFilter("NO_NETWORK");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("com.telderio.api.error");

        Activity activity = StatusMessagesFragment.this.getActivity();
        if(activity != null){
            // API 33 added the registerReceiver overload that takes an export flag; earlier
            // releases use the two-argument form.
            if(Build.VERSION.SDK_INT >= 33)
                activity.registerReceiver(noNetwork, filter, Context.RECEIVER_EXPORTED);
            else
                activity.registerReceiver(noNetwork, filter);
        }
    }

    private void unregisterBroadcastReceiver() {

        Activity activity = StatusMessagesFragment.this.getActivity();
        // noNetwork is null only if registerNetworkReceiver never ran; with no attached activity,
        // unregistering is skipped.
        if(noNetwork != null && activity!=null)
            activity.unregisterReceiver(noNetwork);

    }

    /**
     * Only "com.telderio.api.error" intents that carry ERROR_TYPE change the banner. An unknown
     * type keeps the current text but still shows the banner.
     */
    private void displayErrorTitle(Context context, Intent intent) {

        if(intent != null && intent.getAction() != null && intent.getAction().equals("com.telderio.api.error")
                && intent.hasExtra("ERROR_TYPE")) {

            int msgType = intent.getIntExtra("ERROR_TYPE", -1);

            // 0: no network, 1: service call error, 2: SSL certificate error
            switch(msgType){
                case 0:
                    errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
                    break;
                case 1:
                    errorText.setText(context.getResources().getString(R.string.service_call_error_msg));
                    break;
                case 2:
                    errorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
                    break;
            }

            relativeOffline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For every matched broadcast, first sets the banner from current connectivity, then lets
     * displayErrorTitle replace the text and show the banner. An API error therefore shows the
     * banner even while online.
     */
    private class noNetworkConnection extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(ConnectionDetector.isConnectingToInternet(context)){
                relativeOffline.setVisibility(View.GONE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();
            }else{
                errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
                relativeOffline.setVisibility(View.VISIBLE);
                relativeOffline.refreshDrawableState();
                relativeOffline.invalidate();
            }

            displayErrorTitle(context, intent);

        }

    }

    /**
     * Removes every entry equal to message, ignoring case, so duplicates go together, and builds a
     * new array. The identity of curList decides which status's array and preferences file are
     * replaced; any list other than available or busy is treated as unavailable.
     */
    private void deleteMessage(String message)
    {
        Vector<String> vecMsg = new Vector<>();
        for(String s : curList)
        {
            if(!(s.equalsIgnoreCase(message)))
            {
                vecMsg.add(s);
            }
        }

        if(curList == availableArray){
            availableArray = vecMsg.toArray(new String[vecMsg.size()]);
            curList = availableArray;
            saveAvailableAfterDelete();
        }
        else if(curList == busyArray){
            busyArray = vecMsg.toArray(new String[vecMsg.size()]);
            curList = busyArray;
            saveBusyAfterDelete();
        }
        else{
            unavailableArray = vecMsg.toArray(new String[vecMsg.size()]);
            curList = unavailableArray;
            saveUnavailableAfterDelete();
        }

        // The adapter reads curList, already repointed above, so notifying redraws the shortened
        // list.
        this.adapter.notifyDataSetChanged();

    }
}
