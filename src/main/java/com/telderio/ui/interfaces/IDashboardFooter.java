package com.telderio.ui.interfaces;

/**
 * Implemented by the tab screens that show the dashboard footer, so that
 * <code>VSTActivityMgr.newMsgreceived()</code> can tell them a new message has arrived.
 */
public interface IDashboardFooter {

    /**
     * Refreshes the screen's new-message count (the footer bubble and any list it shows).
     */
    public void updateNewMessages();
}
