/*
 * Row holder that keeps the inflated root view so binders can look up its children by id.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NewsViewHolder extends RecyclerView.ViewHolder
{
    private View view;

    public NewsViewHolder(View view)
    {
        super(view);
        this.view = view;
    }

    public View getView()
    {
        return view;
    }
}
