/*
 * Turns OkHttp results into MyCallback calls on the main thread. On OkHttp's worker thread it
 * stores a code and a response object in shared fields, then posts a message. The main-looper
 * Handler reads those fields and calls onSuccess or onFailure. resetParams must set the callback
 * first, because a null callback makes results be dropped.
 */
package com.misarex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.util.Tools;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackAnalytical<T> implements Callback {
    private MyCallback callback;
    private final int http_start = 0x01;
    private final int http_success = 0x02;
    private final int http_failure = 0x03;
    private Handler m_handler;
    private Object m_reponse;
    private String m_code;
    private Type type;// 泛型解析

    public CallbackAnalytical() {
        // m_code and m_reponse hold only the latest result, so each instance should carry one
        // request at a time.
        m_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case http_start:
                        callback.onStart();
                        break;
                    case http_success:
                        callback.onSuccess(m_code, m_reponse);
                        break;
                    case http_failure:
                        callback.onFailure(m_code, m_reponse);
                        break;
                }
            }
        };
    }

    public void resetParams(MyCallback callback, Type type) {
        this.callback = callback;
        this.type = type;
    }

    public void onStart() {
        if (callback != null)
            callback.onStart();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (callback == null)
            return;
        // Network failure: the code is "unknow" and the response object is the Call itself. The
        // message value 3 equals http_failure.
        setResult(call, "unknow");
        Message message = m_handler.obtainMessage();
        message.what = 3;
        message.sendToTarget();
    }

    private void setResult(Object result, String code) {
        m_reponse = result;
        m_code = code;
    }

    private void sendErrorcode(String source, Call call) {
        Message message = m_handler.obtainMessage();
        message.what = 3;
        try {
            JSONObject object = new JSONObject(source);
            String errCode = object.getString("errorcode");
            // Untyped path: only errorcode "0" or "56200" succeeds, and the raw body string is
            // passed on. A missing errorcode field gives "format".
            if ("0".equals(errCode) || "56200".equals(errCode)) {
                message.what = 2;
                setResult(source, (String) call.request().tag());
            } else
                setResult(call, errCode);
        } catch (JSONException e) {
            setResult(call, "format");
        }
        message.sendToTarget();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read and logged before the null-callback check, so it is logged even when no
        // callback is set.
        String source = response.body().string();
        Tools.logE(
                "okhttp_log", "http status = " + response.code() + ", \n" + source);
        if (callback == null)
            return;
        Message message = m_handler.obtainMessage();
        message.what = 3;
        if (!new JSONValidator().validate(source)) {
            setResult(call, "format");
            message.sendToTarget();
            return;
        }
        if (type == null) {
            sendErrorcode(source, call);
            return;
        }
        HttpResult httpResult;
        try {
            // The Gson result is assigned to HttpResult, so type must describe an HttpResult. A
            // syntax error falls back to the untyped errorcode check.
            httpResult = new Gson().fromJson(source, type);
        } catch (JsonSyntaxException e) {
            sendErrorcode(source, call);// 泛型解释失败
            return;
        }// 泛型解析成功
        // Only "0" succeeds here, unlike the untyped path. For a request tagged "login", the call
        // is onSuccess("login", data).
        if ("0".equals(httpResult.getErrorcode())) {
            message.what = 2;
            setResult(httpResult.getData(), (String) call.request().tag());
            message.sendToTarget();
        } else {
            setResult(call, httpResult.getErrorcode());
            message.sendToTarget();
        }
    }


}
