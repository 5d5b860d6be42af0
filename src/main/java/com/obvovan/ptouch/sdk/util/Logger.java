/*
 * Routes SDK log messages to Android logcat and, separately, to a daily text file on external
 * storage. Each logcat method checks a matching BrEnvironment flag and returns 0 without logging
 * when that flag is off, while the error methods are not gated. The file writer f is gated by
 * BrEnvironment.LOGS, and f_d calls the file writer first and then the debug logger.
 */
package com.obvovan.ptouch.sdk.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger 
{
    /**
     * Writes to the file log, then to debug logcat, and returns 1 whether or not either call
     * actually logged.
     */
    public static int f_d(String id, String message)
    {
    	Logger.f(id, message);
        Logger.d(id, message);
        return 1;
    }
    
    /**
     * Returns 0 only when LOGS is off; otherwise returns 1 even if writing failed, since the
     * caught exceptions are swallowed.
     */
    @SuppressLint("SimpleDateFormat")
	public static int f(String id, String message) 
    {
        // Always false here, so the daily-file branch below is always taken.
        boolean logType = false;

	    if (!BrEnvironment.LOGS) 
	    {
        	return 0;
        }
    	
        PrintWriter fileWriter = null;
        try
        {
        	String logLocation  = Environment.getExternalStorageDirectory().getPath() + "/Brother";
        	File logFile = null;
        	// One Date serves both the file name and the line's time stamp, so a line written
        	// around midnight lands in the file named for its own day.
        	Date logTime = new Date();

        	if (!logType) 
            {
                // One log file per day, appended to.
                SimpleDateFormat dailyLogNameFormatter = new SimpleDateFormat("yyyyMMdd");
                // Gives a path of the form <external storage>/Brother/CM plus the yyyyMMdd stamp
                // plus .txt.
                logLocation = logLocation + File.separator + "CM" + dailyLogNameFormatter.format(logTime) + ".txt";
                logFile = new File(logLocation);
                // Creates the Brother folder if absent, so the open below can succeed on first
                // use.
                logFile.getParentFile().mkdirs();
           }
           
            if (logFile != null)
            {
         		// Append mode keeps the day's earlier lines.
         		fileWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
            }
            
            SimpleDateFormat logDateFormatter = new SimpleDateFormat("HH:mm:ss SSS");
         	// Line format is time:id:message, e.g. 14:03:07 042:Tag:hello.
         	fileWriter.println(logDateFormatter.format(logTime) + ":" + id + ":" + message);
            // Closing flushes the buffered line to the file.
            fileWriter.close();
        } 
        catch (IOException e)
        {
           // ignored
        }
        catch (IllegalArgumentException e)
        { 
            // ignored
	    }
        catch (NullPointerException e)
        {
            // ignored
	    }
        return 1;
    }

    /**
     * The d, i, v and w methods each reach Log only when their BrEnvironment flag is set,
     * returning Log's result or 0.
     */
    public static int d(String id, String message) 
    {
    	if (BrEnvironment.LOGD)
    		return Log.d(id, message);
    	else 
    		return 0;
    }
    
    public static int d(String id, String message, Throwable tr) 
    {
    	if (BrEnvironment.LOGD)
    		return Log.d(id, message, tr);
    	else
    		return 0;
    }

    /**
     * Errors reach logcat regardless of any BrEnvironment flag.
     */
    public static int e(String id, String message ) 
    {
    	return Log.e(id, message );
    }

    public static int e(String id, String message, Throwable tr ) 
    {
    	return Log.e(id, message, tr);
    }

    public static String getStackTraceString (Throwable tr) 
    {
    	return Log.getStackTraceString(tr);
    }

    public static int i(String id, String message) 
    {
    	if (BrEnvironment.LOGI)
        	return Log.i(id, message);
    	else 
    		return 0;
    }

    public static int i(String id, String message, Throwable tr) 
    {
    	if (BrEnvironment.LOGI)
    		return Log.i(id, message, tr);
    	else 
    		return 0;
    }

    /**
     * Asks Log directly, ignoring the BrEnvironment flags.
     */
    public static boolean isLoggable (String id, int level) 
    {
    	return Log.isLoggable(id, level);
    }

    public static int v(String id, String message, Throwable tr) 
    {
    	if (BrEnvironment.LOGV)
    		return Log.v(id, message, tr);
    	else 
    		return 0;
    }
    
	public static int v(String id, String message) 
	{
		if (BrEnvironment.LOGV)
			return Log.v(id, message);
    	else 
    		return 0;
	}

    public static int w(String id, String message) 
    {
    	if (BrEnvironment.LOGW)
    		return Log.w(id, message);
    	else 
    		return 0;
   }

    public static int w(String id, Throwable tr) 
    {
    	if (BrEnvironment.LOGW)
    		return Log.w(id, tr);
    	else 
    		return 0;
    }

    public static int w(String id, String message, Throwable tr) 
    {
    	if (BrEnvironment.LOGW)
        	return Log.w(id, message, tr);
    	else 
    		return 0;
    }    
}
