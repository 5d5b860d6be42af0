package com.obvovan.ptouch.cablelabel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.os.Vibrator;

/**
 * Base Activity class which class support to NFC functionality
 * <p/>
 * How to use this class. Use this class instead of Activity.
 */
public class BaseMaskedActivityWithoutNfcReader
        extends MaskedActivity {

    /**
     * Request code shared with the NFC reader base class; this screen never starts an activity
     * with it.
     */
    public static final int NFC_PRINTER_SELECT_EVENT = 1001;    // NFC connection event
    private NfcAdapter nfcAdapter = null;

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        // Determine if Phone supports NFC
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            // Stays null on devices without NFC, and every NFC step below checks for null, so such
            // devices skip NFC entirely.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    @Override
    protected void onPause() {
        // Foreground dispatch must be disabled before the activity leaves the foreground, so this
        // runs before super.onPause().
        stopNfcReceiver();
        super.onPause();
    }

    private PendingIntent createPendingIntent() {
        // SINGLE_TOP makes a tag scan reach the running instance through onNewIntent instead of
        // creating a new one.
        Intent intent = new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    /**
     * Receives NFC discovered intents and shows an error dialog, since NFC
     * printer selection is not available on this screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Stored so later getIntent() calls see the scan rather than the launching intent.
        setIntent(intent);
        if (null != nfcAdapter) {
            if(null == intent || null == intent.getAction()) {
                super.onNewIntent(intent);
                return;
            }

            // Only NDEF scans carrying a URI raise the error; tag and tech intents pass through
            // silently.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                if(null != intent.getData()) {
                    Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    vib.vibrate(100);
                    Common.alertDialog(this, R.string.ERROR_NFC_READER);
                }
            }
        }
        super.onNewIntent(intent);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void startNfcReceiver() {
        if (nfcAdapter != null) {
            PendingIntent pendingIntent = createPendingIntent();
            IntentFilter discoveredFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

            // Add filtering for Scheme
            discoveredFilter.addDataScheme("com.obvovan.pns");
            // Add filtering for Authority
            discoveredFilter.addDataAuthority("prn", null);
            // Add filtering for Path
            discoveredFilter.addDataPath("/act/c", PatternMatcher.PATTERN_LITERAL);
            discoveredFilter.addDataPath("/sts/na", PatternMatcher.PATTERN_LITERAL);

            IntentFilter[] intentFilters = new IntentFilter[]{
                    discoveredFilter, tagFilter, techFilter
            };

            // Null tech lists with ACTION_TECH_DISCOVERED in the filters means tech intents are
            // matched from any tag while this screen is in front.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void stopNfcReceiver() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Need to override onResume() to enable NFC detection. NFC disabled while
     * app is closed or in the background. (Foreground Dispatch API)
     */
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // Dispatch is enabled before super.onResume(), mirroring onPause, so each resume pairs
        // with one disable.
        startNfcReceiver();
        super.onResume();
    }

}
