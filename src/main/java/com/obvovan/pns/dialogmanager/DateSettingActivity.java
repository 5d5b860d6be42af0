// PLACEHOLDER: owned by objects
package com.obvovan.pns.dialogmanager;

import android.app.Activity;

import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;

public class DateSettingActivity extends Activity {
    public interface DateSettingListener {
    }

    public static void startDateDialog(Activity activity, LBXObjectBase obj, DateSettingListener listener) {
    }
}
