/*
 * Holds one parsed article: header video URL, title, ordered content blocks, reader comments and
 * related links, plus author and page URL, which no getter here returns. ArticleAdapter calls
 * isEmpty on the comments and related lists, so a parser should pass empty lists rather than null.
 * The getters return the stored lists themselves, so any change a caller makes shows up here.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import java.util.ArrayList;

public class ArticleData
{
    private String videoUrl;
    private String author;
    private String title;
    private ArrayList<ContentBlock> blocks;
    private ArrayList<Comment> comments;
    private ArrayList<ArticleLink> related;
    private String pageUrl;

    public ArticleData(String videoUrl, String author, String title, ArrayList<ContentBlock> blocks, ArrayList<Comment> comments, ArrayList<ArticleLink> related, String pageUrl)
    {
        this.videoUrl = videoUrl;
        this.author = author;
        this.title = title;
        this.blocks = blocks;
        this.comments = comments;
        this.related = related;
        this.pageUrl = pageUrl;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public ArrayList<ContentBlock> getBlocks()
    {
        return blocks;
    }

    public ArrayList<Comment> getComments()
    {
        return comments;
    }

    public ArrayList<ArticleLink> getRelated()
    {
        return related;
    }
}
