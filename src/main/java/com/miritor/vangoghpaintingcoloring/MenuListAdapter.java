/*
 * Renders menu rows from a string array using a row layout passed in. Each row's label and divider
 * are cached in a ViewHolder stored as the view's tag, so recycled rows skip findViewById. Every
 * row except the last shows its divider bar.
 */
package com.miritor.vangoghpaintingcoloring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MenuListAdapter extends ArrayAdapter<String> {

    private static final String TAG = "MenuListAdapter";
    private Context context;
    private int layoutResId;
    private String[] items;

    public MenuListAdapter(Context context, int layoutResourceId, String[] items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in the tag, set when that row was first
        // inflated.
        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) row.findViewById(R.id.adp_oml_tv_item);
            holder.bar = row.findViewById(R.id.adp_oml_bar);
            row.setTag(holder);
        } else {

            holder = (ViewHolder) row.getTag();
        }
        holder.label.setText(items[position]);

        // With four items, only position 3 hides its bar. Both branches set visibility because a
        // recycled view may come from the last row with its bar still hidden. INVISIBLE keeps the
        // bar's space in the row.
        if (items.length - 1 == position) {

            holder.bar.setVisibility(View.INVISIBLE);
        } else if (items.length - 1 != position) {

            holder.bar.setVisibility(View.VISIBLE);
        }
        return row;
    }

    static class ViewHolder {
        TextView label;
        View bar;
    }
}
