/*
 * Checks that analytics events are written under the log tag GAEventTrack only while the user
 * allows it. The app is started in a phone configuration and taken through the splash and licence
 * screens with the send-usage box ticked, which logs one launch event. A printer-select event from
 * a fresh GAEventTrackActivityBase is then logged. After analytics is turned off in
 * BrCableLabelApp, a printer-info event adds nothing.
 */
package com.obvovan.ptouch.cablelabel.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.BrCableLabelApp;
import com.obvovan.ptouch.cablelabel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GAEventTrackActivityBaseTest {

    /**
     * Reads the messages ShadowLog kept for the tag in the order they were logged, so list indexes
     * match the order in which events were sent.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAEventTrack")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void eventsAreLoggedOnlyWhileAllowed() throws Exception {
        // first start with "send usage information" ticked on the license agreement
        AppStart.phone();
        Activity splash = AppStart.launch();
        Activity eula = AppStart.next(splash);
        ((CheckBox) eula.findViewById(R.id.eula_send_info_check)).setChecked(true);
        AppStart.click(eula, R.id.eula_agree);
        AppStart.returnResult(eula, splash);
        // The count is checked only after the two screens that follow the licence result have
        // started.
        AppStart.next(AppStart.next(splash));
        assertEquals(1, events().size());
        assertTrue(events().get(0).contains(" event Launch/"));

        // the printer settings screen reports an NFC choice through an instance of its own
        new GAEventTrackActivityBase().setPrintSelectInfoToGA("NFC");
        assertTrue(events().get(1).endsWith(" event PrinterSelect/NFC"));

        // With analytics off, the next event must not be logged, so the count stays at 2.
        BrCableLabelApp.getInstance().setEnableAnalytics(false);
        new GAEventTrackActivityBase().setPrinterInfoToGA("PT-P900W", 2L);
        assertEquals(2, events().size());
    }
}
