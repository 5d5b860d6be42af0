/*
 * Lists label files matching Common.LBX_FILENAME_FILTER from a category folder or from a file
 * array supplied directly, and lets a subclass act on the file the user taps. The target folder
 * and files are static, so the setters or the "categoryFolder" intent extra must fill them before
 * onResume calls updateList, which hands them to a background LabelItem.ListLoader whose result
 * becomes the list adapter. The activity also acts as an Observer of CloudDownloader progress.
 * Events for this screen's content type, category path and folder name refresh the list, toggle
 * the processing view and show errors on the UI thread, while events for other content raise this
 * folder's download priority.
 */
package com.obvovan.ptouch.cablelabel;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovan.ptouch.cablelabel.cloud.CloudDownloader;
import com.obvovan.ptouch.cablelabel.saveandhistory.SavedLabelOrPrintLogBaseActivity;
import com.obvovan.ptouch.escloud.EsCloudConnection;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses supply the content type, category path, title and tap handling; update() reacts only
 * to CloudDownloader.DownloadInfo objects.
 */
public abstract class LabelSelectionActivity extends BaseListActivityWithoutNfcReader implements Observer {

    /**
     * Shared by every instance; null means the files came from setTargetFiles, so no folder
     * listing or cloud lookup is done.
     */
    protected static File sTargetContentsFolder;
    /**
     * Re-listed from sTargetContentsFolder on each refresh when that folder is set; may be null
     * until updateList replaces null with an empty array.
     */
    private static File[] sTargetFiles;
    /**
     * Set by onMenuOpened and cleared by onOptionsMenuClosed and onCreate; onAttachedToWindow
     * reopens the overflow menu while it is true.
     */
    private static boolean sOptionsMenuOpened = false;

    private LabelItem.ListLoader mLabelListLoader;

    /**
     * Stops updateList and queued UI updates; set by onDestroy and by a list tap, cleared by
     * onCreate and onResume.
     */
    private boolean isCancelled = false;
    private String mSelectedCategoryName;
    /**
     * One Toast is reused so a new error replaces the text of the one on screen instead of queuing
     * another.
     */
    private Toast mToast;

    /**
     * Scroll state recorded when scrolling stops and restored by MyListLoader after each reload,
     * so a refresh keeps the user's place.
     */
    public int mScrolledPosition = 0;
    public int mScrolledY = 0;
    private Handler mHandler = new Handler();

    /**
     * False while a refresh tap is being handled, which keeps the sync item hidden.
     */
    private boolean isShowMenu = true;

