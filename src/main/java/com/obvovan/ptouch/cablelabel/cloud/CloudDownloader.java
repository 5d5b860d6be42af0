/*
 * Queues and runs cloud downloads of label content one step at a time, and reports each step's
 * status to observers. A single shared instance holds a list of DownloadInfo entries.
 * runNextDownload takes the waiting entry with the highest priority and routes it to category
 * sync, template listing or single-content download; each of these queues the next entries, and
 * its completion callback calls runNextDownload again. The run ends when no entry is waiting:
 * Finish is sent and the list is cleared. A once-a-second timer cancels the run after 180 seconds
 * without a callback, and shared preferences hold the last automatic download date and whether the
 * first automatic download ended.
 */
package com.obvovan.ptouch.cablelabel.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.FileUtility;
import com.obvovan.ptouch.escloud.EsCloudConnection.ContentInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

public class CloudDownloader extends Observable {

	/**
	 * getNextDownloadInfo picks the waiting entry with the largest value, and ties go to the
	 * earliest entry in the list; addToDownloadList gives manual requests HIGH_PRIORITY.
	 */
	public static final int NORMAL_PRIORITY = 0;
	public static final int LOW_HIGH_PRIORITY = 1;
	public static final int HIGH_PRIORITY = 2;

	/**
	 * Holds today's date in yyyy-MM-dd form, written when an automatic run starts;
	 * isStartAutoDownload compares it with the current date.
	 */
	private static final String KEY_SP_LAST_AUTO_DOWNLOAD_DATE = "key_sp_last_download_date";
	private static final int TIME_WEEK = 7; //download interval, unit:Day
	/**
	 * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int.
	 */
	private static final int TIME_DAY = 24 * 60 * 60 * 1000;
	private static final int TIME_SENCOND = 1000;
	/**
	 * Subfolders scanned under each content type's root after category sync; each directory found
	 * inside one of them becomes a category id entry.
	 */
	final static String[] CATEGORY_PATHS = {"Faceplate", "CableWrap", "CableFlag", "PatchPanel", "PunchDownBlock", "DangerCausionSign"};

	// status of downloader
	public enum DownloaderStatus {
		/**
		 * isDownloading treats Waiting and Running as in progress, but getNextDownloadInfo only
		 * picks Waiting.
		 */
		Waiting ,
		Running ,
		NetworkError ,
		ServerError ,
		Timeout ,
		Complete ,
		SaveError ,
		Finish
	};

	/**
	 * Cancelled and Finish mean idle, Downloading marks a manual run, and First and Cycling mark
	 * automatic runs; only DownloadingFirst makes saveFirstDownloadStatus and
	 * setLastAutoDownloadStatus record anything.
	 */
	private enum DownloadTaskStatus{
		Downloading,
		DownloadingCycling,
		DownloadingFirst,
		DownloadingCancelled,
		DownloadingFinish,
	};

	/**
	 * The filled fields decide the kind of entry: contentType alone means category sync, a
	 * category id adds template listing, and a ContentInfo means one content download. The same
	 * type carries status events to observers, where Timeout and Finish have all fields null.
	 */
	public static class DownloadInfo{

		public DownloadInfo(String cType, String cPath, String cId ,DownloaderStatus st){
			contentType = cType;
			categoryPath = cPath;
			categoryId = cId;
			status = st;
			priority = NORMAL_PRIORITY;
			contentInfo = null;
		}

		public void setPriority(int p){
			priority = p;
		}

		public int getPriority(){
			return priority;
		}

		public void setContentInfo(ContentInfo ci){
			contentInfo = ci;
		}

		public ContentInfo getContentInfo(){
			return  contentInfo;
		}

		public String contentType;
		public String categoryPath;
		public String categoryId;
		public DownloaderStatus status;

		private int priority;
		private ContentInfo contentInfo;
	};

