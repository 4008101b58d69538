/*
 * Sets up the application process once in onCreate: it starts the core, selects a server, prepares
 * an activity stack, configures the shared image loader with a disk cache under the app's files
 * directory, and starts file logging. The static app reference set there is what getAppContext
 * returns, so that call depends on onCreate having run. Activities are tracked LIFO through
 * addActivityInstnce and closed together by removeallActivities. A default uncaught-exception
 * handler, installed last, logs crashes and then chains to the handler that was present before.
 */
package com.telderio.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.telderio.core.Core;
import com.telderio.core.ICore;
import com.telderio.logs.VSTLogger;
import com.telderio.service.fcm.VSTCrashReporter;
import com.telderio.ui.helpers.AppUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Stack;

public class UtilityClass extends Application {
    private static final String TAG = "UtilityClass";
    public static final String ATTACHEMENT_IMAGE_PATH = "/attachements/images/";
    public static final String ATTACHEMENT_PDF_PATH = "/attachements/pdf/";
    public static boolean isNetworkNumAvailabel;
    /**
     * Created in onCreate, so addActivityInstnce and removeallActivities rely on onCreate having
     * run first.
     */
    private Stack<Activity> activityStack;
    private Core core;
    /**
     * Captured in onCreate just before this class's handler replaces it; stays null if no default
     * handler existed, in which case crashes are only logged.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Static so getAppContext can reach the context without an instance; null until onCreate
     * assigns it.
     */
    private static Application app;


    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before initializeAppLog, which goes through getAppContext and would
        // otherwise dereference null.
        app = this;
        core = new Core();
        core.start(app);
        Utils.setSelectedServer(getApplicationContext());
        activityStack = new Stack<>();
        String path = getFilesDir() + ATTACHEMENT_IMAGE_PATH;
        File cacheDir = new File(path);
        // Disk cache has no size limit and names files by the MD5 of each image URI; the memory
        // cache is capped at 1500000 bytes, and only one decoded size per image is kept in memory.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .threadPoolSize(10)
                        .discCache(new UnlimitedDiscCache(cacheDir))
                        .threadPriority(Thread.NORM_PRIORITY)
                        .memoryCacheSize(1500000)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .imageDownloader(new HttpImageDownloader(getApplicationContext()))
                        .build();
        ImageLoader.getInstance().init(config);
        initializeAppLog();

        // Installed last, so startup failures above still reach the previous handler. This one
        // logs, then passes the exception on to the previous handler; if the crash reporter
        // throws, that exception is logged instead.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    public void addActivityInstnce(Activity activity) {
        Log.i(TAG, "Activity:" + activity.getLocalClassName() + " is pushed into the stack");
        activityStack.push(activity);
    }

    /**
     * Pops and finishes every activity on the stack; an empty stack does nothing.
     */
    public void removeallActivities() {
        while (activityStack.size() > 0) {
            Activity activity = activityStack.pop();
            Log.i(TAG, "Activity:" + activity.getLocalClassName() + " is removed from stack");
            activity.finish();
        }
    }

    public ICore getICore() {
        // A Core created here is not passed to start, unlike the one made in onCreate.
        if (core == null) {
            core = new Core();
        }
        return core.getICore();
    }


    public static Context getAppContext() {
        return app.getApplicationContext();
    }


    private void initializeAppLog() {
        boolean isDebug = AppUtils.isAppDebuggable();
        String logDir = getAppContext().getFilesDir().getAbsolutePath();
        VSTLogger.initialize(getAppContext(), Log.VERBOSE, isDebug, logDir);
        VSTLogger.i(TAG, "::initializeAPPlog() called");
    }

    /**
     * Assigned as an instance field, so it already exists when onCreate installs it.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                VSTCrashReporter.Companion.log(e);
                VSTLogger.e(TAG, "Uncaught Exception", e);
            } catch (Exception ex) {
                VSTLogger.e(TAG, "Uncaught Exception", ex);
            } finally {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        }
    };
}
