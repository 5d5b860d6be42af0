/*
 * Checks that WifiDirectReceiver answers a connect request with an error broadcast when the system
 * refuses to add the network. The test makes WifiManager's addNetwork fail through Robolectric's
 * shadow and registers a receiver for the completion action that records each Response extra. It
 * then sends the connect action with an SSID and a password, and pumps the main looper until an
 * answer arrives.
 */
package com.obvovan.pns.connectionmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectReceiverTest {

    @Test
    public void aConnectThatFailsIsAnsweredWithAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setAddNetworkFailure();
        final List<Integer> responses = new ArrayList<Integer>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                responses.add(intent.getExtras().getInt("Response"));
            }
        }, new IntentFilter(WifiDirectReceiver.ACTION_CONNECT + "_COMPLETED"));
        app.sendBroadcast(new Intent(WifiDirectReceiver.ACTION_CONNECT).setPackage(app.getPackageName())
                .putExtra("SSID", "DIRECT-7_PT-E550W").putExtra("Password", "00000000"));
        // Up to 500 rounds of idling the main looper and sleeping 10 ms give the receiver about
        // five seconds; the loop stops at the first recorded response.
        for (int i = 0; i < 500 && responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // responses.get(0) throws if no answer came within the wait, so a silent receiver fails
        // the test as well.
        assertEquals(WifiDirectReceiver.RESPONSE_ERROR, (int) responses.get(0));
    }
}
