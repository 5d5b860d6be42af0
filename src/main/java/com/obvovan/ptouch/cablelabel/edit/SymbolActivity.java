/*
 * Shows a tabbed pager of symbol categories, with one page for each entry in CATEGORYS, and
 * reports the outcome through a listener held in a static field. A caller uses
 * startSymbolActivity, which stores the listener and puts the start page (and optionally an
 * existing symbol id and location) into the intent. onCreate reads those extras and builds a
 * SymbolFragmentAdapter that gives the same listener to every page. When an id is given, onCreate
 * opens the category that holds that symbol. Tabs and pages follow each other in both directions,
 * and closing by the done button or the back key calls the listener's no-argument
 * onSymbolFinished.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.ptouch.cablelabel.BaseMaskedActivityWithoutNfcReader;
import com.obvovan.ptouch.cablelabel.R;

import java.lang.reflect.Method;

public class SymbolActivity extends BaseMaskedActivityWithoutNfcReader {

	/**
	 * Category keys in pager order, so an entry's index is its tab position. The page count comes
	 * from SymbolFragmentAdapter.TAB, which has nine values, one for each of these nine keys.
	 */
	public static final String[] CATEGORYS = new String[] { "office", "it",
			"tool", "sign", "shape", "event", "activity", "creature", "object" };
	
	private ViewPager mViewPager;
	private SymbolFragmentAdapter mSymbolFragmentAdapter;
	private int currentPageIndex = 0;
	private int userSelectedPage = 0;
	/**
	 * Static because the listener is set in startSymbolActivity before any instance exists and
	 * must be readable in onCreate. It stays set after the activity closes, and the next start
	 * call replaces it.
	 */
	private static SymbolActivityListener mSymbolActivityListener;

	/**
	 * The action mode serves only as a title bar with a done button, and destroying it closes the
	 * activity.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			finish();
		}
	};

	/**
	 * Opens the picker on a given page with no existing symbol, so onCreate sees the id as -1 and
	 * keeps that page.
	 */
	public static void startSymbolActivity(Context context, int page,
			SymbolActivityListener slistener) {
		Intent intent = new Intent(context, SymbolActivity.class);
		intent.putExtra("page", page);
		mSymbolActivityListener = slistener;
		context.startActivity(intent);
	}

	/**
	 * Opens the picker for an existing symbol. Its id and location later override the page extra
	 * with the symbol's own category.
	 */
	public static void startSymbolActivity(Context context, int id,
			String location, int page, SymbolActivityListener slistener) {
		Intent intent = new Intent(context, SymbolActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("location", location);
		intent.putExtra("page", page);
		mSymbolActivityListener = slistener;
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symbol);

		// finish() only schedules the close, so the rest of onCreate still runs.
		if (mSymbolActivityListener == null)
			finish();

		Intent intent = getIntent();
		// -1 means no existing symbol. A missing location becomes an empty string below, so later
		// lookups never get null.
		int id = intent.getIntExtra("id", -1);
		String location = intent.getStringExtra("location");
		currentPageIndex = intent.getIntExtra("page", 0);

		if (location == null)
			location = "";

		ActionMode actionMode = startActionMode(mActionModeCallback);
		actionMode.setTitle(R.string.symbol_title);
		mSymbolFragmentAdapter = new SymbolFragmentAdapter(
				getSupportFragmentManager(), id, location, CATEGORYS,
				mSymbolActivityListener);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSymbolFragmentAdapter);

		// For an existing symbol, its category index replaces the requested page.
		if (-1 != id)
			currentPageIndex = SymbolFrameUtility.getSymbolInWhichCategory(
					CATEGORYS, id, location);

		// Posted so it runs after onCreate returns and after the tabs below are added, because
		// adding tabs can select a tab and move the pager through the tab listener.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				mViewPager.setCurrentItem(currentPageIndex);
			}
		});

		// A swipe selects the matching tab, and selecting a tab moves the pager, which keeps the
		// two in step.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						getActionBar().setSelectedNavigationItem(position);
					}

				});

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Hides the home icon, its container and the title, so the bar shows only the tabs and the
		// action mode.
		View homeIcon = findViewById(android.R.id.home);
		((View) homeIcon.getParent()).setVisibility(View.GONE);
		homeIcon.setVisibility(View.GONE);
		actionBar.setTitle(" ");
		forceTabs(actionBar);

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabUnselected(ActionBar.Tab tab,
					FragmentTransaction ft) {
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				mViewPager.setCurrentItem(tab.getPosition());
				// Remembers the last tab chosen, which onSaveInstanceState stores and
				// onRestoreInstanceState puts back into currentPageIndex.
				userSelectedPage = tab.getPosition();
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};

		/** Set tabs */
		for (int i = 0; i < mSymbolFragmentAdapter.getCount(); i++) {
			ActionBar.Tab tab = actionBar.newTab();
			tab.setIcon(SymbolFrameUtility.tabImageids[i]);
			tab.setTabListener(tabListener);
			actionBar.addTab(tab);
		}

		// Finds the framework's action-mode close button by its resource name, blanks its text
		// label (child 1) and replaces its click so that closing also notifies the listener.
		int doneButtonId = Resources.getSystem().getIdentifier(
				"action_mode_close_button", "id", "android");
		LinearLayout doneView = (LinearLayout) findViewById(doneButtonId);
		TextView doneview_title = (TextView) doneView.getChildAt(1);
		if (doneview_title != null) {
			doneview_title.setText("");
		}
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				mSymbolActivityListener.onSymbolFinished();
			}
		});
	}

	public interface SymbolActivityListener {
		public void onSymbolFinished(int symbolId, String location);

		public void onSymbolFinished();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key notifies the listener once, on its release, and the event still goes to
		// super, so normal back handling closes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mSymbolActivityListener.onSymbolFinished();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Calls the hidden setHasEmbeddedTabs(false) by reflection so the tabs get their own row
	 * instead of sitting inside the action bar. Any failure is only printed, and the tabs keep the
	 * platform layout.
	 */
	private void forceTabs(ActionBar actionBar) {
		Method setHasEmbeddedTabsMethod;
		try {
			setHasEmbeddedTabsMethod = actionBar.getClass().getDeclaredMethod(
					"setHasEmbeddedTabs", boolean.class);
			setHasEmbeddedTabsMethod.setAccessible(true);
			setHasEmbeddedTabsMethod.invoke(actionBar, false);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item acts as back, and every item is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home: {
			super.onBackPressed();
			break;
		}
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The last tab chosen is saved beside the state of the pages and views.
		super.onSaveInstanceState(outState);
		outState.putInt("userSelectedPage", userSelectedPage);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentPageIndex = savedInstanceState.getInt("userSelectedPage");
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so the slide-down exit animation replaces the default one.
		overridePendingTransition(0, R.anim.out_down);
	}
}
