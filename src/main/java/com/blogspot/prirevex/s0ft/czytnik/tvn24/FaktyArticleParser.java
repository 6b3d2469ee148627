/*
 * Reads one article page by running lazy regexes over its raw HTML and builds an ArticleData from
 * the image URL, title, publish time and lead. parseArticle calls each extractor in turn on the
 * same HTML string. A missing title, time or lead aborts the whole parse with a RuntimeException,
 * while a missing image only yields an empty string.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaktyArticleParser {


    /**
     * Takes the first data-src attribute anywhere in the page, so data-src="a.jpg" gives a.jpg.
     */
    private String extractImageUrl(String htmlText) {
        Pattern pattern = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\""));
        Matcher matcher = pattern.matcher(htmlText);
        if (!matcher.find())
            return "";
        return matcher.group(1);
    }

    private ArrayList<ArticleLink> parseRelatedLinks(String articlePage, String pageHTML) {
        return new ArrayList<ArticleLink>();
    }
        
    /**
     * Without DOTALL the dot stops at line breaks, so the title must sit on one line between the
     * h1 tag and its closing tag.
     */
    private String extractTitle(String htmlText) {
        Pattern pattern = Pattern.compile(Pattern.quote("<h1 class=\"title\">") + "(.*?)" + Pattern.quote("</h1>"));
        Matcher matcher = pattern.matcher(htmlText);
        if (!matcher.find())
            throw new RuntimeException();
        // Line breaks inside the heading are dropped before Html.fromHtml strips any remaining
        // markup and decodes entities.
        String tmp = matcher.group(1).replaceAll("<br />", "");
        tmp = Html.fromHtml(tmp).toString().trim();
        return Html.fromHtml(tmp).toString();        
    }

    private String extractTime(String htmlText) {
        Pattern pattern = Pattern.compile(Pattern.quote("<time class=\"time\">") + "(.*?)" + Pattern.quote("</time>"));
        Matcher matcher = pattern.matcher(htmlText);
        if (!matcher.find())
            throw new RuntimeException();
        // Only surrounding whitespace is removed; any markup inside the time element is kept as
        // is.
        return matcher.group(1).trim();        
    }

    private ArrayList<ContentBlock> parseBody(String htmlText) {
        // Only the lead div becomes the body, as a single TextBlock; a null result is treated as a
        // missing lead and fails the parse.
        String text = TextExtractor.extractBetween(htmlText, "<div class=\"lead\">", "</div>");
        if (text == null)
            throw new RuntimeException();
        ArrayList<ContentBlock> contentBlocks = new ArrayList<ContentBlock>();
        contentBlocks.add(new TextBlock(text));
        return contentBlocks;
    }

    private ArrayList<Comment> parseForumPosts(String htmlText) {
        return new ArrayList<Comment>();
    }

    /**
     * The image URL goes into the ArticleData slot that the other parsers fill with the video URL.
     */
    public ArticleData parseArticle(String articlePage, String htmlText) {
        String imageUrl = extractImageUrl(htmlText);
        String title = extractTitle(htmlText);
        String publishTime = extractTime(htmlText);
        ArrayList<ContentBlock> contentBlocks = parseBody(htmlText);
        ArrayList<Comment> forumPosts = parseForumPosts(htmlText);
        ArrayList<ArticleLink> relatedLinks = parseRelatedLinks(articlePage, htmlText);

        return new ArticleData(imageUrl, publishTime, title, contentBlocks, forumPosts, relatedLinks, articlePage);
    }

    public boolean isFaktyUrl(String articlePage) {
        return articlePage.contains("fakty.tvn24.pl");
    }
}
