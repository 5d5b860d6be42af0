/*
 * Connects to a printer over a TCP socket, streams print data to it, and reads single values from
 * it by MIB id through DeviceFinder. open() runs startConnection(), which tries the configured IP
 * address and then a MAC-address search, followed by setStream(). send() and sendAsynchronous()
 * then hand a SendThread to the inherited timer logic, and close() or timeout() tear the
 * connection down. The connection state lives in the inherited flags mIsConnected,
 * mEnabledOutStream and mIsMulti. Most failure paths record an error in the shared PrinterStatus
 * only when no error is set yet, so the first failure is the one reported.
 */
package com.obvovan.ptouch.sdk.connection;

import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import jp.co.brother.adev.devicefinder.lib.DevSet;
import jp.co.brother.adev.devicefinder.lib.DeviceFinder;

public class WifiConnection extends BaseConnect {

	/** 1回の書き込み最大ｻｲｽﾞ */
	static final int			WRITE_SIZE_MAX_DEF = 10000;

///////////////////////////////////////////////////////////
/// プロパティ
///////////////////////////////////////////////////////////
	private Socket mSocket = null;
	/** OutputStream */
	private OutputStream mOutStream;
	/** Interface Settings */
	private WifiConnectionSetting mInterfaceSetting = null;
	/** プリンタ情報 */
	private final PrinterStatus mPrinterStatus;


///////////////////////////////////////////////////////////
/// コンストラクタ
///////////////////////////////////////////////////////////
	public WifiConnection(WifiConnectionSetting interfaceSetting, PrinterStatus status, TimeoutSetting timeout)
	{
		super(status, timeout);
		mInterfaceSetting = interfaceSetting;
		mPrinterStatus = status;
		// receivedSize is inherited state and is reset here. getReceivedSize() below never reads
		// it and always reports 0.
		receivedSize = 0;
	}


///////////////////////////////////////////////////////////
/// オーバーライド メソッド
///////////////////////////////////////////////////////////
	/**
	 * プリンターとのコネクション確立を行う.<br>
	 * startConnectionメソッドおよびsetStreamメソッドを呼び出す.<br>
	 * コネクションの確立に失敗すると、エラーがPrinterStatusに設定される。<br>
	 * コネクションを閉じるには、closeメソッドを呼び出す.<br>
	 */
	@Override
	public boolean	open( )
	{
		boolean ret = true;

		// When already connected this returns true without touching the socket, so repeated opens
		// during a multi-send reuse one connection.
		if (!mIsConnected) {
			// Cancellation is checked after each step, so a cancel that arrives mid-connect still
			// makes open() return false.
			if (startConnection() && (!Printer.isCancel())) {
				if (setStream() && (!Printer.isCancel())) {
					mIsConnected = true;
				} else {
					ret = false;
				}
			} else {
				ret = false;
			}
		}
		return ret;
	}


	/**
	 * プリンターとのコネクションを閉じる.<br>
	 * 複数送信中で接続済みの場合は閉じずにtrueを返す.<br>
	 * 閉じた場合はfalseを返す.<br>
	 */
	@Override
	public boolean	close( )
	{
		boolean ret = false;

		// During a multi-send the socket stays open and true is returned. Otherwise the socket is
		// closed and false is returned, even if closeConnection() itself failed.
		if (mIsMulti && (mIsConnected == true)) {
			// 複数送信中はスキップする
			ret = true;
		} else {

			closeConnection();
		}
		return ret;
	}

