/*
 * Lists barcode kinds in rows inflated from the add-item layout, each with the barcode icon and
 * the kind's name; the last row hides its divider.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.ptouch.cablelabel.R;

import java.util.ArrayList;

/**
 * List of the barcode kinds of the add dialog, in rows like the add dialog's own.
 */
public class AddBarcodeItemAdapter extends ArrayAdapter<String> {

    public AddBarcodeItemAdapter(ArrayList<String> items, Context context) {
        // The layout resource 0 is never used, because getView inflates each row itself.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The icon is the same for every row, so only a newly inflated row gets it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.edit_add_item, null);
            ((ImageView) convertView.findViewById(R.id.add_item_image))
                    .setBackgroundResource(R.drawable.ic_obj_barcode);
        }
        ((TextView) convertView.findViewById(R.id.add_item_txt)).setText(getItem(position));

        // The last item hides its dividing line.
        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.add_item_divider);
        // Set on each call, because a recycled view may have been the last row.
        ll.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
