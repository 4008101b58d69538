/*
 * Serves as the process-wide Application object. onCreate stores it in static fields, then creates
 * and starts the Core, which other code reaches through getICore. It can also wipe the app's
 * private data directory and finish the activities held on a stack.
 */
package com.telderio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.telderio.core.Core;
import com.telderio.core.ICore;

import java.io.File;
import java.util.Stack;

public class DocbeatApplication extends Application{
	private Core core;

    public static DocbeatApplication instance;
	public DocbeatApplication() {}

	private Stack<Activity> activityStack;
	private static DocbeatApplication app;
	
	
	private Context con;
	
	
	DocbeatApplication(Context con){
		this.con = con;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        activityStack = new Stack<Activity>();
        app = this;
        instance = this;
        con = this;
        
		this.core = new Core();
		this.core.start(app);
	
    }
    
    /**
     * Returns the instance set in onCreate; only if there is none does it build one through the
     * package constructor, which sets con but does not run onCreate.
     */
    public DocbeatApplication getInstance(Context con) {
		if (instance == null) {
			instance = new DocbeatApplication(con);
		}
		return instance;

	}
    
    public void clearApplicationData() {
        // The cache dir's parent is the app's data directory; each entry in it except lib is
        // deleted recursively.
        File cache = con.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Deletes a file or a directory with all its contents.
     *
     * @param dir file or directory to delete
     * @return true if everything was deleted
     */

    public static boolean deleteDir(File dir) {
        // Children are removed first because File.delete fails on a non-empty directory; the first
        // failed child stops the walk and returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

	
	public void removeallActivities() {
		while (activityStack.size() > 0) {
			// Pops and finishes each activity, newest first, until the stack is empty.
			activityStack.pop().finish();
		}
	}
	
    public ICore getICore()
    {
        // Delegates to the Core built in onCreate.
        return this.core.getICore();
    }
}
