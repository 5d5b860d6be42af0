/*
 * Lists the sub-categories of one symbol category, one row each, whose cells are its symbols
 * drawn in their symbol font. The cell of the symbol being changed is marked. A tap on a cell
 * closes SymbolActivity and reports the symbol's code and font to the listener.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.edit.SymbolFrameUtility.SubCategory;

import java.io.File;
import java.util.HashMap;

public class SubCategoryAdapter extends ArrayAdapter<SubCategory> {

	private FragmentActivity mActivity;
	private int mId;
	private String mLocation;
	private SymbolActivity.SymbolActivityListener mSymbolActivityListener;
	private HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

	public SubCategoryAdapter(FragmentActivity activity, String category, int id,
			String location, SymbolActivity.SymbolActivityListener slistener) {
		super(activity, 0, SymbolFrameUtility.getSubCategories(category));
		mActivity = activity;
		mId = id;
		mLocation = location;
		mSymbolActivityListener = slistener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		LinearLayout row = (LinearLayout) (convertView != null ? convertView
				: inflater.inflate(R.layout.subcategory_item, parent, false));
		row.removeAllViews();
		final String location = getItem(position).mName;
		for (final int id : getItem(position).mIds) {
			TextView cell = (TextView) inflater.inflate(R.layout.symbol_cell, row, false);
			cell.setTypeface(getTypeface(location));
			cell.setText(new String(Character.toChars(id)));
			if (id == mId && location.equals(mLocation)) {
				cell.setBackgroundResource(R.color.picker_selected);
			}
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
					mSymbolActivityListener.onSymbolFinished(id, location);
				}
			});
			row.addView(cell);
		}
		return row;
	}

	/**
	 * The symbol font that the app copied to the font folder at its start.
	 */
	private Typeface getTypeface(String location) {
		Typeface typeface = mTypefaces.get(location);
		if (typeface == null) {
			File file = new File(Common.FONTPATH + location + ".otf");
			typeface = file.exists() ? Typeface.createFromFile(file) : Typeface.DEFAULT;
			mTypefaces.put(location, typeface);
		}
		return typeface;
	}
}
