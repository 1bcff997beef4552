/* Stand-in for the Tencent QQ open SDK, a sign-in service that is not rebuilt: only what the app calls. */
package com.tencent.connect.auth;

public class QQToken {
    public final String appId;
    String accessToken;
    String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
