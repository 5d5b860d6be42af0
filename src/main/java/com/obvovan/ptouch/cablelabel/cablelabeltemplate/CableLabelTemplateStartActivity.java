/*
 * Shows a full-screen layout that closes with RESULT_OK either when the time given to setWaitTime
 * runs out or at the first touch-down. A Handler reruns one Runnable every 500 ms and subtracts
 * 500 from the static mTimeout each time until the value is zero or less. The touch position is
 * kept in a static point that is reset to (-1, -1) on create, so a caller can read it with
 * getTouchPos after this screen has finished.
 */
package com.obvovan.ptouch.cablelabel.cablelabeltemplate;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.obvovan.ptouch.cablelabel.BaseMaskedActivityWithoutNfcReader;
import com.obvovan.ptouch.cablelabel.R;

/**
 * Intermediate screen that finishes after a wait time or on the first touch.
 */

public class CableLabelTemplateStartActivity extends BaseMaskedActivityWithoutNfcReader {
	private static final long WAIT_INTERVAL = 500;
	/**
	 * Static so the wait can be set before the activity exists; the countdown consumes it.
	 */
	private static int mTimeout = 0;
	private static PointF mCoordinate = new PointF(-1, -1);
	private LinearLayout mLayout;

	private Handler mHandler;
	private Runnable mRunnable;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTouchPos(-1, -1);
		setContentView(R.layout.template_start);
		mLayout = (LinearLayout) findViewById(R.id.mainLayout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


		mHandler = new Handler();
		startTimer();


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandler != null)
		{
			mHandler.removeCallbacks(mRunnable);
		}

	}
	private void startTimer()
	{
		mRunnable = new Runnable() {

			@Override
			public void run() {
				// Example: setWaitTime(1200) leaves 700, 200 and -300 after the first three ticks,
				// and the fourth tick, about 2000 ms after start, finishes.
				if(mTimeout > 0)
				{
					mTimeout -= WAIT_INTERVAL;
					mHandler.postDelayed(mRunnable, WAIT_INTERVAL);
				}
				else {
					finishTemplateStart();
				}


			}
		};
		mHandler.postDelayed(mRunnable, WAIT_INTERVAL);
	}

	public static void setWaitTime(int waitTime) {
		mTimeout = waitTime;
	}

	public static PointF getTouchPos() {
		return mCoordinate;
	}

	private static void setTouchPos(float x, float y) {
		mCoordinate.x = x;
		mCoordinate.y = y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ans = false;

		if(ev.getAction() ==  MotionEvent.ACTION_DOWN) {
			setTouchPos(ev.getX(), ev.getY());
			finishTemplateStart();
			// Zeroed so a later start of this screen without setWaitTime ends on its first tick.
			mTimeout = 0;
			ans = true;
		}
		return ans;
	}


	private void finishTemplateStart() {
		if(mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		// Nulled so onDestroy does not remove the callbacks a second time.
		mHandler = null;
		mLayout.setVisibility(View.INVISIBLE);
		CableLabelTemplateStartActivity.this.setResult(RESULT_OK);
		finish();
	}

}
