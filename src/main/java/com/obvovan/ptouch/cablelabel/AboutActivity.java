/*
 * Shows the about screen, filling its version line with the version name the package manager
 * reports for this app.
 */
package com.obvovan.ptouch.cablelabel;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app name and its version.
 */
public class AboutActivity extends BaseMaskedActivityWithoutNfcReader {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowHomeEnabled(false);
        // The layout is set first so that findViewById below can find the version view.
        setContentView(R.layout.about);
        BrCableLabelApp.getInstance().setActionBarBackground(this, getActionBar());

        // If the package lookup fails, this stays empty and the version line shows without a
        // number.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
    }
}
