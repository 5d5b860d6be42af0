package com.obvovan.pns.connectionmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins and leaves a printer's Wi-Fi Direct network for the app.
 * <p>
 * com.obvovan.prn.connectionmanager.CONNECT (extras SSID, Password) joins the network and
 * com.obvovan.prn.connectionmanager.DISCONNECT (extra SSID) leaves it. Each request is always
 * answered with CONNECT_COMPLETED or DISCONNECT_COMPLETED, sent to the asking package, with the
 * int extra Response: 1 completed, 3 error.
 */
public class WifiDirectReceiver extends BroadcastReceiver {
    public static final String ACTION_CONNECT = "com.obvovan.prn.connectionmanager.CONNECT";
    public static final String ACTION_DISCONNECT = "com.obvovan.prn.connectionmanager.DISCONNECT";
    public static final int RESPONSE_COMPLETED = 1;
    public static final int RESPONSE_ERROR = 3;

    /* the join is checked every 500 ms, for 20 seconds at most */
    private static final int CONNECT_WAIT_COUNT = 40;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ssid = intent.getStringExtra("SSID");
                boolean isSuccess;
                String replyAction;
                if (ACTION_CONNECT.equals(intent.getAction())) {
                    isSuccess = connect(context, ssid, intent.getStringExtra("Password"));
                    replyAction = ACTION_CONNECT + "_COMPLETED";
                } else {
                    isSuccess = disconnect(context, ssid);
                    replyAction = ACTION_DISCONNECT + "_COMPLETED";
                }
                Intent reply = new Intent(replyAction);
                reply.setPackage(context.getPackageName());
                reply.putExtra("Response", isSuccess ? RESPONSE_COMPLETED : RESPONSE_ERROR);
                context.sendBroadcast(reply);
                pendingResult.finish();
            }
        }).start();
    }

    /**
     * Joins the network and waits until the phone is on it. Call it off the main thread.
     */
    public static boolean connect(Context context, String ssid, String password) {
        if (ssid == null || ssid.length() == 0) {
            return false;
        }
        WifiManager wifiManager = getWifiManager(context);
        if (isConnected(wifiManager, ssid)) {
            return true;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + (password == null ? "" : password) + "\"";
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true) || !wifiManager.reconnect()) {
            return false;
        }
        for (int i = 0; i < CONNECT_WAIT_COUNT; i++) {
            if (isConnected(wifiManager, ssid)) {
                return true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Forgets the network, which leaves it when the phone is on it.
     */
    public static boolean disconnect(Context context, String ssid) {
        WifiManager wifiManager = getWifiManager(context);
        List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
        boolean isSuccess = true;
        if (ssid != null && configList != null) {
            for (WifiConfiguration config : configList) {
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    isSuccess &= wifiManager.removeNetwork(config.networkId);
                }
            }
        }
        return isSuccess;
    }

    private static boolean isConnected(WifiManager wifiManager, String ssid) {
        // The reported SSID may be wrapped in quotes.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().replace("\"", "").equals(ssid);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
