/*
 * Supplies one fragment for each symbol category to the pager, and each fragment lists the
 * subcategories of its category. The page count comes from the TAB enum. Each page finds its
 * category by indexing the constructor's array with the position stored in its arguments. The id,
 * location and listener given once to the adapter are shared by every page's SubCategoryAdapter,
 * and every list scrolls to the row that holds that symbol.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvovan.ptouch.cablelabel.R;

@SuppressLint("ValidFragment")
public class SymbolFragmentAdapter extends FragmentStatePagerAdapter {

	private int mId;
	private String mLocation;
	private String[] mCategorys;
	private SymbolActivity.SymbolActivityListener mSymbolActivityListener;

	public SymbolFragmentAdapter(FragmentManager fm, int id, String location,
			String[] category, SymbolActivity.SymbolActivityListener slistener) {
		super(fm);
		mId = id;
		mLocation = location;
		mCategorys = category;
		mSymbolActivityListener = slistener;
	}

	/**
	 * Only its number of values is used, as the page count, so the category array needs at least
	 * nine entries.
	 */
	public enum TAB {
		TAB1, TAB2, TAB3, TAB4, TAB5, TAB6, TAB7, TAB8, TAB9;

		public static int getTabNum() {
			return values().length;
		}
	}

	/**
	 * Each call builds a new fragment and records the position in its arguments, and onCreateView
	 * reads the category from there.
	 */
	@Override
	public Fragment getItem(int i) {
		Fragment fragment = new SymbolObjectFragment();
		Bundle args = new Bundle();
		args.putInt(SymbolObjectFragment.TAB_INDEX, i);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return TAB.getTabNum();
	}

	/**
	 * A static class with an empty constructor, so the framework can make it again when the
	 * activity is restored from its saved state. It reads the fields of the adapter of the pager
	 * it is shown in, which is always the adapter of the current activity.
	 */
	public static class SymbolObjectFragment extends Fragment {
		public static final String TAB_INDEX = "index";

		public SymbolObjectFragment() {
			// Retained so the same instance carries over configuration changes.
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			SymbolFragmentAdapter pagerAdapter = (SymbolFragmentAdapter) ((ViewPager) container).getAdapter();
			View rootView = inflater.inflate(R.layout.symbol_list, container, false);
			Bundle args = getArguments();
			FragmentActivity act = getActivity();
			ListView view = (ListView) rootView
					.findViewById(R.id.subcategory_list);
			SubCategoryAdapter adapter = new SubCategoryAdapter(act, pagerAdapter.mCategorys[args.getInt(TAB_INDEX)], 
							pagerAdapter.mId, pagerAdapter.mLocation, pagerAdapter.mSymbolActivityListener);	
			view.setAdapter(adapter);			
			// Scrolls the list to the subcategory row that SymbolFrameUtility finds for the
			// current id and location.
			view.setSelection(SymbolFrameUtility.getSymbolInWhichType(pagerAdapter.mCategorys, pagerAdapter.mId, pagerAdapter.mLocation));
			return rootView;
		}
	}
}
