package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an article page's HTML into title, body blocks, forum comments and teaser links by
 * matching fixed markup strings; ".*?" never crosses a line break.
 */
public class TvnWarszawaArticleParser {
    private String extractVideoUrl(String href) {
        // Only the part before the first "<strong>" is searched, so a video inside the body text
        // is not taken as the article's main video. A page without it has no main video.
        if (!href.contains("<strong>")) return "";
        String content = href.substring(0, href.indexOf("<strong>"));
        content = TextExtractor.extractBetween(content, "<div id=\"video", "</div></div></div>");
        if (content == null) return "";
        // The URL ends at the first '?', so its query string is dropped; an empty string, not
        // null, means no video.
        String videoUrl = TextExtractor.extractBetween(content, "data-mp4='", "?");
        if (videoUrl == null) return "";
        return videoUrl;
    }

    /**
     * Each right-aligned advert block gives at most one teaser; a block without a title, image or
     * link is skipped rather than failing the page.
     */
    private ArrayList<ArticleLink> parseTeasers(String articleUrl, String content) {
        Pattern p = Pattern.compile(Pattern.quote("<div class=\"advert block-alignment-right") + "(.*?)" + Pattern.quote("</div>"));
        Matcher m = p.matcher(content);
        ArrayList<ArticleLink> teasers = new ArrayList<>();
        while (m.find()) {
            String groupData = m.group();
            if (!groupData.contains("<h2")) continue;
            String part = groupData.substring(groupData.indexOf("<h2"));
            p = Pattern.compile(Pattern.quote(".html\">") + "(.*?)" + Pattern.quote("</a></h2>"));
            Matcher titleMatcher = p.matcher(part);
            if (!titleMatcher.find()) continue;
            String title = titleMatcher.group(1);
            p = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("\""));
            Matcher imageMatcher = p.matcher(groupData);
            if (!imageMatcher.find()) continue;
            p = Pattern.compile(Pattern.quote("href=\"") + "(.*?)" + Pattern.quote("\""));
            Matcher urlMatcher = p.matcher(groupData);
            if (!urlMatcher.find()) continue;
            // Decoded twice because titles arrive double-escaped, e.g. "&amp;quot;" becomes
            // "&quot;" and then a quote mark.
            title = Html.fromHtml(Html.fromHtml(title).toString()).toString();
            String imageUrl = imageMatcher.group(1);
            int idx = imageUrl.lastIndexOf('?');
            if (idx != -1) imageUrl = imageUrl.substring(0, idx);
            String url = urlMatcher.group(1);
            if (url.startsWith("/")) {
                url = articleUrl.substring(0, articleUrl.lastIndexOf(".pl")+3) + url;
            }
            teasers.add(new ArticleLink(title, imageUrl, url));
        }
        return teasers;
    }

    /**
     * Throws when the page has no bold h1, which aborts the whole article parse.
     */
    private String parseTitle(String content) {
        content = TextExtractor.extractBetween(content, "<h1 class=\"bold", "</h1>");
        if (content == null) throw new RuntimeException();
        content = content.replaceAll("<br />", "");
        content = Html.fromHtml(content).toString();
        // The extracted text still starts with the rest of the opening h1 tag's attributes, so
        // everything up to the first '>' is dropped.
        int i = content.indexOf(">");
        content = content.substring(i + 1).trim();
        // A second decode resolves entities that survived the first pass.
        content = Html.fromHtml(content).toString();
        return content;
    }

    /**
     * Splits each text block around video embeds, keeping order; non-text blocks pass through
     * unchanged. An embed missing a title, splash image or mp4 URL is dropped, not kept as text.
     */
    private ArrayList<ContentBlock> splitVideoBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> result = new ArrayList<>();
        for (ContentBlock block : contentBlocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();

                Pattern p = Pattern.compile(Pattern.quote("<div id=\"videoVideo") + "(.*?)" + Pattern.quote("</div></div></div>"));
                Matcher m = p.matcher(content);

                StringBuilder s = new StringBuilder();

                int prev = 0;
                while (m.find()) {
                    int from = m.start();
                    int to = m.end();

                    String dataToReplace = m.group();

                    s.append(content.substring(prev, from));
                    // The marker must never occur in page text, or split would also cut there.
                    s.append("___SPLIT_CONTENT_HERE___");
                    s.append(dataToReplace);
                    s.append("___SPLIT_CONTENT_HERE___");
                    prev = to;
                }
                s.append(content.substring(prev, content.length()));
                String hlsContent = s.toString();

                // A match at the very start leaves an empty leading piece; removeEmptyBlocks drops
                // it later.
                String[] hlsBlocks = hlsContent.split("___SPLIT_CONTENT_HERE___");
                for (String hlsBlock : hlsBlocks) {
                    if (hlsBlock.startsWith("<div id=\"videoVideo")) {
                        p = Pattern.compile(Pattern.quote("<span class=\"newTitle\">") + "(.*?)" + Pattern.quote("</span>"));
                        m = p.matcher(hlsBlock);
                        if (!m.find()) continue;
                        String title = m.group(1);

                        p = Pattern.compile(Pattern.quote("data-video-splashscreen='") + "(.*?)" + Pattern.quote("'"));
                        m = p.matcher(hlsBlock);
                        if (!m.find()) continue;
                        String thumbnailUrl = m.group(1);
                        p = Pattern.compile(Pattern.quote("data-mp4='") + "(.*?)" + Pattern.quote("?"));
                        m = p.matcher(hlsBlock);
                        if (!m.find()) continue;
                        String mp4Url = m.group(1);

                        title = Html.fromHtml(Html.fromHtml(title).toString()).toString();

                        // The splash URL is stored URL-encoded; if decoding fails the whole video
                        // is skipped.
                        try {
                            thumbnailUrl = URLDecoder.decode(thumbnailUrl, "UTF-8");
                        } catch (Exception e) {
                            continue;
                        }

                        int idx = thumbnailUrl.lastIndexOf('?');
                        if (idx != -1) thumbnailUrl = thumbnailUrl.substring(0, idx);

                        VideoBlock hb = new VideoBlock(title, thumbnailUrl, mp4Url);

                        result.add(hb);
                    } else {
                        result.add(new TextBlock(hlsBlock));
                    }
                }
            } else {
                result.add(block);
            }
        }

        return result;
    }

    private String parseSubtitle(String content) {
        return "";
    }

    /**
     * Replaces each embedded tweet with a TwitterBlock holding only its numeric id; embeds with no
     * "/status/" link are dropped.
     */
    private ArrayList<ContentBlock> splitTwitterBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock block : contentBlocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();

                Pattern p = Pattern.compile(Pattern.quote("<blockquote class=\"twitter") + "(.*?)" + Pattern.quote("</blockquote>"));
                Matcher m = p.matcher(content);

                StringBuilder s = new StringBuilder();

                int prev = 0;
                while (m.find()) {
                    int from = m.start();
                    int to = m.end();

                    String dataToReplace = m.group();

                    s.append(content.substring(prev, from));
                    s.append("___SPLIT_CONTENT_HERE___");
                    s.append(dataToReplace);
                    s.append("___SPLIT_CONTENT_HERE___");
                    prev = to;
                }
                s.append(content.substring(prev, content.length()));
                String hlsContent = s.toString();

                String[] hlsBlocks = hlsContent.split("___SPLIT_CONTENT_HERE___");
                for (String hlsBlock : hlsBlocks) {
                    if (hlsBlock.startsWith("<blockquote class=\"twitter")) {
                        // The id is the digits after "/status/" up to the first non-digit, e.g.
                        // "/status/123?s=20" gives 123.
                        p = Pattern.compile(Pattern.quote("/status/") + "(.*?)\\D");
                        m = p.matcher(hlsBlock);
                        if (!m.find()) continue;

                        String idString = m.group(1);
                        long tweetId = Long.parseLong(idString);
                        result.add(new TwitterBlock(tweetId));
                    } else {
                        result.add(new TextBlock(hlsBlock));
                    }
                }
            } else {
                result.add(block);
            }
        }

        return result;
    }

    /**
     * Drops text blocks whose rendered text is blank, e.g. "<p> </p>" or the empty pieces left by
     * splitting; other blocks are always kept.
     */
    private ArrayList<ContentBlock> removeEmptyBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock block : contentBlocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();
                String plainText = Html.fromHtml(content).toString();
                plainText = plainText.trim();
                if (plainText.isEmpty()) {
                    continue;
                }

                result.add(block);
            } else {
                result.add(block);
            }
        }

        return result;
    }

    /**
     * The body runs from the first "<strong" to the share container; a page without them throws.
     */
    private ArrayList<ContentBlock> parseContent(String page) {
        String content = TextExtractor.extractInclusive(page, "<strong", "<div class=\"shareContainerBottom");
        if (content == null) throw new RuntimeException();

        ArrayList<ContentBlock> contentBlocks = new ArrayList<>();
        TextBlock tb = new TextBlock(content);
        contentBlocks.add(tb);

        // Order matters: each splitter only looks inside TextBlocks left by the previous one, so
        // photos and galleries are cut out before videos and tweets.
        contentBlocks = splitPhotoBlocks(contentBlocks);
        contentBlocks = splitGalleryBlocks(contentBlocks);
        contentBlocks = splitVideoBlocks(contentBlocks);
        contentBlocks = splitTwitterBlocks(contentBlocks);

        for (ContentBlock block : contentBlocks) {
            if (block instanceof TextBlock) {
                TextBlock textBlock = (TextBlock) block;
                String s = textBlock.getText();

                // Leftover embed markup is replaced with the marker rather than removed, so the
                // paragraph repair below can treat each surviving fragment separately.
                s = s.replaceAll("<div id=\"material.*?</div></p>", "___SPLIT_CONTENT_HERE___");
                s = s.replaceAll("<div id=\"photo.*?</div></div></div>", "___SPLIT_CONTENT_HERE___");
                s = s.replaceAll("<div id=\"video.*?</div></div></div>", "___SPLIT_CONTENT_HERE___");
                s = s.replaceAll("<div id=\"news.*?</div></div>", "___SPLIT_CONTENT_HERE___");
                // Must run after the "</div></p>" variant above, or the shorter ending would match
                // first and leave a stray "</p>".
                s = s.replaceAll("<div id=\"material.*?</div></div>", "___SPLIT_CONTENT_HERE___");
                s = s.replaceAll("<div id=\"gallery.*?</ul></div></div>", "___SPLIT_CONTENT_HERE___");
                s = s.replaceAll("<div class=\"targeo.*?</div>", "___SPLIT_CONTENT_HERE___");
                s = s.replaceAll("<aside.*?aside>", "___SPLIT_CONTENT_HERE___");
                s = s.replaceAll("<article.*?article>", "___SPLIT_CONTENT_HERE___");
                // The form wrapped in "<p>" goes first so its paragraph wrapper is removed with
                // it; bare figures are removed next.
                s = s.replaceAll("<p><figure.*?figure></p>", "___SPLIT_CONTENT_HERE___");

                s = s.replaceAll("<figure.*?figure>", "");
                s = s.replaceAll("<em><strong.*?strong></em>", "");
                // Removes cross-reference captions starting with these words up to the next
                // closing tag, keeping the surrounding tags.
                s = s.replaceAll(">&gt;&gt; CZYTAJ.*?</", "></");
                s = s.replaceAll(">CZYTAJ.*?</", "></");
                s = s.replaceAll(">ZOBACZ.*?</", "></");
                s = s.replaceAll(">OGLĄDAJ.*?</", "></");
                s = s.replaceAll(">SPRAWDŹ.*?</", "></");
                // Links wrapped in strong are unwrapped first so their bold goes too; other links
                // are then unwrapped, keeping their text.
                s = s.replaceAll("<strong><a[^>]*>", "");
                s = s.replaceAll("</a></strong>", "");
                s = s.replaceAll("<a[^>]*>", "");
                s = s.replaceAll("</a>", "");
                s = s.replaceAll("<p>\\s*?</p>", "");
                s = s.replaceAll("<p></p>", "");
                // Headings become bold, attributes kept, e.g. "<h2 class=x>" becomes "<b
                // class=x>".
                s = s.replaceAll("<h1>", "<b>");
                s = s.replaceAll("<h1 ", "<b ");
                s = s.replaceAll("</h1>", "</b>");
                s = s.replaceAll("<h2>", "<b>");
                s = s.replaceAll("<h2 ", "<b ");
                s = s.replaceAll("</h2>", "</b>");
                s = s.replaceAll("<h3>", "<b>");
                s = s.replaceAll("<h3 ", "<b ");
                s = s.replaceAll("</h3>", "</b>");

                String[] allParts = s.split("___SPLIT_CONTENT_HERE___");
                // A fragment that closes a paragraph opened before a cut gets an opening tag, e.g.
                // "tail</p><p>x</p>" becomes "<p>tail</p><p>x</p>".
                for (int i = 0; i < allParts.length; ++i) {
                    if (allParts[i].contains("</p>") && !allParts[i].contains("<p>")) {
                        allParts[i] = "<p>" + allParts[i];
                    }
                    if (allParts[i].contains("</p>") && allParts[i].contains("<p>") && allParts[i].indexOf("</p>") < allParts[i].indexOf("<p>")) {
                        allParts[i] = "<p>" + allParts[i];
                    }
                }

                // Fragments are rejoined without the marker, so the cuts only served the repair
                // above.
                String result = "";
                for (String part : allParts) {
                    result += part;
                }
                s = result;

                textBlock.setText(s);
            }
        }

        contentBlocks = removeEmptyBlocks(contentBlocks);
        // A non-text block at the top of the body, such as an opening photo, is dropped.
        if (!contentBlocks.isEmpty() && !(contentBlocks.get(0) instanceof TextBlock)) {
            contentBlocks.remove(0);
        }
        return contentBlocks;
    }

    /**
     * Reads only the first forum list; an entry without both an alt username and a textarea is
     * skipped. No list gives an empty result.
     */
    private ArrayList<Comment> parseForumPosts(String content) {
        ArrayList<Comment> comments = new ArrayList<>();

        Pattern p = Pattern.compile(Pattern.quote("<ul class=\"forumList") + "(.*?)" + Pattern.quote("</ul>"));
        Matcher m = p.matcher(content);
        if (!m.find()) return comments;

        String bodyText = m.group();

        p = Pattern.compile(Pattern.quote("<li") + "(.*?)" + Pattern.quote("</li>"));
        m = p.matcher(bodyText);

        while (m.find()) {
            String data = m.group();

            p = Pattern.compile(Pattern.quote("alt=\"") + "(.*?)" + Pattern.quote("\""));
            Matcher p1 = p.matcher(data);

            p = Pattern.compile(Pattern.quote("<textarea") + "(.*?)" + Pattern.quote("</textarea>"));
            Matcher p2 = p.matcher(data);

            if (!p1.find() || !p2.find()) continue;

            String username = p1.group(1).trim();
            String text = p2.group();

            // Remove TVN24 quotes.
            if (text.contains("[cytat_")) {
                // Keeps only text after the last ']', so "[cytat_1]old[/cytat_1] reply" gives "
                // reply".
                int idx = text.lastIndexOf(']');
                text = text.substring(idx + 1);
            }

            // The match still includes the textarea tags; the first decode drops them and the
            // second resolves double-escaped entities.
            text = Html.fromHtml(Html.fromHtml(text).toString()).toString();
            text = text.trim();

            Comment c = new Comment(username, text);

            comments.add(c);
        }

        return comments;
    }

    /**
     * Throws a RuntimeException when the title or body markers are missing; video, comments and
     * teasers fall back to empty.
     */
    public ArticleData parseArticle(String articleUrl, String content) {
        // Remove empty strong tags.
        content = content.replaceAll("<strong>\\s*?</strong>", "");

        // Runs after empty strong tags are gone, so both this and the body start anchor on the
        // first non-empty "<strong".
        String videoUrl = extractVideoUrl(content);

        String title = parseTitle(content);
        String subtitle = parseSubtitle(content);
        ArrayList<ContentBlock> contentBlocks = parseContent(content);

        ArrayList<Comment> comments = parseForumPosts(content);

        ArrayList<ArticleLink> teasers = parseTeasers(articleUrl, content);

        return new ArticleData(videoUrl, subtitle, title, contentBlocks, comments, teasers, articleUrl);
    }

    /**
     * Each photo becomes a PhotoBlock with a height-to-width ratio, 0.5625 by default, or e.g.
     * 0.75 from srcw=800 and srch=600.
     */
    ArrayList<ContentBlock> splitPhotoBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock block : contentBlocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();

                Pattern p = Pattern.compile(Pattern.quote("<div id=\"photo") + "(.*?)" + Pattern.quote("</div></div></div>"));
                Matcher m = p.matcher(content);

                StringBuilder s = new StringBuilder();

                int prev = 0;
                while (m.find()) {
                    int from = m.start();
                    int to = m.end();

                    String dataToReplace = m.group();

                    s.append(content.substring(prev, from));
                    s.append("___SPLIT_CONTENT_HERE___");
                    s.append(dataToReplace);
                    s.append("___SPLIT_CONTENT_HERE___");
                    prev = to;
                }
                s.append(content.substring(prev, content.length()));
                String hlsContent = s.toString();

                String[] hlsBlocks = hlsContent.split("___SPLIT_CONTENT_HERE___");
                for (String hlsBlock : hlsBlocks) {
                    if (hlsBlock.startsWith("<div id=\"photo")) {
                        p = Pattern.compile(Pattern.quote("<span class=\"newTitle\">") + "(.*?)" + Pattern.quote("</span>"));
                        m = p.matcher(hlsBlock);
                        if (!m.find()) continue;
                        String title = m.group(1);

                        p = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("\""));
                        m = p.matcher(hlsBlock);
                        if (!m.find()) continue;

                        title = Html.fromHtml(Html.fromHtml(title).toString()).toString();

                        String url = m.group(1);
                        int idx = url.lastIndexOf('?');
                        if (idx != -1) url = url.substring(0, idx);

                        float imageRatio = 0.5625f;
                        p = Pattern.compile(Pattern.quote("srcw=") + "(.*?)" + Pattern.quote("&"));
                        Matcher m1 = p.matcher(hlsBlock);
                        p = Pattern.compile(Pattern.quote("srch=") + "(.*?)" + Pattern.quote("&"));
                        Matcher m2 = p.matcher(hlsBlock);
                        // Both sizes must be followed by '&' to be found; otherwise the default
                        // ratio stays.
                        if (m1.find() && m2.find()) {
                            int w = Integer.parseInt(m1.group(1));
                            int h = Integer.parseInt(m2.group(1));
                            imageRatio = (float) h / (float) w;
                        }

                        PhotoBlock hb = new PhotoBlock(title, url, imageRatio);

                        result.add(hb);
                    } else {
                        result.add(new TextBlock(hlsBlock));
                    }
                }
            } else {
                result.add(block);
            }
        }

        return result;
    }

    /**
     * Matches these hosts anywhere in the string, path and query included.
     */
    public boolean isTvnWarszawaUrl(String url) {
        if (url.contains("tvnwarszawa.pl")) {
            return true;
        }
        if (url.contains("tvnwarszawa.tvn.pl")) {
            return true;
        }
        if (url.contains("tvnwarszawa.tvn24.pl")) {
            return true;
        }

        return false;
    }

    /**
     * A gallery match ends at its first "</ul>"; a gallery with no images found adds no block.
     */
    ArrayList<ContentBlock> splitGalleryBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock block : contentBlocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();

                Pattern p = Pattern.compile(Pattern.quote("<div id=\"gallery") + "(.*?)" + Pattern.quote("</ul>"));
                Matcher m = p.matcher(content);

                StringBuilder s = new StringBuilder();

                int prev = 0;
                while (m.find()) {
                    int from = m.start();
                    int to = m.end();

                    String dataToReplace = m.group();

                    s.append(content.substring(prev, from));
                    s.append("___SPLIT_CONTENT_HERE___");
                    s.append(dataToReplace);
                    s.append("___SPLIT_CONTENT_HERE___");
                    prev = to;
                }
                s.append(content.substring(prev, content.length()));
                String hlsContent = s.toString();

                String[] hlsBlocks = hlsContent.split("___SPLIT_CONTENT_HERE___");
                for (String hlsBlock : hlsBlocks) {
                    if (hlsBlock.startsWith("<div id=\"gallery")) {
                        // Only images before the filmstrip list, if there is one, are collected.
                        int idx = hlsBlock.indexOf("<ul class=\"filmstrip");
                        if (idx != -1) hlsBlock = hlsBlock.substring(0, idx);

                        // Each image URL ends at its '?', dropping the query string.
                        p = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("?"));
                        m = p.matcher(hlsBlock);

                        ArrayList<String> imageUrls = new ArrayList<>();

                        while (m.find()) {
                            String url = m.group(1);
                            imageUrls.add(url);
                        }

                        if (!imageUrls.isEmpty()) {
                            GalleryBlock hb = new GalleryBlock(imageUrls);
                            result.add(hb);
                        }

                    } else {
                        result.add(new TextBlock(hlsBlock));
                    }
                }
            } else {
                result.add(block);
            }
        }

        return result;
    }
}
