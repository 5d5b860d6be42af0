package com.obvovan.ptouch.sdk.connection;

/**
 * A send or receive worker. The timer thread reads its flags from another thread:
 * mDoing while it works, mSucceed once it has done its job, mCountReset to restart the timeout.
 */
class ConnectionThread extends Thread {
    volatile boolean mDoing = false;
    volatile boolean mSucceed = false;
    volatile boolean mCountReset = false;
}
