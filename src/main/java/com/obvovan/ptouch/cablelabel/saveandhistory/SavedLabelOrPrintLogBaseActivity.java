package com.obvovan.ptouch.cablelabel.saveandhistory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvovan.pns.labelmanager.Util;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.LabelItem;
import com.obvovan.ptouch.cablelabel.LabelSelectionActivity;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.edit.EditActivity;
import com.obvovan.ptouch.escloud.EsCloudConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the saved labels, or the print log when the intent's IS_PRINT_LOG is true, of both label
 * types, newest first, and opens the tapped one in the editor as saved or as printed.
 */
public class SavedLabelOrPrintLogBaseActivity extends LabelSelectionActivity {

	/** Intent extra: true for the print log, false for the saved labels. */
	public static final String IS_PRINT_LOG = "isPrintLog";

	private boolean isPrintLog() {
		return getIntent().getBooleanExtra(IS_PRINT_LOG, false);
	}

	/**
	 * A long press on a row asks to delete that label; OK deletes its file and previews and the
	 * list shows without it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final LabelItem item = getListAdapter().getItem(position);
				new AlertDialog.Builder(SavedLabelOrPrintLogBaseActivity.this)
						.setMessage(R.string.dialog_delete_label)
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								item.deleteCorrespondentFiles();
								getListAdapter().remove(item);
							}
						}).show();
				return true;
			}
		});
	}

	/**
	 * The files are read again on each return, so a label saved or printed in the editor shows.
	 */
	@Override
	protected void onResume() {
		String[] dirs = isPrintLog() ? new String[] {Common.HISTORY_SIMPLE_LABEL, Common.HISTORY_CABLE_LABEL_TEMPLATE}
				: new String[] {Common.SAVE_SIMPLE_LABEL, Common.SAVE_CABLE_LABEL_TEMPLATE};
		List<File> files = new ArrayList<File>();
		for (String dir : dirs) {
			File[] dirFiles = new File(Common.ROOT_PATH + dir).listFiles(Common.LBX_FILENAME_FILTER);
			if (dirFiles != null) {
				files.addAll(Arrays.asList(dirFiles));
			}
		}
		setTargetFiles(files.toArray(new File[files.size()]));
		super.onResume();
	}

	/**
	 * The label's folder tells its type; its name gives the name, content id and version it was
	 * saved with, which the editor saves and logs it under again.
	 */
	@Override
	protected void onLabelItemClick(String path) {
		EsCloudConnection.ContentInfo ci = new EsCloudConnection.ContentInfo(path);
		Util.Type type = "simpleLabel".equals(new File(path).getParentFile().getName()) ? Util.Type.SimpleLabel
				: Util.Type.CableLabelTemplate;
		if (EditActivity.setLbx(this, path, type, ci.displayName, ci.contentId, ci.version,
				isPrintLog() ? Common.Source.LOG : Common.Source.SAVE, "", false)) {
			startActivity(new Intent(this, EditActivity.class));
		}
	}

	/**
	 * Saved and printed labels belong to no category, so the one tapped last on a template list
	 * is not shown.
	 */
	@Override
	protected void setSelectedCategoryName() {
	}

	@Override
	protected LabelItem.ListLoader.OrderBy getOrder() {
		return LabelItem.ListLoader.OrderBy.DATE_DESC;
	}

	@Override
	protected int getTitleId() {
		return isPrintLog() ? R.string.print_log : R.string.saved_labels;
	}

	@Override
	protected String getCategoryPath() {
		return "";
	}

	@Override
	protected String getContentType() {
		return "";
	}
}
