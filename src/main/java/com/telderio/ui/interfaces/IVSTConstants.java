package com.telderio.ui.interfaces;

/**
 * Default values the preference manager stores the first time a user's lists are read.
 */
public interface IVSTConstants {

    /**
     * Default quick (canned) messages, stored in prefs QUICK_MESSAGE on first read.
     */
    public static final String[] QUICK_MESSAGES_LIST = {"Call me", "I will call you back", "On my way",
            "Please call me when free", "Running late"};

    /**
     * Default status message templates for "Available" (prefs key Available_templates).
     */
    public static final String[] AVAIALBLE_TEMPLATES = {"Call if urgent", "Can take calls", "Prefer secure text"};

    /**
     * Default status message templates for "Unavailable" (prefs key Unavailable_templates).
     */
    public static final String[] UNAVAILABLE_TEMPLATES = {"Off today", "On vacation", "Out of town"};

    /**
     * Default status message templates for "Busy" (prefs key Busy_templates).
     */
    public static final String[] BUSY_TEMPLATES = {"In a meeting", "In surgery", "With patients"};
}
