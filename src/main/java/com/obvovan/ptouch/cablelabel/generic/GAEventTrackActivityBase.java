package com.obvovan.ptouch.cablelabel.generic;

import android.net.Uri;
import android.util.Log;

import com.obvovan.ptouch.cablelabel.BaseActivityWithNfcReader;
import com.obvovan.ptouch.cablelabel.BrCableLabelApp;
import com.obvovan.ptouch.cablelabel.R;

/**
 * Screens that report usage events (launch, printer, interface, label source, type and category).
 * Stand-in for the analytics service: while the user allows analytics
 * (BrCableLabelApp.isEnableAnalytics) each event is written to the app's log; nothing is sent.
 * The event methods use no Context of their own, so they also work on an instance made with new.
 */
public class GAEventTrackActivityBase extends BaseActivityWithNfcReader {
    private static final String TAG = "GAEventTrack";

    public void setLaunchInfoToGA(boolean isExternal) {
        sendEvent("Launch", isExternal ? "External" : "Home", null);
    }

    /**
     * True when another app started this screen.
     */
    public boolean isLaunchedFromExternalApplication() {
        Uri referrer = getReferrer();
        return referrer != null && !getPackageName().equals(referrer.getHost());
    }

    public void setPrintSelectInfoToGA(String selectedBy) {
        sendEvent("PrinterSelect", selectedBy, null);
    }

    public void setPrinterInfoToGA(String modelName, Long copies) {
        sendEvent("Print", "Printer", modelName, copies);
    }

    public void setIFInfoToGA(String port, Long copies) {
        sendEvent("Print", "Interface", port, copies);
    }

    public void setLabelSourceInfoToGA(String source, Long copies) {
        sendEvent("Print", "LabelSource", source, copies);
    }

    public void setLabelTypeInfoToGA(String type, Long copies) {
        sendEvent("Print", "LabelType", type, copies);
    }

    public void setLabelCategoryInfoToGA(String category, Long copies) {
        sendEvent("Print", "LabelCategory", category, copies);
    }

    private static void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, null);
    }

    private static void sendEvent(String category, String action, String label, Long value) {
        BrCableLabelApp app = BrCableLabelApp.getInstance();
        if (!app.isEnableAnalytics()) {
            return;
        }
        Log.i(TAG, app.getString(R.string.ga_trackingId) + " event " + category + "/" + action
                + (label == null ? "" : "/" + label) + (value == null ? "" : " value=" + value));
    }
}
