package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Activity;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Photo pager sized to the screen width at 16:9. The selected page is kept in the factory across
 * rebinds.
 */
public class GalleryComponentFactory implements ComponentFactory {

    private ArrayList<String> photoUrls;
    private Activity activity;
    private int currentPage;

    public GalleryComponentFactory(Activity activity, ArrayList<String> photoUrls) {
        this.activity = activity;
        this.photoUrls = photoUrls;
        // Position 1 is the first real photo, because GalleryPagerAdapter pads position 0.
        this.currentPage = 1;
    }

    private String captionFor(int pageIndex) {
        return "Zdjęcie " + pageIndex + " z " + photoUrls.size();
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NewsViewHolder(inflater.inflate(R.layout.full_article_component_content_gallery, parent, false));
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        final ViewPager pager = (ViewPager) holder.getView().findViewById(R.id.pager);
        final TextView caption = (TextView) holder.getView().findViewById(R.id.caption);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int viewPagerWidth = size.x;
        // Integer 16:9 height: a width of 1080 gives 9720 / 16 = 607.
        int viewPagerHeight = viewPagerWidth * 9 / 16;
        pager.getLayoutParams().height = viewPagerHeight;
        pager.setAdapter(new GalleryPagerAdapter(activity, photoUrls));
        pager.setCurrentItem(currentPage);
        // A rebound holder keeps its pager, so the listener of an earlier bind goes first.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Real photos sit at positions 1 to n, so the position doubles as the photo
                // number: position 2 of 5 reads "Zdjęcie 2 z 5". The padding pages at 0 and n + 1
                // repeat the nearest photo and count as it.
                currentPage = Math.max(1, Math.min(position, photoUrls.size()));
                caption.setText(captionFor(currentPage));
            }
        });
        caption.setText(captionFor(currentPage));
    }

}
