/*
 * Article item that shows a block of HTML. On each bind the stored markup is parsed with
 * Html.fromHtml and stripped of surrounding whitespace before it is set on the content TextView.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextComponent implements ComponentFactory {
    private String text;

    public TextComponent(String text) {
        this.text = text;
    }

    /**
     * Trims with subSequence rather than toString, so a Spanned keeps its spans. Trailing
     * whitespace is cut first, then leading whitespace from what remains. For example, "\n Hi
     * \n\n" has 3 trailing characters cut, leaving "\n Hi", then 2 leading ones, giving "Hi".
     * Input that is all whitespace yields an empty sequence, and null yields "".
     */
    private static CharSequence trimWhitespace(CharSequence s) {
        if (s == null) {
            return "";
        }
        int startPadding = 0;
        int endPadding = 0;

        int lastPos = s.length() - 1;
        int pos = lastPos;
        while ((pos >= 0) && (Character.isWhitespace(s.charAt(pos)))) {
            endPadding++;
            pos--;
        }

        CharSequence trimmed = s.subSequence(0, lastPos - endPadding + 1);

        pos = 0;
        while ((pos < trimmed.length()) && (Character.isWhitespace(trimmed.charAt(pos)))) {
            startPadding++;
            pos++;
        }
        return trimmed.subSequence(startPadding, trimmed.length());
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.full_article_component_content_text, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        TextView content = (TextView)holder.getView().findViewById(R.id.content);
        // The HTML is parsed again on every bind rather than cached.
        CharSequence htmlTrimmedText = trimWhitespace(Html.fromHtml(text));
        content.setText(htmlTrimmedText);
    }
}
