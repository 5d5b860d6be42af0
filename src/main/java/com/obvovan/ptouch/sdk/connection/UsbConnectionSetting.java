/*
 * Holds the UsbManager shared statically by every setting, plus this connection's device and
 * printer spec; setUsbManager must be called before UsbConnection.open can find a device.
 */
package com.obvovan.ptouch.sdk.connection;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.PrinterSpec;

public class UsbConnectionSetting {
    private static UsbManager mUsbManager;
    public UsbDevice mDevice;
    public final PrinterSpec mSpec;

    public UsbConnectionSetting(PrinterSpec spec) {
        mSpec = spec;
    }

    public static UsbManager getUsbManager() {
        return mUsbManager;
    }

    public static void setUsbManager(UsbManager usbManager) {
        mUsbManager = usbManager;
    }
}
