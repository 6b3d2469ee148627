package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.support.v7.widget.RecyclerView;

/**
 * Lets NewsListAdapter drive refresh and forced reload on any child adapter.
 */
public abstract class BaseNewsAdapter extends RecyclerView.Adapter<NewsViewHolder>
{
    abstract public void refresh();
    abstract public void forceReload();
}
