package com.obvovan.ptouch.sdk.connection;

/**
 * A connection to a printer (Wi-Fi, Bluetooth or USB). Timeouts are in milliseconds.
 */
public interface ConnectInfoInterface {
    boolean open();

    boolean close();

    boolean send(byte[] sendData, int sendSize, int timeoutMS);

    boolean sendAsynchronous(byte[] sendData, int sendSize, int timeoutMS);

    boolean receive(byte[] readData, int readSize, int timeoutMS, boolean isWait);

    int getReceivedSize();

    boolean sendReceive(String mibId, byte[] readData, int readDataSize, int timeoutMS);

    String sendReceive(String mibId, int timeoutMS);

    void timeout();

    boolean isAliveSendAsynchronous();
}
