/*
 * Carries the raw 32 status bytes and the values read from them. It starts with no error and with
 * -1 for both battery level and label id.
 */
package com.obvovan.ptouch.sdk;

import java.util.Arrays;

/**
 * Printer Status.
 */
public class PrinterStatus {
	public final byte[] statusBytes;
	public PrinterInfo.ErrorCode errorCode;
	public int labelId;
	public LabelInfo.LabelColor labelColor;
	public LabelInfo.LabelColor labelFontColor;
	public int batteryLevel;

	public PrinterStatus() {
		// The array reference is final, but its 32 bytes can still be overwritten in place.
		statusBytes = new byte[32];
		Arrays.fill(statusBytes, (byte) 0);
		errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		batteryLevel = -1;
		labelId = -1;
	}

	PrinterInfo.ErrorCode getLastError() {
		return errorCode;
	}
}
