/*
 * Runs the startup download chain: organization groups first, then secure messages, then directory
 * contact details, then favorites. loadDirectoryDetails starts the group task and two background
 * threads. One thread waits for groupsDownloaded and then starts the message download. The other
 * waits for message downloading to begin and then, on the UI thread, starts DDirectoryContextTask,
 * whose callback loads favorites and broadcasts the user's status. The group, contact-detail and
 * favorites handlers each increment ActivityUpgrade's download count; the messages handler only
 * sets a flag. The two wait limits are static, so every instance shares them and each constructor
 * resets them.
 */
package com.telderio.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telderio.json.DDownloadData;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.DDialog;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.contacts.GetFavoritesLoader;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.Utils;
import com.telderio.wrapper.UserContactDetail;

public class DLoadingData{
    private static final String TAG = DLoadingData.class.getSimpleName();

    /**
     * Countdown in seconds for the group wait. It is decremented in place by the polling thread,
     * so after one wait it stays at whatever value it reached until the next constructor sets it
     * back to 30.
     */
    private static int orgTimeLimit = 30;
    private static int contactDetailsTimeLimit = 30;

    /**
     * Both flags are volatile because callbacks set them on one thread while the polling threads
     * in loadDirectoryDetails read them on another.
     */
    private volatile boolean groupsDownloaded;
    private volatile boolean messagesDownloaded;
    private VSTFragmentActivity activity;
    private IAction handlerContactDetails;
    private IAction handlerContext;
    private IAction handlerGetFavorites;
    private IAction messagesHandler;

    public DLoadingData(VSTFragmentActivity client){
        this.activity = client;
        this.groupsDownloaded = false;
        this.messagesDownloaded = false;
        orgTimeLimit = 30;
        contactDetailsTimeLimit = 30;
        createHandlers();
    }

    private void createHandlers(){
        // Called when DDirectoryContextTask finishes, so the favorites download starts only after
        // contact details arrive. A null result passes the cast and is ignored by
        // broadcastUserStatusUpdate; any other non-UserContactDetail value would throw
        // ClassCastException here.
        handlerContactDetails = new IAction() {
            @Override
            public void doAction(Object data) {
                VSTLogger.i(TAG, "::createHandler() Contact Details downloaded.");

                loadFavorites();
                ActivityUpgrade.incrementDownloadCount();
                broadcastUserStatusUpdate((UserContactDetail)data);
            }
        };

        // DOrganizationGroupTask calls this with null on both success and failure, so
        // groupsDownloaded means the task ended, not that groups were stored.
        handlerContext = new IAction() {
            @Override
            public void doAction(Object data) {
                VSTLogger.i(TAG, "::createHandler() Context downloaded. Upgrade Count = 1");
                ActivityUpgrade.incrementDownloadCount();
                groupsDownloaded = true;
            }
        };

        // Last step of the chain: it closes the DDownloadData dialog if one is open before
        // counting the download.
        handlerGetFavorites = new IAction() {
            @Override
            public void doAction(Object data) {
                VSTLogger.i(TAG, "::createHandler() Favorites downloaded.");

                DDialog dDialog = DDownloadData.getdDialog();
                if (dDialog!=null){
                    dDialog.stopDDialog();
                }

                ActivityUpgrade.incrementDownloadCount();
            }
        };

        // Only sets the flag that the contact-details thread polls; it does not touch the download
        // count.
        messagesHandler = new IAction() {
            @Override
            public void doAction(Object data) {
                messagesDownloaded = true;
                VSTLogger.i(TAG, "::createHandlers() Callback after first chunk has been downloaded.");
            }
        };
    }

    // load secure message
    private void loadSecureMsgs() {
        // The service check only logs; a new DDownloadData is created whether or not the service
        // is already running.
        if (Utils.isMyServiceRunning()) {
            VSTLogger.i(TAG, "::loadSecureMsg() DownloadDta service is running.");
        }
        new DDownloadData(activity, messagesHandler);
    }

