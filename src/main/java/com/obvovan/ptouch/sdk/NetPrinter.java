package com.obvovan.ptouch.sdk;

/**
 * A printer found on the network.
 */
public class NetPrinter {
    public String modelName = "";
    public String ipAddress = "";
    public String serNo = "";
    public String nodeName = "";
    public String macAddress = "";
    public String location = "";
}
