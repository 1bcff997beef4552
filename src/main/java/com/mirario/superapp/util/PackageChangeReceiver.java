/*
 * Receiver that only logs package-change broadcasts, writing the action and the package name taken
 * from the intent's data URI.
 */
package com.mirario.superapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PackageChangeReceiver", "应用变化: " + intent.getAction() + " " + intent.getData().getSchemeSpecificPart());
    }
}
