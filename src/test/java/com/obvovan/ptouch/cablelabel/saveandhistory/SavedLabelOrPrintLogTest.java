/*
 * Covers saved labels and the print log from the app's start. home answers the first run's printer
 * search with a fixed Wi-Fi result, so the rest of each test has a chosen printer. The helpers
 * then edit the home menu's simple label, save it through the editor's menu, and print it to a
 * LabelPrinter started in the test's temporary folder. They also open row 0 (saved labels) or row
 * 1 (print log) of the home menu entry at position 7. The tests read the open label through
 * EditActivity's static mLbx field and check the list rows, the files under Common.ROOT_PATH and
 * the print logs that ContentServer received.
 */
package com.obvovan.ptouch.cablelabel.saveandhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.pns.labelmanager.Util;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.BrCableLabelApp;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.LabelItem;
import com.obvovan.ptouch.cablelabel.LauncherActivity;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.edit.EditActivity;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface;
import com.obvovan.ptouch.cablelabel.guidance.TipsActivity;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.standin.ContentServer;
import com.obvovan.standin.LabelPrinter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Saved labels and the print log from the app's start: the editor saves and prints labels, the
 * home menu's "saved labels / print log" lists them and opens them in the editor again. The
 * printer stand-in is the one of the first start's choice, at 127.0.0.1 with its own MAC.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedLabelOrPrintLogTest {
    /**
     * The LabelPrinter in each test writes its jobs here, so the job file a test waits for is new
     * to that test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private static LauncherActivity home() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        // The launcher's first start asks for a printer search. Answering it directly with
        // RESULT_OK stores a Wi-Fi printer with its model and MAC, without going through the
        // device list.
        Intent search = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("Response", 1)
                .putExtra("ConnctionKind", "WIFI").putExtra("IPAddress", "127.0.0.1")
                .putExtra("ModelName", "PT-E550W").putExtra("MacAddress", "02:00:00:00:91:00"));
        // Runs pending work so the stored choice is in place before the caller goes on.
        AppStart.idle();
        return home;
    }

    /** The simple label of the home menu (after the tips) with the text typed in. */
    private static EditActivity editSimpleLabel(LauncherActivity home, String text) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.listv_selectitem);
        // Position 0 of the home menu is the simple label.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity next = AppStart.next(home);
        // The tips screen may come first; when it does, it is dismissed and the editor is taken
        // from the next start.
        if (next instanceof TipsActivity) {
            AppStart.click(next, R.id.tips_ok);
            AppStart.returnResult(next, home);
            next = AppStart.next(home);
        }
        ((EditText) next.findViewById(R.id.edt_label)).setText(text);
        // Lets the editor handle the text change before the label is saved or printed.
        AppStart.idle();
        return (EditActivity) next;
    }

    /** Row 0 (the saved labels) or row 1 (the print log) of the home menu's last entry. */
    private static SavedLabelOrPrintLogBaseActivity openList(LauncherActivity home, int row) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.listv_selectitem);
        list.performItemClick(list.getAdapter().getView(7, null, list), 7, 0);
        Activity choice = AppStart.next(home);
        ListView rows = ((SavedLabelOrPrintLogSelectionActivity) choice).getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        return (SavedLabelOrPrintLogBaseActivity) AppStart.next(choice);
    }

    /** Taps a row of the list; returns the editor it opens. */
    private static EditActivity open(SavedLabelOrPrintLogBaseActivity list, int row) throws Exception {
        ListView listView = list.getListView();
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, 0);
        return (EditActivity) AppStart.next(list);
    }

    /** "Save" of the editor's menu. */
    private static void save(EditActivity edit) {
        // Opens the overflow menu, then clicks its first item, Save, through the popup's listener.
        edit.onClickedOverMenu(edit.findViewById(R.id.edit_menu));
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        AppStart.idle();
        // The toast confirms the save finished before the caller goes on.
        assertEquals(edit.getString(R.string.SaveCompletionMsg), ShadowToast.getTextOfLatestToast());
    }

    /** Taps print and waits until the editor has the answer of the printer stand-in's job. */
    private static void print(EditActivity edit, File job) throws Exception {
        BrCableLabelApp.lastClick = 0;
        AppStart.click(edit, R.id.bt_edit_print);
        // Waits for at most 300 rounds of 50 ms, about 15 seconds, running pending work each
        // round. It stops once the printer has written the job file and the app no longer reports
        // printing.
        for (int i = 0; i < 300 && (!job.exists() || Common.getIsPrinting()); i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        assertTrue(job.exists());
        // One more run delivers what the app does after printing ends.
        AppStart.idle();
    }

    /** From the app's start, saves the simple labels "CAB-01" and "CAB-02"; the saved labels. */
    private static SavedLabelOrPrintLogBaseActivity saveTwoLabels() throws Exception {
        LauncherActivity home = home();
        EditActivity edit = editSimpleLabel(home, "CAB-01");
        save(edit);
        edit.finish();
        save(editSimpleLabel(home, "CAB-02"));
        // Saved labels are listed newest first, so row 0 of this list is CAB-02.
        return openList(home, 0);
    }

    /** A long press on the row; answers its delete dialog with the button. */
    private static void longPressAndAnswer(SavedLabelOrPrintLogBaseActivity list, int row, int button) {
        ListView listView = list.getListView();
        // Calls the long-click listener directly with the row's view, passing the row as both
        // position and id.
        listView.getOnItemLongClickListener().onItemLongClick(listView,
                listView.getAdapter().getView(row, null, listView), row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.dialog_delete_label), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the row; the positive button deletes it along with its files.
        dialog.getButton(button).performClick();
        AppStart.idle();
    }

    private static LBXFileWrapper label() throws Exception {
        // mLbx is static, hence get(null); it holds the label the editor last opened.
        Field field = EditActivity.class.getDeclaredField("mLbx");
        field.setAccessible(true);
        return (LBXFileWrapper) field.get(null);
    }

    private static String labelText() throws Exception {
        // For the labels in these tests, the first object is the text object.
        return LBXObjectExtendMethod.getTextString(label().getObjectList()[0]);
    }

    @Test
    public void twoSavedLabelsAreListedNewestFirstWithPreviewsAndOneOpensAsSavedAndPrints() throws Exception {
        LabelPrinter printer = new LabelPrinter(mFolder.getRoot());
        printer.start();
        try {
            SavedLabelOrPrintLogBaseActivity list = saveTwoLabels();
            assertEquals(list.getString(R.string.saved_labels), list.getTitle());
            assertEquals(2, list.getListAdapter().getCount());
            // Scans the middle row of each preview: any pixel that is not pure white counts as
            // ink, so a blank preview fails.
            for (int i = 0; i < 2; i++) {
                LabelItem item = list.getListAdapter().getItem(i);
                // the preview is drawn from the label: its middle row holds ink
                int ink = 0;
                for (int x = 0; x < item.mBitmap.getWidth(); x++) {
                    ink += item.mBitmap.getPixel(x, item.mBitmap.getHeight() / 2) != Color.WHITE ? 1 : 0;
                }
                assertTrue(item.mLbxFilePath, ink > 0);
                // The preview image is also kept on disk, at mImageFilePath.
                assertTrue(new File(item.mImageFilePath).exists());
            }
            EditActivity saved = open(list, 0);
            // Row 0 is the newer save.
            assertEquals("CAB-02", labelText());

            // The printer writes its first job as job-1.png in its folder, and print waits for
            // that file.
            print(saved, new File(mFolder.getRoot(), "job-1.png"));
        } finally {
            printer.stop();
        }
    }

    @Test
    public void aLongPressedRowIsDeletedWithItsFileAndPreviewsOnOkAndKeptOnCancel() throws Exception {
        SavedLabelOrPrintLogBaseActivity list = saveTwoLabels();
        LabelItem item = list.getListAdapter().getItem(0);

        // Cancel leaves both rows.
        longPressAndAnswer(list, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list.getListAdapter().getCount());
        longPressAndAnswer(list, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getListAdapter().getCount());
        // OK removes the row together with its label file and its preview image, which leaves
        // CAB-01 at row 0.
        assertFalse(new File(item.mLbxFilePath).exists());
        assertFalse(new File(item.mImageFilePath).exists());
        open(list, 0);
        assertEquals("CAB-01", labelText());
    }

    @Test
    public void aPrintedLabelIsLoggedWithItsDateAndOpensAsPrinted() throws Exception {
        LabelPrinter printer = new LabelPrinter(mFolder.getRoot());
        printer.start();
        try {
            // The content server is started before printing, so the print log can be sent to it.
            ContentServer.start();
            LauncherActivity home = home();
            print(editSimpleLabel(home, "LOG-1"), new File(mFolder.getRoot(), "job-1.png"));

            SavedLabelOrPrintLogBaseActivity list = openList(home, 1);
            assertEquals(list.getString(R.string.print_log), list.getTitle());
            assertEquals(1, list.getListAdapter().getCount());
            String path = list.getListAdapter().getItem(0).mLbxFilePath;
            // The part of the log file name after its last underscore must start with today's date
            // in yyyyMMdd form.
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            assertTrue(path, path.substring(path.lastIndexOf('_') + 1).startsWith(today));
            ListView listView = list.getListView();
            String shown = ((TextView) listView.getAdapter().getView(0, null, listView)
                    .findViewById(R.id.lli_label_text)).getText().toString();
            // The row text starts with today's date in the device's short date format.
            assertTrue(shown, shown.startsWith(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date())));
            open(list, 0);
            assertEquals("LOG-1", labelText());

            // The print log reached the content server with the printer and the 24 mm tape.
            List<JSONObject> logs = ContentServer.getPrintLogs();
            assertEquals(1, logs.size());
            JSONObject log = logs.get(0);
            // A simple label is logged with the content name simpleLabel written twice and joined
            // by a comma, one copy, and the chosen printer's model and MAC. The log also carries
            // the loaded tape's type, its 24 mm width and its id.
            assertEquals("simpleLabel,simpleLabel", log.getString("contentName"));
            assertEquals(1, log.getInt("printCount"));
            assertEquals("PT-E550W", log.getString("printerName"));
            assertEquals("02:00:00:00:91:00", log.getString("printerId"));
            assertEquals("W24", log.getString("paperType"));
            assertEquals(24, log.getInt("paperLength"));
            assertEquals(String.valueOf(LabelInfo.PT.W24.getId()), log.getString("paperId"));
        } finally {
            ContentServer.stop();
            printer.stop();
        }
    }

    @Test
    public void withNothingSavedOrPrintedBothListsOpenEmpty() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        // The first start's printer search is taken off the queue and left unanswered, so no
        // printer is chosen.
        shadowOf(home).getNextStartedActivity(); // the printer list of the first start
        for (int row = 0; row < 2; row++) {
            SavedLabelOrPrintLogBaseActivity list = openList(home, row);
            assertEquals(0, list.getListAdapter().getCount());
            // An empty list must stay open rather than finish.
            assertFalse(list.isFinishing());
        }
    }

    /**
     * A template saved from its category ("Faceplate,<name>") is listed under its name, opens as a
     * template, and is saved and logged again under the same name, id and version; its log has
     * the width of its portrait 12 mm tape.
     */
    @Test
    public void savedTemplateKeepsItsTypeNameIdAndVersion() throws Exception {
        LabelPrinter printer = new LabelPrinter(mFolder.getRoot());
        // A 12 mm tape, so that the logged width differs from the 24 mm of the other print test.
        printer.loadTape(LabelInfo.PT.W12, LabelInfo.LabelColor.WHITE, LabelInfo.LabelColor.BLACK);
        printer.start();
        try {
            ContentServer.start();
            LauncherActivity home = home();
            File template = mFolder.newFile("template.lbx");
            // A minimal portrait template holding one text object; tapeWidthPt 34.02 is 12 mm,
            // since 12 × 72 / 25.4 = 34.02.
            Files.write(template.toPath(), ("<label version=\"1\" tapeWidthPt=\"34.02\" lengthPt=\"85.04\""
                    + " orientation=\"portrait\" autoLength=\"false\" printerModel=\"PT_E550W\" labelName=\"W12\""
                    + " align=\"LEFT\" labelColor=\"ffffff\" inkColor=\"000000\" marginXPt=\"0.0\" marginYPt=\"0.0\">"
                    + "<object type=\"Text\" name=\"\" x=\"12.0\" y=\"10.0\" w=\"10.0\" h=\"20.0\" font=\"brussels_b\""
                    + " size=\"8pt\" bold=\"false\" italic=\"false\" align=\"CENTER\">P1</object></label>").getBytes("UTF-8"));
            LBXFileWrapper lbx = new LBXFileWrapper(home.getResources().getDisplayMetrics(),
                    LBXFileWrapper.LabelType.LABELTYPE_TEMPLATE);
            // open returns false if the file cannot be read as a label.
            assertTrue(lbx.open(template.getPath()));
            // Saved in the template folder with type and name "Faceplate,Port 1", id FP0101 and
            // version 2; these form the file name prefix checked below.
            assertTrue(Common.save(lbx, Common.SAVE_CABLE_LABEL_TEMPLATE, "Faceplate,Port 1", "FP0101", "2"));

            SavedLabelOrPrintLogBaseActivity list = openList(home, 0);
            ListView listView = list.getListView();
            View row = listView.getAdapter().getView(0, null, listView);
            // The row shows only the name after the category comma, on its first line.
            assertTrue(((TextView) row.findViewById(R.id.lli_label_text)).getText().toString().startsWith("Port 1\n"));
            EditActivity edit = open(list, 0);
            // The reopened label keeps the template type, so a save goes back to the template
            // folder.
            assertEquals(Util.Type.CableLabelTemplate, EditActivity.getType());
            save(edit);
            print(edit, new File(mFolder.getRoot(), "job-1.png"));

            String[] saved = new File(Common.ROOT_PATH + Common.SAVE_CABLE_LABEL_TEMPLATE).list(Common.LBX_FILENAME_FILTER);
            String[] logged = new File(Common.ROOT_PATH + Common.HISTORY_CABLE_LABEL_TEMPLATE).list(Common.LBX_FILENAME_FILTER);
            // The second save adds a new file instead of replacing the first, and the print adds
            // one log file. All three names keep the type, name, id and version before the
            // underscore.
            assertEquals(2, saved.length);
            assertEquals(1, logged.length);
            for (String name : new String[] {saved[0], saved[1], logged[0]}) {
                assertTrue(name, name.startsWith("Faceplate,Port 1,FP0101,2_"));
            }
            JSONObject log = ContentServer.getPrintLogs().get(0);
            // The portrait template is logged with its 12 mm tape width and the W12 id.
            assertEquals(12, log.getInt("paperLength"));
            assertEquals(String.valueOf(LabelInfo.PT.W12.getId()), log.getString("paperId"));
        } finally {
            ContentServer.stop();
            printer.stop();
        }
    }

    /** A saved template that names no printer model or tape opens on the chosen printer. */
    @Test
    public void savedTemplateWithoutAModelOpensOnTheChosenPrinter() throws Exception {
        LauncherActivity home = home();
        // Writes a template file directly, using the naming the list reads: type, name, id and
        // version, then an underscore and a suffix.
        File folder = new File(Common.ROOT_PATH + Common.SAVE_CABLE_LABEL_TEMPLATE);
        folder.mkdirs();
        // This label names neither a printer model nor a tape.
        Files.write(new File(folder, "Faceplate,Port 1,FP0101,1_20240101.lbx").toPath(), ("<label version=\"1\""
                + " tapeWidthPt=\"68.03\" lengthPt=\"85.04\" orientation=\"landscape\" autoLength=\"false\"></label>")
                .getBytes("UTF-8"));

        EditActivity edit = open(openList(home, 0), 0);
        // The editor stays open and uses the printer chosen at start, whose address getDecodeData
        // returns.
        assertFalse(edit.isFinishing());
        assertEquals("127.0.0.1", ConnectionManagerInterface.getDecodeData(edit).getIpAddress());
    }

    /** A saved label that names its printer model opens before any printer is chosen. */
    @Test
    public void savedLabelOpensWithNoPrinterChosen() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        // No printer is chosen here: the search started on the first run is taken off the queue
        // and left unanswered.
        shadowOf(home).getNextStartedActivity(); // the printer list of the first start, left
        File folder = new File(Common.ROOT_PATH + Common.SAVE_SIMPLE_LABEL);
        folder.mkdirs();
        // Unlike the template above, this label names its model and tape, and it must open in the
        // editor even though no printer has been chosen.
        Files.write(new File(folder, "simpleLabel,simpleLabel,null,null_20240101.lbx").toPath(), ("<label"
                + " version=\"1\" tapeWidthPt=\"68.03\" lengthPt=\"85.04\" orientation=\"landscape\" autoLength=\"false\""
                + " printerModel=\"PT_E550W\" labelName=\"W24\"><object type=\"Text\" name=\"\" x=\"12.0\" y=\"10.0\""
                + " w=\"30.0\" h=\"20.0\" font=\"brussels_b\" size=\"8pt\">CAB-01</object></label>").getBytes("UTF-8"));

        EditActivity edit = open(openList(home, 0), 0);
        assertFalse(edit.isFinishing());
        assertEquals("CAB-01", labelText());
    }
}
