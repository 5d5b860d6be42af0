package com.obvovan.ptouch.cablelabel.edit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of the stock pictures: one thumbnail per file path, in the order of the list.
 */
public class SymbolGridAdapter extends ArrayAdapter<String> {

    /**
     * Side of a thumbnail cell, in pixels.
     */
    private static final int THUMBNAIL_SIZE = 96;

    public SymbolGridAdapter(Context context, List<String> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(THUMBNAIL_SIZE,
                    THUMBNAIL_SIZE));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position)));
        return imageView;
    }
}