	/**
	 * プリンタからMIB値を取得する.<br>
	 */
	@Override
	public String	sendReceive(String mibId, int timeoutMS)
	{
		String result;
		// An empty string means failure in every case here: not connected, cancelled after a
		// reply, or no reply. Only the last case records ERROR_COMMUNICATION_ERROR.
		if (!mIsConnected) {
			result = "";
		} else {
			// A fresh DeviceFinder is built per call, limited to one request and the caller's
			// timeout.
			DeviceFinder deviceFinder = new DeviceFinder();
			deviceFinder.setSendingCount(1);
			deviceFinder.setTimeoutTime(timeoutMS);
			result = deviceFinder.getMibValue(mInterfaceSetting.ipAddr, mibId);
			if ((result != null) && !("".equals(result))) {
				if (Printer.isCancel()) {
					result = "";
				}
			} else {
				if (mPrinterStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
					mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				result = "";
			}
		}
		return result;
	}

	@Override
	public boolean	sendReceive(String mibId, byte[] readData, int readDataSize, int timeoutMS)
	{
		String tmpResult = "";
		byte[] tmpReadData = null;
		boolean ret = false;

		if (mIsConnected) {

			DeviceFinder deviceFinder = new DeviceFinder();
			deviceFinder.setSendingCount(1);
			deviceFinder.setTimeoutTime(timeoutMS);

			// Up to three queries are made. A reply counts only if its decoded length equals
			// readDataSize exactly, so a reply of another length is retried. readData must hold at
			// least readDataSize bytes.
			for (int i=0; i<3; i++) {
				if (Printer.isCancel()) {
					// A cancel returns false without recording an error code.
					return ret;
				}

				tmpResult = deviceFinder.getMibValue(mInterfaceSetting.ipAddr, mibId);
				if ((tmpResult != null) && !("".equals(tmpResult))) {
					tmpReadData = convertByteFromMIB(tmpResult);
					if (tmpReadData.length == readDataSize) {
						System.arraycopy(tmpReadData, 0, readData, 0, tmpReadData.length);
						ret = true;
						break;
					}
				}
			}
			if (!ret) {
				if (mPrinterStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
					mPrinterStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
			}
		}
		return ret;
	}


	/**
	 * Always returns false without reading anything; this connection does not support socket
	 * receives.
	 */
	@Override
	public boolean receive(byte[] readData, int readSize, int timeoutMS, boolean isWait)
	{
		return false;
	}

	/**
	 * ソケット経由でプリンタにデータを送信する.<br>
	 *
	 * @param sendData
	 * 送信するByte配列データ.<br>
	 *
	 * @param timeout
	 * 送信タイムアウト時間.<br>
	 *
	 * @return
	 * 送信成功/失敗<br>
	 */
	@Override
	public boolean	send(byte[] sendData, int sendSize, int timeout)
	{
		boolean ret;

		if (!mIsConnected) {
			// 開いていない
			ret = false;
		} else {

			// タイムアウト用シーケンス（通信プロセス）
			SendThread sendTh = new SendThread(sendSize, sendData);
			// タイムアウト用シーケンス（タイマープロセス）
			ret = countTimer(timeout, sendTh);
		}
		return ret;
	}


	/**
	 * ソケット経由でプリンタにデータを非同期で送信する.<br>
	 *
	 * @param sendData
	 * 送信するByte配列データ.<br>
	 *
	 * @param timeout
	 * 送信タイムアウト時間.<br>
	 *
	 * @return
	 * 送信開始成功/失敗<br>
	 */
	@Override
	public boolean	sendAsynchronous(byte[] sendData, int sendSize, int timeout)
	{
		boolean ret;

		if (!mIsConnected) {
			// 開いていない
			ret = false;
		} else {
			// タイムアウト用シーケンス（通信プロセス）
			SendThread sendTh = new SendThread(sendSize, sendData);

			// タイムアウト用シーケンス（タイマープロセス）
			BaseConnect.TimerThread timerTh = new BaseConnect.TimerThread(timeout, sendTh);
			timerTh.start();
			// True here means only that the timer thread started. The send result is not known
			// when this returns.
			ret = true;
		}
		return ret;
	}

	/** タイムアウト後処理
	*/
	@Override
	public void timeout() {
		// Only the output stream is closed here; the socket and mIsConnected are left as they are.
		// Clearing mIsMulti lets a later close() fall through to closeConnection(), which then
		// skips the stream and closes the socket.
		if (mEnabledOutStream) {
			try {
				mOutStream.close();
			} catch (IOException e) {
				Log.e("Brother Print SDK", e.getMessage());
			}
			mEnabledOutStream = false;
		}
		mIsMulti = false;

	}
	@Override
	public int		getReceivedSize() {
		return 0;
	}


///////////////////////////////////////////////////////////
/// プライベート メソッド
///////////////////////////////////////////////////////////

	/** 通信の開始(接続要求)
	 * It is a responsible method of doing it establishment of the communication.<br>
	 * 
	 */
	private boolean startConnection() {
		boolean ret = false;

		// Clears any stale socket and stream so that a failed attempt leaves them null rather than
		// pointing at an old connection.
		mSocket = null;
		mOutStream = null;
		mEnabledOutStream = false;

		if (Printer.isCancel()){
			return ret;
		}

		// 通信開始
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);

		try {
			if ( mInterfaceSetting.ipAddr.equals("") && mInterfaceSetting.macAddr.equals("")  ) {
				if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
					mPrinterStatus.errorCode = ErrorCode.ERROR_NO_ADDRESS;
				}
				return ret;
			}
			if (Printer.isCancel()) {
				return ret;
			}
			// With both addresses set, checkAddress() must confirm the MAC first; on a mismatch no
			// socket is made here and control falls through to the MAC search below.
			if (!mInterfaceSetting.ipAddr.equals("")) {
				if (checkAddress()) {
					InetAddress host = InetAddress.getByName(mInterfaceSetting.ipAddr);
					mSocket = new Socket(host, 9100);
					ret = mSocket.isConnected();
					return ret;
				}
			}
		} catch (IOException e) {
			if (mSocket != null) {
				try {
					mSocket.close();
					mSocket = null;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			Log.e("Brother Print SDK", e.getMessage());
		}

		// IPアドレスで接続できない場合はMACアドレスから検索して接続する
		if (!Printer.isCancel()) {
			try {
				if (!mInterfaceSetting.macAddr.equals("")) {
					if (!ipAddressSearchMac()) {
						if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
							mPrinterStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
						}
						return ret;
					} else {
						// A successful MAC search cancels the mismatch error that checkAddress()
						// set, because ipAddr now holds the address that was found.
						if (mStatus.errorCode == ErrorCode.ERROR_NOT_MATCH_ADDRESS) {
							mPrinterStatus.errorCode = ErrorCode.ERROR_NONE;
						}
					}
				}
				InetAddress host = InetAddress.getByName(mInterfaceSetting.ipAddr);
				mSocket = new Socket(host, 9100);
				ret = mSocket.isConnected();
			} catch (IOException e) {
				if (mSocket != null) {
					try {
						mSocket.close();
						mSocket = null;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
					mPrinterStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
				}
				Log.e("Brother Print SDK", "IOException is caught in connect method.");
				Log.e("Brother Print SDK", e.getMessage());
			}
		}
		return ret;
	}


	/** プリンタとのデータ送受信用Streamを開く
	 * Data Input/Output Stream is opened with a printer.<br>
	 * <br>
	 */
	private boolean setStream() {
		boolean ret = false;

		if (Printer.isCancel()) {
			return ret;
		}
		try {
			// Waits half a second before taking the output stream. An interrupt only prints its
			// trace and the setup continues.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mEnabledOutStream = false;

		try {
			mOutStream = mSocket.getOutputStream();
			mEnabledOutStream = true;
		} catch (IOException e) {
			if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
				mPrinterStatus.errorCode = ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			}
			Log.e("Brother Print SDK", "IOException is caught in getOutputStream method method.");
			mOutStream = null;
			return ret;
		}
		// 接続完了
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);

		ret = true;
		return ret;
	}


	/** ソケットを閉じる
	 *<br>
	 */
	private boolean	closeConnection() {
		boolean ret = false;

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);

		// 送信用出力ストリームを閉じる
		try {
			// The stream is closed before the socket. If either close throws, mIsConnected stays
			// true, MESSAGE_END_SOCKET_CLOSE is not posted, and false is returned.
			if (mEnabledOutStream) {
				mOutStream.close();
				mOutStream = null;
				mEnabledOutStream = false;
			}
			// ソケットを閉じる。
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
			mIsConnected = false;
		} catch (IOException e) {
			if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
				mPrinterStatus.errorCode = ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			}
			Log.e("Brother Print SDK", "IOException is caught in close method.");
			return ret;
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
		ret = true;

		return ret;
	}

