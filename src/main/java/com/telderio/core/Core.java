/*
 * Starts the core once, building a single VSTPrefMgr and an ICore view that hands out that manager
 * and the application context; getICore returns null until start has run.
 */
package com.telderio.core;

import android.app.Application;
import android.content.Context;

import com.telderio.core.managers.VSTPrefMgr;

public final class Core {
    private VSTPrefMgr prefMgr;

    private ICore iCore;
    private boolean coreStarted;
    private Context context;
    private Application app;

    /**
     * Later calls return true at once, so the manager and ICore made by the first call are kept.
     */
    public boolean start(Application app) {
        if (coreStarted)
            return true;

        this.context = app.getApplicationContext();
        this.app = app;

        createMgrs();
        createICore();
        coreStarted = true;

        return true;
    }

    private void createMgrs() {
        prefMgr = new VSTPrefMgr();
    }

    private void createICore() {
        iCore = new ICore() {

            @Override
            public VSTPrefMgr getVSTPrefMgr() {
                // Reads the field at call time, so it returns the manager set by createMgrs.
                return prefMgr;
            }

            @Override
            public Context getApplicationContext() {
                return app.getApplicationContext();
            }
        };
    }

    public ICore getICore() {
        return iCore;
    }
}
