/*
 * Runs the printer settings screen. The screen shows the selected printer and lets the user pick a
 * label size, turn auto length and portrait printing on or off, enter a paper length and a copy
 * count, open cut options and run a media check on the connected printer. All choices live in the
 * default SharedPreferences, and both this activity and its static helpers read and write them, so
 * keys such as paperSize, paperHeight, lengthSetbyUser and the *SetbyUser flags act as shared
 * state. onCreate binds each preference, converts stored lengths to the locale's unit, then draws
 * the printer part before the media part, because the media part indexes the size list the printer
 * part loads. onActivityResult and the media-check callback redraw the same way after the printer
 * or the media changes.
 */
package com.obvovan.ptouch.cablelabel.printersetting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.obvovan.pns.connectionmanager.constant.ConnectionManagerConstants;
import com.obvovan.pns.labelmanager.Util;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.ptouch.cablelabel.BasePreferenceActivityWithNfcReader;
import com.obvovan.ptouch.cablelabel.BrCableLabelApp;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.LauncherActivity;
import com.obvovan.ptouch.cablelabel.PrinterCom;
import com.obvovan.ptouch.cablelabel.R;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * The activity registers itself as both the change listener and the click listener of its own
 * preferences. Value edits and button clicks therefore both arrive in this class.
 */
public class PrinterSettingActivity extends BasePreferenceActivityWithNfcReader implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/** 印刷可能最小部数 */
	private static final int COPIES_MIN = 1;
	/** 印刷可能最大部数 */
	private static final int COPIES_MAX = 49;
	/** 印刷部数 */
	private static final String NUMBER_COPY_KEY = "numberOfCopies";

	/**
	 * onCreate removes the serial-number preference from the printer category right after finding
	 * it, and nothing here adds it back.
	 */
	private static final String SERIAL_NO_KEY = "serialNo";
	/** プリンター設定カテゴリ */
	private static final String PRINTER_CATEGORY_KEY = "printer_category";
	/** インチ表示フラグ */
	private static final String IS_USA_KEY = "isUSA";
	/**
	 * These unit suffixes are appended to the paper-length summary: inch when the locale flag
	 * isUSA is set, millimetres otherwise.
	 */
	public static final String UNIT_INCH = "\"";
	public static final String UNIT_MILLI = "mm";

	/**
	 * These are the values stored under firstPrinterSearch. onCreate opens printer setup only
	 * while the value is still FIRST, and onBackPressed moves it to END.
	 */
	public static final int PRINTER_SEARCH_FIRST = 0;
	public static final int PRINTER_SEARCH_PROCESSED = 1;
	public static final int PRINTER_SEARCH_END = 2;
	/**
	 * These are default values for the paperSize list. The 800UP value replaces the plain one in
	 * updateLayoutByPrinter for the models listed there.
	 */
	public static final String DEFAULT_MEDIA_PT = "5";
	public static final String DEFAULT_MEDIA_PT_800UP = "11";
	public static final int SETTING_RQCODE = 2;

	/*プリンタ選択リクエストコード*/
	public static final int PRINTER_SELECT_EVENT = 1;

	/**
	 * Holds the printer summary text "name\nIP or SSID", or the unspecified text when there is no
	 * connection. onStart uses it to enable or disable the media check.
	 */
	private String updatePrinterName;

	/*接続管理*/
	ConnectionManagerInterface mConnect;
	/**
	 * The handler is created in onCreate, and context is this activity; callbacks and static
	 * helpers use context.
	 */
	Handler handler = null;
	/**
	 * Holds the size value id last reported by a successful media check. It is passed to
	 * updateLayoutByMedia as a string.
	 */
	int labelIndex = -1;
	Context context;

	/*プリンタ*/
	private Preference printerPreference;
	/*メディアのチェック*/
	private Preference checkMediaPreference;
	/*photo紙のカラー*/
	private CheckBoxPreference checkColorPreference;
	private EditTextPreference serialNoPreference;

	/*印刷サイズ*/
	private ListPreference paperSizePreference;
	/**
	 * These are parallel arrays of display labels and stored values for the current printer model,
	 * both filled by updateLayoutByPrinter. An index found in the value list is used to read the
	 * label list.
	 */
	private String[] paperSizeList;
	private String[] paperSizeValueList;

	/*自動長さ調整*/
	private CheckBoxPreference autoLengthPreference;
	/*縦横印刷*/
	private CheckBoxPreference portraitPreference;
	/*用紙の長さ*/
	private EditTextPreference paperHeightPreference;

	/** 印刷枚数 */
	private EditTextPreference numberOfCopiesPreference;
	/**
	 * Clicking this preference opens the CutOptions activity.
	 */
	private Preference cutOptionPreference;
	/** 設定保存 */
	private SharedPreferences sharedPreferences;
	/** 　デフォルトメディア */
	private String paperSizeIndexDefault = DEFAULT_MEDIA_PT;
	/**
	 * This is the fallback when no paperHeight is stored. changePaperHeight treats an empty string
	 * as "use the minimum length".
	 */
	private String PAPER_HEIGHT_DEFAULT = "";
	/**
	 * The label type comes from the launching intent's TYPE extra. Null, empty and SimpleLabel are
	 * treated alike, and any other value hides the portrait and auto length options.
	 */
	private String labelType;
	/** 　印刷枚数 */
	private String numberOfCopies;
	/** 　メディア検出する変数 */
	private boolean isCheckingMedia = false;

	/** 　ユーザーによるサイズ変更フラグ */
	private static final String PREFS_SIZE_CHANGED_BY_USER = "sizeChangedByUser";

	/** inch And mm ラベル転換 */
	private boolean isUSA = false;

	public static final int PAPER_SIZE_LIST_LENGTH_PT = 11;
	public static final int PAPER_SIZE_LIST_LENGTH_PT_800UP = 20;
	/**
	 * Size labels that contain this mark are treated as fixed-size labels, for which auto length
	 * and paper length are hidden. Labels without it are variable-length.
	 */
	private static final String PAPER_SIZE_TYPE_X = "×";

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		BrCableLabelApp.getInstance().setActionBarBackground(this, getActionBar());
		// If no connection info is stored and a default cannot be saved, setup stops here.
		if(!initPrinterInfo()){
			return ;
		}
		handler = new Handler();
		context = this;
		// The flag that marks a size as user-changed is cleared each time the screen opens. Later
		// handlers set it back to true on real changes.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		labelType = getIntent().getStringExtra("TYPE");
		changePrintSizeByUser(false);
		// inchORmm must run before the preferences load. It rewrites paperHeight and
		// lengthSetbyUser in the unit of the current locale, and the summaries below read them.
		this.isUSA = inchORmm(this, sharedPreferences);
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.print_setting_layout);

