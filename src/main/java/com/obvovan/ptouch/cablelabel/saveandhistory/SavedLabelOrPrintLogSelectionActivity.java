package com.obvovan.ptouch.cablelabel.saveandhistory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvovan.ptouch.cablelabel.BaseListActivityWithoutNfcReader;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.R;

/**
 * The choice of the home menu's "saved labels / print log" entry: the saved labels or the print
 * log, each listed by SavedLabelOrPrintLogBaseActivity.
 */
public class SavedLabelOrPrintLogSelectionActivity extends BaseListActivityWithoutNfcReader {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Common.getSelectedTitle(6));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] {getString(R.string.saved_labels), getString(R.string.print_log)}));
	}

	/**
	 * Row 0 lists the saved labels, row 1 the print log.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, SavedLabelOrPrintLogBaseActivity.class);
		intent.putExtra(SavedLabelOrPrintLogBaseActivity.IS_PRINT_LOG, position == 1);
		startActivity(intent);
	}
}
