package com.obvovan.pns.connectionmanager.model;

import java.util.List;

/**
 * One printer model of the connection manager's catalogue (see ESDevices).
 */
public class Model {
    private String mModelName;
    /* "NFC", "WIFI", "WIFI-DIRECT", "BLUETOOTH", "USB" */
    private List<String> mInterfaces;
    /* text that the SSID of this model's Wi-Fi Direct network holds, or null */
    private String mWifiDirectName;
    /* default password of this model's Wi-Fi Direct network, or null */
    private String mWifiDirectPassword;

    /**
     * bluetoothName and usbProductId belong to connections that the app does not offer; they are
     * not kept.
     */
    public Model(String modelName, String bluetoothName, List<String> interfaces, String wifiDirectName, String wifiDirectPassword, int usbProductId) {
        mModelName = modelName;
        mInterfaces = interfaces;
        mWifiDirectName = wifiDirectName;
        mWifiDirectPassword = wifiDirectPassword;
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
