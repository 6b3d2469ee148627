/*
 * Article item whose view is just the inflated gap layout. It carries no state, and bindView
 * leaves the view unchanged.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GapComponent implements ComponentFactory {
    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.full_article_component_gap, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindView(NewsViewHolder holder) {
    }
}
