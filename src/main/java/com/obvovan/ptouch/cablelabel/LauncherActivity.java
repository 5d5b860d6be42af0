/*
 * Serves as the app's home screen. It lists label kinds and sends a tap to the template,
 * saved-label or editor screen after saving a mode number under "label_mode_select" in the default
 * preferences. On creation it sends users who have not agreed to the EULA to the splash screen. It
 * also starts printer setup while "firstPrinterSearch" is not 2, and shows trial or first-template
 * notices. Printer-selection results come back through onActivityResult, which stores default
 * media and auto-length settings, and for one request reads the loaded media before disconnecting.
 * The shared widi helper is torn down by stopWidi on menu use, stop and destroy.
 */
package com.obvovan.ptouch.cablelabel;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovan.pns.labelmanager.Util;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.ptouch.cablelabel.cablelabeltemplate.CableLabelTemplateCategorySelectionActivity;
import com.obvovan.ptouch.cablelabel.cloud.CloudDownloader;
import com.obvovan.ptouch.cablelabel.edit.EditActivity;
import com.obvovan.ptouch.cablelabel.generic.GAEventTrackActivityBase;
import com.obvovan.ptouch.cablelabel.guidance.TipsActivity;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface;
import com.obvovan.ptouch.cablelabel.printersetting.EsPrinterConnectInfo;
import com.obvovan.ptouch.cablelabel.printersetting.PrinterSettingActivity;
import com.obvovan.ptouch.cablelabel.saveandhistory.SavedLabelOrPrintLogSelectionActivity;
import com.obvovan.ptouch.escloud.EsCloudConnection;