	/** IPアドレスのプリンタのMACアドレスが設定と一致するか確認する */
	private boolean checkAddress() {
		boolean bRet = true;

		try
		{
			// With either address empty, no check is made and true is returned. The comparison
			// ignores case, and on a mismatch ERROR_NOT_MATCH_ADDRESS overwrites any earlier error
			// code.
			if ( !mInterfaceSetting.ipAddr.equals("") && !mInterfaceSetting.macAddr.equals("") ) {
				String macAddrMib = "";
				DeviceFinder deviceFinder = new DeviceFinder();
				macAddrMib = deviceFinder.getMibValue(mInterfaceSetting.ipAddr, "1.3.6.1.2.1.2.2.1.6.1");
				if ( !macAddrMib.equalsIgnoreCase(mInterfaceSetting.macAddr) ) {
					mPrinterStatus.errorCode = ErrorCode.ERROR_NOT_MATCH_ADDRESS;
					bRet = false;
				}
			}
		}
		catch(Exception ex)
		{
			if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
				mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			Log.e("Brother Print SDK", "Exception is caught in checkIpAddress method.");
			bRet = false;
		}
		return bRet;
	}


	/** MACアドレスからプリンタを検索し、IPアドレスを設定する */
	private boolean ipAddressSearchMac() {
		boolean bRet = false;

		DeviceFinder deviceFinder = new DeviceFinder();
		Vector<DevSet> devList = deviceFinder.discoverDeviceMacAddress(mInterfaceSetting.macAddr, mInterfaceSetting.tethering);
		// Only the first device found is used, and its IP replaces mInterfaceSetting.ipAddr even
		// when that IP is empty.
		if ( devList.size() > 0 ) {
			DevSet item = devList.get(0);
			mInterfaceSetting.ipAddr = item.getIp();
			if ( !mInterfaceSetting.ipAddr.equals("") )
				bRet = true;
		}
		return bRet;
	}

