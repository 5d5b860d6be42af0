/*
 * Base AsyncTask for cloud synchronizers with date helpers: dateOf parses "yyyymmdd" into a
 * local-midnight Date, getDateString formats one back, and isNewContent treats a template file
 * under the cableLabelTemplate root whose name ends with an 8-digit date plus "_.lbx" as new for
 * 30 days after that date.
 */
package com.obvovan.ptouch.cablelabel.cloud;

import android.os.AsyncTask;

import com.obvovan.ptouch.cablelabel.Common;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public abstract class Synchronizer extends AsyncTask<Void, Void, Void> {

    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, above int's maximum of 2,147,483,647, so the long
     * literals keep the product from overflowing.
     */
    protected static final long NEW_MARK_VISIBLE_TERM_BY_MILLIS = 30L * 24L * 60L * 60L * 1000l; // millis of 30days

    protected static Date dateOf(final String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));

        // The deprecated constructor takes the year offset from 1900 and a zero-based month; input
        // shorter than 8 characters or non-numeric throws.
        return new Date(year - 1900, month - 1, day);
    }

    protected static String getDateString(Date date) {
        String year = String.format(Locale.US, "%tY", date);
        String month = String.format(Locale.US, "%tm", date);
        String day = String.format(Locale.US, "%td", date);
        return year + month + day;
    }

    public static boolean isNewContent(String localContentPath) {
            boolean isNewContent = false;
            if (localContentPath.endsWith("_.lbx")
                    && localContentPath.startsWith(Common.ROOT_PATH + "cableLabelTemplate"+
                            File.separator)) {
                // "yyyymmdd_.lbx" is 13 characters, so for a 40-character path idx is 27 and
                // characters 27 to 34 are read as the date.
                int idx = localContentPath.length() - "yyyymmdd_.lbx".length();
                final String dateString = localContentPath.substring(idx, idx + 8);
                final Date date = dateOf(dateString);

                // A date in the future gives a negative difference, which also counts as new.
                if (System.currentTimeMillis() - date.getTime() < NEW_MARK_VISIBLE_TERM_BY_MILLIS) {
                    isNewContent = true;
                }
            }
            return isNewContent;
    }
}
