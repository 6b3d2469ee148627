/*
 * Provides an article row that shows a quoted passage and its author. createViewHolder inflates
 * the quote layout. bindView renders the stored HTML as styled text, strips surrounding whitespace
 * and fills the author line.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

public class QuoteComponent implements ComponentFactory {

    private String author;
    private String html;

    public QuoteComponent(String author, String html) {
        this.author = author;
        this.html = html;
    }

    // Strips leading and trailing whitespace; null yields an empty sequence.
    private static CharSequence trim(CharSequence s) {
        if (s == null) {
            return "";
        }

        int start = 0;
        int end = s.length();
        boolean startcheck = false;
        boolean endcheck = false;

        // Each pass drops at most one whitespace character from each end, and the loop ends only
        // after a pass that drops none. For "  ab \n" (length 6), start goes 0→1→2 and end goes
        // 6→5→4, giving "ab". The start < end guard makes an all-whitespace input end as an empty
        // slice.
        while (!startcheck || !endcheck) {
            startcheck = true;
            if (start < end && Character.isWhitespace(s.charAt(start))) {
                start++;
                startcheck = false;
            }
            endcheck = true;
            if (start < end && Character.isWhitespace(s.charAt(end - 1))) {
                end--;
                endcheck = false;
            }
        }
        return s.subSequence(start, end);
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NewsViewHolder(inflater.inflate(R.layout.full_article_component_content_quote, parent, false));
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        TextView textView = (TextView) holder.getView().findViewById(R.id.text);
        // Html.fromHtml can add newlines after block tags, so trimming keeps the quote from
        // showing blank leading or trailing lines.
        textView.setText(trim(Html.fromHtml(this.html)));

        textView = (TextView) holder.getView().findViewById(R.id.author);
        textView.setText(this.author);
    }
}
