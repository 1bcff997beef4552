/* Stand-in for the Tencent QQ open SDK, a sign-in service that is not rebuilt: only what the app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    /** Request code of the QQ sign-in screen. */
    public static final int REQUEST_LOGIN = 11101;
    /** Extra that carries the sign-in result as JSON. */
    public static final String KEY_RESPONSE = "key_response";
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Hands a sign-in result to the listener: its JSON, or cancel. Other requests are not the SDK's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(KEY_RESPONSE) != null) {
            listener.onComplete(data.getStringExtra(KEY_RESPONSE));
        } else {
            listener.onCancel();
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
