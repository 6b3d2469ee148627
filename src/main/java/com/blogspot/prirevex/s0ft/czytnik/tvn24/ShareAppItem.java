/*
 * Builds the drawer row that shares a recommendation of the app. A tap builds a plain-text
 * ACTION_SEND intent with a fixed subject and a body ending in a store link for the running
 * package, shows it through a system chooser, then reports the tap and closes the drawer. The row
 * itself uses the same dot-and-title layout as the about and rate rows.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ShareAppItem implements DrawerItem {
    private Context context;
    private NewsListActivity activity;
    private DrawerLayout drawer;
    private AnalyticsTracker tracker;
    private int color;

    public ShareAppItem(Context context,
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
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_dot_and_title, parent, false);
        } else {
            view = convertView;
        }
        view.findViewById(R.id.dot_and_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wrapping the intent in createChooser makes the system ask which app to share
                // with on every tap, instead of using a remembered default.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "Polecam aplikację Czytnik TVN24: "
                        + "https://play.google.com/store/apps/details?id="
                        + activity.getPackageName();
                String sub = "Czytnik TVN24";
                intent.putExtra(Intent.EXTRA_SUBJECT, sub);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                try {
                    // The chooser title joins its two words with a non-breaking space so that they
                    // stay together on one line.
                    activity.startActivity(Intent.createChooser(intent, "Polecam\u00A0przez:"));
                } catch (ActivityNotFoundException e) {
                    // no activity can handle the share chooser
                }
                // Runs after the try block, so tracking and closing the drawer happen even when
                // starting the chooser threw ActivityNotFoundException.
                tracker.trackShareApp();
                drawer.closeDrawers();
            }
        });
        ImageView dot = (ImageView) view.findViewById(R.id.dot);
        dot.setColorFilter(color);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.drawer_item_share_app);
        return view;
    }
}
