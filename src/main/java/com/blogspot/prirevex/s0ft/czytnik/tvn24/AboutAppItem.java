/*
 * Builds the drawer row that opens AboutApplicationActivity. createView inflates or reuses a
 * dot-and-title row, attaches a click listener to its dot_and_title view, tints the dot and sets a
 * fixed string title. The listener uses the activity to start the screen, the tracker to record
 * the tap and the drawer layout to close the drawer.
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

public class AboutAppItem implements DrawerItem {
    private Context context;
    private NewsListActivity activity;
    private DrawerLayout drawer;
    private AnalyticsTracker tracker;
    private int color;

    public AboutAppItem(Context context,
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
        // A non-null convertView is reused as it is. DrawerAdapter gives each position its own
        // view type, so a recycled view already has this row's layout.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_dot_and_title, parent, false);
        } else {
            view = convertView;
        }
        view.findViewById(R.id.dot_and_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On click, start the activity first, then report through the tracker, then close
                // the drawer.
                Intent intent = new Intent(activity, AboutApplicationActivity.class);
                activity.startActivity(intent);
                tracker.trackAboutApp();
                drawer.closeDrawers();
            }
        });
        ImageView dot = (ImageView) view.findViewById(R.id.dot);
        // setColorFilter(int) tints the dot image with the color passed to the constructor.
        dot.setColorFilter(color);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.drawer_item_about_app);
        return view;
    }
}
