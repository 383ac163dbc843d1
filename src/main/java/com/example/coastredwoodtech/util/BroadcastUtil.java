/*
 * Sends in-app local broadcasts whose action is a fixed prefix plus a short name such as NMT_EC,
 * with an optional bundle of extras; EmptyClient uses it to hand parsed server messages to
 * receivers.
 */
package com.example.coastredwoodtech.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtil {

    /**
     * A null context, for example before EmptyClient.setContext is called, silently drops the
     * broadcast.
     */
    public static void sendLocalBroadcast(Context context, String action, Bundle bundle) {
        if (context != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(String.format("com.coastredwoodtech.localbroadcast.%s", action));
            if (bundle != null) intent.putExtras(bundle);
            manager.sendBroadcast(intent);
        }
    }
}
