package com.obvovan.ptouch.sdk;

/**
 * Timeouts of one printer connection. A send or receive waits at most its number of seconds
 * (0 waits forever); processTimeoutSec bounds a whole operation (0 or less: no bound).
 * connectionWaitMSec and closeWaitMSec are the pauses after a Bluetooth connect and close.
 */
public class TimeoutSetting {
    public int sendTimeoutSec = 90;
    public int receiveTimeoutSec = 180;
    public int processTimeoutSec = 0;
    public int connectionWaitMSec = 500;
    public int closeWaitMSec = 500;
}
