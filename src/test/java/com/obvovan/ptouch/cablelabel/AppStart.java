package com.obvovan.ptouch.cablelabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.obvovan.ptouch.cablelabel.cloud.CategorySynchronizer;
import com.obvovan.ptouch.cablelabel.cloud.CloudDownloader;
import com.obvovan.ptouch.cablelabel.cloud.ContentsSynchronizer;
import com.obvovan.ptouch.cablelabel.cloud.PrintLogUploader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app from its start in Robolectric, as the phone and its user would.
 * <pre>
 *   LauncherActivity home = AppStart.toLauncher();        // first start on a fresh phone, EULA agreed
 *   Activity splash = AppStart.launch();                   // a later start: the launcher activity
 *   home.onItemClick(...);                                 // or click a view, open a menu item...
 *   Activity next = AppStart.next(home);                   // the activity home started, created and resumed
 *   AppStart.returnResult(child, parent);                  // hands a finished child's result to its parent
 *   AppStart.idle();                                       // runs what the main thread and AsyncTasks have queued
 * </pre>
 * phone() (called by toLauncher) mounts the external storage with free space, grants every
 * permission the manifest asks for and empties the app's folder, so each test starts on a fresh
 * phone. AsyncTasks run on one background thread; idle() waits for them. Started activities are
 * queued app-wide: after toLauncher() the printer list that a first start opens
 * (DeviceListActivity, for result 1) comes next; shadowOf(home).getNextStartedActivity() drops it.
 */
public class AppStart {
    private static final long TIMEOUT_MS = 10000;
    private static final ThreadPoolExecutor mBackground = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void phone() throws Exception {
        // Common.ROOT_PATH is fixed when Common loads, so every test keeps the storage it chose.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "phone", "sdcard").toAbsolutePath());
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Common.EXTERNAL_STORAGE_DIRECTORY));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 18, 1 << 18);
        Common.deleteFile(new File(Common.ROOT_PATH));
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowPausedAsyncTask.overrideExecutor(mBackground);
        // A start is a new process: no downloader, synchronizer or uploader of an earlier test
        // (whose last AsyncTasks may never have finished) stays, and no earlier tap counts.
        reset(CloudDownloader.class, "sInstance", null);
        reset(CategorySynchronizer.class, "sCategorySynchronizerMap", new HashMap<String, CategorySynchronizer>());
        reset(ContentsSynchronizer.class, "sContentsSynchronizerMap", new HashMap<String, ContentsSynchronizer>());
        reset(PrintLogUploader.class, "sPrintLogUpdater", null);
        BrCableLabelApp.lastClick = 0;
    }

    private static void reset(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the app until the template downloader has finished its run. */
    public static void downloaded(Context context) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        do {
            idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the download did not finish");
            }
        } while (CloudDownloader.getInstance(context).isDownloadRunning());
        idle();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, dropping the activities started before. */
    public static Activity launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * Brings the app from its start to LauncherActivity: agrees to the EULA if it is shown, lets
     * the splash content rebuild finish and taps the splash away.
     */
    public static LauncherActivity toLauncher() throws Exception {
        phone();
        Activity splash = launch();
        Activity next = next(splash);
        if (next instanceof EulaActivity) {
            click(next, R.id.eula_agree);
            returnResult(next, splash);
            next = next(splash);
        }
        return (LauncherActivity) next(next);
    }

    /**
     * The next activity started (by from, or by another, for a result or not), created and
     * resumed; waits for one started from another thread. The splash's one-second wait is tapped
     * away.
     */
    public static Activity next(Activity from) throws Exception {
        long end = System.nanoTime() + TIMEOUT_MS * 1000000L;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.nanoTime() > end) {
                throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
            }
            idle();
            if (from instanceof SplashActivity) {
                ((SplashActivity) from).onClickDisplay(null);
            }
            Thread.sleep(10);
        }
        return start(intent);
    }

    /** Creates and resumes the activity of an intent. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result of a finished child to the parent that started it for a result. */
    public static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Runs the queued AsyncTasks and main-thread work until both are empty. */
    public static void idle() {
        boolean ran;
        do {
            try {
                mBackground.submit(new Runnable() {
                    public void run() {
                    }
                }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
        } while (ran || mBackground.getActiveCount() > 0 || !mBackground.getQueue().isEmpty());
    }

    /** Taps a view as the user would. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }
}
