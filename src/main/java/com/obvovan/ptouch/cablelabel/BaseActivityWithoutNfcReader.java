/*
 * Claims NFC tags for activities that cannot act on printer tags. onResume enables foreground
 * dispatch and onPause disables it, so tags reach this activity rather than another app.
 * onNewIntent answers a matching NDEF tag with a vibration and an error dialog. There is no gating
 * flag, so every such tag shows the dialog again.
 */
package com.obvovan.ptouch.cablelabel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.os.Vibrator;

public class BaseActivityWithoutNfcReader extends Activity {
	
	/**
	 * Stays null on devices without the NFC feature, which turns receiver start, stop and tag
	 * handling into no-ops.
	 */
	private NfcAdapter nfcAdapter = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if ( getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) ) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		}

		super.onCreate(savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@Override
	protected void onPause() {
		stopNfcReceiver();
		
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		startNfcReceiver();
		
		super.onResume();
	}
	
	// Access when activity is activated
	private PendingIntent createPendingIntent() {
		// SINGLE_TOP returns a tag to this same instance through onNewIntent. With request code
		// and flags of 0, an equal intent gets any existing matching PendingIntent back.
		Intent intent = new Intent(this, getClass());
		intent.addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		return PendingIntent.getActivity(this, 0, intent, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// Only check if NFC Adapter is exist
		if (nfcAdapter != null) {
			// note:check if parameter is properly		
			if (intent == null || intent.getAction() == null){
				// Null or actionless intents skip NFC handling but still reach the superclass.
				super.onNewIntent(intent);
				return;
			}
			
			// note:check if an NDEF tag with URI data was discovered
			if (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED) &&
				(intent.getData() != null)) {
				// note:activate vibrator
				Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(100);
				
				// note:Alert Dialog (not support NFC Reader)
				Common.alertDialog(this, R.string.ERROR_NFC_READER);
				
			}
		}

		super.onNewIntent(intent);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void startNfcReceiver() {
		if ( nfcAdapter != null ) {
			// note: Create PendingIntent
			PendingIntent pendingIntent = createPendingIntent();
			IntentFilter[] arrayIntentFilter;
			IntentFilter tempIntentFilter;
			
			// note:set NDEF_DISCOVERED IntentFilter
			tempIntentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			// Only the NDEF filter carries data rules, namely scheme, authority and two literal
			// paths. The TAG and TECH filters match any tag, and onNewIntent then reacts only to
			// NDEF intents with a URI.
			arrayIntentFilter = new IntentFilter[]{
					tempIntentFilter,
					new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
					new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
			};
			tempIntentFilter.addDataScheme("com.obvovan.pns");
			tempIntentFilter.addDataAuthority("prn",null);
			tempIntentFilter.addDataPath("/act/c",PatternMatcher.PATTERN_LITERAL);
			tempIntentFilter.addDataPath("/sts/na",PatternMatcher.PATTERN_LITERAL);
			
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, arrayIntentFilter, null);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void stopNfcReceiver() {
		if ( nfcAdapter != null ) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
}
