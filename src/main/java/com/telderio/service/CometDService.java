/*
 * Keeps a CometD (Bayeux) connection open while the service runs and passes pushed secure-text and
 * voicemail messages to the web app interface. onCreate registers URL-change and connectivity
 * receivers, then builds the client and tries to connect on a worker thread. Connecting sends a
 * handshake that carries the stored staff id and token. The handshake listener then subscribes the
 * two channels and publishes the service to the notification manager. Creating, connecting and
 * destroying are synchronized on the service instance, which the URL receiver also locks, so a
 * rebuild cannot interleave with them.
 */
package com.telderio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.telderio.DocBeatWebAppInterface;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.util.OfflineMessageSendService;
import com.telderio.util.UtilityClass;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.codehaus.jackson.map.ObjectMapper;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;
import org.cometd.client.transport.LongPollingTransport;
import org.cometd.common.JacksonJSONContextClient;
import org.cometd.websocket.client.WebSocketTransport;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

public class CometDService extends Service {

    private static final String TAG = CometDService.class.getSimpleName();

    /**
     * One Jackson context serves every instance: it is given to both transports as the JSON
     * marshaller, and its ObjectMapper turns incoming message data back into JSON text.
     */
    private static final JacksonJSONContextClient JACKSON_CONTEXT = new JacksonJSONContextClient();
    private static final ObjectMapper OM = JACKSON_CONTEXT.getObjectMapper();

    // CometD Client implementation
    private BayeuxClient bayeuxClient;

    /**
     * The WebSocket factory and HTTP client are created, started and stopped together with
     * bayeuxClient, and all three are null whenever no client exists.
     */
    private WebSocketClientFactory wscf;
    private HttpClient httpClient;

    /**
     * Set from the current base URL each time a client is built, so the URL receiver can tell when
     * the server address has changed.
     */
    private String bayeuxUrl;
    private String webSocketUrl;

    // WebApp Interface
    private DocBeatWebAppInterface webAppInterface;

    // Broadcast Receivers
    private BroadcastReceiver connectivityChangeReceiver;
    private BroadcastReceiver uriChangeReceiver;
    /**
     * Created in onStartCommand and only while the token is valid, so it can still be null in
     * onDestroy.
     */
    private CometDDisconnectBroadcastReceiver cometDDisconnectBroadcastReceiver;

    // Class Variables
    private ConnectivityManager cm;

