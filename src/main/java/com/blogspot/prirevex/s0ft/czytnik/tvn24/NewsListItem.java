/*
 * One start page row that inflates and fills its own view.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.view.ViewGroup;

public interface NewsListItem
{
    NewsViewHolder createViewHolder(ViewGroup parent);
    void bindViewHolder(NewsViewHolder holder);
}
