/*
 * Article item that shows a publication date. The timestamp is formatted once in the constructor
 * with PolishDateFormatter, and each bind writes that stored text into the date TextView of the
 * inflated layout.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DateComponent implements ComponentFactory {
    private String dateText;

    /**
     * Formatting here rather than in bindView means every rebind reuses the same string.
     */
    public DateComponent(long timeInMillis) {
        dateText = PolishDateFormatter.formatDateTime(timeInMillis);
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.full_article_component_date, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        TextView dateView = (TextView) holder.getView().findViewById(R.id.date);
        dateView.setText(dateText);
    }
}
