package com.obvovan.ptouch.escloud;

import java.util.Locale;

/**
 * Locale values sent to the content server.
 */
public class MSlocale {
    /**
     * Country of the device's locale, e.g. "US"; it is the localeId of the User-Agent.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
