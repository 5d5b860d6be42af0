package com.obvovan.ptouch.sdk.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Class that controls connection processing between the device and the printer by Bluetooth.
 */
@TargetApi(5)
public class BluetoothConnection extends BaseConnect
{

	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	/**
	 * Sends longer than this many bytes are written in 1000-byte chunks with a flush after each
	 * one.
	 */
	private static final int WRITE_SIZE_MAX_DEF = 1000;	//BT sub multiple divided transmission writing size(max size:1000)
	private BluetoothSocket mBluetoothSocket;
	private BluetoothDevice mPrinterDevice;
	private OutputStream mOutStream;
	private InputStream mInStream;
	private BluetoothConnectionSetting mConnectionSetting;

	/**
	 * Constructor
	 *
	 * @param connectionSetting Setting values of Bluetooth connection mode
	 */
	public BluetoothConnection(BluetoothConnectionSetting connectionSetting , PrinterStatus status, TimeoutSetting setting)
	{
		super(status, setting);
		mConnectionSetting = connectionSetting;
		this.receivedSize = 0;
	}

	public boolean open()
	{
		boolean bRet = false;

		// While already connected, open is a no-op and leaves its socket untouched.
		if (mIsConnected)
			return true;

		if (!getPrinterDevice()) // Get a BluetoothDevice of Brother
			return false;
		else if (Printer.isCancel()) // Make sure isCancel after getPrinterDevice
			return false;

		if (!prepareConnection()) // Prepare the connection
			return false;
		else if (Printer.isCancel())
			return false;

		if (!startConnection()) // Start the connection
			return false;
		else
		{
			bRet =  getStream(); // Get an OutputStream/InputStream

			if (bRet)
				mIsConnected = true;
		}

		return bRet;
	}

	public boolean openNoMacAddress(BluetoothDevice device)
	{
		boolean bRet = false;

		if (mIsConnected)
			return true;

		// The supplied device replaces the paired-device lookup, so no MAC address match is
		// needed.
		mPrinterDevice = device;
		if (!prepareConnection()) // Prepare the connection
			return false;
		else if (Printer.isCancel())
			return false;

		if (!startConnection()) // Start the connection
			return false;
		else
		{
			bRet =  getStream(); // Get an OutputStream/InputStream

			if (bRet)
				mIsConnected = true;
		}

		return bRet;
	}

	/**
	 * Close connection processing(Don't clear multi-access flag)
	 *
	 * @return true: Success, false: Failure, Call this method after mIsMulti is judged.
	 */
	public boolean close()
	{
		// End a connection with the printer if it's a continuous connection mode.
		if (mIsMulti && mIsConnected)
			return true;

		return closeConnection();
	}

	/**
	 * Timeout
	 *
	 * Close InputStream and OutputStream,
	 * And to clear the multi-x access flag.
	 *
	 * @return void
	 */
	public void timeout()
	{
		//Close Output stream
		if (mEnabledOutStream)
        {
			try {
				if (mOutStream != null)
					mOutStream.close();

			} catch (IOException e) {
				Log.e("Brother Print SDK", e.getMessage());
			}
			mEnabledOutStream = false;
		}

		//Close Input stream
		if (mEnabledInStream)
        {
			try {
				if (mInStream != null)
					mInStream.close();

			} catch (IOException e) {
				Log.e("Brother Print SDK", e.getMessage());
			}
			mEnabledInStream = false;
		}

		mIsMulti = false;
	}

    /**
     * Process to send data
     *
     * @param sendBuff Data to send
     * @param sendDataSize Size of data to send
     * @param timeout Timeout value(msec)
     * @return true: Success, false: Failure
     */
	public boolean send(byte[] sendBuff, int sendDataSize, int timeout)
	{
		boolean bRet = false;
		if (!mIsConnected)
			return bRet;

		//Generate the sending thread
		SendThread sendTh = new SendThread(sendDataSize, sendBuff);
		// This blocks the caller until the send finishes, times out, or fails.
		bRet =  countTimer(timeout, sendTh);

		return bRet;
	}

