package com.obvovan.pns.connectionmanager.model;

import java.util.List;

/**
 * One printer model of the connection manager's catalogue (see ESDevices).
 */
public class Model {
    private String mModelName;
    /* name a Bluetooth printer of this model announces, or null */
    private String mBluetoothName;
    /* "NFC", "WIFI", "WIFI-DIRECT", "BLUETOOTH", "USB" */
    private List<String> mInterfaces;
    /* text that the SSID of this model's Wi-Fi Direct network holds, or null */
    private String mWifiDirectName;
    /* default password of this model's Wi-Fi Direct network, or null */
    private String mWifiDirectPassword;
    /* USB product id, 0 when unknown */
    private int mUsbProductId;

    public Model(String modelName, String bluetoothName, List<String> interfaces, String wifiDirectName, String wifiDirectPassword, int usbProductId) {
        mModelName = modelName;
        mBluetoothName = bluetoothName;
        mInterfaces = interfaces;
        mWifiDirectName = wifiDirectName;
        mWifiDirectPassword = wifiDirectPassword;
        mUsbProductId = usbProductId;
    }

    public String getModelName() {
        return mModelName;
    }

    public List<String> getInterfaces() {
        return mInterfaces;
    }

    public String getWifiDirectName() {
        return mWifiDirectName;
    }

    public String getWifiDirectPassword() {
        return mWifiDirectPassword;
    }
}
