/*
 * Flags the shared CloudDownloader as having seen a network change on any broadcast this receiver
 * gets.
 */
package com.obvovan.ptouch.cablelabel.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CloudDownloader.getInstance(context).setIsNetworkChanged(true);
    }
}
