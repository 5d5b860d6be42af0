// PLACEHOLDER: owned by objects
package com.obvovan.pns.dialogmanager;

import android.app.Activity;

import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;

public class BarcodeInputActivity extends Activity {
    public interface BarcodeInputDialogListener {
        void onBarcodeInputDialogFinished(String barcodeText, String protocol);
    }

    public static boolean setBarcode(LBXObjectBase obj, String protocol) {
        return false;
    }

    public static void startBarcodeInputDialog(Activity activity, BarcodeInputDialogListener listener) {
    }
}
