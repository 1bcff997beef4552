/* Stand-in for the Tencent QQ open SDK, a sign-in service that is not rebuilt: only what the app calls. */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers on the main thread from the token it was given; a token without sign-in is an error. */
    public void getUnionId(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token.getAccessToken() == null || token.getOpenId() == null) {
                listener.onError(new UiError(-1, "not signed in"));
                return;
            }
            JSONObject union = new JSONObject();
            union.put("client_id", token.appId);
            union.put("openid", token.getOpenId());
            union.put("unionid", "UID_" + token.getOpenId());
            listener.onComplete(union);
        });
    }
}