	/**
	 * Process to send data which returns immediately
	 *
	 * @param sendBuff Data to send
	 * @param sendDataSize Size of data to send
	 * @param timeout Timeout value(msec)
	 * @return true: Success, false: Failure
	 */
	public boolean sendAsynchronous(byte[] sendBuff, int sendDataSize, int timeout)
	{
		if (!mIsConnected)
			return false;

		//Generate the sending thread
		SendThread sendTh = new SendThread(sendDataSize, sendBuff);
		// The timer thread runs countTimer in the background, so the true return means only that
		// the send started.
		TimerThread timerTh = new TimerThread(timeout, sendTh);
		timerTh.start();

		return true;
	}

	/**
	 * Process to receive data
	 *
	 * @param readBuff Buffer to receive data
	 * @param readDataSize Size of data to receive
	 * @param isWait About waiting to finish sending
	 * @param timeout Timeout value(msec)
	 * @return true: Success, false: Failure
	 */
	public boolean receive(byte[] readBuff, int readDataSize, int timeout, boolean isWait)
	{
		boolean bRet = false;
		if (!mIsConnected)
			return bRet;

		//Generate the receiving thread
		ReceiveThread receiveTh = new ReceiveThread(readDataSize, readBuff, isWait);
		// With isWait false, success can mean only part of readDataSize arrived; check
		// getReceivedSize.
		bRet =  countTimer(timeout, receiveTh);

		return bRet;
	}

	/**
	 * It is a method that is not used in this class
	 * (Method for the status receiving process such as USB communication)
	 *
	 * @param mib MIB
	 * @param readBuff Buffer to receive
	 * @param readDataSize Expected size to receive
	 * @param timeout Timeout value(msec)
	 * @return true: Success, false: Failure
	 */
	public boolean sendReceive(String mib, byte[] readBuff, int readDataSize, int timeout)
	{
		return true;
	}

	/**
	 * It is a method that is not used in this class
	 * (Method for sending data by character strings such as USB communication)
	 *
	 * @param sendData Data to send
	 * @param timeout Timeout value(msec)
	 * @return Received character string
	 */
	public String sendReceive(String sendData, int timeout)
	{
		return "";
	}

	/**
	 * Get size received data
	 *
	 * @return size receive data
	 */
	public int getReceivedSize()
	{
		return this.receivedSize;
	}

