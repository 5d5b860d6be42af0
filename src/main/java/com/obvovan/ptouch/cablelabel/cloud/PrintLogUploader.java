/*
 * Keeps print log records in the default SharedPreferences as a numbered stack and uploads them in
 * the background one at a time. addPrintLogInfo pushes a record and then calls start, which
 * launches a new task unless the current one is RUNNING. Each record is stored under three keys
 * suffixed by its index plus a shared count key; push writes at index count and pop takes the
 * highest index, so newer records upload first. When an upload fails the record is pushed back and
 * the task stops, leaving the rest for the next start. The static methods lock on the class, push
 * and pop on the instance.
 */
package com.obvovan.ptouch.cablelabel.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvovan.ptouch.escloud.EsCloudConnection;

import org.json.JSONException;

public class PrintLogUploader extends AsyncTask<Context, Void, Void> {
    static final String TAG = "PrintLogUploader";
    /**
     * Holds the current task; start() replaces it whenever it is not RUNNING.
     */
    private static PrintLogUploader sPrintLogUpdater;

    /**
     * Counter key; the other three are prefixes with the record's index appended, so index 0 uses
     * "printLogInfos_printer_id0".
     */
    private final String NUMBER_OF_PRINTLOGINFOS = "number_of_printLogInfos";
    private final String PRINTLOGINFOS_JSON_STRING = "printLogInfos_json_string";
    private final String PRINTLOGINFOS_PRINTER_NAME = "printLogInfos_printer_name";
    private final String PRINTLOGINFOS_PRINTER_ID = "printLogInfos_printer_id";

    /**
     * A PENDING instance, such as one created by addPrintLogInfo, is also replaced here and never
     * executed itself.
     */
    public synchronized static void start(Context context) {
        if (sPrintLogUpdater == null
                || sPrintLogUpdater.getStatus() != Status.RUNNING) {
            sPrintLogUpdater = new PrintLogUploader();
            sPrintLogUpdater.execute(context);
        }
    }

    /**
     * The instance may not be started yet; push only needs an object to lock on, and start() then
     * runs a new one unless one is already running.
     */
    public synchronized static void addPrintLogInfo(Context context, EsCloudConnection.PrintLogInfo printLogInfo) {
        if (sPrintLogUpdater == null) {
            sPrintLogUpdater = new PrintLogUploader();
        }
        sPrintLogUpdater.push(context, printLogInfo);
        start(context);
    }

    /**
     * Writes at index num and then increments the count, so stored indices run from 0 to num-1
     * with the newest highest.
     */
    private synchronized void push(Context context, EsCloudConnection.PrintLogInfo printLogInfo) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int num = pref.getInt(NUMBER_OF_PRINTLOGINFOS, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PRINTLOGINFOS_PRINTER_NAME+num,printLogInfo.printerName);
        editor.putString(PRINTLOGINFOS_PRINTER_ID+num,printLogInfo.printerId);
        editor.putString(PRINTLOGINFOS_JSON_STRING+num,printLogInfo.jsonObject.toString());
        num ++;
        editor.putInt(NUMBER_OF_PRINTLOGINFOS, num);
        // commit() writes the preferences before returning.
        editor.commit();
    }

    private synchronized EsCloudConnection.PrintLogInfo pop(Context context) {
        EsCloudConnection.PrintLogInfo ans = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int num = pref.getInt(NUMBER_OF_PRINTLOGINFOS, 0);
        // The count is lowered and the entry removed before parsing, so an unreadable record is
        // lost rather than retried.
        while(num>0){
            num --;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(NUMBER_OF_PRINTLOGINFOS,num);
            String printerName = pref.getString(PRINTLOGINFOS_PRINTER_NAME+num, null);
            String printerId = pref.getString(PRINTLOGINFOS_PRINTER_ID+num, null);
            String jsonStr = pref.getString(PRINTLOGINFOS_JSON_STRING+num, null);
            editor.remove(PRINTLOGINFOS_PRINTER_NAME+num);
            editor.remove(PRINTLOGINFOS_PRINTER_ID+num);
            editor.remove(PRINTLOGINFOS_JSON_STRING+num);
            editor.commit();
            try {
                ans = new EsCloudConnection.PrintLogInfo(printerName, printerId, jsonStr);
                break;
            } catch (JSONException e) {
                // unreadable entry: drop it and try the next one
            }
        }
        // Null when the queue is empty or every remaining record failed to parse.
        return ans;
    }

    @Override
    protected Void doInBackground(Context... params) {
        Log.i(TAG, "Start to Print Logs Uploading.");
        Context context=params[0];
        for (;;) {
            // Goes through the static field, so push and pop lock on whichever instance it holds
            // at that moment.
            EsCloudConnection.PrintLogInfo printLogInfo = sPrintLogUpdater.pop(context);
            if (printLogInfo == null) {
                break;
            }
            if (!new EsCloudConnection().postPrintLog(printLogInfo)) {
                Log.i(TAG, "Failed to Upload " + printLogInfo);
                // The record goes back on top and is tried first next time; the task ends instead
                // of retrying at once.
                sPrintLogUpdater.push(context, printLogInfo);
                break;
            }
            Log.i(TAG, "Uploaded " + printLogInfo);
        }
        Log.i(TAG, "Print Logs Uploading Completed.");
        return null;
    }

}
