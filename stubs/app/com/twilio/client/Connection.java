/* Stand-in for the Twilio Client voice SDK's Connection (see Twilio.java): connects at once, carries
 * no audio, and keeps its muted flag. */
package com.twilio.client;

import java.util.Map;

public class Connection {
    public enum State { PENDING, CONNECTING, CONNECTED, DISCONNECTED }

    private final ConnectionListener listener;
    private State state = State.PENDING;
    private boolean muted;

    Connection(Map<String, String> parameters, ConnectionListener listener) {
        this.listener = listener;
    }

    void open() {
        state = State.CONNECTING;
        if (listener != null) listener.onConnecting(this);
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
