/*
 * Runs one background task per content type and category id that fetches the category's template
 * list from the cloud, records its size, hands it to a listener and deletes local .lbx templates
 * the cloud no longer lists. start() keeps the tasks in a static map keyed by the concatenated
 * pair and launches a new one only when none exists or the last one has finished. The count,
 * current count and updating flag live in concurrent maps keyed by the pair plus a suffix; the
 * static accessors read and write under the pair from the latest start() call. One static cancel
 * flag is shared by every task, checked before and after the network request and reset when a task
 * ends.
 */
package com.obvovan.ptouch.cablelabel.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.escloud.EsCloudConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ContentsSynchronizer extends Synchronizer {
    static final String TAG = "ContentsSynchronizer";

    /**
     * Callbacks are invoked from doInBackground, so they run on the task's worker thread, not the
     * main thread; a cancelled task calls neither onUpdate nor onCompleted.
     */
    public static interface Listener {
        public void onUpdate(final EsCloudConnection.ContentInfo[] contentInfos);

        public void onCompleted(String categoryId, boolean succeeded, int countOfAdded);

        public void onProgress(String categoryId);
    }

    /**
     * Keys join type and id with no separator; entries are never removed, so a finished task stays
     * here until start() replaces it.
     */
    private static Map<String, ContentsSynchronizer> sContentsSynchronizerMap = new HashMap<String, ContentsSynchronizer>();
    /**
     * Type "t" and id "5" give the keys "t5mCount" and "t5mCurrentCount"; a missing key reads as 0
     * through the getters.
     */
    private static Map<String, Integer> mintValues = new ConcurrentHashMap<String, Integer>();
    /**
     * Uses the same keying with the suffix "isUpdating", which reads as false when absent.
     */
    private static Map<String, Boolean> mbooleanValues = new ConcurrentHashMap<String, Boolean>();
    /**
     * Set only by start(); the static accessors use it with mcategoryId to build their keys.
     */
    private static String mcontentType;
    private static String mcategoryId;
    public static void setIsCancelled(boolean IsCancelled){
        isCancelled = IsCancelled;
    }
    public static int getCount(){
        Integer tmp = mintValues.get(mcontentType + mcategoryId +"mCount");
        return tmp == null ? 0:tmp;
    }
    public static void setCount(int Count){
        mintValues.put(mcontentType + mcategoryId +"mCount", Count);
    }
    public static int getCurrentCount(){
        Integer tmp = mintValues.get(mcontentType + mcategoryId +"mCurrentCount");
        return tmp == null ? 0:tmp;
    }
    public static void setCurrentCount(int CurrentCount){
        mintValues.put(mcontentType + mcategoryId + "mCurrentCount", CurrentCount);
    }
    public static boolean getIsUpdating(){
        Boolean tmp = mbooleanValues.get(mcontentType + mcategoryId +"isUpdating");
        return tmp == null ? false:tmp;
    }
    public static void setIsUpdating(boolean IsUpdating){
        mbooleanValues.put(mcontentType + mcategoryId +"isUpdating", IsUpdating);
    }

    public static void start(Context context, String contentType,
            String categoryPath, String categoryId, ContentsSynchronizer.Listener listener) {
        // These statics are overwritten on every call, so the accessors always refer to the most
        // recent request, even while an older task is still running.
        mcontentType = contentType;
        mcategoryId = categoryId;

        ContentsSynchronizer contentsSynchronizer = sContentsSynchronizerMap.get(contentType + categoryId);
        // A task still pending or running is left alone; only its listener and the current pair
        // are replaced. Each task reports to the listener of its own pair.
        if (contentsSynchronizer == null || contentsSynchronizer.getStatus() == Status.FINISHED) {
            contentsSynchronizer = new ContentsSynchronizer(contentType, categoryPath, categoryId);
            contentsSynchronizer.mListener = listener;
            // Cleared before the new task is queued, so a cancel requested before this call does
            // not stop the new run.
            isCancelled = false;
            contentsSynchronizer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The new task replaces the finished one in the map only after it has been queued.
            sContentsSynchronizerMap.put(contentType + categoryId, contentsSynchronizer);
        } else {
            contentsSynchronizer.mListener = listener;
        }
    }

    /**
     * True if any tracked task is RUNNING; PENDING or FINISHED tasks do not count, and an empty
     * map gives false.
     */
    public static boolean isRunning() {
        boolean isRunning = false;
        for(String key:sContentsSynchronizerMap.keySet()){
            if(sContentsSynchronizerMap.get(key).getStatus() == Status.RUNNING){
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    private String mCategoryId;
    private ContentsSynchronizer.Listener mListener;
    /**
     * Shared by all tasks and written from both caller and worker threads; whichever task reads it
     * as true, or reaches the end of doInBackground, resets it to false.
     */
    public static boolean isCancelled = false;
    private String mCategoryPath;
    private String mContentType;
    /**
     * Each task gets its own connection.
     */
    private EsCloudConnection mEsCloudConnection = new EsCloudConnection();

    private ContentsSynchronizer(String contentType, String categoryPath, String categoryId) {
        mContentType = contentType;
        mCategoryId = categoryId;
        mCategoryPath = categoryPath;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "Start to Contents Synchronization.");

        EsCloudConnection.isCategoryOrContentsListWithThumnail = false;
        String paperId = "";
        String skipKeyword = "";

        boolean succeeded = false;
        // With a single language the loop runs at most once; a successful pass breaks out, and a
        // failed one just lets the loop end.
        String[] langIds = new String[] { "ENU" };

        // A cancel seen before the request returns at once, without onUpdate or onCompleted.
        if(isCancelled){
            isCancelled  = false;
            return null;
        }
        for (String languageCode : langIds) {
            String contentDirPath = Common.ROOT_PATH + mContentType
                    + File.separator + mCategoryPath + File.separator
                    + mCategoryId + File.separator;

            EsCloudConnection.ContentInfo[] contenInfos = mEsCloudConnection
                    .getContentList(null, mCategoryId, "cableLabelTemplate",
                            languageCode, paperId, "label", skipKeyword);
            // Checked again after the request, and the fetched list is discarded if a cancel
            // arrived meanwhile.
            if(isCancelled  ){
                isCancelled  = false;
                return null;
            }
            // An empty or missing list leaves succeeded false and the stored count unchanged.
            if (contenInfos == null || contenInfos.length == 0) {
                continue;
            }

            File[] lbxFiles = new File(contentDirPath)
                    .listFiles(Common.LBX_FILENAME_FILTER);

            // listFiles gives null when the directory is absent or unreadable, so without the
            // local folder no update is reported and nothing is deleted.
            if (lbxFiles == null) {
                continue;
            }

            // Written under this task's own pair rather than through setCount(), which would use
            // the pair from the latest start() call.
            mintValues.put(mContentType + mCategoryId + "mCount", contenInfos.length);
            if (mListener != null) {
                mListener.onUpdate(contenInfos);
            }
            succeeded = true;
            // Runs after onUpdate, so the listener gets the list before stale local files are
            // removed.
            clearDeletedTemplate(contenInfos);
            break;
        }
        if(mListener != null) {
            // After a failed run this reports whatever count an earlier run stored for the pair,
            // or 0 if none was stored.
            Integer count = mintValues.get(mContentType + mCategoryId + "mCount");
            mListener.onCompleted(mCategoryId, succeeded, count == null ? 0 : count);
        }
        isCancelled  = false;
        Log.i(TAG, "Contents Synchronization Completed.");

        return null;
    }
    // Deletes local templates whose content id is no longer listed in the cloud.
    private void clearDeletedTemplate(EsCloudConnection.ContentInfo[] contenInfos){
        // Builds the same directory path as doInBackground and lists it again.
        String contentDirPath = Common.ROOT_PATH + mContentType
                + File.separator + mCategoryPath + File.separator
                + mCategoryId + File.separator;

        File[] localFiles = new File(contentDirPath)
                .listFiles(Common.LBX_FILENAME_FILTER);
        if(localFiles != null){
            EsCloudConnection.ContentInfo[] localcontentsinfos = new EsCloudConnection.ContentInfo[localFiles.length];
            for(int i=0; i<localFiles.length; i++){
                // Each local file is wrapped through the path constructor and its contentId
                // compared against every cloud entry, so the work grows with local files times
                // cloud entries.
                localcontentsinfos[i] = new EsCloudConnection.ContentInfo(localFiles[i].getAbsolutePath());
                EsCloudConnection.ContentInfo localInfo = localcontentsinfos[i];
                boolean isexist = false;
                for(EsCloudConnection.ContentInfo contentInfo:contenInfos){
                    if(contentInfo.contentId.equals(localInfo.contentId)){
                        isexist = true;
                        break;
                    }
                }
                if(!isexist){
                    // The prefix is built as "displayName,contentId,version_" and passed with
                    // this task's own content type.
                    Common.deleteContentRelatedFiles(localInfo.displayName
                            + "," + localInfo.contentId
                            + "," + localInfo.version + "_",
                            mContentType);
                }
            }
        }
    }
}
