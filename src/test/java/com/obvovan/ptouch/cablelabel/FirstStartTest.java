/*
 * Drives the first start through the AppStart helpers and checks what it leaves on disk and in
 * settings. A second start is expected to pass the splash to MainActivity and then to the
 * launcher, without rebuilding the contents. Refusing the EULA, and each of the two storage
 * failures, is expected to finish the splash before any content is written.
 */
package com.obvovan.ptouch.cablelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartShowsTheEulaAndBuildsTheContent() throws Exception {
        LauncherActivity home = AppStart.toLauncher();

        // The home menu list holds eight rows, and HomeMenuTest maps each one to the screen it
        // opens.
        assertEquals(8, ((ListView) home.findViewById(R.id.listv_selectitem)).getAdapter().getCount());
        assertTrue(BrCableLabelApp.getInstance().isEulaAgreed());
        assertEquals("1.0.0", PreferenceManager.getDefaultSharedPreferences(home).getString("unzipped_contents_version", ""));
        // A non-empty simple-label file shows that the bundled contents were unpacked, not only
        // that folders were made.
        assertTrue(new File(Common.SIMPLE_LABEL_FILE_PATH).length() > 0);
        for (String dir : new String[] {Common.HISTORY_SIMPLE_LABEL, Common.HISTORY_CABLE_LABEL_TEMPLATE,
                Common.SAVE_SIMPLE_LABEL, Common.SAVE_CABLE_LABEL_TEMPLATE, "cableLabelTemplate"}) {
            // The folder name is the failure message, so a missing folder names itself.
            assertTrue(dir, new File(Common.ROOT_PATH + dir).isDirectory());
        }
        assertTrue(new File(Common.FONTPATH + "brussels_b.ttf").length() > 0);
        assertTrue(new File(Common.FONTPATH + "ptmdingbats4.otf").length() > 0);
        assertTrue(new File(Common.FRAMEPATH + "frmthick2.bmp").length() > 0);
        assertTrue(new File(Common.FRAMEPATH + ".nomedia").exists());
    }

    @Test
    public void secondStartSkipsTheEulaAndTheRebuild() throws Exception {
        AppStart.toLauncher();
        // This file is planted after the first start, so a rebuild on the second start would
        // remove it; the exists check afterwards catches that.
        File template = new File(Common.ROOT_PATH + "cableLabelTemplate/Faceplate/1/a,1,1_1.lbx");
        template.getParentFile().mkdirs();
        template.createNewFile();

        // With the EULA already agreed, the splash goes to MainActivity instead of the EULA
        // screen.
        Activity main = AppStart.next(AppStart.launch());

        assertTrue(main instanceof MainActivity);
        assertTrue(template.exists());
        assertTrue(AppStart.next(main) instanceof LauncherActivity);
    }

    @Test
    public void decliningTheEulaClosesTheApp() throws Exception {
        AppStart.phone();
        Activity splash = AppStart.launch();
        Activity eula = AppStart.next(splash);

        AppStart.click(eula, R.id.eula_disagree);
        // The refusal reaches the splash only as the EULA screen's result, so that result is
        // handed back before the splash is checked.
        AppStart.returnResult(eula, splash);

        assertTrue(splash.isFinishing());
        assertFalse(BrCableLabelApp.getInstance().isEulaAgreed());
        assertFalse(new File(Common.SIMPLE_LABEL_FILE_PATH).exists());
    }

    @Test
    public void startStopsWithoutStorage() throws Exception {
        AppStart.phone();
        // Registers 100 free and 100 available blocks out of 1 << 20 for external storage, and the
        // start must report that as full storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100, 100);
        assertStopsWith(R.string.storage_full);

        AppStart.phone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertStopsWith(R.string.no_memory_card_found);
    }

    /**
     * Launches the app and expects the latest alert to show the given message. It then presses the
     * positive button, lets queued work run, and expects the splash to be finishing.
     */
    private static void assertStopsWith(int msgId) throws Exception {
        Activity splash = AppStart.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(msgId), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(splash.isFinishing());
    }
}
