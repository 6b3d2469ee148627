/*
 * Row factory for a thick divider. createViewHolder inflates its layout without attaching it,
 * because RecyclerView attaches rows itself, and bindView has nothing to set. ArticleAdapter
 * places one before each closing section.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public class ThickRulerComponentFactory implements ComponentFactory
{
    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NewsViewHolder(inflater.inflate(R.layout.full_article_component_ruler_thick, parent, false));
    }

    @Override
    public void bindView(NewsViewHolder holder)
    {
        // Static divider, nothing to bind
    }
}
