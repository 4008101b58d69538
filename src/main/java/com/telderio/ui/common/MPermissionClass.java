/*
 * Checks runtime permissions and calls the handler with true once every required one is granted.
 * When some are missing, it requests them with REQUEST_PERMISSION_CODE, and the owning activity
 * must pass its permission result to onRequestPermissionsResult for the handler to fire. One
 * constructor takes a single permission, one takes an array, and one checks camera and storage for
 * profile editing. The handler is never called with false.
 */
package com.telderio.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import com.telderio.ui.interfaces.IAction;

/**
 * This class can be used for checking mobile media permissions.
 *
 */
public class MPermissionClass {
    /**
     * All three modes share this one code, so the activity cannot tell from the code which check a
     * result belongs to.
     */
    public static final int REQUEST_PERMISSION_CODE = 111;

    private Activity activity;
    private IAction handler;
    private String[] permissions;

    /**
     * The check runs inside the constructor, so the handler may be called before the constructor
     * returns.
     */
    public MPermissionClass(Activity activity, IAction handler, final String permission){
        this.activity = activity;
        this.handler = handler;
        permissions = new String[]{permission};
        checkForPermissions();
    }

    public MPermissionClass(Activity activity, IAction handler, String[] permissions){
        this.activity = activity;
        this.handler = handler;
        this.permissions = permissions;
        checkForPermissions();
    }
    /**
     * The permissions field stays null here; only the camera and storage pair is checked.
     */
    public MPermissionClass(Activity activity, IAction handler){
        this.activity = activity;
        this.handler = handler;
        checkForPermissionEditProfile();
    }

    /**
     * The boolean is boxed to a Boolean and handed to doAction as an Object.
     */
    private void executeHandler(boolean result){
        if(handler != null){
            handler.doAction(result);
        }
    }

    /**
     * Checks for camera and storage permissions for edit profile
     */
    private void checkForPermissionEditProfile() {
        if(activity != null) {
            boolean isCameraPermission = false;
            boolean isMediaPermission = false;

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                isCameraPermission = true;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                isMediaPermission = true;
            }

            // Only the missing permissions are requested. For example, with the camera granted and
            // storage not, only READ_EXTERNAL_STORAGE is asked for. A null activity does nothing.
            if (!isCameraPermission && !isMediaPermission) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
            } else if (!isCameraPermission) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE);
            } else if (!isMediaPermission) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
            } else {
                executeHandler(true);
            }
        }
    }

    private void checkForPermissions(){
        // A null or empty list, or a null activity, does nothing, and the handler is never called.
        // All missing permissions are requested together with the same code. The handler runs
        // right away only when none are missing.
        if(activity != null && permissions != null && permissions.length > 0){
            List<String> missing = new ArrayList<>();
            for(String perm: permissions){
                boolean isPermissions = ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED;
                if(!isPermissions) {
                    missing.add(perm);
                }
            }
            if (missing.isEmpty()) {
                executeHandler(true);
            } else {
                activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSION_CODE);
            }
        }
    }

    public void onRequestPermissionsResult (int requestCode, int[] grantResults){
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Every result must be granted. A denial produces no callback at all.
            if (grantResults!=null && grantResults.length > 0) {
                boolean allGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    executeHandler(true);
                }
            }
        }
    }
}
