package com.telderio.ui.interfaces;

/**
 * Implemented by a start-up screen that, once its loading is done, opens the home screen.
 */
public interface IStartVST {

    /**
     * Opens the home screen.
     *
     * @param source who asked for the start, for the log
     */
    public void startVST(String source);
}
