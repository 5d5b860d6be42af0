/*
 * Runs the cable-label template download against ContentServer, which setUp starts and tearDown
 * stops around every test. Templates are stored under
 * ROOT_PATH/cableLabelTemplate/group/categoryId, in .lbx files named from the shown name, content
 * id, version and date. The helpers build on each other: home() gives the launcher once the first
 * download is done, openTemplates walks to a group's first category list, and sync presses the
 * sync item and waits. Several tests attach an Observer to CloudDownloader to change the server or
 * the folders in the middle of a sync, and to record what the downloader reports. Some updates
 * arrive while the test thread is blocked waiting for them.
 */
package com.obvovan.ptouch.cablelabel.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.pns.connectionmanager.constant.ConnectionManagerConstants;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.CategorySelectionActivity;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.LabelItem;
import com.obvovan.ptouch.cablelabel.LauncherActivity;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.cablelabeltemplate.CableLabelTemplateSelectionActivity;
import com.obvovan.ptouch.cablelabel.edit.EditActivity;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface;
import com.obvovan.ptouch.cablelabel.printersetting.EsPrinterConnectInfo;
import com.obvovan.ptouch.escloud.EsCloudConnection;
import com.obvovan.standin.ContentServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cable-label templates from the app's start, with the content server stand-in running:
 * first download, the screens down to the editor, sync, failures, print-log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTemplatesTest {
    private static final String TEMPLATES = "cableLabelTemplate";
    /**
     * These are ContentServer's source template files, read to compare downloaded and working
     * copies byte for byte.
     */
    private static final File SERVER_TEMPLATES = new File("stubs/server/templates");

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    /** The home menu of a first start, once its download has finished and without the printer list it opens. */
    private static LauncherActivity home() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        // Waits for the first start's downloads so every category folder is filled before a test
        // reads it.
        AppStart.downloaded(home);
        // Discards the device-list intent, so the next started activity is the one the test
        // triggers.
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    private static File folder(String group, String categoryId) {
        return new File(Common.ROOT_PATH + TEMPLATES + File.separator + group + File.separator + categoryId);
    }

    private static String[] templates(File categoryFolder) {
        // Only names passing the .lbx filter are kept. File.list returns null for a missing
        // folder, and the sort would then throw a NullPointerException.
        String[] names = categoryFolder.list(Common.LBX_FILENAME_FILTER);
        // Sorted because File.list promises no order, which keeps indexes 0 and 1 stable.
        Arrays.sort(names);
        return names;
    }

    /** Home menu → the group at the given row → its first category: the template list. */
    private static ListActivity openTemplates(LauncherActivity home, int row) throws Exception {
        // In these tests, row 1 is the faceplate group, row 2 the cable wraps and row 3 the cable
        // flags, and each opens a category ListActivity.
        shadowOf((ListView) home.findViewById(R.id.listv_selectitem)).performItemClick(row);
        ListActivity categories = (ListActivity) AppStart.next(home);
        shadowOf(categories.getListView()).performItemClick(0);
        ListActivity templates = (ListActivity) AppStart.next(categories);
        // Lets the template list's queued loading run before the caller reads its adapter.
        AppStart.idle();
        return templates;
    }

    private static void sync(Activity templates) throws Exception {
        // Menu.FIRST + 1, which is 2, is the sync item's id, and AppStart.downloaded then waits
        // for the sync to end.
        shadowOf(templates).clickMenuItem(Menu.FIRST + 1);
        AppStart.downloaded(templates);
    }

    @Test
    public void firstStartDownloadsEveryCategoryAndTemplate() throws Exception {
        home();

        // Each entry gives the group folder, category id, shown name and English name, and each of
        // the six categories must hold two templates.
        String[][] categories = {{"Faceplate", "FP01", "Faceplate ports", "FP_Port"}, {"CableWrap", "CW01", "Cable wraps", "CW_Wrap"},
                {"CableFlag", "CF01", "Cable flags", "CF_FLe"}, {"PatchPanel", "PP01", "Patch panels", "PP_Panel"},
                {"PunchDownBlock", "PB01", "Punch-down blocks", "PB_Block"}, {"DangerCausionSign", "DC01", "Danger and caution signs", "DC_Sign"}};
        for (String[] category : categories) {
            File folder = folder(category[0], category[1]);
            assertEquals(category[2], CategorySynchronizer.getCategoryName(folder));
            assertEquals(category[3], CategorySynchronizer.getEngCategoryName(folder));
            assertEquals(2, templates(folder).length);
        }
        String[] faceplates = templates(folder("Faceplate", "FP01"));
        // A freshly downloaded name is the shown name, content id and version, then an eight-digit
        // date and an underscore before .lbx.
        assertTrue(faceplates[0], faceplates[0].matches("Faceplate 1 port,FP0101,1_\\d{8}_\\.lbx"));
        assertTrue(faceplates[1], faceplates[1].matches("Faceplate 2 ports,FP0102,1_\\d{8}_\\.lbx"));
        // The stored file must be the server's file, unchanged.
        assertArrayEquals(Files.readAllBytes(new File(SERVER_TEMPLATES, "FP0102.lbx").toPath()),
                Files.readAllBytes(new File(folder("Faceplate", "FP01"), faceplates[1]).toPath()));
    }

    @Test
    public void homeMenuToCategoriesToTemplatesToTheEditor() throws Exception {
        LauncherActivity home = home();
        // A saved Wi-Fi printer record at the loopback address is stored through saveEncodeData
        // before any screen is opened.
        EsPrinterConnectInfo printer = new EsPrinterConnectInfo();
        printer.setModelName(ConnectionManagerConstants.MODELNAME_PT_E550W);
        printer.setPrinterName(ConnectionManagerConstants.MODELNAME_PT_E550W);
        printer.setPort("WIFI");
        printer.setIpAddress("127.0.0.1");
        ConnectionManagerInterface.saveEncodeData(home, printer);

        // Row 3 of the home menu is the cable flag: its one category, new until it is tapped.
        shadowOf((ListView) home.findViewById(R.id.listv_selectitem)).performItemClick(3);
        ListActivity categories = (ListActivity) AppStart.next(home);
        assertEquals(1, categories.getListAdapter().getCount());
        View row = categories.getListAdapter().getView(0, null, categories.getListView());
        assertEquals("Cable flags", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
        // The new mark shows before the category is tapped.
        assertEquals(View.VISIBLE, row.findViewById(R.id.category_new_mark).getVisibility());

        shadowOf(categories.getListView()).performItemClick(0);
        ListActivity templates = (ListActivity) AppStart.next(categories);
        AppStart.idle();
        assertTrue(templates instanceof CableLabelTemplateSelectionActivity);
        // Opening the category writes the tapped-marker file into its folder, and isNewCategory
        // reads false from then on.
        assertTrue(new File(folder("CableFlag", "CF01"), CategorySynchronizer.THIS_CATEGORY_WAS_TAPPED).exists());
        assertFalse(CategorySynchronizer.isNewCategory(folder("CableFlag", "CF01")));
        // The old template has no mark, the one released days ago has; both have previews.
        assertEquals(2, templates.getListAdapter().getCount());
        // These are the expected new-mark visibilities by sorted index: hidden for the first
        // template, shown for the second.
        int[] marks = {View.GONE, View.VISIBLE};
        for (int i = 0; i < 2; i++) {
            LabelItem item = (LabelItem) templates.getListAdapter().getItem(i);
            // Each row must have a loaded preview bitmap of positive width.
            assertTrue(item.mBitmap.getWidth() > 0);
            View template = templates.getListAdapter().getView(i, null, templates.getListView());
            assertEquals(marks[i], template.findViewById(R.id.lli_new_mark).getVisibility());
        }

        // The editor opens the working copy of the tapped template.
        shadowOf(templates.getListView()).performItemClick(1);
        assertTrue(AppStart.next(templates) instanceof EditActivity);
        // The working copy at getTempLbxFilePath must hold the tapped template's exact bytes.
        assertArrayEquals(Files.readAllBytes(new File(SERVER_TEMPLATES, "CF0102.lbx").toPath()),
                Files.readAllBytes(new File(Common.getTempLbxFilePath(templates)).toPath()));
        assertEquals("CF_FLe", CategorySelectionActivity.getSelectedEngCategoryName());
        // Once opened, the template's file name has no underscore before .lbx, unlike the freshly
        // downloaded names of the first test.
        assertTrue(templates(folder("CableFlag", "CF01"))[1].matches("Flag 18 mm,CF0102,1_\\d{8}\\.lbx"));
    }

    @Test
    public void syncReplacesAChangedTemplateAndRemovesADroppedOne() throws Exception {
        ListActivity templates = openTemplates(home(), 1);
        // Before the sync, the server raises FP0101 to version 2 and drops FP0102.
        ContentServer.setVersion("FP0101", "2");
        ContentServer.drop("FP0102");

        sync(templates);
        String[] names = templates(folder("Faceplate", "FP01"));
        // Two files before the sync leave one after it. The version 1 file of FP0101 is replaced
        // by a version 2 name, FP0102's file is deleted, and the list shrinks to one row.
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("Faceplate 1 port,FP0101,2_\\d{8}_\\.lbx"));
        assertEquals(1, templates.getListAdapter().getCount());
    }

    @Test
    public void withoutServerOrNetworkTheListSaysSoAndKeepsItsTemplates() throws Exception {
        ListActivity templates = openTemplates(home(), 1);
        String[] names = templates(folder("Faceplate", "FP01"));

        ContentServer.stop();
        // A stopped server and a missing active network each give their own toast. Neither changes
        // the stored files, the two list rows or the open screen.
        sync(templates);
        assertEquals(templates.getString(R.string.could_not_find_the_server), ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) templates.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sync(templates);
        assertEquals(templates.getString(R.string.please_connect_to_a_network), ShadowToast.getTextOfLatestToast());

        assertArrayEquals(names, templates(folder("Faceplate", "FP01")));
        assertEquals(2, templates.getListAdapter().getCount());
        assertFalse(templates.isFinishing());
    }

    @Test
    public void aTemplateWhoseCategoryFolderIsGoneFailsOnce() throws Exception {
        ListActivity templates = openTemplates(home(), 1);
        final List<String> statuses = new ArrayList<String>();
        CloudDownloader.getInstance(templates).addObserver(new Observer() {
            public void update(Observable downloader, Object data) {
                CloudDownloader.DownloadInfo info = (CloudDownloader.DownloadInfo) data;
                // The list-level update for FP01 carries no content info. Deleting the folder at
                // that point leaves the two queued templates with nowhere to be stored.
                if ("FP01".equals(info.categoryId) && info.getContentInfo() == null) {
                    // Its list has queued the templates; then a file manager removes the folder.
                    Common.deleteFile(folder("Faceplate", "FP01"));
                } else {
                    statuses.add(info.status.name());
                }
            }
        });

        sync(templates);
        // Each of the two templates reports ServerError once, not repeatedly, and the sync still
        // reaches Finish.
        assertEquals("[ServerError, ServerError, Finish]", statuses.toString());
    }

    @Test
    public void aSyncAgainListsNoTemplateTheServerDropped() throws Exception {
        ListActivity templates = openTemplates(home(), 1);
        final CloudDownloader downloader = CloudDownloader.getInstance(templates);
        final CountDownLatch bothIn = new CountDownLatch(1);
        final CountDownLatch syncedAgain = new CountDownLatch(1);
        final List<String> listed = new ArrayList<String>();
        downloader.addObserver(new Observer() {
            public void update(Observable o, Object data) {
                EsCloudConnection.ContentInfo content = ((CloudDownloader.DownloadInfo) data).getContentInfo();
                // The count check lets this block run only on the first FP0102 update.
                if (bothIn.getCount() > 0 && content != null && content.contentId.equals("FP0102")) {
                    // Both templates are in: the server drops one, the user syncs again.
                    ContentServer.drop("FP0102");
                    bothIn.countDown();
                    try {
                        // Holds the notifying thread until the test has pressed sync again, so the
                        // second sync starts while the first is still delivering.
                        syncedAgain.await();
                    } catch (InterruptedException e) {
                    }
                }
                // The contents that the template screen shows as still coming
                listed.clear();
                // Recomputed on every update, so after the last update it holds what the
                // downloader still lists for FP01.
                for (EsCloudConnection.ContentInfo info : downloader.getContentsList(TEMPLATES, "Faceplate", "FP01")) {
                    listed.add(info.contentId);
                }
            }
        });

        shadowOf(templates).clickMenuItem(Menu.FIRST + 1);
        assertTrue(bothIn.await(10, TimeUnit.SECONDS));
        // Runs what the first sync posted to the main looper before the second sync is requested.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(templates).clickMenuItem(Menu.FIRST + 1);
        // The held observer is released only after the second sync has been asked for.
        syncedAgain.countDown();
        AppStart.downloaded(templates);
        // Only FP0101 remains listed: the dropped FP0102 must not come back from the first sync's
        // queue.
        assertEquals("[FP0101]", listed.toString());
    }

    @Test
    public void aListAnsweredAfterItsSyncWasLeftStaysInItsCategory() throws Exception {
        LauncherActivity home = home();
        ListActivity faceplates = openTemplates(home, 1);

        // The server answers nothing while the test holds it, as over a slow network: once the
        // faceplates' list is asked for, the user leaves the app, comes back and syncs the cable wraps.
        synchronized (ContentServer.class) {
            shadowOf(faceplates).clickMenuItem(Menu.FIRST + 1);
            // Polls all thread stacks up to 500 times, 10 ms apart (about 5 s), until some thread
            // is inside getContentList, so the faceplate request is in flight before the user
            // moves on.
            for (int i = 0; i < 500 && !Arrays.deepToString(Thread.getAllStackTraces().values().toArray()).contains("getContentList"); i++) {
                Thread.sleep(10);
            }
            home.onBackPressed();
            shadowOf((ListView) home.findViewById(R.id.listv_selectitem)).performItemClick(2);
            // The activity is built directly rather than through AppStart.next, so nothing waits
            // on the faceplate sync held up by the lock.
            ListActivity categories = (ListActivity) create(shadowOf(home).getNextStartedActivity());
            shadowOf(categories.getListView()).performItemClick(0);
            shadowOf(create(shadowOf(categories).getNextStartedActivity())).clickMenuItem(Menu.FIRST + 1);
        }
        // Leaving the synchronized block frees the server, after which both syncs can finish.
        AppStart.downloaded(home);
        // Each folder must still hold exactly its own two templates, so the late faceplate answer
        // did not land among the cable wraps.
        assertEquals(2, templates(folder("CableWrap", "CW01")).length);
        assertEquals(2, templates(folder("Faceplate", "FP01")).length);
    }

    /** The activity of an intent, created and resumed without waiting for the app's background work. */
    private static Activity create(Intent intent) throws Exception {
        // Loads the activity class named in the intent's component and runs it through setup,
        // which creates, starts and resumes it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void aQueuedPrintLogIsPostedOnTheNextStartAndARefusedOneStaysQueued() throws Exception {
        Activity home = home();
        // Queued while the server is away, as after a print without a network: a log without its
        // content name, which the server refuses, then a complete one.
        ContentServer.stop();
        // With the server stopped, this log, whose content name is null, is queued, and idling
        // lets the app handle it.
        PrintLogUploader.addPrintLogInfo(home, new EsCloudConnection.PrintLogInfo("PT-E550W", "00:80:77:31:01:07",
                new Date(), 1, null, "laminated", "white", 12, "W12"));
        AppStart.idle();
        PrintLogUploader.addPrintLogInfo(home, new EsCloudConnection.PrintLogInfo("PT-E550W", "00:80:77:31:01:07",
                new Date(), 3, "Flag 18 mm", "laminated", "white", 24, "W24"));
        AppStart.idle();
        // Both logs are counted in the default preferences queue.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(home).getInt("number_of_printLogInfos", 0));

        ContentServer.start();
        // The next launch posts the queue. The server keeps only the complete log, with its
        // content name, print count 3 and printer id, and the refused log stays counted.
        AppStart.launch();
        List<JSONObject> logs = ContentServer.getPrintLogs();
        assertEquals(1, logs.size());
        assertEquals("Flag 18 mm", logs.get(0).getString("contentName"));
        assertEquals(3, logs.get(0).getInt("printCount"));
        assertEquals("00:80:77:31:01:07", logs.get(0).getString("printerId"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home).getInt("number_of_printLogInfos", 0));
    }

    @Test
    public void aPrintLogIsPostedWhenNoUploadRanBefore() throws Exception {
        // A process that Android brings back at the editor has started no upload before its first print.
        AppStart.phone();
        // With no launcher run in this process, adding a log is expected to post it once queued
        // work has run.
        PrintLogUploader.addPrintLogInfo(RuntimeEnvironment.getApplication(), new EsCloudConnection.PrintLogInfo("PT-E550W",
                "00:80:77:31:01:07", new Date(), 2, "Flag 18 mm", "laminated", "white", 24, "W24"));
        AppStart.idle();
        assertEquals(1, ContentServer.getPrintLogs().size());
    }

    @Test
    public void deletingAContentRemovesBothFormsOfThatVersionAndItsPreviews() throws Exception {
        AppStart.phone();
        File folder = folder("Faceplate", "FP01");
        folder.mkdirs();
        // The prefix is Port,FP0101,1_. Both version 1 names of FP0101, with and without the
        // underscore, and its .png1 preview start with it and must go. The version 2 name and
        // FP0102 do not start with it and must stay.
        String[] gone = {"Port,FP0101,1_20240105_.lbx", "Port,FP0101,1_20240105.lbx", "Port,FP0101,1_20240105.png1"};
        String[] kept = {"Port,FP0101,2_20240105_.lbx", "Port,FP0102,1_20240105.lbx"};
        for (String name : gone) {
            new File(folder, name).createNewFile();
        }
        for (String name : kept) {
            new File(folder, name).createNewFile();
        }

        Common.deleteContentRelatedFiles("Port,FP0101,1_", TEMPLATES);
        String[] left = folder.list();
        // Sorted so the comparison with kept, which is already in name order, does not depend on
        // listing order.
        Arrays.sort(left);
        assertArrayEquals(kept, left);
    }

    /** A template whose working copy could not be written is copied again on the next tap. */
    @Test
    public void aTemplateWhoseCopyFailedIsCopiedOnTheNextTap() throws Exception {
        ListActivity templates = openTemplates(home(), 1);
        File temp = new File(Common.getTempLbxFilePath(templates));
        // A directory at the working copy's path makes writing that file fail on the first tap,
        // which shows the full-storage dialog.
        temp.mkdirs(); // the working copy cannot be written this once

        shadowOf(templates.getListView()).performItemClick(1);
        assertEquals(templates.getString(R.string.storage_full), shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the user frees some storage and comes back to the list
        Instrumentation phone = ShadowInstrumentation.getInstrumentation();
        // The list is paused, resumed and idled before the second tap. That tap must open the
        // editor, with the template's exact bytes at the working-copy path.
        phone.callActivityOnPause(templates);
        phone.callActivityOnResume(templates);
        AppStart.idle();
        shadowOf(templates.getListView()).performItemClick(1);
        assertTrue(AppStart.next(templates) instanceof EditActivity);
        assertArrayEquals(Files.readAllBytes(new File(SERVER_TEMPLATES, "FP0102.lbx").toPath()), Files.readAllBytes(temp.toPath()));
    }
}
