package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.view.ViewGroup;

/**
 * One article component: create its view holder, then fill it. bindView takes no position,
 * so each factory binds its own data.
 */
public interface ComponentFactory {

    public NewsViewHolder createViewHolder(ViewGroup parent);

    public void bindView(NewsViewHolder holder);

}
