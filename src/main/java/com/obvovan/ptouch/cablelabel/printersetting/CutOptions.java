/*
 * Shows the cut options for a label printer as checkboxes with a preview image, loading and saving
 * them in the default SharedPreferences. onCreate picks one of three key sets: plain keys, "hs_"
 * keys when the selected tape's ID contains "HS", or the single "autoCutfle" key in the fle mode.
 * The isHSTape and isFle flags set there also decide where onPause writes. Clicks copy the boxes
 * into the boolean fields through getCheckState, then setImage redraws the preview from those
 * fields. A checked special tape box clears and locks the three cut boxes.
 */
package com.obvovan.ptouch.cablelabel.printersetting;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.ptouch.cablelabel.BaseActivityWithoutNfcReader;
import com.obvovan.ptouch.cablelabel.BrCableLabelApp;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.edit.EditActivity;
import com.obvovan.ptouch.sdk.LabelInfo;

public class CutOptions extends BaseActivityWithoutNfcReader implements View.OnClickListener {
	
	/**
	 * Preference key names; onCreate and onPause use string literals with these same values.
	 */
	public final static String PREFS_AUTOCUT = "autoCut";
	public final static String PREFS_HALFCUT = "halfCut";
	public final static String PREFS_CHAINPRINTING = "chainPrinting";
	public final static String PREFS_SPECIALTAPE ="specialTape";
	
	/**
	 * The "hs_" keys keep settings for HS tapes apart, so switching tape type does not overwrite
	 * the other set.
	 */
	public final static String PREFS_HS_AUTOCUT = "hs_autoCut";
    public final static String PREFS_HS_HALFCUT = "hs_halfCut";
    public final static String PREFS_HS_CHAINPRINTING = "hs_chainPrinting";
    public final static String PREFS_HS_SPECIALTAPE ="hs_specialTape";
	public final static String PREFS_FLE_AUTOCUT = "autoCutfle";
	private final String CF_FLE = "CF_FLe";
	/**
	 * Substring looked for in a tape ID to mark it as an HS tape.
	 */
	public final static String STR_HS = "HS";
	private ImageView imageView01; 
	
	/**
	 * These mirror the checkboxes; getCheckState refreshes them and setImage and onPause read
	 * them.
	 */
	private boolean autoCut;
	private boolean halfCut;
	private boolean chainPrinting;
	private boolean specialTape;
	private boolean autoCutfle;
	private TextView tvHSTapeTips;
	private SharedPreferences mPrefs;

	private CheckBox autoCutChkBox;
	private CheckBox halfCutChkBox;
	private CheckBox chainPrintingChkBox;
	private CheckBox specialTapeChkBox;
	/**
	 * Set only in onCreate; it picks between the "hs_" and plain keys when saving in onPause.
	 */
	private boolean isHSTape=false;
	/**
	 * True when only auto cut stays editable and is stored under "autoCutfle".
	 */
	private boolean isFle=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		BrCableLabelApp.getInstance().setActionBarBackground(this,getActionBar());
		setContentView(R.layout.cut_options);
		setTitle(R.string.cut_options);
		imageView01 = (ImageView)findViewById(R.id.imgv_cutoptions);

