/*
 * A start-page list row whose holder inflates a header layout. Binding shows the stored title and
 * sends title taps to the owning NewsListAdapter along with the stored Section.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Start page section header. Tapping its title switches the whole list to that section.
 */
public class SectionHeaderItem implements NewsListItem
{
    private String title;
    private Section channel;
    private NewsListAdapter parentAdapter;

    public SectionHeaderItem(String title, Section channel, NewsListAdapter parentAdapter)
    {
        this.title = title;
        this.channel = channel;
        this.parentAdapter = parentAdapter;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent)
    {
        LayoutInflater inflater;
        View view;

        inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false, so the list attaches the view itself, while parent still supplies
        // the layout parameters.
        view = inflater.inflate(R.layout.smart_channel_content_start_component_header, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindViewHolder(NewsViewHolder holder)
    {
        TextView titleView;

        titleView = (TextView) holder.getView().findViewById(R.id.title);
        titleView.setText(title);
        // setOnClickListener replaces any earlier listener, so a reused holder always opens this
        // item's channel and never a previous item's.
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // Going through the parent changes the active adapter and its saved id together,
                // and records a reload time.
                parentAdapter.showSecondaryChannel(channel);
            }
        });
    }
}
