/*
 * Checks DateSettingActivity.getDate, which reads an automatic flag, a base time in milliseconds,
 * a signed period and a unit name from a Datetime object and returns that time moved by the
 * period. The fixed-date cases start from January 31, 2024 at 23:30 so the moves cross day, month
 * and year edges. The current-time case compares against a clock read just before the call.
 */
package com.obvovan.pns.dialogmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateSettingActivityTest {
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Sets every key, then formats the result to the minute, so each case compares one readable
     * string. GregorianCalendar counts months from zero, hence Calendar.JANUARY.
     */
    private static String shown(boolean auto, int period, String unit) {
        LBXObjectBase obj = new LBXObjectBase(LBXObjectType.Datetime);
        obj.setProperty(DateSettingActivity.KEY_AUTO, Boolean.toString(auto));
        obj.setProperty(DateSettingActivity.KEY_DATE,
                Long.toString(new GregorianCalendar(2024, Calendar.JANUARY, 31, 23, 30).getTimeInMillis()));
        obj.setProperty(DateSettingActivity.KEY_PERIOD, Integer.toString(period));
        obj.setProperty(DateSettingActivity.KEY_UNIT, unit);
        return FORMAT.format(DateSettingActivity.getDate(obj));
    }

    @Test
    public void fixedDateMovesByItsPeriod() {
        assertEquals("2024-02-01 23:30", shown(false, 1, "day"));
        assertEquals("2024-01-17 23:30", shown(false, -2, "week"));
        // A month later than January 31 is the last day of February (a leap year).
        assertEquals("2024-02-29 23:30", shown(false, 1, "month"));
        assertEquals("2023-01-31 23:30", shown(false, -1, "year"));
        // 90 minutes after 23:30 crosses midnight: 23:30 plus 1:30 is 01:00 on February 1.
        assertEquals("2024-02-01 01:00", shown(false, 90, "minute"));
        assertEquals("2024-01-31 20:30", shown(false, -3, "hour"));
        // An unknown unit counts days.
        assertEquals("2024-02-02 23:30", shown(false, 2, "fortnight"));
    }

    @Test
    public void currentTimeMovesByItsPeriod() {
        // Read before getDate runs; the one-minute tolerance covers the time between the two clock
        // reads. Only the period key is set on this object, and the expected value is ten days
        // from now.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 10);
        LBXObjectBase obj = new LBXObjectBase(LBXObjectType.Datetime);
        obj.setProperty(DateSettingActivity.KEY_PERIOD, "10");
        long shown = DateSettingActivity.getDate(obj).getTime();
        assertTrue(Math.abs(shown - expected.getTimeInMillis()) < 60000);
    }
}
