// PLACEHOLDER: owned by photo
package com.obvovan.ptouch.cablelabel.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SymbolGridAdapter extends BaseAdapter {
    public SymbolGridAdapter(android.content.Context context, java.util.List<String> items) {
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
