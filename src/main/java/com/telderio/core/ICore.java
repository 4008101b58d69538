package com.telderio.core;

import android.content.Context;

import com.telderio.core.managers.VSTPrefMgr;

/**
 * Gives access to the core's context and managers.
 */
public interface ICore{

    // =======================================
    //         Standard  Items
    // =======================================
    /**
     * Returns the application's context (use sparingly)
     */
    Context getApplicationContext();

    // ===============================================
    //         Funnel Items - Interface to Core 
    // ===============================================
    /**
     * Return the Helper class for Preference Manager
     *
     * @return <code>VSTPrefMgr</code>
     */
    public VSTPrefMgr getVSTPrefMgr();
}
