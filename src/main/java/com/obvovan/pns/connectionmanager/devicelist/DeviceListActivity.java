/*
 * Shows an expandable list from which the user picks a printer of the asked models, returning it
 * to the caller as a result Intent. onCreate keeps the asked catalogue models and builds the
 * network group first and the bare models second, in three parallel lists that the adapter and
 * onChildClick read by the same positions. SearchTask later fills group 0 with network printers,
 * Wi-Fi Direct networks from the last scan and a manual IP row. A row either returns its prepared
 * Intent, starts UriSettingActivity and passes on its OK result, or opens the IP dialog whose
 * IpAddressTask looks up the printer before returning.
 */
package com.obvovan.pns.connectionmanager.devicelist;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.obvovan.connectionmanager.R;
import com.obvovan.pns.connectionmanager.model.ESDevices;
import com.obvovan.pns.connectionmanager.model.Model;
import com.obvovan.pns.connectionmanager.uriparse.UriParser;
import com.obvovan.pns.connectionmanager.uriparse.UriSettingActivity;
import com.obvovan.ptouch.sdk.NetPrinter;
import com.obvovan.ptouch.sdk.Printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection manager's printer list.
 * <p>
 * Extras in: ProductKind, ModelNames (comma separated model names), ConnctionKind (comma separated
 * kinds out of WIFI, WIFI-DIRECT, NFC, SERIES). It lists the printers of those models that the
 * network search finds (WIFI), the Wi-Fi Direct networks of those models in the last Wi-Fi scan
 * (WIFI-DIRECT), a row to enter an IP address, and the models themselves (SERIES: a model with no
 * connection). NFC needs no row: a tag touched on the app's screens opens UriSettingActivity.
 * <p>
 * Result (RESULT_OK): Response 1, ConnctionKind, IPAddress, SSID, Password, ModelName (e.g.
 * "PT-E550W"), MacAddress, SerialNumber.
 */
public class DeviceListActivity extends ExpandableListActivity {
    /**
     * Request code for UriSettingActivity, the only activity started for a result here;
     * onActivityResult acts only on it.
     */
    private static final int REQUEST_URI_SETTING = 1;
    private static final String KEY_TITLE = "title";
    private static final String KEY_DETAIL = "detail";

