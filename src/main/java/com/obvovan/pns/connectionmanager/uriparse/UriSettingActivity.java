/*
 * Turns the URI of a printer's NFC tag into a Wi-Fi Direct printer choice. onCreate looks up the
 * URI's model in the ESDevices catalogue, reads the SSID and password, and starts SettingTask on
 * the thread pool. The task joins the network, then searches it for a printer of that model. Back
 * on the UI thread, onPostExecute either returns the printer's address, MAC address and serial
 * number through DeviceListActivity.createResult or cancels with a toast. The model, SSID and
 * password fields are set in onCreate before the task starts, and the task only reads them.
 */
package com.obvovan.pns.connectionmanager.uriparse;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovan.connectionmanager.R;
import com.obvovan.pns.connectionmanager.WifiDirectReceiver;
import com.obvovan.pns.connectionmanager.devicelist.DeviceListActivity;
import com.obvovan.pns.connectionmanager.model.ESDevices;
import com.obvovan.pns.connectionmanager.model.Model;
import com.obvovan.ptouch.sdk.NetPrinter;
import com.obvovan.ptouch.sdk.Printer;

/**
 * Sets up the Wi-Fi Direct printer that the intent's URI names (an NFC tag, see UriParser): joins
 * its network, then finds the printer there. Returns the same extras as DeviceListActivity with
 * ConnctionKind "WIFI-DIRECT"; RESULT_CANCELED when the URI names no such printer or it cannot be
 * reached.
 */
public class UriSettingActivity extends Activity {
    private Model mModel;
    private String mSsid;
    private String mPassword;
    private TextView mMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        mMessageView = (TextView) findViewById(R.id.message);
        mMessageView.setText(R.string.dialog_message_connecting);

        Uri uri = getIntent().getData();
        String modelName = new UriParser().getModelName(uri);
        // There is no break, so when several catalogue entries share the name, the last one with
        // Wi-Fi Direct wins. A null model name (a URI without a model) equals no entry, so mModel
        // stays null.
        for (Model model : new ESDevices().modelList) {
            if (model.getModelName().equals(modelName) && model.getInterfaces().contains("WIFI-DIRECT")) {
                mModel = model;
            }
        }
        // Both a known Wi-Fi Direct model and an SSID are needed. The return keeps onCreate from
        // starting the task after finish.
        if (mModel == null || uri.getQueryParameter(UriParser.KEY_SSID) == null) {
            finishWithError(R.string.error_not_selected_printer);
            return;
        }
        mSsid = uri.getQueryParameter(UriParser.KEY_SSID);
        mPassword = uri.getQueryParameter(UriParser.KEY_PASSWORD);
        // A password in the URI overrides the model's default password, which may itself be null.
        if (mPassword == null) {
            mPassword = mModel.getWifiDirectPassword();
        }
        new SettingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void finishWithError(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private class SettingTask extends AsyncTask<Void, Void, NetPrinter> {
        /**
         * Tells onPostExecute why the result is null, since a failed join and an empty search both
         * return null.
         */
        private boolean mIsConnected;

        @Override
        protected NetPrinter doInBackground(Void... params) {
            mIsConnected = WifiDirectReceiver.connect(UriSettingActivity.this, mSsid, mPassword);
            if (!mIsConnected) {
                return null;
            }
            // Runs onProgressUpdate on the UI thread, so the message changes from connecting to
            // detecting.
            publishProgress();
            // The search is limited to this model's name, and of several matches only the first is
            // used.
            NetPrinter[] netPrinters = new Printer().getNetPrinters(new String[]{mModel.getModelName()});
            return netPrinters.length == 0 ? null : netPrinters[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            mMessageView.setText(R.string.dialog_message_detecting);
        }

        @Override
        protected void onPostExecute(NetPrinter netPrinter) {
            if (!mIsConnected) {
                finishWithError(R.string.error_wifi_off_or_not_connected);
            } else if (netPrinter == null) {
                finishWithError(R.string.not_found_device_message);
            } else {
                setResult(RESULT_OK, DeviceListActivity.createResult("WIFI-DIRECT", netPrinter.ipAddress, mSsid, mPassword,
                        mModel.getModelName(), netPrinter.macAddress, netPrinter.serNo));
                finish();
            }
        }
    }
}
