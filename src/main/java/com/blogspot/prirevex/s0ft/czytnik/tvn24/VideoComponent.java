/*
 * Article item that shows a video preview. Bind loads a 640x360 thumbnail built by
 * ImageUrlBuilder, sets the title, and makes the whole video layout a button that records the tap
 * in AnalyticsTracker and then opens VideoActivity with the video URL as an intent extra. The
 * stored Activity supplies the context for that launch.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoComponent implements ComponentFactory {
    private Activity activity;
    private AnalyticsTracker tracker;
    private String title;
    private String imageUrl;
    private String videoUrl;


    public VideoComponent(Activity activity, AnalyticsTracker tracker, String title, String imageUrl, String videoUrl) {
        this.activity = activity;
        this.tracker = tracker;
        this.title = title;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.full_article_component_content_video, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        RelativeLayout videoLayout = (RelativeLayout)holder.getView().findViewById(R.id.videoLayout);

        //Load a image from internet
        ImageView imageView = (ImageView) holder.getView().findViewById(R.id.image);

        // The image URL is built for 640x360 and the loader's decode target is the same size, so
        // the two stay in step.
        String imageUrlFullsize = ImageUrlBuilder.buildImageUrl(imageUrl, 640, 360);
        ImageSize targetSize = new ImageSize(640, 360);
        ImageLoader.getInstance().displayImage(imageUrlFullsize, imageView, targetSize);

        // Each bind replaces the listener, so a recycled holder launches the video of the
        // component that was bound last.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.trackVideo();

                Intent videoIntent = new Intent(activity, VideoActivity.class);
                // The key must match the one VideoActivity.loadVideoUrl reads.
                videoIntent.putExtra(VideoActivity.INTENT_VIDEO_URL, videoUrl);
                activity.startActivity(videoIntent);
            }
        });

        TextView titleView = (TextView) holder.getView().findViewById(R.id.title);
        titleView.setText(title);
    }
}
