/*
 * Builds the drawer row that opens AboutPremiumVersionActivity. A tap starts that activity,
 * reports the tap through trackRemoveAds and closes the drawer. The row uses the dot-and-title
 * layout, tinted with the color DrawerAdapter supplies and titled from a string resource.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class RemoveAdsItem implements DrawerItem {
    private Context context;
    private NewsListActivity activity;
    private DrawerLayout drawer;
    private AnalyticsTracker tracker;
    private int color;

    public RemoveAdsItem(Context context,
                         NewsListActivity activity,
                         DrawerLayout drawer,
                         AnalyticsTracker tracker,
                         int color) {
        this.context = context;
        this.activity = activity;
        this.drawer = drawer;
        this.tracker = tracker;
        this.color = color;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view is kept but fully rebound: its listener is replaced and its tint and
        // title are set again, so nothing from a previous bind remains.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_dot_and_title, parent, false);
        } else {
            view = convertView;
        }
        view.findViewById(R.id.dot_and_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the activity first, then report through the tracker, then close the
                // drawer.
                Intent intent = new Intent(activity, AboutPremiumVersionActivity.class);
                activity.startActivity(intent);
                tracker.trackRemoveAds();
                drawer.closeDrawers();
            }
        });
        ImageView dot = (ImageView) view.findViewById(R.id.dot);
        // DrawerAdapter passes hotColor, which has the same components as mainColor.
        dot.setColorFilter(color);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.drawer_item_remove_ads);
        return view;
    }
}
