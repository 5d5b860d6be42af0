/*
 * Extends MaskedActivity with the same foreground-dispatch setup as the other NFC bases, enabled
 * in onResume and disabled in onPause. onNewIntent only stores the intent and passes it on, so a
 * captured tag causes no vibration, dialog or navigation. The adapter is obtained only on
 * Honeycomb or later with the NFC feature present. Otherwise nfcAdapter stays null and no step
 * touches NFC.
 */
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

/**
 * Masked activity that takes NFC tags while in the foreground without acting on them.
 */
public class BaseMaskedActivityNoAlterWithoutNfcReader extends MaskedActivity {

	private NfcAdapter nfcAdapter = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The API-level check runs first, so on older releases the package manager is never
		// queried and the adapter remains null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
				getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) ) {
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

	// Access when activity is activated
	private PendingIntent createPendingIntent() {
		Intent intent = new Intent(this, getClass());

		intent.addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

		return PendingIntent.getActivity(this, 0, intent, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stored first, so getIntent returns the newest intent even on the early-return path.
		setIntent(intent);

		// Only check if NFC Adapter is exist
		if (nfcAdapter != null) {
			// note:check if parameter is properly
			if (intent == null || intent.getAction() == null){
				super.onNewIntent(intent);
				return;
			}

			// note:check if an NDEF tag with URI data was discovered
			if (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED) &&
					(intent.getData() != null)) {
			}
		}

		// The matching-NDEF case and every other action both end here, so this class adds nothing
		// beyond setIntent.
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
			arrayIntentFilter = new IntentFilter[]{
					tempIntentFilter,
					new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
					new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
			};
			tempIntentFilter.addDataScheme("com.obvovan.pns");
			tempIntentFilter.addDataAuthority("prn",null);
			tempIntentFilter.addDataPath("/act/c",PatternMatcher.PATTERN_LITERAL);
			tempIntentFilter.addDataPath("/sts/na",PatternMatcher.PATTERN_LITERAL);

			// Registration lasts until stopNfcReceiver runs in onPause; each onResume builds the
			// filters and PendingIntent afresh.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, arrayIntentFilter, null);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void stopNfcReceiver() {
		if ( nfcAdapter != null ) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Called before super.onResume, mirroring onPause, so dispatch is active whenever the
		// activity is resumed.
		startNfcReceiver();

		super.onResume();
	}
}
