/*
 * Lists cable label templates of one category, starts a cloud download when none are stored
 * locally, and opens the chosen template in the editor. onCreate leaves early when storage
 * permission is missing or sTargetContentsFolder is null. The noPermission flag then keeps
 * onResume and onPause from registering or removing the downloader observer. A tapped template is
 * copied to a shared temp file, and its path is kept in the activity's own preferences, so a
 * second tap on the same template reuses the temp file instead of copying it again. The download
 * priority of the shown folder is raised in onResume and lowered in onDestroy.
 */
package com.obvovan.ptouch.cablelabel.cablelabeltemplate;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.obvovan.pns.labelmanager.Util;
import com.obvovan.ptouch.cablelabel.CategorySelectionActivity;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.LabelSelectionActivity;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.cloud.CloudDownloader;
import com.obvovan.ptouch.cablelabel.edit.EditActivity;
import com.obvovan.ptouch.escloud.EsCloudConnection;

/**
 * Display templates by category
 */
public class CableLabelTemplateSelectionActivity extends LabelSelectionActivity {




	/** key of preferences for cable label template */
	private static final String EDITING_CABLE_LABEL_TEMPLATE_KEY = "editingCableLabelTemplate";
	/** key that editing same label */
	public static final String EDITING_SAME_LABEL = "editingsamelabel";
	/**
	 * Set only when onCreate returns early for missing permission, so the observer is never added
	 * or removed for a screen that is about to close.
	 */
	boolean noPermission = false;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Common.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
			noPermission = true;
			Common.showPermissionForFinish(this, R.string.off_storage_permission);
			return;
		}
		if(sTargetContentsFolder == null) {
			this.finish();
			return;
		}




			final SharedPreferences sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(this);

			// The mode index defaults to 6 when none was saved; getCategoryPath reads the same key
			// with the same default.
			int type = sharedPreferences.getInt("label_mode_select", 6);
			final String modeName = Common.getSelectedLabelMode(type);
			// An empty mode name skips both the automatic download and the network error.
			if(!"".equals(modeName)) {
				final CloudDownloader d = CloudDownloader.getInstance(this);
				/* Initite the download if not exist anything */
				final boolean isDownloadingAny = d.isDownloading(getContentType(), getCategoryPath(), sTargetContentsFolder.getName());
				// A null folder name asks whether the category as a whole is downloading, while
				// the call before it asks about this folder only; a download is requested only
				// when neither is running.
				final boolean isDownloadingCategories = d.isDownloading(getContentType(), getCategoryPath(), null);
				if (!hasDownloadTemplates()) {
					if (!isDownloadingAny && !isDownloadingCategories) {
						d.autoDownloadIfNoContents(getContentType(), getCategoryPath());
					}
				}
				// hasDownloadTemplates is checked again after the download request, and the
				// network error is shown only when there are still no templates and no connection.
				if (!hasDownloadTemplates() && !CloudDownloader.getInstance(this).isNetworkConnected()) {
					onError(R.string.please_connect_to_a_network);
				}

			}

	}

	@Override
	protected void onLabelItemClick(final String lbxFilePath) {


			final String tempLbxFilePath = Common.getTempLbxFilePath(this);

			// getPreferences(0) is this activity's private preference file. A different path
			// records the new one, clears EDITING_SAME_LABEL and overwrites the temp file. The
			// same path sets the flag and leaves the temp file as it was last left.
			if (!lbxFilePath.equals(getPreferences(0).getString(EDITING_CABLE_LABEL_TEMPLATE_KEY, ""))) {
				getPreferences(0).edit().putString(EDITING_CABLE_LABEL_TEMPLATE_KEY, lbxFilePath).commit();
				getPreferences(0).edit().putBoolean(EDITING_SAME_LABEL, false).commit();
				// A failed copy is reported as full storage, and the editor is not opened with a
				// stale temp file; the key is forgotten so the next tap copies again.
				if (!Common.copyFile(lbxFilePath, tempLbxFilePath)) {
					getPreferences(0).edit().remove(EDITING_CABLE_LABEL_TEMPLATE_KEY).commit();
					Common.alertDialog(CableLabelTemplateSelectionActivity.this, R.string.storage_full);
					return;
				}
			} else {
				getPreferences(0).edit().putBoolean(EDITING_SAME_LABEL, true).commit();
			}

			/* set key value (for EditActivity) */
			final EsCloudConnection.ContentInfo ci = new EsCloudConnection.ContentInfo(lbxFilePath);
			/* pass onto EditActivity */

			String categoryName = CategorySelectionActivity.getSelectedEngCategoryName();
			// The editor is opened, with request code 1, only when setLbx returns true.
			if (EditActivity.setLbx(this, tempLbxFilePath, Util.Type.CableLabelTemplate, ci.displayName, ci.contentId, ci.version, Common.Source.NEW,categoryName, false)) {
				startActivityForResult(new Intent(this, EditActivity.class), 1);
			}



	}



	/**
	 * Get Id of the Activity label
	 * @return Id of the Activity label
	 */
	@Override
	protected int getTitleId() {
		return R.string.select_template;
	}

	@Override
	public void onBackPressed() {
		setCanceled(true);
		super.onBackPressed();

		// Forgetting the key after back makes the next tap on any template copy it fresh.
		getPreferences(0).edit().remove(EDITING_CABLE_LABEL_TEMPLATE_KEY).commit();
	}

	@Override
	protected String getContentType() {
		return "cableLabelTemplate";
	}

	@Override
	protected String getCategoryPath() {
		// Read on every call, so a mode change in the default preferences is picked up without
		// recreating the screen.
		final SharedPreferences sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(this);
		int type = sharedPreferences.getInt("label_mode_select", 6);
		return Common.getSelectedLabelMode(type);
	}

	/**
	 * Event when activity is resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(noPermission == false) {
			CloudDownloader.getInstance(this).addObserver(this);
			// HIGH_PRIORITY on resume and LOW_HIGH_PRIORITY on destroy rank this folder's download
			// above others while the screen is visible.
			CloudDownloader.getInstance(this).setDownloadPriority(getContentType(), getCategoryPath(), sTargetContentsFolder.getName(), CloudDownloader.HIGH_PRIORITY);
			invalidateOptionsMenu();
		}
	}

	/**
	 * Event when activity is paused
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(noPermission == false) {
			CloudDownloader.getInstance(this).deleteObserver(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the case where onCreate finished early because the folder was null.
		if(sTargetContentsFolder != null)
		{
			CloudDownloader.getInstance(this).setDownloadPriority(getContentType(), getCategoryPath(), sTargetContentsFolder.getName(), CloudDownloader.LOW_HIGH_PRIORITY);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Storage permission may be revoked while the editor is open; the list is then closed too.
		if(Common.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
			finish();
		}
	}
}
