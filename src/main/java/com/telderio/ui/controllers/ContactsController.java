/*
 * Adds nothing to the base controller; it only passes the activity up and has nothing to clean up.
 */
package com.telderio.ui.controllers;

import android.app.Activity;

public class ContactsController extends VSTAbstrController {

    protected ContactsController(Activity activity) {
        super(activity);
    }

    @Override
    public void cleanUp() {

    }

}
