/*
 * Finds an attached USB device whose vendor ID equals VENDORID_BROTHER and checks its product ID
 * against the printer spec, then setDevice claims interface 0 and picks its bulk endpoints. open
 * must succeed before send, sendAsynchronous or receive, which return false while not connected.
 * Each transfer runs as a SendThread or ReceiveThread handed to a timer, and these threads read
 * the shared mConnection, endpoints and isTimeout flag, which close and timeout change. Failures
 * go into the shared PrinterStatus only when no error code is set yet, so the first recorded cause
 * is kept.
 */
package com.obvovan.ptouch.sdk.connection;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Each UsbConnection instance holds its own device handle, endpoints and setting.
 */
@TargetApi(12)
public class UsbConnection extends BaseConnect {

    /**
     * Brotherの VendorIdです.
     */
    private static final int VENDORID_BROTHER = 0x4f9;

    /**
     * Supplies the expected product ID through mSpec and receives the device that open finds.
     */
    private UsbConnectionSetting mInterfaceSetting = null;
    private UsbDeviceConnection mConnection = null;
    private UsbEndpoint mEndPointOut = null;
    private UsbEndpoint mEndPointIn = null;
    /**
     * Set true by close and timeout and back to false by a successful open; both worker threads
     * check it after each bulk transfer and stop with failure.
     */
    private boolean isTimeout = false;

    public UsbConnection(UsbConnectionSetting interfaceSetting, PrinterStatus status, TimeoutSetting timeout) {
        super(status, timeout);
        mInterfaceSetting = interfaceSetting;
        receivedSize = 0;
    }

    /**
     * Walks the manager's device map in its own iteration order and returns the first match, so
     * with two matching devices attached the one chosen depends on HashMap order; returns null
     * when the manager is null or nothing matches.
     */
    public static UsbDevice getUsbDevice(UsbManager usbManager) {
        if (usbManager != null) {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            UsbDevice device;
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                if (isBrotherPrinter(device)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Matches on vendor ID alone, so any product from that vendor passes here and the model check
     * happens later in open.
     */
    private static boolean isBrotherPrinter(UsbDevice device) {
        return device != null && device.getVendorId() == VENDORID_BROTHER;
    }

    /**
     * Returns true at once when already connected; otherwise the device lookup is redone on every
     * call and Printer.isCancel is checked between steps, so a cancel makes open fail.
     */
    public boolean open() {
        if (!mIsConnected) {
            Logger.f_d("Brother Print SDK", "open");

            mInterfaceSetting.mDevice = getUsbDevice(UsbConnectionSetting.getUsbManager());

            if (mInterfaceSetting.mDevice != null && !Printer.isCancel()) {
                int usbProductID = mInterfaceSetting.mDevice.getProductId();
                Logger.f_d("Brother Print SDK", "getProductId = " + usbProductID);
                // A device from the right vendor but with a different product ID than mSpec.mUsdId
                // is reported as ERROR_NOT_SAME_MODEL.
                if (usbProductID == mInterfaceSetting.mSpec.mUsdId && !Printer.isCancel()) {
                    if (setDevice() && !Printer.isCancel()) {
                        mIsConnected = true;
                        isTimeout = false;
                    } else {
                        // Only an unset error code is overwritten, so a reason recorded during
                        // setDevice survives.
                        if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
                        }
                        return false;
                    }
                } else {
                    if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                        mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    return false;
                }

            } else {
                if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
                    Log.e("Brother Print SDK", "USB open error");
                }
                return false;
            }
        }
        return true;
    }

    public boolean close() {
        // The body is skipped only when multi mode is on and the connection is live, so a
        // multi-mode session stays open across close calls until timeout clears mIsMulti.
        if (!mIsMulti | !mIsConnected) {
            MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);

            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }

            MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);

