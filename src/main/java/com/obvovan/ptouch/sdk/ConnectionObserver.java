/*
 * Sends data to and receives data from the printer over a connection, using timeouts from
 * PrinterInfo converted from seconds to milliseconds. Each operation reads the shared result in
 * Printer first and does I/O only while its error code is ERROR_NONE or ERROR_CANCEL, so one
 * failure blocks later byte transfers. The string methods first reset ERROR_COMMUNICATION_ERROR to
 * ERROR_NONE, which lets them run after a failed exchange. Replies are kept in receive_data or
 * receive_string, and each call replaces the value left by the previous one.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.connection.ConnectInfoInterface;

/**
 * Send and receive data between the printer and the library.
 */
public class ConnectionObserver {
	private ConnectInfoInterface mConnect;
	/**
	 * Reallocated only when a positive size is requested; otherwise the previous buffer, or null
	 * before any allocation, is handed to the connection.
	 */
	private byte[] receive_data;
	private String receive_string;
	private PrinterInfo mPrinterInfo;

	public ConnectionObserver(ConnectInfoInterface connect, PrinterInfo printerInfo) {
		mConnect = connect;
		mPrinterInfo = printerInfo;
	}

	/**
	 * Returns false for null data, no connection, a blocking error code or a failed send; exactly
	 * send_size bytes are sent.
	 */
	public boolean sendDataToPrinter(int send_size, byte[] send_data) {
		if (send_data == null) {
			return false;
		}
		if (mConnect != null) {
			if (ErrorCode.ERROR_NONE == Printer.getResult().errorCode
				|| ErrorCode.ERROR_CANCEL == Printer.getResult().errorCode) {
				if (!mConnect.send(send_data, send_size, mPrinterInfo.timeout.sendTimeoutSec * 1000)) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public boolean sendAsynchronousDataToPrinter(int send_size, byte[] send_data) {
		if (send_data == null) {
			return false;
		}
		if (mConnect != null) {
			if (ErrorCode.ERROR_NONE == Printer.getResult().errorCode
					|| ErrorCode.ERROR_CANCEL == Printer.getResult().errorCode) {
				if (!mConnect.sendAsynchronous(send_data, send_size, mPrinterInfo.timeout.sendTimeoutSec * 1000)) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The receive runs only after the send succeeds, and true means both did.
	 */
	public boolean sendDataReceiveDataToPrinter(int send_size, byte[] send_data, int receive_size) {
		if (send_data == null) {
			return false;
		}
		if (mConnect != null) {
			if (ErrorCode.ERROR_NONE == Printer.getResult().errorCode
				|| ErrorCode.ERROR_CANCEL == Printer.getResult().errorCode) {
				if (receive_size > 0) {
					receive_data = new byte[receive_size];
				}
				if (!mConnect.send(send_data, send_size, mPrinterInfo.timeout.sendTimeoutSec * 1000)) {
					return false;
				}
				if (!mConnect.receive(receive_data, receive_size, mPrinterInfo.timeout.receiveTimeoutSec * 1000, true)) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 for no connection, a blocking error code or a failed receive; otherwise the byte
	 * count the connection reports, which may be smaller than the buffer.
	 */
	public int receiveDataToPrinter(int receive_buff_size, boolean isWait) {
		int receive_size = -1;

		if (mConnect != null) {
			if (ErrorCode.ERROR_NONE == Printer.getResult().errorCode
					|| ErrorCode.ERROR_CANCEL == Printer.getResult().errorCode) {
				if (receive_buff_size > 0) {
					receive_data = new byte[receive_buff_size];
				}
				if (!mConnect.receive(receive_data, receive_buff_size, mPrinterInfo.timeout.receiveTimeoutSec * 1000, isWait)) {
					return receive_size;
				}
				receive_size = mConnect.getReceivedSize();
			}
		}
		return receive_size;
	}

	public boolean sendStringToPrinter(String send_data) {
		// Clearing this error first lets a string command go out even after a byte transfer has
		// failed.
		if (Printer.getResult().errorCode == ErrorCode.ERROR_COMMUNICATION_ERROR) {
			Printer.getResult().errorCode = ErrorCode.ERROR_NONE;
		}

		if (mConnect != null) {
			if (ErrorCode.ERROR_NONE == Printer.getResult().errorCode
					|| ErrorCode.ERROR_CANCEL == Printer.getResult().errorCode) {
				// Passes a null buffer and zero size, so no reply is kept here; the receive
				// timeout is used, not the send timeout.
				if (!mConnect.sendReceive(send_data, null, 0, mPrinterInfo.timeout.receiveTimeoutSec * 1000)) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public boolean sendStringReceiveDataToPrinter(String send_data, int receive_size) {
		if (Printer.getResult().errorCode == ErrorCode.ERROR_COMMUNICATION_ERROR) {
			Printer.getResult().errorCode = ErrorCode.ERROR_NONE;
		}

		if (mConnect != null) {
			if (ErrorCode.ERROR_NONE == Printer.getResult().errorCode
				|| ErrorCode.ERROR_CANCEL == Printer.getResult().errorCode) {
				if (receive_size > 0) {
					receive_data = new byte[receive_size];
				}
				if (!mConnect.sendReceive(send_data, receive_data, receive_size, mPrinterInfo.timeout.receiveTimeoutSec * 1000)) {
					return false;
				}
			} else {
				Log.e("Brother Print SDK", "sendStringReceiveDataToPrinter error");
				return false;
			}
		} else {
			Log.e("Brother Print SDK", "sendStringReceiveDataToPrinter error");
			return false;
		}
		return true;
	}

	public boolean sendStringReceiveStringToPrinter(String send_data) {
		if (Printer.getResult().errorCode == ErrorCode.ERROR_COMMUNICATION_ERROR) {
			Printer.getResult().errorCode = ErrorCode.ERROR_NONE;
		}

		if (mConnect != null) {
			if (ErrorCode.ERROR_NONE == Printer.getResult().errorCode
				|| ErrorCode.ERROR_CANCEL == Printer.getResult().errorCode) {
				receive_string = "";
				receive_string = mConnect.sendReceive(send_data, mPrinterInfo.timeout.receiveTimeoutSec * 1000);
				// An empty reply counts as failure; the "" assigned just above is always replaced
				// by the connection's result.
				if (receive_string.equals("")) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Maps the numeric id to a Msg before posting it and always reports success.
	 */
	public boolean sendMessage(int what) {
		MessageHandler.sendMessage( PrinterInfo.Msg.valueFromID(what) );
		return true;
	}

	public boolean isAliveSendAsynchronous() {
		boolean ret = false;
		if (mConnect != null) {
			if (ErrorCode.ERROR_NONE == Printer.getResult().errorCode
					|| ErrorCode.ERROR_CANCEL == Printer.getResult().errorCode) {
				receive_string = "";
				// Returns false without asking the connection when there is none or the error code
				// blocks I/O.
				ret = mConnect.isAliveSendAsynchronous();
			}
		}
		return ret;
	}
}
