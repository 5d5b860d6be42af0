// PLACEHOLDER: owned by editor
package com.obvovan.pns.labelmanager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;

public class LabelViewRelativeLayout extends RelativeLayout {
    public LabelViewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelView createLabelView(Activity activity, LBXFileWrapper lbx, LabelView.LabelViewListener listener,
            String fontPath, Util.Type type) {
        return null;
    }
}
