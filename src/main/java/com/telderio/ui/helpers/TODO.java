package com.telderio.ui.helpers;

/**
 * Does nothing
 * Used only for marking stubs during development.
 * Calls can be easily found by searching using TODO.
 */
public class TODO {

    /**
     * The annotation keeps inspections from flagging this empty method as unused.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static void todo(String todoText) {
        // Does nothing
    }
}
