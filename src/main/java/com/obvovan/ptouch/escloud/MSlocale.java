// PLACEHOLDER: owned by cloud
package com.obvovan.ptouch.escloud;

public class MSlocale {
    public static String getCountry() {
        return null;
    }
}