    /**
     * synchronized covers only starting the work; both threads keep running after this method
     * returns, so the lock does not serialize the downloads.
     */
    public synchronized void loadDirectoryDetails(final String staffId){
        VSTLogger.i(TAG, "::loadDirectoryDetails()...");
        loadOrganizationalGroups();

        Thread contactDetailsT2 = new Thread(new Runnable() {
            @Override
            public void run() {

                // Polls once a second for at most orgTimeLimit checks. For example, groups
                // finishing after 3.5 s end the loop on the fourth check with orgTimeLimit at 26.
                // An interrupted sleep still counts down.
                while(!groupsDownloaded && orgTimeLimit > 0){
                    try {
                        Thread.sleep(1000);
                    }catch (InterruptedException e){
                        VSTLogger.e(TAG, "::loadDirectoryDetails() orgTimeLimit=" + orgTimeLimit);
                    }
                    orgTimeLimit--;
                }

                VSTLogger.i(TAG, "loadDirectoryDetails orgTimeLimit="+orgTimeLimit+" groupsDownloaded="+
                        groupsDownloaded+" Loading secure texts...");
                    // Messages load even if the wait timed out without the groups finishing.
                    loadSecureMsgs();
            }
        });
        contactDetailsT2.setPriority(Thread.MAX_PRIORITY);
        contactDetailsT2.start();

        final Bundle extras = new Bundle();
        extras.putString("STAFF_ID", staffId);

        Thread contactDetailsT = new Thread(new Runnable() {
            @Override
            public void run() {

                // Holds back the contact-details request until the message download has started or
                // its first chunk has been handled, giving up after contactDetailsTimeLimit
                // seconds.
                while(!(DDownloadData.hasMessageDownloadingStarted() || messagesDownloaded) && contactDetailsTimeLimit > 0){
                    try {
                        Thread.sleep(1000);
                    }catch (InterruptedException e){
                        VSTLogger.e(TAG, "::loadDirectoryDetails() contactDetailsTimeLimit="+
                                contactDetailsTimeLimit);
                    }
                    VSTLogger.i(TAG, "::loadDirectoryDetails() isMessagesDownloaded="+DDownloadData.hasMessageDownloadingStarted()
                            +" contactDetailsTimeLimit"+contactDetailsTimeLimit);
                    contactDetailsTimeLimit--;
                }

                // Falls back to the top activity so runOnUiThread has an activity to post to.
                if(activity == null)
                    activity = VSTActivityMgr.get().getTopFragmentActivity();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VSTLogger.i(TAG, "--> contactDetailsTimeLimit="+contactDetailsTimeLimit+
                                " messagesDownloaded="+DDownloadData.isMessagesLoaded()+" Loading directory contexts....");

                        // The task is created on the UI thread, and its result reaches
                        // handlerContactDetails.
                        new DDirectoryContextTask(activity, false, handlerContactDetails, extras);
                    }
                });

            }
        });

        contactDetailsT.setPriority(Thread.MAX_PRIORITY);
        contactDetailsT.start();
    }

    private void loadFavorites(){
        GetFavoritesLoader fLoader = new GetFavoritesLoader(handlerGetFavorites);
        fLoader.startLoadingFavoritesFromServer();
    }

    private void loadOrganizationalGroups(){
        new DOrganizationGroupTask(activity, false, handlerContext);
    }

    private void broadcastUserStatusUpdate(UserContactDetail userContactDetail){
        // Broadcasts only when the details carry a non-empty staff id; receivers listen for the
        // "userStatusUpdated" action and read the status type and message extras.
        if (userContactDetail != null && !TextUtils.isEmpty(userContactDetail.getStaffId())) {
            Intent downloadedUserDetails = new Intent();
            downloadedUserDetails.setAction("userStatusUpdated");
            downloadedUserDetails.putExtra("statusTypeId", userContactDetail.getStatusTypeId());
            downloadedUserDetails.putExtra("statusMessage", userContactDetail.getStatusMessage());
            activity.sendBroadcast(downloadedUserDetails);

            VSTLogger.i(TAG, "::broadcastUserStatusUpdate() statusTypeId="+userContactDetail.getStatusTypeId()+" statusMessage="+
                    userContactDetail.getStatusMessage());
        }
    }
}