            // Stops any running send or receive thread at its next check.
            isTimeout = true;
            mIsConnected = false;
        }
        return true;
    }

    /**
     * Closes the device handle without clearing mConnection or mIsConnected; clearing mIsMulti
     * makes the next close call go through and reset them.
     */
    public void timeout() {
        if (mConnection != null) {
            mConnection.close();
        }
        isTimeout = true;
        mIsMulti = false;

    }

    /**
     * Blocks until countTimer reports on the SendThread within timeOut; the return value is
     * countTimer's result.
     */
    public boolean send(byte[] writeBuff, int writeSize, int timeOut) {
        if (!mIsConnected) {
            return false;
        } else {
            SendThread sendTh = new SendThread(writeSize, writeBuff);
            return countTimer(timeOut, sendTh);
        }
    }

    public boolean sendReceive(String mib, byte[] readBuffer, int readByte, int time) {
        return true;
    }

    public String sendReceive(String mib, int time) {
        return "";
    }

    /**
     * Starts the timer thread and returns true immediately, so the transfer's outcome is not
     * reflected in the return value.
     */
    public boolean sendAsynchronous(byte[] writeBuff, int writeSize, int timeOut) {
        if (!mIsConnected) {
            return false;
        } else {
            SendThread sendTh = new SendThread(writeSize, writeBuff);
            TimerThread timerTh = new TimerThread(timeOut, sendTh);
            timerTh.start();
        }
        return true;
    }

    /**
     * isWait is passed to ReceiveThread and decides whether reading continues until readByte bytes
     * arrive or stops once data runs out.
     */
    public boolean receive(byte[] readBuffer, int readByte, int time, boolean isWait) {
        if (!mIsConnected) {
            return false;
        } else {
            ReceiveThread receiveTh = new ReceiveThread(readByte, readBuffer, isWait);
            return countTimer(time, receiveTh);
        }
    }

    public int getReceivedSize() {
        return receivedSize;
    }

    /**
     * Writes iWriteAllByte bytes from the buffer in chunks of at most 10000 bytes, each with a
     * 60-second bulk timeout.
     */
    private class SendThread extends ConnectionThread {
        private final byte[] sendBuffer;
        private int iWriteAllByte = 0;

        public SendThread(int length, byte[] data) {
            sendBuffer = data;
            mDoing = true;
            mSucceed = true;
            mCountReset = false;
            iWriteAllByte = length;
        }

        @Override
        public void run() {
            boolean result = true;

            if (mConnection != null) {

                // 1回の送信上限(10000Byte)
                final int WRITE_SIZE_MAX_DEF = 10000;
                byte[] temp = new byte[WRITE_SIZE_MAX_DEF];
                int index = 0;
                int iWriteByte = 0;

                // 送信上限を超えた場合に上限単位で送信
                while (iWriteAllByte > WRITE_SIZE_MAX_DEF) {
                    // A full 10000-byte chunk is always copied, but index advances only by the
                    // bytes actually written, so a short write resends the rest. Example: 25000
                    // bytes go out as 10000, 10000, then a 5000-byte remainder, because the loop
                    // runs only while more than 10000 remain.
                    System.arraycopy(sendBuffer, index, temp, 0, temp.length);
                    mCountReset = true;
                    iWriteByte = mConnection.bulkTransfer(mEndPointOut, temp, WRITE_SIZE_MAX_DEF, 60 * 1000);
                    if (iWriteByte >= 0) {
                        iWriteAllByte -= iWriteByte;
                        index += iWriteByte;
                    } else {
                        Logger.e("Brother Print SDK", "error iWriteByte = " + iWriteByte);
                        if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                        }
                    }
                    // On timeout the thread returns without setting an error code, leaving the
                    // timer side to report it.
                    if (isTimeout) {
                        mSucceed = false;
                        mDoing = false;
                        Logger.e("Brother Print SDK", "isTimeout");
                        return;
                    }
                    if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                        break;
                    }
                    Logger.e("Brother Print SDK", "iWriteByte = " + iWriteByte);
                }
                // エラーなら送信失敗とする。
                if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    Logger.e("Brother Print SDK", "mStatus.errorCode = " + mStatus.errorCode);
                    mSucceed = false;
                    mDoing = false;
                    return;
                }

                // 残り分を送信
                mCountReset = true;
                // The remainder is at most 10000 bytes and fits in temp; writing fewer bytes than
                // asked is treated as a communication error.
                System.arraycopy(sendBuffer, index, temp, 0, iWriteAllByte);
                iWriteByte = mConnection.bulkTransfer(mEndPointOut, temp, iWriteAllByte, 60 * 1000);
                if (iWriteByte != iWriteAllByte) {
                    Logger.e("Brother Print SDK", "iWriteByte != iWriteAllByte");
                    if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                        mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                    }
                }
                mDoing = true;

                try {
                    // Waits 100 ms after the last write before reporting completion.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    result = false;
                }
                mSucceed = result;
                mDoing = false;
            } else {
                // Without an open connection nothing is sent and the error code is overwritten
                // unconditionally.
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
                mSucceed = false;
                mDoing = false;
                return;
            }
        }
    }

    /**
     * Reads packets of the IN endpoint's max packet size into readBuff, polling every 500 ms,
     * until readSize bytes arrive, an error or timeout occurs, or, without mIsWait, the data
     * stops.
     */
    private class ReceiveThread extends ConnectionThread {
        int readSize = 0;
        final byte[] readBuff;
        final boolean mIsWait;

        public ReceiveThread(int need, byte[] readBuff, boolean isTillReceived) {
            this.readSize = need;
            this.readBuff = readBuff;
            mDoing = true;
            mCountReset = false;
            mIsWait = isTillReceived;
            mSucceed = true;
        }

        @Override
        public void run() {
            boolean result = true;

            // The target buffer must hold at least readSize bytes; otherwise nothing is read and
            // an internal error is set.
            if (this.readBuff == null
                    || this.readBuff.length < readSize
                    || mConnection == null) {
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
                mSucceed = false;
                mDoing = false;
                Logger.f_d("Brother Print SDK", "ReceiveThread readBuff.length "
                        + (readBuff == null ? "null" : String.valueOf(readBuff.length)) + ",readSize = " + readSize);
                return;
            }

            int iReadByte = 0;
            final int maxPacketSize = mEndPointIn.getMaxPacketSize();
            byte[] packetBuffer = new byte[maxPacketSize];

            // receivedSize is shared with getReceivedSize, so callers see the running count for
            // this read only.
            receivedSize = 0;

            while (true) {
                // 受信バイト数(receivedSize)が希望のバイト(readSize)数に達したら抜ける
                if (receivedSize >= readSize && mIsWait) {
                    mSucceed = true;
                    break;
                }

                iReadByte = mConnection.bulkTransfer(mEndPointIn,
                        packetBuffer, packetBuffer.length, 10000);
                Logger.f_d("SDK", "receivedSize=" + receivedSize + "iReadByte=" + iReadByte + ",readSize=" + readSize + "readBuff[0]" + readBuff[0]);
                if (iReadByte > 0) {
                    mCountReset = true;
                    // 受信したバイトをバッファに結合する
                    for (int i = 0; i < iReadByte; i++) {
                        if (receivedSize + i < readSize) {
                            readBuff[receivedSize + i] = packetBuffer[i];
                        }
                    }
                    // 受信バイト数の更新
                    receivedSize += iReadByte;
                }

                if (receivedSize == readSize) {
                    mSucceed = true;
                    break;
                }
                // 受信ステータス取得不可（エラー）の場合
                // Without isWait, a read that times out once data has come ends the data below
                // instead.
                if (iReadByte < 0 && (mIsWait || receivedSize == 0)) {
                    if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                        mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                    }
                    result = false;
                    mSucceed = result;
                    Logger.f_d("Brother Print SDK", "iReadByte < 0");
                    break;
                }

                if (isTimeout) {
                    Logger.f_d("Brother Print SDK", "isTimeout");
                    result = false;
                    mSucceed = result;
                    return;
                }

                // 受信データが無くなった時は受信終了
                if (!mIsWait && receivedSize != 0 && iReadByte <= 0) {
                    result = true;
                    mSucceed = result;
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Any error set elsewhere, apart from a cancel, aborts the read; a cancel alone
                // does not stop it here.
                if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE && mStatus.errorCode
                        != PrinterInfo.ErrorCode.ERROR_CANCEL) {
                    Logger.f_d("Brother Print SDK", "ReceiveThread mStatus.errorCode "
                            + mStatus.errorCode);
                    // A size of -1 tells getReceivedSize callers that the read failed.
                    receivedSize = -1;
                    result = false;
                    mSucceed = result;
                    break;
                }
            }
            mDoing = false;
        }
    }

    /**
     * Does nothing when a connection already exists. Only interface 0 is used, and among its bulk
     * endpoints the last OUT and the last IN found are kept; other endpoint types are ignored.
     */
    private boolean setDevice() {
        if (mConnection == null) {
            MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);

            mConnection = null;
            mEndPointOut = null;
            mEndPointIn = null;

            if (mInterfaceSetting.mDevice == null || mInterfaceSetting.getUsbManager() == null) {
                return false;
            }

            if (mInterfaceSetting.mDevice.getInterfaceCount() == 0) {
                return false;
            }

            UsbInterface usbInterface = mInterfaceSetting.mDevice.getInterface(0);

            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endPoint = usbInterface.getEndpoint(i);

                if (endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        mEndPointOut = endPoint;
                    } else {
                        mEndPointIn = endPoint;
                    }
                }
            }

            if (mInterfaceSetting == null || mInterfaceSetting.getUsbManager() == null) {
                return false;
            }

            mConnection = mInterfaceSetting.getUsbManager().openDevice(mInterfaceSetting.mDevice);
            // claimInterface is called with force set to true, which per the Android API detaches
            // any kernel driver; on failure close releases the partial connection before returning
            // false.
            if (mConnection == null || !mConnection.claimInterface(usbInterface, true)) {
                close();
                return false;
            }

            MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
        }
        return true;
    }
}
