/*
 * Shows the app's privacy policy text on a plain screen under the app's styled action bar.
 */
package com.obvovan.ptouch.cablelabel;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows how the usage information is handled (BrCableLabelApp.getPrivacyPolicyText).
 */
public class PrivacyPolicyActivity extends BaseMaskedActivityWithoutNfcReader {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar shows only its title, without the app icon.
        getActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.privacy_policy);
        BrCableLabelApp.getInstance().setActionBarBackground(this, getActionBar());

        ((TextView) findViewById(R.id.privacy_policy_text)).setText(BrCableLabelApp.getPrivacyPolicyText());
    }
}
