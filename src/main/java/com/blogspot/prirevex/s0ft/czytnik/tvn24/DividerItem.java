/*
 * Supplies a static divider row from the divider layout; it binds no data and has no click
 * handling.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DividerItem implements DrawerItem {
    private Context context;

    public DividerItem(Context context) {
        this.context = context;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view;
        // Inflates only when no view is offered for reuse; a recycled divider is returned
        // untouched.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_divider, parent, false);
        } else {
            view = convertView;
        }
        return view;
    }
}
