/*
 * Wraps the Java-WebSocket client with the RFC 6455 draft and the given handshake headers, and
 * passes each of its four lifecycle events unchanged to the one callback given at construction.
 */
package com.cyveNia;

import android.os.Build;

import java.net.URI;
import java.util.Map;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClient extends WebSocketClient {

    /**
     * Set only in the constructor. A null callback makes each event method throw
     * NullPointerException when that event fires.
     */
    private JWebSocketCallback callback;

    public JWebSocketClient(URI serverUri, Map<String, String> headers, JWebSocketCallback callback) {
        super(serverUri, new Draft_6455(), headers);
        this.callback = callback;
    }

    // The default SSL parameters are applied only on API 24 and above.
    @Override
    protected void onSetSSLParameters(SSLParameters socket) {
        try {
            // On older versions the parameters are left as they are. Any exception from the base
            // call is printed, not passed to the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.onSetSSLParameters(socket);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onOpen(ServerHandshake handshakedata) {
        callback.onOpen(handshakedata);
    }

    @Override
    public void onMessage(String message) {
        callback.onMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        callback.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        callback.onError(ex);
    }
}
