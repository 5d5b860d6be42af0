// PLACEHOLDER: owned by saved
package com.obvovan.ptouch.cablelabel.saveandhistory;

import android.app.Activity;

public class SavedLabelOrPrintLogSelectionActivity extends Activity {
}
