package com.synomex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synomex.utils.Logger;

/**
 * Receives the "Radio" action of the tracking screen's picture-in-picture window.
 */
public class RadioReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("RadioReceiver, onReceive(), Radio action");
    }
}
