/*
 * Fetches directory records for a list of user and group ids, one request at a time, records each
 * result in the staff map database, and gives the collected list to an IAction handler. The
 * constructor starts a thread that parses the ids and posts the first loader to the UI thread.
 * Each onLoadFinished removes one id, parses either a single contact or a group array, then
 * restarts with a fresh loader id until no ids remain. The collected list is static, so every
 * instance shares it, and getContactOrGroup reads it; each new instance empties it first.
 */
package com.telderio.securetext;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.components.VSTPhotoPresenceBtn;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.helpers.VSTDBHelper;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.DBHelper;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureTextContactInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaffMapController {

    /**
     * User ids become this URL plus the id plus ".json"; ids starting with "group" use
     * seviceGroupURL with the part after the colon.
     */
    private String seviceUserURL = JSONServiceURL.BASE_URL+"/v3/directory/";
    private String seviceGroupURL = JSONServiceURL.BASE_URL+"/v3/directory/associatedGroups/";

    /**
     * Static and shared by all instances; the constructor replaces and clears it, so a new
     * controller discards the results of an earlier one.
     */
    private static Vector<SearchResponseGeneral> objects ;
    private String ids ;
    private IAction handler;
    private VSTFragmentActivity activity;
    private Vector<String> listIds;
    /**
     * Counter for loader ids; every step of the chain takes a new id so restartLoader never reuses
     * the previous loader.
     */
    private static int INIT_LOADER = 1143671;
    private int LOADER;

    private static synchronized int nextLoaderId(){
        // Returns the current value and then increments it, so the first call yields 1143671. It
        // is synchronized because startLoading calls it on a worker thread and onLoadFinished
        // calls it on the main thread.
        return INIT_LOADER++ % (Integer.MAX_VALUE);
    }

    private JSONParse jsonParse;

    public StaffMapController(VSTFragmentActivity activity, IAction handler, String ids){
        this.handler = handler;
        this.ids = ids;
        this.activity = activity;
        objects = new Vector<>();
        jsonParse = new JSONParse();
        if(objects != null)
        objects.removeAllElements();

        new Thread(new Runnable() {
            @Override
            public void run() {
                startLoading();
            }
        }).start();

    }

    private void startLoading(){
        listIds = parseIds();
        LOADER = nextLoaderId();
        // The ids are parsed on the worker thread, and initLoader is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getSupportLoaderManager().initLoader(LOADER, null, getContact);
            }
        });

    }

    public boolean toRecreate(String ids){
        // Example: a controller built with "x:a|b" returns false for "x:a|b" and true for "x:a".
        return !(this.ids.equals(ids));
    }

    private Vector<String> parseIds(){
        // Drops everything up to the first colon and splits the rest on '|', escaped because split
        // takes a regex. Example: "staff:u1|group:g7" gives ["u1", "group:g7"]. With no colon,
        // indexOf gives -1, so the whole string is kept.
        String stripped = ids.substring(ids.indexOf(":")+1, ids.length());
        List<String> items = Arrays.asList(stripped.split("\\|"));
        Vector<String> list = new Vector<>();
        for (int i = 0; i<items.size(); i++){
            list.add(items.get(i));
        }
        return list;
    }


    private LoaderManager.LoaderCallbacks<JSONObject> getContact = new LoaderManager.LoaderCallbacks<JSONObject>() {
        @Override
        public Loader<JSONObject> onCreateLoader(int i, Bundle bundle) {
            // Ids are taken from the end, so they are fetched in reverse order. With ["u1",
            // "group:g7"], the lowercased "group:g7" is fetched first as seviceGroupURL +
            // "g7.json", then "u1".
            String id = listIds.remove(listIds.size()-1);
            id = id.toLowerCase();
            if(id.startsWith("sms") && id.startsWith("email"))
                return null;
            String url ;
            if(id.startsWith("group")){
                String groupId= id.substring(id.indexOf(":")+1, id.length());
                url = seviceGroupURL + groupId + ".json";
            }else {
                url = seviceUserURL + id + ".json";
            }
            return new JSONLoader(activity, url, null, 1, "get_contact");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonObject) {
            // A null response skips parsing, but the chain below still continues with the next id.
            if(jsonObject != null)
            try {
                if(jsonObject.has("directoryResult")) {
                    SearchResponseGeneral contact = jsonParse.parseContact(jsonObject.getJSONObject("directoryResult"));
                    objects.add(contact);
                    int counter = objects.size() - 1;
                    // The stored staff-map record is refreshed from the contact just added, at
                    // index size - 1.
                    SecureTextContactInfo info = DBHelper.getInstance().getStaffMapDetails(objects.get(counter).getId());
                    info.setStatusTypeName(objects.get(counter).getStatusTypeName());
                    info.setType(objects.get(counter).getType());
                    VSTDBHelper.get().updateStaffMap(info);
                }else if(jsonObject.has("organizationalGroups")){
                    JSONArray orgGroupsJSONArray = jsonObject.getJSONArray("organizationalGroups");
                    int count = orgGroupsJSONArray.length();
                    for(int i=0;i<count;i++) {
                        JSONObject group = orgGroupsJSONArray.getJSONObject(i);
                        OrganizationalGroup orgGroup = DJSONParser.get().parseOrgGroup(group);
                        SearchResponseGeneral contact = VSTHelper.get().convertOrgGroupToSRG(orgGroup);
                        objects.add(contact);
                        int counter = objects.size() - 1;
                        // Group entries also overwrite the record's name, first name and id, using
                        // the group name for both names.
                        SecureTextContactInfo info = DBHelper.getInstance().getStaffMapDetails(objects.get(counter).getId());
                        info.setStatusTypeName(objects.get(counter).getStatusTypeName());
                        info.setType(objects.get(counter).getType());
                        info.setName(objects.get(counter).getName());
                        info.setFirstName(objects.get(counter).getName());
                        info.setId(objects.get(counter).getId());
                        VSTDBHelper.get().updateStaffMap(info);
                    }
                }
            }catch(Exception ex){
                // A parse or database error is logged, and the chain still moves on to the next
                // id.
                VSTLogger.e(TAG, "::onLoadFinished()", ex);
            }
                // When ids remain, the finished loader is destroyed and the next one starts under
                // a new id; after the last id, the whole list goes to the handler on the UI
                // thread.
                if(listIds.size()>0){
                    activity.getSupportLoaderManager().destroyLoader(LOADER);
                    LOADER = nextLoaderId();
                    activity.getSupportLoaderManager().restartLoader(LOADER, null, getContact);
                }
                else{
                    activity.getSupportLoaderManager().destroyLoader(LOADER);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.doAction(objects);
                        }
                    });
                }



        }

        @Override
        public void onLoaderReset(@Nonnull Loader<JSONObject> loader) {

        }
    };


    /**
     * Looks up the shared list by id, ignoring case, and returns null when nothing matches or the
     * list is null.
     */
    public static SearchResponseGeneral getContactOrGroup(String id){
        SearchResponseGeneral contact;
        if(objects !=null){
            for(int i=0;i<objects.size();i++){
                contact = objects.get(i);
               if(id.equalsIgnoreCase(contact.getId()))
                   return  contact;
            }
        }
        return null;
    }


    private static final String TAG = "StaffMapController";

    public static int getPresence(String status){


        // Matching ignores case: "Available" gives AVAILABLE, "BUSY" gives BUSY, and any other
        // value or null gives UNAVAILABLE.
        if(status!=null){
            if (status.equalsIgnoreCase("available"))
                return VSTPhotoPresenceBtn.AVAILABLE;
            else if (status.equalsIgnoreCase("busy"))
                return  VSTPhotoPresenceBtn.BUSY;
            else return VSTPhotoPresenceBtn.UNAVAILABLE;
        }
        return VSTPhotoPresenceBtn.UNAVAILABLE;
    }
}
