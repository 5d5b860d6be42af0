package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothAdapter;

/**
 * The Bluetooth printer's MAC address, and the adapter to reach it through (the system adapter
 * unless one was set).
 */
public class BluetoothConnectionSetting {
    private static BluetoothAdapter mBluetoothAdapter = null;

    public String macAddress = "";

    public static BluetoothAdapter getBluetoothAdapter() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter;
    }

    public static void setBluetoothAdapter(BluetoothAdapter adapter) {
        mBluetoothAdapter = adapter;
    }
}
