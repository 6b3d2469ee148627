/*
 * Carries one image's URL and pixel size from construction to a click, where they become extras of
 * an ImageActivity intent started from the stored context.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Click handler for an article image. It tracks the tap, then opens ImageActivity with the
 * image's URL and size.
 */
public class ImageClickListener implements View.OnClickListener {
    private Context context;
    private AnalyticsTracker tracker;
    private String imageUrl;
    /**
     * Passed through unchanged as int extras; nothing here checks them against the real image.
     */
    private int imageWidth, imageHeight;

    public ImageClickListener(Context context,
                              AnalyticsTracker tracker,
                              String imageUrl,
                              int imageWidth,
                              int imageHeight) {
        this.context = context;
        this.tracker = tracker;
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    private void trackClick() {
        tracker.trackImage();
    }

    private void openImage() {
        // The three extra keys are literal strings, so ImageActivity has to read exactly these
        // keys to get the URL, width and height.
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.IMAGE_ACTIVITY.INTENT_IMAGE_URL", imageUrl);
        intent.putExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.IMAGE_ACTIVITY.INTENT_IMAGE_WIDTH", imageWidth);
        intent.putExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.IMAGE_ACTIVITY.INTENT_IMAGE_HEIGHT", imageHeight);
        // Started from the constructor's context, not from the clicked view's context.
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The tap is tracked before the image opens.
        trackClick();
        openImage();
    }
}