	/**
	 * Runs on the timer thread once a second; every listener callback calls resetTimeCount, so
	 * Timeout fires only after TIMEOUT_SEC ticks with no progress at all.
	 */
	private class CSTimerTask extends TimerTask {

		@Override
		public void run() {
			mTimeCount++;

			if (mTimeCount >= TIMEOUT_SEC) {
				statusUpdate(new DownloadInfo(null, null, null, DownloaderStatus.Timeout));
				resetTimeCount();
				cancelDownload();
			}
		}
	}

	private static final String LAST_DOWNLOAD_STATUS_KEY = "last.download.status";
	/**
	 * Counted in timer ticks of TIME_SENCOND milliseconds, so 180 ticks come to about three
	 * minutes.
	 */
	private static final long TIMEOUT_SEC = 180;
	private static final String SIMPLE_DATE_PATTERN = "yyyy-MM-dd";
	private static CloudDownloader sInstance;

	private Context mContext;
	private Timer mTimer;
	private CSTimerTask mTimerTask;
	/**
	 * Shared between callers and listener callbacks; each read or change of the list is done
	 * inside synchronized on the list itself.
	 */
	private List<DownloadInfo> mDownloadParamsList = new ArrayList<DownloadInfo>();
	private int mTimeCount = 0;

	private DownloadTaskStatus mTaskStatus = DownloadTaskStatus.DownloadingFinish;

	/**
	 * Unlike mTaskStatus, this is not reset when a run ends, so
	 * autoDownloadIfLastAutoDownloadFailed can later tell that the last automatic run was a first
	 * one.
	 */
	private DownloadTaskStatus mAutoDownloadTaskStatus = DownloadTaskStatus.DownloadingFinish;
	private DownloaderStatus mLastAutoDownloadStatus = DownloaderStatus.Finish;
	private boolean mIsNetworkChanged = false;

	private CloudDownloader(Context context){
		mContext = context;
		// The timer runs as a daemon thread and lives as long as the instance; only its tasks are
		// cancelled and replaced.
		mTimer = new Timer(true);
	}

	/**
	 * The context passed on the first call is kept; contexts from later calls are ignored.
	 */
	public static CloudDownloader getInstance(Context context){
		if(sInstance == null){
			synchronized (CloudDownloader.class){
				if(sInstance == null){
					sInstance = new CloudDownloader(context);
				}
			}
		}
		return sInstance;
	}

	private void resetTimeCount(){
		mTimeCount = 0;
	}

	public boolean isDownloadRunning(){
		return !(mTaskStatus == DownloadTaskStatus.DownloadingCancelled ||
				mTaskStatus == DownloadTaskStatus.DownloadingFinish);
	}

	public void setIsNetworkChanged(boolean flag){
		mIsNetworkChanged = flag;
	}

	/**
	 * A retry needs all three: a network change flagged through setIsNetworkChanged, a recorded
	 * failure, and a last automatic run of the first kind. Setting DownloadingFirst lets the
	 * retry's outcome be recorded again.
	 */
	public void autoDownloadIfLastAutoDownloadFailed(String contentType){
		if(mIsNetworkChanged && (mLastAutoDownloadStatus == DownloaderStatus.NetworkError ||
				mLastAutoDownloadStatus == DownloaderStatus.Timeout || mLastAutoDownloadStatus == DownloaderStatus.ServerError ) &&
				mAutoDownloadTaskStatus == DownloadTaskStatus.DownloadingFirst){
			mTaskStatus = DownloadTaskStatus.DownloadingFirst;
			startAutoDownload(contentType);
		}
	}

	/**
	 * With a null id, addToDownloadList queues a category-sync entry, so the whole content type is
	 * synced again.
	 */
	public void autoDownloadIfNoContents(String contentType, String categoryPath) {
		manualDownload(contentType, categoryPath, null);
	}

	public boolean isAutoDownloading(){
		return (mTaskStatus == DownloadTaskStatus.DownloadingCycling ||
				mTaskStatus == DownloadTaskStatus.DownloadingFirst);
	}

