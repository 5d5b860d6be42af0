/*
 * Downloads the category list for one content type from the cloud on a background task and mirrors
 * it as folders under Common.ROOT_PATH. Each category id gets one folder, grouped by a name
 * prefix, and each folder holds its translated name, its English name and its latest content
 * release date in small text files. start keeps one task per content type in a static map and
 * starts a new one only when none exists or the last one has finished; a device language change
 * first deletes all local folders of that type. The task removes local folders the server no
 * longer lists, stores per-group counts in the default preferences, then creates or updates
 * folders and reports each one to the shared static listener. The static isCancelled flag stops
 * these loops early.
 */
package com.obvovan.ptouch.cablelabel.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.escloud.EsCloudConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Synchronize categories from cloud server */
public final class CategorySynchronizer extends Synchronizer {
	/**
	 * Callback interface of category synchronizer
	 */
	public static interface Listener {
		/** Called on execution is completed */
		void onCompleted(boolean isLoadCategory);
		void onRunning(String categoryPath);
	}

	static final String TAG = "CategorySynchronizer";
	private static final String CATEGORY_NAME = "categoryName.txt";
	private static final String ENG_CATEGORY_NAME = "engCategoryName.txt";
	private static final String CATEGORY_RELEASE_DATE = "category_release_date.txt";
	public static final String THIS_CATEGORY_WAS_TAPPED = "this_category_was_tapped";
	/**
	 * Shared by every task; start clears it before each new task, and the loops in doInBackground
	 * test it between items.
	 */
	static boolean isCancelled = false;
	public static void setIsCancelled(boolean flag) {
		isCancelled = flag;
	}
	/**
	 * One listener serves all content types, so each start call replaces the listener of any task
	 * that is still running.
	 */
	private static Listener sListener;
	private static Map<String /* contentType */, CategorySynchronizer> sCategorySynchronizerMap = new HashMap<String, CategorySynchronizer>();
	private static SharedPreferences sPref;

	/**
	 * Returns false when a task for this content type is already running, after telling the
	 * listener onCompleted(false); otherwise returns true.
	 */
	public static boolean start(final Context context, final String contentType, final Listener listener) {
		boolean ans = false;

		sListener = listener;
		final CategorySynchronizer synchronizer = sCategorySynchronizerMap.get(contentType);
		if (synchronizer != null && synchronizer.getStatus() == AsyncTask.Status.RUNNING) {
			if (sListener != null) {
				sListener.onCompleted(false);
			}
		} else {
			sPref = PreferenceManager.getDefaultSharedPreferences(context);
			// Stored per content type, so the first run, which has no saved value, also deletes
			// any existing folders before syncing.
			String lang = Locale.getDefault().getISO3Language();
			String key = "language_of_" + contentType;
			if(!lang.equals(sPref.getString(key, null)) ) {
				sPref.edit().putString(key, lang).commit();

				/* Delete category folders */

				List<File> delete_files = new ArrayList<File>();

				final File[] files = new File(Common.ROOT_PATH + contentType).listFiles();

				if (files != null) {
					for (File category_dir : files) {
						delete_files.add(category_dir);
					}
				}
				for (File file : delete_files) {
					Common.deleteFile(file);
					Log.i(TAG, "deleted " + file.getAbsolutePath());
				}
			}

			if (synchronizer == null || synchronizer.getStatus() == AsyncTask.Status.FINISHED) {
				final CategorySynchronizer newSynchronizer = new CategorySynchronizer(contentType);
				setIsCancelled(false);
				newSynchronizer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				sCategorySynchronizerMap.put(contentType, newSynchronizer);
			}else {
				// Reached when the stored task is still pending, that is, neither running nor
				// finished; no second task is started.
				sListener.onCompleted(false);
			}
			ans = true;
		}
		return ans;
	}

	private String mContentType;
	private EsCloudConnection mEsCloudConnection = new EsCloudConnection();

	private CategorySynchronizer(final String contentType) {
		mContentType = contentType;
	}

