// PLACEHOLDER: owned by objects
package com.obvovan.ptouch.cablelabel.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class AddBarcodeItemAdapter extends BaseAdapter {
    public AddBarcodeItemAdapter(java.util.List<String> items, android.content.Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
