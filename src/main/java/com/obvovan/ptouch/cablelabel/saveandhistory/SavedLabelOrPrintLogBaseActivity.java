// PLACEHOLDER: owned by saved
package com.obvovan.ptouch.cablelabel.saveandhistory;

import com.obvovan.ptouch.cablelabel.LabelSelectionActivity;

public abstract class SavedLabelOrPrintLogBaseActivity extends LabelSelectionActivity {
}
