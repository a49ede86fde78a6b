/*
 * Shows a list of strings as rows of the select_address_row layout, putting each string into that
 * row's text1 view. A recycled row view is reused instead of being inflated again. getItem always
 * returns null and getItemId always returns 0, so callers must read the strings from their own
 * list.
 */
package com.valrivik.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrivik.android.R;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

    private ArrayList<String> objects;
    Context context_;
    public ItemAdapter(Context aContext , ArrayList<String> aList)
    {
        objects = aList;
        context_ = aContext;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout parameters from the row layout are not
            // applied.
            view = vi.inflate(R.layout.select_address_row, null);
        }
       String address = objects.get(position);
        if (address != null) {
            TextView address_text = (TextView) view.findViewById(R.id.text1);
            if (address_text != null) {
                address_text.setText(address);
            }
        }
        return view;

    }
}
