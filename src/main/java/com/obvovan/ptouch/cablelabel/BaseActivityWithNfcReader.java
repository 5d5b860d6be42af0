/*
 * While in the foreground, routes NFC tags to this activity and turns a recognised printer tag
 * into a launch of UriSettingActivity. onResume enables foreground dispatch and onPause disables
 * it, and tags then arrive through onNewIntent. The public isStopNfc flag gates handling: it is
 * cleared only when an adapter exists and set once a tag is taken up. It is reset on each failure
 * path but stays set after UriSettingActivity starts, so tags are ignored until validNFC is
 * called.
 */
package com.obvovan.ptouch.cablelabel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.os.Vibrator;

import com.obvovan.pns.connectionmanager.uriparse.UriParser;
import com.obvovan.pns.connectionmanager.uriparse.UriSettingActivity;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface;

public class BaseActivityWithNfcReader extends MaskedActivity {
	/**
	 * Request code passed with the UriSettingActivity launch so that its result can be recognised.
	 */
	public static final int NFC_PRINTER_SELECT_EVENT = 1001;
	public NfcAdapter nfcAdapter = null;
	public boolean isStopNfc = true;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter is fetched before super.onCreate, so it is ready for subclass code. Without
		// the feature, or with no default adapter, nfcAdapter stays null and isStopNfc stays true,
		// which skips every NFC path.
		if ( getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) ) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (nfcAdapter != null)
				isStopNfc = false;
		}
		super.onCreate(savedInstanceState);
	}
	/**
	 * Does nothing without an adapter, so on a device lacking NFC handling can never be switched
	 * on.
	 */
	public void validNFC() {
		if (nfcAdapter != null) {
			isStopNfc = false;
		}
	}
	public void inValidNFC() {
		isStopNfc = true;
	}
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	protected void onPause() {
		stopNfcReceiver();
		super.onPause();
	}
	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		startNfcReceiver();
		super.onResume();
	}
	private PendingIntent createPendingIntent() {
		// SINGLE_TOP brings a tag seen while this activity is on top back to the same instance
		// through onNewIntent, instead of creating a new one.
		Intent intent = new Intent(this, getClass());
		intent.addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		return PendingIntent.getActivity(this, 0, intent, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// Only check if NFC Adapter is exist
		if (nfcAdapter != null && !isStopNfc) {
			// note:check if parameter is properly		
			if (intent != null && intent.getAction() != null){
				// Set before the checks so that further tags are ignored from here on. Each
				// failure path clears it again, but a successful launch leaves it set.
				isStopNfc = true;
				// note:check if an NDEF tag with URI data was discovered
				if (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED) &&
						(intent.getData() != null)) {
						// note:activate vibrator
						Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vib.vibrate(100);
						// note:parse URI (translate from URI to printer model name)
						UriParser parser = new UriParser();
						Uri uri = intent.getData();
						String deviceName = parser.getModelName(uri);
						// note:can't detect product name
						if (deviceName == null) {
							isStopNfc = false;
							super.onNewIntent(intent);
							return;
						}

						// note:can't detect model name
						String modelName = ConnectionManagerInterface.getModelName(deviceName);
						if (modelName == null) {
							isStopNfc = false;
							super.onNewIntent(intent);
							return;
						}
						// Only reached when both the URI parse and the model lookup succeed; the
						// original tag URI is forwarded unchanged.
						Intent sendintent = new Intent(this, UriSettingActivity.class);
						sendintent.setData(intent.getData());
						startActivityForResult(sendintent, NFC_PRINTER_SELECT_EVENT);
					} else {
						isStopNfc = false;
					}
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
			arrayIntentFilter = new IntentFilter[]{
					tempIntentFilter,
					new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
					new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
			};
			// Only the NDEF filter is narrowed, by scheme, authority and two literal paths. The
			// TAG and TECH filters carry no data rules, but only NDEF intents with a URI are acted
			// on.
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
