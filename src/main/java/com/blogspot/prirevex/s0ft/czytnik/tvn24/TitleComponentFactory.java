/*
 * Shows the article title. createViewHolder inflates the title layout, and bindView finds the view
 * with id title and sets the stored string on every bind. Because ArticleAdapter gives each row
 * its own view type, this holder is only ever bound with this title.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

public class TitleComponentFactory implements ComponentFactory
{
    private String title;

    public TitleComponentFactory(String title)
    {
        this.title = title;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NewsViewHolder(inflater.inflate(R.layout.full_article_component_title, parent, false));
    }

    @Override
    public void bindView(NewsViewHolder holder)
    {
        TextView titleView = (TextView)holder.getView().findViewById(R.id.title);
        titleView.setText(title);
    }
}
