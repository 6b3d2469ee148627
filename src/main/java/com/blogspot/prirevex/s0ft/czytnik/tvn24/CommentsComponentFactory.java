/*
 * Builds a collapsible comments block: the header shows a capped count and an arrow, and tapping
 * it flips the expanded flag, swaps the arrow, rebuilds the entry list and records show or hide
 * with the tracker. The flag lives in the factory, not in the view, so a holder bound again comes
 * back in the state the user left it. At most the first ten comments are ever shown.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CommentsComponentFactory implements ComponentFactory {

    private Context context;
    private AnalyticsTracker tracker;
    private ArrayList<Comment> comments;
    private Drawable expandedArrow;
    private Drawable collapsedArrow;
    /**
     * Starts collapsed; every bind and tap of this factory shares this one flag.
     */
    private boolean expanded;

    public CommentsComponentFactory(Context context, AnalyticsTracker tracker,
            ArrayList<Comment> comments, Drawable expandedArrow, Drawable collapsedArrow) {
        this.context = context;
        this.tracker = tracker;
        this.comments = comments;
        this.expandedArrow = expandedArrow;
        this.collapsedArrow = collapsedArrow;
        expanded = false;
    }

    private void updateArrow(final ImageView arrow) {
        arrow.setImageDrawable(expanded ? expandedArrow : collapsedArrow);
    }

    private void updateEntries(final LinearLayout entries) {
        // Clearing first makes each toggle rebuild from scratch, and collapsing just leaves the
        // container empty.
        entries.removeAllViews();
        if (!expanded) {
            return;
        }
        // Stops at ten or at the list's end, whichever comes first: 3 comments give 3 entries, 25
        // give 10, and an empty list gives none.
        for (int i = 0; i < 10 && i != comments.size(); ++i) {
            Comment comment = comments.get(i);
            // A thin ruler precedes every comment, so the children alternate ruler, comment.
            entries.addView(LayoutInflater.from(context).inflate(R.layout.full_article_component_ruler_thin, null));
            View commentView = LayoutInflater.from(context).inflate(R.layout.full_article_component_comment, null);
            ((TextView) commentView.findViewById(R.id.author)).setText(comment.getAuthor());
            ((TextView) commentView.findViewById(R.id.text)).setText(comment.getText());
            entries.addView(commentView);
        }
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NewsViewHolder(inflater.inflate(R.layout.full_article_component_comments, parent, false));
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        final View header = holder.getView().findViewById(R.id.comments_header);
        final TextView title = (TextView) holder.getView().findViewById(R.id.comments_header_title);
        final ImageView arrow = (ImageView) holder.getView().findViewById(R.id.arrow);
        final LinearLayout entries = (LinearLayout) holder.getView().findViewById(R.id.comments_entries);
        // Each bind sets a new listener that captures this holder's views.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first so that updateArrow and updateEntries draw the new
                // state.
                expanded = !expanded;
                updateArrow(arrow);
                updateEntries(entries);
                if (expanded) {
                    tracker.trackShowComments();
                } else {
                    tracker.trackHideComments();
                }
            }
        });
        // The title uses the same cap as updateEntries: 25 comments read "Komentarze (10)".
        int shownCommentsCount = Math.min(10, comments.size());
        title.setText("Komentarze (" + shownCommentsCount + ")");
        // Draws the current state, so a rebind while expanded shows the entries at once.
        updateArrow(arrow);
        updateEntries(entries);
    }
}