		Resources res = getResources();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		autoCutChkBox = (CheckBox)findViewById(R.id.autocut_checkbox);
		halfCutChkBox = (CheckBox)findViewById(R.id.halfcut_checkbox);
		chainPrintingChkBox = (CheckBox)findViewById(R.id.chain_printing_checkbox);
		specialTapeChkBox = (CheckBox)findViewById(R.id.special_tap_checkbox);
		tvHSTapeTips = (TextView) findViewById(R.id.txtv_hs_tape_tips);
		// With no connection info the activity finishes. A model name without "PT" loads nothing
		// and attaches no listeners.
		EsPrinterConnectInfo printerConnectInfo = ConnectionManagerInterface.getDecodeData(CutOptions.this);
		if(printerConnectInfo==null){
			finish();
		}else{
			if (printerConnectInfo.getModelName().contains("PT")) {
				Drawable drawable = res.getDrawable(R.drawable.co_pt_01);
				imageView01.setImageDrawable(drawable);
				halfCutChkBox.setVisibility(View.VISIBLE);
				specialTapeChkBox.setVisibility(View.VISIBLE);
				specialTape = mPrefs.getBoolean("specialTape", false);
				// The preference stores an index into LabelInfo.PT.values() as text, so it must
				// parse as an int and lie within that array.
				int paperSize = Integer.parseInt(mPrefs.getString("paperSize", PrinterSettingActivity.DEFAULT_MEDIA_PT));

				String tapID = LabelInfo.PT.values()[paperSize].toString();
				if(tapID != null && tapID.contains(STR_HS)){
					isHSTape=true;
				}
				// The two key sets have different defaults: HS tapes start with only special tape
				// on, other tapes with auto cut and half cut on.
				if(isHSTape){
					autoCut = mPrefs.getBoolean("hs_autoCut", false);
					halfCut = mPrefs.getBoolean("hs_halfCut", false);
					chainPrinting = mPrefs.getBoolean("hs_chainPrinting", false);
					specialTape = mPrefs.getBoolean("hs_specialTape", true);
				}else{
					autoCut = mPrefs.getBoolean("autoCut", true);

					halfCut = mPrefs.getBoolean("halfCut", true);
					chainPrinting = mPrefs.getBoolean("chainPrinting", false);
					specialTape = mPrefs.getBoolean("specialTape", false);
				}
				autoCutChkBox.setOnClickListener(CutOptions.this);
				halfCutChkBox.setOnClickListener(CutOptions.this);
				chainPrintingChkBox.setOnClickListener(CutOptions.this);
				specialTapeChkBox.setOnClickListener(CutOptions.this);
				// This listener also fires on setChecked calls from code, such as in setChkDisable
				// and setChkEnable, so the tip follows those changes too.
				specialTapeChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton meButton, boolean isChecked) {
						showHSTapeTips(isChecked);
					}
				});
				// Fle mode applies for the CF_FLe category or a paperSize of 19. Only the auto cut
				// value is restored, and the other boxes are cleared and disabled.
				if (CF_FLE.equals(EditActivity.getCategoryName())
						|| paperSize==19) {
					autoCutfle = mPrefs.getBoolean("autoCutfle", false);
					autoCutChkBox.setChecked(autoCutfle);
					isFle = true;
					setChkDisable();
					setImage();
					showHSTapeTips(specialTapeChkBox.isChecked());
				} else {
					// setChkEnable runs after the boxes are restored, so a saved special tape
					// value locks the other three at once.
					isFle = false;
					autoCutChkBox.setChecked(autoCut);
					halfCutChkBox.setChecked(halfCut);
					chainPrintingChkBox.setChecked(chainPrinting);
					specialTapeChkBox.setChecked(specialTape);
					setChkEnable();
					setImage();
					showHSTapeTips(specialTapeChkBox.isChecked());
				}
			}
		}

	}

	/**
	 * Sets the label strings again so the texts follow a configuration change, such as a new
	 * locale, without rebuilding the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setTitle(R.string.cut_options);
		imageView01 = (ImageView)findViewById(R.id.imgv_cutoptions);
		autoCutChkBox.setText(R.string.autoCutting_text);
		halfCutChkBox.setText(R.string.halfcut_text);
		chainPrintingChkBox = (CheckBox)findViewById(R.id.chain_printing_checkbox);
		chainPrintingChkBox.setText(R.string.chain_text);
		specialTapeChkBox.setText(R.string.special_tape_text);
		tvHSTapeTips = (TextView) findViewById(R.id.txtv_hs_tape_tips);
		tvHSTapeTips.setText(R.string.special_tape);
	};
	
	/**
	 * Special tape wins over the others. With auto cut and special tape both checked, autoCut ends
	 * false, so the image and the saved values never pair special tape with a cut option.
	 */
	private void getCheckState(){
		autoCutfle = autoCutChkBox.isChecked();
		autoCut = autoCutChkBox.isChecked();
		halfCut = halfCutChkBox.isChecked();
		chainPrinting = chainPrintingChkBox.isChecked();
		specialTape = specialTapeChkBox.isChecked();
		if(specialTape){
			autoCut = false;
			halfCut = false;
			chainPrinting = false;
		}
	}
	
	/**
	 * Fle mode has only two images, chosen by auto cut. Otherwise special tape gives its own
	 * image, and auto cut splits the rest into two groups of four by half cut and chain printing.
	 * For example, auto cut on, half cut off and chain on gives co_pt_06.
	 */
	private void setImage(){
		Drawable drawable;
		Resources res = getResources();
		if(isFle){
			if(autoCutfle){
				drawable = res.getDrawable(R.drawable.co_pt_05);
			}else{
				drawable = res.getDrawable(R.drawable.co_pt_01);
			}
			imageView01.setImageDrawable(drawable);
		}else{
			if(specialTape) {
				drawable = res.getDrawable(R.drawable.co_pt_09);
			} else if(autoCut) {
				if(!halfCut && !chainPrinting) {
					drawable = res.getDrawable(R.drawable.co_pt_05);
				} else if(!halfCut && chainPrinting) {
					drawable = res.getDrawable(R.drawable.co_pt_06);
				} else if(halfCut && !chainPrinting) {
					drawable = res.getDrawable(R.drawable.co_pt_07);
				} else {
					drawable = res.getDrawable(R.drawable.co_pt_08);
				}
			} else {
				if(!halfCut && !chainPrinting) {
					drawable = res.getDrawable(R.drawable.co_pt_01);
				} else if(!halfCut && chainPrinting) {
					drawable = res.getDrawable(R.drawable.co_pt_02);
				} else if(halfCut && !chainPrinting) {
					drawable = res.getDrawable(R.drawable.co_pt_03);
				} else {
					drawable = res.getDrawable(R.drawable.co_pt_04);
				}
			}
			imageView01.setImageDrawable(drawable);
		}
	}

	/**
	 * Calls getCheckState first so the latest box states are saved even if no click happened. Fle
	 * mode writes only "autoCutfle" and leaves the other keys unchanged.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor edit = mPrefs.edit();
		getCheckState();
		if(isFle){
			edit.putBoolean("autoCutfle", autoCutfle);
			edit.commit();
		}else{
			if(isHSTape){
				edit.putBoolean("hs_autoCut", autoCut);
				edit.putBoolean("hs_halfCut", halfCut);
				edit.putBoolean("hs_chainPrinting", chainPrinting);
				edit.putBoolean("hs_specialTape", specialTape);
			}else{
				edit.putBoolean("autoCut", autoCut);
				edit.putBoolean("halfCut", halfCut);
				edit.putBoolean("chainPrinting", chainPrinting);
				edit.putBoolean("specialTape", specialTape);
			}
			edit.commit();
		}
	}

	/**
	 * Clicking half cut updates only while the chain box is visible. Special tape also runs
	 * setChkEnable; getCheckState has already forced the cut fields false, so clearing the boxes
	 * afterwards keeps the fields and boxes in step.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.autocut_checkbox:
			getCheckState();
			setImage();
			break;
		case R.id.halfcut_checkbox:
			if (chainPrintingChkBox.getVisibility()==View.VISIBLE) {
				getCheckState();
				setImage();
			}
			break;
		case R.id.chain_printing_checkbox:
			getCheckState();
			setImage();
			break;
		case R.id.special_tap_checkbox:
			if (specialTapeChkBox.getVisibility()==View.VISIBLE) {
				getCheckState();
				setChkEnable();
				setImage();
			}

			break;
		}
	}
	
	
	/**
	 * Enables the three cut boxes first, then unchecks and disables them again if special tape is
	 * checked.
	 */
	private void setChkEnable(){
		chainPrintingChkBox.setEnabled(true);
		autoCutChkBox.setEnabled(true);
		halfCutChkBox.setEnabled(true);
		if(specialTapeChkBox.isChecked()){
			chainPrintingChkBox.setChecked(false);
			autoCutChkBox.setChecked(false);
			halfCutChkBox.setChecked(false);
			chainPrintingChkBox.setEnabled(false);
			autoCutChkBox.setEnabled(false);
			halfCutChkBox.setEnabled(false);
		}
	}
	
	/**
	 * Leaves only auto cut enabled. Unchecking special tape here fires its change listener, which
	 * updates the HS tip.
	 */
	private void setChkDisable(){
		chainPrintingChkBox.setEnabled(false);
		halfCutChkBox.setEnabled(false);
		specialTapeChkBox.setEnabled(false);
		chainPrintingChkBox.setChecked(false);
		halfCutChkBox.setChecked(false);
		specialTapeChkBox.setChecked(false);
	}
	
	/**
	 * Reads the tape from preferences each time. The tip shows only for an HS tape while special
	 * tape is unchecked, and is hidden in every other case.
	 */
	private void showHSTapeTips(boolean isChecked){
		int paperSize = Integer.parseInt(mPrefs.getString("paperSize", PrinterSettingActivity.DEFAULT_MEDIA_PT));
		String tapID = LabelInfo.PT.values()[paperSize].toString();
		if (tapID != null && !tapID.contains(STR_HS)) {
			tvHSTapeTips.setVisibility(View.GONE);
		} else {
			if(isChecked) {
				tvHSTapeTips.setVisibility(View.GONE);
			} else {
				tvHSTapeTips.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
}
