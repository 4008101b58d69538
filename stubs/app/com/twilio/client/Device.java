/* Stand-in for the Twilio Client voice SDK's Device (see Twilio.java). */
package com.twilio.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opens Connections locally and keeps each until disconnectAll; no call reaches Twilio.
 */
public class Device {
    private final List<Connection> connections = new ArrayList<>();

    public Connection connect(Map<String, String> parameters, ConnectionListener listener) {
        Connection connection = new Connection(parameters, listener);
        connections.add(connection);
        connection.open();
        return connection;
    }

    public void disconnectAll() {
        for (Connection connection : new ArrayList<>(connections)) {
            connection.disconnect();
        }
        connections.clear();
    }

    public void release() {
        disconnectAll();
    }
}
