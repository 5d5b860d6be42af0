/*
 * Builds the license screen from assets. Each file in "license" whose name ends in ".license"
 * becomes a numbered section titled by the name without its extension. That section is followed by
 * every other file in the folder whose name contains the title. Sections are read fully and added
 * as TextViews to license_list in listing order.
 */
package com.obvovan.ptouch.cablelabel;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class LicenseActivity extends BaseMaskedActivityWithoutNfcReader {

	/**
	 * mExtraPath stays null when no extra file matches the title.
	 */
	private class LicenseFile {
		public String mTitle = null;
		public String mLicenseFilePath = null;
		public List<String> mExtraPath = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_activity);

		getActionBar().setDisplayShowHomeEnabled(false);
		
		BrCableLabelApp.getInstance().setActionBarBackground(this, getActionBar());

		AssetManager assetManager = getResources().getAssets();
		LinearLayout ll = (LinearLayout) findViewById(R.id.license_list);
		int index = 1;
		
		List<LicenseFile> licenseFiles = getLicensesInAsset(assetManager);
		for (LicenseFile lf : licenseFiles) {
			// index grows for every license, including one whose view is skipped, so numbering
			// follows the listing order.
			TextView tv = createLicenseView(assetManager, lf, index++);
			if (tv == null) {
				continue;
			}
			ll.addView(tv);
		}
	}

	private List<LicenseFile> getLicensesInAsset(AssetManager assetManager) {
		List<LicenseFile> licenseLists = new ArrayList<LicenseFile>();
		List<String> extraFiles = new ArrayList<String>();

		try {
			String[] fileList = assetManager.list("license");
			for (String file : fileList) {
				// The lower-casing uses Locale.ENGLISH, so device locale rules cannot change the
				// match. For example, "Foo.LICENSE" gives the title "Foo" and the path
				// "license/Foo.LICENSE".
				if (file.toLowerCase(Locale.ENGLISH).endsWith(".license")) {
					int index = file.lastIndexOf(".");
					String f = file.substring(0, index);
					LicenseFile lFile = new LicenseFile();
					lFile.mTitle = f;
					lFile.mLicenseFilePath = "license/" + file;
					
					licenseLists.add(lFile);
				} else {
					extraFiles.add(file);
				}
			}

			for (LicenseFile lFile : licenseLists) {
				for (String ef : extraFiles) {
					// This is a substring match, so one extra file can attach to several licenses.
					// "Foo-notice.txt" attaches to both "Foo" and "Fo".
					if (ef.contains(lFile.mTitle)) {
						if (lFile.mExtraPath == null) {
							lFile.mExtraPath = new ArrayList<String>();
						}
						lFile.mExtraPath.add("license/" + ef);
					}
				}
			}
			
		} catch (Exception e) {
			// A failure here returns the licenses collected so far, possibly without their extras.
			e.printStackTrace();
		}
		
		return licenseLists;
	}

	/**
	 * Reads the whole asset in 4096-byte chunks and decodes it with the platform default charset.
	 * The stream is closed in finally, even when a read throws.
	 */
	private String getFileContents(AssetManager assetManager, String filePath)
			throws IOException {
		InputStream iStream = null;
		int len;
		try {
			ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
			iStream = assetManager.open(filePath);
			byte[] buf = new byte[4096];
			int nRead;
			while ((nRead = iStream.read(buf, 0, buf.length)) > 0) {
				buffer.append(buf, 0, nRead);
			}
			len = buffer.length();
			return new String(buffer.buffer(), 0, len);
		} finally {
			if (iStream != null) {
				iStream.close();
			}
		}
	}

	private TextView createLicenseView(AssetManager assetManager, LicenseFile lFile, int index) {
		String licenseText = Integer.toString(index) + ". " + lFile.mTitle + "\n\n";
		
		try {
			licenseText += getFileContents(assetManager, lFile.mLicenseFilePath);
			licenseText += "\n\n";
			if (lFile.mExtraPath != null) {
				for (String ef : lFile.mExtraPath) {
					licenseText += getFileContents(assetManager, ef);
					licenseText += "\n\n";
				}
			}
		} catch (Exception e) {
			// A read failure keeps the text gathered so far, so a section may show only its title
			// or part of its contents.
			e.printStackTrace();
		}
		
		TextView tv = (TextView) getLayoutInflater().inflate(R.layout.license_text_view, null); 
		tv.setText(licenseText);
		
		return tv;
	}
}
