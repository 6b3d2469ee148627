/*
 * Turns an article page into ArticleData. parse reads the title from the h2 header and then calls
 * parseLead. parseLead cuts out the section between the bold lead div and the sources div and
 * splits it into video, tweet and photo blocks, in that order. It then strips leftover markup from
 * the remaining text and drops blocks that render empty. Each splitter takes a block list and
 * returns a new one, so they chain without shared state. A missing title or lead throws
 * RuntimeException, while comments and related links come back as empty lists.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has no fields, and every pattern is compiled inside the call that uses it, so one instance can
 * parse any number of pages.
 */
public class Konkret24ArticleParser {

    // Cuts each text block around embedded players and turns every player into a video block.
    private ArrayList<ContentBlock> parseVideoBlocks(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                String blockString = ((TextBlock) block).getText();
                // Without DOTALL, (.*?) does not cross line breaks, so a player spread over
                // several lines is left as text. The match also consumes the opening div of the
                // next text section, so that tag stays in the player element.
                Pattern p = Pattern.compile(Pattern.quote("<div class=\"player\">") + "(.*?)" + Pattern.quote("<div class=\"article-content__inner-texts article-content__inner-texts--text\">"));
                Matcher m = p.matcher(blockString);
                StringBuilder sb = new StringBuilder();
                // beginIndex marks the end of the previous match, so the text between two players
                // is copied exactly once and in order.
                int beginIndex = 0;
                while(m.find()) {
                    String group = m.group();
                    // Each match is wrapped in markers on both sides, so after the split it stands
                    // alone as one element and can be recognised by its prefix.
                    sb.append(blockString.substring(beginIndex, m.start())).append("___SPLIT_CONTENT_HERE___").append(group).append("___SPLIT_CONTENT_HERE___");
                    beginIndex = m.end();
                }
                // Appends the tail after the last match. When nothing matched, this is the whole
                // text, and the block comes back as one TextBlock with the same text.
                sb.append(blockString.substring(beginIndex, blockString.length()));
                // String.split drops trailing empty strings but keeps a leading one, so a player
                // at the very start leaves an empty first element. That element becomes an empty
                // TextBlock, which only removeEmptyBlocks later drops.
                String[] elements = sb.toString().split("___SPLIT_CONTENT_HERE___");
                for (String e : elements) {
                    // A player missing its title, image or 720p source is dropped entirely; it is
                    // not kept as text.
                    if (e.startsWith("<div class=\"player\">")) {
                        Pattern pTitle = Pattern.compile(Pattern.quote("<span class=\"article-content__inner-texts--video__title\">") + "(.*?)" + Pattern.quote("</span>"));
                        Matcher mTitle = pTitle.matcher(e);
                        if (mTitle.find()) {
                            // The first img src inside the player is passed to VideoBlock as its
                            // image URL.
                            Pattern pUrl = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("\""));
                            Matcher mUrl = pUrl.matcher(e);
                            if (mUrl.find()) {
                                // The sources sit in an HTML-escaped JSON attribute, so &quot;
                                // stands for a quote. Only the 720p entry is read.
                                Pattern pVideo = Pattern.compile(Pattern.quote("720p&quot;:&quot;") + "(.*?)" + Pattern.quote("&quot;"));
                                Matcher mVideo = pVideo.matcher(e);
                                if (mVideo.find()) {
                                    // Decoding twice handles doubly escaped text, e.g.
                                    // "&amp;quot;" becomes "&quot;" and then a plain quote.
                                    String title = Html.fromHtml(Html.fromHtml(mTitle.group(1)).toString()).toString();
                                    String url = mUrl.group(1);
                                    // Keeps everything before the last '?'; an image URL without a
                                    // query string is kept whole.
                                    if (url.contains("?"))
                                        url = url.substring(0, url.lastIndexOf('?'));
                                    // The captured source is used as it stands; any entity inside
                                    // it, such as &amp;, is not decoded.
                                    String videoUrl = mVideo.group(1);
                                    ContentBlock vb = new VideoBlock(title, url, videoUrl);
                                    result.add(vb);
                                }
                            }
                        }
                    } else {
                        result.add(new TextBlock(e));
                    }
                }
            } else {
                // Blocks made by an earlier pass keep their place in the output list.
                result.add(block);
            }
        }
        return result;
    }

    private String parseTitle(String html) {
        // Only a null result from extractBetween leads to the throw below; an empty string still
        // decodes to an empty title.
        String title = TextExtractor.extractBetween(html, "<h2 class=\"article-content__title\">", "</h2>");
        if (title != null) {
            return Html.fromHtml(Html.fromHtml(title).toString()).toString();
        } else {
            // Missing title markup aborts the whole parse.
            throw new RuntimeException();
        }
    }

    private ArrayList<ContentBlock> parseLead(String url, String html) {
        String leadHtml = TextExtractor.extractBetween(html, "<div class=\"article-content__lead article-content--bold\">", "<div class=\"article-content__sources\">");
        if (leadHtml != null) {
            ArrayList<ContentBlock> leadList = new ArrayList<ContentBlock>();
            // The whole lead section starts as a single TextBlock, which the passes below cut into
            // mixed blocks.
            leadList.add(new TextBlock(leadHtml));
            // Each pass splits only TextBlocks and passes other blocks through unchanged, so the
            // order decides which markup is claimed first.
            leadList = parseVideoBlocks(leadList);
            leadList = parseTwitterBlocks(leadList);
            leadList = parsePhotoBlocks(leadList);
            // setText changes each TextBlock in place, so leadList already holds the cleaned text
            // when it is filtered.
            for (ContentBlock block : leadList) {
                if (block instanceof TextBlock) {
                    TextBlock tb = (TextBlock) block;
                    // The <p><figure> rule must run before the bare <figure> rule, or the wrapping
                    // paragraph would be left behind. None of these patterns cross line breaks.
                    // Headings are rendered as bold.
                    tb.setText(tb.getText().replaceAll("<p><figure.*?figure></p>", "")
                            .replaceAll("<figure.*?figure>", "")
                            .replaceAll("<aside.*?</aside>", "")
                            .replaceAll("<span.*?</span>", "")
                            .replaceAll("<strong><a[^>]*>", "")
                            .replaceAll("</a></strong>", "")
                            .replaceAll("<em></em>", "")
                            .replaceAll("<p>\\s*?</p>", "")
                            .replaceAll("<p></p>", "")
                            .replaceAll("<a[^>]*>", "")
                            .replaceAll("</a>", "")
                            .replaceAll("<h1>", "<b>")
                            .replaceAll("<h1 ", "<b ")
                            .replaceAll("</h1>", "</b>")
                            .replaceAll("<h2>", "<b>")
                            .replaceAll("<h2 ", "<b ")
                            .replaceAll("</h2>", "</b>")
                            .replaceAll("<h3>", "<b>")
                            .replaceAll("<h3 ", "<b ")
                            .replaceAll("</h3>", "</b>"));
                }
            }
            // Filtering comes after the cleanup because removing figures, spans and links can
            // leave a block that holds only whitespace or empty tags.
            return removeEmptyBlocks(leadList);
        } else {
            // Missing lead markup aborts the whole parse, just as a missing title does.
            throw new RuntimeException();
        }
    }

    /**
     * Uses the same cut-and-split scheme as parseVideoBlocks, keyed on twitter blockquotes. Each
     * tweet is replaced by a TwitterBlock that holds only its numeric status id, and the rest of
     * the blockquote is discarded.
     */
    private ArrayList<ContentBlock> parseTwitterBlocks(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                String blockString = ((TextBlock) block).getText();
                Pattern p = Pattern.compile(Pattern.quote("<blockquote class=\"twitter") + "(.*?)" + Pattern.quote("</blockquote>"));
                Matcher m = p.matcher(blockString);
                StringBuilder sb = new StringBuilder();
                int beginIndex = 0;
                while(m.find()) {
                    String group = m.group();
                    sb.append(blockString.substring(beginIndex, m.start())).append("___SPLIT_CONTENT_HERE___").append(group).append("___SPLIT_CONTENT_HERE___");
                    beginIndex = m.end();
                }
                sb.append(blockString.substring(beginIndex, blockString.length()));
                String[] elements = sb.toString().split("___SPLIT_CONTENT_HERE___");
                for (String e : elements) {
                    if (e.startsWith("<blockquote class=\"twitter")) {
                        // The lazy group stops at the first non-digit, e.g. "/status/123456?s=20"
                        // gives 123456. Digits that run to the end of the element do not match.
                        Pattern pStatusId = Pattern.compile(Pattern.quote("/status/") + "(.*?)\\D");
                        Matcher mStatusId = pStatusId.matcher(e);
                        // A tweet with no "/status/" followed by a non-digit is dropped, and it is
                        // not kept as text.
                        if (mStatusId.find()) {
                            // parseLong throws NumberFormatException when the group is empty, e.g.
                            // "/status/?", or too long for a long. That exception aborts the whole
                            // parse.
                            long statusId = Long.parseLong(mStatusId.group(1));
                            TwitterBlock tb = new TwitterBlock(statusId);
                            result.add(tb);
                        }
                    } else {
                        result.add(new TextBlock(e));
                    }
                }
            } else {
                result.add(block);
            }
        }
        return result;
    }

    private ArrayList<Comment> parseComments(String html) {
        return new ArrayList<Comment>();
    }

    private ArrayList<ArticleLink> parseRelated(String url, String html) {
        return new ArrayList<ArticleLink>();
    }

    /**
     * Uses the same scheme for photo figures. A figure needs both an alt attribute and an img src;
     * otherwise it is dropped, and its caption is not kept as text.
     */
    private ArrayList<ContentBlock> parsePhotoBlocks(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                String blockString = ((TextBlock) block).getText();
                // Only a figure that ends with the caption closing tag directly before </figure>
                // is matched. Any other photo figure stays as text, and parseLead's <figure>
                // removal then strips it if it lies on one line.
                Pattern p = Pattern.compile(Pattern.quote("<figure class=\"photo-figure") + "(.*?)" + Pattern.quote("</figcaption></figure>"));
                Matcher m = p.matcher(blockString);
                StringBuilder sb = new StringBuilder();
                int beginIndex = 0;
                while(m.find()) {
                    String group = m.group();
                    sb.append(blockString.substring(beginIndex, m.start())).append("___SPLIT_CONTENT_HERE___").append(group).append("___SPLIT_CONTENT_HERE___");
                    beginIndex = m.end();
                }
                sb.append(blockString.substring(beginIndex, blockString.length()));
                String[] elements = sb.toString().split("___SPLIT_CONTENT_HERE___");
                for (String e : elements) {
                    if (e.startsWith("<figure class=\"photo-figure")) {
                        // The first alt attribute anywhere in the figure becomes the caption,
                        // decoded twice like the title.
                        Pattern pAlt = Pattern.compile(Pattern.quote("alt=\"") + "(.*?)" + Pattern.quote("\""));
                        Matcher mAlt = pAlt.matcher(e);
                        if (mAlt.find()) {
                            Pattern pUrl = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("\""));
                            Matcher mUrl = pUrl.matcher(e);
                            if (mUrl.find()) {
                                String alt = Html.fromHtml(Html.fromHtml(mAlt.group(1)).toString()).toString();
                                // Unlike the video image URL, the photo URL keeps its query
                                // string.
                                String url = mUrl.group(1);
                                // The ratio is height over width and defaults to 16:9. With
                                // srcw=1280&srch=720& it is 720/1280 = 0.5625. Both parameters
                                // must be present and followed by '&', or the default stays.
                                float ratio = 9.0f/16.0f;
                                Pattern pSrcw = Pattern.compile(Pattern.quote("srcw=") + "(.*?)" + Pattern.quote("&"));
                                Matcher mSrcw = pSrcw.matcher(e);
                                Pattern pSrch = Pattern.compile(Pattern.quote("srch=") + "(.*?)" + Pattern.quote("&"));
                                Matcher mSrch = pSrch.matcher(e);
                                if (mSrcw.find() && mSrch.find()) {
                                    // parseInt throws on a value that is not a number, which
                                    // aborts the parse. Float division does not throw: srcw=0
                                    // gives Infinity, or NaN when srch is also 0.
                                    int srcWidth = Integer.parseInt(mSrcw.group(1));
                                    int srcHeight = Integer.parseInt(mSrch.group(1));
                                    ratio = srcHeight / (float)srcWidth;
                                }
                                PhotoBlock pb = new PhotoBlock(alt, url, ratio);
                                result.add(pb);
                            }
                        }
                    } else {
                        result.add(new TextBlock(e));
                    }
                }
            } else {
                result.add(block);
            }
        }
        return result;
    }

    /**
     * Builds a new list, so the list passed in is left unchanged.
     */
    private ArrayList<ContentBlock> removeEmptyBlocks(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
        for (ContentBlock block : blocks) {
            // Only text blocks whose visible text is empty or whitespace are removed; video, tweet
            // and photo blocks are always kept.
            if (block instanceof TextBlock && Html.fromHtml(((TextBlock) block).getText()).toString().trim().isEmpty()) {
                continue;
            }
            result.add(block);
        }
        return result;
    }

    /**
     * The title is read first, so a page without the title header throws before the lead is
     * searched. The first two ArticleData arguments are always empty strings here.
     */
    public ArticleData parse(String url, String html) {
        String title = parseTitle(html);
        ArrayList<ContentBlock> lead = parseLead(url, html);
        ArrayList<Comment> comments = parseComments(html);
        ArrayList<ArticleLink> related = parseRelated(url, html);

        return new ArticleData("", "", title, lead, comments, related, url);
    }

    public boolean isKonkret24Url(String url) {
        // Plain substring test, so the text may appear anywhere in the URL, including path or
        // query.
        return url.contains("konkret24.tvn24");
    }

}
