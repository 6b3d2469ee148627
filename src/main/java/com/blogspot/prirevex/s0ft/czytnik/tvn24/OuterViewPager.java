/*
 * ViewPager that decides when a nested ViewPager keeps a horizontal drag. Any other view gets the
 * standard check.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class OuterViewPager extends ViewPager {
    public OuterViewPager(Context context) {
        super(context);
    }

    public OuterViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if ((v == this) || (!(v instanceof ViewPager)))
            return super.canScroll(v, checkV, dx, x, y);

        ViewPager child = (ViewPager)v;
        int currentItem = child.getCurrentItem();
        int size = child.getAdapter().getCount();
        if ((currentItem == size - 2) && (dx < 0))
            return false;
        if ((currentItem == 1) && (dx > 0))
            return false;
        return true;
    }
}
