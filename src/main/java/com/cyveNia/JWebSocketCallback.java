/*
 * Listener contract that receives the open, message, close and error events of one WebSocket
 * connection.
 */
package com.cyveNia;

import org.java_websocket.handshake.ServerHandshake;

public interface JWebSocketCallback {

    void onOpen(ServerHandshake handshakedata);

    void onMessage(String message);

    void onClose(int code, String reason, boolean remote);

    void onError(Exception ex);
}
