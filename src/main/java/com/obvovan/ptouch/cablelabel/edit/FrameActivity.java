// PLACEHOLDER: owned by objects
package com.obvovan.ptouch.cablelabel.edit;

import android.app.Activity;

public class FrameActivity extends Activity {
    public interface FrameActivityListener {
        void onFrameFinished(int id, String category);
        void onFrameFinished();
    }

    public static void startFrameActivity(Activity activity, int index, String category, int page,
            FrameActivityListener listener) {
    }

    public static void startFrameActivity(Activity activity, int page, FrameActivityListener listener) {
    }
}
