/*
 * Builds an expandable drawer group: a header row with a tinted diamond, a title and an arrow,
 * and, when expanded, one dot-and-title entry per Section. A header click flips expanded, sets
 * needsRefresh and asks the owning DrawerAdapter to redraw. The redraw calls createView again,
 * which rebuilds the entries into group_entries and records which view it built them in. An entry
 * click switches the NewsListAdapter to that section's secondary channel, reports the section
 * title, closes the drawer and asks the activity for an interstitial ad.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ChannelGroupItem implements DrawerItem {
    private Context context;
    private DrawerAdapter adapter;
    private NewsListActivity activity;
    private DrawerLayout drawer;
    private NewsListAdapter channelSelector;
    private AnalyticsTracker tracker;
    private String title;
    private List<Section> sections;
    private int groupColor;
    private int entryColor;

    /**
     * Starts false, so the group first shows collapsed with no entries.
     */
    private boolean expanded;
    /**
     * Starts true so that the first createView builds the collapsed state and sets the arrow icon.
     */
    private boolean needsRefresh;
    /**
     * The row view whose group_entries last received a rebuild; createView compares against it by
     * reference.
     */
    private View entriesView;

    public ChannelGroupItem(Context context,
                            DrawerAdapter adapter,
                            NewsListActivity activity,
                            DrawerLayout drawer,
                            NewsListAdapter channelSelector,
                            AnalyticsTracker tracker,
                            String title,
                            List<Section> sections,
                            int groupColor,
                            int entryColor) {
        this.context = context;
        this.adapter = adapter;
        this.activity = activity;
        this.drawer = drawer;
        this.channelSelector = channelSelector;
        this.tracker = tracker;
        this.title = title;
        this.sections = sections;
        this.groupColor = groupColor;
        this.entryColor = entryColor;
        expanded = false;
        needsRefresh = true;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_group_channels, parent, false);
        } else {
            view = convertView;
        }
        // The listener is set again on every bind and replaces the previous one. It only marks
        // state; the rebuild itself happens in the redraw that notifyDataSetChanged triggers.
        view.findViewById(R.id.group_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                needsRefresh = true;
                adapter.notifyDataSetChanged();
            }
        });
        ImageView diamond = (ImageView) view.findViewById(R.id.diamond);
        diamond.setColorFilter(groupColor);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(this.title);
        // Entries are rebuilt once per toggle, and when the list hands over a view other than the
        // one they were last built in. Later binds of that view, such as during scrolling, skip
        // this block, so entries are not added twice.
        if (needsRefresh || view != entriesView) {
            if (expanded) {
                ((ImageView) view.findViewById(R.id.arrow)).setImageResource(R.drawable.ic_expand_less_black_24dp);
                LinearLayout entries = (LinearLayout) view.findViewById(R.id.group_entries);
                // Old entries are removed before new ones are added, so each rebuild ends with
                // exactly one row per section. For example, three sections give three rows however
                // often the group is expanded.
                entries.removeAllViews();
                for (final Section section : sections) {
                    // Entry rows are inflated fresh on each rebuild and are not recycled. Because
                    // attachToRoot is false, parent supplies only the layout parameters.
                    View entryView = LayoutInflater.from(context)
                            .inflate(R.layout.news_list_drawer_item_dot_and_title, parent, false);
                    entryView.findViewById(R.id.dot_and_title).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            channelSelector.showSecondaryChannel(section);
                            tracker.trackArticleListMenu(section.getTitle());
                            drawer.closeDrawers();
                            activity.showInterstitialAd();
                        }
                    });
                    ((ImageView) entryView.findViewById(R.id.dot)).setColorFilter(entryColor);
                    ((TextView) entryView.findViewById(R.id.title)).setText(section.getTitle());
                    entries.addView(entryView);
                }
            } else {
                ((ImageView) view.findViewById(R.id.arrow)).setImageResource(R.drawable.ic_expand_more_black_24dp);
                // Collapsing removes every entry row. With an empty sections list both states show
                // only the header and differ only in the arrow icon.
                LinearLayout entries = (LinearLayout) view.findViewById(R.id.group_entries);
                entries.removeAllViews();
            }
            // Cleared so the rebuild above runs only after the next header click or in another view.
            needsRefresh = false;
            entriesView = view;
        }
        return view;
    }
}
