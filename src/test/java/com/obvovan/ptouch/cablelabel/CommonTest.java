/*
 * Tests static helpers of Common under Robolectric. They cover mode-to-title and mode-to-folder
 * mapping, display names taken from template and saved-label paths, copying, filtering and
 * recursive deletion of files, the message shown before a permission request, and a progress
 * dialog carried across stop and start of activities. AboutActivity is built only to host the
 * dialogs.
 */
package com.obvovan.ptouch.cablelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void labelModesMatchTheHomeMenuAndTheContentFolders() {
        Application app = RuntimeEnvironment.getApplication();
        // Two parallel arrays indexed by mode 0 to 7; modes 0 and 6 expect an empty folder name.
        int[] titles = {R.string.simple_label_heatshrink_tube, R.string.faceplate, R.string.cable_wrap, R.string.cable_flag,
                R.string.patch_panel, R.string.punch_down_block, R.string.saved_labels_print_log, R.string.symbol_block};
        String[] folders = {"", "Faceplate", "CableWrap", "CableFlag", "PatchPanel", "PunchDownBlock", "", "DangerCausionSign"};
        for (int mode = 0; mode < titles.length; mode++) {
            assertEquals(app.getString(titles[mode]), app.getString(Common.getSelectedTitle(mode)));
            assertEquals(folders[mode], Common.getSelectedLabelMode(mode));
        }
    }

    @Test
    public void displayNameOfTemplatesAndSavedLabels() {
        // With 0 the first comma-separated field of the file name is expected, with 1 the second.
        // A name with no commas gives an empty string.
        assertEquals("Port 1", Common.getDisplayName(Common.ROOT_PATH + "cableLabelTemplate/Faceplate/3/Port 1,C01,2_1.lbx", 0));
        assertEquals("Port 1", Common.getDisplayName(Common.ROOT_PATH + "save/cableLabelTemplate/Faceplate,Port 1,C01,2_20240101.lbx", 1));
        assertEquals("simpleLabel", Common.getDisplayName(Common.ROOT_PATH + "save/simpleLabel/simpleLabel,simpleLabel,null,null_1.lbx", 0));
        assertEquals("", Common.getDisplayName("noname.lbx", 0));
    }

    @Test
    public void filesAreCopiedFilteredAndDeletedWithTheirFolders() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/b");
        dir.mkdirs();
        File lbx = new File(dir, "x,1,1_.lbx");
        lbx.createNewFile();
        new File(dir, "x,1,1_.png1").createNewFile();
        // The filter keeps the .lbx file and drops the file sharing its stem with another
        // extension, so the count is 1.
        assertEquals(1, dir.listFiles(Common.LBX_FILENAME_FILTER).length);

        assertTrue(Common.copyFile(lbx.getPath(), new File(dir, "y.lbx").getPath()));
        // copyFile reports a missing source as false.
        assertFalse(Common.copyFile(new File(dir, "none.lbx").getPath(), new File(dir, "z.lbx").getPath()));

        // Deleting "a" must remove its subfolder "b" and every file in it.
        Common.deleteFile(dir.getParentFile());
        assertFalse(dir.getParentFile().exists());
    }

    @Test
    public void deniedPermissionIsAskedForAfterTheMessage() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        // A denied permission returns false and shows an alert with the given message. Pressing
        // its positive button requests the permission with request code 2, the last argument.
        // AppStart.idle runs the queued main-thread work first.
        assertFalse(Common.checkAndShowPermissionMessage(activity, Manifest.permission.CAMERA, R.string.no_camera_permission, 2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void progressDialogComesBackOnTheRestartedScreen() {
        Activity first = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Common.progressDialog(first, R.string.printing);
        ProgressDialog shown = (ProgressDialog) ShadowDialog.getLatestDialog();

        // Stopping hides the dialog, and starting another activity shows it again there. Once
        // progressDialogClose has run, a later start shows nothing.
        Common.progressDialogOnStop();
        assertFalse(shown.isShowing());
        Activity second = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Common.progressDialogOnStart(second);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Common.progressDialogClose();
        Common.progressDialogOnStart(second);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