	/**
	 * A folder is new only when it has no tapped marker file and its release-date file parses to a
	 * date within NEW_MARK_VISIBLE_TERM_BY_MILLIS of now. A missing or unreadable date counts as
	 * not new.
	 */
	public static boolean isNewCategory(File category_folder)
	{
		boolean isNew = false;
		final String path = category_folder.getAbsolutePath() + File.separator;
		if(!new File(path + THIS_CATEGORY_WAS_TAPPED).exists()) {
			Date releaseDate = getCategoryReleaseDate(path);
			if(releaseDate != null)
			{
				//Check whether the release date is within the last 30 days.
				if(System.currentTimeMillis() - releaseDate.getTime() <= NEW_MARK_VISIBLE_TERM_BY_MILLIS)
				{
					isNew = true;
				}
			}

		}
		return isNew;
	}
	/**
	 * Main process
	 */
	@Override
	protected Void doInBackground(final Void... params) {
		Log.i(TAG, "Start to Category Synchronization.");
		EsCloudConnection.isCategoryOrContentsListWithThumnail = false;
		/* get category list from Cloud */
		EsCloudConnection.CategoryInfo[] categoryInfos = null;
		// Only "ENU" is tried. A null list continues to the next language, and with none left the
		// loop ends with categoryInfos still null, so the listener receives onCompleted(false). A
		// received list leaves the loop through the break at its end.
		langLoop: for (final String langId : new String[]{"ENU"}) {
			if ((categoryInfos = mEsCloudConnection.getCategoryList(null, "cableLabelTemplate", langId, "label")) == null) {
				continue langLoop;
			}
			/*Remove category not in categoryInfos */
			if(!isCancelled) {
				// Only these six group folders are scanned for removals; they are the names
				// getCategoryPath can return.
				final String[] categoryFold = {"Faceplate", "CableWrap", "CableFlag", "PatchPanel", "PunchDownBlock", "DangerCausionSign"};
				final int categoryFoldLen = categoryFold.length;
				boolean found = false;
				for(int i = 0; i < categoryFoldLen; i++) {
					if(isCancelled) {
						break;
					}
					final File[] category_folders = new File(Common.ROOT_PATH + mContentType + File.separator + categoryFold[i]).listFiles();
					// A missing group folder only skips this group; later groups are still checked.
					if(category_folders == null) {
						continue;
					}
					for(final File category_folder : category_folders) {
						if(isCancelled) {
							break;
						}
						// Reset for each local folder; it becomes true when any listed categoryId
						// equals the folder name.
						found = false;

						final int infoLen = categoryInfos.length;
						for (int j = 0; j < infoLen; j++) {

							final EsCloudConnection.CategoryInfo ci = categoryInfos[j];
							if(isCancelled) {
								break;
							}
							if (ci.categoryId.equals(category_folder.getName())) {
								found = true;
								break;
							}
						}
						// Local category folders whose id the server no longer lists are removed;
						// a cancelled search removes nothing.
						if (!found && !isCancelled) {
							// Delete folder
							Common.deleteFile(category_folder);
						}
					}
				}


				// For each group path, counts the listed categories whose name prefix maps to it
				// and saves the count under content type, separator and path. For example, three
				// names starting "CW" store 3 under the CableWrap key.
				for(String catrgoryPath: CloudDownloader.CATEGORY_PATHS) {
					int count = 0;
					for (final EsCloudConnection.CategoryInfo categoryInfo : categoryInfos) {

						final String path = getCategoryPath(categoryInfo.categoryName);
						if (catrgoryPath.equals(path)) {
							count++;
						}

					}
					if (sPref != null) {
						final SharedPreferences.Editor edit = sPref.edit();
						edit.putInt(mContentType + File.separator + catrgoryPath, count);
						edit.commit();
					}

				}
				for (final EsCloudConnection.CategoryInfo categoryInfo : categoryInfos) {
					if(isCancelled) {
						break;
					}
					final String categoryPath = getCategoryPath(categoryInfo.categoryName);
					// A name matching no prefix gives an empty group, so the folder is made
					// directly under the content type folder.
					final String path = Common.ROOT_PATH + mContentType + File.separator + categoryPath + File.separator + categoryInfo.categoryId + File.separator;
					final File dir = new File(path);


					// mkdirs also creates a missing group folder. The name files are rewritten on
					// every run, so a renamed category shows its new name.
					dir.mkdirs();

					setCategoryName(dir, categoryInfo.displayName);
					setEngCategoryName(dir, categoryInfo.categoryName); //List all item by English name, set always English name for category folder




					final Date lastContentsRelease = categoryInfo.contentReleaseDate;
					if(lastContentsRelease != null)
					{
						final Date categoryRelease = getCategoryReleaseDate(path);
						// Only a newer content release date is written, as year-month-day without
						// zero padding. The Date getters count years from 1900 and months from 0,
						// hence the +1900 and +1. Deleting the tapped marker lets isNewCategory
						// flag the category again.
						if(categoryRelease == null || categoryRelease.before(lastContentsRelease)) {
							final int year = lastContentsRelease.getYear() + 1900;
							final int month = lastContentsRelease.getMonth() + 1;
							final int day = lastContentsRelease.getDate();
							try {
								final BufferedWriter bw = new BufferedWriter(new FileWriter(path + CATEGORY_RELEASE_DATE));
								bw.write(year + "-" + month + "-" + day);
								bw.close();
							} catch (IOException e) {

							}
							new File(path + THIS_CATEGORY_WAS_TAPPED).delete();


						}
					}
					// Called once for each category processed, with its group path.
					if(sListener != null) {
						sListener.onRunning(categoryPath);
					}

				}
			}


			break langLoop;
		}

		// Also reached after a cancel; the argument is true whenever a list was received.
		if(sListener != null) {
			sListener.onCompleted(categoryInfos != null);
		}
		Log.i(TAG, "Category Synchronization Completed.");

		return null;
	}

