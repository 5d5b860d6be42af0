package com.obvovan.pns.connectionmanager.devicelist;

import android.app.Activity;

/**
 * The connection manager's printer list.
 */
public class DeviceListActivity extends Activity {
}
