/*
 * Lists the frames by category, one row each, whose cells show the frame bitmaps. Like
 * SymbolActivity, it reports through a listener held in a static field: a tap on a frame closes
 * the list and reports the frame's index and category, the back key closes it and calls the
 * no-argument onFrameFinished. The list opens on the given page (row), or on the row of the frame
 * being changed.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.ptouch.cablelabel.BaseMaskedActivityWithoutNfcReader;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.edit.SymbolFrameUtility.SubCategory;

public class FrameActivity extends BaseMaskedActivityWithoutNfcReader {

	/**
	 * Static because the listener is set in startFrameActivity before any instance exists.
	 */
	private static FrameActivityListener mFrameActivityListener;

	private int mId;
	private String mCategory;

	public interface FrameActivityListener {
		public void onFrameFinished(int id, String category);

		public void onFrameFinished();
	}

	/**
	 * Opens the list on a given page with no existing frame.
	 */
	public static void startFrameActivity(Activity activity, int page,
			FrameActivityListener flistener) {
		startFrameActivity(activity, -1, "", page, flistener);
	}

	/**
	 * Opens the list for an existing frame, on the row that holds it.
	 */
	public static void startFrameActivity(Activity activity, int frameIndex,
			String category, int page, FrameActivityListener flistener) {
		Intent intent = new Intent(activity, FrameActivity.class);
		intent.putExtra("id", frameIndex);
		intent.putExtra("category", category);
		intent.putExtra("page", page);
		mFrameActivityListener = flistener;
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		setTitle(R.string.edit_add_item_frame);

		Intent intent = getIntent();
		mId = intent.getIntExtra("id", -1);
		mCategory = intent.getStringExtra("category");
		int page = intent.getIntExtra("page", 0);
		if (-1 != mId) {
			page = SymbolFrameUtility.getFrameInWhichCategory(mId, mCategory);
		}

		ListView listView = (ListView) findViewById(R.id.frame_list);
		listView.setAdapter(new ArrayAdapter<SubCategory>(this, 0, SymbolFrameUtility.FRAMES) {
			/**
			 * A row of the frames of one category; the frame being changed is marked.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(FrameActivity.this);
				LinearLayout row = (LinearLayout) (convertView != null ? convertView
						: inflater.inflate(R.layout.subcategory_item, parent, false));
				row.removeAllViews();
				final String category = getItem(position).mName;
				for (final int id : getItem(position).mIds) {
					ImageView cell = (ImageView) inflater.inflate(R.layout.frame_cell, row, false);
					cell.setImageBitmap(BitmapFactory.decodeFile(Common.FRAMEPATH
							+ LBXFileWrapper.FRAME_FILES[id] + ".bmp"));
					if (id == mId && category.equals(mCategory)) {
						cell.setBackgroundResource(R.color.picker_selected);
					}
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							mFrameActivityListener.onFrameFinished(id, category);
						}
					});
					row.addView(cell);
				}
				return row;
			}
		});
		listView.setSelection(page);
	}

	@Override
	public void onBackPressed() {
		mFrameActivityListener.onFrameFinished();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so the slide-down exit animation replaces the default one.
		overridePendingTransition(0, R.anim.out_down);
	}
}
