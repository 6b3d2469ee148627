/*
 * Builds the drawer row that returns the news list to its start content. A tap calls
 * NewsListAdapter.showStartContent, reports the start section's title, closes the drawer and
 * requests an interstitial ad. Unlike ChannelItem and ChannelToggleItem, it takes no Section
 * argument and creates its own from Section.sectionStart().
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class DefaultChannelItem implements DrawerItem {
    private Context context;
    private NewsListActivity activity;
    private DrawerLayout drawer;
    private NewsListAdapter channelSelector;
    private AnalyticsTracker tracker;
    private int color;
    /**
     * Set in the constructor rather than passed in, so its title stays fixed for the item's
     * lifetime.
     */
    private Section section;

    public DefaultChannelItem(Context context,
                              NewsListActivity activity,
                              DrawerLayout drawer,
                              NewsListAdapter channelSelector,
                              AnalyticsTracker tracker,
                              int color) {
        this.context = context;
        this.activity = activity;
        this.drawer = drawer;
        this.channelSelector = channelSelector;
        this.tracker = tracker;
        this.color = color;
        // This section is used only for its title, both here and in trackArticleListMenu. The
        // content itself comes from showStartContent.
        this.section = Section.sectionStart();
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view is reused without being inflated again, then fully rebound.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_dot_and_title, parent, false);
        } else {
            view = convertView;
        }
        view.findViewById(R.id.dot_and_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No section is passed here, so what showStartContent displays does not depend on
                // the section field.
                channelSelector.showStartContent();
                tracker.trackArticleListMenu(section.getTitle());
                drawer.closeDrawers();
                activity.showInterstitialAd();
            }
        });
        ImageView dot = (ImageView) view.findViewById(R.id.dot);
        // Tinted with the constructor's color; DrawerAdapter passes mainColor.
        dot.setColorFilter(color);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(section.getTitle());
        return view;
    }
}
