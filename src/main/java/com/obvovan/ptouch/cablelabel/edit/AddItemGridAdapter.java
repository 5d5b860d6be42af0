/*
 * Supplies the cells of the add-item grid, each showing an icon and a caption for one kind of
 * object that can be added to a label. Each AddItem carries a used flag: a used entry is drawn
 * with its off icon and a dimmed caption and reports itself disabled, so the grid does not treat
 * it as clickable. changeUsedState sets that flag for every entry of a given type. The adapter
 * keeps the caller's list itself rather than a copy, and getmAddList returns that same list.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.ptouch.cablelabel.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AddItemGridAdapter extends BaseAdapter {

    private EditActivity mActivity = null;
    private ArrayList<AddItem> mAddList = null;

    public ArrayList<AddItem> getmAddList() {
        return mAddList;
    }

    public AddItemGridAdapter(EditActivity mActivity,
            ArrayList<AddItem> theAddList) {
        this.mActivity = mActivity;
        mAddList = theAddList;
    }

    @Override
    public int getCount() {
        return mAddList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Marks every entry whose type matches, not just the first; it does not call
     * notifyDataSetChanged, so cells already drawn keep their look until the adapter is refreshed.
     */
    public void changeUsedState(int type, boolean isUsed) {
        for (Iterator<AddItem> iterator = mAddList.iterator(); iterator
                .hasNext();) {
            AddItem item = iterator.next();
            if (item.mType == type) {
                item.mIsUsed = isUsed;
            }
        }
    }

    public static class AddItem {
        /**
         * Type codes compared with mType in changeUsedState; mType defaults to 0, which is
         * TYPE_TEXT.
         */
        public final static int TYPE_TEXT = 0;
        public final static int TYPE_SYMBOL = 1;
        public final static int TYPE_IMAGE = 2;
        public final static int TYPE_BARCODE = 3;
        public final static int TYPE_FRAME = 4;

        private String mTextItem = "";
        /**
         * Drawable resource ids: the on image is shown for available entries and the off image for
         * used ones.
         */
        private int mImageItemOn = 0;
        private int mImageItemOff = 0;
        private boolean mIsUsed = false;
        private int mType = 0;

        public AddItem(String text, int imageOn, int imageOff, int type) {
            mTextItem = text;
            mImageItemOn = imageOn;
            mImageItemOff = imageOff;
            mType = type;
        }

        public void setUsedFlag(boolean isUsed) {
            mIsUsed = isUsed;
        }

        public boolean getUsedFlag() {
            return mIsUsed;
        }
    }


    @Override
    public boolean isEnabled(int position) {

        // A used entry is disabled; otherwise BaseAdapter's default applies.
        if (mAddList.get(position).mIsUsed) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled cells reuse the ViewHolder stored in their tag, so the findViewById lookups run
        // only once per inflated cell.
        if (convertView == null) {
            // not reused
            convertView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.edit_add_item, null);

            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.add_item_image);
            viewHolder.txt = (TextView) convertView
                    .findViewById(R.id.add_item_txt);
            viewHolder.ll = (LinearLayout) convertView
                    .findViewById(R.id.add_item_divider);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Caption, icon and colour are set on every bind because a recycled cell still carries the
        // look of the entry it showed last.
        viewHolder.txt.setText(mAddList.get(position).mTextItem);

        // set image and text color for normal and disable
        if (mAddList.get(position).mIsUsed) {
            viewHolder.icon
                    .setBackgroundResource(mAddList.get(position).mImageItemOff);
            viewHolder.txt.setTextColor(mActivity.getResources().getColor(
                    R.color.add_dialog_text_diable_color));
        } else {
            viewHolder.icon
                    .setBackgroundResource(mAddList.get(position).mImageItemOn);
            viewHolder.txt.setTextColor(mActivity.getResources().getColor(
                    R.color.white));
        }

        // The divider is hidden only under the last entry; setting it VISIBLE otherwise undoes
        // that state when the cell is recycled for another position.
        if (position == getCount() - 1) {
            // last item, hide dividing line
            viewHolder.ll.setVisibility(View.GONE);
        } else {
            viewHolder.ll.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the three child views of one cell so that binding avoids repeated lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView txt;
        LinearLayout ll;
    }
}