	/**
	 * Get path of category according to its name
	 * @param categoryName Name of the category.
	 * @return Path
	 */
	private String getCategoryPath(final String categoryName) {
		// Matches on the first two letters of the English name; for example, a name starting "PB"
		// maps to "PunchDownBlock". Any other prefix, or an empty name, returns "".
		String categoryPath = "";
		if(!"".equals(categoryName)) {
			if(categoryName.startsWith("FP")) {
				categoryPath = "Faceplate";
			}else if(categoryName.startsWith("CW")) {
				categoryPath = "CableWrap";
			}else if(categoryName.startsWith("CF")) {
				categoryPath = "CableFlag";
			}else if(categoryName.startsWith("PP")) {
				categoryPath = "PatchPanel";
			}else if(categoryName.startsWith("PB")) {
				categoryPath = "PunchDownBlock";
			}else if(categoryName.startsWith("DC")) {
				categoryPath = "DangerCausionSign";
			}
		}
		return categoryPath;
	}
	/**
	 * Get category name
	 * @param categoryFolder Category folder
	 * @return Category name
	 */
	public static String getCategoryName(final File categoryFolder) {
		final File file = new File(categoryFolder.getAbsolutePath() + File.separator + CATEGORY_NAME);

		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(file));
			// Returns only the first line; a missing or unreadable file gives "", while an empty
			// file gives null.
			return bufferedReader.readLine();
		} catch (IOException e) {
			return "";
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		}
	}
	/**
	 * set Category name (translated)
	 * @param categoryFolder Category folder
	 * @param categoryName Category name
	 */
	private static void setCategoryName(final File categoryFolder, final String categoryName) {
		final File file = new File(categoryFolder.getAbsolutePath() + File.separator + CATEGORY_NAME);
		try {
			final BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write(categoryName);
			bw.close();
		} catch (IOException e) {
		}
	}
	/**
	 * set Category name (English)
	 * @param categoryFolder Category folder
	 * @param engCategoryName Category name
	 */
	private static void setEngCategoryName(final File categoryFolder, final String engCategoryName) {
		final File file = new File(categoryFolder.getAbsolutePath() + File.separator + ENG_CATEGORY_NAME);
		try {
			final BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write(engCategoryName);
			bw.close();
		} catch (IOException e) {
		}
	}
	/**
	 * Get category name (English)
	 * @param categoryFolder Category folder
	 * @return Category name
	 */
	public static String getEngCategoryName(final File categoryFolder) {
		final File file = new File(categoryFolder.getAbsolutePath() + File.separator + ENG_CATEGORY_NAME);

		String strCategoryName = "";
		try {
			final BufferedReader bf = new BufferedReader(new FileReader(file));
			strCategoryName = bf.readLine();
			bf.close();
			// Unlike getCategoryName, an empty file gives "" here rather than null.
			strCategoryName = (null == strCategoryName) ? "" : strCategoryName;
		} catch (final Exception e) {
			strCategoryName = "";
		}
		return strCategoryName;
	}
	private static Date getCategoryReleaseDate(String path) {
		Date ans = null;
		final File file = new File(path + CATEGORY_RELEASE_DATE);
		if(file.exists()) {
			try {
				final BufferedReader bf = new BufferedReader(new FileReader(file));
				final String dateString = bf.readLine();
				bf.close();
				if(dateString != null && !"".equals(dateString)) {
					// Expects the year-month-day text written in doInBackground. For example, a
					// month part of 3 becomes getMonth() 2. Text that does not split into three
					// numbers is caught and gives null.
					final String[] parts = dateString.split("-");
					final int year = Integer.parseInt(parts[0]);
					final int month = Integer.parseInt(parts[1]);
					final int day = Integer.parseInt(parts[2]);
					ans = new Date(year - 1900, month - 1, day);
				}
			} catch (Exception e) {
			}
		}
		return ans;
	}


}
