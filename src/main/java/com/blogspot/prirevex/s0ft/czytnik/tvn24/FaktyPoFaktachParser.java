/*
 * Reads a faktypofaktach page with the same regex approach as the plain article parser but
 * different markers: the title comes from an h1 whose class starts with size38, and the only body
 * block is the size18 h2 lead, shown in bold. A missing title or lead throws RuntimeException,
 * while a missing image gives an empty string.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaktyPoFaktachParser {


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
        
    private String extractTitle(String htmlText) {
        // The pattern ends partway through the class attribute, so the rest of the opening tag
        // falls inside the match.
        Pattern pattern = Pattern.compile(Pattern.quote("<h1 class=\"size38") + "(.*?)" + Pattern.quote("</h1>"));
        Matcher matcher = pattern.matcher(htmlText);
        if (!matcher.find())
            throw new RuntimeException();
        // group() returns the whole match including the h1 tags, which Html.fromHtml then removes,
        // leaving only the heading text.
        String tmp = matcher.group().replaceAll("<br />", "");
        tmp = Html.fromHtml(tmp).toString().trim().trim();
        return Html.fromHtml(tmp).toString();        
    }

    private String extractTime(String htmlText) {
        return "";
    }

    private ArrayList<ContentBlock> parseLead(String htmlText) {
        String text = TextExtractor.extractInclusive(htmlText, "<h2 class=\"size18", "</h2>");
        if (text == null)
            throw new RuntimeException();
        // Turning the h2 into a b element keeps the lead's markup but shows it as bold text
        // instead of a heading, so <h2 class="size18">Lead</h2> becomes <b
        // class="size18">Lead</b>.
        text = text.replaceAll("<h2 ", "<b ").replaceAll("</h2>", "</b>");
        ArrayList<ContentBlock> contentBlocks = new ArrayList<ContentBlock>();
        contentBlocks.add(new TextBlock(text));
        return contentBlocks;
    }

    private ArrayList<Comment> parseForumPosts(String htmlText) {
        return new ArrayList<Comment>();
    }

    public ArticleData parseArticle(String articlePage, String htmlText) {
        String imageUrl = extractImageUrl(htmlText);
        String title = extractTitle(htmlText);
        String publishTime = extractTime(htmlText);
        ArrayList<ContentBlock> contentBlocks = parseLead(htmlText);
        ArrayList<Comment> forumPosts = parseForumPosts(htmlText);
        ArrayList<ArticleLink> relatedLinks = parseRelatedLinks(articlePage, htmlText);

        return new ArticleData(imageUrl, publishTime, title, contentBlocks, forumPosts, relatedLinks, articlePage);
    }

    public boolean isFaktyPoFaktachUrl(String articlePage) {
        return articlePage.contains("faktypofaktach.tvn24.pl");
    }
}
