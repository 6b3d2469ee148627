/*
 * Provides one article row that shows a single time string. createViewHolder inflates the row's
 * layout, and bindView later writes the stored time into that row's time text view.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

public class LiveTimeComponent implements ComponentFactory {

    private String time;

    public LiveTimeComponent(String time) {
        this.time = time;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false returns the inflated view without adding it to parent, which only supplies
        // layout parameters.
        return new NewsViewHolder(inflater.inflate(R.layout.full_article_component_content_live_time, parent, false));
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        TextView textView = (TextView) holder.getView().findViewById(R.id.time);
        textView.setText(time);
    }
}
