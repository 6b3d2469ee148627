/*
 * Supplies the drawer's opening line row from the line-start layout, with no data or click
 * handling.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LineStartItem implements DrawerItem {
    private Context context;

    public LineStartItem(Context context) {
        this.context = context;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view;
        // Inflates once; a recycled view is returned as it is, since nothing in it changes.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_line_start, parent, false);
        } else {
            view = convertView;
        }
        return view;
    }
}
