/*
 * One drawer row; DrawerAdapter.getView delegates each position to createView.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.view.View;
import android.view.ViewGroup;

public interface DrawerItem {
    public View createView(final int position, View convertView, ViewGroup parent);
}
