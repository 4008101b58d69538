package com.telderio.ui.interfaces;

/**
 * Callback handed to loaders, tasks, dialogs, buttons and controllers. Each caller decides what
 * it passes as data: a parsed result, a JSON reply, a view id, a button label or null.
 */
public interface IAction {

    /**
     * Runs the action.
     *
     * @param data whatever the caller reports; may be null
     */
    public void doAction(Object data);
}
