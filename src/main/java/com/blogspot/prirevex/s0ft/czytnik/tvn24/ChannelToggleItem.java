/*
 * Builds a drawer row for one Section. When tapped, it shows the section through
 * NewsListAdapter.showSecondaryChannel, the same call that an expanded ChannelGroupItem entry
 * makes. It then reports the section title, closes the drawer and requests an interstitial ad from
 * the activity. Apart from that channel call, it binds the dot-and-title row the same way
 * ChannelItem does.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ChannelToggleItem implements DrawerItem {
    private Context context;
    private NewsListActivity activity;
    private DrawerLayout drawer;
    private NewsListAdapter channelSelector;
    private AnalyticsTracker tracker;
    private Section section;
    private int color;

    public ChannelToggleItem(Context context,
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
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_dot_and_title, parent, false);
        } else {
            view = convertView;
        }
        view.findViewById(R.id.dot_and_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Secondary rather than smart channel display; DrawerAdapter uses this item for
                // the sectionNajwazniejsze entry.
                channelSelector.showSecondaryChannel(section);
                tracker.trackArticleListMenu(section.getTitle());
                drawer.closeDrawers();
                activity.showInterstitialAd();
            }
        });
        ImageView dot = (ImageView) view.findViewById(R.id.dot);
        dot.setColorFilter(color);
        TextView title = (TextView) view.findViewById(R.id.title);
        // The visible title and the tracked name both come from section.getTitle(), so they match.
        title.setText(section.getTitle());
        return view;
    }
}
