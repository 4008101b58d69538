/* Stand-in for the Twilio Client voice SDK's Connection (see Twilio.java): connects at once to the
 * number its "To" parameter names, or, with no number to reach, ends through the listener's error
 * callback on the main thread; carries no audio, and keeps its muted flag. */
package com.twilio.client;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class Connection {
    public enum State { PENDING, CONNECTING, CONNECTED, DISCONNECTED }

    private final Map<String, String> parameters;
    private final ConnectionListener listener;
    private State state = State.PENDING;
    private boolean muted;

    Connection(Map<String, String> parameters, ConnectionListener listener) {
        this.parameters = parameters;
        this.listener = listener;
    }

    void open() {
        state = State.CONNECTING;
        if (listener != null) listener.onConnecting(this);
        String to = parameters == null ? null : parameters.get("To");
        if (to == null || to.trim().isEmpty()) {
            state = State.DISCONNECTED;
            // delivered on the main thread, where the app's listener updates its screen
            if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onDisconnected(this, 31000, "No number to call"));
            return;
        }
        state = State.CONNECTED;
        if (listener != null) listener.onConnected(this);
    }

    public State getState() {
        return state;
    }

    public void sendDigits(String value) {
        // no audio path: the tones go nowhere
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) return;
        state = State.DISCONNECTED;
        if (listener != null) listener.onDisconnected(this);
    }
}