	public void startAutomaticDownload(String contentType) {
		if(isStartAutoDownload()){
			startAutoDownload(contentType);
		}
	}

	/**
	 * Only entries still in the queue are seen, and the queue is cleared when a run ends. Results
	 * are deduplicated by contentId, and a null categoryId always gives an empty list.
	 */
	public  List<ContentInfo> getContentsList(String contentType, String path, String categoryId){

		List<ContentInfo> infos = new ArrayList<ContentInfo>();

		synchronized (mDownloadParamsList){
			for(DownloadInfo info : mDownloadParamsList){
				if(info.contentType.equals(contentType) && info.categoryPath != null &&
						info.categoryPath.equals(path) ){
					if(categoryId != null && categoryId.equals(info.categoryId)){
						if(info.getContentInfo() != null && !isInContentInfoList(infos, info.getContentInfo())){
							infos.add(info.getContentInfo());
						}
					}
				}
			}

			return infos;
		}

	}

	/**
	 * saveFirstDownloadStatus must run before resetDownloadStatus, because it checks mTaskStatus.
	 * Cancelled then overrides the Finish that the reset wrote, so callbacks still pending return
	 * early.
	 */
	public void cancelDownload(){
		if(mTaskStatus != DownloadTaskStatus.DownloadingCancelled &&
				mTaskStatus != DownloadTaskStatus.DownloadingFinish){

			saveFirstDownloadStatus(true);
			resetDownloadStatus();
			mTaskStatus = DownloadTaskStatus.DownloadingCancelled;

			CategorySynchronizer.setIsCancelled(true);
			ContentsSynchronizer.setIsCancelled(true);
			CloudDownloadContentSynchronizer.setIsCancelled(true);
		}
	}