	private byte[]	convertByteFromMIB(String mibData)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int bData;
		byte[] return_data;

		try {
			// Strips a two-character prefix and the colons, then reads the rest as hex pairs. For
			// example, "0x01:02" becomes "0102", which gives bytes {1, 2}.
			String hexPairs = mibData.substring(2);
			hexPairs = hexPairs.replace(":", "");
			for (int i=0; i<hexPairs.length(); i+=2) {
				// An odd number of hex digits makes the last substring run past the end and throw
				// IndexOutOfBoundsException, so the whole value falls back to decimal parsing; a
				// value that is not decimal either gives no bytes.
				bData = Integer.parseInt(hexPairs.substring(i, i+2), 16);
				baos.write(bData);
			}
		} catch(IndexOutOfBoundsException e) {
			// No '0x' , ':'
			try {
				// Covers values too short to hold hex pairs. "5" makes substring(2) throw, so it
				// parses as decimal 5 and gives {5}. ByteArrayOutputStream keeps only the low 8
				// bits, so "300" gives the byte 44.
				bData = Integer.parseInt(mibData);
			} catch (NumberFormatException e1) {
				return new byte[0];
			}
			baos.write(bData);
		} catch (NumberFormatException e) {
			// A non-hex digit, as in "0xZZ", returns an empty array at once with no UTF-8
			// fallback.
			Log.e("Brother Print SDK", "Exception is caught in convertByteFromMIB method.");
			return new byte[0];
		}
		return_data = baos.toByteArray();

		// Reached when the hex loop ran zero times. For "12", substring(2) is empty, so the result
		// is the UTF-8 bytes {0x31, 0x32} rather than the number 12.
		if (return_data.length == 0){
			// case: Data is string.
			try {
				return_data = mibData.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				Log.e("Brother Print SDK", "Exception is caught in UnsupportedEncodingException method.");
				return_data = new byte[0];
			}
		}

		return return_data;
	}


/////////////////////////////////////////////////////////////////////////////////////////////
// スレッドクラス
/////////////////////////////////////////////////////////////////////////////////////////////

	/** スレッドクラス(データの送信)
	 *
	 */
	private class SendThread extends ConnectionThread {
		private int sendSize = 0;
		private final byte[] sendBuffer;

		/**
		 * コンストラクタ
		 */
		public SendThread(int writeSize, byte[] buffer) {

			this.sendSize = writeSize;
			this.sendBuffer = buffer;
			// The flags are set in the constructor so that a watcher sees the send as running
			// before run() starts.
			mDoing = true;
			mSucceed = true;
			mCountReset = false;

		}

		/**
		 * スレッドの実行(オーバーライド)
		 */
		@Override
		public void run() {

			// 出力ｽﾄﾘｰﾑが開いているかチェック.開いていなければエラー
			if (mOutStream == null) {
				// With no open stream, ERROR_INTERNAL_ERROR is written to mStatus unconditionally,
				// unlike the write failure below.
				mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
				mSucceed = false;
				mDoing = false;
				return;
			}

			mDoing = true;
			mSucceed = true;

			int iWriteByteMax = WRITE_SIZE_MAX_DEF;
			int iWriteByte = sendSize;
			int pos=0;

			try {
				// The comparison is strict. For 25000 bytes, the writes are 10000 at 0, 10000 at
				// 10000, then 5000 at 20000. Exactly 10000 bytes makes one write, and a sendSize
				// of 0 writes nothing.
				while(iWriteByteMax < iWriteByte) {

					// mCountReset is raised before each chunk so the timer side can see that the
					// write is still making progress.
					mCountReset = true;

					mOutStream.write(sendBuffer, pos, iWriteByteMax);
					mOutStream.flush();

					iWriteByte -= iWriteByteMax;
					pos += iWriteByteMax;

					Log.i("Brother Print SDK", "iWriteByte = " + iWriteByte + ", pos = " + pos);
				}
				mCountReset = true;
				mOutStream.write(sendBuffer, pos, iWriteByte);
				mOutStream.flush();
				mSucceed = true;
			} catch (IOException e){
				Log.e("Brother Print SDK", "IOException is caught in SendThread. e = " + e.getMessage());
				if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
					mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				mSucceed = false;
			}

			System.gc();
			// mDoing is cleared last, after the result and any error code are set, so a watcher
			// that sees the thread done reads a final mSucceed.
			mDoing = false;
		}
	}
}
