package com.synomex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Registered while a screen is shown: on the "window closed" broadcast it sends message 101 to
 * the screen's handler, which closes it.
 */
public class WindowClosedReceiver extends BroadcastReceiver {

    private final Handler handler;

    public WindowClosedReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.sendEmptyMessage(101);
    }
}