	/**
	 * Network and storage are checked before queueing. If a run is already active, the new
	 * high-priority Waiting entry is simply picked up by the running chain.
	 */
	public void manualDownload(String contentType, String categoryPath, final String categoryId){
		if(!isNetworkConnected()){
			statusUpdate(new DownloadInfo(contentType, categoryPath, categoryId, DownloaderStatus.NetworkError));
			mTaskStatus = DownloadTaskStatus.DownloadingFinish;
		}else if(isSdCardFull()){
			statusUpdate(new DownloadInfo(contentType, categoryPath, categoryId, DownloaderStatus.SaveError));
			mTaskStatus = DownloadTaskStatus.DownloadingFinish;
		}else{
			addToDownloadList(contentType, categoryPath, categoryId);
			if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled
					|| mTaskStatus == DownloadTaskStatus.DownloadingFinish){

				mTaskStatus = DownloadTaskStatus.Downloading;
				mIsNetworkChanged = false;
				mLastAutoDownloadStatus = DownloaderStatus.Finish;

				startTimerTask();
				runNextDownload();
			}
		}
	}

	public boolean isDownloading(String contentType, String categoryPath, String categoryId){
		boolean isDownloading = false;
		synchronized (mDownloadParamsList){
			for (DownloadInfo pm : mDownloadParamsList) {

				boolean isFound = isInDownloadInfo(pm, contentType, categoryPath, categoryId);

				if (isFound &&
						(pm.status == DownloaderStatus.Waiting ||
								pm.status == DownloaderStatus.Running)) {
					isDownloading = true;
					break;
				}
			}
			return isDownloading;
		}
	}

	/**
	 * With a null id, every entry of that type and path gets the priority, including per-content
	 * entries; entries with a null path never match.
	 */
	public void setDownloadPriority(String contentType, String categoryPath, String categoryId, int pry){
		synchronized (mDownloadParamsList) {
			for(DownloadInfo info : mDownloadParamsList){
				if(info.contentType.equals(contentType)){
					if(categoryId == null){
						if(categoryPath != null && categoryPath.equals(info.categoryPath)){
							info.setPriority(pry);
						}
					}else{
						if(categoryPath != null && categoryPath.equals(info.categoryPath) &&
								info.categoryId != null && info.categoryId.equals(categoryId)){
							info.setPriority(pry);
						}
					}
				}
			}
		}
	}

	/**
	 * The queue is cleared and the first download is stored as unfinished, so an interrupted first
	 * run resumes later through isStartAutoDownload; one category-sync entry seeds the queue.
	 */
	private void startAutoDownload(String contentType){

		synchronized (mDownloadParamsList){
			mDownloadParamsList.clear();
		}

		saveFirstDownloadStatus(false);

		if(isNetworkConnected() && !isSdCardFull()){

			synchronized (mDownloadParamsList){
				mDownloadParamsList.add(new DownloadInfo(contentType, null, null, DownloaderStatus.Waiting));
			}

			mIsNetworkChanged = false;
			mLastAutoDownloadStatus = DownloaderStatus.Finish;

			startTimerTask();
			runNextDownload();

		}else {
			mTaskStatus = DownloadTaskStatus.DownloadingFinish;
			saveFirstDownloadStatus(true);
		}
	}

	private void setLastAutoDownloadStatus(DownloaderStatus status){
		if(mTaskStatus == DownloadTaskStatus.DownloadingFirst){
			mLastAutoDownloadStatus = status;
		}
	}
	/**
	 * Any earlier task is cancelled so only one counts; the first tick runs at once, then once a
	 * second.
	 */
	private void startTimerTask(){

		if(mTimer != null){
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}

			mTimerTask = new CSTimerTask();
			resetTimeCount();
			mTimer.schedule(mTimerTask, 0, TIME_SENCOND);
		}
	}

	private void stopTimerTask() {

		if(mTimer != null && mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Every status except Complete, Running and ServerError counts as an ending outcome to record.
	 * Observers are notified on the calling thread, which is the timer thread for Timeout.
	 */
	private void statusUpdate(DownloadInfo info) {

		if(info.status != DownloaderStatus.Complete && info.status != DownloaderStatus.Running
				&& info.status != DownloaderStatus.ServerError ){
			saveFirstDownloadStatus(true);
			setLastAutoDownloadStatus(info.status);
		}

		setChanged();
		notifyObservers(info);
	}

	/**
	 * After sync, the category folders on disk are scanned. A failed sync still goes on to the
	 * scan while the network is up; if the network is down, NetworkError is sent and the run ends.
	 */
	private void getCategory(DownloadInfo info) {

		if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled){
			return;
		}

		final DownloadInfo param = info;
		CategorySynchronizer.start(mContext, info.contentType, new CategorySynchronizer.Listener() {

			@Override
			public void onRunning(String categoryPath) {
				resetTimeCount();
				param.status = DownloaderStatus.Running;
				statusUpdate(param);
			}

			@Override
			public void onCompleted(boolean success) {
				resetTimeCount();

				if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled){
					return;
				}

				if(success){
					param.status = DownloaderStatus.Complete;
					statusUpdate(param);
				}else{
					param.status = DownloaderStatus.ServerError;
					statusUpdate(param);

					if(!isNetworkConnected()){
						statusUpdate(new DownloadInfo(param.contentType, param.categoryPath, param.categoryId, DownloaderStatus.NetworkError));
						resetDownloadStatus();
						return;
					}
				}

				// Example: if ROOT_PATH/type/CableFlag/ holds directories a and b, two Waiting
				// entries are added, unless a request entry with no content info already exists
				// for that type, path and id.
				for(String categoryPath : CATEGORY_PATHS){

					File dir = new File(Common.ROOT_PATH + param.contentType + File.separator + categoryPath + File.separator);
					File[] files = dir.listFiles();

					if(files == null || files.length == 0 ){
						continue;
					}

					// Sorts in descending order of English category name; getNextDownloadInfo
					// keeps the earliest among equal priorities, so categories are visited in
					// reverse name order.
					Arrays.sort(files, new Comparator<File>() {
						@Override
						public int compare(File lhs, File rhs) {
							return CategorySynchronizer.getEngCategoryName(rhs).compareTo(CategorySynchronizer.getEngCategoryName(lhs));
						}
					});

					for(File file : files) {

						if(file.isDirectory()){
							String categoryId = file.getName();
							DownloadInfo _info = new DownloadInfo(param.contentType, categoryPath, categoryId, DownloaderStatus.Waiting);

							synchronized (mDownloadParamsList){
								boolean isFound = false;

								for(DownloadInfo pm : mDownloadParamsList){
									if(isInDownloadInfo(pm, _info.contentType, _info.categoryPath, _info.categoryId)
											&& pm.getContentInfo() == null){
										isFound = true;
										break;
									}
								}

								if(!isFound){
									mDownloadParamsList.add(_info);
								}
							}
						}
					}
				}
				runNextDownload();
			}
		});
	}

	/**
	 * onUpdate queues per-content entries that inherit this entry's priority, and onCompleted
	 * moves the chain on.
	 */
	private void getTemplate(DownloadInfo info) {

		if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled){
			return;
		}

		final DownloadInfo param = info;
		ContentsSynchronizer.start(mContext, info.contentType, info.categoryPath, info.categoryId, new ContentsSynchronizer.Listener() {

			@Override
			public void onProgress(String categoryId) {

				if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled){
					return;
				}

				resetTimeCount();
				param.status = DownloaderStatus.Running;
				statusUpdate(param);
			}

			@Override
			public void onCompleted(String categoryId, boolean success, int numOfContents) {

				resetTimeCount();

				if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled){
					return;
				}

				if(success){
					param.status = DownloaderStatus.Complete;
					statusUpdate(param);
				}else{
					param.status = DownloaderStatus.ServerError;
					statusUpdate(param);

					if(!isNetworkConnected()){
						statusUpdate(new DownloadInfo(param.contentType, param.categoryPath, param.categoryId, DownloaderStatus.NetworkError));
						resetDownloadStatus();
						return;
					}
				}
				runNextDownload();
			}

			@Override
			public void onUpdate(ContentInfo[] cloudContentInfos) {
				if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled){
					return;
				}

				updateContentsInfo(param, cloudContentInfos);
			}
		});

	}

	/**
	 * Each call starts at most one synchronizer, so only one step runs at a time, and the next
	 * call comes from that step's completion callback.
	 */
	private void runNextDownload() {

		if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled){
			return;
		}

		DownloadInfo info = getNextDownloadInfo();

		if(info == null){
			statusUpdate(new DownloadInfo(null, null, null, DownloaderStatus.Finish));
			resetDownloadStatus();
		}else if(isSdCardFull()){
			statusUpdate(new DownloadInfo(info.contentType, info.categoryPath, info.categoryId, DownloaderStatus.SaveError));
			resetDownloadStatus();
		}else{

			// A null id means category sync, a ContentInfo means a single content download, and
			// otherwise the category's templates are listed.
			if(info.categoryId == null){
				getCategory(info);
			}
			else if(info.contentInfo != null){
				getTemplateContent(info);
			}
			else{
				getTemplate(info);
			}

		}
	}

	/**
	 * Clearing the list also empties what getContentsList and isDownloading can see.
	 */
	private void resetDownloadStatus(){
		stopTimerTask();
		mTaskStatus = DownloadTaskStatus.DownloadingFinish;
		synchronized (mDownloadParamsList){
			mDownloadParamsList.clear();
		}
	}

	/**
	 * Strict > keeps the first of equal priorities; for [A normal, B high, C high], all waiting, B
	 * is chosen.
	 */
	private DownloadInfo getNextDownloadInfo(){

		DownloadInfo _newInfo = null;

		synchronized (mDownloadParamsList){
			for(DownloadInfo info : mDownloadParamsList){
				if(info.status == DownloaderStatus.Waiting){

					if(_newInfo == null){
						_newInfo = info;
						continue;
					}

					if(info.getPriority() > _newInfo.getPriority()){
						_newInfo = info;
					}
				}
			}

			return _newInfo;
		}
	}

	/**
	 * Running is set before start, so the entry is not picked again; this listener has no progress
	 * callback, so the timeout counter resets only on completion.
	 */
	private void getTemplateContent(DownloadInfo info){

		if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled){
			return;
		}

		info.status = DownloaderStatus.Running;
		final DownloadInfo param = info;
		CloudDownloadContentSynchronizer.start(info, new CloudDownloadContentSynchronizer.Listener(){

			@Override
			public void onCompleted(boolean success) {

				resetTimeCount();

				if(mTaskStatus == DownloadTaskStatus.DownloadingCancelled){
					return;
				}

				if(success){
					param.status = DownloaderStatus.Complete;
					statusUpdate(param);
				}else{
					param.status = DownloaderStatus.ServerError ;
					statusUpdate(param);
					if(!isNetworkConnected()){
						statusUpdate(new DownloadInfo(param.contentType, param.categoryPath, param.categoryId, DownloaderStatus.NetworkError));
						resetDownloadStatus();
						return;
					}
				}

				runNextDownload();
			}
		});
	}

	/**
	 * Entries are added only if the category folder exists; one per ContentInfo, skipping any that
	 * match on type, path, id and ContentInfo.equals. The counter reset counts the update as
	 * progress.
	 */
	private void updateContentsInfo(DownloadInfo info, ContentInfo[] infos){
		resetTimeCount();
		File file = new File(Common.ROOT_PATH + info.contentType + File.separator + info.categoryPath + File.separator + info.categoryId);

		if(file.exists()){
			synchronized (mDownloadParamsList){
				for(ContentInfo _info : infos){

					boolean isFound = false;
					DownloadInfo _newInfo = new DownloadInfo(info.contentType, info.categoryPath, info.categoryId, DownloaderStatus.Waiting);
					_newInfo.setContentInfo(_info);
					_newInfo.setPriority(info.getPriority());

					for(DownloadInfo pm : mDownloadParamsList){
						if(isInDownloadInfo(pm,  _newInfo.contentType, _newInfo.categoryPath, _newInfo.categoryId)
								&& _newInfo.contentInfo.equals(pm.contentInfo)){
							isFound = true;
							break;
						}
					}

					if(!isFound){
						mDownloadParamsList.add(_newInfo);
					}
				}
			}
		}
	}

	/**
	 * Matches on contentId alone, not on equals.
	 */
	private boolean isInContentInfoList(List<ContentInfo> infos, ContentInfo _newInfo){
		boolean isInList = false;

		for(ContentInfo info : infos){
			if(_newInfo.contentId.equals(info.contentId)){
				isInList = true;
				break;
			}
		}

		return isInList;
	}

	/**
	 * Returns at once if a matching entry is Waiting or Running. Otherwise a matching request
	 * entry is reset to Waiting with high priority, and matching per-content entries are removed
	 * so template listing queues them afresh.
	 */
	private void addToDownloadList(String contentType, String categoryPath, String categoryId) {

		if(isDownloading(contentType, categoryPath, categoryId)){
			return;
		}

		boolean isInList = false;

		synchronized (mDownloadParamsList){
			for (int index = 0; index < mDownloadParamsList.size(); index++) {
				DownloadInfo info = mDownloadParamsList.get(index);
				if (isInDownloadInfo(info, contentType, categoryPath, categoryId)) {
					if(info.getContentInfo() == null){
						info.status = DownloaderStatus.Waiting;
						info.setPriority(HIGH_PRIORITY);
						isInList = true;
					}else{
						// The index steps back after a removal, so the element that slides into
						// this index is checked too.
						mDownloadParamsList.remove(index--);
					}
				}
			}

			if (!isInList) {
				DownloadInfo _newInfo = new DownloadInfo(contentType, categoryPath, categoryId, DownloaderStatus.Waiting);
				_newInfo.setPriority(HIGH_PRIORITY);
				mDownloadParamsList.add(_newInfo);
			}

		}
	}

	/**
	 * No active network counts as disconnected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	private boolean isSdCardFull(){
		int state = FileUtility.checkSdCard(mContext);
		// every card state other than 3 counts as not writable
		return state != 3;
	}

	/**
	 * An empty stored date means a first run, and a stored date seven or more days from today in
	 * either direction means a weekly run; both store today's date. Otherwise, or on a parse
	 * error, it starts only if the first download is not stored as ended, and then resumes as
	 * DownloadingFirst.
	 */
	private boolean isStartAutoDownload(){
		boolean startAutoDownload = false;
		SimpleDateFormat sDateFormat = new SimpleDateFormat(SIMPLE_DATE_PATTERN, Locale.getDefault());
		String date = sDateFormat.format(new Date());
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String oldDate = mSharedPreferences.getString(KEY_SP_LAST_AUTO_DOWNLOAD_DATE, "");

			try
			{
				if(oldDate.equals("")){
					startAutoDownload = true;
					mTaskStatus = DownloadTaskStatus.DownloadingFirst;
					mAutoDownloadTaskStatus = DownloadTaskStatus.DownloadingFirst;
					saveDownloadTime(date);
				}else if (getTimeDifference(date, oldDate) >= TIME_WEEK) {
					startAutoDownload = true;
					mTaskStatus = DownloadTaskStatus.DownloadingCycling;
					mAutoDownloadTaskStatus = DownloadTaskStatus.DownloadingCycling;
					saveDownloadTime(date);
				}
			}
			catch (ParseException e)
			{
			}

			if(!startAutoDownload){
				startAutoDownload = !isFirstDownloadFinish();
				if(startAutoDownload){
					mTaskStatus = DownloadTaskStatus.DownloadingFirst;
				}
			}

		return startAutoDownload;
	}

	/**
	 * Absolute whole days, truncated: dates seven days apart give 604,800,000 / 86,400,000 = 7,
	 * and swapping them gives 7 too.
	 */
	private long getTimeDifference(String now, String old)
			throws ParseException
	{
		Date date1 = new SimpleDateFormat(SIMPLE_DATE_PATTERN, Locale.getDefault()).parse(now);
		Date date2 = new SimpleDateFormat(SIMPLE_DATE_PATTERN, Locale.getDefault()).parse(old);

		return (date1.getTime() - date2.getTime()) / TIME_DAY > 0 ?
				(date1.getTime() - date2.getTime()) / TIME_DAY :
				(date2.getTime() - date1.getTime()) / TIME_DAY;
	}

	/**
	 * A null id matches on content type alone and ignores the path; a non-null id needs equal path
	 * and id. ContentInfo is never compared.
	 */
	private boolean isInDownloadInfo(DownloadInfo pm, String contentType, String categoryPath, String categoryId){
		boolean isFound = false;
		if(pm.contentType.equals(contentType)){
			if(categoryId == null && pm.categoryId == null){
				isFound = true;
			}
			else if(categoryId != null && categoryId.equals(pm.categoryId) &&
					pm.categoryPath != null && pm.categoryPath.equals(categoryPath)){
				isFound = true;
			}
		}

		return isFound;
	}

	/**
	 * true means the first run ended, whether it finished, failed or was cancelled; false means it
	 * is in progress. isFirstDownloadFinish reads false when nothing has been written yet.
	 */
	private void saveFirstDownloadStatus(boolean isFinish){
		if(mTaskStatus == DownloadTaskStatus.DownloadingFirst){
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(LAST_DOWNLOAD_STATUS_KEY, isFinish);
			editor.commit();
		}
	}

	private boolean isFirstDownloadFinish(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sp.getBoolean(LAST_DOWNLOAD_STATUS_KEY, false);
	}

	private void saveDownloadTime(String date){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_SP_LAST_AUTO_DOWNLOAD_DATE, date);
		editor.commit();
	}
}
