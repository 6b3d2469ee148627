/*
 * Builds the anchor block at the top of an article: createViewHolder picks one of two layouts
 * depending on whether a video URL was given, and bindView sets the block's minimum height and,
 * for the video layout only, wires a tap that records the event and opens VideoActivity with that
 * URL. Both methods test the same field, so the click handler is only attached when the video
 * layout was inflated.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AnchorComponentFactory implements ComponentFactory {

    /**
     * Passed to View.setMinimumHeight, so it is in pixels.
     */
    private int minHeight;
    private String videoUrl;

    private AnalyticsTracker tracker;
    private Activity activity;

    public AnchorComponentFactory(Activity activity, AnalyticsTracker tracker,
            String videoUrl, int minHeight) {

        this.activity = activity;
        this.tracker = tracker;
        this.videoUrl = videoUrl;
        this.minHeight = minHeight;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout;
        // An empty string, not null, marks the no-video case; a null URL would throw here and
        // again in bindView.
        if (videoUrl.isEmpty()) {
            layout = R.layout.full_article_component_anchor;
        } else {
            layout = R.layout.full_article_component_anchor_with_video;
        }
        return new NewsViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        View anchor = holder.getView().findViewById(R.id.anchor);
        anchor.setMinimumHeight(minHeight);
        if (!videoUrl.isEmpty()) {
            anchor.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tap is recorded before the video screen is started.
                            tracker.trackMainVideo();
                            Intent intent = new Intent(activity, VideoActivity.class);
                            intent.putExtra(VideoActivity.INTENT_VIDEO_URL, videoUrl);
                            activity.startActivity(intent);
                        }
                    }
            );
        }
    }
}
