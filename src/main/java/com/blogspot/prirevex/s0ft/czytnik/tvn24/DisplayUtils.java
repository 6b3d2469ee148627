/*
 * Converts dp to pixels; for example, 16 dp at density 1.5 gives 24 px.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;

public class DisplayUtils {

    /**
     * Density-independent pixels to pixels at the screen's density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
