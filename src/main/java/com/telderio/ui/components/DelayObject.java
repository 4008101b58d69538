/*
 * Calls the handler's doAction(null) once after the given delay, scheduling it as soon as the
 * object is constructed. The Handler is bound to the creating thread's Looper, and restart
 * schedules another run only when none is pending.
 */
package com.telderio.ui.components;

import android.os.Handler;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;

public class DelayObject {

    private static final String TAG = "DelayObject";
    private IAction handler;
    private long time;
    private boolean isRunning = false;

    public DelayObject(IAction handler, long milis){
        this.handler = handler;
        this.time = milis;
        execute();
    }

    private void execute(){
        // A null handler or a delay of zero or less schedules nothing, so isRunning stays false
        // and each restart tries again with the same values and does nothing.
        if (handler != null && time > 0) {
            isRunning = true;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VSTLogger.i(TAG, "::execute() Delayed object executed.");
                    handler.doAction(null);
                    isRunning = false;
                }
            }, time);
        }
    }

    public void restart(){
        if (!isRunning)
            execute();
    }
}
