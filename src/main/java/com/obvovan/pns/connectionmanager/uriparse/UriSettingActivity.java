package com.obvovan.pns.connectionmanager.uriparse;

import android.app.Activity;

/**
 * Connects to the Wi-Fi Direct printer that an NFC tag names (see UriParser).
 */
public class UriSettingActivity extends Activity {
}
