/*
 * Contract for a WebSocket connection manager: start and stop the connection, read and set a
 * numeric status, and send text or binary frames with a success flag.
 */
package com.melvirex;

import okhttp3.WebSocket;

import okio.ByteString;

public interface IWsManager {
    void startConnect();
    void stopConnect();
    boolean isWsConnected();
    int getCurrentStatus();
    void setCurrentStatus(int currentStatus);
    boolean sendMessage(String msg);
    boolean sendMessage(ByteString byteString);
    WebSocket getWebSocket();
}
