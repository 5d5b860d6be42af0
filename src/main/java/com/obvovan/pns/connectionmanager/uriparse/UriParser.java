package com.obvovan.pns.connectionmanager.uriparse;

import android.net.Uri;

/**
 * Reads the URI that a printer's NFC tag holds (an NDEF URI record):
 * <pre>
 * com.obvovan.pns://prn/act/c?model=PT-E550W&amp;ssid=DIRECT-0000_PT-E550W&amp;password=00000000
 * </pre>
 * model    the printer's model name, dashed as ConnectionManagerConstants names it (required)
 * ssid     the SSID of the printer's Wi-Fi Direct network (required to connect)
 * password its password; when absent the model's default password (ESDevices) is used
 * The printer's address, MAC address and serial number are read from the printer once joined.
 */
public class UriParser {
    public static final String KEY_MODEL = "model";
    public static final String KEY_SSID = "ssid";
    public static final String KEY_PASSWORD = "password";

    /**
     * Returns the model name the tag holds, or null when the URI holds none.
     */
    public String getModelName(Uri uri) {
        String modelName = uri.getQueryParameter(KEY_MODEL);
        if (modelName == null || modelName.length() == 0) {
            return null;
        }
        return modelName;
    }
}
