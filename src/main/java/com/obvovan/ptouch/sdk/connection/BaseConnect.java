/*
 * Shared state and helpers for printer connections: connected and multi-access flags, timeout
 * settings, and a status object whose errorCode records failures. countTimer starts a
 * ConnectionThread worker and polls it every 100 ms, restarting the count whenever the worker sets
 * mCountReset, and calls the subclass's timeout() when the count runs out. TimerThread runs
 * countTimer on its own thread for asynchronous sends, with mIsTimerThread marking it active.
 * createPrnData loads a file into a byte array.
 */
package com.obvovan.ptouch.sdk.connection;

import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BaseConnect implements ConnectInfoInterface
{
	/**
	 * These flags belong to each connection instance, as its link does.
	 */
	boolean mIsMulti = false;	//True: multi-access flag
	boolean mIsConnected = false;	//True: Connected with the printer, False: Not connected with the printer
	boolean mEnabledOutStream;
	boolean mEnabledInStream;
	/**
	 * Volatile because TimerThread writes it while isAliveSendAsynchronous reads it from another
	 * thread.
	 */
	volatile boolean mIsTimerThread = false;
	final TimeoutSetting mTimeout;
	final PrinterStatus mStatus;
    /**
     * Byte count from the most recent receive, which subclass receive threads set.
     */
    int receivedSize;

    BaseConnect(PrinterStatus status, TimeoutSetting setting)
    {
        mStatus = status;
        mTimeout = setting;
    }

	public void setIsConnected(boolean isConnected) {
		mIsConnected = isConnected;
	}

	public void cancel()
	{
		mIsMulti = false;
	}

	public boolean getMulti()
	{
		return mIsMulti;
	}

	public void setMulti(boolean isMulti)
	{
		mIsMulti = isMulti;
	}

	public byte[] createPrnData(String filePath)
	{
		byte[] prnData = null;
		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(filePath);
			// The array is sized once from available(), so bytes beyond that count are never read.
			prnData = new byte[inputStream.available()];

			int bufferIndex = 0;
			while (true) {
				try {
					prnData[bufferIndex] = (byte)(inputStream.read());
					++bufferIndex;
				} catch (Exception e) {
					// Reading ends when the buffer is full or the read fails
					e.printStackTrace();
					break;
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file leaves prnData null, so the caller gets null and this error code.
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
		} catch (IOException e) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return prnData;
	}

	@Override
	public boolean isAliveSendAsynchronous() {
		return mIsTimerThread;
	}

	protected class TimerThread extends Thread
	{
        int timeout = 0;

        ConnectionThread thread;

        public TimerThread(int time, ConnectionThread conThd)
        {
            timeout = time;
            thread = conThd;
        }

        @Override
        public void run()
        {
			// Set around countTimer so that isAliveSendAsynchronous reports true while the
			// asynchronous send is being watched.
			mIsTimerThread = true;
            countTimer(timeout, thread);
            mIsTimerThread = false;
        }
    }

	/**
	 * Exclusive control
	 * @param timeout Timeout value(msec)
	 * @return true: Success, false: Failed(timeout)
	 */
    boolean countTimer(int timeout, ConnectionThread thread)
    {
        boolean bRet = false;

        // Without a connection the worker is never started and false is returned.
        if (!mIsConnected)
            return bRet;
        int nTimeOutTime = 200;

        if (timeout > 0)
			nTimeOutTime = timeout;

		// Start a communication thread
        thread.start();
        // The timeout is polled in 100 ms steps, so 1000 ms gives 10 checks; values under 100 give
        // one check.
        int nCount = Math.max(1, nTimeOutTime / 100);
        for (int i = 0; i < nCount; i++)
        {
			// A timeout of 0 pins i at 0, so the loop ends only when the worker clears mDoing; a
			// negative timeout uses the 200 ms default, which gives two checks.
			if (timeout == 0)
                i = 0;

            // The worker sets this flag for each chunk it writes or reads, so the limit applies to
            // each stall rather than to the whole transfer.
            if (thread.mCountReset)
            {
                i = 0;
                thread.mCountReset = false;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            if (!thread.mDoing)
            {
                // Waiting for the thread to exit ensures mSucceed is read in its final state.
                while (thread.isAlive()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }

                if (!thread.mSucceed)
                {
                    Log.e("Brother Print SDK", "timeout.");
                }
                else
                {
                    bRet = true;
                }
                return bRet;
            }
        }
		Logger.f_d("Brother Print SDK", "countTimer timeout ");
        // In BluetoothConnection this closes both streams and clears mIsMulti.
        timeout();
        return false;
    }

}