    public void setCanceled(boolean isCanceled) {
        isCancelled = isCanceled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCancelled = true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getActionBar().setDisplayShowHomeEnabled(false);
        BrCableLabelApp.getInstance().setActionBarBackground(this, getActionBar());

        setContentView(getLayoutResId());
        setTitle(getTitleId());
        Intent intent = getIntent();
        String categoryFolder = intent.getStringExtra("categoryFolder");
        String categoryName = intent.getStringExtra("categoryName");
        // Without the extra, the folder and files left by an earlier instance or by the static
        // setters stay in use.
        if (categoryFolder != null) {
            sTargetContentsFolder = new File(categoryFolder);
            sTargetFiles = sTargetContentsFolder.listFiles(Common.LBX_FILENAME_FILTER);
        }
        // A name held by CategorySelectionActivity wins; the intent extra is only a fallback, and
        // the header text is set only when one of them is present.
        mSelectedCategoryName = CategorySelectionActivity.getSelectedCategoryName();
        if (mSelectedCategoryName == null) {
            mSelectedCategoryName = categoryName;
        }
        if (mSelectedCategoryName != null) {

            setSelectedCategoryName();
        }
        Common.setOverflowMenu(this, true);
        sOptionsMenuOpened = false;
        isCancelled = false;
        
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mScrolledPosition = view.getFirstVisiblePosition();
                    if (getListView().getChildCount() > 0) {
                        View v = getListView().getChildAt(0);
                        // The top of the first visible child is negative when it is partly
                        // scrolled off, e.g. -30 when 30 px are hidden, which setSelectionFromTop
                        // later reproduces.
                        mScrolledY = (v == null) ? 0 : v.getTop();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * show toast message
     * 
     * @param id error message id
     */
    protected void onError(final int id) {
        if (isFinishing()) {
            return;
        }
        if (mToast == null) {
            mToast = Toast.makeText(LabelSelectionActivity.this, id, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(id);
        }
        mToast.show();

        // With no files to show, an error closes the screen and flags the app to report the
        // missing server instead of leaving an empty list.
        if (sTargetFiles == null || sTargetFiles.length == 0) {
            BrCableLabelApp.getInstance().setShowNotFoundServerMsg(true);
            this.finish();
        }

    }

    private void updateList() {

        // Without storage permission nothing is loaded and the current list stays.
        if (!Common.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        if (isFinishing() || isCancelled) {
            return;
        }

        // An AsyncTask runs only once, so each refresh needs a new loader; a call made while a
        // load is still running is ignored.
        if (mLabelListLoader == null || AsyncTask.Status.RUNNING != mLabelListLoader.getStatus()) {
            mLabelListLoader = new MyListLoader(this);
            if (sTargetContentsFolder != null) {
                // A vanished folder ends the refresh before any load starts, so the previous
                // adapter stays on screen.
                if (!sTargetContentsFolder.exists()) {
                    return;
                }
                sTargetFiles = sTargetContentsFolder.listFiles(Common.LBX_FILENAME_FILTER);
            }
            // A folder that cannot be listed, or files set to null, show as an empty list.
            if (sTargetFiles == null) {
                sTargetFiles = new File[0];
            }

            // files still carrying the temporary "_.lbx" suffix are mapped to their final ".lbx" name
            for (int i = 0; i < sTargetFiles.length; i++) {
                if (isCancelled) {
                    return;
                }
                File f = sTargetFiles[i];
                // A missing temporary file is replaced by its final name: dropping the last five
                // characters "_.lbx" and adding ".lbx" turns "/x/a_.lbx" into "/x/a.lbx".
                if (!f.exists() && f.getName().endsWith("_.lbx")) {
                    String path = f.getAbsolutePath();
                    sTargetFiles[i] = new File(path.substring(0, path.length() - 5) + ".lbx");
                }
            }

            // Stays null when files were set directly, and the loader receives that null.
            List<EsCloudConnection.ContentInfo> contentLists = null;
            CloudDownloader downloader = CloudDownloader.getInstance(this);
            if (sTargetContentsFolder != null) {

                boolean downloading = downloader.isDownloadRunning();
                boolean isChildRunning = downloader.isDownloading(getContentType(), getCategoryPath(),
                        sTargetContentsFolder.getName());
                boolean isParentRunning = downloader.isDownloading(getContentType(), getCategoryPath(), null);
                contentLists = downloader.getContentsList(getContentType(), getCategoryPath(),
                        sTargetContentsFolder.getName());
                // The processing view is requested only while a download for this folder or its
                // whole category runs and the downloader has no content list yet; showProcessView
                // also needs the folder to hold no files.
                if (downloading && contentLists.size() == 0 && (isChildRunning || isParentRunning)) {
                    showProcessView();
                } else {
                    dismissProcessView();
                }
            }
            mLabelListLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sTargetFiles, getOrder(), contentLists);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any cancel left by a tap on an item so the list reloads when the user returns.
        setCanceled(false);
        updateList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLabelListLoader != null) {
            mLabelListLoader.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void setOptionsMenuOpened(boolean opened) {
        sOptionsMenuOpened = opened;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sOptionsMenuOpened) {
            openOptionsMenu();
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        setOptionsMenuOpened(true);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        setOptionsMenuOpened(false);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Items without an lbx path do nothing.
        LabelItem editedLabelItem = getListAdapter().getItem(position);

        if (editedLabelItem.mLbxFilePath != null) {
            String path = editedLabelItem.mLbxFilePath;
            // Cancelling first makes download updates arriving during navigation skip reloading
            // this list.
            setCanceled(true);
            File file = new File(path);
            if (file.exists()) {

                // A temporary file is renamed before use; the path passed on is the final name
                // whatever renameTo returns.
                if (path.endsWith("_.lbx")) {

                    file.renameTo(new File(path.substring(0, path.length() - 5) + ".lbx"));
                    path = path.substring(0, path.length() - 5) + ".lbx";
                }

                onLabelItemClick(path);

            } else {
                // The file is gone, so the screen closes instead of opening it.
                finish();
            }
        }
    }

    protected void invalidateList() {
        // Dropping the reference lets the next updateList start a new loader even while the old
        // one is still running.
        mLabelListLoader = null;
    }

    protected abstract void onLabelItemClick(String path);

    protected abstract String getCategoryPath();

    protected abstract String getContentType();

    protected abstract int getTitleId();

    protected int getLayoutResId() {
        return R.layout.label_list;
    }

    protected void setSelectedCategoryName() {
        ((TextView) findViewById(R.id.selected_category_text_view_id)).setText(mSelectedCategoryName);
    }

    public static void setTargetFiles(File[] files) {
        // Clearing the folder makes updateList use these files as given, without a folder listing
        // or cloud lookup.
        sTargetContentsFolder = null;
        sTargetFiles = files;
    }

    public static void setTargetContentsFolder(File targetContentsFolder) {
        sTargetContentsFolder = targetContentsFolder;
        // listFiles returns null when the folder cannot be listed; updateList later treats that as
        // an empty list.
        sTargetFiles = sTargetContentsFolder.listFiles(Common.LBX_FILENAME_FILTER);
    }

    protected LabelItem.ListLoader.OrderBy getOrder() {
        // Default sort order passed to the loader; subclasses may override it.
        return LabelItem.ListLoader.OrderBy.NAME;
    }

    @Override
    public LabelItem.LabelItemAdapter getListAdapter() {
        return (LabelItem.LabelItemAdapter) super.getListAdapter();
    }

    private class MyListLoader extends LabelItem.ListLoader {

        LabelSelectionActivity mListActivity;

        public MyListLoader(LabelSelectionActivity listActivity) {
            super(listActivity);
            mListActivity = listActivity;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Rebuilds the adapter from the loader's mLabelItems on each completion, then restores
            // the saved scroll position.
            mListActivity.setListAdapter(new LabelItem.LabelItemAdapter(mListActivity, R.layout.cable_label_list_item,
                    mLabelItems));
            getListView().setSelectionFromTop(mScrolledPosition, mScrolledY);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // instanceof is already false for null.
        if (data != null && data instanceof CloudDownloader.DownloadInfo) {
            updateByDownloadInfo((CloudDownloader.DownloadInfo) data);
        }
    }

    private void updateByDownloadInfo(CloudDownloader.DownloadInfo downloadInfo) {

        String contentType = downloadInfo.contentType;
        String categoryPath = downloadInfo.categoryPath;
        String categoryId = downloadInfo.categoryId;

        // Running or Complete events that lack an id or belong to another content type, category
        // path or folder are not shown here; they only raise this folder's download to high
        // priority. Other statuses always reach updateUI.
        if (downloadInfo.status == CloudDownloader.DownloaderStatus.Running
                || downloadInfo.status == CloudDownloader.DownloaderStatus.Complete) {
            if (contentType == null || categoryPath == null || categoryId == null) {
                CloudDownloader.getInstance(this).setDownloadPriority(getContentType(), getCategoryPath(),
                        sTargetContentsFolder.getName(), CloudDownloader.HIGH_PRIORITY);
                return;
            }

            if (!contentType.equals(getContentType()) || !categoryPath.equals(getCategoryPath())
                    || !categoryId.equals(sTargetContentsFolder.getName())) {

                CloudDownloader.getInstance(this).setDownloadPriority(getContentType(), getCategoryPath(),
                        sTargetContentsFolder.getName(), CloudDownloader.HIGH_PRIORITY);
                return;
            }
        }
        updateUI(downloadInfo.status);
    }

    private void updateUI(final CloudDownloader.DownloaderStatus status) {
        // Posts to the UI thread so the view and menu changes run there whatever thread sent the
        // notification.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isCancelled) {
                    return;
                }

                switch (status) {
                    case ServerError:
                        updateList();
                        dismissProcessView();
                        onError(R.string.could_not_find_the_server);
                        break;
                    case NetworkError:
                    case Timeout:
                        updateList();
                        dismissProcessView();
                        onError(R.string.please_connect_to_a_network);
                        break;
                    case SaveError:
                        updateList();
                        dismissProcessView();
                        // A result of 0 shows the no-card alert and 1 or 2 the storage-full alert;
                        // these returns skip invalidateOptionsMenu below.
                        switch (FileUtility.checkSdCard(LabelSelectionActivity.this)) {
                            case 0:
                                Common.alertDialog(LabelSelectionActivity.this, R.string.no_memory_card_found);
                                return;

                            case 1:
                            case 2:
                                // There is not enough space
                                Common.alertDialog(LabelSelectionActivity.this, R.string.storage_full);
                                return;

                            default:
                                break;
                        }
                        break;
                    case Complete:
                    case Running:
                        updateList();
                        break;
                    case Finish:
                        updateList();
                        dismissProcessView();
                        break;
                }
                // Re-runs onPrepareOptionsMenu so the sync item and spinner match the new download
                // state.
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Saved-label and print-log screens get no sync item and keep the superclass menu.
        if (!(this instanceof SavedLabelOrPrintLogBaseActivity)) {
            menu.add(0, Menu.FIRST + 1, 0, "")
                    .setIcon(android.R.drawable.ic_popup_sync)
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (!(this instanceof SavedLabelOrPrintLogBaseActivity)) {

            CloudDownloader downloader = CloudDownloader.getInstance(this);
            // Progress shows while any download runs that covers this folder or its whole category
            // (null folder).
            boolean showProgress = downloader.isDownloadRunning()
                    && (downloader.isDownloading(getContentType(), getCategoryPath(), sTargetContentsFolder.getName()) || downloader
                            .isDownloading(getContentType(), getCategoryPath(), null));

            MenuItem item = menu.findItem(Menu.FIRST + 1);
            setMenuItemEnable(item, !showProgress && isShowMenu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // While an automatic download is already running, the tap starts nothing new and only
        // hides the item and shows processing for 2000 ms; otherwise a manual download of this
        // folder starts and the list reloads at once.
        if (id == Menu.FIRST + 1) {
            CloudDownloader downloader = CloudDownloader.getInstance(this);
            isShowMenu = false;
            invalidateOptionsMenu();
            showProcessView();
            if (downloader.isAutoDownloading()) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isShowMenu = true;
                        invalidateOptionsMenu();
                        dismissProcessView();
                    }
                }, 2000);
            } else {
                isShowMenu = true;
                downloader.manualDownload(getContentType(), getCategoryPath(), sTargetContentsFolder.getName());
                invalidateOptionsMenu();
                updateList();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    private void setMenuItemEnable(MenuItem item, boolean enable) {
        item.setEnabled(enable);
        item.setVisible(enable);
        // The progress spinner is shown exactly when the item is hidden.
        setProgressBarIndeterminateVisibility(!enable);
    }

    private void showProcessView() {
        // The list is swapped for the processing view only when the folder exists and is empty, so
        // labels already on disk stay visible during a download.
        if (sTargetContentsFolder != null && sTargetContentsFolder.exists()) {
            sTargetFiles = sTargetContentsFolder.listFiles(Common.LBX_FILENAME_FILTER);
            if (sTargetFiles == null || sTargetFiles.length == 0) {
                findViewById(R.id.processing).setVisibility(View.VISIBLE);
                findViewById(R.id.show_list).setVisibility(View.GONE);
            }
        }
    }

    private void dismissProcessView() {
        // Saved-label and print-log screens never switch these two views back.
        if (!(this instanceof SavedLabelOrPrintLogBaseActivity)) {
            findViewById(R.id.processing).setVisibility(View.GONE);
            findViewById(R.id.show_list).setVisibility(View.VISIBLE);
        }
    }
    
    public boolean hasDownloadTemplates() {
        // True when at least one label file is known, from the last listing or from
        // setTargetFiles.
        return sTargetFiles != null && sTargetFiles.length > 0;
    }
}
