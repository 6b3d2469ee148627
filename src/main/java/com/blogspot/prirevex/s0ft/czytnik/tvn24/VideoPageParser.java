/*
 * Turns a video page's HTML into an ArticleData built from the video URL, the title and a
 * one-block description. The author is always an empty string, and comments and related links are
 * always empty lists. A missing title or description throws, while a missing video URL yields an
 * empty string. isVideoUrl recognises video pages by "/wideo/" in the URL.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPageParser {

    private String extractVideoUrl(String page) {
        // Returns the value of the first data-src attribute on the page, whichever element carries
        // it.
        Pattern pattern = Pattern.compile(Pattern.quote("data-src=\"") +
                "(.*?)" +
                Pattern.quote("\""));

        Matcher matcher = pattern.matcher(page);

        String s;
        if (matcher.find()) {
            s = matcher.group(1);
        } else return "";

        return s;
    }

    private ArrayList<ArticleLink> parseRelatedLinks(String pageUrl, String page) {
        return new ArrayList<>();
    }

    private String extractTitle(String page) {
        Pattern pattern = Pattern.compile(Pattern.quote("<h1>") +
                "(.*?)" +
                Pattern.quote("</h1>"));

        Matcher matcher = pattern.matcher(page);

        String s;
        if (matcher.find()) {
            s = matcher.group(1);
        } else throw new RuntimeException();

        // The text is decoded twice, so doubly escaped entities end up as plain characters.
        String title = Html.fromHtml(Html.fromHtml(s).toString()).toString();

        return title;
    }

    private String extractAuthor(String page) {
        String author = "";

        return author;
    }

    private ArrayList<ContentBlock> extractDescription(String page) {
        String start = "<div style=\"display: none";
        // If the hidden div is absent, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        final int i = page.indexOf(start);
        page = page.substring(i);

        // Takes the text after the first "| " following the hidden div, up to the next "</span>".
        String description = TextExtractor.extractBetween(page, "| ", "</span>");

        if (description == null)
            throw new RuntimeException();

        ArrayList<ContentBlock> content = new ArrayList<>();
        content.add(new TextBlock(description));

        return content;
    }

    private ArrayList<Comment> parseAttachments(String page) {
        return new ArrayList<>();
    }

    public ArticleData parse(String pageUrl, String page) {
        String videoUrl = extractVideoUrl(page);
        String title = extractTitle(page);
        String author = extractAuthor(page);
        ArrayList<ContentBlock> description = extractDescription(page);
        ArrayList<Comment> comments = parseAttachments(page);
        ArrayList<ArticleLink> relatedLinks = parseRelatedLinks(pageUrl, page);
        // The video URL is passed as the first constructor argument.
        return new ArticleData(videoUrl, author, title, description, comments, relatedLinks, pageUrl);
    }

    public boolean isVideoUrl(String url) {
        return url.contains("/wideo/");
    }
}
