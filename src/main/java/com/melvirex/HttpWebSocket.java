/*
 * Opens one OkHttp WebSocket connection as soon as an instance is built, and offers a way to send
 * text over it. The constructor calls init, which builds a client with short timeouts and passes
 * the request to newWebSocket along with the listener field. Every connection event then arrives
 * on that listener, which only logs it. The socket field is written once during construction and
 * read by sendMessage; there is no reconnect or close path.
 */
package com.melvirex;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class HttpWebSocket {
    private WebSocket webSocket;


    /**
     * Receives all connection callbacks. The super calls reach WebSocketListener's empty default
     * methods, so the log line is each handler's only effect.
     */
    private WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);

            Log.i("JWebSocketClient", "握手成功");

        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.i("JWebSocketClient", "收到WebSocket数据为 " + text);

        }



        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            Log.i("JWebSocketClient", "收到WebSocket文件为 " + bytes.toString());

        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Log.i("JWebSocketClient", "onClosing" + reason);

        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Log.i("JWebSocketClient", "onClosed" + reason);

        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            // response is null when the connection itself failed
            Log.i("JWebSocketClient", "onFailure" + (response != null ? response.message() : String.valueOf(t)));

        }
    };

    public HttpWebSocket() {
        init();
    }

    private void init() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("ws://192.168.0.66:8282/ws")
                .build();
        // newWebSocket starts connecting asynchronously and returns at once, so the handshake may
        // still be in progress when sendMessage is first called.
        webSocket = okHttpClient.newWebSocket(request, webSocketListener);

    }

    public void sendMessage(String msg) {
        if (webSocket != null) {
            webSocket.send(msg);
        }
    }

}
