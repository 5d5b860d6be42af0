package com.obvovan.ptouch.cablelabel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.ptouch.cablelabel.cloud.CategorySynchronizer;
import com.obvovan.ptouch.cablelabel.cloud.CloudDownloader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the downloaded categories of the group chosen on the home menu, the folders
 * ROOT_PATH/<mode name>/<group>/<categoryId>/, with their names and "new" marks, and opens the
 * next screen for the tapped one.
 */
public abstract class CategorySelectionActivity extends BaseListActivityWithoutNfcReader {

	/** Names of the category tapped last; the next screen reads them. */
	private static String sSelectedCategoryName;
	private static String sSelectedEngCategoryName;

	private static final FileFilter DIRECTORY_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	/**
	 * get Mode name
	 * @return Folder under ROOT_PATH that holds the groups
	 */
	protected abstract String getModeName();

	/**
	 * Get Next Activity
	 * @param categoryPosition Position of category
	 * @return Class of activity
	 */
	protected abstract Class<?> getNextActivity(final int categoryPosition);

	/**
	 * @return Translated name of the category tapped last (categoryName.txt)
	 */
	public static String getSelectedCategoryName() {
		return sSelectedCategoryName;
	}

	/**
	 * @return English name of the category tapped last (engCategoryName.txt)
	 */
	public static String getSelectedEngCategoryName() {
		return sSelectedEngCategoryName;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Common.getSelectedTitle(getLabelModeSelect()));
	}

	/**
	 * The list is read again on each return, so new categories and cleared marks show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A first download that failed for want of a network is tried again once the network has
		// changed.
		CloudDownloader.getInstance(this).autoDownloadIfLastAutoDownloadFailed(getModeName());

		final File groupFolder = new File(Common.ROOT_PATH + getModeName() + File.separator
				+ Common.getSelectedLabelMode(getLabelModeSelect()));
		File[] categoryFolders = groupFolder.listFiles(DIRECTORY_FILTER);
		if (categoryFolders == null) {
			categoryFolders = new File[0];
		}
		Arrays.sort(categoryFolders, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return CategorySynchronizer.getEngCategoryName(lhs).compareTo(CategorySynchronizer.getEngCategoryName(rhs));
			}
		});
		setListAdapter(new CategoryAdapter(this, categoryFolders));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final File categoryFolder = (File) getListAdapter().getItem(position);
		// The marker ends the category's "new" mark until a newer release comes.
		try {
			new File(categoryFolder, CategorySynchronizer.THIS_CATEGORY_WAS_TAPPED).createNewFile();
		} catch (IOException e) {
		}
		sSelectedCategoryName = CategorySynchronizer.getCategoryName(categoryFolder);
		sSelectedEngCategoryName = CategorySynchronizer.getEngCategoryName(categoryFolder);

		final Intent intent = new Intent(this, getNextActivity(position));
		intent.putExtra("categoryFolder", categoryFolder.getAbsolutePath());
		intent.putExtra("categoryName", sSelectedCategoryName);
		startActivity(intent);
	}

	private int getLabelModeSelect() {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("label_mode_select", 6);
	}

	/**
	 * Shows each category folder as its name and, while it is new, the "new" mark.
	 */
	private static class CategoryAdapter extends ArrayAdapter<File> {
		LayoutInflater mInflater;

		public CategoryAdapter(Context context, File[] categoryFolders) {
			super(context, R.layout.category_list_item, categoryFolders);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(R.layout.category_list_item, null);
			}

			final File categoryFolder = getItem(position);
			((TextView) view.findViewById(R.id.category_name)).setText(CategorySynchronizer.getCategoryName(categoryFolder));
			view.findViewById(R.id.category_new_mark).setVisibility(
					CategorySynchronizer.isNewCategory(categoryFolder) ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
