package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothAdapter;

/**
 * The Bluetooth printer's MAC address, and the adapter to reach it through (the system adapter
 * unless one was set).
 */
public class BluetoothConnectionSetting {
    private static BluetoothAdapter sBluetoothAdapter = null;

    public String macAddress = "";

    public static BluetoothAdapter getBluetoothAdapter() {
        if (sBluetoothAdapter == null) {
            sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return sBluetoothAdapter;
    }

    public static void setBluetoothAdapter(BluetoothAdapter adapter) {
        sBluetoothAdapter = adapter;
    }
}
