/*
 * Shows a dialog that edits a FontParams in place. The constructor fills the font and size
 * spinners, the check boxes and the alignment buttons from the given settings. An alignment button
 * click only changes mAlign and the button images. OK copies every control back into the same
 * FontParams object and passes it to the listener. Both OK and Cancel dismiss the dialog, and only
 * OK writes anything.
 */
package com.obvovan.pns.dialogmanager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.example.brotherlibsmanager.R;
import com.obvovan.pns.labelmanager.Util;

import java.util.Arrays;

/**
 * The font dialog of a text: font, size, bold, italic and, for a text, its horizontal alignment.
 * OK hands the chosen settings to the listener; Cancel closes it and changes nothing.
 */
public class FontDialog extends Dialog implements View.OnClickListener {
    /**
     * ALIGNS, ALIGN_BUTTON_IDS, ALIGN_ON_IDS and ALIGN_OFF_IDS are parallel: index i is one
     * alignment, its button and its two images.
     */
    private static final String[] ALIGNS = {"LEFT", "CENTER", "RIGHT"};
    private static final int[] ALIGN_BUTTON_IDS = {
            R.id.imageButton_place_left, R.id.imageButton_place_center, R.id.imageButton_place_right
    };
    private static final int[] ALIGN_ON_IDS = {
            R.drawable.ic_textalign_left, R.drawable.ic_textalign_center, R.drawable.ic_textalign_right
    };
    private static final int[] ALIGN_OFF_IDS = {
            R.drawable.ic_textalign_left_off, R.drawable.ic_textalign_center_off,
            R.drawable.ic_textalign_right_off
    };

    public interface FontDialogListener {
        void onFontDialogFinished(FontParams fontParams);
    }

    private FontParams mFontParams;
    private FontDialogListener mListener;
    private String[] mFontFiles;
    private String[] mFontSizes;
    private String mAlign;

    /**
     * Shows the dialog with the settings of fontParams; isText shows the alignment choice.
     */
    public static void startFontDialog(Activity activity, FontParams fontParams, Util.Type type, boolean isText,
            FontDialogListener listener) {
        new FontDialog(activity, fontParams, isText, listener).show();
    }

    private FontDialog(Activity activity, FontParams fontParams, boolean isText, FontDialogListener listener) {
        super(activity);
        mFontParams = fontParams;
        mListener = listener;
        // This has to come before setContentView, because Android refuses window features once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fontselect);

        // font_file and font_name are read at the same spinner position, so the two arrays must
        // list the fonts in the same order and length.
        mFontFiles = activity.getResources().getStringArray(R.array.font_file);
        Spinner font = (Spinner) findViewById(R.id.spinner_font_format);
        font.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,
                activity.getResources().getStringArray(R.array.font_name)));
        // A file name the list lacks gives -1, which max turns into the first font.
        font.setSelection(Math.max(0, Arrays.asList(mFontFiles).indexOf(fontParams.getFontFileName())));

        // The size offered nearest to the text's.
        mFontSizes = activity.getResources().getStringArray(R.array.fontsize);
        int nearest = 0;
        for (int i = 0; i < mFontSizes.length; i++) {
            // Strict less-than keeps the earlier size on a tie. For example, with offered sizes 10
            // and 12 and a text of 11 pt, 10 is selected. Every entry must parse as a float.
            if (Math.abs(Float.parseFloat(mFontSizes[i]) - fontParams.getFontSize())
                    < Math.abs(Float.parseFloat(mFontSizes[nearest]) - fontParams.getFontSize())) {
                nearest = i;
            }
        }
        Spinner size = (Spinner) findViewById(R.id.spinner_fontsize);
        size.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,
                mFontSizes));
        size.setSelection(nearest);

        ((CheckBox) findViewById(R.id.checkBox_font_bold)).setChecked(fontParams.isBold());
        ((CheckBox) findViewById(R.id.checkBox_font_italic)).setChecked(fontParams.isItalic());
        // When the alignment row is hidden, mAlign still holds the fontParams value, so OK writes
        // it back unchanged.
        findViewById(R.id.fontdialog_align_view).setVisibility(isText ? View.VISIBLE : View.GONE);
        for (int id : ALIGN_BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        setAlign(fontParams.getAlign());
        findViewById(R.id.button_font_ok).setOnClickListener(this);
        findViewById(R.id.button_font_cancel).setOnClickListener(this);
    }

    private void setAlign(String align) {
        // A value outside ALIGNS turns every button off and is kept as it is until a button is
        // pressed.
        mAlign = align;
        for (int i = 0; i < ALIGNS.length; i++) {
            ((ImageButton) findViewById(ALIGN_BUTTON_IDS[i])).setImageResource(
                    ALIGNS[i].equals(align) ? ALIGN_ON_IDS[i] : ALIGN_OFF_IDS[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // Alignment buttons return before dismiss, so the dialog stays open while one is chosen.
        for (int i = 0; i < ALIGNS.length; i++) {
            if (v.getId() == ALIGN_BUTTON_IDS[i]) {
                setAlign(ALIGNS[i]);
                return;
            }
        }
        // Any other click, OK or Cancel, closes the dialog. Cancel leaves mFontParams untouched,
        // since nothing is written before OK.
        dismiss();
        if (v.getId() == R.id.button_font_ok) {
            // The listener gets the caller's own FontParams object, now changed, and not a copy.
            mFontParams.setFontFileName(mFontFiles[((Spinner) findViewById(R.id.spinner_font_format))
                    .getSelectedItemPosition()]);
            mFontParams.setFontSize(Float.parseFloat(mFontSizes[((Spinner) findViewById(R.id.spinner_fontsize))
                    .getSelectedItemPosition()]));
            mFontParams.setBold(((CheckBox) findViewById(R.id.checkBox_font_bold)).isChecked());
            mFontParams.setItalic(((CheckBox) findViewById(R.id.checkBox_font_italic)).isChecked());
            mFontParams.setAlign(mAlign);
            mListener.onFontDialogFinished(mFontParams);
        }
    }
}
