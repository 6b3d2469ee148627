/*
 * Builds a drawer row for one Section. When tapped, it shows that section as a smart channel in
 * the NewsListAdapter, then reports the section title through the tracker, closes the drawer and
 * asks the activity to show an interstitial ad, in that order. The row uses the dot-and-title
 * layout, tinted with the constructor's color.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ChannelItem implements DrawerItem {
    private Context context;
    private NewsListActivity activity;
    private DrawerLayout drawer;
    private NewsListAdapter channelSelector;
    private AnalyticsTracker tracker;
    private Section section;
    private int color;

    public ChannelItem(Context context,
                       NewsListActivity activity,
                       DrawerLayout drawer,
                       NewsListAdapter channelSelector,
                       AnalyticsTracker tracker,
                       Section section,
                       int color) {
        this.context = context;
        this.activity = activity;
        this.drawer = drawer;
        this.channelSelector = channelSelector;
        this.tracker = tracker;
        this.section = section;
        this.color = color;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view;
        // Inflation happens only when there is no convertView. A reused view keeps its layout, and
        // its listener, tint and title are bound again below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_dot_and_title, parent, false);
        } else {
            view = convertView;
        }
        // A new listener replaces the old one on each bind, so a recycled view acts on this item's
        // section.
        view.findViewById(R.id.dot_and_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelSelector.showSmartChannel(section);
                tracker.trackArticleListMenu(section.getTitle());
                drawer.closeDrawers();
                activity.showInterstitialAd();
            }
        });
        ImageView dot = (ImageView) view.findViewById(R.id.dot);
        dot.setColorFilter(color);
        TextView title = (TextView) view.findViewById(R.id.title);
        // The same title serves as the row's label and as the name passed to trackArticleListMenu.
        title.setText(section.getTitle());
        return view;
    }
}
