/*
 * Links the phone to a label printer over Wi-Fi Direct and checks which label media is loaded. The
 * printer chosen in a device-list activity is stored by getConnectionInfo as a Base64 string of a
 * Java-serialized EsPrinterConnectInfo in default SharedPreferences, and getDecodeData reads it
 * back for every later step. Connect and disconnect requests are broadcasts to this app's own
 * package, answered by one-shot receivers that turn a Response code into a ConnectionStatus for
 * one stored callback. Two AsyncTasks join the printer network if needed, wait for that answer,
 * read the media through PrinterCom and report on the UI thread, sharing a static progress dialog
 * and the stopMediaCheck flag.
 */
package com.obvovan.ptouch.cablelabel.printersetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.obvovan.pns.connectionmanager.constant.ConnectionManagerConstants;
import com.obvovan.pns.connectionmanager.devicelist.DeviceListActivity;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.PrinterCom;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConnectionManagerInterface {
    /**
     * Preference key under which saveEncodeData writes the encoded printer info and getDecodeData
     * reads it; both must use the same key or the saved printer is lost.
     */
    private static final String CURRENTPRINT = "currentPrint";

    /**
     * Codes passed through publishProgress to displayMediaCheck; each must be distinct because
     * they are used as switch labels.
     */
    private static final int PROGRESS_CONNECT = 1;
    private static final int PROGRESS_SEARCHING = PROGRESS_CONNECT + 1;
    /**
     * This evaluates to 5 (1 + 1 + 1 + 2), so it never collides with PROGRESS_CONNECT (1) or
     * PROGRESS_SEARCHING (2).
     */
    private static final int PROGRESS_DISCONNECT = PROGRESS_SEARCHING + 1 + 2;


    /**
     * Result reported to callbacks; receiveResponse maps broadcast Response 1 to Completed, 2 to
     * Cancel and any other value to Error.
     */
    public enum ConnectionStatus {
        Connecting,
        Error,
        Cancel,
        Completed,
    }

    /**
     * Receivers waiting for the disconnect and connect answers; each is non-null only while
     * registered, so every unregister path tests for null and then clears the field.
     */
    BroadcastReceiver disReceiver = null;
    BroadcastReceiver conReceiver = null;
    boolean isDisconnecting = true;
    /**
     * Single callback slot shared by sendConnect and sendDisconnect; the most recent call replaces
     * it, and disconnect() passes null, which makes receiveResponse drop the answer.
     */
    private notifyConnectionListCallback wifiListcallback = null;
    /**
     * Although typed as Context, it is cast to Activity for isFinishing and
     * startActivityForResult, so the constructor must receive an Activity.
     */
    Context activity;
    /**
     * Cooperative cancel flag: cancelMediaCheck sets it, the connect polling loops check it every
     * 500 ms, and each new media check clears it.
     */
    boolean stopMediaCheck = false;
    /**
     * Static, so one dialog is shared by every instance and both tasks; showProgressDialog
     * overwrites it and each dismiss path sets it back to null.
     */
    static ProgressDialog progressDialog;

    /**
     * The boolean returned by mediaCheckCallback matters only on the displaySuccess path, where
     * true makes displayMediaCheckResult show the "set media" toast.
     */
    public interface notifyMediaCheckCallback {
        public boolean mediaCheckCallback(ConnectionStatus isSuccess, int labelIndex);
    }

    public interface notifyConnectionListCallback {
        public void wifiListCallback(ConnectionStatus isSuccess);
    }

    public ConnectionManagerInterface(Context mActivity) {
        activity = mActivity;
    }

    /**
     * Broadcasts a connect request for the saved Wi-Fi Direct printer and registers a one-shot
     * receiver for the completion broadcast. If the saved port is anything else, or nothing is
     * saved, no broadcast is sent and the listener is stored but never called.
     */
    public void sendConnect( notifyConnectionListCallback listener) {
        wifiListcallback = listener;
        // Drops any receiver left from an earlier request, so at most one connect or disconnect
        // answer is awaited at a time.
        releaseReceiver();
        EsPrinterConnectInfo info = getDecodeData(activity);
        if (info != null && info.getPort().equals("WIFI-DIRECT")) {
            Intent sendintent = new Intent("com.obvovan.prn.connectionmanager.CONNECT");
            // Limiting the broadcast to this app's package means only a receiver inside this app
            // can handle the request.
            sendintent.setPackage(activity.getPackageName());
            sendintent.putExtra("SSID", info.getSsid());
            sendintent.putExtra("Password", info.getPassword());
            activity.sendBroadcast(sendintent);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obvovan.prn.connectionmanager.CONNECT_COMPLETED");
            conReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters itself before handling the answer, so a second completion
                    // broadcast is not delivered to this request.
                    if (conReceiver != null) {
                        activity.unregisterReceiver(conReceiver);
                        conReceiver = null;
                    }
                    receiveResponse(intent);
                }
            };
            // Registering on a finishing Activity is skipped; in that case no answer can arrive,
            // and the media-check loops leave through their own isFinishing test instead.
            if (!((Activity) activity).isFinishing()) {
                activity.registerReceiver(conReceiver, filter);
            }else{
                conReceiver = null;
                releaseReceiver();
            }
        }
    }

    /**
     * Unregisters whichever receivers are still pending and nulls them; both null checks make
     * repeated calls harmless.
     */
    public void releaseReceiver(){
        if (conReceiver != null) {
            activity.unregisterReceiver(conReceiver);
            conReceiver =null;
        }
        if (disReceiver != null) {
            activity.unregisterReceiver(disReceiver);
            disReceiver =null;
        }
    }

    /**
     * Assumes the broadcast carries extras; a missing Response key reads as 0 and is reported as
     * Error.
     */
    private void receiveResponse(Intent intent) {
        int response = intent.getExtras().getInt("Response");
        if (wifiListcallback != null) {
            if (response == 1) {
                wifiListcallback.wifiListCallback(ConnectionStatus.Completed);
            } else if (response == 2) {
                wifiListcallback.wifiListCallback(ConnectionStatus.Cancel);
            } else {
                wifiListcallback.wifiListCallback(ConnectionStatus.Error);
            }
        }
    }

    /**
     * Same flow as sendConnect, but only the SSID is sent and the answer comes through the
     * disconnect completion action. Because releaseReceiver runs first, a connect receiver still
     * waiting after a cancel is unregistered here.
     */
    public void sendDisconnect( notifyConnectionListCallback listener) {
        wifiListcallback = listener;
        releaseReceiver();
        EsPrinterConnectInfo info = getDecodeData(activity);
        if (info != null && info.getPort().equals("WIFI-DIRECT")) {
            Intent sendintent = new Intent("com.obvovan.prn.connectionmanager.DISCONNECT");
            sendintent.setPackage(activity.getPackageName());
            sendintent.putExtra("SSID", info.getSsid());
            activity.sendBroadcast(sendintent);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obvovan.prn.connectionmanager.DISCONNECT_COMPLETED");
            // One-shot receiver: it unregisters itself, then passes the Response code to the
            // shared callback slot.
            disReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (disReceiver != null) {
                        activity.unregisterReceiver(disReceiver);
                        disReceiver = null;
                    }
                    receiveResponse(intent);
                }
            };
            if (!((Activity) activity).isFinishing()) {
                activity.registerReceiver(disReceiver, filter);
            }else{
                disReceiver = null;
                releaseReceiver();
            }
        }
    }

    /**
     * Unregisters any pending receivers and opens the device list for the user to pick a printer.
     * The Activity receives the result under PrinterSettingActivity.PRINTER_SELECT_EVENT, and
     * getConnectionInfo reads the same extra keys, including the ConnctionKind spelling.
     */
    public void sendSetup() {
        if (conReceiver != null) {
            activity.unregisterReceiver(conReceiver);
            conReceiver = null;
        }
        if (disReceiver != null) {
            activity.unregisterReceiver(disReceiver);
            disReceiver = null;
        }
        Intent sendintent = new Intent(activity, DeviceListActivity.class);
        sendintent.putExtra("ProductKind", "ES");
        // Comma-separated list of the model names the device list may offer; getModelName must
        // recognise each of them, or a chosen printer is rejected.
        sendintent.putExtra("ModelNames", ConnectionManagerConstants.MODELNAME_PT_E550W + "," + ConnectionManagerConstants.MODELNAME_PT_P750W + "," +ConnectionManagerConstants.MODELNAME_PT_E850TKW + "," + ConnectionManagerConstants.MODELNAME_PT_E800W + "," + ConnectionManagerConstants.MODELNAME_PT_D800W + "," + ConnectionManagerConstants.MODELNAME_PT_P900W + "," + ConnectionManagerConstants.MODELNAME_PT_P950NW);
        sendintent.putExtra("ConnctionKind", "WIFI,WIFI-DIRECT,NFC,SERIES");
        ((Activity)activity).startActivityForResult(sendintent, PrinterSettingActivity.PRINTER_SELECT_EVENT);
    }

    /**
     * Maps a reported model string to one of the known model-name constants by substring, testing
     * in the order written so the first match wins. For example "PT-P750W" contains "P750" and
     * yields the P750W constant; a string matching none returns null.
     */
    public static String getModelName(String target) {
        String productName = null;
        if(target.contains("P750")){
            productName = ConnectionManagerConstants.MODELNAME_PT_P750W;
        }else if (target.contains("E550")) {
            productName = ConnectionManagerConstants.MODELNAME_PT_E550W;
        } else if(target.contains("E850")){
            productName = ConnectionManagerConstants.MODELNAME_PT_E850TKW;
        }else if(target.contains("D800")){
            productName = ConnectionManagerConstants.MODELNAME_PT_D800W;
        }else if(target.contains("E800")){
            productName = ConnectionManagerConstants.MODELNAME_PT_E800W;
        }else if(target.contains("P900")){
            productName = ConnectionManagerConstants.MODELNAME_PT_P900W;
        }else if(target.contains("P950")){
            productName = ConnectionManagerConstants.MODELNAME_PT_P950NW;
        }
        return productName;
    }

    /**
     * Reads the device-list result and saves the chosen printer. It returns true only when the
     * model is recognised and both the plain preference keys and the encoded info were written.
     * Null data, Response 0 or 2, an unknown model or a failed save all give false.
     */
    @SuppressLint("NewApi")
    public boolean getConnectionInfo(Intent data){
        if (data == null) {
            return false;
        }
        Bundle bundle = data.getExtras();
        EsPrinterConnectInfo info = new EsPrinterConnectInfo();
        boolean isConnected = false;
        int response = bundle.getInt("Response");
        // Any Response other than 0 and 2 (such as 1) counts as a selection; 0 and 2 fall through
        // to return false.
        if (response != 0 && response != 2) {
            String connectionKind = bundle.getString("ConnctionKind");
            String ipAddress = bundle.getString("IPAddress", "");
            String ssid = bundle.getString("SSID", "");
            String password = bundle.getString("Password", "");
            String model = bundle.getString("ModelName","");
            String macAddress = bundle.getString("MacAddress","");
            String serialNumber = bundle.getString("SerialNumber","");
            info.setPassword(password);
            info.setSsid(ssid);

            if (model != null) {
                info.setPrinterName(model);
                info.setIpAddress(ipAddress);
                info.setMacAddress(macAddress);
                info.setSerialNo(serialNumber);
                // Only printers whose model getModelName recognises are kept; an empty model
                // string matches nothing and returns false, leaving the earlier saved printer in
                // place.
                String printModel =getModelName(model);
                if(printModel != null && ! "".equals(printModel)){
                    info.setModelName(printModel);
                    info.setDisAddress(ipAddress);
                    info.setPort(connectionKind);
                    // The plain keys hold the short model name, the full reported name, the IP
                    // address and the connection kind as separate strings, apart from the
                    // serialized record.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("currentPrinterName", printModel);
                    editor.putString("currentModelName", model);
                    editor.putString("currentIPAddress", ipAddress);
                    editor.putString("currentPort", connectionKind);
                    editor.commit();
                    // A failed serialization is caught and ends at the final return, so the call
                    // reports false while the plain preference keys are already committed.
                    try {
                        saveEncodeData(activity, info);
                        return true;
                    } catch (IOException e) {
                    }
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
        return isConnected;
    }

    /**
     * Serializes the whole EsPrinterConnectInfo with Java object serialization and stores it as
     * Base64 text; the class must be Serializable, and a failure is thrown as IOException. commit
     * writes synchronously, so getDecodeData sees the new value at once.
     */
    public static void saveEncodeData(Context context, EsPrinterConnectInfo info) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(info);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String p_base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CURRENTPRINT, p_base64);
        editor.commit();
    }

    /**
     * Reverses saveEncodeData. It returns null when nothing is stored or when the stored bytes
     * cannot be deserialized into the current class, so every caller tests for null first.
     */
    public static EsPrinterConnectInfo getDecodeData(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String proString = sharedPreferences.getString(CURRENTPRINT, "");
        EsPrinterConnectInfo printerConnect = null;
        if (proString != null && !"".equals(proString)) {
            byte[] base64Bytes = Base64.decode(proString.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bari = new ByteArrayInputStream(base64Bytes);
            try {
                ObjectInputStream oInputStream = new ObjectInputStream(bari);
                printerConnect = (EsPrinterConnectInfo) oInputStream.readObject();
            } catch (IOException | ClassNotFoundException e) {
            }
        }
        return printerConnect;
    }

    /**
     * Returns true when the saved printer uses Wi-Fi Direct and the phone's current SSID does not
     * contain the printer's SSID, meaning a connect is needed before the media check. For any
     * other port it returns false and no connect happens.
     */
    public boolean isChangeAccessPointForConnect(){
        boolean changed = false;
        EsPrinterConnectInfo info = getDecodeData(activity);
        if (info != null && info.getPort().equals("WIFI-DIRECT")) {
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo widiInfo = wifiManager.getConnectionInfo();

            // A containment test rather than equality also matches when the platform reports the
            // SSID wrapped in double quotes.
            if (widiInfo.getSSID() != null && widiInfo.getSSID().indexOf(info.getSsid()) > -1) {

            }else{
                changed = true;
            }
        }
        return changed;
    }


    /**
     * Returns true when the saved printer uses Wi-Fi Direct and the phone is currently joined to
     * its network, which is the condition the disconnecting task uses to tear the link down after
     * reading media.
     */
    public boolean isChangeAccessPointForDisconnect(){
        EsPrinterConnectInfo info = getDecodeData(activity);
        if (info != null && info.getPort().equals("WIFI-DIRECT")) {
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo widiInfo = wifiManager.getConnectionInfo();

            if (widiInfo.getSSID() != null && widiInfo.getSSID().indexOf(info.getSsid()) > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a media check that leaves the printer network once the read is done; clearing
     * stopMediaCheck first stops a cancel from an earlier check ending this one.
     */
    public void getMediaInfoAndDisconnect(notifyMediaCheckCallback listener,boolean displaySuccess) {
        PrinterUpdateTaskAndDisconnect mPrinterUpdate = new PrinterUpdateTaskAndDisconnect(listener,displaySuccess);
        stopMediaCheck = false;
        mPrinterUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a media check that keeps the printer network joined afterwards, so later printing can
     * reuse the link.
     */
    public void getMediaInfoAndNotDisconnect(notifyMediaCheckCallback listener,boolean displaySuccess) {
        PrinterUpdateTaskAndNotDisconnect mPrinterUpdate = new PrinterUpdateTaskAndNotDisconnect(listener,displaySuccess);
        stopMediaCheck = false;
        mPrinterUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Closes the shared dialog and raises stopMediaCheck; a task already past its polling loop
     * still reads the media and reports normally.
     */
    public void cancelMediaCheck() {
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        stopMediaCheck = true;
    }

    /**
     * Sends a disconnect without a listener, so the completion broadcast is consumed without any
     * callback.
     */
    private void disconnect() {
        isDisconnecting = false;
        sendDisconnect(null);
    }

    /**
     * Media-check task that joins the printer network if needed, reads the loaded label index and
     * then leaves the network. doInBackground stores the result in mLabelIndex and onPostExecute
     * hands it to displayMediaCheckResult on the UI thread.
     */
    private class PrinterUpdateTaskAndDisconnect extends AsyncTask<String, Integer, Long> {
        int mLabelIndex;
        ConnectionStatus mIsSuccess;
        boolean mIsConnecting = false;
        PrinterCom mPrinterCom;
        notifyMediaCheckCallback listener;
        boolean displaySuccess;

        public PrinterUpdateTaskAndDisconnect(notifyMediaCheckCallback listener , boolean displaySuccess) {
            this.listener = listener;
            this.displaySuccess = displaySuccess;
        }

        /**
         * Runs on the UI thread before the background work, choosing the dialog text from whether
         * a connect will be needed.
         */
        @Override
        protected void onPreExecute() {
            mPrinterCom = new PrinterCom(activity);
            if(isChangeAccessPointForConnect()){
                showProgressDialog(activity, R.string.connecting);
            }else{
                showProgressDialog(activity, R.string.checking_media);
            }
        }

        /**
         * The connect callback runs on the main thread and clears mIsConnecting, which this loop
         * polls every 500 ms. A finishing Activity ends the task with mLabelIndex -1 and a null
         * listener, so displayMediaCheckResult only closes the common dialog. A cancel breaks out
         * of the loop and is handled below.
         */
        @Override
        protected Long doInBackground(String... params) {
            mIsSuccess = ConnectionStatus.Completed;
            if(isChangeAccessPointForConnect()){
                mIsConnecting = true;
                sendConnect(new notifyConnectionListCallback() {

                    @Override
                    public void wifiListCallback(ConnectionStatus isSuccess) {
                        mIsConnecting = false;
                        mIsSuccess = isSuccess;
                    }
                });
                while (mIsConnecting) {
                    if(((Activity)activity).isFinishing()){
                        mLabelIndex = -1;
                        listener = null;
                        return 0L;
                    }
                    if(stopMediaCheck) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // If the connection completed but the user cancelled meanwhile, the newly joined
                // network is left again before the task gives up.
                if(mIsSuccess == ConnectionStatus.Completed && stopMediaCheck) {
                    publishProgress(PROGRESS_DISCONNECT);
                    disconnect();
                }
                // Any non-Completed answer or a cancel ends the task with -1, which
                // displayMediaCheckResult treats as an error, unless the listener has been
                // cleared.
                if(mIsSuccess != ConnectionStatus.Completed || stopMediaCheck) {
                    mLabelIndex = -1;
                    return 0L;
                }
                publishProgress(PROGRESS_SEARCHING);
            }
            Logger.f("Cabel Labeling", "start check Media");
            mLabelIndex = mPrinterCom.checkMediaInPrinter();
            Logger.f("Cabel Labeling", "get Media info = " + mLabelIndex);

            // Checked after the read rather than relying on whether this task connected, so a link
            // that was already up before the check is also torn down.
            if (isChangeAccessPointForDisconnect()) {
                publishProgress(PROGRESS_DISCONNECT);
                disconnect();
            }

            return 0L;
        }

        /**
         * Runs on the UI thread with the code given to publishProgress.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            displayMediaCheck(values[0]);
        }

        /**
         * On cancellation onPostExecute is not called, so the common dialog is closed here and no
         * callback is made.
         */
        @Override
        protected void onCancelled() {
            isDisconnecting = true;
            mIsConnecting = false;
            Common.progressDialogClose();
        }

        @Override
        protected void onPostExecute(Long result) {
            isDisconnecting = true;
            mIsConnecting = false;
            displayMediaCheckResult(mLabelIndex,listener,displaySuccess);
        }
    }

    /**
     * Same flow as PrinterUpdateTaskAndDisconnect without either disconnect step, so after a
     * successful connect the phone stays on the printer network.
     */
    private class PrinterUpdateTaskAndNotDisconnect extends AsyncTask<String, Integer, Long> {
        int mLabelIndex;
        ConnectionStatus mIsSuccess;
        boolean mIsConnecting = false;
        PrinterCom mPrinterCom;
        notifyMediaCheckCallback listener;
        boolean displaySuccess;

        public PrinterUpdateTaskAndNotDisconnect(notifyMediaCheckCallback listener, boolean displaySuccess) {
            this.listener = listener;
            this.displaySuccess = displaySuccess;
        }

        @Override
        protected void onPreExecute() {
            mPrinterCom = new PrinterCom(activity);
            if(isChangeAccessPointForConnect()){
                showProgressDialog(activity, R.string.connecting);
            }else{
                showProgressDialog(activity, R.string.checking_media);
            }
        }

        @Override
        protected Long doInBackground(String... params) {
            mIsSuccess = ConnectionStatus.Completed;
            if(isChangeAccessPointForConnect()){
                mIsConnecting = true;
                sendConnect(new notifyConnectionListCallback() {

                    @Override
                    public void wifiListCallback(ConnectionStatus isSuccess) {
                        mIsConnecting = false;
                        mIsSuccess = isSuccess;
                    }
                });
                while (mIsConnecting) {
                    if(((Activity)activity).isFinishing()){
                        mLabelIndex = -1;
                        listener = null;
                        return 0L;
                    }
                    if(stopMediaCheck) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A cancel after a successful connect returns -1 here without leaving the network.
                if(mIsSuccess != ConnectionStatus.Completed || stopMediaCheck) {
                    mLabelIndex = -1;
                    return 0L;
                }
                publishProgress(PROGRESS_SEARCHING);
            }
            Logger.f("Cabel Labeling", "start check Media");
            mLabelIndex = mPrinterCom.checkMediaInPrinter();
            Logger.f("Cabel Labeling", "get Media info = " + mLabelIndex);
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            displayMediaCheck(values[0]);
        }

        @Override
        protected void onCancelled() {
            isDisconnecting = true;
            mIsConnecting = false;
            Common.progressDialogClose();
        }

        @Override
        protected void onPostExecute(Long result) {
            isDisconnecting = true;
            mIsConnecting = false;
            displayMediaCheckResult(mLabelIndex, listener, displaySuccess);
        }
    }

    /**
     * Updates the shared dialog text for a progress code; PROGRESS_DISCONNECT and unknown codes
     * leave the current message unchanged.
     */
    private void displayMediaCheck(int id) {
        switch (id) {
            case PROGRESS_CONNECT:
                if (progressDialog != null) {
                    progressDialog.setMessage(activity.getResources().getString(R.string.connecting));
                }
                break;

            case PROGRESS_SEARCHING:
                if (progressDialog != null) {
                    progressDialog.setMessage(activity.getResources().getString(R.string.checking_media));
                }
                break;

            case PROGRESS_DISCONNECT:
                if (progressDialog != null) {
                }
                break;

            default:
                break;

        }
    }

    /**
     * Replaces the static dialog with a new spinner; since it is not cancelable, the cancel
     * listener runs only if cancel is called on the dialog directly.
     */
    private static void showProgressDialog(Context context , int progressDialogMessageId) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(progressDialogMessageId));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();
    }


    /**
     * Closes the shared dialog and reports the result. Without displaySuccess, a non-negative
     * index (for example 3) goes straight to the listener as Completed. With displaySuccess, an
     * index other than -1 goes to the listener, and a true reply shows a centred toast. A null
     * listener only closes the common dialog. Otherwise the listener receives Error with -1, after
     * an alert that is skipped when the user cancelled.
     */
    private void displayMediaCheckResult(int labelIndex,ConnectionManagerInterface.notifyMediaCheckCallback listener,boolean displaySuccess) {
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(!displaySuccess && labelIndex >= 0){
            listener.mediaCheckCallback(ConnectionStatus.Completed,labelIndex);
        }else if(labelIndex != -1 && listener != null){
            if(listener.mediaCheckCallback(ConnectionStatus.Completed, labelIndex)){
                Toast toast = Toast.makeText(activity, R.string.Message_SET_MEDIA, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if(listener ==null){
            Common.progressDialogClose();
        }else{
            if(!stopMediaCheck){
                Common.progressDialogClose();
                Common.alertDialog(activity, R.string.ErrorMessage_NOT_SET_MEDIA);
            }
            listener.mediaCheckCallback(ConnectionStatus.Error,-1);
        }
    }

    /**
     * Returns false and shows an alert when color checking is on and the stored label color is
     * UNSUPPORT or OTHERS. Both defaults are taken when nothing is stored: SetColor true and color
     * UNSUPPORT, so with empty preferences it returns false.
     */
    public static boolean checkUnsupportLabel(Activity activity,Context context){
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isSetColor = mSharedPreferences.getBoolean("SetColor", true);
        String labelColor = mSharedPreferences.getString("labelColor", LabelInfo.LabelColor.UNSUPPORT.toString());
        if ((LabelInfo.LabelColor.UNSUPPORT.toString().equals(labelColor) || LabelInfo.LabelColor.OTHERS.toString().equals(labelColor)) && isSetColor) {

            Common.alertDialog(activity, R.string.ErrorMessage_NOT_SET_MEDIA_color);
            return false;
        }
        return true;
    }

}
