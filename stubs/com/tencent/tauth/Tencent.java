// Stand-in for the Tencent QQ SDK's Tencent (not served): QQ sign-in is not available here, so login never
// signs anyone in; it answers the listener with an error at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available", null));
    }

    public void logout(Context context) {
    }

    public QQToken getQQToken() {
        return token;
    }
}
