package com.obvovan.pns.dialogmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.brotherlibsmanager.R;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;

import java.util.Arrays;

/**
 * Takes the data of a barcode. setBarcode names the barcode object and its protocol,
 * startBarcodeInputDialog opens the dialog with the object's data and the input rule of the
 * protocol (strings barcode_info_*). OK hands on the data once it keeps that rule; the back key
 * hands on null. Both go to a listener held in a static field, as the object and protocol are.
 */
public class BarcodeInputActivity extends Activity {

    public interface BarcodeInputDialogListener {
        void onBarcodeInputDialogFinished(String barcodeText, String protocol);
    }

    /**
     * The protocols the dialog takes, with the edit text, the input rule shown and the rule
     * checked for each, in the same order.
     */
    private static final String[] PROTOCOLS = {"CODE39", "CODE128", "EAN13", "EAN128", "QRCODE"};
    private static final int[] EDIT_TEXT_IDS = {R.id.barcode_input_edittext_CODE39,
            R.id.barcode_input_edittext_CODE128, R.id.barcode_input_edittext_JAN13,
            R.id.barcode_input_edittext_UCC_EAN128, R.id.barcode_input_edittext_QR_Code};
    private static final int[] INFO_IDS = {R.string.barcode_info_CODE39,
            R.string.barcode_info_CODE128, R.string.barcode_info_JAN13,
            R.string.barcode_info_UCC_EAN128, R.string.barcode_info_QR_Code};
    private static final String[] RULES = {
            "[0-9A-Z .$/+%-]{1,40}",
            "[\\x20-\\x7E]{1,40}",
            // 12 digits, or 13 with the check digit, which checkBarcodeText tests.
            "[0-9]{12,13}",
            "[0-9A-Za-z!\"%&'()*+,./:;<=>?_-]{1,40}",
            "(?s).{1,500}"};

    private static LBXObjectBase mBarcode;
    private static String mProtocol;
    private static BarcodeInputDialogListener mListener;

    private EditText mEditText;
    private int mIndex;

    /**
     * Names the barcode to edit; false for a protocol the dialog does not take.
     */
    public static boolean setBarcode(LBXObjectBase obj, String protocol) {
        if (!Arrays.asList(PROTOCOLS).contains(protocol)) {
            return false;
        }
        mBarcode = obj;
        mProtocol = protocol;
        return true;
    }

    public static void startBarcodeInputDialog(Activity activity,
            BarcodeInputDialogListener listener) {
        mListener = listener;
        activity.startActivity(new Intent(activity, BarcodeInputActivity.class));
    }

    /**
     * The data to encode if the text keeps the rule of the protocol, else null. An EAN13 of 12
     * digits gets its check digit; one of 13 digits must end in it.
     */
    public static String checkBarcodeText(String protocol, String text) {
        int index = Arrays.asList(PROTOCOLS).indexOf(protocol);
        if (index < 0 || !text.matches(RULES[index])) {
            return null;
        }
        if (protocol.equals("EAN13")) {
            String data = text.substring(0, 12) + getCheckDigit(text.substring(0, 12));
            return text.length() == 12 || text.equals(data) ? data : null;
        }
        return text;
    }

    /**
     * The EAN check digit: the digits weighted 1 and 3 in turn from the first, and the step
     * from their sum up to a multiple of ten.
     */
    static int getCheckDigit(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return (10 - sum % 10) % 10;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_input);

        mIndex = Arrays.asList(PROTOCOLS).indexOf(mProtocol);
        ((TextView) findViewById(R.id.barcode_input_textview)).setText(INFO_IDS[mIndex]);
        mEditText = (EditText) findViewById(EDIT_TEXT_IDS[mIndex]);
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setText(LBXObjectExtendMethod.getBarcodeText(mBarcode));

        findViewById(R.id.barcode_input_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = checkBarcodeText(mProtocol, mEditText.getText().toString());
                if (text == null) {
                    mEditText.setError(getString(INFO_IDS[mIndex]));
                } else {
                    finish();
                    mListener.onBarcodeInputDialogFinished(text, mProtocol);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        mListener.onBarcodeInputDialogFinished(null, mProtocol);
    }
}
