package com.obvovan.ptouch.cablelabel.guidance;

import android.os.Bundle;
import android.view.View;

import com.obvovan.ptouch.cablelabel.BaseMaskedActivityWithoutNfcReader;
import com.obvovan.ptouch.cablelabel.BrCableLabelApp;
import com.obvovan.ptouch.cablelabel.R;

/**
 * Tips on the editor, shown before the simple label is first opened and from the editor's help
 * menu. OK records that the tips were shown and returns RESULT_OK.
 */
public class TipsActivity extends BaseMaskedActivityWithoutNfcReader {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.tips);
        BrCableLabelApp.getInstance().setActionBarBackground(this, getActionBar());
    }

    public void onClickOk(View view) {
        BrCableLabelApp.getInstance().setTipsShown();
        setResult(RESULT_OK);
        finish();
    }
}
