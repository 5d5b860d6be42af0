package com.obvovan.pns.labelmanager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.brotherlibsmanager.R;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;

/**
 * The place of the label view in a screen's layout.
 */
public class LabelViewRelativeLayout extends RelativeLayout {
    public LabelViewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts a new label view of the label in this layout (in place of an earlier one) and returns
     * it. The label's fonts are read from fontPath.
     */
    public LabelView createLabelView(Activity activity, LBXFileWrapper lbx, LabelView.LabelViewListener listener,
            String fontPath, Util.Type type) {
        removeAllViews();
        LayoutInflater.from(activity).inflate(R.layout.labelview_layout, this, true);
        lbx.setFontPath(fontPath);
        LabelView labelView = (LabelView) findViewById(R.id.label_edit_text);
        labelView.init(lbx, listener, type, findViewById(R.id.editText_label_layout),
                (EditText) findViewById(R.id.edt_label), (TextView) findViewById(R.id.scale_textview));
        return labelView;
    }
}
