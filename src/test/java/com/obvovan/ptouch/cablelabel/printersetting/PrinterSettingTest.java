/*
 * Exercises the printer settings screen and its cut options against a LabelPrinter started in a
 * temporary folder. openSettings reaches the screen the way a user would. change mimics a user
 * edit by asking the preference's listener first, so the tests see the value the listener stores
 * in shared preferences rather than the value requested. After a media check,
 * Printer.getUserPrinterInfo shows the settings that go to the printer.
 */
package com.obvovan.ptouch.cablelabel.printersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.pns.connectionmanager.devicelist.DeviceListActivity;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.LauncherActivity;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.standin.LabelPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The printer settings screen and its cut options, on the printer the search finds (the stand-in
 * printer on 127.0.0.1). The phone's locale is en-US, so lengths are in inches.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private LabelPrinter mLabelPrinter;
    private PrinterSettingActivity mSettings;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mLabelPrinter = new LabelPrinter(mFolder.newFolder("printer"));
        mLabelPrinter.start();
        // The user printer info is static state in Printer, so it is cleared before each test to
        // start from none.
        Printer.setUserPrinterInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        mLabelPrinter.stop();
    }

    /** From the app's start: the first run's device list, the found printer, the home menu's Setting. */
    private void openSettings() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        DeviceListActivity list = (DeviceListActivity) AppStart.next(home);
        // Group 0, child 0 is the printer the search found.
        list.onChildClick(list.getExpandableListView(), null, 0, 0, 0);
        AppStart.returnResult(list, home);
        shadowOf(home).clickMenuItem(R.id.option_menu_setting);
        mSettings = (PrinterSettingActivity) AppStart.next(home);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mSettings);
    }

    /** The user's change of a preference: its listener is asked, then the value is set if it agrees. */
    private void change(String key, Object value) {
        Preference preference = mSettings.findPreference(key);
        // The value is applied only when the listener returns true, as the framework does. The
        // listener can also store a corrected value, which is what the tests then read from
        // preferences.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            // Any preference that is not a check box is cast to ListPreference and given a String.
            if (preference instanceof CheckBoxPreference) {
                ((CheckBoxPreference) preference).setChecked((Boolean) value);
            } else {
                ((ListPreference) preference).setValue((String) value);
            }
        }
    }

    /** Back to the settings: the screen is paused, as the system does when it finishes. */
    private static void leave(Activity activity) {
        activity.onBackPressed();
        // onBackPressed only finishes the activity, so the pause is called by hand; the
        // preferences are checked only after this.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
    }

    private void checkMedia() {
        mSettings.onPreferenceClick(mSettings.findPreference("checkMedia"));
        // Runs pending work so the media check's result is stored before the caller's assertions.
        AppStart.idle();
    }

    @Test
    public void settingsAreKeptWherePrinterComReadsThem() throws Exception {
        openSettings();
        ListPreference size = (ListPreference) mSettings.findPreference("paperSize");
        // The found printer offers 11 sizes, and 0.94" is shown at the start.
        assertEquals(11, size.getEntries().length);
        assertEquals("0.94\"", size.getSummary());

        // A request for 60 copies is stored as 49.
        change("numberOfCopies", "60");
        assertEquals("49", mPrefs.getString("numberOfCopies", ""));
        change("autoLength", false);
        // With auto length off, a length of 30 is stored as 23.6, and the unparsable "." falls
        // back to 0.94.
        change("paperHeight", "30");
        assertEquals("23.6", mPrefs.getString("paperHeight", ""));
        change("paperHeight", ".");
        assertEquals("0.94", mPrefs.getString("paperHeight", ""));
        // Choosing size 2 also records it under paperSizeSetByUser, a key separate from paperSize.
        change("paperSize", "2");
        assertEquals("0.35\"", size.getSummary());
        assertEquals("2", mPrefs.getString("paperSizeSetByUser", ""));

        mLabelPrinter.loadTape(LabelInfo.PT.W12, LabelInfo.LabelColor.YELLOW, LabelInfo.LabelColor.BLACK);
        // The media check replaces the user's size with that of the loaded 12 mm tape: index 3,
        // shown as 0.47". It also stores the tape colour, YELLOW.
        checkMedia();
        assertEquals("3", mPrefs.getString("paperSize", ""));
        assertEquals("0.47\"", size.getSummary());
        assertEquals("YELLOW", mPrefs.getString("labelColor", ""));
        PrinterInfo printerInfo = Printer.getUserPrinterInfo();
        // The corrected copy count and the printer's address reach the printer info.
        assertEquals(49, printerInfo.numberOfCopies);
        assertEquals("127.0.0.1", printerInfo.ipAddress);
    }

    @Test
    public void cutOptionsFollowTheChoiceAndReachThePrinter() throws Exception {
        openSettings();
        mSettings.onPreferenceClick(mSettings.findPreference("cutOption"));
        CutOptions cutOptions = (CutOptions) AppStart.next(mSettings);
        ImageView picture = (ImageView) cutOptions.findViewById(R.id.imgv_cutoptions);
        // The picture follows the check boxes: co_pt_07 at first, then co_pt_06 once half cut and
        // chain printing are toggled.
        assertEquals(R.drawable.co_pt_07, shadowOf(picture.getDrawable()).getCreatedFromResId());
        cutOptions.findViewById(R.id.halfcut_checkbox).performClick();
        cutOptions.findViewById(R.id.chain_printing_checkbox).performClick();
        assertEquals(R.drawable.co_pt_06, shadowOf(picture.getDrawable()).getCreatedFromResId());
        leave(cutOptions);
        // Toggling half cut cleared it, and leaving the screen stored that.
        assertFalse(mPrefs.getBoolean("halfCut", true));

        checkMedia();
        PrinterInfo printerInfo = Printer.getUserPrinterInfo();
        // After the media check, the printer info has auto cut on, half cut off and no cut at the
        // end, following the toggled boxes.
        assertTrue(printerInfo.isAutoCut);
        assertFalse(printerInfo.isHalfCut);
        assertFalse(printerInfo.isCutAtEnd);
    }

    @Test
    public void heatShrinkTapeKeepsItsOwnCutOptions() throws Exception {
        openSettings();
        // Loading a heat-shrink tape and running the media check makes the cut options use their
        // own hs_ keys.
        mLabelPrinter.loadTape(LabelInfo.PT.HS_W12, LabelInfo.LabelColor.WHITE, LabelInfo.LabelColor.BLACK);
        checkMedia();
        mSettings.onPreferenceClick(mSettings.findPreference("cutOption"));
        CutOptions cutOptions = (CutOptions) AppStart.next(mSettings);
        CheckBox specialTape = (CheckBox) cutOptions.findViewById(R.id.special_tap_checkbox);
        TextView tips = (TextView) cutOptions.findViewById(R.id.txtv_hs_tape_tips);
        assertTrue(specialTape.isChecked());
        // While the special-tape box is ticked, auto cut is disabled. Unticking it shows the
        // heat-shrink tips and lets auto cut be ticked.
        assertFalse(cutOptions.findViewById(R.id.autocut_checkbox).isEnabled());
        specialTape.performClick();
        assertEquals(View.VISIBLE, tips.getVisibility());
        cutOptions.findViewById(R.id.autocut_checkbox).performClick();
        leave(cutOptions);
        // The changes land under the hs_ keys, and the plain specialTape key stays false.
        assertTrue(mPrefs.getBoolean("hs_autoCut", false));
        assertFalse(mPrefs.getBoolean("hs_specialTape", true));
        assertFalse(mPrefs.getBoolean("specialTape", false));
    }
}