// プリンター
		printerPreference = findPreference("printer");
		printerPreference.setOnPreferenceClickListener(this);
// S/N
		serialNoPreference = (EditTextPreference) getPreferenceScreen().findPreference(SERIAL_NO_KEY);
		((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(serialNoPreference);
// メディアの確認
		checkMediaPreference = findPreference("checkMedia");
		checkMediaPreference.setOnPreferenceClickListener(this);
// Photo紙のカラー
		checkColorPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("mediaColor");
		checkColorPreference.setOnPreferenceClickListener(this);
		((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(checkColorPreference);
// サイズ
		paperSizePreference = (ListPreference) getPreferenceScreen().findPreference("paperSize");
		paperSizePreference.setOnPreferenceChangeListener(this);
// 自動長さ調整
		autoLengthPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("autoLength");
		autoLengthPreference.setOnPreferenceChangeListener(this);
// 用紙の縦向き
		portraitPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("portrait");
		portraitPreference.setOnPreferenceChangeListener(this);
// 用紙の長さ
		paperHeightPreference = (EditTextPreference) getPreferenceScreen().findPreference("paperHeight");
		paperHeightPreference.setOnPreferenceChangeListener(this);
		String paperHeight = sharedPreferences.getString("paperHeight", PAPER_HEIGHT_DEFAULT);
		// The stored length is rounded in two steps. In inch mode "1.23456" becomes 1.2346, then
		// rounds up to 1.24 and shows as 1.24". In mm mode "25.01" becomes 25.01, then rounds up
		// to 26 and shows as 26mm.
		BigDecimal bd = new BigDecimal(Double.valueOf(paperHeight));
		if(!paperHeight.equals("")) {
			if(this.isUSA) {
				BigDecimal bdWidth = bd.setScale(4, BigDecimal.ROUND_HALF_UP); // inch
				bdWidth = bdWidth.setScale(2, BigDecimal.ROUND_UP);
				paperHeightPreference.setSummary(String.valueOf(bdWidth.floatValue()) + UNIT_INCH);
				paperHeightPreference.setText(String.valueOf(bdWidth.floatValue()));
			} else {
				BigDecimal bdWidth = bd.setScale(2, BigDecimal.ROUND_HALF_UP); // mm
				bdWidth = bdWidth.setScale(0, BigDecimal.ROUND_UP);
				paperHeightPreference.setSummary(String.valueOf((int)bdWidth.floatValue()) + UNIT_MILLI);
				paperHeightPreference.setText(String.valueOf((int)bdWidth.floatValue()));
			}
		}
		EditText paperHeightEditText = paperHeightPreference.getEditText();
		if(!this.isUSA){
			// Only in mm mode is the field limited to digits, because inch lengths carry two
			// decimals.
			paperHeightEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
// カットオプション
		cutOptionPreference = findPreference("cutOption");
		cutOptionPreference.setOnPreferenceClickListener(this);
// 部数
		numberOfCopies = sharedPreferences.getString(NUMBER_COPY_KEY, "1");
		if (numberOfCopies.equals("")) {
			numberOfCopies = String.valueOf(COPIES_MIN);
		}
		numberOfCopiesPreference = (EditTextPreference) getPreferenceScreen().findPreference(NUMBER_COPY_KEY);
		numberOfCopiesPreference.setOnPreferenceChangeListener(this);
		numberOfCopiesPreference.setText(numberOfCopies);
		numberOfCopiesPreference.setSummary(numberOfCopies);
// 設定UI描画
		updateLayoutByPrinter();
		updateLayoutByMedia(sharedPreferences.getString("paperSize", DEFAULT_MEDIA_PT), false,false);
// 印刷機種更新
		updatePrinter();

		// On first use a toast appears and printer setup opens at once. The choice comes back
		// through onActivityResult.
		int firstPrinterSearch  = sharedPreferences.getInt("firstPrinterSearch", PRINTER_SEARCH_FIRST);

		mConnect = new ConnectionManagerInterface(this);
		if (firstPrinterSearch == PRINTER_SEARCH_FIRST) {
			Toast toast = Toast.makeText(this, R.string.initial_selection, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			mConnect.sendSetup();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change such as a new locale, initActivity re-reads the unit and
		// reloads every title from resources.
		initActivity();
	}

	/**
	 * Reapplies localized titles and button texts, then formats the stored paper length with the
	 * same two-step rounding that onCreate uses.
	 */
	private void initActivity() {
		this.isUSA = inchORmm(this, sharedPreferences);
		setTitle(R.string.printer_settings);
		printerPreference.setTitle(R.string.printer);
		PreferenceCategory printerCategory = (PreferenceCategory) findPreference(PRINTER_CATEGORY_KEY);
		printerCategory.setTitle(R.string.media_settings);
		checkMediaPreference.setTitle(R.string.check_media);
		checkColorPreference.setTitle(R.string.media_color);
		paperSizePreference.setTitle(R.string.size);
		paperSizePreference.setDialogTitle(R.string.size);
		paperSizePreference.setNegativeButtonText(android.R.string.cancel);
		autoLengthPreference.setTitle(R.string.auto_length);
		portraitPreference.setTitle(R.string.portrait);
		paperHeightPreference.setTitle(R.string.length);
		paperHeightPreference.setDialogTitle(R.string.length);
		paperHeightPreference.setPositiveButtonText(android.R.string.ok);
		paperHeightPreference.setNegativeButtonText(android.R.string.cancel);
		PreferenceCategory printerOptionCategory = (PreferenceCategory) findPreference("printer_option");
		printerOptionCategory.setTitle(R.string.print_options);
		cutOptionPreference.setTitle(R.string.cut_options);
		numberOfCopiesPreference.setTitle(R.string.copies);
		numberOfCopiesPreference.setDialogTitle(R.string.copies);
		numberOfCopiesPreference.setPositiveButtonText(android.R.string.ok);
		numberOfCopiesPreference.setNegativeButtonText(android.R.string.cancel);
		String paperHeight = sharedPreferences.getString("paperHeight", PAPER_HEIGHT_DEFAULT);
		BigDecimal bd = new BigDecimal(Double.valueOf(paperHeight));
		if(!paperHeight.equals("")) {
			if(this.isUSA) {
				BigDecimal bdWidth = bd.setScale(4, BigDecimal.ROUND_HALF_UP); // inch
				bdWidth = bdWidth.setScale(2, BigDecimal.ROUND_UP);
				paperHeightPreference.setSummary(String.valueOf(bdWidth.floatValue()) + UNIT_INCH);
				paperHeightPreference.setText(String.valueOf(bdWidth.floatValue()));
			} else {
				BigDecimal bdWidth = bd.setScale(2, BigDecimal.ROUND_HALF_UP); // mm
				bdWidth = bdWidth.setScale(0, BigDecimal.ROUND_UP);
				paperHeightPreference.setSummary(String.valueOf((int)bdWidth.floatValue()) + UNIT_MILLI);
				paperHeightPreference.setText(String.valueOf((int)bdWidth.floatValue()));
			}
		}
	}

	private boolean initPrinterInfo() {
		// Returns true when connection info is already stored. Otherwise it stores a fixed default
		// model as both the printer name and the model name, and returns false only if saving
		// throws IOException.
		EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);
		if (info != null) return true;
		info = new EsPrinterConnectInfo();
		info.setPrinterName(ConnectionManagerConstants.MODELNAME_PT_E550W);
		info.setModelName(ConnectionManagerConstants.MODELNAME_PT_E550W);
		try {
			ConnectionManagerInterface.saveEncodeData(this, info);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	private void stop() {
		// The cleanup runs only while a media check is flagged. Callers that need it, such as
		// onActivityResult after a cancel, set isCheckingMedia first.
		if (isCheckingMedia) {
			mConnect.cancelMediaCheck();
			EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);
			// Only for Wi-Fi Direct, or when no info is stored, does stop also disconnect and
			// unregister the receiver.
			if(info == null || info.getPort().equals("WIFI-DIRECT")) {
				mConnect.sendDisconnect(null);
				mConnect.releaseReceiver();
			}
		}
		// NFC is re-enabled and the progress dialog closed even when no check was running, so the
		// flag is always left false.
		validNFC();
		Common.progressDialogClose();
		isCheckingMedia = false;
	}

	@Override
	protected void onStart() {
		// The screen redraws on every start, for example when returning from CutOptions. It uses
		// paperSizeIndexDefault, which reflects the current model's default size.
		updateLayoutByPrinter();
		updateLayoutByMedia(sharedPreferences.getString("paperSize", paperSizeIndexDefault), false, false);
		changePaperHeight(sharedPreferences.getString("paperHeight", PAPER_HEIGHT_DEFAULT), false, false);
		setChkMediaBtnStatus(updatePrinterName);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Both onStop and onDestroy call stop, so a media check cannot outlive the visible screen.
		stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateMediaInfo();
	}

	/**
	 * メディア情報を更新する
	 */
	private void updateMediaInfo() {
		// The printer summary text decides whether the media check and color options are usable.
		String printer = (String) printerPreference.getSummary();
		if (printer != null) {
			setChkMediaBtnStatus(printer);
		}
	}

	private void setChkMediaBtnStatus(String printer) {
		// A summary containing the unspecified text means there is no IP or SSID. In that case the
		// media check is disabled and the color checkbox is removed.
		if (printer.indexOf(getString(R.string.unspecified_text)) >= 0) {
			checkMediaPreference.setEnabled(false);
			((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(checkColorPreference);
			checkColorPreference.setEnabled(false);
		} else {
			checkMediaPreference.setEnabled(true);
			((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).addPreference(checkColorPreference);
			checkColorPreference.setEnabled(true);
		}
	}

	/**
	 * 値変更したときのチェック
	 *
	 * @param preference
	 * @param newValue
	 * @return
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the framework persist newValue. The length and copies branches
		// return false because they store their own adjusted value with setText.
		boolean result = false;
		if (newValue == null) {
			return result;
		}
		result = true;
		if (preference instanceof CheckBoxPreference) {
			/** 印刷サイズ設定のチェックボックス */
			if (preference.getKey().equals("autoLength")) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// 「自動長さ調整」チェックボックスが「あり」の場合は、縦向き印刷を非表示
				// 「自動長さ調整」チェックボックスが「なし」の場合は、縦向き印刷を表示（デフォルトは「なし」）
				if (autoLengthPreference.isChecked()) {
					((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).addPreference(paperHeightPreference);

					EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);
					if((info != null)&&  ((Util.Type.SimpleLabel.toString().equals(labelType) || "".equals(labelType) || labelType == null))){
						((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).addPreference(portraitPreference);
					}
					editor.putBoolean("autoLengthSetbyUser", false);
				} else {
					// Auto length is being switched on. A checked portrait box triggers an alert
					// and is then cleared, because portrait is hidden with auto length.
					if(portraitPreference.isChecked()) {
						Common.alertDialog(this, R.string.ERROR_AUTOLENGTH_ON);
					}
					((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(paperHeightPreference);
					((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(portraitPreference);
					editor.putBoolean("autoLengthSetbyUser", true);
					editor.putBoolean("portraitSetbyUser", false);
					portraitPreference.setChecked(false);
				}
				changePrintSizeByUser(true);

				/** 長さにデフォルトを設定                                   */
				Float fLength = sharedPreferences.getFloat("LatestPaperLengthPt", 0);
				// A stored point length above 0.01 is converted to the current unit: points
				// divided by PT_PER_INCH for inches, then multiplied by MM_PER_INCH for mm. A zero
				// or near-zero value falls back to lengthSetbyUser.
				if(fLength > 0.01) {
					if(isUSA) {
						changePaperHeight(String.valueOf(fLength / LBXFileWrapper.PT_PER_INCH), true, false);
					} else  {
						changePaperHeight(String.valueOf(fLength / LBXFileWrapper.PT_PER_INCH * LBXFileWrapper.MM_PER_INCH), true, false);
					}
				} else {
					changePaperHeight(sharedPreferences.getString("lengthSetbyUser", PAPER_HEIGHT_DEFAULT), true, false);
				}
				// This commit saves the autoLengthSetbyUser and portrait flags. changePaperHeight
				// commits its own editor separately.
				editor.commit();
				// Every size-related change resets the cached printer selection held by
				// PrinterCom.
				PrinterCom.resetCurrentSelectPrinter(context);
			}

			/** 印刷サイズ設定の「縦向き」チェックボックス */
			if (preference.getKey().equals("portrait")) {
				SharedPreferences.Editor edit = sharedPreferences.edit();
				// As with auto length, isChecked() still holds the old state, so true means
				// portrait is being turned off.
				if(portraitPreference.isChecked()) {
					edit.putBoolean("portraitSetbyUser", false);
				} else {
					edit.putBoolean("portraitSetbyUser", true);
				}
				edit.commit();
				PrinterCom.resetCurrentSelectPrinter(context);
			}
		} else {
			// 印刷サイズ選択メニュー
			// 最初にサイズを現在の値に合わせる
			if (preference.getKey().equals("paperSize")) {
				// updateLayoutByMedia compares the new value with the stored paperSize before the
				// framework persists it. That is how it detects a real size change.
				updateLayoutByMedia(newValue.toString(), true, false);
				PrinterCom.resetCurrentSelectPrinter(context);
				return true;
			}

			// 用紙の長さ
			preference.setSummary((CharSequence) newValue);
			// A paper length is clamped and stored by changePaperHeight. Returning false keeps the
			// framework from overwriting that result with the raw text.
			if (preference.getKey().equals("paperHeight")) {
				String data = newValue.toString();
				try {
					Double.valueOf(data);
				} catch (NumberFormatException e) {
					// Text that is no number, such as a lone ".", counts as no length.
					data = "";
				}
				changePaperHeight(data, true, false);
				// Entering a length by hand marks auto length as not chosen by the user.
				sharedPreferences.edit().putBoolean("autoLengthSetbyUser", false).apply();
				changePrintSizeByUser(true);
				PrinterCom.resetCurrentSelectPrinter(context);
				return false;
			}

			// 部数
			if (preference.getKey().equals(NUMBER_COPY_KEY)) {
				// The copy count is clamped to 1 through 49. For example "60" becomes 49, "0"
				// becomes 1 and empty becomes 1. setText stores the clamped value, so the method
				// returns false.
				String data = newValue.toString();
				if (data.equals("")) {
					data = String.valueOf(COPIES_MIN);
				}
				int numberOfCopiesTemp = Integer.parseInt(data);
				if(numberOfCopiesTemp > COPIES_MAX) {
					numberOfCopiesTemp = COPIES_MAX;
				}
				if(numberOfCopiesTemp < COPIES_MIN) {
					numberOfCopiesTemp = COPIES_MIN;
				}
				numberOfCopiesPreference.setSummary(String.valueOf(numberOfCopiesTemp));
				numberOfCopiesPreference.setText(String.valueOf(numberOfCopiesTemp));
				return false;
			}
		}
		return result;
	}

	/**
	 * 長さを変更
	 *
	 * @param data	String 変更した長さ
	 * @param doUpdate	boolean 設定変更の場合、true 、初期変更の場合、false
	 * @param doInit	boolean 初期変更の場合、true 、設定変更の場合、false
	 */
	private void changePaperHeight(final String data, boolean doUpdate, boolean doInit) {
		// For example, inch "0.5" becomes 0.5000, then 0.50, and is clamped to 0.94. mm "700.2"
		// becomes 700.20, rounds up to 701 and is clamped to 600.
		if (!data.equals("")) {
			BigDecimal bd = new BigDecimal(Double.valueOf(data));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if(isUSA) {
				BigDecimal bdWidth = bd.setScale(4, BigDecimal.ROUND_HALF_UP); // inch
				float height = getPaperHeightRangeValueInch(bdWidth.setScale(2, BigDecimal.ROUND_UP).floatValue());
				paperHeightPreference.setSummary(String.valueOf(height) + UNIT_INCH);
				paperHeightPreference.setText(String.valueOf(height));
				if(doUpdate) {
					editor.putString("lengthSetbyUser", String.valueOf(height));
				}
			} else {
				BigDecimal bdWidth = bd.setScale(2, BigDecimal.ROUND_HALF_UP); // mm
				int height = getPaperHeightRangeValue(bdWidth.setScale(0, BigDecimal.ROUND_UP).floatValue());
				paperHeightPreference.setSummary(String.valueOf(height) + UNIT_MILLI);
				paperHeightPreference.setText(String.valueOf(height));
				if(doUpdate) {
					editor.putString("lengthSetbyUser", String.valueOf(height));
				}
			}
			// doInit also resets LatestPaperLengthPt to a fixed value. The auto-length handler
			// reads that key.
			if(doInit) {
				editor.putFloat("LatestPaperLengthPt", 68.0F);
			}
			editor.commit();
		} else {
			// Empty input sets the minimum length in the current unit and saves it as
			// lengthSetbyUser whether or not doUpdate is set.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if(isUSA) {
				String s = Common.toFloat(String.valueOf(0.94));
				paperHeightPreference.setSummary(s+UNIT_INCH);
				paperHeightPreference.setText(s);
				editor.putString("lengthSetbyUser", s);
			} else {
				paperHeightPreference.setSummary(Integer.toString(24)+UNIT_MILLI);
				paperHeightPreference.setText(Integer.toString(24));
				editor.putString("lengthSetbyUser", Integer.toString(24));
			}
			if(doInit) {
				editor.putFloat("LatestPaperLengthPt", 68.0F);
			}
			editor.commit();
		}
	}

	/**
	 * 上下限を有効値に適用する処理
	 *
	 * @param paperHeight
	 * @return
	 */
	private int getPaperHeightRangeValue(float paperHeight) {
		// The input already arrives rounded up to a whole number, so the cast only drops the ".0"
		// after clamping to 24 through 600.
		if(paperHeight<24) {
			paperHeight = 24;
		} else if (paperHeight>600) {
			paperHeight = 600;
		}
		return (int)paperHeight;
	}

	/**
	 * 上下限を有効値に適用する処理
	 *
	 * @param paperHeight
	 * @return
	 */
	private float getPaperHeightRangeValueInch(float paperHeight) {
		// Clamps an inch length to the range 0.94 through 23.6 and leaves it at its two decimals.
		if(paperHeight<0.94) {
			paperHeight = (float)0.94;
		} else if (paperHeight>23.6) {
			paperHeight = (float)23.6;
		}
		return paperHeight;
	}

	private void updateLayoutByPrinter() {

		// Without stored connection info nothing here changes, so the size lists keep whatever was
		// loaded before.
		EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);
		if (info != null) {
			String printerName = info.getPrinterName();
			String connectinfo = info.getIpAddress();
			// For Wi-Fi Direct the SSID is shown instead of the IP address.
			if(info.getPort().equals("WIFI-DIRECT")) {
				connectinfo = info.getSsid();
			}
			String dispBuff;
			if (connectinfo.equals("")) {
				dispBuff = printerName + "\n" + getString(R.string.unspecified_text);
			} else {
				dispBuff = printerName + "\n" + connectinfo;
			}

			// カラー設定を表示する
			((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).addPreference(checkColorPreference);
			if (findPreference("mediaColor") !=null) findPreference("mediaColor").setTitle(R.string.media_color);


// メディア選択用配列を取得し、メニューに表示
// サイズ一覧を取得
			updatePrinterName = dispBuff;
			printerPreference.setSummary(updatePrinterName);
			// The size labels depend on the model and on the unit flag. The values depend on the
			// model only, so a stored paperSize stays valid when only the locale changes.
			paperSizeList = Common.getLabelSizeList(info.getModel(printerName), isUSA,
					getResources());
			paperSizePreference.setEntries(paperSizeList);
			paperSizeValueList = Common.getLabelSizeValueList(info.getModel(printerName),
					getResources());
			paperSizePreference.setEntryValues(paperSizeValueList);
			// デフォルトを変更
			switch (info.getModel(printerName)) {
			case PT_E800W:
			case PT_D800W:
			case PT_P900W:
			case PT_P950NW:
			case PT_E850TKW:
				paperSizeIndexDefault = DEFAULT_MEDIA_PT_800UP;
				break;
			default:
				break;
			}
		}
	}

	private void setIsReflectMediaColor(){

		Editor editor = sharedPreferences.edit();
		// SetColor is true only when the color checkbox is both checked and enabled. checkMedia
		// writes it before querying the printer.
		if(checkColorPreference.isChecked() && checkColorPreference.isEnabled()){
			editor.putBoolean("SetColor", true);
		}else{
			editor.putBoolean("SetColor", false);
		}
		editor.commit();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case PRINTER_SELECT_EVENT: // プリンタ選択画面から戻ってきた場合
		case NFC_PRINTER_SELECT_EVENT: // Magic Linkから戻ってきた場合
			// A cancelled selection still sets the flag, so stop cancels any running check and
			// restores NFC and the dialog.
			if (resultCode != RESULT_OK) {
				// プリンター選択から「戻る」された
				isCheckingMedia = true;
				this.stop();
				return;
			}
			// The previous info is read before getConnectionInfo replaces the stored info, so that
			// the two models can be compared.
			EsPrinterConnectInfo preInfo = ConnectionManagerInterface.getDecodeData(this);

			boolean rtn = mConnect.getConnectionInfo(data);

			if (!rtn) {
				isCheckingMedia = true;
				this.stop();
				return;
			}
			EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);

			Common.updateEsCloudConnectionSettings(this);

			if (preInfo != null && info != null) {
				Editor editor = sharedPreferences.edit();
				// With the same model kept, the current size is saved as the user's size choice.
				if(preInfo.getModelName().equals(info.getModelName())){
					editor.putString("paperSizeSetByUser", sharedPreferences.getString("paperSize", paperSizeIndexDefault));
					editor.commit();
				}
			}

			// Selection from the printer list only cleans up. Selection from NFC starts a media
			// check unless the port is SERIES.
			if (requestCode == PRINTER_SELECT_EVENT) {
				isCheckingMedia = true;
				this.stop();
			} else {
				if (info != null) {
					if(info.getPort().equals("WIFI-DIRECT")) {
						Toast.makeText(this, R.string.network_setting_succeeded, Toast.LENGTH_SHORT).show();
					}
					if(!(info.getPort().equals("SERIES"))) {
						checkMedia();
					}
				} else {
					isCheckingMedia = true;
					this.stop();
				}
			}

			// Each new printer selection turns the color option back on.
			checkColorPreference.setChecked(true);

			updateLayoutByPrinter();

			// A change of model resets the size to that model's default, with isClear, so the
			// portrait and auto length state start fresh.
			if((preInfo != null) && (info != null) && !preInfo.getModelName().equals(info.getModelName())) {
				updateLayoutByMedia(paperSizeIndexDefault, true, true);
			}
			// 設定画面のプリンター名を更新
			updatePrinter();

			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference
	 * .Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns true only for the printer entry. The media check and cut options return false
		// after starting their own work.
		boolean result = true;
		// プリンター選択
		if (preference.equals(printerPreference)) {
			// ラベルライターの選択
			mConnect.sendSetup();
			changePrintSizeByUser(true);
		} else {
			if (preference.equals(checkMediaPreference)) {
				this.checkMedia();
			}
			if (preference.equals(cutOptionPreference)) {
				Intent intent = new Intent(this, CutOptions.class);
				startActivity(intent);
			}
			result = false;
		}
		return result;
	}

	private void checkMedia() {
		// While a check is running, further clicks are ignored.
		if (isCheckingMedia) {
			return;
		}
		// SetColor is saved and NFC is disabled before the request. The callback's stop re-enables
		// NFC.
		setIsReflectMediaColor();
		isCheckingMedia = true;
		inValidNFC();
		// メディア情報取得とディスコネクト；
		mConnect.getMediaInfoAndDisconnect(new ConnectionManagerInterface.notifyMediaCheckCallback() {
			@Override
			public boolean mediaCheckCallback(ConnectionManagerInterface.ConnectionStatus isSuccess, int id) {
				boolean ret = true;
				// On success the reported id is applied as a paperSize value. The
				// unsupported-label check runs only if stored info exists and color is checked and
				// enabled.
				if (isSuccess==ConnectionManagerInterface.ConnectionStatus.Completed) {
					labelIndex = id;
					changePrintSizeByUser(true);
					updateLayoutByMedia(String.valueOf(labelIndex), true, false);

					EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(context);
					if(info != null && checkColorPreference.isChecked()&&checkColorPreference.isEnabled()){
						ret = ConnectionManagerInterface.checkUnsupportLabel(PrinterSettingActivity.this, getApplicationContext());
					}
				}
				// The flag is cleared before stop, so stop does not cancel the check that just
				// finished. It only restores NFC and closes the dialog.
				isCheckingMedia = false;
				stop();
				return ret;
			}
		}, true);
	}

	/**
	 * プリンター名と接続情報を表示する
	 */
	private void updatePrinter() {
		// Builds the same summary as updateLayoutByPrinter but also treats a null IP or SSID as
		// unspecified. It then closes the progress dialog and refreshes the media-check state.
		EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(context);
		String connectinfo = info.getIpAddress();
		if(info.getPort().equals("WIFI-DIRECT")) {
			connectinfo = info.getSsid();
		}
		String printerName = info.getPrinterName();
		String dispBuff;
		if (connectinfo == null || "".equals(connectinfo)) {
			dispBuff = printerName + "\n" + getString(R.string.unspecified_text);
		} else {
			dispBuff = printerName + "\n" + connectinfo;
		}
		updatePrinterName = dispBuff;
		Common.progressDialogClose();
		printerPreference.setSummary(updatePrinterName); // プリンター@選択
		setChkMediaBtnStatus(updatePrinterName);
	}

	private int toPaperSizeListIndex(String value) {

		// Returns the position of value in the value list, or 5 when the value is absent.
		int i = 0;
		for (i = 0; i < paperSizeValueList.length; i++) {

			if (value.equals(paperSizeValueList[i])) {
				return i;
			}
		}
		return 5;
	}

	/**
	 * メディア連動の設定メニュー表示
	 *
	 * @param paperSizeIndex メニューで選宅されたindex(ユーザー選択index/自動ラベル選択index)
	 * @param doUpdate true ユーザー操作、false 自動ラベル認識or初回起動
	 * @param isClear 初期変数（activity表示の時）
	 */
	private void updateLayoutByMedia(String paperSizeIndex, boolean doUpdate, boolean isClear) {

		// A value missing from the current model's list falls back to the default size value and
		// label index 5.
		int index  = paperSizePreference.findIndexOfValue(paperSizeIndex);
		if (index == -1) {
			paperSizeIndex = PrinterSettingActivity.DEFAULT_MEDIA_PT;
			index = 5;
		}
		String paperSize = paperSizeList[index];
		Editor editor = sharedPreferences.edit();
		// This branch handles fixed-size labels. Auto length is forced off and hidden, and so is
		// the manual length.
		if (paperSize.indexOf(PAPER_SIZE_TYPE_X) >= 0) {
			// Moving from a variable-length size, whose old summary has no ×, to a fixed one
			// counts as a clear, and portrait is unchecked.
			if(!isClear) {
				String prePaperSize = (String) paperSizePreference.getSummary();
				if ((prePaperSize != null) && (prePaperSize.indexOf(PAPER_SIZE_TYPE_X) <0)) { // 変更前 : 不定長サイズ
					isClear = true; // サイズを変える
				}
			}

			if(isClear) {
				portraitPreference.setChecked(false);
				if(doUpdate) {
					editor.putBoolean("portraitSetbyUser", false);
				}
			}

			// 「自動長さ調整」チェックボックス非表示
			// 「用紙の長さ」メニュー非表示
			autoLengthPreference.setChecked(false);

			// プリンター設定内の自動長さ調整カテゴリがある場合は、削除する
			((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(autoLengthPreference);
			((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(paperHeightPreference);
			EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);
			// Label types other than simple ones never show portrait. Otherwise portrait is shown
			// when connection info is stored.
			if(!Util.Type.SimpleLabel.toString().equals(labelType)&&!"".equals(labelType) && labelType != null){
				((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(portraitPreference);
				portraitPreference.setChecked(false);
				if(doUpdate) {
					editor.putBoolean("portraitSetbyUser", false);
				}
			} else if (autoLengthPreference.isChecked()) {
				((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(portraitPreference);
				portraitPreference.setChecked(false);
				if (doUpdate) {
					editor.putBoolean("portraitSetbyUser", false);
				}
			} else if (info != null) {
				((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).addPreference(portraitPreference);
			}

			if(doUpdate) {
				editor.putBoolean("autoLengthSetbyUser", false);
			}
			// Comparing with the stored paperSize before setValue rewrites it marks the size as
			// user-changed only when the value actually differs.
			String paperSizeIndexBefore = sharedPreferences.getString("paperSize", PrinterSettingActivity.DEFAULT_MEDIA_PT);
			if(!paperSizeIndex.equals(paperSizeIndexBefore)) {
				changePrintSizeByUser(true);
			}
		} else {
			// Moving from a fixed size to a variable-length one counts as a clear, and auto length
			// is switched on.
			if(!isClear) {
				String prePaperSize = (String) paperSizePreference.getSummary();
				if ((prePaperSize != null) && (prePaperSize.indexOf(PAPER_SIZE_TYPE_X) >=0)) { // 変更前 : 定型サイズ
					isClear = true; // サイズを変える
				}
			}
			if(isClear) {
				autoLengthPreference.setChecked(true);
				if(doUpdate) {
					editor.putBoolean("autoLengthSetbyUser", true);
				}
			}

			String paperSizeIndexBefore = sharedPreferences.getString("paperSize", DEFAULT_MEDIA_PT);
			if(!paperSizeIndex.equals(paperSizeIndexBefore)) {
				changePrintSizeByUser(true);
			}
			// For label types other than simple ones the manual length is always shown, and auto
			// length is hidden, disabled and off.
			if(!Util.Type.SimpleLabel.toString().equals(labelType) && !"".equals(labelType) && labelType != null){
				((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(autoLengthPreference);
				((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).addPreference(paperHeightPreference);
				((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(portraitPreference);
				portraitPreference.setChecked(false);
				autoLengthPreference.setEnabled(false);
				autoLengthPreference.setChecked(false);
				if (doUpdate) {
					editor.putBoolean("autoLengthSetbyUser", false);
					editor.putBoolean("portraitSetbyUser", false);
				}
			}else {
				((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).addPreference(autoLengthPreference);
				// For simple labels, auto length on hides length and portrait. Auto length off
				// shows length, and shows portrait when info is stored.
				if (autoLengthPreference.isChecked()) {
					((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(paperHeightPreference);
					((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).removePreference(portraitPreference);
					portraitPreference.setChecked(false);
					if (doUpdate) {
						editor.putBoolean("autoLengthSetbyUser", true);
						editor.putBoolean("portraitSetbyUser", false);
					}
				} else {
					((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).addPreference(paperHeightPreference);

					EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);
					if (info != null) {
						((PreferenceGroup) findPreference(PRINTER_CATEGORY_KEY)).addPreference(portraitPreference);
					}
					if (doUpdate) {
						editor.putBoolean("autoLengthSetbyUser", false);
					}
				}
			}
		}

		// Only user-driven updates record paperSizeSetByUser.
		if (doUpdate) {
			editor.putString("paperSizeSetByUser", paperSizeIndex);
		}
		editor.commit();

// 今のサイズをメニューに表示
		paperSizePreference.setSummary(paperSize);
		// setValue persists paperSizeIndex under the paperSize key. The summary shows the matching
		// label.
		paperSizePreference.setValue(paperSizeIndex);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Editor editor = sharedPreferences.edit();
		if(autoLengthPreference.isChecked() && portraitPreference.isChecked()){
			portraitPreference.setChecked(false);
			editor.putBoolean("portraitSetbyUser", false);
		}

		// Leaving the screen for the first time marks the printer search as finished and opens the
		// launcher. Later exits skip this.
		int firstPrinterSearch  = sharedPreferences.getInt("firstPrinterSearch",
				PRINTER_SEARCH_FIRST);
		if (firstPrinterSearch != PRINTER_SEARCH_END) {
			Editor edit = sharedPreferences.edit();
			edit.putInt("firstPrinterSearch", PRINTER_SEARCH_END);
			edit.commit();
			Intent launcher = new Intent(this, LauncherActivity.class);
			startActivity(launcher);
		}

		// The color choice is saved on exit, so print code can read SetColor.
		setIsReflectMediaColor();
	}

	/** ユーザー設定の長さを用紙の長さに反映する */
	public static void updateToPaperHeightByUser(Context context) {
		// Copies the user's length into paperHeight. When none is stored, the minimum for the
		// stored unit is used instead.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		boolean mIsInch = sharedPreferences.getBoolean(IS_USA_KEY, false);
		if (mIsInch) {
			String data = Common.toFloat(String.valueOf(0.94));
			editor.putString("paperHeight", sharedPreferences.getString("lengthSetbyUser", data));
		} else {
			editor.putString("paperHeight", sharedPreferences.getString("lengthSetbyUser", Integer.toString(24)));
		}
		editor.commit();
	}

	/**
	 * 用紙の高さ更新処理
	 * Language設定はUS→mm変更するのときに、用紙の高さ及び用紙の高さと設定を転換する。
	 * Language設定はJA(仮)→インチ(US)変更するのときに、用紙の高さ及び用紙の高さと設定を転換する。
	 *
	 * @param context
	 * @param shared
	 * @param key
	 * @return
	 */
	public static String updatePaperHeight(Context context, SharedPreferences shared, String key, boolean isUsa) {
		String paperHeight;
		// The stored value is converted only when its unit, given by isUsa, differs from the
		// locale. mm is divided by MM_PER_INCH for a US locale, and inches are multiplied by it
		// otherwise.
		if(context.getResources().getConfiguration().locale.getCountry().equals("US")) {
			if (!isUsa) { //  mm → inch
				paperHeight = shared.getString(key, String.valueOf(24));
				paperHeight = Common.toFloat(String.valueOf(Float.parseFloat(paperHeight)/LBXFileWrapper.MM_PER_INCH));
			} else {
				paperHeight = shared.getString(key, String.valueOf(0.94));
			}
		} else {
			if (isUsa) { //  inch → mm
				paperHeight = shared.getString(key, String.valueOf(0.94));
				paperHeight = String.valueOf(Float.parseFloat(paperHeight)*LBXFileWrapper.MM_PER_INCH);
			} else {
				paperHeight = shared.getString(key, String.valueOf(24));
			}
		}
		return paperHeight;
	}

	/** ラベル転換 */
	public static boolean inchORmm(Context context, SharedPreferences shared) {
		// The old unit flag is read and both lengths are converted with it before the flag is
		// overwritten with the locale's unit. Reversing this order would skip the conversion.
		boolean isUSA = shared.getBoolean(IS_USA_KEY, false);
		//mm,を転換する
		String paperHeight = updatePaperHeight(context, shared, "paperHeight", isUSA);

		String paperHeightSetByUser = updatePaperHeight(context, shared, "lengthSetbyUser", isUSA);

		if (context.getResources().getConfiguration().locale.getCountry().equals("US")) {
			isUSA = true;
		} else {
			isUSA = false;
		}
		shared.edit();
		Editor editor = shared.edit();
		editor.putBoolean(IS_USA_KEY, isUSA);
		editor.putString("paperHeight", paperHeight);
		editor.putString("lengthSetbyUser", paperHeightSetByUser);
		editor.commit();
		return isUSA;
	}

	private void changePrintSizeByUser(boolean isChange) {
		// This stores whether the size was changed by the user. Media checks and user edits set it
		// to true, and onCreate resets it to false.
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREFS_SIZE_CHANGED_BY_USER, isChange);
		editor.commit();
	}
}
