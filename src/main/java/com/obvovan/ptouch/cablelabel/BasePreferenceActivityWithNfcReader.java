package com.obvovan.ptouch.cablelabel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.os.Vibrator;
import android.preference.PreferenceActivity;

import com.obvovan.pns.connectionmanager.uriparse.UriParser;
import com.obvovan.pns.connectionmanager.uriparse.UriSettingActivity;
import com.obvovan.ptouch.cablelabel.generic.GAEventTrackActivityBase;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface;

/**
 * Base Activity class which class support to NFC functionality
 * <p>
 * How to use this class. Use this class instead of Activity.
 * <p>
 * When there is some type of fragments dataflow handling,
 * then you need to add the
 * validNFC()	--Now the fragements or activity get ready to receive intent 
 * inValidNFC() --Now the fragements or activity not ready to receive intent 
 */
public class BasePreferenceActivityWithNfcReader extends PreferenceActivity {

    public static final int NFC_PRINTER_SELECT_EVENT = 1001;    // NFC connection event
    private NfcAdapter nfcAdapter = null;
    /**
     * True means scans are ignored; it starts true and is only cleared in onCreate or validNFC
     * when an adapter exists.
     */
    boolean isStopNfc=true;//For Fragement handling.

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        // Determine if Phone supports NFC
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            isStopNfc=false;
        }
        super.onCreate(savedInstanceState);
    }

    public void validNFC()
    {
    	// Without an adapter the flag stays set, so scans remain ignored on devices without NFC.
    	if(nfcAdapter != null)
    	{
    		isStopNfc=false;
    	}
    }
    
    public void inValidNFC()
    {
    	// Fragments call this while they cannot take a printer selection, so incoming scans are
    	// dropped.
    	isStopNfc=true;
    }
    
    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    @Override
    protected void onPause() {
        stopNfcReceiver();
        super.onPause();
    }

    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    /**
     * Receives NFC discovered intents and forwards URI-based data to the connection manager UI.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        // A scan while blocked is only stored by setIntent and passed to super, with no further
        // handling.
        if (null != nfcAdapter && !isStopNfc){
            if(null == intent || null == intent.getAction()) {
                super.onNewIntent(intent);
                return;
            }
            //to avoid multiple intent for same setting
            isStopNfc=true;
            // Blocking is lifted again on every path except a successful launch; after a launch it
            // stays blocked until validNFC is called.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && null != intent.getData()) {
                    Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    vib.vibrate(100);

                    UriParser nfcData = new UriParser();

                    Uri data = intent.getData();

                    String resultModelName = nfcData.getModelName(data);

                    // A URI with no model name is treated as a mis-scan, and the next scan is
                    // allowed.
                    if(resultModelName == null) {
                        // NFC mis-scanned
                    	//to allow fragement to process event again
                    	isStopNfc=false;
                        super.onNewIntent(intent);
                        return;
                    }
                    // The model must also be known to the connection manager; otherwise the scan
                    // counts as a mis-scan too.
                    String resultConfig = ConnectionManagerInterface.getModelName(resultModelName);

                    if(resultConfig == null) {
                        // NFC mis-scanned
                    	//to allow fragement to process event again
                    	isStopNfc=false;
                        super.onNewIntent(intent);
                        return;
                    }
                    Intent sendintent = new Intent(BasePreferenceActivityWithNfcReader.this,
                            UriSettingActivity.class);
                    sendintent.setData(intent.getData());
                    // The result returns in onActivityResult under NFC_PRINTER_SELECT_EVENT.
                    startActivityForResult(sendintent, NFC_PRINTER_SELECT_EVENT);
            }
            else
            {
            	isStopNfc=false;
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
    public void onResume() {
        startNfcReceiver();
        super.onResume();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results for other request codes and cancelled results are ignored.
        if (requestCode == NFC_PRINTER_SELECT_EVENT) {
            if (resultCode == RESULT_OK) {
                ConnectionManagerInterface mConnect = new ConnectionManagerInterface(BasePreferenceActivityWithNfcReader.this);
                // The selection is only sent to analytics when the connection info from the result
                // was applied.
                if (mConnect.getConnectionInfo(data)) {
                    GAEventTrackActivityBase gaTrack = new GAEventTrackActivityBase();
                    gaTrack.setPrintSelectInfoToGA("NFC");
                }
            }
        }
    }
}
