/*
 * Turns a gallery page's HTML into an ArticleData, with parse calling each extractor in turn and
 * passing the results to the ArticleData constructor. Only the title and content are read from the
 * page. Author and date come back as empty strings, and attachments and related links as empty
 * lists. A missing title, text or gallery block throws a RuntimeException, which propagates out of
 * parse. isGalleryUrl recognises gallery pages by "/zdjecia/" in the URL.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalleryPageParser {

    private String extractAuthor(String page) {
        return "";
    }

    private ArrayList<ArticleLink> parseRelatedLinks(String pageUrl, String page) {
        return new ArrayList<>();
    }

    private String extractTitle(String page) {
        // Unlike MagazineArticleParser, this keeps the whole <title> text, including anything
        // after " | ".
        Pattern pattern = Pattern.compile(Pattern.quote("<title>") +
                "(.*?)" +
                Pattern.quote("</title>"));

        Matcher matcher = pattern.matcher(page);

        String s;
        if (matcher.find()) {
            // The lazy group takes the first title pair. Because "." does not match newlines, a
            // title split across lines is not found.
            s = matcher.group(1);
        } else throw new RuntimeException();

        // Decoding twice also resolves entities that were themselves escaped, so "&amp;quot;"
        // becomes "&quot;" and then a quote character.
        String title = Html.fromHtml(Html.fromHtml(s).toString()).toString();

        return title;
    }

    private String extractDate(String page) {
        return "";
    }

    private ArrayList<ContentBlock> extractGalleryContent(String page) {
        // The text between the first "<p><p>" and "</p></p>" becomes the leading TextBlock. A null
        // result means the markers were not found.
        String from = "<p><p>";
        String to = "</p></p>";
        String s = TextExtractor.extractBetween(page, from, to);

        if (s == null)
            throw new RuntimeException();

        ArrayList<ContentBlock> content = new ArrayList<>();

        content.add(new TextBlock(s));

        // The match ends at the first "</div></div></div>" after the gallery start, and the whole
        // gallery markup must sit on one line. group() keeps the markers themselves.
        Pattern pattern = Pattern.compile(Pattern.quote("<div class=\"gallery") +
                "(.*?)" +
                Pattern.quote("</div></div></div>"));

        Matcher matcher = pattern.matcher(page);

        String str;
        if (matcher.find()) {
            str = matcher.group();
        } else throw new RuntimeException();

        final String div1 = "<div class=\"thumbs";
        // Cutting before the thumbs div keeps thumbnails out of the URL list. If the thumbs div is
        // absent, the whole gallery is scanned.
        final int i = str.indexOf(div1);
        if (i != -1)
            str = str.substring(0, i);

        // Each capture stops at the first "?", so query strings are dropped: src="a.jpg?w=800"
        // yields a.jpg.
        Pattern imgPattern = Pattern.compile(Pattern.quote("<img src=\"") +
                "(.*?)" +
                Pattern.quote("?"));

        Matcher imgMatcher = imgPattern.matcher(str);

        ArrayList<String> urls = new ArrayList<>();
        while(imgMatcher.find())
        {
            String url = imgMatcher.group(1);

            urls.add(url);
        }

        // With no images found, content holds only the text block.
        if (!urls.isEmpty())
        {
            content.add(new GalleryBlock(urls));
        }

        return content;
    }

    private ArrayList<Comment> parseAttachments(String page) {
        return new ArrayList<>();
    }

    public ArticleData parse(String pageUrl, String page) {
        String author = extractAuthor(page);
        String title = extractTitle(page);
        String date = extractDate(page);
        ArrayList<ContentBlock> content = extractGalleryContent(page);
        ArrayList<Comment> comments = parseAttachments(page);
        ArrayList<ArticleLink> relatedLinks = parseRelatedLinks(pageUrl, page);
        return new ArticleData(author, date, title, content, comments, relatedLinks, pageUrl);
    }

    public boolean isGalleryUrl(String url) {
        return url.contains("/zdjecia/");
    }
}
