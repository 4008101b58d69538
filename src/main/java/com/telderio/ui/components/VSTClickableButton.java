/*
 * Button that registers itself as its own click listener and forwards each click to its IAction
 * handler, passing the container when one is set and the button itself otherwise; clicks do
 * nothing while the handler is null.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.view.View;

import com.telderio.ui.interfaces.IAction;

public class VSTClickableButton extends VSTAbstrButton implements View.OnClickListener {

    protected IAction handler;

    protected VSTClickableButton(Activity act, int resId, IAction handlerAct) {
        super(act, handlerAct);
        this.handler = handlerAct;
        setOnClickListener(this);
    }

    public void setIActionHandler(IAction handler) {
        this.handler = handler;
    }

    @Override
    public IAction getIActionHandler() {
        return handler;
    }

    @Override
    public void onClick(View view) {
        if (handler != null) {
            if (container != null) {
                handler.doAction(container);
            } else {
                handler.doAction(this);
            }
        }
    }
}