    @Override
    public void onCreate() {
        super.onCreate();

        // Cleared in onDestroy, after which isNetworkAvailable reports no network.
        cm = (ConnectivityManager) UtilityClass.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        uriChangeReceiver = new UriChangeReceiver(this);
        connectivityChangeReceiver = new ConnectivityChangeReceiver(this);
        // From Android 13 a receiver must declare whether other apps may send to it; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uriChangeReceiver, new IntentFilter(JSONServiceURL.URL_CHANGE_INTENT), Context.RECEIVER_EXPORTED);
            registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(uriChangeReceiver, new IntentFilter(JSONServiceURL.URL_CHANGE_INTENT));
            registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // The client is built and connected off the main thread. A RuntimeException from either
        // step is only logged and leaves bayeuxClient null, which the receivers and status methods
        // treat as nothing to do.
        new Thread() {
            @Override
            public void run() {
                try {
                    createBayeuxClient();
                    connectBayeuxClientIfAccessible();
                } catch (RuntimeException re) {
                    Log.e(TAG, "Exception while initializing Bayeux", re);
                }
            }
        }.start();

        VSTLogger.i(TAG, "::onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With an expired token the client is torn down and this start request is stopped, so no
        // handshake goes out with that token.
        if(AppPINController.get().isTokenExpired()) {
            VSTLogger.i(TAG, "::onStartCommand() Token has already expired. Stopping CometD Service.");
            destroyBayeuxClient();
            stopSelf(startId);
        } else {
            // The same receiver instance is reused across later start requests.
            if (cometDDisconnectBroadcastReceiver == null) {
                cometDDisconnectBroadcastReceiver = new CometDDisconnectBroadcastReceiver();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(cometDDisconnectBroadcastReceiver,
                        new IntentFilter(CometDDisconnectBroadcastReceiver.STOP_SERVICE_IF_IN_BACKGROUND_ACTION), Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(cometDDisconnectBroadcastReceiver,
                        new IntentFilter(CometDDisconnectBroadcastReceiver.STOP_SERVICE_IF_IN_BACKGROUND_ACTION));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VSTLogger.i(TAG, "Begin onDestroy()");
        // Teardown of the Jetty clients runs on a worker thread, while the receivers are
        // unregistered right away on this thread.
        new Thread() {
            @Override
            public void run() {
                destroyBayeuxClient();
            }
        }.start();

        cm = null;

        unregisterReceiver(connectivityChangeReceiver);
        connectivityChangeReceiver = null;

        unregisterReceiver(uriChangeReceiver);
        uriChangeReceiver = null;

        // A failure while unregistering is logged instead of escaping, so the notification
        // manager's reference below is still cleared.
        try {
            if (cometDDisconnectBroadcastReceiver != null) {
                unregisterReceiver(cometDDisconnectBroadcastReceiver);
                cometDDisconnectBroadcastReceiver = null;
            }
        } catch(Exception e) {
            VSTLogger.d(TAG, "::onDestroy()", e);
        }

        // Clears the reference published on a successful handshake, so the status timer then logs
        // NOT RUNNING.
        VSTNotificationMgr.get().setCometDService(null);
        VSTLogger.i(TAG, "::onDestroy()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only ever started.
        return null;
    }

    private static class UriChangeReceiver extends BroadcastReceiver {

        /**
         * Receivers and listeners hold the service weakly so they do not keep it alive after it is
         * destroyed, and each one checks for a cleared reference before use.
         */
        private WeakReference<CometDService> local;

        private UriChangeReceiver(final CometDService cometDService) {
            this.local = new WeakReference<CometDService>(cometDService);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            VSTLogger.i(TAG, "::UriChangeReceiver::onReceive() CometD Uri has changed.");
            CometDService cometDService = local.get();
            if(cometDService != null) {
                synchronized (cometDService) {
                    // A rebuild happens only when a client exists and its stored URL no longer
                    // equals BASE_URL plus "/cometd". For example, a client built against base A
                    // keeps running until the base changes to B.
                    if(cometDService.bayeuxClient != null && !cometDService.bayeuxUrl.equals(getBayeuxUrl())) {
                        Log.v(TAG, "Resetting bayeux client from change in server URL");
                        // The connected state is read before teardown, so the new client is
                        // connected only if the old one was. A client that was still handshaking
                        // or disconnected stays unconnected.
                        final boolean isConnected = cometDService.isConnected();
                        cometDService.destroyBayeuxClient();
                        cometDService.createBayeuxClient();
                        if(isConnected) {
                            cometDService.connectBayeuxClient();
                        }
                    }
                }
            }
        }
    }

    private static class ConnectivityChangeReceiver extends BroadcastReceiver {

        private WeakReference<CometDService> local;

        private ConnectivityChangeReceiver(final CometDService cometDService) {
            this.local = new WeakReference<CometDService>(cometDService);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            CometDService cometDService = local.get();
            // The broadcast is ignored when the service is gone or no client was ever created.
            if(cometDService != null && cometDService.bayeuxClient != null) {
                // A missing EXTRA_NO_CONNECTIVITY extra counts as connectivity being present.
                if(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    // Connecting does nothing unless the network is up and the client is
                    // disconnected, but the offline send service is started on every such
                    // broadcast.
                    cometDService.connectBayeuxClientIfAccessible();
                    // Back online: send the texts queued offline and the pending settings.
                    context.startService(new Intent(context, OfflineMessageSendService.class));
                }
            }
        }
    }

    private static String getBayeuxUrl() {
        return JSONServiceURL.BASE_URL + "/cometd";
    }

    /**
     * Does nothing if a client already exists, so repeated calls keep the current one.
     */
    private synchronized void createBayeuxClient() {

        VSTLogger.i(TAG, "::createBayeuxClient() bayeuxClient=" + (bayeuxClient == null));
        if(bayeuxClient == null) {

            // JSONServiceURL Initialization
            JSONServiceURL.setServer(getApplicationContext());

            // Create CometD Client
            Map<String, Object> bayeuxOptions = new ArrayMap<String, Object>(1);
            bayeuxOptions.put("jsonContext", JACKSON_CONTEXT); // Pass in the Jackson marshaller to bayeux client

            // Create web socket client
            wscf = new WebSocketClientFactory();
            // setTrustAll(false) leaves server certificate checking on, and the HTTP client below
            // reuses this same SSL context factory.
            wscf.getSslContextFactory().setProtocol("TLS");
            wscf.getSslContextFactory().setTrustAll(false);
            try {
                wscf.start();
            } catch (Exception e) {
                VSTLogger.e(TAG, "::createBayeuxClient()", e);
                // Start failures are rethrown as RuntimeException, which the onCreate worker
                // thread catches.
                throw new RuntimeException(e);
            }

            // Create http client
            httpClient = new HttpClient(wscf.getSslContextFactory());
            try {
                httpClient.start();
            } catch (Exception e) {
                VSTLogger.e(TAG, "::createBayeuxClient() httpclient", e);
                // If the HTTP client fails to start, the already started WebSocket factory is
                // stopped and both fields are nulled. bayeuxClient stays null, so a later call
                // starts from scratch.
                try { wscf.stop(); } catch (Exception se) {VSTLogger.e(TAG, "::createBayeuxClient() wscf");}
                wscf = null;
                httpClient = null;
                throw new RuntimeException(e);
            }

            // Assigned before the client is built, so bayeuxUrl is set whenever bayeuxClient is
            // non-null, as the URL receiver expects.
            bayeuxUrl = getBayeuxUrl();

            LongPollingTransport lpt = new LongPollingTransport(bayeuxOptions,httpClient );
            wscf.newWebSocketClient();
            WebSocketTransport wst = new WebSocketTransport(bayeuxOptions, wscf, null);

            // The WebSocket transport is passed first and long polling as the extra transport.
            // Both share the options map that carries the Jackson context.
            bayeuxClient = new CometDBayeuxClient(bayeuxUrl, null, wst ,lpt);
            bayeuxClient.setDebugEnabled(true);

            // The web app interface is created and dropped together with the client, and the
            // message listeners discard data while it is null.
            webAppInterface = new DocBeatWebAppInterface(this);

        } else {
            VSTLogger.i(TAG, "::createBayeuxClient() bayeuxClient is NOT NULL.");
        }
    }

    private synchronized void destroyBayeuxClient() {
        VSTLogger.i(TAG, "::destroyBayeuxClient()");
        // A second call finds bayeuxClient null and does nothing. Each stop has its own try, so a
        // failure stopping the factory still lets the HTTP client be stopped.
        if(bayeuxClient != null) {
            bayeuxClient.abort();
            bayeuxClient = null;

            try { wscf.stop(); } catch (Exception e) {VSTLogger.e(TAG, "::destroyBayeuxClient() wscf");}
            wscf = null;

            try { httpClient.stop(); } catch (Exception e) {VSTLogger.e(TAG, "::destroyBayeuxClient() httpclient");}
            httpClient = null;

            webAppInterface = null;
        }
    }

    /**
     * Checks if network is accessible and Bayeux client is disconnected.
     * Then connects Bayeux client.
     */
    private synchronized boolean connectBayeuxClientIfAccessible() {

        boolean isNetworkAvailable = isNetworkAvailable();
        boolean isBayeuxClientDisconnected = false;
        if(bayeuxClient != null && bayeuxClient.isDisconnected()) {
            isBayeuxClientDisconnected = true;
        }

        VSTLogger.i(TAG, "::connectBayuexClientIfAccessible() NetworkAvailable=" +
                isNetworkAvailable + " bayuexClientDisconnected=" + isBayeuxClientDisconnected);

        // The conditions short-circuit left to right, so connectBayeuxClient runs only when a
        // network is up and the client exists and is disconnected. Any failing step returns false.
        if (!isNetworkAvailable || !isBayeuxClientDisconnected ||
                !connectBayeuxClient()){
            return false;
        }

        return true;
    }

    private synchronized boolean connectBayeuxClient() {
        VSTLogger.i(TAG, "::connectBayeuxClient()");
        try {
            if(bayeuxClient != null && bayeuxClient.isDisconnected()) {
                String token = VSTPrefMgr.getToken();
                String tokenExpiration = VSTPrefMgr.getTokenExpiration();

                // With an empty token no handshake is sent.
                if(token.isEmpty()) {
                    VSTLogger.e(TAG, "::connectBayeuxClient() token is empty token=" + token);
                    return false;
                }

                // The staff id is stored as a string that defaults to "0", so a missing entry is
                // rejected by the zero check. A non-numeric value makes parseInt throw, and the
                // catch then returns false.
                SharedPreferences sharedPreferences = getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE);
                String str_staffID = sharedPreferences.getString("staffId", "0");

                int staffId = Integer.parseInt(str_staffID);
                if( staffId == 0) {
                    VSTLogger.e(TAG, "::connectBayeuxClient() staffId is 0");
                    return false;
                }
                // The handshake extension is a data map, for example {data: {staffId: 42, token:
                // …}}, and the token is masked in the log line below.
                Map<String, Object> request = new ArrayMap<String, Object>();
                Map<String, Object> data = new ArrayMap<String, Object>();
                data.put("staffId", staffId);
                data.put("token", token);
                request.put("data", data);

                VSTLogger.i(TAG, "::connectBayeuxClient() staffId=" + staffId + " token=Ø" + " tokenExpiration=" + tokenExpiration);
                // handshake returns without waiting, and the outcome arrives later in
                // HandshakeListener.
                bayeuxClient.handshake(request, new HandshakeListener(this));
                Log.v(TAG, "BayeuxClient handshake sent for URL: " + bayeuxUrl + " and websocketURL: " + webSocketUrl);
                VSTLogger.i(TAG, "::connectBayeuxClient() 4");
                return true;
            } else {
                VSTLogger.i(TAG, "::connectBayeuxClient() bayeuxClient is NULL or Disconnected.");
            }
        } catch (Exception e) {
            VSTLogger.e(TAG, "::connectBayeuxClient()", e);
        } finally {
            VSTLogger.i(TAG, "::connectBayeuxClient() finally");
        }
        // Reached when the client is missing or not disconnected, or when an exception was thrown
        // above.
        return false;
    }

    private static class CometDBayeuxClient extends BayeuxClient {
        public CometDBayeuxClient(String url, ScheduledExecutorService timeoutScheduler, ClientTransport transport, ClientTransport... transports) {
            super(url, timeoutScheduler, transport, transports);
        }

        @Override
        protected void failMessage(org.cometd.bayeux.Message message, Throwable throwable) {
            // The library's own failure handling runs first, then the failed message's JSON and
            // cause are logged.
            super.failMessage(message, throwable);
            VSTLogger.d(TAG, "::CometDBayeuxClient::failMessage() CometD failure with message: " + message.getJSON(), throwable);
        }
    }

    private static class HandshakeListener implements ClientSessionChannel.MessageListener {

        private WeakReference<CometDService> local;

        public HandshakeListener(final CometDService cometDService) {
            this.local = new WeakReference<CometDService>(cometDService);
            VSTLogger.i(TAG, "::HandshakeListener() cometDService=" + this.local);
        }

        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
            VSTLogger.i(TAG, "::HandshakeListener()::onMessage() successful="+message.isSuccessful()+" Channel="+ message.getChannel() +" ID="+message.getId()+" failure="+message.getAdvice());
            if(message.isSuccessful()) {
                if(message.getChannel().equals("/meta/handshake")) {
                    VSTLogger.i(TAG, "::HandshakeListener::onMessage() Handshake message successful.");
                    final CometDService cometDService = local.get();

                    // The service is published even if the weak reference has already cleared, in
                    // which case null is stored.
                    VSTNotificationMgr.get().setCometDService(cometDService);
                    if(cometDService != null && cometDService.bayeuxClient != null) {
                        final BayeuxClient client = cometDService.bayeuxClient;
                        // Both subscriptions go out in one batch. A channel is subscribed only
                        // when it has no subscribers, so a repeated handshake on the same client
                        // does not add a second listener and deliver each message twice.
                        client.batch(new Runnable() {
                            @Override
                            public void run() {
                                ClientSessionChannel secureTextChannel = client.getChannel("/secure-text/text");
                                if (secureTextChannel.getSubscribers() == null || secureTextChannel.getSubscribers().isEmpty()) {
                                    secureTextChannel.subscribe(new SecureTextMessageListener(cometDService));
                                }
                                ClientSessionChannel secureVMChannel = client.getChannel("/secure-text/voicemail");
                                if (secureVMChannel.getSubscribers() == null || secureVMChannel.getSubscribers().isEmpty()) {
                                    secureVMChannel.subscribe(new VoicemailMessageListener(cometDService));
                                }
                            }
                        });
                    } else {
                        VSTLogger.e(TAG, "::HandshakeListener()::onMessage() Service or Service's BayuexClient is null.");
                    }

                } else {
                    VSTLogger.i(TAG, "Received message on HandshakeListener that was not a /meta/handshake: " +message.getJSON());
                }
                VSTLogger.i(TAG, "::HandshakeListener::onMessage() Handshake Successful.");
            } else {
                // A failed handshake is logged together with whether the service is still alive.
                VSTLogger.i(TAG, "::HandshakeListener::onMessage() Handshake Unsuccessful.");
                CometDService cometDService = local.get();
                if(cometDService != null) {
                    VSTLogger.i(TAG, "::HandShakeListener::onReceive() Restarting BayeuxClient.");
                } else {
                    VSTLogger.i(TAG, "::HandShakeListener::onReceive() cometDService is NOT active.");
                }
            }
        }
    }

    private static class SecureTextMessageListener extends DocBeatMessageListener {
        public SecureTextMessageListener(final CometDService cometDService) {
            super(cometDService);
        }

        @Override
        protected void processData(String data) {
            Log.v(TAG, "Received new secure text message");
            final CometDService service = local.get();
            // The interface is checked again because destroyBayeuxClient can clear it on another
            // thread after the base class checked it.
            if(service != null && service.webAppInterface != null) {
                service.webAppInterface.receiveTextMessage(data);
            }
        }
    }

    private static class VoicemailMessageListener extends DocBeatMessageListener {
        public VoicemailMessageListener(final CometDService cometDService) {
            super(cometDService);
        }

        @Override
        protected void processData(String data) {
            Log.v(TAG, "Received new voicemail message");
            final CometDService service = local.get();
            if(service != null && service.webAppInterface != null) {
                service.webAppInterface.receiveVoiceMessage(data);
            }
        }
    }

    /**
     * Base for the two channel listeners. It drops messages that have no data or whose service or
     * interface is gone, serializes the data map back to a JSON string with the shared
     * ObjectMapper, and hands that string to processData.
     */
    private static abstract class DocBeatMessageListener implements ClientSessionChannel.MessageListener {

        protected WeakReference<CometDService> local;

        DocBeatMessageListener(final CometDService cometDService) {
            this.local = new WeakReference<CometDService>(cometDService);
        }

        @Override
        public void onMessage(ClientSessionChannel clientSessionChannel, Message message) {
            if(message.getData() != null) {
                final CometDService cometDService = local.get();
                if(cometDService != null && cometDService.webAppInterface != null) {
                    try{
                        // A serialization IOException is logged and the message is dropped.
                        processData(OM.writeValueAsString(message.getDataAsMap()));
                    } catch (IOException ioe) {
                        Log.e(TAG, "Exception while writing CometD message data as string", ioe);
                    }
                }
            }
        }

        protected abstract void processData(String data);
    }

    /**
     * The checks run in a fixed order, so a client reporting connected wins. Handshook is returned
     * only when the client is neither connected nor disconnected, and a null client falls through
     * to Disconnected.
     */
    public String getCometDStatus() {
        if(isConnected()) {
            return "Connected";
        } else if(isDisconnected()) {
            return "Disconnected";
        } else if(isHandshook()) {
            return "Handshook";
        } else {
            return "Disconnected";
        }
    }

    public boolean isConnected() {
        // Each state query treats a missing client as false.
        return (bayeuxClient != null && bayeuxClient.isConnected());
    }

    public boolean isDisconnected() {
        return (bayeuxClient != null && bayeuxClient.isDisconnected());
    }

    public boolean isHandshook() {
        return (bayeuxClient != null && bayeuxClient.isHandshook());
    }

    private boolean isNetworkAvailable() {
        NetworkInfo networkInfo = null;
        if(cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        // True only when an active network exists and is connected; once cm is cleared, the result
        // is false.
        return  networkInfo != null && networkInfo.isConnected();
    }

    private void disconnectBayeuxClient() {
        Log.v(TAG, "Begin disconnectBayeuxClient()");
        if( bayeuxClient != null) {
            bayeuxClient.disconnect();
        }
        Log.v(TAG, "End disconnectBayeuxClient()");
    }
}
