/*
 * Holds an author name and comment text set only in the constructor. parseComments creates these,
 * and the two getters read them back.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

/**
 * One reader comment under an article: the author's name and the comment text.
 */
public class Comment
{
    private String author;
    private String text;

    public Comment(String author, String text)
    {
        this.author = author;
        this.text = text;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getText()
    {
        return text;
    }
}
