/*
 * Lets the user pick a label alignment and hands it back to the screen that started it. The
 * launching intent supplies an orientation flag and a type, which decide whether the vertical
 * choices (top, center, bottom) or the horizontal ones (left, center, right) are shown. Tapping
 * any visible row or its button puts the matching string under "ALIGN" in the launching intent,
 * returns it with RESULT_OK and finishes. The caller must start it for a result to read the
 * choice.
 */
package com.obvovan.ptouch.cablelabel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class PlaceDialog extends BaseActivityWithoutNfcReader implements View.OnClickListener {

    /**
     * Extra key for a boolean. When it is missing, the screen is treated as landscape.
     */
    public static final String INTENT_PORTRAIT_KEY = "isPortrait";
    /**
     * Extra key for a string. It is compared against "simpleLabel" only when the portrait flag is
     * true.
     */
    public static final String INTENT_TYPE_KEY = "type";
    private ImageButton mButtonLeft = null;
    private ImageButton mButtonCenter = null;
    private ImageButton mButtonRight = null;
    private ImageButton mButtonTop = null;
    private ImageButton mButtonCenterVertical = null;
    private ImageButton mButtonBottom = null;

    private LinearLayout mLayoutLeft = null;
    private LinearLayout mLayoutCenter = null;
    private LinearLayout mLayoutRight = null;
    private LinearLayout mLayoutTop = null;
    private LinearLayout mLayoutCenterVertical = null;
    private LinearLayout mLayoutBottom = null;
    
    private boolean mIsPortrait;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.placement);

        Intent intent = getIntent();
        mIsPortrait = intent.getBooleanExtra(INTENT_PORTRAIT_KEY, false);
        // May be null when the extra is absent. The portrait check below reads it only after the
        // flag is true, so callers that pass isPortrait=true must also pass a type.
        mType = intent.getStringExtra(INTENT_TYPE_KEY);

        mButtonLeft = (ImageButton) findViewById(R.id.imageButton_prace_left);
        mButtonCenter = (ImageButton) findViewById(R.id.imageButton_prace_center);
        mButtonRight = (ImageButton) findViewById(R.id.imageButton_prace_right);
        
        mButtonTop = (ImageButton) findViewById(R.id.imageButton_prace_top);
        mButtonCenterVertical = (ImageButton) findViewById(R.id.imageButton_prace_center_vertical);
        mButtonBottom = (ImageButton) findViewById(R.id.imageButton_prace_bottom);

        mLayoutLeft = (LinearLayout) findViewById(R.id.linearLayout_prace_left);
        mLayoutCenter = (LinearLayout) findViewById(R.id.linearLayout_prace_center);
        mLayoutRight = (LinearLayout) findViewById(R.id.linearLayout_prace_right);
        
        mLayoutCenterVertical = (LinearLayout) findViewById(R.id.linearLayout_prace_center_vertical);
        mLayoutTop = (LinearLayout) findViewById(R.id.linearLayout_prace_top);
        mLayoutBottom = (LinearLayout) findViewById(R.id.linearLayout_prace_bottom);

        // Only portrait combined with "simpleLabel" shows the vertical rows. Any other
        // combination, for example portrait with "cableLabelTemplate" or landscape with
        // "simpleLabel", hides those and shows the horizontal ones.
        if (mIsPortrait && mType.equals("simpleLabel")) {
            mLayoutLeft.setVisibility(View.GONE);
            mLayoutCenter.setVisibility(View.GONE);
            mLayoutRight.setVisibility(View.GONE);
        } else {
            mLayoutTop.setVisibility(View.GONE);
            mLayoutCenterVertical.setVisibility(View.GONE);
            mLayoutBottom.setVisibility(View.GONE);
        }

        mButtonLeft.setOnClickListener(this);
        mButtonCenter.setOnClickListener(this);
        mButtonRight.setOnClickListener(this);

        mButtonTop.setOnClickListener(this);
        mButtonCenterVertical.setOnClickListener(this);
        mButtonBottom.setOnClickListener(this);

        // The surrounding layouts are registered as well, so tapping anywhere on a row counts, not
        // just the icon. Rows hidden with GONE are not drawn and take no taps.
        mLayoutLeft.setOnClickListener(this);
        mLayoutCenter.setOnClickListener(this);
        mLayoutRight.setOnClickListener(this);

        mLayoutTop.setOnClickListener(this);
        mLayoutCenterVertical.setOnClickListener(this);
        mLayoutBottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Starts at "LEFT", so an unmatched view id in the default branch still returns a left
        // alignment.
        String _intentData = "LEFT";

        // Each alignment has two ids, the row layout and its button, and both map to the same
        // string.
        switch (v.getId()) {
            case R.id.linearLayout_prace_left:
                _intentData = "LEFT";
                break;
            case R.id.imageButton_prace_left:
                _intentData = "LEFT";
                break;
            case R.id.linearLayout_prace_center:
                _intentData = "CENTER_HORIZONTAL";
                break;
            case R.id.imageButton_prace_center:
                _intentData = "CENTER_HORIZONTAL";
                break;
            case R.id.linearLayout_prace_right:
                _intentData = "RIGHT";
                break;
            case R.id.imageButton_prace_right:
                _intentData = "RIGHT";
                break;
            case R.id.linearLayout_prace_top:
                _intentData = "TOP";
                break;
            case R.id.imageButton_prace_top:
                _intentData = "TOP";
                break;
            case R.id.linearLayout_prace_center_vertical:
                _intentData = "CENTER_VERTICAL";
                break;
            case R.id.imageButton_prace_center_vertical:
                _intentData = "CENTER_VERTICAL";
                break;
            case R.id.linearLayout_prace_bottom:
                _intentData = "BOTTOM";
                break;
            case R.id.imageButton_prace_bottom:
                _intentData = "BOTTOM";
                break;
            default:
                break;
        }

        // Reuses the launching intent, so the result carries the caller's original isPortrait and
        // type extras alongside ALIGN.
        Intent intent = getIntent();
        intent.putExtra("ALIGN", _intentData);
        setResult(RESULT_OK, intent);
        finish();
    }
}
