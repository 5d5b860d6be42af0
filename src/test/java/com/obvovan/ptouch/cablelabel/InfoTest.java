/*
 * Walks the information screen, which opens from the launcher's options menu. It checks the
 * support row's browser intent, and its absence when the locale has no country. It also covers the
 * about, license and usage-information screens, the other-apps list and the pressed-row divider.
 */
package com.obvovan.ptouch.cablelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private static Activity openInformation() throws Exception {
        LauncherActivity home = AppStart.toLauncher();
        shadowOf(home).getNextStartedActivity(); // the printer list of the first start
        shadowOf(home).clickMenuItem(R.id.option_menu_information);
        return AppStart.next(home);
    }

    /**
     * Clicks a row by position with a null view and returns the activity that click starts. Rows
     * that start no activity of the app are clicked directly instead, as the support and
     * other-apps rows are.
     */
    private static Activity openRow(Activity info, int listId, int row) throws Exception {
        ListView list = (ListView) info.findViewById(listId);
        list.performItemClick(null, row, row);
        return AppStart.next(info);
    }

    @Test
    public void informationRowsOpenTheirScreens() throws Exception {
        Activity info = openInformation();

        ((ListView) info.findViewById(R.id.info_list)).performItemClick(null, 0, 0);
        Intent support = shadowOf(info).getNextStartedActivity();
        // The support row queues an ACTION_VIEW intent whose query carries the locale's country
        // and language among fixed parameters, and the whole string is compared.
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("http://update.vendor.example/device/redirect.aspx?redirecttype=2&country=us&lang=en"
                + "&device=6630&os=Android&c=0&m=0&y=0&k=0", support.getDataString());

        // In the information list, row 1 is the about screen with the app version, row 2 is usage
        // information and row 3 is the licenses.
        Activity about = openRow(info, R.id.info_list, 1);
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        Activity license = openRow(info, R.id.info_list, 3);
        LinearLayout texts = (LinearLayout) license.findViewById(R.id.license_list);
        // Exactly two license texts are shown, each numbered and headed by its license name.
        assertEquals(2, texts.getChildCount());
        assertTrue(((TextView) texts.getChildAt(0)).getText().toString().startsWith("1. Apache License 2.0\n\nAndroid Support Library"));
        assertTrue(((TextView) texts.getChildAt(1)).getText().toString().startsWith("2. DejaVu Fonts\n\n"));

        ((ListView) info.findViewById(R.id.other_brother_apps_list)).performItemClick(null, 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=com.obvovan.ptouch.transferexpress",
                shadowOf(info).getNextStartedActivity().getDataString());
    }

    /** A locale of a language alone gives the support link no country: the row opens nothing. */
    @Test
    @Config(qualifiers = "en")
    public void supportRowWithoutACountryOpensNothing() throws Exception {
        Activity info = openInformation();
        ((ListView) info.findViewById(R.id.info_list)).performItemClick(null, 0, 0);
        assertNull(shadowOf(info).getNextStartedActivity());
        // The screen must stay open even though the link could not be built.
        assertFalse(info.isFinishing());
    }

    @Test
    public void usageInformationIsSavedOnBack() throws Exception {
        Activity info = openInformation();
        Activity usage = openRow(info, R.id.info_list, 2);
        CheckBox check = (CheckBox) usage.findViewById(R.id.send_info_check);
        assertFalse(check.isChecked());

        check.setChecked(true);
        // Back is sent as a down event followed by an up event, and the checkbox state must be
        // saved by the time both are handled.
        usage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        usage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(BrCableLabelApp.getInstance().isEnableAnalytics());
        // Mode 0 is MODE_PRIVATE. The tracking id from resources must land under CMGoogleAnalytics
        // in this separate preferences file.
        SharedPreferences shared = usage.getSharedPreferences("ConnectionManagerSharedPre", 0);
        assertEquals(usage.getString(R.string.ga_trackingId), shared.getString("CMGoogleAnalytics", null));

        AppStart.click(usage, R.id.usage_privacy_policy);
        Activity privacy = AppStart.next(usage);
        assertTrue(((TextView) privacy.findViewById(R.id.privacy_policy_text)).getText().toString()
                .contains("http://www.google.com/analytics/learn/privacy.html"));
    }

    @Test
    public void pressedRowGetsItsDividerBack() throws Exception {
        Activity info = openInformation();
        ListView apps = (ListView) info.findViewById(R.id.other_brother_apps_list);
        View line = apps.getChildAt(0).findViewById(R.id.whiteLine);

        // A press at (10, 10) falls on the first row and hides its whiteLine; the arguments of
        // MotionEvent.obtain are down time, event time, action, x, y and meta state.
        apps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, line.getVisibility());
        apps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing the main looper's clock by 300 ms runs work posted with a delay up to then,
        // and that work must restore the divider.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, line.getVisibility());
    }
}
