// Stand-in for the Tencent QQ SDK's QQToken (not served): the app id; there is never a signed-in user.
package com.tencent.connect.auth;

public class QQToken {
    final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
