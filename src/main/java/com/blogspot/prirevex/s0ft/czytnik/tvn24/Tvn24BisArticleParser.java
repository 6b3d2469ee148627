/*
 * Turns a downloaded article page into ArticleData with regular expressions and substring cuts
 * instead of an HTML parser. parseArticle runs separate extractors over the same page text. Title,
 * publish time and body throw RuntimeException when their markers are missing, while the video
 * URL, forum posts and related links fall back to "" or empty lists. The body starts as one
 * TextBlock and goes through a chain of split passes. Each pass builds a new list, cuts matching
 * embeds out of text blocks into typed blocks and keeps everything else in order. Leftover markup
 * is then stripped from the text blocks, and blocks with no visible text are removed.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class has no fields, so one instance can parse many pages, and every Pattern is compiled
 * anew on each call.
 */
public class Tvn24BisArticleParser {


    /**
     * Replaces Instagram blockquotes inside TextBlocks with InstagramBlocks and keeps the text
     * around them as TextBlocks. Non-text blocks pass through in their original position.
     */
    private ArrayList<ContentBlock> splitInstagramBlocks(String instagramScriptUrl, ArrayList<ContentBlock> contentBlocks) {
        // The input list is only read and its TextBlocks are left unchanged. Surviving text is
        // wrapped in new TextBlocks.
        ArrayList<ContentBlock> newContentBlocks = new ArrayList<ContentBlock>();
        for (ContentBlock contentBlock : contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                String htmlFragment = ((TextBlock) contentBlock).getText();
                {
                    // Without DOTALL, '.' does not match line terminators, so an embed that spans
                    // lines is not matched and stays in the text. The lazy group ends at the first
                    // "</blockquote>" after the opening tag.
                    Pattern pattern = Pattern.compile(Pattern.quote("<blockquote class=\"instagram-media") + "(.*?)" + Pattern.quote("</blockquote>"));
                    Matcher matcher = pattern.matcher(htmlFragment);
                    // The builder rebuilds the fragment with a marker around each match, and the
                    // matched text is copied unchanged.
                    StringBuilder insertedSeparators = new StringBuilder();
                    // pos is the end of the last match, so each stretch of text between matches is
                    // copied exactly once and in order.
                    int pos = 0;
                    while (matcher.find()) {
                        // start() to end() covers the whole match, opening and closing tags
                        // included, so each embed keeps its full markup.
                        String quotedHtml = htmlFragment.substring(matcher.start(), matcher.end());
                        insertedSeparators.append(htmlFragment.substring(pos, matcher.start()));
                        // The marker goes on both sides of each match, so split() returns text,
                        // embed, text in source order. Leading empty fragments become empty
                        // TextBlocks, and removeEmptyBlocks drops them later. split() already
                        // discards trailing empty ones.
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        insertedSeparators.append(quotedHtml);
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        pos = matcher.end();
                    }
                    // The tail after the last match is appended here. With no match at all, the
                    // fragment is copied whole and split returns it as a single element. For
                    // "a<blockquote class="instagram-media">x</blockquote>b" the builder holds
                    // "a", marker, the blockquote, marker, "b", and that splits into exactly those
                    // three parts.
                    insertedSeparators.append(htmlFragment.substring(pos, htmlFragment.length()));
                    // The marker has only letters and underscores, so split's regex matches it
                    // literally. An empty fragment still yields one empty string and so one empty
                    // TextBlock.
                    String[] contentFragmentsWithQuotes = insertedSeparators.toString().split("___SPLIT_CONTENT_HERE___");
                    for (String contentFragmentWithInstagram : contentFragmentsWithQuotes) {
                        if (contentFragmentWithInstagram.startsWith("<blockquote class=\"instagram-media")) {
                            // The script is loaded from the app's bundled assets, not fetched from
                            // the network.
                            contentFragmentWithInstagram = contentFragmentWithInstagram + "<script defer=\"defer\" src=\"file:///android_asset/instagram.js\" type=\"text/javascript\"></script>";
                            // parseArticleBody passes articlePage as instagramScriptUrl, so the
                            // block receives the article's page address here.
                            newContentBlocks.add(new InstagramBlock(instagramScriptUrl, contentFragmentWithInstagram));
                        } else {
                            newContentBlocks.add(new TextBlock(contentFragmentWithInstagram));
                        }
                    }
                }
            } else {
                // Blocks made by earlier passes are copied unchanged at their place in the
                // sequence.
                newContentBlocks.add(contentBlock);
            }
        }
        // An empty input list gives an empty result.
        return newContentBlocks;
    }

    /**
     * An "<article class=\"photo\">" fragment becomes a PhotoBlock only if it has both a title
     * span and a data-src. Otherwise it is dropped outright and not kept as text.
     */
    private ArrayList<ContentBlock> splitPhotoBlocks(ArrayList<ContentBlock> contentBlocks) {
        // Uses the same marker scheme as the Instagram pass: matches are fenced by the marker, the
        // text is split, and each part is sorted by its opening text.
        ArrayList<ContentBlock> newContentBlocks = new ArrayList<ContentBlock>();
        for (ContentBlock contentBlock : contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                String htmlFragment = ((TextBlock)contentBlock).getText();
                {
                    // Like the other split patterns, this one has no DOTALL, so only a photo
                    // article written on one line is matched. The lazy group ends at the first
                    // "</article>".
                    Pattern pattern = Pattern.compile(Pattern.quote("<article class=\"photo\">") + "(.*?)" + Pattern.quote("</article>"));
                    Matcher matcher = pattern.matcher(htmlFragment);
                    StringBuilder insertedSeparators = new StringBuilder();
                    int pos = 0;
                    while (matcher.find()) {
                        String quotedHtml = htmlFragment.substring(matcher.start(), matcher.end());
                        insertedSeparators.append(htmlFragment.substring(pos, matcher.start()));
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        insertedSeparators.append(quotedHtml);
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        pos = matcher.end();
                    }
                    insertedSeparators.append(htmlFragment.substring(pos, htmlFragment.length()));
                    String[] contentFragmentsWithQuotes = insertedSeparators.toString().split("___SPLIT_CONTENT_HERE___");
                    for (String contentFragmentWithPhoto : contentFragmentsWithQuotes) {
                        // A fragment counts as a photo only when it starts with the opening tag,
                        // and every fragment cut out above does.
                        if (contentFragmentWithPhoto.startsWith("<article class=\"photo\">")) {
                            {
                                Pattern titlePattern = Pattern.compile(Pattern.quote("<span class=\"title\">") + "(.*?)" + Pattern.quote("</span>"));
                                Matcher titleMatcher = titlePattern.matcher(contentFragmentWithPhoto);
                                // Only the first title span in the fragment is used, and the
                                // data-src search below runs only once a title is found.
                                if (titleMatcher.find()) {
                                    {
                                        // The first data-src anywhere in the fragment becomes the
                                        // photo URL, not only one after the title.
                                        Pattern urlPattern = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\""));
                                        Matcher urlMatcher = urlPattern.matcher(contentFragmentWithPhoto);
                                        if (urlMatcher.find()) {
                                            // group(1) excludes the span tags. Decoding happens
                                            // before the trim, so whitespace produced by entities
                                            // is trimmed as well.
                                            String title = titleMatcher.group(1);
                                            // Decoding twice turns double-escaped entities into
                                            // plain text, for example "&amp;quot;" to "&quot;" to
                                            // a quote mark.
                                            title = Html.fromHtml(Html.fromHtml(title).toString()).toString().trim();
                                            String photoUrl = urlMatcher.group(1);
                                            // The query string is cut at the last '?', so
                                            // "a.jpg?w=640" becomes "a.jpg". A URL with no '?' is
                                            // kept as it is.
                                            int paramStartPos = photoUrl.lastIndexOf('?');
                                            if (paramStartPos != -1)
                                                photoUrl = photoUrl.substring(0, paramStartPos);
                                            // The 16:9 default is used unless both srcw and srch
                                            // are found.
                                            float heightPerWidth = 9.0f/16.0f;
                                            {
                                                // Each value is read up to the next '&', and the
                                                // search covers the whole fragment.
                                                // "srcw=640&srch=360&" gives 360/640 = 0.5625. A
                                                // non-numeric value makes Integer.parseInt throw out
                                                // of parseArticle.
                                                Pattern widthPattern = Pattern.compile(Pattern.quote("srcw=") + "(.*?)" + Pattern.quote("&"));
                                                Matcher widthMatcher = widthPattern.matcher(contentFragmentWithPhoto);
                                                Pattern heightPattern = Pattern.compile(Pattern.quote("srch=") + "(.*?)" + Pattern.quote("&"));
                                                Matcher heightMatcher = heightPattern.matcher(contentFragmentWithPhoto);
                                                // The && short-circuits, so srch is searched only
                                                // after srcw is found, and each takes its first
                                                // occurrence in the fragment.
                                                if (widthMatcher.find() && heightMatcher.find()) {
                                                    float width = Integer.parseInt(widthMatcher.group(1));
                                                    float height = Integer.parseInt(heightMatcher.group(1));
                                                    // Float division never throws here: a srcw of 0
                                                    // gives an infinite ratio, or NaN when srch is also
                                                    // 0.
                                                    heightPerWidth = height / width;
                                                }
                                            }
                                            newContentBlocks.add(new PhotoBlock(title, photoUrl, heightPerWidth));
                                        }
                                    }
                                }
                            }
                        } else {
                            // Text around photos becomes a new TextBlock. It is empty when two
                            // photos are adjacent or a photo starts the fragment.
                            newContentBlocks.add(new TextBlock(contentFragmentWithPhoto));
                        }
                    }
                }
            } else {
                newContentBlocks.add(contentBlock);
            }
        }
        return newContentBlocks;
    }

    /**
     * Returns the first data-src between the videoPlayer div and the lead paragraph. Returns ""
     * when there is none, so a page without video is not an error.
     */
    private String extractVideoUrl(String htmlText) {
        {
            // The lazy group runs from the videoPlayer div to the first lead paragraph after it.
            // Without DOTALL both must be on one line, or no URL is found.
            Pattern pattern = Pattern.compile(Pattern.quote("<div class=\"videoPlayer") + "(.*?)" + Pattern.quote("<p class=\"lead\">"));
            Matcher matcher = pattern.matcher(htmlText);
            if (matcher.find()) {
                // group(1) lies strictly between the two markers, so data-src values outside that
                // span are never seen.
                String videoData = matcher.group(1);
                {
                    Pattern dataUrlPattern = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\""));
                    Matcher dataUrlMatcher = dataUrlPattern.matcher(videoData);
                    if (dataUrlMatcher.find()) {
                        return dataUrlMatcher.group(1);
                    }
                }
            }
        }
        // Reached when either the span or a data-src inside it is missing.
        return "";
    }

    /**
     * The body runs from the lead paragraph to the footer div. If either marker is missing, the
     * null from extractBetween becomes a RuntimeException.
     */
    private ArrayList<ContentBlock> parseArticleBody(String articlePage, String htmlText) {

        String articleHTML = TextExtractor.extractBetween(htmlText, "<p class=\"lead\">", "<div class=\"footer\">");
        if (articleHTML == null)
            throw new RuntimeException();

        ArrayList<ContentBlock> contentBlocks = new ArrayList<ContentBlock>();
        // The whole body starts as one TextBlock so the first split pass has text to cut.
        contentBlocks.add(new TextBlock(articleHTML));

        // Cut embedded media out of the text first, then strip leftover markup from the remaining text blocks
        contentBlocks = splitTwitterBlocks(splitVideoBlocks(splitPhotoBlocks(contentBlocks)));
        // Each split pass only looks inside TextBlocks, so a fragment taken out by an earlier pass
        // is never examined again. Photo and video blocks must be extracted before the cleanup
        // below, which deletes every remaining <article> element.
        contentBlocks = splitInstagramBlocks(articlePage, contentBlocks);
        // Quote blockquotes carry a class that neither the Twitter opening nor the Instagram
        // opening matches, so they reach this last pass still inside text. Given the nesting
        // above, the full order is photo, video, Twitter, Instagram, quote.
        contentBlocks = splitQuoteBlocks(contentBlocks);

        // setText changes each TextBlock in place, so no new list is built here. The blocks
        // changed are the ones the split passes created.
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock textBlock = (TextBlock)contentBlock;
                String text = textBlock.getText();

                // Asides, articles and figures still present after the split passes are removed
                // together with their content.
                text = text.replaceAll("<aside.*?aside>", "");
                // These patterns have no DOTALL either, so an element broken across lines is not
                // removed.
                text = text.replaceAll("<article.*?article>", "");
                // The paragraph-wrapped figure goes first, so its paragraph is removed with it
                // instead of being left behind as an empty pair.
                text = text.replaceAll("<p><figure.*?figure></p>", "");
                text = text.replaceAll("<figure.*?figure>", "");
                // An emphasized bold run is removed together with its content, not just unwrapped.
                text = text.replaceAll("<em><strong.*?strong></em>", "");
                // Links are unwrapped and their text kept. The strong-wrapped form goes first, so
                // its <strong> pair is removed along with the link tags.
                text = text.replaceAll("<strong><a[^>]*>", "");
                text = text.replaceAll("</a></strong>", "");
                text = text.replaceAll("<a[^>]*>", "");
                text = text.replaceAll("</a>", "");
                // Bold runs that start with these uppercase words are removed along with
                // everything up to the closing tag.
                text = text.replaceAll("<strong>CZYTAJ.*?</strong>", "");
                text = text.replaceAll("<strong>ZOBACZ.*?</strong>", "");
                text = text.replaceAll("<strong>OGL\u0104DAJ.*?</strong>", "");
                text = text.replaceAll("<strong>SPRAWD\u0179.*?</strong>", "");
                text = text.replaceAll("<b>CZYTAJ.*?</b>", "");
                text = text.replaceAll("<b>ZOBACZ.*?</b>", "");
                text = text.replaceAll("<b>OGL\u0104DAJ.*?</b>", "");
                text = text.replaceAll("<b>SPRAWD\u0179.*?</b>", "");
                // Runs after the removals above, because those can leave paragraphs empty or
                // holding only whitespace.
                text = text.replaceAll("<p>\\s*?</p>", "");
                text = text.replaceAll("<p></p>", "");
                // Headings become bold. The "<hN " forms cover opening tags that carry attributes,
                // and those attributes are kept on the <b>.
                text = text.replaceAll("<h1>", "<b>");
                text = text.replaceAll("<h1 ", "<b ");
                text = text.replaceAll("</h1>", "</b>");
                text = text.replaceAll("<h2>", "<b>");
                text = text.replaceAll("<h2 ", "<b ");
                text = text.replaceAll("</h2>", "</b>");
                text = text.replaceAll("<h3>", "<b>");
                text = text.replaceAll("<h3 ", "<b ");
                text = text.replaceAll("</h3>", "</b>");
                text = text.trim();
                // setText writes the result back. Without it the replacements above would stay in
                // the local string only.
                textBlock.setText(text);
            }
        }

        // Cleanup can leave text blocks with no visible text, and those are dropped here.
        return removeEmptyBlocks(contentBlocks);
    }

    /**
     * A video fragment becomes a VideoBlock only if it has an alt title, a data-src thumbnail and
     * a data-src after the videoPlayer div. Otherwise the fragment is dropped.
     */
    private ArrayList<ContentBlock> splitVideoBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> newContentBlocks = new ArrayList<ContentBlock>();
        for (ContentBlock contentBlock : contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                String htmlFragment = ((TextBlock) contentBlock).getText();
                {
                    // The prefix ends after the class value's closing quote, so more attributes
                    // may follow, but the class must be exactly "video". Without DOTALL, a video
                    // article that spans lines stays in the text.
                    Pattern pattern = Pattern.compile(Pattern.quote("<article class=\"video\"") + "(.*?)" + Pattern.quote("</article>"));
                    Matcher matcher = pattern.matcher(htmlFragment);
                    StringBuilder insertedSeparators = new StringBuilder();
                    int pos = 0;
                    while (matcher.find()) {
                        String quotedHtml = htmlFragment.substring(matcher.start(), matcher.end());
                        insertedSeparators.append(htmlFragment.substring(pos, matcher.start()));
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        insertedSeparators.append(quotedHtml);
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        pos = matcher.end();
                    }
                    insertedSeparators.append(htmlFragment.substring(pos, htmlFragment.length()));
                    String[] contentFragmentsWithQuotes = insertedSeparators.toString().split("___SPLIT_CONTENT_HERE___");
                    for (String contentFragmentWithVideo : contentFragmentsWithQuotes) {
                        if (contentFragmentWithVideo.startsWith("<article class=\"video\"")) {
                            {
                                // The first alt attribute in the fragment becomes the title.
                                Pattern titlePattern = Pattern.compile(Pattern.quote("alt=\"") + "(.*?)" + Pattern.quote("\""));
                                Matcher titleMatcher = titlePattern.matcher(contentFragmentWithVideo);
                                if (titleMatcher.find()) {
                                    {
                                        // The first data-src anywhere in the fragment is taken as
                                        // the thumbnail, even when it lies inside the player div.
                                        Pattern thumbPattern = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\""));
                                        Matcher thumbMatcher = thumbPattern.matcher(contentFragmentWithVideo);
                                        if (thumbMatcher.find()) {
                                            {
                                                // The same pattern as the thumbnail's, but it
                                                // searches only from the videoPlayer div onward.
                                                // That way it finds the player URL, not the first
                                                // data-src in the fragment. Without that div
                                                // nothing is searched and the fragment is dropped.
                                                Pattern urlPattern = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\""));
                                                int playerPos = contentFragmentWithVideo.indexOf("<div class=\"videoPlayer");
                                                Matcher urlMatcher = urlPattern.matcher(playerPos == -1 ? "" : contentFragmentWithVideo.substring(playerPos));
                                                if (urlMatcher.find()) {

                                                    String title = titleMatcher.group(1);
                                                    // Decoded twice like the photo title, but not
                                                    // trimmed.
                                                    title = Html.fromHtml(Html.fromHtml(title).toString()).toString();
                                                    String thumbUrl = thumbMatcher.group(1);
                                                    // This is the same query cut as for the photo URL.
                                                    // The player URL below keeps its query string.
                                                    int paramStartPos = thumbUrl.lastIndexOf('?');
                                                    if (paramStartPos != -1)
                                                        thumbUrl = thumbUrl.substring(0, paramStartPos);
                                                    String url = urlMatcher.group(1);
                                                    newContentBlocks.add(new VideoBlock(title, thumbUrl, url));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            newContentBlocks.add(new TextBlock(contentFragmentWithVideo));
                        }
                    }
                }
            } else {
                newContentBlocks.add(contentBlock);
            }
        }
        return newContentBlocks;
    }

    /**
     * Expects the title h1 right after "</div>" and four spaces, and throws if it is absent. After
     * decoding, everything up to the first '>' is cut. When there is no '>', indexOf gives -1, the
     * substring starts at 0 and the whole text is kept.
     */
    private String extractTitle(String htmlText) {
        // Without DOTALL, a title whose h1 content holds a line break is not matched either, and
        // the method throws.
        Pattern pattern = Pattern.compile(Pattern.quote("</div>    <h1>") + "(.*?)" + Pattern.quote("</h1>"));
        Matcher matcher = pattern.matcher(htmlText);
        if (!matcher.find())
            throw new RuntimeException();
        // "<br />" is removed before the first decode, so these breaks add no newline to the
        // title.
        String tmp = Html.fromHtml(matcher.group(1).replaceAll("<br />", "")).toString();
        int startPos = tmp.indexOf(">");
        tmp = tmp.substring(startPos + 1).trim();
        // The second decode turns entities left by the first into characters, for example
        // "&amp;amp;" to "&amp;" to "&".
        return Html.fromHtml(tmp).toString();
    }

    /**
     * Turns each related aside into an ArticleLink. An aside is skipped if it contains a video
     * article or lacks a title, data-src or href.
     */
    private ArrayList<ArticleLink> parseRelatedLinks(String articlePage, String htmlText) {
        // Each related aside is matched across the whole page, not just the body. Lazy matching
        // ends it at the first "</aside>".
        Pattern pattern = Pattern.compile(Pattern.quote("<aside class=\"related") + "(.*?)" + Pattern.quote("</aside>"));
        Matcher matcher = pattern.matcher(htmlText);
        ArrayList<ArticleLink> links = new ArrayList<ArticleLink>();
        while (matcher.find()) {
            // group() is the whole aside including its tags, so the searches below see every
            // attribute in it.
            String linkHTML = matcher.group();
            if (linkHTML.contains("<article class=\"video\"")) {
                continue;
            }
            // title, data-src and href each take their first occurrence inside the aside, so the
            // order of the markup decides which values end up together.
            String title = "";
            {
                Pattern titlePattern = Pattern.compile(Pattern.quote("title=\"") + "(.*?)" + Pattern.quote("\""));
                Matcher titleMatcher = titlePattern.matcher(linkHTML);
                if (titleMatcher.find()) {
                    title = titleMatcher.group(1);
                } else {
                    continue;
                }
            }
            String imageUrl = "";
            {
                Pattern pattern2 = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\""));
                Matcher matcher2 = pattern2.matcher(linkHTML);
                if (matcher2.find()) {
                    imageUrl = matcher2.group(1);
                } else {
                    continue;
                }
            }
            String url = "";
            {
                Pattern pattern2 = Pattern.compile(Pattern.quote("href=\"") + "(.*?)" + Pattern.quote("\""));
                Matcher matcher2 = pattern2.matcher(linkHTML);
                if (matcher2.find()) {
                    url = matcher2.group(1);
                } else {
                    continue;
                }
            }
            // Decoded twice like the other titles, and only after all three values are found.
            title = Html.fromHtml(Html.fromHtml(title).toString()).toString();
            // This is the same query cut as for the photo and thumbnail URLs.
            int paramStartPos = imageUrl.lastIndexOf('?');
            if (paramStartPos != -1)
                imageUrl = imageUrl.substring(0, paramStartPos);
            // A path starting with "/" is resolved by keeping articlePage up to and including its
            // last ".pl" and appending the path. Other URLs pass unchanged.
            if (url.startsWith("/")) {
                url = articlePage.substring(0, articlePage.lastIndexOf(".pl") + 3) + url;
            }
            // Links keep their page order.
            links.add(new ArticleLink(title, imageUrl, url));
        }
        // The list is empty when the page has no usable related asides.
        return links;
    }

    /**
     * A tweet blockquote becomes a TwitterBlock with its numeric status id. A blockquote without
     * "/status/" is dropped.
     */
    private ArrayList<ContentBlock> splitTwitterBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> newContentBlocks = new ArrayList<ContentBlock>();
        for (ContentBlock contentBlock : contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                String htmlFragment = ((TextBlock)contentBlock).getText();
                {
                    // The prefix needs the class only to begin with "twitter", so longer class
                    // values match too.
                    Pattern pattern = Pattern.compile(Pattern.quote("<blockquote class=\"twitter") + "(.*?)" + Pattern.quote("</blockquote>"));
                    Matcher matcher = pattern.matcher(htmlFragment);
                    StringBuilder insertedSeparators = new StringBuilder();
                    int pos = 0;
                    while (matcher.find()) {
                        String quotedHtml = htmlFragment.substring(matcher.start(), matcher.end());
                        insertedSeparators.append(htmlFragment.substring(pos, matcher.start()));
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        insertedSeparators.append(quotedHtml);
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        pos = matcher.end();
                    }
                    insertedSeparators.append(htmlFragment.substring(pos, htmlFragment.length()));
                    String[] contentFragmentsWithQuotes = insertedSeparators.toString().split("___SPLIT_CONTENT_HERE___");
                    for (String contentFragmentWithTwitter : contentFragmentsWithQuotes) {
                        if (contentFragmentWithTwitter.startsWith("<blockquote class=\"twitter")) {
                            {
                                // The lazy group stops right before the first non-digit, so
                                // "/status/123?s=1" captures "123". If a non-digit follows
                                // "/status/" immediately, the group is empty and Long.parseLong
                                // throws.
                                Pattern statusPattern = Pattern.compile(Pattern.quote("/status/") + "(.*?)\\D");
                                Matcher statusMatcher = statusPattern.matcher(contentFragmentWithTwitter);
                                if (statusMatcher.find()) {
                                    {
                                        String status = statusMatcher.group(1);
                                        // A status too large for a long makes parseLong throw
                                        // NumberFormatException, which also leaves parseArticle.
                                        newContentBlocks.add(new TwitterBlock(Long.parseLong(status)));
                                    }
                                }
                            }
                        } else {
                            newContentBlocks.add(new TextBlock(contentFragmentWithTwitter));
                        }
                    }
                }
            } else {
                newContentBlocks.add(contentBlock);
            }
        }
        return newContentBlocks;
    }

    /**
     * Returns the text after the first '>' inside the time element, which skips the opening tag's
     * attributes. "<time datetime=\"x\">12:00</time>" gives "12:00". Throws when there is no time
     * element.
     */
    private String extractPublishTime(String htmlText) {
        Pattern pattern = Pattern.compile(Pattern.quote("<time") + "(.*?)" + Pattern.quote("</time>"));
        Matcher matcher = pattern.matcher(htmlText);
        if (!matcher.find())
            throw new RuntimeException();
        // Line breaks are removed first. The time text is trimmed but not decoded, so entities
        // stay as written.
        String tmp = matcher.group(1).replaceAll("<br />", "");
        // If the group has no '>', indexOf gives -1 and the whole group is kept.
        int startPos = tmp.indexOf(">");
        tmp = tmp.substring(startPos + 1).trim();
        return tmp;
    }

    /**
     * A quote becomes a QuoteBlock with trimmed author and content HTML. If either the author span
     * or the content div is missing, continue skips the fragment and it is lost.
     */
    private ArrayList<ContentBlock> splitQuoteBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> newContentBlocks = new ArrayList<ContentBlock>();
        for (ContentBlock contentBlock : contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                String htmlFragment = ((TextBlock) contentBlock).getText();
                {
                    // The lazy group ends at the first "</blockquote>", so a blockquote nested
                    // inside the quote ends it early.
                    Pattern pattern = Pattern.compile(Pattern.quote("<blockquote class=\"relatedObject customBlockquote") + "(.*?)" + Pattern.quote("</blockquote>"));
                    Matcher matcher = pattern.matcher(htmlFragment);
                    StringBuilder insertedSeparators = new StringBuilder();
                    int pos = 0;
                    while (matcher.find()) {
                        String quotedHtml = htmlFragment.substring(matcher.start(), matcher.end());
                        insertedSeparators.append(htmlFragment.substring(pos, matcher.start()));
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        insertedSeparators.append(quotedHtml);
                        insertedSeparators.append("___SPLIT_CONTENT_HERE___");
                        pos = matcher.end();
                    }
                    insertedSeparators.append(htmlFragment.substring(pos, htmlFragment.length()));
                    String[] contentFragmentsWithQuotes = insertedSeparators.toString().split("___SPLIT_CONTENT_HERE___");
                    for (String contentFragmentWithQuote : contentFragmentsWithQuotes) {
                        if (contentFragmentWithQuote.startsWith("<blockquote class=\"relatedObject customBlockquote")) {
                            {
                                String quoteAuthor = "";
                                {
                                    // Only the first author span in the fragment is read.
                                    Pattern quoteAuthorPattern = Pattern.compile(Pattern.quote("<span class=\"quoteAuthor\">") + "(.*?)" + Pattern.quote("</span>"));
                                    Matcher quoteAuthorMatcher = quoteAuthorPattern.matcher(contentFragmentWithQuote);
                                    if (quoteAuthorMatcher.find()) {
                                        quoteAuthor = quoteAuthorMatcher.group(1);
                                    } else {
                                        continue;
                                    }
                                }
                                String quoteContent = "";
                                {
                                    // The content ends at the first "</div>", so a nested div cuts
                                    // it short.
                                    Pattern quoteContentPattern = Pattern.compile(Pattern.quote("<div class=\"quoteContent\">") + "(.*?)" + Pattern.quote("</div>"));
                                    Matcher quoteContentMatcher = quoteContentPattern.matcher(contentFragmentWithQuote);
                                    if (quoteContentMatcher.find()) {
                                        quoteContent = quoteContentMatcher.group(1);
                                    } else {
                                        continue;
                                    }
                                }
                                // Only whitespace is trimmed. Neither value goes through
                                // Html.fromHtml, so the quote stays HTML for QuoteBlock.
                                quoteAuthor = quoteAuthor.trim();
                                quoteContent = quoteContent.trim();
                                newContentBlocks.add(new QuoteBlock(quoteAuthor, quoteContent));
                            }
                        } else {
                            newContentBlocks.add(new TextBlock(contentFragmentWithQuote));
                        }
                    }
                }
            } else {
                newContentBlocks.add(contentBlock);
            }
        }
        return newContentBlocks;
    }


    /**
     * A post needs both an author span and a text div, or it is skipped. The text div is taken
     * with its tag and then decoded twice into plain text.
     */
    private ArrayList<Comment> parseForumPosts(String htmlText) {
        // Runs on the full htmlText, which the body cleanup never modifies, so posts are found
        // wherever they sit on the page.
        Pattern pattern = Pattern.compile(Pattern.quote("<article id=\"forum-") + "(.*?)" + Pattern.quote("</article>"));
        Matcher matcher = pattern.matcher(htmlText);
        ArrayList<Comment> forumPosts = new ArrayList<Comment>();
        while (matcher.find()) {
            // group() is the whole post article, and the author and text searches below look only
            // inside it.
            String postHTML = matcher.group();
            String authorName = "";
            {
                // The first author span inside the post is taken.
                Pattern pattern2 = Pattern.compile(Pattern.quote("<span class=\"author\">") + "(.*?)" + Pattern.quote("</span>"));
                Matcher matcher2 = pattern2.matcher(postHTML);
                if (matcher2.find()) {
                    authorName = matcher2.group(1);
                } else {
                    continue;
                }
            }
            {
                // The lazy group stops at the first "</div>", so any text after a nested div
                // inside the post is lost.
                Pattern pattern2 = Pattern.compile(Pattern.quote("<div class=\"text") + "(.*?)" + Pattern.quote("</div>"));
                Matcher matcher2 = pattern2.matcher(postHTML);
                if (matcher2.find()) {
                    // postHTML is reused: from here on it holds only the matched text div, opening
                    // tag included.
                    postHTML = matcher2.group();
                } else {
                    continue;
                }
            }
            // The first decode strips the tags, the second decodes entities the first left behind,
            // and trim drops whitespace at the edges.
            postHTML = Html.fromHtml(Html.fromHtml(postHTML).toString()).toString().trim();
            // The author name is stored as captured, neither decoded nor trimmed.
            forumPosts.add(new Comment(authorName, postHTML));
        }
        return forumPosts;
    }

    /**
     * Non-text blocks are always kept. A text block is kept only if it renders to some
     * non-whitespace text.
     */
    private ArrayList<ContentBlock> removeEmptyBlocks(ArrayList<ContentBlock> contentBlocks) {
        // A new list is returned and the input order is kept.
        ArrayList<ContentBlock> newContentBlocks = new ArrayList<ContentBlock>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock textBlock = (TextBlock) contentBlock;
                String htmlFragment = textBlock.getText();
                // Rendering first means markup-only blocks such as "<br /><br />" count as empty
                // too.
                if (Html.fromHtml(htmlFragment).toString().trim().isEmpty()) {
                    continue;
                }
            }
            newContentBlocks.add(contentBlock);
        }
        return newContentBlocks;
    }

    /**
     * A missing title, time or body throws a RuntimeException out of this method. The video URL
     * may be "" and forum posts and related links may be empty. articlePage is the page address:
     * relative related links are resolved against it and it is stored in ArticleData.
     */
    public ArticleData parseArticle(String articlePage, String htmlText) {
        // Each helper reads the same unmodified htmlText, so none depends on another's result. The
        // three that can throw run before forum and link parsing, so a page missing its title,
        // time or body fails before those passes run.
        String videoUrl = extractVideoUrl(htmlText);
        String title = extractTitle(htmlText);
        String publishTime = extractPublishTime(htmlText);
        ArrayList<ContentBlock> contentBlocks = parseArticleBody(articlePage, htmlText);
        // Forum posts and related links come from the whole page, not from the body cut out above.
        ArrayList<Comment> forumPosts = parseForumPosts(htmlText);
        ArrayList<ArticleLink> relatedLinks = parseRelatedLinks(articlePage, htmlText);

        // The constructor takes publishTime before title, unlike the order of the calls above.
        return new ArticleData(videoUrl, publishTime, title, contentBlocks, forumPosts, relatedLinks, articlePage);
    }

    /**
     * A plain substring test, so the host counts wherever it appears in the string.
     */
    public boolean isTvn24BisUrl(String url) {
        // A null url throws NullPointerException, and the match is case-sensitive.
        return url.contains("tvn24bis.pl");
    }
}
