package com.obvovan.ptouch.sdk.connection;

/**
 * Where a Wi-Fi printer is: its IP address, or its MAC address to find it by.
 */
public class WifiConnectionSetting {
    public String ipAddr = "";
    public String macAddr = "";
    public boolean tethering = false;
}