public class LauncherActivity extends GAEventTrackActivityBase implements
		AdapterView.OnItemClickListener {

	/**
	 * Request code for the tips screen. onActivityResult opens the editor only when this request
	 * comes back with RESULT_OK.
	 */
	private static final int TIPSACTIVITY = 3;

	/**
	 * Assigned in onCreate only after the EULA check passes. saveLabelModeSelect,
	 * updateFirstPrinterSearch and onActivityResult all read it, so it stays null if the activity
	 * finished early.
	 */
	private SharedPreferences sharedPreferences;

	private ListView mListView = null;

	/**
	 * Connection helper shared by the printer-selection results and stopWidi. It is created on
	 * demand wherever it is still null or must be replaced.
	 */
	ConnectionManagerInterface widi = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		/* Create initial data */
		super.onCreate(savedInstanceState);

		/* Check EULA is agreed or not. */
		boolean _agreeEula = BrCableLabelApp.getInstance().isEulaAgreed();

		/* Call Splash Activity if EULA is not agreed. */
		if (!_agreeEula) {
			// Without an agreed EULA the launcher starts the splash screen, closes itself and
			// returns before any layout or preference setup.
			Intent in = new Intent(this, SplashActivity.class);
			startActivity(in);
			finish();
			return;
		}

		/* Disabled Home icon */
		getActionBar().setDisplayShowHomeEnabled(false);

		setContentView(R.layout.launcher);

		BrCableLabelApp.getInstance().setActionBarBackground(this, getActionBar());

		// instantiate prefs manager
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
	
		// Check Printer Searched or not (FirstPrinterSearch)
		if (sharedPreferences.getInt("firstPrinterSearch", 0) != 2){
			// updateFirstPrinterSearch writes 2 after a successful printer selection. Any other
			// value, including the default 0, leads to this prompt and a setup request on every
			// creation.
			Toast toast = Toast.makeText(this, R.string.initial_selection, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			// This helper is local and is not stored in widi.
			ConnectionManagerInterface mConnect = new ConnectionManagerInterface(this);
			mConnect.sendSetup();
			
			}		
		
		// The trial notice takes priority. For a trial build, the first-cache-template message is
		// deferred to the OK handler in showAlertDialog.
		if (!EsCloudConnection.isGenuine()) {
			showAlertDialog(R.string.this_apk_is_trial);
		} else if (BrCableLabelApp.getFirstCacheTemplateDlgShown()) {
			Common.alertDialog(this, R.string.first_cache_template_msg);
			// Clearing the flag keeps the template message from appearing on later launches.
			BrCableLabelApp.setFirstCacheTemplateDlgShown(false);
		}
		
		mListView = (ListView) findViewById(R.id.listv_selectitem);

		// getView does not use this layout; it inflates R.layout.launcher_item for each row.
		MyArrayAdapter myArrayAdapter = new MyArrayAdapter(this, R.layout.launcher);
		// The order of add calls sets the row order. onItemClick switches on each item's text
		// resource id, not on its position, so reordering rows needs no change there.
		myArrayAdapter.add(new Item(R.string.simple_label_heatshrink_tube, R.drawable.ic_launcher_simple_heat));
		myArrayAdapter.add(new Item(R.string.faceplate, R.drawable.ic_launcher_faceplate));
		myArrayAdapter.add(new Item(R.string.cable_wrap, R.drawable.ic_launcher_cablewrap));
		myArrayAdapter.add(new Item(R.string.cable_flag, R.drawable.ic_launcher_cableflag));
		myArrayAdapter.add(new Item(R.string.patch_panel, R.drawable.ic_launcher_patchpanel));
		myArrayAdapter.add(new Item(R.string.punch_down_block, R.drawable.ic_launcher_punchdown));
		myArrayAdapter.add(new Item(R.string.symbol_block, R.drawable.ic_launcher_danger_sign));
		myArrayAdapter.add(new Item(R.string.saved_labels_print_log, R.drawable.ic_launcher_save));

		mListView.setAdapter(myArrayAdapter);

		// When checkSdCard returns 0, rows get no click listener and the overflow menu is not
		// turned on, so the list stays inert for this instance.
		if (FileUtility.checkSdCard(this) == 0) {
			Common.alertDialog(this, R.string.no_memory_card_found);
		} else {
			mListView.setOnItemClickListener(this);
			setLaunchInfoToGA(isLaunchedFromExternalApplication());
			
			// Turn on overflow menu
			Common.setOverflowMenu(this, true);
		}
	}

	/**
	 * Stores the current label length in points under "LatestPaperLengthPt" before opening printer
	 * settings. With auto length a fixed 68.0 is written. Otherwise "lengthSetbyUser" is read as
	 * inches in USA mode (default "0.94") or as millimetres (default "24") and converted. With
	 * 25.4 mm and 72 pt per inch, 24 mm gives 24 / 25.4 × 72 ≈ 68.0 pt.
	 */
	public void onClickPrinterSetting() {

		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isAutoLength = mSharedPreferences.getBoolean("autoLength",
				false);
		SharedPreferences.Editor editor = mSharedPreferences.edit();

		if (isAutoLength) {
			editor.putFloat("LatestPaperLengthPt", 68.0F);
		} else {
			// mm to pt
			boolean isUSA = mSharedPreferences.getBoolean("isUSA", false);
			Float paperHeight = 0.00F;
			if (isUSA) {
				String savedPaperHeight = mSharedPreferences.getString(
						"lengthSetbyUser",
						String.valueOf(0.94));
				// parseFloat throws NumberFormatException if the stored string is not a number.
				paperHeight = Float.parseFloat(savedPaperHeight);
			} else {
				String savedPaperHeight = mSharedPreferences.getString(
						"lengthSetbyUser",
						String.valueOf(24));
				paperHeight = Float.parseFloat(savedPaperHeight) / LBXFileWrapper.MM_PER_INCH;
			}

			editor.putFloat("LatestPaperLengthPt",
					(paperHeight * LBXFileWrapper.PT_PER_INCH));
		}
		// commit writes synchronously, so the value is in place before the settings screen starts.
		editor.commit();

		Intent intent = new Intent(this, PrinterSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows a one-button message dialog unless the activity is finishing. Its OK handler shows the
	 * first-cache-template message afterwards, so the two notices never appear at once.
	 */
	private void showAlertDialog(int msgId) {
		// A dialog started on a finishing activity has no window left to attach to.
		if (!isFinishing()) {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(msgId);
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					 if (BrCableLabelApp.getFirstCacheTemplateDlgShown()) {
						Common.alertDialog(LauncherActivity.this, R.string.first_cache_template_msg);
						BrCableLabelApp.setFirstCacheTemplateDlgShown(false);
					 }
				}
			});
			alertDialog.show();
		}
	}

	private void startEditActivity(boolean isFirstStart) {
		// The simple label always saves label mode 0. FirstBoot is true only when the tips screen
		// was just completed. A label that does not open has been reported by setLbx.
		if (!EditActivity.setLbx(LauncherActivity.this, Common.SIMPLE_LABEL_FILE_PATH, Util.Type.SimpleLabel, "simpleLabel", null, null, Common.Source.NEW, "", true)) {
			return;
		}
		// The mode is saved only after setLbx succeeds, so a failed open leaves the previous mode
		// in place.
		saveLabelModeSelect(0);
		Intent editIntent = new Intent(this, EditActivity.class);
		editIntent.putExtra("FirstBoot", isFirstStart);
		startActivity(editIntent);
	}

	/**
	 * Checks storage permission and the memory card before acting, then maps the row's text
	 * resource to the next screen and a mode number. Faceplate is 1, cable wrap 2, cable flag 3,
	 * patch panel 4, punch-down block 5, saved labels 6 and symbol block 7. The simple label's
	 * mode 0 is saved by startEditActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Permission check
		if (!Common.checkAndShowPermissionMessage(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				R.string.no_storage_permission, 1)) {
			// A tap made without permission is dropped; the user must tap again after granting it.
			return;
		}

		if (FileUtility.checkSdCard(this) == 0) {
			Common.alertDialog(this, R.string.no_memory_card_found);
			return;
		}

		Item item = (Item) parent.getItemAtPosition(position);
		Class<?> nextActivity = null;

		switch (item.mTextResId) {
		case R.string.simple_label_heatshrink_tube:
			// The first simple-label tap goes through the tips screen. The editor then opens from
			// onActivityResult with FirstBoot set to true.
			if (!BrCableLabelApp.getInstance().isTipsShown()) {
				startActivityForResult(new Intent(this, TipsActivity.class), TIPSACTIVITY);
				return;
			} else {
				startEditActivity(false);
				return;
			}
		case R.string.faceplate:
			nextActivity = CableLabelTemplateCategorySelectionActivity.class;
			saveLabelModeSelect(1);
			break;
		case R.string.cable_wrap:
			nextActivity = CableLabelTemplateCategorySelectionActivity.class;
			saveLabelModeSelect(2);
			break;
		case R.string.cable_flag:
			nextActivity = CableLabelTemplateCategorySelectionActivity.class;
			saveLabelModeSelect(3);
			break;
		case R.string.patch_panel:
			nextActivity = CableLabelTemplateCategorySelectionActivity.class;
			saveLabelModeSelect(4);
			break;
		case R.string.punch_down_block:
			nextActivity = CableLabelTemplateCategorySelectionActivity.class;
			saveLabelModeSelect(5);
			break;
		case R.string.symbol_block:
			nextActivity = CableLabelTemplateCategorySelectionActivity.class;
			saveLabelModeSelect(7);
			break;
		case R.string.saved_labels_print_log:
			nextActivity = SavedLabelOrPrintLogSelectionActivity.class;
			saveLabelModeSelect(6);
			break;
		default:
			break;
		}
		// Reached by every case that breaks out of the switch.
		Intent intent = new Intent(this, nextActivity);
		startActivity(intent);
	}

	private void saveLabelModeSelect(
			int currentLabelMode) {
		// commit is synchronous, so the following screen can read the new mode as soon as it
		// starts.
		SharedPreferences.Editor mEditor = sharedPreferences.edit();

		mEditor.putInt("label_mode_select", currentLabelMode);
		mEditor.commit();
	}

	/* Create Option menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mInflater = getMenuInflater();
		mInflater.inflate(R.menu.mainmenu_option, menu);
		return true;
	}

	/* Operate the action by selected a item */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		
		// Every menu selection, including ones passed on to super, first releases the printer
		// connection.
		stopWidi();
		
		switch (item.getItemId()) {

		case R.id.option_menu_information:
			Intent infoIntent = new Intent(this, InfoActivity.class);
			startActivity(infoIntent);
			result = true;
			break;

		case R.id.option_menu_setting:
			// Same storage guard as in onItemClick. The settings screen never opens without a
			// card.
			if (FileUtility.checkSdCard(this) == 0) {
				Common.alertDialog(this, R.string.no_memory_card_found);
			} else {
				onClickPrinterSetting();
			}
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	
	/**
	 * onActivityResult
	 *
	 * @param requestCode
	 *            Request Code
	 * @param resultCode
	 *            Result Code
	 * @param data
	 *            Data
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);

		boolean rtn = false;
		final String MODE_LC = PrinterSettingActivity.DEFAULT_MEDIA_PT;
		final String MODE_LW = PrinterSettingActivity.DEFAULT_MEDIA_PT_800UP;
		// Starts as MODE_LC and is replaced by MODE_LW only for the five models listed below.
		String paperSizeIndexDefault = MODE_LC;
		
		switch (requestCode) {
			case TIPSACTIVITY:
				if (resultCode == RESULT_OK) {
					startEditActivity(true);
				}
				break;
				
			case PrinterSettingActivity.PRINTER_SELECT_EVENT: // NFC接続
				// A fresh helper replaces widi each time. When connection info is read, the first
				// search is marked done and the default media is chosen by model. Auto length is
				// then turned on, and the media goes into both the user key and the current key.
				if (resultCode == RESULT_OK) {
					widi = new ConnectionManagerInterface(this);
					rtn = widi.getConnectionInfo(data);
					if (rtn) {
						updateFirstPrinterSearch();
			             final EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);

			             // モデルによる切り分け
			             switch (info.getModel(info.getPrinterName())) {
			             case PT_D800W:
			             case PT_E850TKW:
			            	 case PT_P900W:
			            	 case PT_P950NW:
			            	 case PT_E800W:
				            	 paperSizeIndexDefault = MODE_LW;
				            	 break;
			            	 default:
				            	 paperSizeIndexDefault = MODE_LC;
				            	 break;
			             }
			             
				         SharedPreferences.Editor edit = sharedPreferences.edit();
				         edit.putBoolean("autoLengthSetbyUser", true);
				         edit.putBoolean("autoLength", true);
				         edit.putString("paperSizeSetByUser", paperSizeIndexDefault);
				         edit.putString("paperSize", paperSizeIndexDefault);
				         edit.commit();
					}
				}
				break;
			case NFC_PRINTER_SELECT_EVENT: // WI-FI接続
				// Reuses widi if it exists. If reading the connection info fails, it is released
				// at once. Otherwise cloud settings are updated, a toast confirms a Wi-Fi Direct
				// port, and the printer's media is queried before disconnecting.
				if (resultCode == RESULT_OK) {
					if (widi == null) {
						widi = new ConnectionManagerInterface(this);
					}
					if (!widi.getConnectionInfo(data)) {
						stopWidi();
						break;
					}
					
					Common.updateEsCloudConnectionSettings(this);
					final EsPrinterConnectInfo info = ConnectionManagerInterface
							.getDecodeData(this);
					if (info.getPort().equals("WIFI-DIRECT")) {
						Toast.makeText(this, R.string.network_setting_succeeded,
								Toast.LENGTH_SHORT).show();
					}
					final LauncherActivity activity = this;
					// The callback runs after the media query. Only a Completed status checks for
					// an unsupported label and sets "sizeChangedByUser"; every status ends with
					// stopWidi. It returns true unless checkUnsupportLabel returned false.
					widi.getMediaInfoAndDisconnect(new ConnectionManagerInterface.notifyMediaCheckCallback() {
						  
						@Override
						public boolean mediaCheckCallback(ConnectionManagerInterface.ConnectionStatus isSuccess, int errorCode) {
							boolean ret = true;
							// Any status other than Completed keeps ret true and writes no
							// preference.
							if (isSuccess != ConnectionManagerInterface.ConnectionStatus.Completed) {
							} else {
								ret = ConnectionManagerInterface.checkUnsupportLabel(LauncherActivity.this,
										getApplicationContext());
								// activity holds the outer instance, because inside this anonymous
								// callback "this" is the callback.
								SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								editor.putBoolean("sizeChangedByUser", true);
								editor.commit();
							}
							// release
							stopWidi();
							return ret;
						}}, true);
				} else {
					stopWidi();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// stop WiFi activity
		stopWidi();
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // Back also cancels any CloudDownloader download; this still runs after super has started
        // finishing the activity.
        CloudDownloader.getInstance(this).cancelDownload();
	}
	/**
	 * When isStopNfc is set, the helper is created if missing so that the cancel, disconnect and
	 * receiver release calls have a target, and the progress dialog is closed. validNFC runs on
	 * every call, whatever the flag.
	 */
	private void stopWidi() {
		if (isStopNfc) {
			if (widi == null) {
				widi = new ConnectionManagerInterface(this);
			}
			widi.cancelMediaCheck();
			widi.sendDisconnect(null);
			widi.releaseReceiver();
			Common.progressDialogClose();
		}
		validNFC();
	}

	@Override
	protected void onStop() {
		// Runs before super so the connection is released while the activity is still in a valid
		// state.
		stopWidi();
		super.onStop();
	}
	
	private void updateFirstPrinterSearch() {
		int firstPrinterSearch = sharedPreferences.getInt("firstPrinterSearch",
				0);
		// Writes only when the value is not already 2, so repeated selections cause no extra
		// commit.
		if (firstPrinterSearch != 2){
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putInt("firstPrinterSearch", 2);
			edit.commit();
		}
	}

	/**
	 * Row model for the launcher list. onItemClick uses mTextResId as the key, so each row needs a
	 * distinct text resource.
	 */
	private class Item {
		public int mTextResId;
		public int mDrawableResId;
		
		Item(int textResId, int drawableResId) { 
			mTextResId = textResId;
			mDrawableResId = drawableResId;
		}
	}
	
	private class MyArrayAdapter extends ArrayAdapter<Item> {
		LayoutInflater mInflater;

		public MyArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		
		/**
		 * Reuses convertView when the list offers one, so each recycled row is only rebound to the
		 * new item's icon and text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			if (convertView != null) {
				view = convertView;
			} else {
				// Inflating with a null parent means layout parameters set on the row's root
				// element are not applied.
				view = mInflater.inflate(R.layout.launcher_item, null);
			}
			
			ImageView imgv = (ImageView) view.findViewById(R.id.imgv_launcher_cable_item);
			TextView textView = (TextView) view.findViewById(R.id.txtv_launcher_cable_item);
			
			Item item = getItem(position);
			imgv.setImageResource(item.mDrawableResId);
			textView.setText(item.mTextResId);

			return view; 
		}
	}
}
