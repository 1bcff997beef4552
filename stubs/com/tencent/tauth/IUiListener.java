/* Stand-in for the Tencent QQ open SDK, a sign-in service that is not rebuilt: only what the app calls. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
