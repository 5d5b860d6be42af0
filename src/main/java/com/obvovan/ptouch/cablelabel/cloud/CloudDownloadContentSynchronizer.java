package com.obvovan.ptouch.cablelabel.cloud;

import android.os.AsyncTask;

import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.escloud.EsCloudConnection;

import java.io.File;

/** Synchronize contents from cloud server */
public class CloudDownloadContentSynchronizer extends Synchronizer {

	/**
	 * Callback interface of CloudDownloadContentSynchronizer
	 */
	public static interface Listener {
		/** Called on execution is completed */
		void onCompleted(boolean isLoadContent);
	}

	private static CloudDownloadContentSynchronizer mSynchronizer = null;
	static boolean isCancelled = false;

	private String mContentType;
	private String mCategoryPath;
	private String mCategoryId;
	private EsCloudConnection.ContentInfo mContentInfo;
	private Listener mListener;
	private boolean isSuccess = false;
	private EsCloudConnection mEsCloudConnection = new EsCloudConnection();

	private CloudDownloadContentSynchronizer(final String contentType, final String categoryPath, final String categoryId, final EsCloudConnection.ContentInfo CloudDownloadContentInfo) {
		mContentType = contentType;
		mCategoryPath = categoryPath;
		mCategoryId = categoryId;
		mContentInfo = CloudDownloadContentInfo;
		isSuccess = false;
	}
	public static void setIsCancelled(boolean flag) {
		isCancelled = flag;
	}
	/**
	 * Start content synchronizing
	 * @param listener The callback listener of Synchronizer
	 */
	public static void start(final CloudDownloader.DownloadInfo downloadInfo, final Listener listener) {
		// Only the newest task is kept; starting clears any pending cancel, and a task already
		// running sees the cleared flag too. Each task reports to the listener it was started with.
		isCancelled = false;
		mSynchronizer = new CloudDownloadContentSynchronizer(downloadInfo.contentType, downloadInfo.categoryPath, downloadInfo.categoryId, downloadInfo.getContentInfo());
		mSynchronizer.mListener = listener;
		mSynchronizer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Main process
	 */
	@Override
	protected Void doInBackground(final Void... params) {
		if(mContentInfo != null)
		{
			final String path = Common.ROOT_PATH + mContentType + File.separator + mCategoryPath + File.separator + mCategoryId + File.separator;

			/* List currently downloaded files(lbx) int the category*/
			boolean isFound = false;
			final File[] lbxFiles = new File(path).listFiles(Common.LBX_FILENAME_FILTER);

			// A missing category folder reports false and ends the task, so the listener is called
			// once.
			if(lbxFiles == null) {
				if(mListener != null) {
					mListener.onCompleted(isSuccess);
				}
				return null;
			}
			contentLoop:if(lbxFiles != null) {
				/* Internal contentInfos */
				EsCloudConnection.ContentInfo[] localContentInfos = new EsCloudConnection.ContentInfo[lbxFiles.length];

				for(int i=0;i<lbxFiles.length;i++){
					localContentInfos[i] = new EsCloudConnection.ContentInfo(lbxFiles[i].getAbsolutePath());
					EsCloudConnection.ContentInfo ci = localContentInfos[i];
					if(isCancelled) {
						setIsCancelled(false);
						return null;
					}
					if(mContentInfo.contentId.equals(ci.contentId))
					{
						// Matching is by content id; a version mismatch downloads the new file
						// first and deletes the old one only after the download succeeds.
						if(!mContentInfo.version.equals(ci.version)) {
							/* Will update, Download the new version */
							if(getContentOnCloud(path, mContentInfo)) {
								//Delete old
								Common.deleteContentRelatedFiles(ci.displayName + "," + ci.contentId + "," + ci.version + "_", mContentType);
								isSuccess = true;
							}else {
								isSuccess = false;
							}
						}else {
							isSuccess = true;
						}
						isFound = true;

						break contentLoop;
					}
				}
			}





			// Cancel is checked around the download so a cancelled run gives no callback; the flag
			// is reset for the next run.
			if(isCancelled) {
				setIsCancelled(false);
				return null;
			}
			/* Not found in local, Download from cloud */
			if(!isFound) {
				isSuccess = getContentOnCloud(path, mContentInfo);
			}
			if(isCancelled) {
				setIsCancelled(false);
				return null;
			}

			/* Callback listener */
			if(mListener != null) {
				mListener.onCompleted(isSuccess);
			}


		}

		return null;
	}

	/**
	 * Get content on cloud server
	 * @param path Destination path
	 * @param contentInfo Content information from cloud server
	 * @return Success or not
	 */
	private boolean getContentOnCloud(final String path, final EsCloudConnection.ContentInfo contentInfo) {
		boolean ret = false;
		// File name form is displayName,contentId,version_date_.lbx; ContentInfo parses a path
		// back into these fields.
		final String newFilePath = path + contentInfo.displayName + "," + contentInfo.contentId + "," + contentInfo.version + "_" + getDateString(contentInfo.releaseDate) + "_.lbx";
		if(mEsCloudConnection.getContent(contentInfo.contentId, newFilePath).success) {
			ret = true;
		}
		return ret;
	}
}
