/*
 * Builds the contextual action bar for a selected label object and routes its clicks and seek-bar
 * moves to one ActionModeListener. onCreateActionMode picks a menu resource from the size-menu
 * flag and the selected object's type, and for some types hides one pair of items depending on
 * orientation. onActionItemClicked then maps the tapped item's title to a listener call. In the
 * size menu the seek bar's 0–100 progress maps linearly to a magnification of 0.3–1.0, reported on
 * every change and again, flagged as final, when the finger lifts.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;
import com.obvovan.ptouch.cablelabel.R;

@SuppressLint("NewApi")
public class ActionModeCallback implements ActionMode.Callback, OnSeekBarChangeListener {

    /**
     * Menu items are matched by their title text, not by id, so each item title in the menu
     * resources must equal one of these strings exactly.
     */
    public static final String FONT = "font";
    public static final String SHIFT_LEFT = "shift_left";
    public static final String SHIFT_RIGHT = "shift_right";
    public static final String SHIFT_TOP = "shift_top";
    public static final String SHIFT_BOTTOM = "shift_bottom";
    public static final String DELETE = "delete";
    public static final String CROP = "crop";
    public static final String SIZE = "size";

    /**
     * Receives everything the action mode produces; onActionModeItemSizeChange gets a
     * magnification between 0.3 and 1.0, with isTouchUp true only for the value reported when a
     * drag ends.
     */
    public static interface ActionModeListener {

        public abstract void onActionModeItemFont();

        public abstract void onActionModeItemCrop();

        public abstract void onActionModeItemShiftLeft();

        public abstract void onActionModeItemShiftRight();

        public abstract void onActionModeItemShiftTop();

        public abstract void onActionModeItemShiftBottom();

        public abstract void onActionModeItemDelete();

        public abstract void onActionModeItemSize();

        public abstract void onActionModeItemSizeChange(float change, boolean isTouchUp);

        public abstract void onDestroyActionMode();
    }

    private ActionModeListener mActionModeListener;

    private Activity mActivity;
    /**
     * Compared with mSelectedObj only in onCreateActionMode: when both are the same Text object,
     * the text-editing menu is shown instead of the ordinary text menu.
     */
    private LBXObjectBase mOldObj;
    private LBXObjectBase mSelectedObj;

    /**
     * When true, the size menu wins over every type-specific menu, whatever object is selected.
     */
    private boolean isOnSizeMenu = false;

    /**
     * Set only in the size-menu branch of onCreateActionMode.
     */
    private SeekBar seekBar;
    /**
     * Decides which pair of menu items is hidden for the Text, Symbol, Barcode and Image menus.
     */
    private boolean mIsPortrait = false;

    public ActionModeCallback(Activity mActivity, LBXObjectBase mOldObj, LBXObjectBase mSelectedObj,
                              boolean isOnSizeMenu, boolean isPortrait, ActionModeListener amListener) {
        this.mActivity = mActivity;
        this.mOldObj = mOldObj;
        this.mSelectedObj = mSelectedObj;
        this.isOnSizeMenu = isOnSizeMenu;
        this.mIsPortrait = isPortrait;
        this.mActionModeListener = amListener;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // With no listener, taps are ignored; a title that matches none of the constants also does
        // nothing.
        if (mActionModeListener != null) {
            final String title = item.getTitle().toString();

            if (FONT.equals(title)) {
                mActionModeListener.onActionModeItemFont();
            } else if (SHIFT_LEFT.equals(title)) {
                mActionModeListener.onActionModeItemShiftLeft();
            } else if (SHIFT_RIGHT.equals(title)) {
                mActionModeListener.onActionModeItemShiftRight();
            } else if (SHIFT_TOP.equals(title)) {
                mActionModeListener.onActionModeItemShiftTop();
            } else if (SHIFT_BOTTOM.equals(title)) {
                mActionModeListener.onActionModeItemShiftBottom();
            } else if (DELETE.equals(title)) {
                mActionModeListener.onActionModeItemDelete();
            } else if (CROP.equals(title)) {
                mActionModeListener.onActionModeItemCrop();
            } else if (SIZE.equals(title)) {
                mActionModeListener.onActionModeItemSize();
            }
        }
        return false;
    }


    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // Branches are tested in order, so the size flag comes first, and the text-editing case
        // must precede the plain Text case because both match a selected Text object. Frame
        // objects get their menu unchanged, and a null selection outside the size menu leaves the
        // menu empty.
        if (isOnSizeMenu) {
            mActivity.getMenuInflater().inflate(R.menu.menu_size, menu);
            LinearLayout viewParent = (LinearLayout) menu.findItem(R.id.menu_size)
                    .getActionView();
            // The seek bar is expected as the second child of the size item's action-view layout.
            seekBar = (SeekBar) viewParent.getChildAt(1);
            // The listener is attached before setProgress below, so setting the starting position
            // reports a size change through onProgressChanged if the value differs from the
            // current one.
            seekBar.setOnSeekBarChangeListener(this);

            // Defaults to 1.0 when nothing is selected; Symbol objects read the symbol
            // magnification, and every other type reads the image magnification.
            String strMagnification = "1.0";
            if (mSelectedObj != null) {
                if (mSelectedObj.getObjectType().equals(LBXObjectType.Symbol)) {
                    strMagnification = LBXObjectExtendMethod
                            .getSymbolMagnification(mSelectedObj);
                } else {
                    strMagnification = LBXObjectExtendMethod
                            .getImageMagnification(mSelectedObj);
                }
            }
            float magnification = Float.parseFloat(strMagnification);
            // Inverse of the mapping in onProgressChanged: magnification 1.0 gives
            // (100/70)*(100-30)=100, 0.3 gives 0, and 0.65 gives about 50, with the int cast
            // dropping any fraction.
            int progress = (int) (100 / 70.0 * (magnification * 100 - 30));
            seekBar.setProgress(progress);

        } else if (mOldObj != null && mOldObj.isObjectEqual(mSelectedObj) && LBXObjectType.Text.equals(mSelectedObj.getObjectType())) {
            mode.setTitle("");
            mActivity.getMenuInflater().inflate(R.menu.menu_text_editing, menu);
        } else if (mSelectedObj != null && LBXObjectType.Text.equals(mSelectedObj.getObjectType())) {
            mActivity.getMenuInflater().inflate(R.menu.menu_text, menu);
            // Indices are item positions in the inflated resource, so reordering a menu file
            // changes which actions disappear; each orientation keeps one pair and hides the
            // other.
            if (mIsPortrait) {
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
            } else {
                menu.getItem(3).setVisible(false);
                menu.getItem(4).setVisible(false);
            }
        } else if (mSelectedObj != null && LBXObjectType.Symbol.equals(mSelectedObj.getObjectType())) {
            mActivity.getMenuInflater().inflate(R.menu.menu_symbol, menu);
            if (mIsPortrait) {
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
            } else {
                menu.getItem(3).setVisible(false);
                menu.getItem(4).setVisible(false);
            }
        } else if (mSelectedObj != null && LBXObjectType.Frame.equals(mSelectedObj.getObjectType())) {
            mActivity.getMenuInflater().inflate(R.menu.menu_frame, menu);
        } else if (mSelectedObj != null && LBXObjectType.Barcode.equals(mSelectedObj.getObjectType())) {
            // The barcode menu hides pairs starting at index 0 and the image menu pairs starting
            // at 2, unlike the text and symbol menus.
            mActivity.getMenuInflater().inflate(R.menu.menu_barcode, menu);
            if (mIsPortrait) {
                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(false);
            } else {
                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
            }
        } else if (mSelectedObj != null && LBXObjectType.Image.equals(mSelectedObj.getObjectType())) {
            mActivity.getMenuInflater().inflate(R.menu.menu_image, menu);
            if (mIsPortrait) {
                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
            } else {
                menu.getItem(4).setVisible(false);
                menu.getItem(5).setVisible(false);
            }
        }

        // Returning true lets the action mode start even when no branch inflated anything.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mActionModeListener != null) {
            mActionModeListener.onDestroyActionMode();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
        return false;
    }

    //***********************************************
    //    Implements OnSeekBarChangeListener
    //***********************************************

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress is clamped to 0..100 before mapping, so the magnification stays in 0.3..1.0:
        // progress 50 gives 50*0.7+30=65 percent, that is 0.65.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        float percent = (float) (progress * 0.7 + 30.0);
        float mag = percent / 100;

        // Called for every change, whether from a drag or from setProgress, because fromUser is
        // not checked; isTouchUp false marks the value as intermediate.
        mActionModeListener.onActionModeItemSizeChange(mag, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        // Repeats the clamped mapping on the final position, so the listener gets the settled
        // magnification with isTouchUp true.
        int progress = seekbar.getProgress();
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        float percent = (float) (progress * 0.7 + 30.0);
        float mag = percent / 100;
        mActionModeListener.onActionModeItemSizeChange(mag, true);
    }
}
