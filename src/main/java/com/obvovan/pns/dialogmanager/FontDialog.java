// PLACEHOLDER: owned by editor
package com.obvovan.pns.dialogmanager;

import android.app.Activity;

import com.obvovan.pns.labelmanager.Util;

public class FontDialog {
    public interface FontDialogListener {
        void onFontDialogFinished(FontParams fontParams);
    }

    public static void startFontDialog(Activity activity, FontParams fontParams, Util.Type type, boolean isText,
            FontDialogListener listener) {
    }
}
