/*
 * ViewPager calls transformPage for each page with its offset from the centre, and the method sets
 * alpha, translation and scale from that offset.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Article pager transition: the page moving left slides out as usual, while the page moving right
 * stays in place, fading out and shrinking to 75%, so the next article seems to come from below.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // Off screen.
            page.setAlpha(0);
        } else if (position <= 0) {
            // Reset every property, because the same view may have been shrunk or shifted earlier
            // while it sat on the right.
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            page.setAlpha(1 - position);
            // Counter the default slide so the page stays put behind the incoming one.
            page.setTranslationX(page.getWidth() * -position);
            // Scale falls linearly from 1 at position 0 to MIN_SCALE at 1. At position 0.5 it is
            // 0.75 + 0.25 × 0.5 = 0.875, and alpha is 0.5.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
