// PLACEHOLDER: owned by objects
package com.obvovan.ptouch.cablelabel.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SubCategoryAdapter extends BaseAdapter {
    public SubCategoryAdapter(android.support.v4.app.FragmentActivity activity, String category, int id, String location, SymbolActivity.SymbolActivityListener listener) {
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
