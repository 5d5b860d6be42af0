/*
 * Runs the label editor screen. The static setLbx opens an LBX file into static state before the
 * activity starts, and onCreate builds the toolbars, the add-item adapters and a LabelView whose
 * listener sends taps, double taps and text-edit events back here. For simple labels those events
 * drive an action-mode state machine in mState through startActionMode, simplyStartActionMode and
 * destroyActionMode. The add dialog and the symbol, frame, barcode and image flows insert objects
 * through ObjectManager, then select the new object and rerun that machine. Printer work goes
 * through ConnectionManagerInterface: onStart may connect, doPrint waits for a connection on a
 * background task before print, checkMedia and the printer-settings result both end in
 * onPrinterSettingsChanged, and stop releases the wake lock and the connection. Once noPermission
 * is set, the lifecycle callbacks and onActivityResult skip all of this work.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovan.pns.autolayout.NewBarcodeInfo;
import com.obvovan.pns.autolayout.NewFrameInfo;
import com.obvovan.pns.autolayout.NewSymbolInfo;
import com.obvovan.pns.autolayout.NewTextInfo;
import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.connectionmanager.constant.ConnectionManagerConstants;
import com.obvovan.pns.dialogmanager.BarcodeInputActivity;
import com.obvovan.pns.dialogmanager.DateSettingActivity;
import com.obvovan.pns.dialogmanager.FontDialog;
import com.obvovan.pns.dialogmanager.FontParams;
import com.obvovan.pns.labelmanager.LabelView;
import com.obvovan.pns.labelmanager.LabelView.LabelViewListener;
import com.obvovan.pns.labelmanager.LabelViewRelativeLayout;
import com.obvovan.pns.labelmanager.Util;
import com.obvovan.pns.labelmanager.Util.Type;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper.LabelType;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;
import com.obvovan.ptouch.cablelabel.BrCableLabelApp;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.Common.Source;
import com.obvovan.ptouch.cablelabel.PlaceDialog;
import com.obvovan.ptouch.cablelabel.PrinterCom;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.cablelabeltemplate.CableLabelTemplateStartActivity;
import com.obvovan.ptouch.cablelabel.crop.ImageUtilityEx;
import com.obvovan.ptouch.cablelabel.edit.AddItemGridAdapter.AddItem;
import com.obvovan.ptouch.cablelabel.generic.GAEventTrackActivityBase;
import com.obvovan.ptouch.cablelabel.guidance.TipsActivity;
import com.obvovan.ptouch.cablelabel.photo.CommonPhoto;
import com.obvovan.ptouch.cablelabel.photo.CropImageActivity;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface.ConnectionStatus;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface.notifyConnectionListCallback;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface.notifyMediaCheckCallback;
import com.obvovan.ptouch.cablelabel.printersetting.EsPrinterConnectInfo;
import com.obvovan.ptouch.cablelabel.printersetting.PrinterSettingActivity;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PrinterInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends GAEventTrackActivityBase {

	private ActionBar mActionBar;
	private TextView mTitle;
	private ImageView mTitleBack;
	private AlertDialog deleteDialog;
	public Dialog addDialog;
	private AddItemGridAdapter mAddItemGridAdapter;
	private boolean mIsEnableMenuToSave = true;
	private ConnectionManagerInterface mConnect = null;
	/**
	 * Set to true after an NFC printer selection succeeds. onResume reads it to end text editing
	 * and the action mode instead of resuming an edit, then clears it.
	 */
	private Boolean isLostFocus = false;
	/**
	 * Volatile because the doPrint background thread polls it in a sleep loop while the connect
	 * callback clears it. startWidi and updatePrinterInfo also read it to keep the print and
	 * printer-setting buttons disabled while a connect is running.
	 */
	private volatile boolean mIsConnecting = false;
	/**
	 * True from doPrint until the print result arrives or the connection fails. While it is set,
	 * onClickedPrint ignores taps, onStop keeps the progress dialog instead of calling stop, and
	 * stop keeps the connection open.
	 */
	private boolean mIsPrintting = false;
	/**
	 * True between onStart and onStop. When a print finishes after the screen has stopped, the
	 * print callback sees false and calls stop itself, because onStop skipped stop while printing.
	 */
	private boolean mIsDisplaying = true;
	private SharedPreferences mSharedPreferences;
	private LabelView mLabelView;
	private PopupMenu mPopMenu;
	/**
	 * Absolute file paths shown in the symbol popup grid; the grid click handler uses the clicked
	 * position as an index into this list.
	 */
	private List<String> items;
	private PrinterCom mPrinterCom;
	private Context mContext;
	private AddBarcodeItemAdapter mAddBarcodeItemAdapter;
	private Dialog addBarcodeDialog;
	private Handler mHandler;
	// "CF_FLE" written lowercase Le.
	private final String CF_FLE = "CF_FLe";
	private AlertDialog alertDialog;
	private boolean isShowing;
	public static final String IS_CROP = "isCrop";
	private ActionMode mActionMode;
	/**
	 * Set when onClickedImage launches the image picker and cleared when request 18 returns, so a
	 * second tap cannot open a second picker.
	 */
	private boolean mIsPhotoSelecting = false;
	private static final int MENU_ID_FONT = 1;
	private static final int MENU_ID_CROP = 2;
	private static final int MENU_ID_ALIGNMENT = 3;
	private static final int MENU_ID_SAVE = 5;
	private static final int MENU_ID_PRINTER_SETTINGS = 6;
	/**
	 * Set when the symbol popup is opened from the photo-selection result (request 18). The crop
	 * result (request 24) then replaces the selected object's image instead of adding a new image
	 * object.
	 */
	private boolean mImageIsExist;
	/**
	 * Set when a symbol or frame is double-tapped. The no-argument onSymbolFinished and
	 * onFrameFinished callbacks read it to restart the action mode after the picker closes without
	 * a choice.
	 */
	private boolean isDoubleTapSymbolOrFrame;
	private static final int DEFAULT_TEXT_SIZE = 24;
	private String mSymbolPath = null;
	/**
	 * True while the action mode shows the size menu. It is passed to ActionModeCallback, and the
	 * done button and most selection changes use it to return to the normal menu first.
	 */
	private boolean isOnSizeMenu;
	/**
	 * Stops a second media check from starting while one is running. The check's callback clears
	 * it, and so does stop.
	 */
	private boolean isCheckingMedia;
	/**
	 * Set when the back key ends text editing. The next onCopyCutActionModeDisappeared consumes it
	 * instead of restarting the editing action mode.
	 */
	private boolean is_CopyCutActionModeON_EditTextBackKeyPressed = false;
	/**
	 * The five ADD_ITEM values are the item positions in addList and the indices passed to
	 * changeUsedState. The add dialog's click switch uses the literal positions 0 to 4 in the same
	 * order.
	 */
	private static final int ADD_ITEM_TEXT = 0;
	private static final int ADD_ITEM_SYMBOL = 1;
	private static final int ADD_ITEM_IMAGE = 2;
	private static final int ADD_ITEM_BARCODE = 3;
	private static final int ADD_ITEM_FRAME = 4;
	private static final int MENU_ID_CHECK_MEDIA = 7;
	public static final String IS_FIRST_BOOT_KEY="FirstBoot";
	/**
	 * False when the intent carries IS_FIRST_BOOT_KEY=true. It suppresses the out-of-print-area
	 * warning in onCreate, and onConfigurationChanged sets it to false.
	 */
	private boolean mCheckForObjectOutOfPrintRect = true;
	/**
	 * Action-mode state for simple labels. startActionMode decides it from the old and new
	 * selection, and the action mode's destroy callback reads it to decide whether to keep the
	 * selected object.
	 */
	private State mState = State.NORMAL;

	public EditActivity() {
	}

	/**
	 * These static fields are written by setLbx before the activity starts and are shared by every
	 * EditActivity instance. A recreated activity (see onConfigurationChanged) reuses them.
	 * sFirstTime makes only the first drawLabelView after setLbx fit the view and run the start-up
	 * steps.
	 */
	private static boolean sFirstTime = false;
	private static String mPath;
	private static Util.Type sType;
	private static LBXFileWrapper mLbx;
	private static String mType;
	private static String mSource;
	private static String mCategoryName;
	private static String mContentName;
	private static String mContentId;
	private static String mVersion;
	/**
	 * Static, so it survives between instances. onPause stores whether LabelView was editing text,
	 * onResume reopens the edit when it is true, and onStop always clears it, so only a pause
	 * without a stop resumes editing.
	 */
	private static boolean mWasEditingText = false;

	/**
	 * Returns the label type stored by the last successful setLbx. It stays null until setLbx has
	 * run in this process.
	 */
	public static Util.Type getType() {
		return sType;
	}

	/**
	 * Static flag set when a required permission is missing or no label was loaded. onResume,
	 * onStart, onStop, onPause and onActivityResult all skip their work while it is true.
	 */
	public static boolean noPermission = false;

	/**
	 * EDITING means text is being edited on the same text object, OTHER_EDITING means a non-text
	 * object was reselected, CHANGE means the selection moved or the action mode is being
	 * replaced, and NORMAL means no special case.
	 */
	public enum State {
		EDITING, CHANGE, OTHER_EDITING, NORMAL,
	}

	/**
	 * Must be called before starting this activity. It replaces mLbx with a new wrapper sized from
	 * the caller's display metrics and opens the file. Once the open succeeds, isNewTemplate is
	 * forced to true, so the return value only reports whether the file opened; the
	 * template-from-NEW check earlier only feeds setPreferencesByLabel.
	 */
	public static boolean setLbx(Activity activity, String lbxFilePath,
			Type type, String contentName, String contentId, String version,
			Source source, String categoryName, boolean isUsedUserSetting) {

		boolean isNewTemplate = false;
		mPath = lbxFilePath;
		mContentName = contentName;
		mContentId = contentId;
		mVersion = version;
		mCategoryName = categoryName;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (type == Type.SimpleLabel) {
			mLbx = new LBXFileWrapper(metrics, LabelType.LABELTYPE_SIMPLE);
		} else {
			mLbx = new LBXFileWrapper(metrics, LabelType.LABELTYPE_TEMPLATE);
		}

		// On open failure only the storage-full alert is shown. mPath and the content fields are
		// already overwritten, and sType, mType and mSource keep the values from the previous
		// call.
		if (!mLbx.open(lbxFilePath)) {
			Common.alertDialog(activity, R.string.storage_full);
		} else {
			mLbx.setFontPath(Common.FONTPATH);
			mLbx.setFramePath(Common.FRAMEPATH);
			PrinterCom printerCom = new PrinterCom(activity);
			sType = type;
			// Maps the enums to the strings the rest of the class compares against ("simpleLabel",
			// "SAVE" and so on). A constant with no case leaves the previous string in place.
			switch (type) {
			case SimpleLabel:
				mType = "simpleLabel";
				break;
			case CableLabelTemplate:
				mType = "cableLabelTemplate";
				break;
			}

			switch (source) {
			case NEW:
				mSource = "NEW";
				break;
			case SAVE:
				mSource = "SAVE";
				break;
			case LOG:
				mSource = "LOG";
				break;
			}

			if (mType.equals("cableLabelTemplate") && mSource.equals("NEW")) {
				isNewTemplate = true;
			}
			// For a new simple label, the user's saved settings are reset and pushed into the
			// label. In every other case the label's own settings are copied into the preferences,
			// with isUsedUserSetting and isNewTemplate steering that copy.
			if ("NEW".equals(mSource) && "SimpleLabel".equals(type.toString())) {
				printerCom.resetPreferencesByUser();
				printerCom.setLabelByPreferences(mLbx, true);
			} else {
				printerCom.setPreferencesByLabel(mLbx, isUsedUserSetting,
						isNewTemplate);
			}

			sFirstTime = true;
			// Uses the x component of the printer DPI; updatePrinterInfo repeats this after each
			// printer change.
			mLbx.setPrintDpi(LBXFileWrapper.getPrinterDpi().x);
			isNewTemplate = true;

		}
		return isNewTemplate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		// start ActionBar setting
		mActionBar = getActionBar();
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_edit_title, null);
		mTitle = (TextView) v.findViewById(R.id.edit_title_textview);
		mTitleBack = (ImageView) v.findViewById(R.id.edit_title_back);
		mActionBar.setCustomView(v);
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.transparent)));
		mActionBar.show();
		// end ActionBar setting
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mConnect = new ConnectionManagerInterface(this);
		mContext = this;
		mHandler = new Handler();
		noPermission = false;
		// Without storage permission the activity shows a dialog meant to finish it. noPermission
		// is set so the lifecycle callbacks do nothing meanwhile.
		if (!Common.hasPermission(EditActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			noPermission = true;
			Common.showPermissionForFinish(EditActivity.this,
					R.string.off_storage_permission);
		} else if (sType == null) {
			noPermission = true;
			if (!Common.hasPermission(EditActivity.this,
					Manifest.permission.CAMERA)) {
				Common.showPermissionForFinish(EditActivity.this,
						R.string.off_camera_permission);
			} else {
				saveSetting();
				finish();
			}
		} else {
			boolean isStart = getIntent().getBooleanExtra(IS_FIRST_BOOT_KEY, false);
			if(isStart) {
				mCheckForObjectOutOfPrintRect = false;
			} else {
				mCheckForObjectOutOfPrintRect = true;
			}
			
			// The order of this list defines the add-dialog positions: text 0, symbol 1, image 2,
			// barcode 3, frame 4. It must stay in step with the switch in initAddDialog.
			ArrayList<AddItem> addList = new ArrayList<AddItem>();
			addList.add(new AddItem(getResources().getString(
					R.string.edit_add_item_text), R.drawable.ic_obj_text,
					R.drawable.ic_obj_text_off, ADD_ITEM_TEXT));
			addList.add(new AddItem(getResources().getString(
					R.string.edit_add_item_symbol),
					R.drawable.ic_obj_symbol, R.drawable.ic_obj_symbol_off,
					ADD_ITEM_SYMBOL));
			addList.add(new AddItem(getResources().getString(
					R.string.edit_add_item_Image),
					R.drawable.ic_obj_image, R.drawable.ic_obj_image_off,
					ADD_ITEM_IMAGE));
			addList.add(new AddItem(getResources().getString(
					R.string.edit_add_barcode_title), R.drawable.ic_obj_barcode,
					R.drawable.ic_obj_barcode_off, ADD_ITEM_BARCODE));
			addList.add(new AddItem(getResources().getString(
					R.string.edit_add_item_frame), R.drawable.ic_obj_frame,
					R.drawable.ic_obj_frame_off, ADD_ITEM_FRAME));
			mAddItemGridAdapter = new AddItemGridAdapter(this, addList);

			// The position of each barcode entry selects the protocol in initBarcodeDialog's click
			// handler: CODE39, CODE128, EAN13, EAN128, and QRCODE for the last one.
			ArrayList<String> addBarCodeList = new ArrayList<String>();
			addBarCodeList.add(getResources().getString(R.string.add_code39));
			addBarCodeList.add(getResources().getString(R.string.add_code128));
			addBarCodeList.add(getResources().getString(R.string.add_ean13));
			addBarCodeList.add(getResources().getString(R.string.add_ean128));
			addBarCodeList.add(getResources().getString(R.string.edit_add_item_qrcode));
			mAddBarcodeItemAdapter = new AddBarcodeItemAdapter(addBarCodeList,
					this);

			initActivity();

			// setting action bar title name depending on type of label

			String title;
			// Mode 6 shows the file's display name, with "simpleLabel" replaced by the heat-shrink
			// tube string. Any other mode, including the default of 1, looks up a title resource
			// through Common.getSelectedTitle.
			int labelModeSelected = mSharedPreferences.getInt(
					"label_mode_select", 1);
			if (6 == labelModeSelected) {
				title = Common.getDisplayName(mPath, 0);
				if ("simpleLabel".equals(title)) {
					title = getResources().getString(
							R.string.simple_label_heatshrink_tube);
				}

			} else {
				title = getResources().getString(
						Common.getSelectedTitle(labelModeSelected));
			}
			mTitle.setText(title);

			// The back arrow in the title is hidden and made non-clickable for templates.
			if (!mType.equals("simpleLabel")) {
				mTitleBack.setVisibility(View.GONE);
				mTitleBack.setClickable(false);
			}

			// Templates get the font button only when they contain text. Simple labels always get
			// the add button.
			if (sType == Type.CableLabelTemplate) {
				if (mLbx.hasTextObject()) {
					findViewById(R.id.layout_edit_font)
							.setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.layout_edit_add).setVisibility(View.VISIBLE);
			}

			mPrinterCom = new PrinterCom(this);

			LabelViewRelativeLayout lvrl = (LabelViewRelativeLayout) findViewById(R.id.labelview_relativelayout);
			// Every editing gesture on the label comes back through this listener.
			// onConfigurationChanged builds an identical listener when it recreates the view.
			mLabelView = lvrl.createLabelView(this, mLbx,
					new LabelViewListener() {
						@Override
						public void onSelectedObjectChanged(
								LBXObjectBase oldObj,
								LBXObjectBase selectedObj, boolean isInLabel,
								boolean isSingleTap, boolean isDoubleTap) {

							// Keeps the crop button in step with the new selection before anything
							// else runs.
							setCropEnabled(selectedObj);

							// Tapping inside an empty label opens the add dialog instead of
							// changing the selection.
							if (mLbx.getObjectList().length == 0 && isInLabel) {
								onClickedAdd(null);
							} else {
								updateToolBarButtonEnabled();
								if (sType == Type.SimpleLabel) {
									// A double tap, or a selection of a different object, leaves
									// the size menu before the action mode is rebuilt.
									if (selectedObj != null
											&& (isDoubleTap || !selectedObj.isObjectEqual(oldObj))
											&& isOnSizeMenu) {
										isOnSizeMenu = false;
									}

									// A single tap on the already selected non-text object returns
									// early, so its current action mode stays. Text objects fall
									// through so that a repeated tap can enter editing.
									if (selectedObj != null && selectedObj.isObjectEqual(oldObj)
											&& (!selectedObj.getObjectType().equals(
											LBXObjectBase.LBXObjectType.Text))
											&& isSingleTap) {
										return;
									}

									// A double tap on a symbol or frame only sets the flag; the
									// picker opened by onClickedSymbol or onClickedFrame handles
									// the action mode when it closes.
									if (selectedObj != null && isDoubleTap
											&& (selectedObj.getObjectType().equals(LBXObjectType.Symbol)
											|| selectedObj.getObjectType().equals(LBXObjectType.Frame))) {
										isDoubleTapSymbolOrFrame = true;
									} else {
										isDoubleTapSymbolOrFrame=false;

										// A double tap on a barcode with no action mode open
										// passes null as the old object. startActionMode then
										// leaves mState unchanged instead of choosing
										// OTHER_EDITING, and simply opens the mode for the
										// barcode.
										if (selectedObj != null
												&& isDoubleTap
												&& mActionMode == null
												&& selectedObj.getObjectType().equals(
												LBXObjectType.Barcode)) {
											startActionMode(null, selectedObj);
										} else {
											startActionMode(oldObj, selectedObj);
										}
									}
								}
							}
						}

						@Override
						public void onSoftKeyboardShown() {
							// runOnUiThread makes the bottom bar hide on the UI thread, whichever
							// thread reports the keyboard.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setBottomLayoutVisibility(View.GONE);
								}
							});
						}

						@Override
						public void onClickedDate() {
							Actions.onClickedDate(EditActivity.this, mLabelView, mLbx,
									new DateSettingActivity.DateSettingListener() {
										@Override
										public void onDateSettingFinished() {
											mLabelView.update(true);
										}
									});
						}

						@Override
						public void onClickedBarcode() {
							// The bottom bar is hidden while the barcode input is open. After a
							// non-null result, the object is updated, the out-of-print-area
							// warning is checked, and 200 ms later the soft-input mode is set back
							// to ADJUST_RESIZE.
							isShowing = true;
							setBottomLayoutVisibility(View.GONE);
							Actions.onClickedBarcode(
									EditActivity.this,
									mLabelView,
									new BarcodeInputActivity.BarcodeInputDialogListener() {
										@Override
										public void onBarcodeInputDialogFinished(
												String barcodeText,
												String protocol) {
											isShowing = false;
											if (barcodeText != null) {

												Actions.onBarcodeInputCompleted(
														EditActivity.this,
														mLabelView, mLbx,
														barcodeText, sType);

												if (Common
														.isObjectOutOfPrintRect(mLbx)) {
													Common
															.alertDialog(
																	EditActivity.this,
																	R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
												}

												isShowing = false;
												mHandler.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																getWindow()
																		.setSoftInputMode(
																				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
															}
														}, 200);
											}
										}
									});
						}

						@Override
						public void onClickedImage() {
							// Only simple labels accept image picking, and mIsPhotoSelecting
							// blocks a second launch until request 18 returns.
							if (sType.equals(Type.SimpleLabel)
									&& !mIsPhotoSelecting) {
								mIsPhotoSelecting = true;

								// The flag passed to Actions.onClickedImage is false for one
								// manufacturer string and true for every other device.
								if (Common.getManufacturer().equals("Amazon")) {
									Actions.onClickedImage(EditActivity.this,
											false);
								} else {
									Actions.onClickedImage(EditActivity.this,
											true);
								}
							}
						}

						@Override
						public void onClickedSymbol(LBXObjectBase cSymbol) {
							// Opens the symbol picker at the current object's symbol code, which
							// must parse as an int, and at the last saved symbol page.
							SymbolActivity
									.startSymbolActivity(
											EditActivity.this,
											Integer.parseInt(LBXObjectExtendMethod
													.getSymbolCode(cSymbol)),
											LBXObjectExtendMethod
													.getSymbolFontName(cSymbol),
											mSharedPreferences.getInt(
													"symbol_page", 0),
											new SymbolActivity.SymbolActivityListener() {
												@Override
												public void onSymbolFinished(
														int id, String location) {
													LBXObjectBase obj = mLabelView
															.getSelectedObject();
													if (obj != null
															&& obj.getObjectType()
																	.equals(LBXObjectType.Symbol)) {
														LBXObjectExtendMethod
																.setSymbolCode(
																		obj,
																		"" + id);
														LBXObjectExtendMethod
																.setSymbolFontName(
																		obj,
																		location);
														// Remembers the category page of the chosen symbol
														// so the next picker opens there.
														mSharedPreferences
																.edit()
																.putInt("symbol_page",
																		SymbolFrameUtility
																				.getSymbolInWhichCategory(
																						SymbolActivity.CATEGORYS,
																						id,
																						location))
																.commit();
														// Only simple labels rerun the automatic layout
														// after the symbol changes; templates keep their
														// fixed positions.
														if (mType
																.equals("simpleLabel")) {
															ObjectManager objectManager = new ObjectManager(
																	mLbx);
															objectManager
																	.updateLabelLayout();
														}

														// With no action mode open, the old object is passed
														// as null so mState is left as it is. Otherwise
														// passing the same object twice makes
														// startActionMode choose OTHER_EDITING and rebuild
														// the menu.
														if (mActionMode == null) {
															startActionMode(
																	null, obj);
														} else {
															startActionMode(
																	obj, obj);
														}

														mLbx.updateLabel();
														mLabelView.update(true);
														if (Common
																.isObjectOutOfPrintRect(mLbx)) {
															Common
																	.alertDialog(
																			EditActivity.this,
																			R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
														}

													}
												}

												@Override
												public void onSymbolFinished() {
													LBXObjectBase obj = mLabelView
															.getSelectedObject();
													if (obj != null
															&& obj.getObjectType()
																	.equals(LBXObjectType.Symbol)
															&& isDoubleTapSymbolOrFrame) {
														if (mActionMode == null) {
															startActionMode(
																	null, obj);
														} else {
															startActionMode(
																	obj, obj);
														}
													}
												}
											});
							overridePendingTransition(R.anim.in_down, 0);
						}

						@Override
						public void onClickedFrame(LBXObjectBase cFrame) {
							// Same flow as the symbol picker, with the frame index and category,
							// and the saved page stored under "frame_page".
							FrameActivity
									.startFrameActivity(
											EditActivity.this,
											LBXObjectExtendMethod
													.getFrameIndex(cFrame),
											LBXObjectExtendMethod
													.getFrameCategory(cFrame),
											mSharedPreferences.getInt(
													"frame_page", 0),
											new FrameActivity.FrameActivityListener() {
												@Override
												public void onFrameFinished(
														int id, String category) {
													LBXObjectBase obj = mLabelView
															.getSelectedObject();
													if (obj.getObjectType()
															.equals(LBXObjectType.Frame)) {
														LBXObjectExtendMethod
																.setFrameIndex(
																		obj, id);
														LBXObjectExtendMethod
																.setFrameCategory(
																		obj,
																		category);

														int page = SymbolFrameUtility
																.getFrameInWhichCategory(
																		id,
																		category);

														mSharedPreferences
																.edit()
																.putInt("frame_page",
																		page)
																.commit();

														if (mType
																.equals("simpleLabel")) {
															ObjectManager objectManager = new ObjectManager(
																	mLbx);
															objectManager
																	.updateLabelLayout();
														}

														if (mActionMode == null) {
															startActionMode(
																	null, obj);
														} else {
															startActionMode(
																	obj, obj);
														}

														mLbx.updateLabel();
														mLabelView.update(true);
													}
												}

												@Override
												public void onFrameFinished() {
													LBXObjectBase obj = mLabelView
															.getSelectedObject();
													if (obj != null
															&& obj.getObjectType()
																	.equals(LBXObjectType.Frame)
															&& isDoubleTapSymbolOrFrame) {
														if (mActionMode == null) {
															startActionMode(
																	null, obj);
														} else {
															startActionMode(
																	obj, obj);
														}
													}
												}
											});
							overridePendingTransition(R.anim.in_down, 0);
						}

						@Override
						public int getPaperColor() {
							// Reads the stored label colour name (default UNSUPPORT) and maps it
							// to a colour through labelColorMap. If the map has no entry for that
							// colour, the UNSUPPORT entry is used.
							SharedPreferences sharedPreferences = PreferenceManager
									.getDefaultSharedPreferences(EditActivity.this);
							String labelColor = sharedPreferences.getString(
									"labelColor",
									LabelInfo.LabelColor.UNSUPPORT.toString());
							Integer color = com.obvovan.pns.Common.labelColorMap
									.get(LabelInfo.LabelColor
											.valueOf(labelColor));

							if (color == null) {
								color = com.obvovan.pns.Common.labelColorMap
										.get(LabelInfo.LabelColor.UNSUPPORT);
							}

							return color;
						}

						@Override
						public int getBottomHeight() {
							// Reports no bottom height to LabelView.
							return 0;
						}

						@Override
						public void startSymbolDialog() {
							// Request code 25; onActivityResult resets mSymbolDialogIsOpen for it
							// and then handles a symbol or a photo.
							Intent intent = new Intent(EditActivity.this,
									SymbolDialog.class);
							startActivityForResult(intent, 25);
						}

						@Override
						public void onEditTextBackKeyPressed() {
							// For simple labels, the back key ends editing through
							// destroyActionMode. The flag is set first when there is no action
							// mode or it has a title, so the following
							// onCopyCutActionModeDisappeared does not reopen editing. Templates
							// only redraw.
							if (sType == Type.SimpleLabel) {
								if (mActionMode == null

								|| !"".equals(mActionMode.getTitle())) {
									is_CopyCutActionModeON_EditTextBackKeyPressed = true;
								}
								destroyActionMode();

							} else {
								mLabelView.requestUpdate();
								mLabelView.invalidate();
							}

							if (Common.isObjectOutOfPrintRect(mLbx)) {
								Common.alertDialog(EditActivity.this,
										R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
							}
						}

						@Override
						public void onTextChanged(LBXObjectBase obj, String str) {

						}

						@Override
						public void onCopyCutActionModeDisappeared(
								ActionMode mode) {
							// Posted to the handler so it runs after the copy/cut mode has gone.
							// It reopens the editing action mode on the selected text, unless the
							// back key just ended editing.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (Type.SimpleLabel == sType
											&& (mActionMode == null || !""
													.equals(mActionMode
															.getTitle()))) {

										if (is_CopyCutActionModeON_EditTextBackKeyPressed) {
											is_CopyCutActionModeON_EditTextBackKeyPressed = false;
										} else {
											mState = State.EDITING;
											simplyStartActionMode(
													mLabelView
															.getSelectedObject(),
													mLabelView
															.getSelectedObject());
										}

									}

								}
							});

						}
					}, Common.FONTPATH, sType);
			// For the first draw after setLbx this also fits the view and may open the template
			// start screen or add a first text object.
			drawLabelView();

			// The out-of-print-area warning for templates comes first. The printer-series warning
			// is shown only when that warning was not, and only for labels reopened from SAVE or
			// LOG.
			if (mCheckForObjectOutOfPrintRect
					&& sType != Type.SimpleLabel
					&& Common.isObjectOutOfPrintRect(mLbx)) {
				Common.alertDialog(EditActivity.this,
						R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
			} else if (isDifferentModelName()) {
				if ("SAVE".equals(mSource) || "LOG".equals(mSource)) {
					Common.alertDialog(EditActivity.this,
							R.string.differenct_series);
				}
			}
			mIsPrintting = false;
			Common.setOverflowMenu(this, true);
		}
	}

	/**
	 * Returns true only when a model name is stored under "currentModelName" and the saved
	 * connection's model name differs from it. An empty stored name always gives false.
	 */
	private boolean isDifferentModelName() {
		EsPrinterConnectInfo info = ConnectionManagerInterface
				.getDecodeData(mContext);
		String model = mSharedPreferences.getString("currentModelName", "");

		if (!"".equals(model)) {
			if (!info.getModelName().equals(model)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the unit setting, then shows the alignment bar for simple labels. For templates it
	 * shows the crop bar if any object is a Photo or a Symbol, with the crop button disabled until
	 * a Photo is selected.
	 */
	private void initActivity() {
		PrinterSettingActivity.inchORmm(this, mSharedPreferences);

		if (sType == Type.SimpleLabel) {
			findViewById(R.id.layout_edit_alignment).setVisibility(View.VISIBLE);

		} else {
			for (LBXObjectBase obj : mLbx.getObjectList()) {
				if ((obj.getObjectType().equals(LBXObjectType.Photo) || obj
						.getObjectType().equals(LBXObjectType.Symbol))) {
					findViewById(R.id.layout_edit_crop).setVisibility(
							View.VISIBLE);
					findViewById(R.id.bt_edit_crop).setEnabled(false);
					break;
				}
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (!Common.hasPermission(EditActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			noPermission = true;
			Common.showPermissionForFinish(EditActivity.this,
					R.string.off_storage_permission);
			return;
		} else if (sType == null && !Common.hasPermission(EditActivity.this,
				Manifest.permission.CAMERA)) {
			noPermission = true;
			Common.showPermissionForFinish(EditActivity.this,
					R.string.off_camera_permission);
			return;
		}
		
		// The print button's enabled state and the bottom bar's visibility are read before
		// setContentView replaces the views, and are put back afterwards.
		boolean enabled = findViewById(R.id.bt_edit_print).isEnabled();
		int visibility = getBottomLayoutVisibility();

		// Ends text editing before the old LabelView is thrown away. Setting
		// mCheckForObjectOutOfPrintRect to false keeps the rebuilt layout from showing the
		// start-up warning again.
		mLabelView.finishEditText();
		setContentView(R.layout.edit);
		initActivity();
		setBottomLayoutVisibility(visibility);
		mCheckForObjectOutOfPrintRect = false;
		String title;
		int labelModeSelected = mSharedPreferences.getInt(
				"label_mode_select", 1);
		if (6 == labelModeSelected) {
			title = Common.getDisplayName(mPath, 0);
			if ("simpleLabel".equals(title)) {
				title = getResources().getString(
						R.string.simple_label_heatshrink_tube);
			}
		} else {
			title = getResources().getString(
					Common.getSelectedTitle(labelModeSelected));
		}
		mTitle.setText(title);

		if (!mType.equals("simpleLabel")) {
			mTitleBack.setVisibility(View.GONE);
			mTitleBack.setClickable(false);
		}

		if (sType == Type.CableLabelTemplate) {
			if (mLbx.hasTextObject()) {
				findViewById(R.id.layout_edit_font).setVisibility(View.VISIBLE);
			}

		} else {
			findViewById(R.id.layout_edit_add).setVisibility(View.VISIBLE);
		}

		LabelViewRelativeLayout lvrl = (LabelViewRelativeLayout) findViewById(R.id.labelview_relativelayout);
		// The listener below matches the one built in onCreate, so both paths react to selection
		// and picker events in the same way.
		mLabelView = lvrl.createLabelView(this, mLbx, new LabelViewListener() {
			@Override
			public void onSelectedObjectChanged(LBXObjectBase oldObj,
					LBXObjectBase selectedObj, boolean isInLabel,
					boolean isSingleTap, boolean isDoubleTap) {

				setCropEnabled(selectedObj);

				if (mLbx.getObjectList().length == 0 && isInLabel) {
					onClickedAdd(null);
				} else {
					updateToolBarButtonEnabled();
					if (sType == Type.SimpleLabel) {
						if (selectedObj != null
								&& (isDoubleTap || !selectedObj.isObjectEqual(oldObj))
								&& isOnSizeMenu) {
							isOnSizeMenu = false;
						}

						if (selectedObj != null && selectedObj.isObjectEqual(oldObj)
								&& (!selectedObj.getObjectType().equals(
								LBXObjectType.Text)) && isSingleTap) {
							return;
						}

						if (selectedObj != null && isDoubleTap
								&& (selectedObj.getObjectType().equals(LBXObjectType.Symbol)
								|| selectedObj.getObjectType().equals(LBXObjectType.Frame))) {
							isDoubleTapSymbolOrFrame = true;
						} else {
							isDoubleTapSymbolOrFrame = false;

							if (selectedObj != null && isDoubleTap
									&& mActionMode == null
									&& selectedObj.getObjectType().equals(LBXObjectType.Barcode)) {
								startActionMode(null, selectedObj);
							} else {
								startActionMode(oldObj, selectedObj);
							}
						}
					}
				}
			}

			@Override
			public void onSoftKeyboardShown() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBottomLayoutVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onClickedDate() {
				Actions.onClickedDate(EditActivity.this, mLabelView, mLbx,
						new DateSettingActivity.DateSettingListener() {
							@Override
							public void onDateSettingFinished() {
								mLabelView.update(true);
							}
						});
			}

			@Override
			public void onClickedBarcode() {
				isShowing = true;
				setBottomLayoutVisibility(View.GONE);
				Actions.onClickedBarcode(EditActivity.this, mLabelView,
						new BarcodeInputActivity.BarcodeInputDialogListener() {
							@Override
							public void onBarcodeInputDialogFinished(
									String barcodeText, String protocol) {
								isShowing = false;
								if (barcodeText != null) {

									Actions.onBarcodeInputCompleted(
											EditActivity.this, mLabelView,
											mLbx, barcodeText, sType);

									if (Common.isObjectOutOfPrintRect(mLbx)) {
										Common
												.alertDialog(
														EditActivity.this,
														R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
									}

									isShowing = false;
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											getWindow()
													.setSoftInputMode(
															WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
										}
									}, 200);
								}
							}
						});
			}

			@Override
			public void onClickedImage() {
				if (sType.equals(Type.SimpleLabel) && !mIsPhotoSelecting) {
					mIsPhotoSelecting = true;

					if (Common.getManufacturer().equals("Amazon")) {
						Actions.onClickedImage(EditActivity.this, false);
					} else {
						Actions.onClickedImage(EditActivity.this, true);
					}
				}
			}

			@Override
			public void onClickedSymbol(LBXObjectBase cSymbol) {
				SymbolActivity
						.startSymbolActivity(
								EditActivity.this,
								Integer.parseInt(LBXObjectExtendMethod
										.getSymbolCode(cSymbol)),
								LBXObjectExtendMethod.getSymbolFontName(cSymbol),
								mSharedPreferences.getInt("symbol_page", 0),
								new SymbolActivity.SymbolActivityListener() {
									@Override
									public void onSymbolFinished(int id,
											String location) {
										LBXObjectBase obj = mLabelView
												.getSelectedObject();
										if (obj != null
												&& obj.getObjectType().equals(
														LBXObjectType.Symbol)) {
											LBXObjectExtendMethod.setSymbolCode(
													obj, "" + id);
											LBXObjectExtendMethod
													.setSymbolFontName(obj, location);
											mSharedPreferences
													.edit()
													.putInt("symbol_page",
															SymbolFrameUtility
																	.getSymbolInWhichCategory(
																			SymbolActivity.CATEGORYS,
																			id,
																			location))
													.commit();

											if (mType
													.equals("simpleLabel")) {
												ObjectManager objectManager = new ObjectManager(
														mLbx);
												objectManager
														.updateLabelLayout();
											}

											if (mActionMode == null) {
												startActionMode(null, obj);
											} else {
												startActionMode(obj, obj);
											}
											mLbx.updateLabel();
											mLabelView.update(true);
											if (Common.isObjectOutOfPrintRect(mLbx)) {
												Common.alertDialog(EditActivity.this,
														R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
											}

										}
									}

									@Override
									public void onSymbolFinished() {
										LBXObjectBase obj = mLabelView
												.getSelectedObject();
										if (obj != null
												&& obj.getObjectType().equals(
														LBXObjectType.Symbol)
												&& isDoubleTapSymbolOrFrame) {
											if (mActionMode == null) {
												startActionMode(null, obj);
											} else {
												startActionMode(obj, obj);
											}
										}
									}
								});
				overridePendingTransition(R.anim.in_down, 0);
			}

			@Override
			public void onClickedFrame(LBXObjectBase cFrame) {
				FrameActivity.startFrameActivity(EditActivity.this,
						LBXObjectExtendMethod.getFrameIndex(cFrame),
						LBXObjectExtendMethod.getFrameCategory(cFrame),
						mSharedPreferences.getInt("frame_page", 0),
						new FrameActivity.FrameActivityListener() {
							@Override
							public void onFrameFinished(int id, String category) {
								LBXObjectBase obj = mLabelView.getSelectedObject();
								if (obj.getObjectType()
										.equals(LBXObjectType.Frame)) {
									LBXObjectExtendMethod
											.setFrameIndex(obj, id);
									LBXObjectExtendMethod.setFrameCategory(obj,
											category);

									int page = SymbolFrameUtility
											.getFrameInWhichCategory(id, category);

									mSharedPreferences
											.edit()
											.putInt("frame_page", page)
											.commit();

									if (mType.equals("simpleLabel")) {
										ObjectManager objectManager = new ObjectManager(
												mLbx);
										objectManager.updateLabelLayout();
									}

									if (mActionMode == null) {
										startActionMode(null, obj);
									} else {
										startActionMode(obj, obj);
									}
									mLbx.updateLabel();
									mLabelView.update(true);
								}
							}

							@Override
							public void onFrameFinished() {
								LBXObjectBase obj = mLabelView.getSelectedObject();

								if (obj != null
										&& obj.getObjectType().equals(
												LBXObjectType.Frame)
										&& isDoubleTapSymbolOrFrame) {
									if (mActionMode == null) {
										startActionMode(null, obj);
									} else {
										startActionMode(obj, obj);
									}
								}
							}
						});
				overridePendingTransition(R.anim.in_down, 0);
			}

			@Override
			public int getPaperColor() {
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(EditActivity.this);
				String labelColor = sharedPreferences.getString("labelColor",
						LabelInfo.LabelColor.UNSUPPORT.toString());
				Integer color = com.obvovan.pns.Common.labelColorMap
						.get(LabelInfo.LabelColor.valueOf(labelColor));
				if (color == null) {
					color = com.obvovan.pns.Common.labelColorMap
							.get(LabelInfo.LabelColor.UNSUPPORT);
				}

				return color;
			}

			@Override
			public int getBottomHeight() {
				return 0;
			}

			@Override
			public void startSymbolDialog() {
				Intent intent = new Intent(EditActivity.this,
						SymbolDialog.class);
				startActivityForResult(intent, 25);
			}

			@Override
			public void onEditTextBackKeyPressed() {
				if (sType == Type.SimpleLabel) {
					if (mActionMode == null

					|| !"".equals(mActionMode.getTitle())) {
						is_CopyCutActionModeON_EditTextBackKeyPressed = true;
					}

					destroyActionMode();

				} else {

					mLabelView.requestUpdate();
					mLabelView.invalidate();
				}

				if (Common.isObjectOutOfPrintRect(mLbx)) {
					Common.alertDialog(EditActivity.this,
							R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
				}

			}

			@Override
			public void onTextChanged(LBXObjectBase obj, String str) {

			}

			@Override
			public void onCopyCutActionModeDisappeared(ActionMode mode) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (Type.SimpleLabel == sType
								&& (mActionMode == null || !"".equals(mActionMode
										.getTitle()))) {

							if (is_CopyCutActionModeON_EditTextBackKeyPressed) {
								is_CopyCutActionModeON_EditTextBackKeyPressed = false;
							} else {
								mState = State.EDITING;
								simplyStartActionMode(
										mLabelView.getSelectedObject(),
										mLabelView.getSelectedObject());
							}

						}

					}
				});

			}
		}, Common.FONTPATH, sType);
		// Restores the print button state saved before the layout was rebuilt.
		findViewById(R.id.bt_edit_print).setEnabled(enabled);
		mLabelView.update(false);
		drawLabelView();

		if (sType == Type.SimpleLabel) {
			findViewById(R.id.layout_edit_alignment).setVisibility(View.VISIBLE);
		
			// An editing action mode is closed on rotation, because the text field it belonged to
			// no longer exists.
			if (mState == State.EDITING) {
				destroyActionMode();
			}
		}

		// The popup menu is anchored to the replaced view, so it is dismissed and rebuilt on the
		// new edit_menu view. mPopMenu is non-null only while a menu is open.
		if (mPopMenu != null) {
			mPopMenu.dismiss();
			View view = findViewById(R.id.edit_menu);
			onClickedOverMenu(view);
		}
	
	}

	/**
	 * Applies the visibility to every id in Common.bottom_layout_ids; ids missing from the current
	 * layout are skipped.
	 */
	public void setBottomLayoutVisibility(int visibility) {
		
		for (int id : Common.bottom_layout_ids) {
			View v = findViewById(id);
			if (v != null) {
				v.setVisibility(visibility);
			}
		}
	}

	/**
	 * Redraws the label and refreshes the toolbar, the add button, the alignment icon and the
	 * printer info. The block below runs once per setLbx, because sFirstTime is cleared at its
	 * start.
	 */
	private void drawLabelView() {
		mLabelView.update(false);
		viewHeight();
		checkAddButton();
		updatePlaceButtonImage();
		updateToolBarButtonEnabled();
		updatePrinterInfo();

		if (sFirstTime) {
			sFirstTime = false;

			Rect rect = new Rect();
			mLabelView.getWindowVisibleDisplayFrame(rect);
			Resources res = getResources();
			// Height left for the label. Example: a visible frame of 1800 px, a title bar of 100
			// and a top margin of 20 give 1800 - 100 - 60 = 1640. With toolbars of 150 and a
			// portrait bottom layout of 200, fitHeight receives 1640 - 350 = 1290.
			float availableHeight = rect.height()
					- res.getDimension(R.dimen.titlebar_height)
					- 3 * res.getDimension(R.dimen.label_image_top_margin);
			float toolbarsHeight = res.getDrawable(R.drawable.ic_edit_fit_icon_on).getIntrinsicHeight()
					+ res.getDrawable(R.drawable.base_edit_toolbar).getIntrinsicHeight();
			float topAndBottomLayoutHeight = toolbarsHeight
					+ ((res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? res
							.getDrawable(R.drawable.base_edit_infomation).getIntrinsicHeight()
							: res.getDimension(R.dimen.edit_bottom_layout_height));
			float fitHeightValue = availableHeight - topAndBottomLayoutHeight;
			mLabelView.fitHeight(fitHeightValue);

			// Templates open the template start screen with a wait time of 3000. New simple labels
			// get the post-printer-setting layout pass.
			if (sType == Type.CableLabelTemplate) {
				CableLabelTemplateStartActivity.setWaitTime(3000);
				startActivity(new Intent(EditActivity.this,
						CableLabelTemplateStartActivity.class));

			} else if (mType.equals("simpleLabel") && !"SAVE".equals(mSource)
					&& !"LOG".equals(mSource)) {
				updateLayoutAfterPrinterSetting();
			}

			// Blank text objects are removed. If a new label is then empty, one text object is
			// added and opened for editing.
			deleteBlankTextObject();

			if ("NEW".equals(mSource) && mLbx.getObjectList().length == 0) {
				addTextObject();
			}
			
		}
	}

	/**
	 * Copies the "…SetbyUser" preference values back into autoLength (default true), paperSize
	 * (default "0") and portrait (default false). It then clears the category, the printing flag
	 * and the connection through stop. Nothing happens if the preferences were never loaded.
	 */
	private void saveSetting() {
		if (mSharedPreferences != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("autoLength", mSharedPreferences.getBoolean(
					"autoLengthSetbyUser", true)); // reset
			editor.putString(
					"paperSize",
					mSharedPreferences.getString("paperSizeSetByUser",
							"0")); // reset
			editor.putBoolean("portrait", mSharedPreferences.getBoolean(
					"portraitSetbyUser", false)); // reset
			editor.apply();
			PrinterSettingActivity.updateToPaperHeightByUser(this);
			mCategoryName = null;
			mIsPrintting = false;
			stop();
		}
	}

	@SuppressLint("NewApi")
	private void startWidi() {
		if (mConnect.isChangeAccessPointForConnect()) {

			findViewById(R.id.bt_edit_print).setEnabled(false);
			findViewById(R.id.printer_setting).setEnabled(false);
			mIsConnecting = true;
			NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Builder mBuilder = new Notification.Builder(this);
			mBuilder.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(
							getResources().getString(R.string.connecting))
					.setSmallIcon(R.drawable.ic_popup_sync_3)
					.setTicker(
							getResources().getString(R.string.connecting))
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.icon));
			mBuilder.setProgress(0, 0, true);

			// The notification id is R.string.app_name; both the connect callback and stop cancel
			// that same id.
			mNotifyManager.notify(R.string.app_name, mBuilder.getNotification());

			mConnect.sendConnect(new notifyConnectionListCallback() {

				@Override
				public void wifiListCallback(
						ConnectionStatus isSuccess) {
					mIsConnecting = false;

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							mNotifyManager.cancel(R.string.app_name);
						}
					});

					// The buttons are enabled again only when a printer is specified, whatever
					// status the connect reports.
					if (!Common.isPrinterUnspecified(EditActivity.this)) {
						findViewById(R.id.bt_edit_print).setEnabled(true);
						findViewById(R.id.printer_setting).setEnabled(true);
					}

				}
			});
		}

	}

	/**
	 * Adds a layout listener that shows the bottom bar 10 ms later when the label view reaches
	 * within 100 px of the screen bottom, text is not being edited and the bar is hidden. Example:
	 * with heightPixels 1920, a view bottom of 1850 is at least 1820, so the bar is shown.
	 */
	private void viewHeight() {
		ViewTreeObserver observer = mLabelView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				final int system_margin_max = 100;

				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();

				Rect labelViewRect = new Rect();
				mLabelView.getGlobalVisibleRect(labelViewRect);
				if (labelViewRect.bottom >= dm.heightPixels - system_margin_max
						&& !mLabelView.isEditing()
						&& getBottomLayoutVisibility() != View.VISIBLE) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setBottomLayoutVisibility(View.VISIBLE);
						}
					}, 10);
				}
			}
		});
	}

	/**
	 * Reads the visibility of edit_toolbar_layout, and returns GONE when that view is not in the
	 * layout.
	 */
	private int getBottomLayoutVisibility() {
		int visibility = View.GONE;
		View v = findViewById(R.id.edit_toolbar_layout);
		if (v != null) {
			visibility = v.getVisibility();
		}
		return visibility;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (nfcAdapter != null && !isStopNfc) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
			if (intent.getAction().equals(
					NfcAdapter.ACTION_NDEF_DISCOVERED)) {
				if (intent.getData() != null) {
					stop();
				}
			}
		}
		if (!isStopNfc)
			mLabelView.finishEditText();
		super.onNewIntent(intent);
	}

	/**
	 * Templates always save to the temp LBX path. Simple labels save to SIMPLE_LABEL_FILE_PATH
	 * only when they were not opened from SAVE or LOG. A failed save shows the out-of-memory
	 * alert, which finishes the activity.
	 */
	private void saveLayout() {
		if ((sType == Type.CableLabelTemplate && !mLbx
				.save(Common.getTempLbxFilePath(this)))
				|| (sType == Type.SimpleLabel
						&& !"SAVE".equals(mSource)
						&& !"LOG".equals(mSource) && !mLbx
							.save(Common.SIMPLE_LABEL_FILE_PATH))) {
			Common.alertAndFinish(this, R.string.out_of_memory);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!noPermission) {
			// Passes LabelView's current scale back to setScale on each resume.
			LabelView.setScale(LabelView.getScale());
			if (isLostFocus) {
				mLabelView.finishEditText();
				finishActionMode();
				isLostFocus = false;
			} else {
				if (mWasEditingText) {
					mLabelView.postEdit();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!noPermission) {
			lock(this);
			mIsDisplaying = true;
			if ("NEW".equals(mSource)) {
				startWidi();
			} else {
				String model = mLbx.getPrinterModelName();
				String printerName = EsPrinterConnectInfo
						.getPrinterNameByModel(model);
				EsPrinterConnectInfo info = ConnectionManagerInterface
						.getDecodeData(this);
				if (printerName != null && info != null && printerName.equals(info.getModelName())) {
					startWidi();
				}
			}

			// Brings back the print progress dialog when the activity returns while a print is
			// still running.
			if (mIsPrintting) {
				Common.progressDialogOnStart(this);
			} else {
				Common.progressDialogClose();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (!noPermission) {
			mIsDisplaying = false;
			if (mIsPrintting) {
				Common.progressDialogOnStop();
			} else {
				stop();
				Common.progressDialogClose();
			}

			mWasEditingText = mLabelView.onPause();
			
			if (mLabelView.getSelectedObject() != null
					&& mLabelView.getSelectedObject().getObjectType().equals(LBXObjectBase.LBXObjectType.Text)
					&& mWasEditingText) {
				mLabelView.finishEditText();
				finishActionMode();
			}
			
			mWasEditingText = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!noPermission) {
			mWasEditingText = mLabelView.onPause();
			if (sType == Type.SimpleLabel && mState == State.EDITING) {
				destroyActionMode();
			}
			
			if (sType == Type.SimpleLabel) {
				mLbx.updateLabel();
			}
			
			saveLayout();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (sType == Type.CableLabelTemplate
					&& CF_FLE.equals(mCategoryName)) {
				TextView mPrinterName = (TextView) findViewById(R.id.edit_printer_name);
				String printerName = (String) mPrinterName.getText();
				if (!Common.is800Or900Printer(printerName)) {
					Common.showMsgDialog(this,
							getString(R.string.printerChange));
				}
			}

			saveSetting();
		}
		return super.onKeyDown(keyCode, event);
	}

	WakeLock wakeLock = null;

	/**
	 * Creates and acquires a screen-dim wake lock only when none is held, so repeated onStart
	 * calls do not stack locks; unlock releases it and clears the field.
	 */
	private void lock(Context context) {
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, LOCK_TAG);
			wakeLock.acquire();
		}
	}

	private void unlock(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	static final String LOCK_TAG = "MyWakelockTag";

	/**
	 * Always releases the wake lock and cancels any media check. The notification, connection,
	 * receiver and connecting flag are reset only when no print is running, so an active print
	 * keeps its connection.
	 */
	private void stop() {
		unlock(this);
		mConnect.cancelMediaCheck();
		isCheckingMedia = false;
		if (!mIsPrintting) {
			NotificationManager mNotifyManager;
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyManager.cancel(R.string.app_name);
			mConnect.sendDisconnect(null);
			mConnect.releaseReceiver();
			validNFC();
			mIsConnecting = false;
		}
	}

	@Override
	public void onBackPressed() {
		mLabelView.mSymbolDialogIsOpen = false;
		super.onBackPressed();

		LabelView.resetSelectedObject();
		setVisible(false);

		if (sType == Type.SimpleLabel && mLbx.getObjectList().length != 0
				&& mLbx.getObjectList()[0].getObjectType() == LBXObjectType.Text) {
			LBXObjectBase obj = mLbx.getObjectList()[0];
			String text = LBXObjectExtendMethod.getTextString(obj);
			if (text == null || text.equals("")) {
				LBXObjectExtendMethod.setTextSizePT(obj, Float.toString(DEFAULT_TEXT_SIZE) + "pt");
			}
		}
	}

	/**
	 * Calls onPause directly so the layout is saved, restores the user settings, then finishes.
	 */
	public void onClickedBack(View view) {
		onPause();
		saveSetting();
		finish();
	}

	/**
	 * "Save" is always item 0. Simple labels add delete-all as item 1 and help as item 2, and item
	 * 1 is disabled while the label has no objects.
	 */
	public void onClickedOverMenu(View view) {
		mPopMenu = new PopupMenu(this, view);
		mPopMenu.getMenu().addSubMenu(R.string.save);
		if (sType == Type.SimpleLabel) {
			mPopMenu.getMenu().addSubMenu(R.string.memu_delete_all);
			mPopMenu.getMenu().addSubMenu(R.string.memu_help);

			if (mLbx.getObjectList().length == 0) {
				mPopMenu.getMenu().getItem(1).setEnabled(false);

			} else {
				mPopMenu.getMenu().getItem(1).setEnabled(true);

			}
		}

		mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Clicks are matched by comparing the item title with the resource strings, since
				// the sub-menus are added without ids.
				if (getResources().getString(R.string.save).equals(
						item.getTitle())) {
					onClickedSave();
				} else if (getResources().getString(R.string.memu_delete_all).equals(
						item.getTitle())) {
					showDeleteAllDialog();

				} else if (getResources().getString(R.string.memu_help).equals(item.getTitle())) {
					 startActivity(new Intent(EditActivity.this,TipsActivity.class));
				}
				return false;
			}
		});
		// Clears mPopMenu when the menu closes, so onConfigurationChanged reopens only a menu that
		// is still showing.
		mPopMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
				if (mPopMenu != null) {
					mPopMenu.dismiss();
					mPopMenu = null;
				}
			}
		});

		mPopMenu.show();
	}

	/**
	 * Text editing is ended so the typed text is in the label before it is written.
	 */
	public void onClickedSave() {
		mLabelView.finishEditText();

		int labelModeSelected = mSharedPreferences.getInt(
				"label_mode_select", 1);
		String labelModeSelectedTitle;
		// The save name is built as prefix + content name. Mode 0 uses "simpleLabel,", mode 6 no
		// prefix, and other modes the title resource plus a comma, with file separators turned
		// into spaces. Example: "A/B" becomes "A B,".
		if (labelModeSelected == 0) {
			labelModeSelectedTitle = "simpleLabel,";
		} else {
			if (6 == labelModeSelected) {
				labelModeSelectedTitle = "";
			} else {

				labelModeSelectedTitle = getResources().getString(
						Common.getSelectedTitle(labelModeSelected))
						+ ",";

				labelModeSelectedTitle=labelModeSelectedTitle.replace(File.separator, " ");
				
			}
		}
		
		// Saves under "save/" plus mType, and shows a centred toast on success or a failure alert
		// otherwise.
		if (Common.save(mLbx, "save" + File.separator + mType,
				labelModeSelectedTitle + mContentName, mContentId, mVersion)) {
			
			Toast toast = Toast.makeText(this, R.string.SaveCompletionMsg,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else {
			Common.alertDialog(this, R.string.save_failure);

		}
	}

	public void onClickPrinterSetting(View view) {
		// A quick repeated tap is ignored. The result comes back as request code 15.
		if (BrCableLabelApp.isMultipleClicked()) {
			return;
		}

		mLabelView.finishEditText();
		Intent intent = new Intent(this, PrinterSettingActivity.class);
		intent.putExtra("TYPE", sType.toString());
		PointF point = mLbx.getLabelSizePt();
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Stores the label length in points before the settings screen opens: y for portrait, x
		// otherwise. Example: a portrait label of (40, 100) pt stores 100.
		editor.putFloat("LatestPaperLengthPt", mLbx.getOrientation().equals("portrait") ? point.y : point.x);
		editor.commit();
		startActivityForResult(intent, 15);
	}

	/**
	 * The dialog is created once and reused. Its buttons and message are set again on every call,
	 * and it is shown only if not already showing.
	 */
	public void showDeleteAllDialog() {
		if (!isFinishing()) {
			if (deleteDialog == null) {
				deleteDialog = new AlertDialog.Builder(this).create();
			}
			deleteDialog.setMessage(getResources().getString(R.string.dialog_delete_all));
			deleteDialog.setCancelable(false);
			deleteDialog.setButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteDialog.dismiss();
						}
					});

			deleteDialog.setButton2(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteAllObject();
							mLabelView.update(true);
						}
					});
			if (!deleteDialog.isShowing()) {
				deleteDialog.show();
			}
		}
	}
    
	/**
	 * The text style of every text object is saved before deletion so the next new text reuses it.
	 * All five add-item flags are then cleared and the add button rechecked.
	 */
	public void deleteAllObject() {
		LBXObjectBase[] obs = mLbx.getObjectList();
		
		for (int i = 0; i < obs.length; i++) {
			if (obs[i].getObjectType() == LBXObjectBase.LBXObjectType.Text) {
				saveTextStatus(obs[i]);
			}
		}
		
		ObjectManager objectManager = new ObjectManager(mLbx);
		objectManager.deleteRequest();
		objectManager.updateLabelLayout();
		mLabelView.requestUpdate();
		mAddItemGridAdapter.changeUsedState(ADD_ITEM_TEXT, false);
		mAddItemGridAdapter.changeUsedState(ADD_ITEM_SYMBOL, false);
		mAddItemGridAdapter.changeUsedState(ADD_ITEM_IMAGE, false);
		mAddItemGridAdapter.changeUsedState(ADD_ITEM_FRAME, false);
		mAddItemGridAdapter.changeUsedState(ADD_ITEM_BARCODE, false);
		checkAddButton();
	}

	/**
	 * Simple labels get frame direction, layout and image bitmaps recalculated. For every type the
	 * alignment icon is refreshed and the out-of-print-area warning checked.
	 */
	private void updateLayoutAfterPrinterSetting() {
		if (mType.equals("simpleLabel")) {
			ObjectManager objectManager = new ObjectManager(mLbx);
			objectManager.updateFrameDirection();
			objectManager.updateLabelLayout();
			mLbx.updateImageBitmap();
			mLabelView.requestUpdate();
		}
		updatePlaceButtonImage();

		if (Common.isObjectOutOfPrintRect(mLbx)) {
			Common.alertDialog(EditActivity.this,
					R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
		}
	}

	/**
	 * Simple labels enable alignment only when auto length is off. Templates enable font for a
	 * selected Text and crop for a selected Photo.
	 */
	private void updateToolBarButtonEnabled() {
		switch (sType) {
		case SimpleLabel:

			findViewById(R.id.bt_edit_alignment).setEnabled(canChangeAlignment());

			break;

		case CableLabelTemplate:
			LBXObjectBase obj = mLabelView.getSelectedObject();
			findViewById(R.id.bt_edit_font).setEnabled(
					obj != null && obj.getObjectType().equals(LBXObjectType.Text));
			findViewById(R.id.bt_edit_crop).setEnabled(
					obj != null ? obj.getObjectType().equals(
							LBXObjectType.Photo) : false);
			break;
		}
	}

	/**
	 * A label not opened as NEW shows the printer and paper stored in the label, and enables
	 * printing only if the saved connection's model matches it. Otherwise the saved connection, or
	 * a default model, is shown and written into the label.
	 */
	private void updatePrinterInfo() {
		// first get the printer info from the layout
		// and display it on the screen
		boolean isFromLabel = false;
		boolean enabled = false;
		if (!"NEW".equals(mSource)) {
			String model = mLbx.getPrinterModelName();
			String printerName = EsPrinterConnectInfo
					.getPrinterNameByModel(model);
			if (printerName != null) {
				// show the printer name
				TextView tv = (TextView) findViewById(R.id.edit_printer_name);
				tv.setText(printerName);

				// show the paper size
				int labelIndex = mPrinterCom.getLabelIndex(
						PrinterInfo.Model.valueOf(model), mLbx.getLabelName());

				String paperSize = mPrinterCom.getLabelName(getResources(),
						labelIndex);
				tv = (TextView) findViewById(R.id.edit_paper_size);
				tv.setText(paperSize);
				isFromLabel = true;
				
				EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);

				// set the enabled flag
				if (info != null && printerName.equals(info.getModelName())) {
					enabled = !Common.isPrinterUnspecified(this);
				}
			}
		}
		
		// if printer info is not found in the layout,
		// get the latest printer info from the preference
		// and write it to the label
		if ("NEW".equals(mSource) || !isFromLabel) {
			EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(this);
			
			String printerName;
			
			if (info == null) { 
				// no connection info, use the default printer name
				printerName = ConnectionManagerConstants.MODELNAME_PT_E550W;
			} else {
				printerName = info.getPrinterName();
			}
			
			// show the printer name
			TextView tv = (TextView) findViewById(R.id.edit_printer_name);
			tv.setText(printerName);
			
			// build the model name
			String model = ConnectionManagerInterface.getModelName(printerName);
			// Model names use underscores where the printer name has hyphens, e.g. "A-B" becomes
			// "A_B".
			model = model.replace("-", "_");
			
			// set the printer related info to label
			mLbx.setPrinterModelName(model);
			Common.setPrinterInfoToLbx(mLbx);
			
			// show the paper size
			int paperSize = Integer.parseInt(mSharedPreferences.getString(
					"paperSize", "5"));
			String paperSizeName = mPrinterCom.getLabelName(getResources(),
					paperSize);
			tv = (TextView) findViewById(R.id.edit_paper_size);
			tv.setText(paperSizeName);
			
			// set the enabled flag;
			enabled = !Common.isPrinterUnspecified(this);
		}
		
		// A connect in progress keeps both buttons disabled, even when a printer is specified.
		if (!mIsConnecting && enabled) {
			findViewById(R.id.bt_edit_print).setEnabled(true);
			findViewById(R.id.printer_setting).setEnabled(true);
		} else {
			findViewById(R.id.bt_edit_print).setEnabled(false);
			findViewById(R.id.printer_setting).setEnabled(false);
		}
		
		mLbx.setPrintDpi(LBXFileWrapper.getPrinterDpi().x);
        
	}

	/**
	 * Runs only for simple labels, and only when the selection is null or not a Group, Poly or
	 * Table. Old and new selection set mState: same text gives EDITING, same other object
	 * OTHER_EDITING, different objects CHANGE; a null old object leaves the state unchanged.
	 */
	private void startActionMode(LBXObjectBase oldObj, LBXObjectBase selectedObj) {
		if ((selectedObj == null
				|| (!selectedObj.getObjectType().equals(LBXObjectType.Group)
						&& !selectedObj.getObjectType().equals(LBXObjectType.Poly) && !selectedObj
						.getObjectType().equals(LBXObjectType.Table)))
				&& sType == Type.SimpleLabel) {

			if (selectedObj != null && oldObj != null
					&& oldObj.isObjectEqual(selectedObj)
					&& LBXObjectType.Text.equals(selectedObj.getObjectType())) {
				mState = State.EDITING;
			} else if (selectedObj != null && oldObj != null
					&& selectedObj.isObjectEqual(oldObj)) {
				mState = State.OTHER_EDITING;
			} else if (selectedObj != null && oldObj != null
					&& !selectedObj.isObjectEqual(oldObj)) {
				// Leaving a text being edited for another object checks the print area, since the
				// text edit may have grown the layout.
				if (mState == State.EDITING
						&& oldObj.getObjectType().equals(LBXObjectType.Text)) {
					if (Common.isObjectOutOfPrintRect(mLbx)) {
						Common.alertDialog(
								EditActivity.this,
								R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
					}
				}
				mState = State.CHANGE;
			}

			// With nothing selected: the size menu is left first; an edit in progress puts the
			// edited text back as the selection before destroyActionMode; otherwise the mode ends
			// and blank texts are removed.
			if (selectedObj == null) {
				if (isOnSizeMenu) {
					isOnSizeMenu = false;
					destroyActionMode();
				} else if (mState == State.EDITING) {
					// keep the text being edited selected
					LabelView.setSelectedObject(oldObj);
					destroyActionMode();
				} else {
					finishActionMode();
					deleteBlankTextObject();
					checkTextButton();
					checkAddButton();

				}
			} else {
				simplyStartActionMode(oldObj, selectedObj);
			}
		}
	}

	private void simplyStartActionMode(LBXObjectBase oldObj,
			LBXObjectBase selectedObj) {
		// The callback receives the size-menu flag and the portrait setting to build its menu. The
		// new mode is stored in mActionMode.
		mActionMode = startActionMode(new ActionModeCallback(this, oldObj,
				selectedObj, isOnSizeMenu, mSharedPreferences.getBoolean(
						"portrait", false),
				new ActionModeCallback.ActionModeListener() {
					@Override
					public void onDestroyActionMode() {
						// CHANGE and OTHER_EDITING mean this mode is being replaced, so the
						// selection is kept and the state reset. NORMAL means the user left the
						// mode, so the selection is cleared. EDITING keeps both.
						if (mState == State.CHANGE
								|| mState == State.OTHER_EDITING) {
							mState = State.NORMAL;
						} else if (mState == State.NORMAL) {
							LabelView.resetSelectedObject();
						}
						mActionMode = null;
					}

					@Override
					public void onActionModeItemFont() {
						onClickedFont(null);
					}

					@Override
					public void onActionModeItemShiftLeft() {
						// The left and top shifts pass 0 to changePositionRequest, and the right
						// and bottom shifts pass 2. After each shift the view is redrawn and
						// scrolled to the moved object.
						ObjectManager objectManager = new ObjectManager(mLbx);
						objectManager.changePositionRequest(
								mLabelView.getSelectedObject(), 0);
						mLabelView.update(true);
						mLabelView.focusTo(mLabelView.getSelectedObject()
								.getRect());
					}

					@Override
					public void onActionModeItemShiftRight() {
						ObjectManager objectManager = new ObjectManager(mLbx);
						objectManager.changePositionRequest(
								mLabelView.getSelectedObject(), 2);
						mLabelView.update(true);
						mLabelView.focusTo(mLabelView.getSelectedObject()
								.getRect());
					}

					@Override
					public void onActionModeItemShiftTop() {
						ObjectManager objectManager = new ObjectManager(mLbx);
						objectManager.changePositionRequest(
								mLabelView.getSelectedObject(), 0);
						mLabelView.update(true);
						mLabelView.focusTo(mLabelView.getSelectedObject()
								.getRect());
					}

					@Override
					public void onActionModeItemShiftBottom() {
						ObjectManager objectManager = new ObjectManager(mLbx);
						objectManager.changePositionRequest(
								mLabelView.getSelectedObject(), 2);
						mLabelView.update(true);
						mLabelView.focusTo(mLabelView.getSelectedObject()
								.getRect());
					}

					@Override
					public void onActionModeItemDelete() {
						onClickActionModeDelete();
					}

					@Override
					public void onActionModeItemCrop() {
						onClickedCrop(null);
					}

					// The size menu is shown by restarting the action mode with isOnSizeMenu set.
					// mState is set to CHANGE first so the replaced mode's destroy callback keeps
					// the selection.
					@Override
					public void onActionModeItemSize() {
						isOnSizeMenu = true;
						mState = State.CHANGE;
						simplyStartActionMode(null,
								mLabelView.getSelectedObject());
					}

					@Override
					public void onActionModeItemSizeChange(float size,
							boolean checkLabelLength) {
						onClickActionModeSizeDetail(size, checkLabelLength);
					}
				}));

		// Looks up the platform's action-mode close button by its id name. Its second child, the
		// text, is hidden, and its click is replaced so that Done first leaves the size menu
		// before ending the mode.
		int doneButtonId = Resources.getSystem().getIdentifier(
				"action_mode_close_button", "id", "android");
		LinearLayout doneView = (LinearLayout) findViewById(doneButtonId);
		TextView donetext = (TextView) doneView.getChildAt(1);

		if (donetext != null) {
			donetext.setVisibility(View.GONE);
		}

		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOnSizeMenu) {
					isOnSizeMenu = false;
					mState = State.CHANGE;
					simplyStartActionMode(null,
							mLabelView.getSelectedObject());
				} else {
					destroyActionMode();
				}
			}
		});

	}

	/**
	 * In EDITING, an empty text is dropped altogether and the state goes back to NORMAL. Otherwise
	 * the mode restarts for the same object with a null old object, so the object menu replaces
	 * the editing one. Outside EDITING the mode ends and the selection is cleared.
	 */
	private void destroyActionMode() {
		if (mState == State.EDITING) {
			LBXObjectBase obj = mLabelView.getSelectedObject();
			if (obj != null && obj.getObjectType().equals(LBXObjectType.Text)) {
				LBXObjectBase text = mLabelView.getSelectedObject();
				String textString = LBXObjectExtendMethod.getTextString(text);
				if (textString == null || "".equals(textString)) {
					mLabelView.finishEditText();

					LabelView.resetSelectedObject();
					finishActionMode();
					deleteBlankTextObject();
					checkTextButton();
					checkAddButton();
					mState = State.NORMAL;
					return;
				} else {
					if (Common.isObjectOutOfPrintRect(mLbx)) {
						Common.alertDialog(
								EditActivity.this,
								R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
					}
				}
			}

			finishActionMode();
			mState = State.NORMAL;
			startActionMode(null, mLabelView.getSelectedObject());
			mLabelView.finishEditText();

		} else {
			finishActionMode();
			LabelView.resetSelectedObject();
			mLabelView.requestUpdate();
			mLabelView.invalidate();
		}
	}

	/**
	 * Finishes the current mode and clears the field; it does nothing when no mode is open.
	 */
	private void finishActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
		}
	}

	/**
	 * The type's add-item flag is cleared first, so the same kind of object can be added again. A
	 * deleted text stores its style for the next new text. The label is then recomputed and
	 * redrawn.
	 */
	private void onClickActionModeDelete() {
		if (mLabelView.getSelectedObject() != null) {
			setItemUsedState(mLabelView.getSelectedObject().getObjectType(),
					false);
			ObjectManager objectManager = new ObjectManager(mLbx);
			objectManager.deleteRequest(mLabelView.getSelectedObject());
			objectManager.updateLabelLayout();
			
			if (mLabelView.getSelectedObject().getObjectType() == LBXObjectBase.LBXObjectType.Text) {
				saveTextStatus(mLabelView.getSelectedObject());
			}
			
			if (Common.isObjectOutOfPrintRect(mLbx)) {
				Common.alertDialog(EditActivity.this,
						R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
			}
			LabelView.resetSelectedObject();
			finishActionMode();
			checkAddButton();
			mLbx.updateLabel();
			mLabelView.update(true);
			mLabelView.arrangePosition();
		}
	}

	/**
	 * Symbols use symbol magnification and every other selected type uses image magnification.
	 * checkLabelLength decides whether the print-area warning may be shown.
	 */
	private void onClickActionModeSizeDetail(float size,
			boolean checkLabelLength) {
		if (mLabelView.getSelectedObject() != null) {
			ObjectManager objectManager = new ObjectManager(mLbx);
			if (mLabelView.getSelectedObject().getObjectType()
					.equals(LBXObjectType.Symbol)) {
				objectManager.setSymbolMagnification(
						mLabelView.getSelectedObject(), size);
			} else {
				objectManager.setImageMagnification(
						mLabelView.getSelectedObject(), size);
			}
			objectManager.updateLabelLayout();

			if (checkLabelLength) {
				if (Common.isObjectOutOfPrintRect(mLbx)) {
					Common.alertDialog(EditActivity.this,
							R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
				}
			}
			mLbx.updateLabel();
			mLabelView.update(true);
			mLabelView.arrangePosition();
		}
	}

	/**
	 * The dialog is built fresh on each call. When auto length is off and objects already exceed
	 * the print area, a warning is shown instead of the dialog.
	 */
	public void onClickedAdd(View view) {

		initAddDialog();
		if(!addDialog.isShowing()){
			if (!mLbx.getAutoLength()) {
				if (Common.isObjectOutOfPrintRect(mLbx)) {
					Common.alertDialog(EditActivity.this,
							R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
				} else {
					addDialog.show();
				}
			}else{
				addDialog.show();
			}
		}
	}
	
	/**
	 * Before the list is shown, blank texts are removed and every object type present is marked as
	 * used. A used entry ignores taps, so each kind of object can be added at most once.
	 */
	public void initAddDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.edit_add_layout, null);
		addDialog = new Dialog(mContext);
		addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addDialog.setContentView(view);
		addDialog.setCanceledOnTouchOutside(false);
		Button add_btn_cancel = (Button) view.findViewById(R.id.btn_add_cancel);
		ListView add_listView = (ListView) view.findViewById(R.id.add_item_list);
		deleteBlankTextObject();
		checkTextButton();
		LBXObjectBase[] objectList = mLbx.getObjectList();
		for (LBXObjectBase obj : objectList) {
			setItemUsedState(obj.getObjectType(), true);
		}
		add_listView.setAdapter(mAddItemGridAdapter);

		add_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
				addDialog = null;			
			}
		});

		add_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Positions follow addList: 0 text, 1 symbol picker, 2 image
						// (SymbolDialog, request 2), 3 barcode type list, 4 frame picker.
						ArrayList<AddItem> mList = mAddItemGridAdapter.getmAddList();
						Boolean isUsed = mList.get(position).getUsedFlag();
						if (isUsed == false) {
							switch (position) {
							case 0:
								addTextObject();
								break;

							case 1:
								SymbolActivity
										.startSymbolActivity(
												EditActivity.this,
												mSharedPreferences.getInt("symbol_page", 0),
												new SymbolActivity.SymbolActivityListener() {
													@Override
													public void onSymbolFinished(int id, String location) {
														addSymbolObject(id,location);
														mSharedPreferences.edit()
																.putInt("symbol_page",
																		SymbolFrameUtility.getSymbolInWhichCategory(SymbolActivity.CATEGORYS, id,
																				location)).commit();
													}
													@Override
													public void onSymbolFinished() {
													}
												});
								overridePendingTransition(R.anim.in_down, 0);
								addDialog.dismiss();
								break;

							case 2:

								if (addDialog != null && addDialog.isShowing()) {
									addDialog.dismiss();
								}
								startActivityForResult(new Intent(EditActivity.this,
						 				SymbolDialog.class),2);
								break;

							case 3:
								// The window is set to ADJUST_PAN while the barcode dialogs are
								// open. addBarcodeObject sets it back to ADJUST_RESIZE 200 ms
								// after input.
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
								initBarcodeDialog();
								break;

							case 4:
								FrameActivity.startFrameActivity(
										EditActivity.this,
										mSharedPreferences.getInt("frame_page",
												0), new FrameActivity.FrameActivityListener() {
									@Override
									public void onFrameFinished(int id, String category) {
										addFrameObject(id,category);
										int page = SymbolFrameUtility.getFrameInWhichCategory(
												id, category);

										mSharedPreferences.edit()
												.putInt("frame_page", page)
												.commit();										
									}
									@Override
									public void onFrameFinished() {
									}
								});
								overridePendingTransition(R.anim.in_down, 0);
								addDialog.dismiss();
								break;
							default:
								break;
							}
						}
					}
				});
	}

	/**
	 * The result only depends on whether any text object exists; the flag for the text entry is
	 * set to match.
	 */
	private void checkTextButton() {
		boolean hasText = false;
		for (LBXObjectBase obj : mLbx.getObjectList()) {
			if (LBXObjectType.Text == obj.getObjectType()) {
				hasText = true;
				continue;
			}
		}
		if (hasText) {
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_TEXT, true);
		} else {
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_TEXT, false);
		}
	}

	/**
	 * Adds an empty 24 pt text in font "brussels_b". If the text does not fit the label, the last
	 * object (taken as the new one) is deleted and an alert shown. Otherwise it is selected,
	 * styled from the saved text settings and opened for editing.
	 */
	private void addTextObject() {
		if (addDialog != null && addDialog.isShowing()) {
			addDialog.dismiss();
		}

		ObjectManager objectManager = new ObjectManager(mLbx);
		deleteBlankTextObject();
		NewTextInfo textInfo = new NewTextInfo();
		textInfo.setFontName("brussels_b");
		textInfo.setData("");
		textInfo.setSizePt(DEFAULT_TEXT_SIZE + "pt");
		objectManager.addRequest(textInfo);
		objectManager.updateLabelLayout();

		if (Common.isObjectOutOfLabel(mLbx, LBXObjectType.Text)) {
			objectManager
					.deleteRequest(mLbx.getObjectList()[mLbx.getObjectList().length - 1]);
			Common.alertDialog(EditActivity.this,
					R.string.ERROR_OBJECT_OUT_LABEL_SIMPLE);
			mLbx.updateLabel();
			mLabelView.update(true);
		} else {
			// NORMAL or CHANGE is chosen from whether a mode is open, before startActionMode runs.
			// Passing the new text as both old and new selection then sets EDITING.
			if (mActionMode == null) {
				mState = State.NORMAL;
			} else {
				mState = State.CHANGE;
			}
			
			if (isOnSizeMenu) {
				isOnSizeMenu = false;
			}
			
			LabelView.setSelectedObject(mLbx.getObjectList()[mLbx.getObjectList().length - 1]);
			setTextStatus(mLbx.getObjectList()[mLbx.getObjectList().length - 1]);
			startActionMode(mLabelView.getSelectedObject(),
					mLabelView.getSelectedObject());
			mLabelView.update(true);
			mLabelView.postEdit();
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_TEXT, true);
			checkAddButton();
			
		}
	}

	/**
	 * Same pattern as addTextObject, for a symbol with the chosen code and font. The mode opens
	 * with a null old object, so no editing state is set.
	 */
	private void addSymbolObject(int id, String location) {

		ObjectManager objectManager = new ObjectManager(mLbx);
		deleteBlankTextObject();
		NewSymbolInfo symbolInfo = new NewSymbolInfo();
		symbolInfo.setFontName(location);
		symbolInfo.setSymbolCode(id);

		objectManager.addRequest(symbolInfo);
		objectManager.updateLabelLayout();

		if (Common.isObjectOutOfLabel(mLbx, LBXObjectType.Symbol)) {
			objectManager.deleteRequest(mLbx.getObjectList()[mLbx.getObjectList().length - 1]);
			Common.alertDialog(EditActivity.this,
					R.string.ERROR_OBJECT_OUT_LABEL_SIMPLE);
			mLbx.updateLabel();
			mLabelView.update(true);
		} else {

			if (mActionMode == null) {
				mState = State.NORMAL;
			} else {
				mState = State.CHANGE;
			}
			
			if (isOnSizeMenu) {
				isOnSizeMenu = false;
			}
			
			LabelView.setSelectedObject(mLbx.getObjectList()[mLbx.getObjectList().length - 1]);
			startActionMode(null, mLabelView.getSelectedObject());
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_SYMBOL, true);
			checkAddButton();

			mLbx.updateLabel();
			mLabelView.update(true);
			mLabelView.focusTo(mLbx.getObjectList()[mLbx.getObjectList().length - 1]
					.getRect());
			if (Common.isObjectOutOfPrintRect(mLbx)) {
				Common.alertDialog(EditActivity.this,
						R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
			}
		}
	}

	/**
	 * Frames are added with a stretched centre and no fit check. The first entry of the object
	 * list is selected as the new frame, unlike the other add methods, which use the last entry.
	 */
	private void addFrameObject(int id, String category) {

		ObjectManager objectManager = new ObjectManager(mLbx);
		deleteBlankTextObject();
		NewFrameInfo frameInfo = new NewFrameInfo();
		frameInfo.setStretchCenter(true);
		frameInfo.setCategory(category);
		frameInfo.setFrameStyle(id);

		objectManager.addRequest(frameInfo);
		objectManager.updateLabelLayout();
		
		if (mActionMode == null) {
			mState = State.NORMAL;
		} else {
			mState = State.CHANGE;
		}
		
		if (isOnSizeMenu) {
			isOnSizeMenu = false;
		}
		
		LabelView.setSelectedObject(mLbx.getObjectList()[0]);
		startActionMode(null, mLabelView.getSelectedObject());
		mAddItemGridAdapter.changeUsedState(ADD_ITEM_FRAME, true);
		checkAddButton();
		mLabelView.update(true);

	}

	/**
	 * Opens barcode input for the chosen protocol and adds the barcode only when text comes back.
	 * The frame-style fit check, bar width and selection then follow the other add methods.
	 */
	private void addBarcodeObject(String protocol) {
		addDialog.dismiss();
		isShowing = true;
		Actions.onAddBarcode(
				EditActivity.this,
				new BarcodeInputActivity.BarcodeInputDialogListener() {
					@Override
					public void onBarcodeInputDialogFinished(
							String barcodeText, String protocol) {
						isShowing = false;
						if (barcodeText != null) {
							ObjectManager objectManager = new ObjectManager(mLbx);
							NewBarcodeInfo barcodeInfo = new NewBarcodeInfo();
							deleteBlankTextObject();
							barcodeInfo.setProtocol(protocol);
							barcodeInfo.setData(barcodeText);
							// EAN13 and EAN8 get equal-length bars; every other protocol does not.
							if (barcodeInfo.getProtocol().equals("EAN13")
									|| barcodeInfo.getProtocol().equals("EAN8")) {
								barcodeInfo.setSameLengthBar(true);
							} else {
								barcodeInfo.setSameLengthBar(false);
							}

							objectManager.addRequest(barcodeInfo);
							objectManager.updateLabelLayout();

							if (Common.isObjectOutOfLabel(mLbx, LBXObjectType.Barcode)) {
								objectManager.deleteRequest(mLbx.getObjectList()[mLbx
										.getObjectList().length - 1]);
								Common.alertDialog(EditActivity.this,
										R.string.ERROR_OBJECT_OUT_LABEL_SIMPLE);
								mLbx.updateLabel();
								mLabelView.update(true);
							} else {

								if (mActionMode == null) {
									mState = State.NORMAL;
								} else {
									mState = State.CHANGE;
								}
								
								if (isOnSizeMenu) {
									isOnSizeMenu = false;
								}
								
								LBXObjectBase barcode = mLbx.getObjectList()[mLbx
										.getObjectList().length - 1];
								LabelView.setSelectedObject(barcode);
								// The new barcode starts at its minimum bar width, before the
								// print-area check and relayout.
								LBXObjectExtendMethod.setBarWidthPt(barcode, LBXObjectExtendMethod.getBarcodeMinBarWidthPt(barcode));
								if (Common.isObjectOutOfPrintRect(mLbx)) {
									Common.alertDialog(
											EditActivity.this,
											R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
								}
								mLbx.updateLabel();
								mLabelView.focusTo(barcode.getRect());
								mLabelView.update(true);
								startActionMode(null, mLabelView.getSelectedObject());
								mAddItemGridAdapter
										.changeUsedState(ADD_ITEM_BARCODE, true);
								checkAddButton();
							}
							isShowing = false;
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									getWindow().setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								}
							}, 200);
						}
					}
				}, protocol);
	}

	/**
	 * Adds the image at the given path and removes it again if it does not fit. Otherwise the crop
	 * result is applied to the new selection, the layout recalculated, and the action mode opened.
	 */
	private void addImageObject(String path) {
		ObjectManager objectManager = new ObjectManager(mLbx);
		deleteBlankTextObject();
		objectManager.addImage(path);
		objectManager.updateLabelLayout();

		if (Common.isObjectOutOfLabel(mLbx, LBXObjectType.Image)) {
			objectManager
					.deleteRequest(mLbx.getObjectList()[mLbx.getObjectList().length - 1]);
			Common.alertDialog(EditActivity.this,
					R.string.ERROR_OBJECT_OUT_LABEL_SIMPLE);
			mLbx.updateLabel();
			mLabelView.update(true);
		} else {

			if (mActionMode == null) {
				mState = State.NORMAL;
			} else {
				mState = State.CHANGE;
			}
			
			if (isOnSizeMenu) {
				isOnSizeMenu = false;
			}
			
			LabelView.setSelectedObject(mLbx.getObjectList()[mLbx.getObjectList().length - 1]);
			Actions.onCropCompleted(mLabelView, mLbx);
			objectManager.updateLabelLayout();
			mLbx.updateLabel();
			mLabelView.update(true);
			mLabelView.focusTo(mLbx.getObjectList()[mLbx.getObjectList().length - 1]
					.getRect());
			if (Common.isObjectOutOfPrintRect(mLbx)) {
				Common.alertDialog(EditActivity.this,
						R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
			}
			startActionMode(null, mLabelView.getSelectedObject());
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_IMAGE, true);
			checkAddButton();
			
		}
	}

	/**
	 * Closes the add dialog and builds a new barcode-type dialog each time. Choosing a type closes
	 * it and continues in addBarcodeObject.
	 */
	private void initBarcodeDialog() {
		if (addDialog != null && addDialog.isShowing()) {
			addDialog.dismiss();
		}

		View view = LayoutInflater.from(this).inflate(
				R.layout.edit_add_barcode_layout, null);
		addBarcodeDialog = new Dialog(mContext);
		addBarcodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addBarcodeDialog.setContentView(view);
		addBarcodeDialog.setCanceledOnTouchOutside(false);

		ListView mListView = (ListView) view.findViewById(R.id.add_barcode_list);
		Button mButton = (Button) view.findViewById(R.id.btn_add_barcode_cancel);
		mListView.setAdapter(mAddBarcodeItemAdapter);
		mAddBarcodeItemAdapter.notifyDataSetChanged();
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addBarcodeDialog != null && addBarcodeDialog.isShowing()) {
					addBarcodeDialog.dismiss();
				}
			}
		});
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (addBarcodeDialog != null && addBarcodeDialog.isShowing()) {
							addBarcodeDialog.dismiss();
						}
						// A local string named sType hides the static field inside this handler,
						// so the field is left unchanged. Position 4, or any other value, gives
						// QRCODE.
						String sType;
						switch (position) {
						case 0:
							sType = "CODE39";
							break;
						case 1:
							sType = "CODE128";
							break;
						case 2:
							sType = "EAN13";
							break;
						case 3:
							sType = "EAN128";
							break;
						default:
							sType = "QRCODE";
							break;
						}

						addBarcodeObject(sType);
					}
				});
		addBarcodeDialog.show();
	}

	/**
	 * Deletes each text object whose string is exactly "" and saves its style; a text whose string
	 * is null is kept. The loop runs over the array taken before any deletion.
	 */
	private void deleteBlankTextObject() {
		LBXObjectBase[] obs = mLbx.getObjectList();
		for (int i = 0; i < obs.length; i++) {
			if (obs[i].getObjectType() == LBXObjectType.Text
					&& ("".equals(LBXObjectExtendMethod.getTextString(obs[i])))) {
				mLbx.deleteObject(obs[i]);
				saveTextStatus(obs[i]);
			}
		}
	}

	/**
	 * Maps an object type to its add-item entry; types without an entry, such as Photo, change
	 * nothing. The add button is rechecked either way.
	 */
	public void setItemUsedState(LBXObjectType objType, boolean isUsed) {
		if (objType == LBXObjectType.Text) {
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_TEXT, isUsed);
		} else if (objType == LBXObjectType.Symbol) {
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_SYMBOL, isUsed);
		} else if (objType == LBXObjectType.Frame) {
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_FRAME, isUsed);
		} else if (objType == LBXObjectType.Barcode) {
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_BARCODE, isUsed);
		} else if (objType == LBXObjectType.Image) {
			mAddItemGridAdapter.changeUsedState(ADD_ITEM_IMAGE, isUsed);
		}
		checkAddButton();

	}

	/**
	 * Simple labels only. Applies the saved bold, italic, font, size and alignment to a new text.
	 * The float size is cut to an int, so a stored 24.5 becomes "24pt".
	 */
	private void setTextStatus(LBXObjectBase text) {
		if (sType == Type.SimpleLabel) {
			LBXObjectExtendMethod.setTextBold(text,
					mSharedPreferences.getBoolean("bold", false));
			LBXObjectExtendMethod.setTextItalic(text,
					mSharedPreferences.getBoolean("italic", false));
			LBXObjectExtendMethod.setTextFontName(text,
					mSharedPreferences.getString("fontName", "brussels_b"));
			LBXObjectExtendMethod.setTextSizePT(text,
					(int) mSharedPreferences.getFloat("size", DEFAULT_TEXT_SIZE) + "pt");
			LBXObjectExtendMethod.setTextHorizontalAlignment(text,
					mSharedPreferences.getString("anchor", "LEFT"));
		}
	}

	/**
	 * Writes the text's style to the same preference keys setTextStatus reads, so the next new
	 * text reuses it. Templates do nothing.
	 */
	private void saveTextStatus(LBXObjectBase text) {
		if (sType == Type.SimpleLabel) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			FontParams fp = LBXObjectExtendMethod.getTextFontParams(text);
			editor.putBoolean("bold", fp.isBold());
			editor.putBoolean("italic", fp.isItalic());
			editor.putString("fontName", LBXObjectExtendMethod.getTextFontName(text));
			editor.putString("anchor", LBXObjectExtendMethod
					.getTextHorizontalAlignment(text));
			editor.putFloat("size", fp.getFontSize());
			editor.commit();
		}
	}

	/**
	 * For simple labels the add button is disabled at 5 or more objects. Example: 4 objects leave
	 * it enabled, 5 disable it.
	 */
	public void checkAddButton() {
		if (sType == Type.SimpleLabel) {
			if (mLbx.getObjectList().length >= 5) {
				findViewById(R.id.bt_edit_add).setEnabled(false);
			} else {
				findViewById(R.id.bt_edit_add).setEnabled(true);
			}
		}
	}

	public void onClickedAlignment(View view) {
		if (BrCableLabelApp.isMultipleClicked()) {
			return;
		}

		// Opens the placement dialog for result code 10. For special labels the portrait flag is
		// flipped before it is passed.
		final int requestCode = 10;
		Intent intent = new Intent(this, PlaceDialog.class);
		intent.putExtra("type", mType);

		boolean isPortrait = mSharedPreferences.getBoolean("portrait",
				false);

		if (mLbx.isSpecialLabel()) {
			isPortrait = isPortrait ? false : true;
		}

		intent.putExtra("isPortrait", isPortrait);
		startActivityForResult(intent, requestCode);
	}

	public void onClickedRealSize(View view) {
		mLabelView.setRealSize();
	}

	public void onClickedFit(View view) {
		mLabelView.fit();
	}

	/**
	 * Ignored on a quick repeated tap or while a print runs. Editing and selection end first, and
	 * a label over the print area asks for confirmation before doPrint.
	 */
	public void onClickedPrint(View view) {
		if (BrCableLabelApp.isMultipleClicked()) {
			return;
		}

		if (mIsPrintting) {
			return;
		}

		mLabelView.finishEditText();
		LabelView.resetSelectedObject();
		this.finishActionMode();

		if (Common.isObjectOutOfPrintRect(mLbx)) {
			new AlertDialog.Builder(this)
					.setCancelable(true)
					.setMessage(R.string.ERROR_OBJECT_OVER_LABEL_PRINT)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EditActivity.this.doPrint();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false).create().show();
		} else {
			doPrint();

		}
	}

	/**
	 * Disables NFC handling and marks printing, then connects on a thread-pool AsyncTask if
	 * needed. onPostExecute either reports an error and resets the flags, or closes the dialog and
	 * calls print.
	 */
	private void doPrint() {
		inValidNFC();
        mIsPrintting = true;
        AsyncTask<String, Integer, Long> task = new AsyncTask<String, Integer, Long>() {
            private static final int PROGRESS_ERROR = 0x06;
            ConnectionStatus mIsSuccess;
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Common.progressDialogClose();
                Common.progressDialog(EditActivity.this,
                        R.string.connecting);
            }
            
            @Override
            protected void onProgressUpdate(Integer... values) {
                // PROGRESS_ERROR is the only value handled; it closes the progress dialog and
                // shows the communication error.
                switch (values[0].intValue()) {
                    case PROGRESS_ERROR:
                        Common.progressDialogClose();
                        Common.alertDialog(
                                (Activity) mContext,
                                R.string.ERROR_COMMUNICATION_ERROR);
                        break;
                }
            }
            
            @Override
            protected Long doInBackground(String... params) {
                mIsSuccess = ConnectionStatus.Completed;
                // With no access-point change needed the status stays Completed. Otherwise the
                // thread sleeps in 500 ms steps until the connect callback clears mIsConnecting.
                if (mConnect.isChangeAccessPointForConnect()) {
                    mIsSuccess = ConnectionStatus.Connecting;
                    mIsConnecting = true;
                    mConnect.sendConnect(
                            new notifyConnectionListCallback() {
                                
                                @Override
                                public void wifiListCallback(
                                        ConnectionStatus isSuccess) {
                                    // The result is set before the flag is cleared, so the
                                    // waiting thread reads it.
                                    mIsSuccess = isSuccess;
                                    mIsConnecting = false;
                                }
                            });
                    
                    while (mIsConnecting) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Long result) {
                if (mIsSuccess != ConnectionStatus.Completed) {
                    publishProgress(PROGRESS_ERROR);
                    validNFC();
                    mIsPrintting = false;

                } else {
                    Common.progressDialogClose();
                    print();
                }
            }
            
        };
        
        // Honeycomb and later use the thread-pool executor, so this task does not queue behind
        // other AsyncTasks; older versions use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
	}

	/**
	 * Prints with flags for simple label and the CF_FLe category. Every result redraws, clears the
	 * printing flag, closes the dialog and enables NFC again, and it calls stop if the screen has
	 * already stopped.
	 */
	private void print() {
		PrinterCom.print(this, mLbx, mType.equals("simpleLabel"),
				CF_FLE.equals(mCategoryName), new PrinterCom.OnPrintResultListener() {
					@Override
					public void onCompleted(boolean success, int printCount) {
						if (success) {
							String numberOfCopies = mSharedPreferences
									.getString("numberOfCopies", "1");
							// On success, copies from "numberOfCopies" (default "1") are the count
							// for every analytics event. The print log name uses the same prefix
							// rules as onClickedSave.
							Long copies = Long.parseLong(numberOfCopies);
							int labelModeSelected = mSharedPreferences.getInt(
									"label_mode_select", 1);
							String labelModeSelectedTitle;
							if (labelModeSelected == 0) {
								labelModeSelectedTitle = "simpleLabel,";
							} else {
								if (6 == labelModeSelected) {
									labelModeSelectedTitle = "";
								} else {
									labelModeSelectedTitle = mContext.getResources()
											.getString(
													Common.getSelectedTitle(labelModeSelected))
											+ ",";
								}
							}
							Common.saveAsPrintLog(EditActivity.this, mLbx, mType, labelModeSelectedTitle
									+ mContentName, mContentId, mVersion, printCount);

							EsPrinterConnectInfo info = ConnectionManagerInterface
									.getDecodeData(EditActivity.this);
							if (info != null) {
								String modelName = info.getModel(
										info.getModelName()).toString();
								setPrinterInfoToGA(modelName, copies);

								String port = info.getPort();
								// A "WIFI-DIRECT" port, in any letter case, is reported as "WIDI".
								if (port.equalsIgnoreCase("WIFI-DIRECT")) {
									port = "WIDI";
								}
								setIFInfoToGA(port, copies);
								setLabelSourceInfoToGA(mSource, copies);

								String type = mType
										.equals("simpleLabel") ? "SIMPLE"
										: "TEMPLATE";
								setLabelTypeInfoToGA(type, copies);

								if (!"".equals(mCategoryName)) {
									setLabelCategoryInfoToGA(mCategoryName,
											copies);
								}
							} else {
								// Without connection info no analytics is sent; the redraw, the
								// progress close and the NFC re-enable below still run.
								mIsPrintting = false;
							}
						}
						mLabelView.requestUpdate();
						mIsPrintting = false;
						if (!mIsDisplaying) {
							stop();
						}
						Common.progressDialogClose();
						validNFC();
					}
				});
	}
	
	public void onClickedCheckMedia(View view) {
		checkMedia();
	}

	/**
	 * Runs only when no check is active. It clears the selection and action mode, disables NFC,
	 * and asks the connection for media info while keeping it open.
	 */
	private void checkMedia() {
		if (!isCheckingMedia ) {
			LabelView.resetSelectedObject();
			finishActionMode();
			isCheckingMedia = true;
			inValidNFC();
			mConnect.getMediaInfoAndNotDisconnect(new notifyMediaCheckCallback() {
				@Override
				public boolean mediaCheckCallback(ConnectionStatus isSuccess, int flag) {
					// A completed check marks the paper size as changed by the user, so
					// onPrinterSettingsChanged applies it. The return value is the
					// unsupported-label check.
					if (isSuccess == ConnectionStatus.Completed) {
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putBoolean("sizeChangedByUser", true);
						editor.commit();
					}

					onPrinterSettingsChanged();

					// show alert message if label is unsupported
					boolean ret = ConnectionManagerInterface.checkUnsupportLabel(EditActivity.this, getApplicationContext());

					if (mType.equals("simpleLabel")) {
						updateLayoutAfterPrinterSetting();
					}

					isCheckingMedia = false;

					validNFC();
					return ret;
				} 
			}, true);
		}
	}

	/**
	 * Applies the current printer preferences to the label and refreshes the printer info,
	 * alignment icon and toolbar. The selection is cleared afterwards, so callers should not rely
	 * on it.
	 */
	private void onPrinterSettingsChanged() {
		mIsEnableMenuToSave = true;
		boolean isPaperSizeChanged = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("sizeChangedByUser", false);
		PrinterCom printerCom = new PrinterCom(this);

		// with auto length on, apply the preferences to a copy of the
		// original template, then restore the edited label from a backup
		if (sType == Type.CableLabelTemplate && printerCom.getIsAutoLength()) {

			String org_filepath = null;
			File[] files = new File(Common.ROOT_PATH + "cableLabelTemplate")
					.listFiles();
			if (files != null) {
				// find out the original lbx file path
				for (File category_dir : files) {
					File[] lbxFiles = category_dir
							.listFiles(Common.LBX_FILENAME_FILTER);
					if (lbxFiles != null) {

						for (File file : lbxFiles) {
							if (mContentId != null
									&&
									(file.getName().startsWith(
											mContentName + ","
													+ mContentId))) {
								org_filepath = file.getAbsolutePath();
								break;
							}

						}
					}
					if (org_filepath != null) {
						break;
					}
				}

				if (org_filepath != null) {
					File backup_file = null;
					try {

						// back up the label being edited
						backup_file = File.createTempFile("backup", null);
						String backup_filepath = backup_file.getAbsolutePath();
						if (!mLbx.save(backup_filepath))
							throw new IOException();

						LBXFileWrapper lbx = new LBXFileWrapper(getResources()
								.getDisplayMetrics(),
								LBXFileWrapper.LabelType.LABELTYPE_TEMPLATE);

						String tempLBXFileWrapperPath = Common.getTempLbxFilePath(this);
						if (!Common.copyFile(org_filepath, tempLBXFileWrapperPath)
								|| !lbx.open(tempLBXFileWrapperPath))
							throw new IOException();

						printerCom.setLabelByPreferences(lbx, isPaperSizeChanged);
						
						printerCom.setPreferencesByLabel(lbx, false, mSource.equals("NEW"));
						
						printerCom.setIsAutoLength(false);

						if (!mLbx.open(backup_filepath))
							throw new IOException(); // restore the edited label from the backup
						printerCom.setLabelByPreferences(mLbx, isPaperSizeChanged);
						printerCom.setIsAutoLength(true);
						backup_file.delete();
					} catch (IOException e) {
						// Any failed step deletes the backup, shows the storage-full alert that
						// finishes the activity, and returns without the refresh below.
						if (backup_file != null) {
							backup_file.delete();
						}

						Common.alertAndFinish(this, R.string.storage_full);
						return;
					}
				}
			}
		}

		// Runs for every label type, including after the auto-length branch above.
		printerCom.setLabelByPreferences(mLbx, isPaperSizeChanged);

		if(!mType.equals("simpleLabel")) {
			mLbx.updateImageBitmap();
		}

		updatePrinterInfo();
		updatePlaceButtonImage();
		updateToolBarButtonEnabled();
		LabelView.resetSelectedObject();
		mLabelView.requestUpdate();
	}

	/**
	 * Simple labels map LEFT to 0, CENTER_HORIZONTAL to 1, RIGHT to 2, TOP to 3, CENTER_VERTICAL
	 * to 4 and BOTTOM to 5. Any other value stays at 0. CENTER_HORIZONTAL is matched with
	 * endsWith, the others with equals.
	 */
	private void setObjectHorizonalAlignment(String align) {
		switch (sType) {
		case SimpleLabel:
			ObjectManager objectManager = new ObjectManager(mLbx);
			int alignId = 0;

			if (align.equals("LEFT")) {
				alignId = 0;
			} else if (align.endsWith("CENTER_HORIZONTAL")) {
				alignId = 1;
			} else if (align.equals("RIGHT")) {
				alignId = 2;
			} else if (align.equals("CENTER_VERTICAL")) {
				alignId = 4;
			} else if (align.equals("TOP")) {
				alignId = 3;
			} else if (align.equals("BOTTOM")) {
				alignId = 5;
			}

			objectManager.changeLabelAlign(alignId);
			break;

		case CableLabelTemplate:
			break;
		}
	}

	private boolean canChangeAlignment() {
		return !mLbx.getAutoLength();
	}

	/**
	 * Returns "LEFT" when auto length is on or for templates; otherwise the label's user pattern.
	 */
	private String getAlignment() {
		String alignment = "LEFT";

		if (canChangeAlignment()) {
			switch (sType) {
			case CableLabelTemplate:
				break;
			case SimpleLabel:
				alignment = mLbx.getUserPattern();
				break;
			}
		}

		return alignment;
	}

	/**
	 * Any unknown alignment string shows the left-layout icon.
	 */
	private void updatePlaceButtonImage() {
		
		String alignment = getAlignment();
		ImageView imgValign = (ImageView) findViewById(R.id.bt_edit_alignment);
		int resouceId = R.drawable.bt_edit_layout_left;
		if (alignment.equals("CENTER_HORIZONTAL")) {
			resouceId = R.drawable.bt_edit_layout_center;
		} else if (alignment.equals("LEFT")) {
			resouceId = R.drawable.bt_edit_layout_left;
		} else if (alignment.equals("RIGHT")) {
			resouceId = R.drawable.bt_edit_layout_right;
		} else if (alignment.equals("CENTER_VERTICAL")) {
			resouceId = R.drawable.bt_edit_layout_center_vertical;
		} else if (alignment.equals("TOP")) {
			resouceId = R.drawable.bt_edit_layout_top;
		} else if (alignment.equals("BOTTOM")) {
			resouceId = R.drawable.bt_edit_layout_bottom;
		}
		imgValign.setImageResource(resouceId);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (noPermission) {
			return;
		}

		switch (requestCode) {
		case NFC_PRINTER_SELECT_EVENT:
			if (resultCode == RESULT_OK) {
				// If the connection info in the result cannot be read, NFC is enabled again and
				// nothing else happens. On success, isLostFocus makes onResume close any edit,
				// then a media check reads the new printer's paper.
				if (!mConnect.getConnectionInfo(data)) {
					validNFC();
					return;
				}
				Common.updateEsCloudConnectionSettings(this);
				EsPrinterConnectInfo info = ConnectionManagerInterface
						.getDecodeData(this);
				if (info.getPort().equals("WIFI-DIRECT")) {
					Toast.makeText(this, R.string.network_setting_succeeded,
							Toast.LENGTH_SHORT).show();
				}
				isLostFocus = true;
				checkMedia();
			} else {
				validNFC();
			}
			break;
		case 2:
			// Result of the image entry in the add dialog: a symbol flag opens the symbol grid
			// popup, and otherwise the returned image becomes a new object.
			if (data != null) {
				boolean isSymbol = data.getExtras().getBoolean(
						"isSymbol", false);
				
				if (isSymbol) {
					if (alertDialog == null) {
						init_symbolPopup();
					}
					
					alertDialog.show();
					alertDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.symbol_dialog_width),
							(int) getResources().getDimension(R.dimen.symbol_dialog_height));				
				} else {
					addImageObject(data.getStringExtra("IMAGE_URI"));
				}
			}
			break;
		case 3:			
			// Template crop of a popup symbol: the symbol path is passed on as a symbol result to
			// update the selected photo.
			if (resultCode == RESULT_CANCELED) {
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("IMAGE_URI", mSymbolPath);		
			intent.putExtra("isSymbol", true);
			onSymbolOrPhotoSelectionFinished(RESULT_OK, intent);
			
			break;
		case 10:
			getResources().getStringArray(R.array.alignValues);
						
			// Applies the chosen placement and redraws with the new alignment icon.
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String select = extras.getString("ALIGN");

					setObjectHorizonalAlignment(select);
					updatePlaceButtonImage();
					mLabelView.requestUpdate(); // redraw with the new alignment
				}
			}
			break;
		case 15:
			// Back from printer settings: the action mode is closed and blank simple-label texts
			// removed before the new settings are applied. Simple labels then get a relayout, and
			// templates only the print-area check.
			if (mActionMode != null) {
				mActionMode.finish();
				mActionMode = null;
			}
			if (sType == Type.SimpleLabel) {
				deleteBlankTextObject(); 
			}
			onPrinterSettingsChanged();
			    
			if (sType == Type.SimpleLabel) {
				updateLayoutAfterPrinterSetting();
			} else if (sType == Type.CableLabelTemplate) {
				if (Common.isObjectOutOfPrintRect(mLbx)) {
					Common.alertDialog(EditActivity.this,
							R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
				}
			}
			break;
		case 16:
			// Crop of an existing image (request 16): the crop is applied, and simple labels are
			// laid out again and checked against the print area.
			if (resultCode == RESULT_OK) {
				Actions.onCropCompleted(mLabelView, mLbx);
				if (sType == Type.SimpleLabel) {
					updateLabelLayout();	

					if (Common.isObjectOutOfPrintRect(mLbx)) {
						Common.alertDialog(EditActivity.this,
								R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
					}	
				}	
				mLabelView.requestUpdate();
			}
			break;
		case 18:
			// Picker result started from onClickedImage. A symbol opens the popup with
			// mImageIsExist set; a photo updates the selected object through
			// Actions.onPhotoSelection.
			mIsPhotoSelecting = false;
			if (data != null) {
				boolean isSymbol = data.getExtras().getBoolean(
						"isSymbol", false);
				if (isSymbol) {
					if (alertDialog == null) {
						init_symbolPopup();
					}
					alertDialog.show();
					mImageIsExist = true;
					alertDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.symbol_dialog_width),
							(int) getResources().getDimension(R.dimen.symbol_dialog_height));				
				} else {
					if (Actions.onPhotoSelection(this, resultCode, data,
							mLabelView)) {
						updateLabelLayout();
						mLabelView.update(true);
						if (Common.isObjectOutOfPrintRect(mLbx)) {
							Common.alertDialog(EditActivity.this,
									R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
						}
					
					}
				}
			}
			break;

		case 24:
			// Crop result for a simple-label popup symbol. It replaces the selected image when
			// mImageIsExist is set, and otherwise adds a new image object.
			if (resultCode == RESULT_CANCELED) {
				mImageIsExist = false;
			} else if (mSymbolPath != null) {
				if (mImageIsExist) {
					Intent img = new Intent();
					img.putExtra("IMAGE_URI", mSymbolPath);
					img.putExtra("isSymbol", true);	
					if (Actions.onPhotoSelectionFinish(this, resultCode,
							mSymbolPath, mLabelView)) {
						
						if (Common.isObjectOutOfPrintRect(mLbx)) {
							Common.alertDialog(EditActivity.this,
									R.string.ERROR_OBJECT_OVER_LABEL_SIMPLE);
						}
						
						mLabelView.update(true);
						mImageIsExist = false;
					}
				} else {
					addImageObject(mSymbolPath);
				}
			}
			break;
			
		case 25:
			// SymbolDialog result from startSymbolDialog. RESULT_OK and RESULT_WHOLE_IMAGE are
			// handled; a symbol opens the popup, and anything else goes to
			// onSymbolOrPhotoSelectionFinished.
			mLabelView.mSymbolDialogIsOpen = false;
			if (resultCode == RESULT_OK || resultCode == CropImageActivity.RESULT_WHOLE_IMAGE) {
				boolean isSymbol = data.getExtras().getBoolean(
						"isSymbol", false);
				if (isSymbol) {
					if (alertDialog == null) {
						init_symbolPopup();
					}
					alertDialog.show();
					alertDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.symbol_dialog_width),
							(int) getResources().getDimension(R.dimen.symbol_dialog_height));				
				} else {
					onSymbolOrPhotoSelectionFinished(resultCode, data);					
				}
			}
			break;
		}
	}

	// Applies the fixed layout mode matching the auto length setting
	private static void fixSimpleLabel(LBXFileWrapper lbx) {
		if (mLbx.hasTextObject()) {
			boolean isAutoLen = lbx.getAutoLength();
			// The mode string is "AUTOLEN" with auto length on and "LONGTEXTFIXED" with it off.
			LBXObjectExtendMethod.fixSimpleLabel(lbx, isAutoLen ? "AUTOLEN"
					: "LONGTEXTFIXED");
		}
	}

	/**
	 * Builds the symbol grid dialog once; later callers reuse alertDialog. A tap opens the crop
	 * screen for that symbol file with result code 24 for simple labels and 3 for templates.
	 */
	private void init_symbolPopup() {

		View view = LayoutInflater.from(this).inflate(R.layout.symbol, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		Button btn_symbol_cancel = (Button) view
				.findViewById(R.id.btn_symbol_cancel);
		btn_symbol_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemview,
					int position, long id) {
				alertDialog.dismiss();
				mSymbolPath = items.get(position);

				CommonPhoto.setCropRect(mSymbolPath);
				Intent intent = new Intent(EditActivity.this,
						CropImageActivity.class);
				
				Rect statusRect = new Rect();
				EditActivity.this.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(statusRect);
				
				// Passes the visible frame's top (status bar height) and bottom so the crop screen
				// can size itself.
				intent.putExtra("StatusBarHeight", statusRect.top);
				intent.putExtra("SystemBarTop", statusRect.bottom);
				intent.putExtra("imagePath", mSymbolPath);
				startActivityForResult(intent,
						(sType == Type.SimpleLabel) ? 24 : 3);
			}
		});

		// Lists the symbol model directory when the popup is built, and the grid click uses the
		// same list.
		items = getItems(Common.SYMBOL_MODEL_PATH);
		gridview.setAdapter(new SymbolGridAdapter(EditActivity.this, items));

	}

	/**
	 * Returns the absolute paths of the directory's entries in the order listFiles gives them,
	 * which Java does not define. A missing or unreadable directory gives an empty list.
	 */
	public List<String> getItems(String RootPath) {
		List<String> list;
		// collect the absolute paths of the files in the directory
		File[] files = new File(RootPath).listFiles();
		
		if (files == null) {
			list = new ArrayList<String>();
		} else {
			list = new ArrayList<String>();
			for (File file : files) {
				String filename = file.getAbsolutePath();
				list.add(filename);
			}
		}
		return list;
	}

	/**
	 * Loads the preferences first if needed, so this also works before onCreate has set them.
	 */
	public void saveCropStatus(boolean isCrop) {
		if (mSharedPreferences == null) {
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(IS_CROP, isCrop);
		editor.commit();
	}

	public List<String> getItems() {
		return items;
	}

	public void onClickedFont(View view) {
		// Ignored on a quick repeated tap. The font chosen in the dialog is applied to the
		// selected text by LabelView.
		if (!BrCableLabelApp.isMultipleClicked()) {
			Actions.onClickedFont(this, mLabelView, mLbx, sType,
					new FontDialog.FontDialogListener() {
						@Override
						public void onFontDialogFinished(FontParams fontParams) {
							mLabelView.onFontSelected(fontParams);
						}
					});
		}

	}

	/**
	 * Crops the selected object, or the first object when none is selected. Without a stored crop
	 * rect the whole bitmap is used, e.g. an 800x600 image gives Rect(0, 0, 800, 600). The result
	 * returns as request 16.
	 */
	public void onClickedCrop(View view) {
		if (!BrCableLabelApp.isMultipleClicked()) {
			
			LBXObjectBase cObj;

			if (mLabelView.getSelectedObject() != null) {
				cObj = mLabelView.getSelectedObject();
			} else {
				cObj = mLbx.getObjectList()[0];
			}

			String path = LBXObjectExtendMethod.getImagePath(cObj);
			Rect cropRect = LBXObjectExtendMethod.getImageCropRect(cObj);
			
			if(cropRect == null){
				Point imageSize = ImageUtilityEx.getBitmapSize(new File(path));
				cropRect = new Rect(0,0, imageSize.x, imageSize.y);
			}
			CommonPhoto.setCropRect(cropRect);
			Intent intent = new Intent(EditActivity.this, CropImageActivity.class);
			Rect statusRect = new Rect();
			this.getWindow().getDecorView().getWindowVisibleDisplayFrame(statusRect);
			
			intent.putExtra("StatusBarHeight", statusRect.top);
			intent.putExtra("SystemBarTop", statusRect.bottom);
			intent.putExtra("imagePath", path);
			startActivityForResult(intent, 16);
		}
	}


	/**
	 * Only acts on a selected object named "#Photo" with a non-empty path. RESULT_OK uses the crop
	 * rect stored in CommonPhoto, and RESULT_WHOLE_IMAGE uses the full bitmap. If the image path
	 * cannot be set, the out-of-memory alert finishes the activity.
	 */
	public void onSymbolOrPhotoSelectionFinished(int resultCode, Intent data) {
		if (mLabelView.getSelectedObject() != null) {
			if ("#Photo".equals(mLabelView.getSelectedObject().getObjectName())
					&& (resultCode == RESULT_OK || resultCode == CropImageActivity.RESULT_WHOLE_IMAGE) && data != null) {
				Bundle extras = data.getExtras();
				String path = null;
				if (extras != null) {
					path = extras.getString("IMAGE_URI");
				}

				if (path != null && !"".equals(path)) {
					Rect rect;
					if (resultCode == RESULT_OK) {
						rect = CommonPhoto.getCropRect();
					} else {
						Point imageSize = ImageUtilityEx.getBitmapSize(new File(path));
						rect = new Rect(0,0, imageSize.x, imageSize.y);
					}

					RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);

					LBXObjectBase obj = mLabelView.getSelectedObject();

					if (!LBXObjectExtendMethod.setImagePath(obj, path)) {
						Common.alertAndFinish(this, R.string.out_of_memory);
					} else {
						LBXObjectExtendMethod.setImageCropRect(obj, rectF);
						mLabelView.update(true);
					}

				}
			}
		}
	}

	/**
	 * The crop button is enabled only when a Photo is selected and the crop bar is visible. The
	 * visible bar is only set up for templates in initActivity.
	 */
	public void setCropEnabled(LBXObjectBase cobj) {
		if (cobj != null
				&& cobj.getObjectType().equals(LBXObjectType.Photo)
				&& findViewById(R.id.layout_edit_crop)
						.getVisibility() == View.VISIBLE) {
			findViewById(R.id.bt_edit_crop).setEnabled(true);
		} else {
			findViewById(R.id.bt_edit_crop).setEnabled(false);
		}
	}

	/**
	 * Recomputes the automatic layout of mLbx without redrawing; callers redraw afterwards.
	 */
	protected void updateLabelLayout() {
		ObjectManager objectManager = new ObjectManager(mLbx);
		objectManager.updateLabelLayout();		
	}

	/**
	 * Returns the category set by setLbx; saveSetting sets it to null.
	 */
	public static String getCategoryName() {
		return mCategoryName;
	}
}
