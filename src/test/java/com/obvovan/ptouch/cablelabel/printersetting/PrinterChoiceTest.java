/*
 * Drives the printer choice end to end against a LabelPrinter that setUp starts in a temporary
 * folder and tearDown stops. Each test starts from AppStart.toLauncher, whose first run opens
 * DeviceListActivity. Choosing a row and returning its result makes the home screen store the
 * connection; the settings screen summarises it and ConnectionManagerInterface.getDecodeData reads
 * it back. Two tests choose a Wi-Fi Direct printer instead, one through an NFC intent that names
 * the model and network, the other through a scan result the list shows. Both check that the media
 * check joins the printer's network and that the configured network is removed afterwards.
 */
package com.obvovan.ptouch.cablelabel.printersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ExpandableListAdapter;

import com.obvovan.pns.connectionmanager.devicelist.DeviceListActivity;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.LauncherActivity;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.standin.LabelPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Map;

/**
 * Choosing the printer: the device list on the first run, the NFC touch, the Wi-Fi Direct link.
 * The stand-in printer answers on 127.0.0.1, the address the printer search asks by default.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterChoiceTest {
    /**
     * Gives each LabelPrinter its own folder, which is removed after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private LabelPrinter mLabelPrinter;

    @Before
    public void setUp() throws Exception {
        mLabelPrinter = new LabelPrinter(mFolder.newFolder("printer"));
        // Started before any launcher is built, so the first run's printer search can find it.
        mLabelPrinter.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passes or fails, so the next test can start its own
        // printer.
        mLabelPrinter.stop();
    }

    @Test
    public void firstRunChoosesTheFoundPrinter() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        DeviceListActivity list = (DeviceListActivity) AppStart.next(home);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 0, child 0 is the printer the search found; each child is a map with "title" and
        // "detail" entries.
        assertEquals("PT-E550W", title(adapter, 0, 0));
        assertEquals("127.0.0.1", ((Map<?, ?>) adapter.getChild(0, 0)).get("detail"));
        list.onChildClick(list.getExpandableListView(), null, 0, 0, 0);
        // Hands the list's result to the home screen, which is where the choice is stored.
        AppStart.returnResult(list, home);

        shadowOf(home).clickMenuItem(R.id.option_menu_setting);
        PrinterSettingActivity settings = (PrinterSettingActivity) AppStart.next(home);
        // The summary shows the model and the address on two lines.
        assertEquals("PT-E550W\n127.0.0.1", settings.findPreference("printer").getSummary());
    }

    @Test
    public void aSeriesLeavesThePrinterUnspecified() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        DeviceListActivity list = (DeviceListActivity) AppStart.next(home);
        // Group 1 must hold seven models; choosing child 5 from it leaves the printer unspecified,
        // as the assertion after the result checks.
        assertEquals(7, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("PT-P900W", title(list.getExpandableListAdapter(), 1, 5));
        list.onChildClick(list.getExpandableListView(), null, 1, 5, 0);
        AppStart.returnResult(list, home);
        assertTrue(Common.isPrinterUnspecified(home));

        shadowOf(home).clickMenuItem(R.id.option_menu_setting);
        PrinterSettingActivity settings = (PrinterSettingActivity) AppStart.next(home);
        assertEquals("PT-P900W\n" + settings.getString(R.string.unspecified_text),
                settings.findPreference("printer").getSummary());
        // For an unspecified printer the media check preference must be disabled, and the paper
        // size list must offer 20 entries with 1.4" shown.
        assertFalse(settings.findPreference("checkMedia").isEnabled());
        ListPreference size = (ListPreference) settings.findPreference("paperSize");
        assertEquals(20, size.getEntries().length);
        assertEquals("1.4\"", size.getSummary());
        assertTrue(size.getEntries()[19].toString().contains("\u00d7"));
    }

    @Test
    public void nfcTouchChoosesTheWifiDirectPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares the NFC feature before the launcher is created, so the activity sees it from
        // the start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        LauncherActivity home = AppStart.toLauncher();
        Activity list = AppStart.next(home);
        // The first-run list is closed without a choice, so the printer can come only from the
        // tag.
        list.finish();
        AppStart.returnResult(list, home);

        // The NFC service fills the foreground activity's intent with the tag and delivers it.
        Uri uri = Uri.parse("com.obvovan.pns://prn/act/c?model=PT-E550W&ssid=DIRECT-7_PT-E550W");
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, uri)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(NdefRecord.createUri(uri))});
        // Fires the pending intent that the home screen registered with the NFC adapter, with the
        // tag filled in. The activity start it produces is then delivered back to home as
        // onNewIntent, as happens for a foreground activity.
        shadowOf(NfcAdapter.getDefaultAdapter(home)).getIntent().send(home, 0, tag);
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home,
                shadowOf(home).getNextStartedActivity());
        // The tag leads to one more screen, which reports back to home.
        Activity setting = AppStart.next(home);
        AppStart.returnResult(setting, home);

        // The tag's model and network become a Wi-Fi Direct connection. The URI carries neither a
        // password nor an address, so the values checked for those are the ones the app fills in.
        EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(home);
        assertEquals("WIFI-DIRECT", info.getPort());
        assertEquals("DIRECT-7_PT-E550W", info.getSsid());
        assertEquals("00000000", info.getPassword());
        assertEquals("127.0.0.1", info.getIpAddress());
        assertEquals("PT-E550W", info.getModelName());
        // the media check that follows found the printer's tape, then the phone left its network
        assertEquals(String.valueOf(LabelInfo.PT.W24.ordinal()),
                PreferenceManager.getDefaultSharedPreferences(home).getString("paperSize", ""));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WifiManager reports SSIDs in quotes; the phone is still on the printer's network until
        // pending work runs.
        assertEquals("\"DIRECT-7_PT-E550W\"", wifiManager.getConnectionInfo().getSSID());
        // Running pending work lets the app forget the printer's network, which leaves no
        // configured networks.
        AppStart.idle();
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void wifiDirectPrinterIsJoinedForTheMediaCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A scan result carrying the printer's network makes the device list offer the printer as
        // group 0, child 1.
        ScanResult printerNetwork = new ScanResult();
        printerNetwork.SSID = "DIRECT-7_PT-E550W";
        shadowOf(wifiManager).setScanResults(Arrays.asList(printerNetwork));
        LauncherActivity home = AppStart.toLauncher();
        DeviceListActivity list = (DeviceListActivity) AppStart.next(home);
        assertEquals("PT-E550W", title(list.getExpandableListAdapter(), 0, 1));
        list.onChildClick(list.getExpandableListView(), null, 0, 1, 0);
        // Choosing that row opens one more screen from the list before the list returns to home.
        Activity setting = AppStart.next(list);
        AppStart.returnResult(setting, list);
        AppStart.returnResult(list, home);
        assertEquals("DIRECT-7_PT-E550W", ConnectionManagerInterface.getDecodeData(home).getSsid());

        // The phone is back on its own network when the media is checked.
        WifiInfo ownNetwork = ShadowWifiInfo.newInstance();
        // Puts the phone on another network, so the media check has to switch to the printer's
        // network.
        shadowOf(ownNetwork).setSSID("office");
        shadowOf(wifiManager).setConnectionInfo(ownNetwork);
        shadowOf(home).clickMenuItem(R.id.option_menu_setting);
        PrinterSettingActivity settings = (PrinterSettingActivity) AppStart.next(home);
        settings.onPreferenceClick(settings.findPreference("checkMedia"));
        // The check waits on its own thread for the connection, so only the main thread is run.
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds, running the main looper on each pass, until the success
        // toast appears; the assertion below fails if it never does.
        while (!settings.getString(R.string.Message_SET_MEDIA).equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(settings.getString(R.string.Message_SET_MEDIA), ShadowToast.getTextOfLatestToast());
        assertEquals("\"DIRECT-7_PT-E550W\"", wifiManager.getConnectionInfo().getSSID());
        AppStart.idle();
        // As after the NFC choice, the joined network is removed once pending work runs.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    /**
     * Returns the "title" entry of a child row's map, which for printer rows is the model name.
     */
    private static Object title(ExpandableListAdapter adapter, int group, int child) {
        return ((Map<?, ?>) adapter.getChild(group, child)).get("title");
    }
}
