/*
 * Checks the home menu that a first start reaches: which activity each row starts and what it
 * writes to label_mode_select. It also covers the one-time printer choice through the device list,
 * the options menu, and the tips screen that comes before the editor only on the first
 * simple-label tap. Started activities are read from Robolectric's queue of started intents. For
 * that reason most tests first drain the device-list intent that the first start leaves there.
 */
package com.obvovan.ptouch.cablelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.obvovan.pns.connectionmanager.devicelist.DeviceListActivity;
import com.obvovan.ptouch.cablelabel.cablelabeltemplate.CableLabelTemplateCategorySelectionActivity;
import com.obvovan.ptouch.cablelabel.edit.EditActivity;
import com.obvovan.ptouch.cablelabel.guidance.TipsActivity;
import com.obvovan.ptouch.cablelabel.printersetting.PrinterSettingActivity;
import com.obvovan.ptouch.cablelabel.saveandhistory.SavedLabelOrPrintLogSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Test
    public void eachEntryOpensItsScreenWithItsLabelMode() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        ListView list = (ListView) home.findViewById(R.id.listv_selectitem);
        Class<?>[] screens = {TipsActivity.class, CableLabelTemplateCategorySelectionActivity.class,
                CableLabelTemplateCategorySelectionActivity.class, CableLabelTemplateCategorySelectionActivity.class,
                CableLabelTemplateCategorySelectionActivity.class, CableLabelTemplateCategorySelectionActivity.class,
                CableLabelTemplateCategorySelectionActivity.class, SavedLabelOrPrintLogSelectionActivity.class};
        // These are the expected label_mode_select values per row. The -1 of the first row equals
        // the read default, so that tap leaves no other mode behind. The last two rows expect 7
        // and then 6.
        int[] modes = {-1, 1, 2, 3, 4, 5, 7, 6};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        shadowOf(home).getNextStartedActivity(); // the printer list of the first start
        for (int i = 0; i < screens.length; i++) {
            // Calls the listener directly with position and id both i, and a null view is enough
            // for it.
            home.onItemClick(list, null, i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals(modes[i], prefs.getInt("label_mode_select", -1));
        }
    }

    @Test
    public void firstStartAsksForThePrinterOnce() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        choosePrinter(home);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // After the device-list result, the first-search counter reads 2 and auto length is
        // switched on.
        assertEquals(2, prefs.getInt("firstPrinterSearch", 0));
        assertTrue(prefs.getBoolean("autoLength", false));
        assertEquals("11", prefs.getString("paperSize", ""));
        // A second launch passes the splash and MainActivity. The home activity then starts
        // nothing new, so the printer list is not asked for again.
        Activity main = AppStart.next(AppStart.launch());
        AppStart.next(main);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void optionsMenuOpensInformationAndPrinterSettings() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        shadowOf(home).getNextStartedActivity(); // the printer list of the first start

        shadowOf(home).clickMenuItem(R.id.option_menu_information);
        assertEquals(InfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The length read below is 24 / 25.4 × 72 ≈ 68.03 pt.
        shadowOf(home).clickMenuItem(R.id.option_menu_setting);
        assertEquals(PrinterSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the default length, 24 mm, in points
        assertEquals(68.03f, PreferenceManager.getDefaultSharedPreferences(home).getFloat("LatestPaperLengthPt", 0), 0.01f);
    }

    /** Picks the P900W in the printer series list that the first start opens. */
    private static void choosePrinter(LauncherActivity home) throws Exception {
        Activity deviceList = AppStart.next(home);
        assertTrue(deviceList instanceof DeviceListActivity);
        // Sets a RESULT_OK series-type result naming one model, as the device list would after a
        // pick.
        deviceList.setResult(Activity.RESULT_OK, DeviceListActivity.createResult("SERIES", "", "", "", "PT-P900W", "", ""));
        deviceList.finish();
        AppStart.returnResult(deviceList, home);
    }

    @Test
    public void simpleLabelShowsTheTipsOnce() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        choosePrinter(home);
        ListView list = (ListView) home.findViewById(R.id.listv_selectitem);

        // The first tap on the simple-label row opens the tips screen. Confirming it and handing
        // its result back makes the launcher start the editor with FirstBoot true and mode 0.
        home.onItemClick(list, null, 0, 0);
        Activity tips = AppStart.next(home);
        AppStart.click(tips, R.id.tips_ok);
        AppStart.returnResult(tips, home);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("FirstBoot", false));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(home).getInt("label_mode_select", -1));

        // The second tap goes straight to the editor with FirstBoot false. The read defaults to
        // true, so a missing extra would fail the check.
        home.onItemClick(list, null, 0, 0);
        editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertFalse(editor.getBooleanExtra("FirstBoot", true));
    }
}
