/*
 * Base activity that consumes the Search key and long presses of the Menu key, and passes all
 * other keys to super. mMenuLongPressFlag remembers a repeated Menu press so the matching release
 * is consumed too.
 */
package com.obvovan.ptouch.cablelabel;

import android.view.KeyEvent;

import com.obvovan.ptouch.cablelabel.generic.TrackedActivityBase;

/**
 * 検索キーとメニューキーの長押しを無視する基底クラス
 *
 */
public class MaskedActivity extends TrackedActivityBase {
    /**
     * Set by a repeated Menu ACTION_DOWN and cleared by the next Menu ACTION_UP.
     */
    private boolean mMenuLongPressFlag = false;

    /**
     * キーイベントの送出時に呼ばれるコールバック。
     * <p>
     * 検索キーとメニューキーの長押しは消費し、それ以外は {@code super.dispatchKeyEvent()} を発行する。
     *
     * @param event キーイベントオブジェクト
     * @return イベントが消費された場合にtrue、そうでなければfalse
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_SEARCH:
                // Search events of any action are reported as consumed without being dispatched.
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() > 0) {
                    mMenuLongPressFlag = true;

                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // For a long press, the first down passes through and a repeat sets the flag,
                    // so the release is consumed and the menu never opens. A short press passes
                    // both its down and up events on.
                    if (mMenuLongPressFlag) {
                        mMenuLongPressFlag = false;
                    } else {
                        ret = super.dispatchKeyEvent(event);
                    }
                } else {
                    ret = super.dispatchKeyEvent(event);
                }
                break;
            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }

        return ret;
    }

}
