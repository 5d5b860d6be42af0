/*
 * Runs at startup to copy bundled resources to storage, then opens the launcher. Symbol assets are
 * recopied on each start into a cleared SYMBOL_MODEL_PATH, and font files are saved through the
 * library helper. Symbol fonts and frame bitmaps from raw resources are copied only when absent. A
 * ".nomedia" file is then added to the frame folder, and the activity finishes itself when paused.
 * When checkSdCard reports STORAGE_IS_FULL, nothing is copied and only the storage-full alert is
 * shown.
 */
package com.obvovan.ptouch.cablelabel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity {
	/**
	 * Compared against the value returned by FileUtility.checkSdCard.
	 */
	private static final int STORAGE_IS_FULL = 2;
	private static final String SYMBOL_FOLDER_NAME = "symbol";
	private static final int BUFFER_SIZE = 4096;
	private SharedPreferences sharedPreferences;

	/**
	 * onCreate
	 *
	 * @param savedInstanceState
	 *            Saved Instance State
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		/* Create initial data */
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (STORAGE_IS_FULL == FileUtility.checkSdCard(this)) {
			Common.alertAndFinish(this, R.string.storage_full);
		} else {

			// Arrange files of symbol mark.
			assets2file(SYMBOL_FOLDER_NAME);

			// Arrange font files.
			com.obvovan.pns.Common.saveFontFiles(this, Common.FONTPATH);

			// Arrange files of 4 symbol fonts.
			try {
				// Font file
				raw2file("ptmdingbats1.otf", Common.FONTPATH, R.raw.ptmdingbats1);
				raw2file("ptmdingbats2.otf", Common.FONTPATH, R.raw.ptmdingbats2);
				raw2file("ptmdingbats3.otf", Common.FONTPATH, R.raw.ptmdingbats3);
				raw2file("ptmdingbats4.otf", Common.FONTPATH, R.raw.ptmdingbats4);

				// Frame file
				raw2file("frmbasic8.bmp", Common.FRAMEPATH, R.raw.frmbasic8);
				raw2file("frmbasic16.bmp", Common.FRAMEPATH, R.raw.frmbasic16);
				raw2file("frmhorz16.bmp", Common.FRAMEPATH, R.raw.frmhorz16);
				raw2file("frmhorz32.bmp", Common.FRAMEPATH, R.raw.frmhorz32);
				raw2file("frmthin.bmp", Common.FRAMEPATH, R.raw.frmthin);
				raw2file("frmthin2.bmp", Common.FRAMEPATH, R.raw.frmthin2);
				raw2file("frmthick.bmp", Common.FRAMEPATH, R.raw.frmthick);
				raw2file("frmthick2.bmp", Common.FRAMEPATH, R.raw.frmthick2);

				// A ".nomedia" file tells Android media scanners not to index the frame bitmaps in
				// this folder.
				File nomediaFile = new File(Common.FRAMEPATH + ".nomedia");
				nomediaFile.createNewFile();
			} catch (Exception e) {
				// One failed copy skips the remaining copies in this block, but the launcher still
				// starts.
				e.printStackTrace();
			}

			// Call LauncherActivity.
			Intent launcher = new Intent(this, LauncherActivity.class);
			startActivity(launcher);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause keeps this setup screen out of the back stack once the launcher
		// covers it.
		finish();
	}

	/**
	 *
	 * assets2file
	 *
	 * Create a symbol mark file
	 *
	 * @param folderName
	 */
	private void assets2file(String folderName) {
		AssetManager assetManager = getAssets();
		String[] fileNames;
		try {
			fileNames = assetManager.list(folderName);
		} catch (IOException e) {
			return;
		}

		File newdir = new File(Common.SYMBOL_MODEL_PATH);
		if (newdir.exists()) {
			File[] files = newdir.listFiles();
			if (null != files) {
				for (File file : files) {
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
			}
		} else {
			newdir.mkdirs();
		}

		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				// The path is joined without a separator, so SYMBOL_MODEL_PATH must end with one.
				File dstFile = new File(Common.SYMBOL_MODEL_PATH + fileNames[i]);
				InputStream input = null;
				OutputStream output = null;
				try {
					input = assetManager.open(folderName + "/" + fileNames[i]);
					output = new FileOutputStream(dstFile);
					byte[] buffer = new byte[BUFFER_SIZE];

					while (true) {
						int size = input.read(buffer);

						if (-1 == size) {
							break;
						}
						output.write(buffer, 0, size);
					}
					input.close();
					output.close();

				} catch (IOException e) {
					// No partly written symbol is left behind.
					dstFile.delete();
					try {
						if (null != input) {
							input.close();
						}
						if (null != output) {
							output.close();
						}
					} catch (IOException e1) {
						// A failure while closing streams ends the method, and later symbols are
						// not copied.
						return;
					}
				}
			}
		}
	}

	/**
	 * raw2file
	 *
	 * @param fileName
	 *            File name
	 * @param dir
	 *            Directory
	 * @param fileID
	 *            File ID
	 *
	 * @throws Exception
	 *             Exception
	 */
	private void raw2file(String fileName, String dir, int fileID)
			throws Exception {
		// dir is joined to fileName without a separator, so it must end with one. mkdir creates
		// only the last folder level. An existing file is never replaced, even if the resource
		// changed.
		File newdir = new File(dir);
		if (!newdir.exists()) {
			newdir.mkdir();
		}

		File dstFile = new File(dir + fileName);
		if (!dstFile.exists()) {
			InputStream input = getResources().openRawResource(fileID);

			OutputStream output = new FileOutputStream(dstFile);

			byte[] buffer = new byte[BUFFER_SIZE];
			boolean isCopied = false;
			try {
				while (true) {
					int size = input.read(buffer);
					if (-1 == size) {
						break;
					}
					output.write(buffer, 0, size);
				}
				isCopied = true;
			} finally {
				input.close();
				output.close();
				// A partly written file would pass the exists check above on every later start.
				if (!isCopied) {
					dstFile.delete();
				}
			}
		}
	}
}
