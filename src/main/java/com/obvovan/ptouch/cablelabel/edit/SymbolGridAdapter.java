package com.obvovan.ptouch.cablelabel.edit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of the stock pictures: one thumbnail per file path, in the order of the list.
 */
public class SymbolGridAdapter extends BaseAdapter {

    /**
     * Side of a thumbnail cell, in pixels.
     */
    private static final int THUMBNAIL_SIZE = 96;

    private Context mContext = null;
    private List<String> mItems = null;

    public SymbolGridAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(THUMBNAIL_SIZE,
                    THUMBNAIL_SIZE));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageBitmap(BitmapFactory.decodeFile(mItems.get(position)));
        return imageView;
    }
}
