/*
 * Shows whether usage analytics is enabled and lets the user change it. The checkbox starts from
 * the app-wide setting, and its state is written back only when the back key is released. A link
 * opens the privacy policy, with repeated taps filtered out by an app-level check.
 */
package com.obvovan.ptouch.cablelabel;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

public class UsageInfoActivity extends BaseMaskedActivityWithoutNfcReader  {

    private CheckBox mCheckBox = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayShowHomeEnabled(false);

        setContentView(R.layout.usage_information);
        BrCableLabelApp.getInstance().setActionBarBackground(this, getActionBar());

        mCheckBox = (CheckBox) findViewById(R.id.send_info_check);
        // The initial state always comes from the stored setting, not from saved instance state.
        boolean isChecked = BrCableLabelApp.getInstance().isEnableAnalytics();
        mCheckBox.setChecked(isChecked);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean _ret = false;
        // Acting only on ACTION_UP saves once per back press rather than also on key-down. The
        // save happens before the event is passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP)) {
            BrCableLabelApp.getInstance().setEnableAnalytics(mCheckBox.isChecked());
            _ret = super.dispatchKeyEvent(event);
        } else {
            _ret = super.dispatchKeyEvent(event);
        }

        return _ret;
    }

    public void onClickToPrivacyPolicy(View view) {
        // When the app-level check reports a repeated click, the tap is ignored and no further
        // PrivacyPolicyActivity is started.
        if (BrCableLabelApp.isMultipleClicked()) {
            return;
        }
        Intent _usageIntent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(_usageIntent);
    }
}