    /* the asked models of the catalogue */
    private List<Model> mModelList = new ArrayList<Model>();
    /**
     * Connection kinds from the ConnctionKind extra, read by onCreate and again by SearchTask to
     * choose which searches run.
     */
    private List<String> mKindList;
    private List<Map<String, String>> mGroupList = new ArrayList<Map<String, String>>();
    private List<List<Map<String, String>>> mChildList = new ArrayList<List<Map<String, String>>>();
    /*
     * What a row does, at the row's position: a result to return, an intent to start (it has a
     * component), or null for the IP address row.
     */
    private List<List<Intent>> mActionList = new ArrayList<List<Intent>>();
    private SimpleExpandableListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title);

        // Both extras are required, since split is called on them directly, and the parts are not
        // trimmed: "PT-E550W, QL-800" asks for "PT-E550W" and " QL-800", and the second matches no
        // model.
        List<String> modelNameList = Arrays.asList(getIntent().getStringExtra("ModelNames").split(","));
        mKindList = Arrays.asList(getIntent().getStringExtra("ConnctionKind").split(","));
        // Keeps only catalogue models named exactly in the list, in catalogue order, which is the
        // order findModel tries them.
        for (Model model : new ESDevices().modelList) {
            if (modelNameList.contains(model.getModelName())) {
                mModelList.add(model);
            }
        }

        // The network group is always added first, so it is group 0; SearchTask's onPostExecute
        // writes into group 0 and relies on that.
        if (mKindList.contains("WIFI") || mKindList.contains("WIFI-DIRECT")) {
            addGroup(R.string.wifi_printer_title, getString(R.string.searching_message));
            new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (mKindList.contains("SERIES")) {
            addGroup(R.string.printer_series_title, getString(R.string.printer_series_message));
            for (Model model : mModelList) {
                // size() - 1 is the group just added, whether or not the network group came before
                // it.
                addChild(mGroupList.size() - 1, model.getModelName(), "",
                        createResult("SERIES", "", "", "", model.getModelName(), "", ""));
            }
        }
        // The adapter reads these same lists, so rows added later show once notifyDataSetChanged
        // is called; onPostExecute runs on the main thread only after onCreate returns, so
        // mAdapter is set by then.
        mAdapter = new SimpleExpandableListAdapter(this,
                mGroupList, android.R.layout.simple_expandable_list_item_2,
                new String[]{KEY_TITLE, KEY_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2},
                mChildList, android.R.layout.simple_expandable_list_item_2,
                new String[]{KEY_TITLE, KEY_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(mAdapter);
        for (int i = 0; i < mGroupList.size(); i++) {
            getExpandableListView().expandGroup(i);
        }
    }

    /**
     * The extras that the connection manager returns for a chosen printer.
     */
    public static Intent createResult(String connectionKind, String ipAddress, String ssid, String password,
                                      String modelName, String macAddress, String serialNumber) {
        // Response is always 1 here; callers pass empty strings for the fields their connection
        // kind does not have.
        Intent result = new Intent();
        result.putExtra("Response", 1);
        result.putExtra("ConnctionKind", connectionKind);
        result.putExtra("IPAddress", ipAddress);
        result.putExtra("SSID", ssid);
        result.putExtra("Password", password);
        result.putExtra("ModelName", modelName);
        result.putExtra("MacAddress", macAddress);
        result.putExtra("SerialNumber", serialNumber);
        return result;
    }

    /**
     * Returns the asked model whose name the printer's reported name ends with, or null.
     */
    private static Model findModel(List<Model> modelList, String kind, String reportedName) {
        for (Model model : modelList) {
            // The reported name is trimmed and matched by its end, so leading text is allowed: "
            // PT-E550W " and "X PT-E550W" both match PT-E550W. The model must also list the kind
            // among its interfaces, and the first such model in list order wins.
            if (model.getInterfaces().contains(kind) && reportedName.trim().endsWith(model.getModelName())) {
                return model;
            }
        }
        return null;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // mActionList has the same shape as mChildList, so the clicked positions index it
        // directly.
        Intent action = mActionList.get(groupPosition).get(childPosition);
        if (action == null) {
            showIpAddressDialog();
        } else if (action.getComponent() != null) {
            startActivityForResult(action, REQUEST_URI_SETTING);
        } else {
            setResult(RESULT_OK, action);
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled UriSettingActivity leaves this list open for another choice; only RESULT_OK
        // is passed on, with that activity's own data as the result.
        if (requestCode == REQUEST_URI_SETTING && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void addGroup(int titleId, String detail) {
        Map<String, String> group = new HashMap<String, String>();
        group.put(KEY_TITLE, getString(titleId));
        group.put(KEY_DETAIL, detail);
        mGroupList.add(group);
        mChildList.add(new ArrayList<Map<String, String>>());
        mActionList.add(new ArrayList<Intent>());
    }

    private void addChild(int groupPosition, String title, String detail, Intent action) {
        Map<String, String> child = new HashMap<String, String>();
        child.put(KEY_TITLE, title);
        child.put(KEY_DETAIL, detail);
        // The row and its action are appended together, keeping them at the same child position
        // for onChildClick.
        mChildList.get(groupPosition).add(child);
        mActionList.get(groupPosition).add(action);
    }

    private void showIpAddressDialog() {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        new AlertDialog.Builder(this)
                .setTitle(R.string.manual_ip_message)
                .setMessage(R.string.ip_address_message)
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The lookup runs on a pool thread; the entered text is trimmed first, so
                        // surrounding spaces are ignored.
                        new IpAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                editText.getText().toString().trim());
                    }
                })
                .show();
    }

    /**
     * Searches the network for printers of the asked models.
     */
    private class SearchTask extends AsyncTask<Void, Void, NetPrinter[]> {
        private List<ScanResult> mScanResultList;

        @Override
        protected void onPreExecute() {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Reads the last scan results on the main thread before the search, only when
            // WIFI-DIRECT was asked; otherwise the list stays null and onPostExecute adds no Wi-Fi
            // Direct rows.
            mScanResultList = mKindList.contains("WIFI-DIRECT") ? wifiManager.getScanResults() : null;
        }

        @Override
        protected NetPrinter[] doInBackground(Void... params) {
            // Without WIFI the network search is skipped and an empty array is returned, so group
            // 0 gets only Wi-Fi Direct rows.
            if (!mKindList.contains("WIFI")) {
                return new NetPrinter[0];
            }
            List<String> nameList = new ArrayList<String>();
            for (Model model : mModelList) {
                if (model.getInterfaces().contains("WIFI")) {
                    nameList.add(model.getModelName());
                }
            }
            return new Printer().getNetPrinters(nameList.toArray(new String[0]));
        }

        @Override
        protected void onPostExecute(NetPrinter[] netPrinters) {
            List<String> ipAddressList = new ArrayList<String>();
            for (NetPrinter netPrinter : netPrinters) {
                Model model = findModel(mModelList, "WIFI", netPrinter.modelName);
                // A printer matching several asked names is reported once for each.
                if (model != null && !ipAddressList.contains(netPrinter.ipAddress)) {
                    ipAddressList.add(netPrinter.ipAddress);
                    addChild(0, model.getModelName(), netPrinter.ipAddress, createResult("WIFI", netPrinter.ipAddress,
                            "", "", model.getModelName(), netPrinter.macAddress, netPrinter.serNo));
                }
            }
            // count starts at the network printers added and grows with each Wi-Fi Direct row; the
            // manual IP row is not counted, so the not-found message shows when it is the only
            // row.
            int count = ipAddressList.size();
            if (mScanResultList != null) {
                for (ScanResult scanResult : mScanResultList) {
                    for (Model model : mModelList) {
                        // A scan result gives at most one row: the first asked model whose Wi-Fi
                        // Direct name the SSID contains, then break.
                        if (model.getInterfaces().contains("WIFI-DIRECT") && scanResult.SSID.contains(model.getWifiDirectName())) {
                            Uri uri = new Uri.Builder().scheme("com.obvovan.pns").authority("prn").path("/act/c")
                                    .appendQueryParameter(UriParser.KEY_MODEL, model.getModelName())
                                    .appendQueryParameter(UriParser.KEY_SSID, scanResult.SSID).build();
                            addChild(0, model.getModelName(), getString(R.string.widi_printer_message, scanResult.SSID),
                                    new Intent(DeviceListActivity.this, UriSettingActivity.class).setData(uri));
                            count++;
                            break;
                        }
                    }
                }
            }
            if (mKindList.contains("WIFI")) {
                // Added last, after all found printers; its null action makes onChildClick open
                // the IP dialog.
                addChild(0, getString(R.string.manual_ip_message), "", null);
            }
            // Replaces the searching message set in onCreate: the not-found text when count is 0,
            // otherwise empty.
            mGroupList.get(0).put(KEY_DETAIL, count == 0 ? getString(R.string.not_found_device_message) : "");
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the printer at the entered IP address for its model and returns it when it is asked for.
     */
    private class IpAddressTask extends AsyncTask<String, Void, NetPrinter> {
        @Override
        protected NetPrinter doInBackground(String... params) {
            return new Printer().getNetPrinterInfo(params[0]);
        }

        @Override
        protected void onPostExecute(NetPrinter netPrinter) {
            // The printer must be of an asked model with a WIFI interface; otherwise a
            // communication error is shown and the list stays open.
            Model model = findModel(mModelList, "WIFI", netPrinter.modelName);
            if (model == null) {
                Toast.makeText(DeviceListActivity.this, R.string.error_communication, Toast.LENGTH_LONG).show();
                return;
            }
            // The result carries the address in the returned NetPrinter, not the typed text.
            setResult(RESULT_OK, createResult("WIFI", netPrinter.ipAddress, "", "", model.getModelName(),
                    netPrinter.macAddress, netPrinter.serNo));
            finish();
        }
    }
}
