package jp.co.brother.adev.devicefinder.lib;

import java.util.Vector;

/**
 * Stand-in for the printer maker's discovery library (SNMP). TODO: SNMP GET through snmp4j.
 */
public class DeviceFinder {
    public void setSendingCount(int count) {
    }

    public void setTimeoutTime(int timeoutMs) {
    }

    public String getMibValue(String ip, String oid) {
        return "";
    }

    public Vector<DevSet> discoverDevice(boolean tethering) {
        return new Vector<DevSet>();
    }

    public Vector<DevSet> discoverDeviceMacAddress(String mac, boolean tethering) {
        return new Vector<DevSet>();
    }
}
