package com.obvovan.ptouch.sdk;

/**
 * Result of a native call: the printer's raw status (at most 32 bytes), the error code
 * (a PrinterInfo.ErrorCode id, ERROR_NONE is 1), the battery level, and the loaded tape's
 * colours (LabelInfo.LabelColor ids) and id (a LabelInfo.PT id).
 */
class JNIStatus {
    byte[] mStatusBytes = new byte[0];
    int mErrorCode;
    int mBatteryLevel;
    int mLabelColor;
    int mLabelFontColor;
    int mLabelId;
}
