package com.obvovan.ptouch.cablelabel;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The license agreement, shown by SplashActivity until it is agreed. Agreeing stores the agreement
 * and the analytics choice and returns RESULT_OK; disagreeing or going back returns
 * RESULT_CANCELED, and SplashActivity then closes the app.
 */
public class EulaActivity extends BaseMaskedActivityNoAlterWithoutNfcReader {

    private CheckBox mSendInfoCheck = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eula);

        ((TextView) findViewById(R.id.eula_privacy_text)).setText(BrCableLabelApp.getPrivacyPolicyText());
        mSendInfoCheck = (CheckBox) findViewById(R.id.eula_send_info_check);
        mSendInfoCheck.setChecked(BrCableLabelApp.getInstance().isEnableAnalytics());
    }

    public void onClickAgree(View view) {
        BrCableLabelApp.onEulaAgreedCompleted(this);
        BrCableLabelApp.getInstance().setEnableAnalytics(mSendInfoCheck.isChecked());
        setResult(RESULT_OK);
        finish();
    }

    public void onClickDisagree(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