	/**
	 * Class that controls closure of Bluetooth device connection
	 *
	 * @return true: Success, false: Failure
	 */
	private boolean closeConnection()
	{
		boolean bRet = true;
		Logger.f_d("Brother Print SDK", "closeConnection start");
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
		// Close Stream and Socket
		try
		{
			if (mEnabledInStream)
			{
				Logger.f_d("Brother Print SDK", "mInStream close");
				mInStream.close();
				mInStream = null;
				mEnabledInStream = false;
			}
		}catch (IOException e){
			// Only the first error is recorded, so a close failure never hides the error that came
			// before it.
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;

			Log.e("Brother Print SDK", "InputStream is caught in close method.");
			bRet = false;
		}

		try
		{
			if (mEnabledOutStream)
			{
				Logger.f_d("Brother Print SDK", "mOutStream close");
				mOutStream.close();
				mEnabledOutStream = false;
				mOutStream = null;
			}
		}catch (IOException e){
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;

			Log.e("Brother Print SDK", "OutputStream is caught in close method.");
			bRet = false;
		}

		try
		{
			if (mBluetoothSocket != null)
			{
				Logger.f_d("Brother Print SDK", "mBluetoothSocket close");
				mBluetoothSocket.close();
				mBluetoothSocket = null;
			}
		}catch (IOException e){
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;

			Log.e("Brother Print SDK", "IOException is caught in close method.");
			bRet = false;
		}

		// The flag is cleared even when a close fails, so the next open builds a new socket.
		mIsConnected = false;

		try
		{
			// After an error, the wait before reconnecting is a fixed 3 seconds instead of the
			// configured close wait.
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
				Thread.sleep(mTimeout.closeWaitMSec);
			else
				Thread.sleep(3000);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
		return bRet;
	}

	/**
	 * Class to search for printers
	 *
	 * @return true: Successful, false: Failure
	 */
	private boolean getPrinterDevice()
	{
		boolean bRet = false;
		Set<BluetoothDevice> pairedDevices = BluetoothConnectionSetting.getBluetoothAdapter().getBondedDevices();

		if (pairedDevices.size() > 0)
		{
			for (BluetoothDevice device : pairedDevices){
				// An empty MAC address matches no device and ends in
				// ERROR_BROTHER_PRINTER_NOT_FOUND.
				if (!mConnectionSetting.macAddress.equalsIgnoreCase("")) {
					// The match is case-sensitive, so the stored address has to use the same
					// letter case the adapter reports.
					if (device.getAddress().equals(mConnectionSetting.macAddress)) {
						bRet = true;
						mPrinterDevice = device; // Store Brother's BluetoothDevice
						break;
					}
				} else if (!mConnectionSetting.macAddress.equalsIgnoreCase("")) {
					if (device.getAddress().equals(mConnectionSetting.macAddress)) {
						bRet = true;
						mPrinterDevice = device; // Store Brother's BluetoothDevice
						break;
					}
				}
			}

			// A given address that is not paired overrides any earlier error
			if (!bRet && !mConnectionSetting.macAddress.equalsIgnoreCase(""))
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}

		if (!bRet){
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}

		return bRet;
	}

	/**
	 * Class that prepares connection with the device for connection
	 * Input/Output stream is also cleared by this method
	 *
	 * @return true: Success, false: Failure
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private boolean prepareConnection()
	{
		boolean bRet = false;
		mInStream = null;
		mOutStream = null;
		mEnabledInStream = false;
		mEnabledOutStream = false;

		// Connect to the device by start a BluetoothSocket with predetermined UUIS.
		try
		{
			// For the PT_P300BT model an insecure RFCOMM socket is used; every other model gets a
			// secure socket.
			if (Printer.getUserPrinterInfo().printerModel == PrinterInfo.Model.PT_P300BT)
				mBluetoothSocket = mPrinterDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			else
				mBluetoothSocket = mPrinterDevice.createRfcommSocketToServiceRecord(MY_UUID);

		} catch (IOException e) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is caught in createRfcommSocketToServiceRecord method.");
			return bRet;
		}

		// Cancel Bluetooth discovery
		BluetoothConnectionSetting.getBluetoothAdapter().cancelDiscovery();
		bRet = true;
		return bRet;
	}

	/**
	 * Class to start connection
	 *
	 * @return true: Success, false: Failure
	 */
	private boolean startConnection()
	{
		boolean bRet = false;
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);

		try {
			// Start a BluetoothSocket connection with BluetoothSocket
			mBluetoothSocket.connect();
			bRet = true;

		} catch (IOException ioe) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is caught in connect method.");
			Log.e("Brother Print SDK", ioe.getMessage());
		}
		return bRet;
	}

	/**
	 * Get Input/Output stream
	 *
	 * @return true: Success, false: Failure
	 */
	private boolean getStream()
	{
		boolean result = true;
		// After establishing a connection with BluetoothSocket, wait (predetermined duration).
		try {
			// The fixed pause after connect lets the link settle before the streams are first
			// used.
			Thread.sleep(mTimeout.connectionWaitMSec);

		} catch (InterruptedException e) {
			Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");
		}

		// Get an Output stream that does data writing from BluetoothSocket
		try
		{
			mOutStream = mBluetoothSocket.getOutputStream();
			mEnabledOutStream = true;
		} catch (IOException e) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");

			return false;
		}

		//Get an Input stream that does data reading from BluetoothSocket.
		try
		{
			mInStream = mBluetoothSocket.getInputStream();
			mEnabledInStream = true;
		} catch (IOException e) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
			Log.e("Brother Print SDK", "IOException is caught in getInputStream method method.");

			return false;
		}
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
		// This flag is set here as well as by open, so the stream step alone marks the link as
		// connected.
		mIsConnected = true;

		return result;
	}

    /**
     * Thread to send data
     *
     */
    private class SendThread extends ConnectionThread
    {
    	private int sendSize = 0;
        private final byte[] sendBuffer;

        public SendThread(int size, byte[] buffer)
        {
        	sendSize = size;
            sendBuffer = buffer;
			// The flags are set in the constructor so that countTimer, which starts polling right
			// after start(), never sees a stale mDoing of false.
			mDoing = true;
            mSucceed = true;
			mCountReset = false;
        }

        @Override
        public void run()
        {
			if (mOutStream == null)
			{
				mSucceed = false;
				mDoing = false;
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			}
			else
            {
				mDoing = true;
				mSucceed = true;
				try
				{
					int iWriteByteMax = WRITE_SIZE_MAX_DEF;
					int iWriteByte = sendSize;
					int pos = 0;
					Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte);
					// A strict comparison means an exact 1000-byte send goes out in one write in
					// the final step.
					while (iWriteByteMax < iWriteByte)
					{
						// Reset time out count
						mCountReset = true;

						//Send data divided into portions
						mOutStream.write(sendBuffer, pos, iWriteByteMax);
						mOutStream.flush();
						iWriteByte = iWriteByte - iWriteByteMax;
						pos = pos + iWriteByteMax;
						Log.e("Brother Print SDK", "iWriteByte = " + iWriteByte + ", pos = " + pos);
					}

					// Reset time out count
					mCountReset = true;

					// Send remaining data
					mOutStream.write(sendBuffer, pos, iWriteByte);
					mOutStream.flush();
					Logger.f_d("Brother Print SDK", "iWriteByte = " + iWriteByte + ", pos = " + pos);

					//sleep when user touches cancel.
					PrinterStatus stPR = Printer.getResult();
					// When the user has cancelled, a short pause lets the printer take in the last
					// data before the streams are closed.
					if (stPR.errorCode == PrinterInfo.ErrorCode.ERROR_CANCEL)
					{
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				catch (IOException e)
				{
					Log.e("Brother Print SDK", "IOException is caught in SendThread. e = " + e.getMessage());
					if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
						mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;

					mSucceed = false;
				}

				// mDoing is cleared last, so countTimer reads mSucceed only after its final value
				// is set.
				System.gc();
				mDoing = false;
			}
        }
    }

    /**
     * Class to receive data
     *
     * Reads as long as the timeout value only when there is no data
     *
     */
    private class ReceiveThread extends ConnectionThread
    {
		final boolean mIsWait;
        int readByte = 0;
        final byte[] readBuffer;

        public ReceiveThread(int size, byte[] buffer, boolean isWait)
        {
        	readByte = size;
            readBuffer = buffer;
			mDoing = true;
			mCountReset = false;
			mIsWait = isWait;
        }

		@Override
        public void run()
        {
			// A buffer smaller than the requested size fails at once instead of overrunning during
			// the read.
			if (readBuffer == null || readBuffer.length < readByte || mInStream == null) {
				mSucceed = false;
				mDoing = false;
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			} else {
				mDoing = true;
				mSucceed = true;
				// receivedSize belongs to the enclosing connection, and -1 marks a failed or
				// aborted read.
				receivedSize = 0;
				try {
					while (receivedSize < readByte) {
						// Reset time out count
						mCountReset = true;

						// read data
						int iReadByte = mInStream.read(readBuffer, receivedSize, readByte - receivedSize);
						if (iReadByte > 0)
							receivedSize += iReadByte;

						if (mIsWait) { // Read until the requested size is reached
							// Another thread setting an error code ends the wait; this check only
							// runs after a read returns.
							if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
								receivedSize = -1;
								mSucceed = false;
								break;
							}
						} else { // Return as soon as any data arrives
							if (receivedSize != 0) {
								break;
							} else {
								if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
									receivedSize = -1;
									mSucceed = false;
									break;
								}
							}
						}
					}

				} catch (IOException e) {
					Log.e("Brother Print SDK", "IOException is caught in ReceiveThread. e = " + e.getMessage());
					if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
						mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;

					receivedSize = -1;
					mSucceed = false;
				}

				Logger.i("Brother Print SDK", "receivedSize = " + receivedSize);

				mDoing = false;
			}
        }

    }
}
