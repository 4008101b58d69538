/*
 * Downloads the user's directory contexts through DLoader, parses them into organization groups,
 * and stores them in the database. The constructor starts the request at once, optionally behind a
 * progress dialog. The caller's handler is always called with null, once on each path, whether the
 * download succeeded, failed or returned nothing. The static isRunning flag is set when a download
 * starts and cleared on both the failure path and in finish, and it is exposed through
 * isRunning().
 */
package com.telderio.ui.common;

import android.app.ProgressDialog;
import android.content.Context;

import com.telderio.R;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.DDialog;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.DBHelper;
import com.telderio.wrapper.OrganizationalGroup;

import java.util.List;

import org.json.JSONObject;

public class DOrganizationGroupTask {
    
    private static final String TAG = DOrganizationGroupTask.class.getSimpleName();

    private Context mContext;
    /**
     * Shown only when mShowDialog is true, and dismissed on both the failure path and in finish.
     */
    private ProgressDialog mProgressDialog;
    private boolean mShowDialog = false;
    private IAction contextHandler;

    private static boolean isRunning = false;

    public DOrganizationGroupTask(Context context, boolean showDialog, IAction handler) {
        super();
        
        VSTLogger.i(TAG, "::DOrganizationGroupTask() showDialog="+showDialog);

        this.mContext = context;
        this.mShowDialog = showDialog;
        this.contextHandler = handler;
        start();
    }
    
    public void start() {
        isRunning = true;

        IAction handler = new IAction() {
            @Override
            public void doAction(Object data) {
                // A null or non-JSON response skips finish(). The handler is still told, with
                // null, so waiting callers are released, and the dialog and running flag are
                // cleared so a later task can start.
                if(data != null && data instanceof JSONObject){
                    JSONObject jsResponse = (JSONObject)data;
                    finish(jsResponse);
                }
                else{
                    VSTLogger.e(TAG, "::start() Failed to download directory context. Data="+data);
                    if(contextHandler != null)
                        contextHandler.doAction(null);
                    if (mShowDialog && mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    isRunning = false;
                }
            }
        };

        if (mShowDialog) {
            // The dialog is shown before the request so that it covers the whole download.
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
        }

        VSTLogger.i(TAG, "::start() Downloading Directory Contexts...");
        // The response arrives asynchronously through the handler above, which either calls finish
        // or takes the failure branch.
        new DLoader(mContext, JSONServiceURL.getDirectoryContexts(), null,
                1, "get_user_directory_contexts", handler);
    }

    /**
     * A response carrying TIMEOUT or FILE_NOT_FOUND is only logged and treated as having no
     * groups. The handler is still called, but DDialog.setGroupsDone is not, unlike the empty-list
     * and null cases.
     */
    public void finish(JSONObject response) {

        // Decides who notifies the handler. When groups exist, the worker thread calls it after
        // the database write; otherwise the check further down calls it directly, so it runs once
        // either way.
        boolean hadOrgGroups = false;

        if (response != null && response.has("TIMEOUT")) {
            VSTLogger.e(TAG, "::finish() TIMEOUT");
        } else if (response != null && response.has("FILE_NOT_FOUND")) {
            VSTLogger.e(TAG, "::finish() FILE_NOT_FOUND");
        }
        else if(response != null) {
            JSONParse jParse = new JSONParse();
            final List<OrganizationalGroup> orgGroupList = jParse.getUserDirectoryContextResponse(response);

            if (orgGroupList != null && orgGroupList.size() > 0) {
                hadOrgGroups = true;
                // The database write runs off the calling thread at maximum priority. The handler
                // is called after the write even if the insert throws, but setGroupsDone is
                // skipped when it throws.
                Thread orgGroupAddThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VSTLogger.i(TAG, "::finish() removed all the organization groups from database.");

                            // then add the latest values
                            DBHelper.getInstance().insertUpdateOrganizationGroups(orgGroupList, null);

                            VSTLogger.i(TAG, "::finish() added all the organization groups. group size="+orgGroupList.size());
                            DDialog.setGroupsDone();
                        }catch(Exception e){
                            VSTLogger.e(TAG, "::finish()", e);
                        }
                        if(contextHandler != null){
                            contextHandler.doAction(null);
                        }
                    }
                });
                orgGroupAddThread.setPriority(Thread.MAX_PRIORITY);
                orgGroupAddThread.start();
            }
            else{
                VSTLogger.i(TAG, "::finish() Organization group list is empty.");
                DDialog.setGroupsDone();
            }
        }
        else{
            VSTLogger.i(TAG, "::finish() No organization groups received.");
            DDialog.setGroupsDone();
        }

        if(contextHandler != null && !hadOrgGroups){
            contextHandler.doAction(null);
        }

        // The dialog is dismissed and isRunning is cleared without waiting for the background
        // insert, so isRunning being false does not mean the groups are already stored.
        if (mShowDialog && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        isRunning = false;
    }

    public static boolean isRunning() {
        return isRunning;
    }
}
