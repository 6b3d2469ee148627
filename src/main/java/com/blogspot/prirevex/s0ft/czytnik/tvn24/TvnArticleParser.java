/*
 * Turns the raw HTML of an article page into an ArticleData holding a main photo URL, title, lead,
 * an ordered list of content blocks, reader comments and related-article links. parseArticle is
 * the only public entry point, and each extractor reads the same page string on its own. The title
 * and body steps throw a RuntimeException when their markers are missing, which ends the whole
 * parse. The body starts as one TextBlock and goes through a fixed chain of split methods, each
 * cutting recognised markup out of every TextBlock into a typed block while keeping other blocks
 * and the text order as they are; the remaining text is then cleaned with regex replacements,
 * blank text blocks are dropped and runs of live-time markers are collapsed. No pattern uses
 * DOTALL, so '.*?' does not cross line breaks, and a construct is found only when its opening and
 * closing markers are on the same line.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvnArticleParser {
    /**
     * First source for the main photo. Finds the first figure whose class starts with
     * "articleMainPhoto" and returns the first data-src value inside it. The lazy group ends at
     * the first "</figure>", so only that figure's markup is searched. It returns "" when the
     * figure or the attribute is missing, which lets parseArticle fall through to the next source.
     */
    private String extractMainPhotoSrc(String article) {
        Pattern mainPhotoPattern = Pattern.compile(
                Pattern.quote("<figure class=\"articleMainPhoto") +
                        "(.*?)" +
                        Pattern.quote("</figure>")
        );
        Matcher m = mainPhotoPattern.matcher(article);
        if (!m.find()) {
            return "";
        }
        String mainPhoto = m.group(1);

        Pattern srcPattern = Pattern.compile(
                Pattern.quote("data-src=\"") +
                        "(.*?)" +
                        Pattern.quote("\"")
        );
        Matcher m2 = srcPattern.matcher(mainPhoto);
        if (!m2.find()) {
            return "";
        }
        return m2.group(1);
    }

    /**
     * True only for LiveNewsElement instances, the blocks splitLiveTimeNews creates;
     * dropLiveTimeBeforeLiveTime uses it to find runs of markers.
     */
    private boolean isLiveTimeBlock(ContentBlock contentBlock) {
        return contentBlock instanceof LiveNewsElement;
    }

    private String extractScriptPhotoSrc(String article) {
        Pattern mainPhotoPattern = Pattern.compile(
                Pattern.quote("<figure class=\"articleMainPhoto") +
                        "(.*?)" +
                        Pattern.quote("</figure>")
        );
        Matcher m = mainPhotoPattern.matcher(article);
        if (!m.find()) {
            return "";
        }
        String mainPhoto = m.group(1);

        Pattern srcPattern = Pattern.compile(
                Pattern.quote("var src = '") + "(.*?)" + Pattern.quote("'")
        );
        Matcher m2 = srcPattern.matcher(mainPhoto);
        if (!m2.find()) {
            return "";
        }
        return m2.group(1);
    }

    /**
     * Builds the ordered content blocks of the body, which is the text between "mt10 mb15\">" and
     * "</div></article>". When TextExtractor.extractBetween returns null, a RuntimeException with
     * no message is thrown and propagates out of parseArticle.
     */
    private ArrayList<ContentBlock> parseBody(String baseUrl, String text) {
        String body = TextExtractor.extractBetween(text, "mt10 mb15\">", "</div></article>");
        if (body == null) {
            throw new RuntimeException();
        }

        // The whole body starts as a single TextBlock. Each split below replaces TextBlocks with
        // the pieces around its matches, so the blocks stay in page order.
        ArrayList<ContentBlock> contentBlocks = new ArrayList<>();
        TextBlock textBlock = new TextBlock(body);
        contentBlocks.add(textBlock);

        // Order matters because each step looks only inside TextBlocks, so markup already turned
        // into a block is hidden from later patterns. For example, splitBlockquoteQuotes runs
        // before splitQuoteContents, so a quoteContent div inside a relatedObject customBlockquote
        // is taken with its blockquote and is not split a second time.
        contentBlocks = splitGalleries(contentBlocks);
        contentBlocks = splitInnerVideos(contentBlocks);
        contentBlocks = splitLiveTimeNews(contentBlocks);
        contentBlocks = splitTwitterEmbeds(contentBlocks);
        contentBlocks = splitInstagramEmbeds(baseUrl, contentBlocks);
        contentBlocks = splitInnerTextPhotos(contentBlocks);
        contentBlocks = splitRelatedObjects(contentBlocks);
        contentBlocks = splitBlockquoteQuotes(contentBlocks);
        contentBlocks = splitQuoteContents(contentBlocks);
        contentBlocks = splitTargetBlocks(contentBlocks);
        contentBlocks = splitTables(baseUrl, contentBlocks);

        // The cleanup runs only on TextBlocks. Every other block keeps what its split method gave
        // it.
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text2 = tb.getText();
                // A split can cut through a heading, so a chunk may start with the tail of an h2.
                // Prefixing "<h2>" reopens it: "Title</h2><p>x</p>" becomes
                // "<h2>Title</h2><p>x</p>", and later "<b>Title</b><p>x</p>".
                if (text2.contains("</h2>") && !text2.contains("<h2")) {
                    text2 = "<h2>" + text2;
                }
                // Same repair when the chunk also holds a later heading. If the first "</h2>"
                // comes before the first exact "<h2>", the leading text is a heading tail.
                if (text2.contains("</h2>") && text2.contains("<h2") && text2.indexOf("</h2>") < text2.indexOf("<h2>")) {
                    text2 = "<h2>" + text2;
                }
                // From here on, markup that no splitter turned into a block is removed. Each
                // pattern is lazy and ends at the first closing marker written in it.
                text2 = text2.replaceAll("<div class=\"targeo.*?</div>", "");
                text2 = text2.replaceAll("<div class=\"gallery.*?</div></div></div>", "");
                text2 = text2.replaceAll("<aside.*?</aside>", "");
                text2 = text2.replaceAll("<article.*?article>", "");
                text2 = text2.replaceAll("<p><figure.*?figure></p>", "");
                text2 = text2.replaceAll("<figure.*?</figcaption></figure>", "");
                text2 = text2.replaceAll("<figure.*?</figure>", "");
                text2 = text2.replaceAll("<section.*?</section>", "");
                // The script tag appended to Instagram embeds is not touched here, because those
                // are InstagramBlocks and this loop edits only TextBlocks.
                text2 = text2.replaceAll("<script.*?</script>", "");
                text2 = text2.replaceAll("<em><strong.*?strong></em>", "");
                // Empties any element whose text starts with one of these upper-case prompts but
                // keeps its tags. "<p>CZYTAJ WIĘCEJ</p>" becomes "<p></p>", which a later
                // "<p></p>" removal deletes. The match ends at the first "</" after the prompt.
                text2 = text2.replaceAll(">CZYTAJ.*?</", "></");
                text2 = text2.replaceAll(">ZOBACZ.*?</", "></");
                text2 = text2.replaceAll(">OGLĄDAJ.*?</", "></");
                text2 = text2.replaceAll(">SPRAWDŹ.*?</", "></");
                text2 = text2.replaceAll("<a class=\"playlistLink.*?</a>", "");
                // A link wrapped in strong loses both wrappers first, and then every remaining
                // anchor tag is removed, so only the link text stays: "<strong><a
                // href=\"/x\">Read</a></strong>" becomes "Read".
                text2 = text2.replaceAll("<strong><a[^>]*>", "");
                text2 = text2.replaceAll("</a></strong>", "");
                text2 = text2.replaceAll("<a[^>]*>", "");
                text2 = text2.replaceAll("</a>", "");
                // Removes paragraphs that hold only whitespace. The plain "<p></p>" pass below
                // catches paragraphs left empty by the table removal, such as
                // "<p><table>…</table></p>".
                text2 = text2.replaceAll("<p>\\s*?</p>", "");
                // The euro-groups tables are already blocks by now, so only other tables still in
                // the text are removed.
                text2 = text2.replaceAll("<table.*?</table>", "");
                text2 = text2.replaceAll("<p></p>", "");
                // Headings h1 to h3 become bold. The variants with a trailing space keep
                // attributes: "<h2 class=\"x\">" becomes "<b class=\"x\">".
                text2 = text2.replaceAll("<h1>", "<b>");
                text2 = text2.replaceAll("<h1 ", "<b ");
                text2 = text2.replaceAll("</h1>", "</b>");
                text2 = text2.replaceAll("<h2>", "<b>");
                text2 = text2.replaceAll("<h2 ", "<b ");
                text2 = text2.replaceAll("</h2>", "</b>");
                text2 = text2.replaceAll("<h3>", "<b>");
                text2 = text2.replaceAll("<h3 ", "<b ");
                text2 = text2.replaceAll("</h3>", "</b>");
                text2 = text2.replaceAll("<div class=\"detail-wrapper group-.*?</div></div></div>", "");

                // The TextBlock is changed in place, so the loop leaves the list and its order
                // unchanged.
                tb.setText(text2);
            }
        }

        // Blank text is removed before live-time markers are collapsed. Two markers separated only
        // by an empty chunk then count as consecutive.
        contentBlocks = removeBlankBlocks(contentBlocks);
        contentBlocks = dropLiveTimeBeforeLiveTime(contentBlocks);

        return contentBlocks;
    }

    /**
     * Cuts out sport group tables, from a div whose class starts with "sport-table-innertext
     * euro-groups" to the first "</div></div></div>". Each one becomes an InstagramBlock with
     * baseUrl, the same block type the Instagram embeds use. The text around the tables stays as
     * TextBlocks.
     */
    ArrayList<ContentBlock> splitTables(String baseUrl, ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern pattern = Pattern.compile(
                        Pattern.quote("<div class=\"sport-table-innertext euro-groups") +
                                "(.*?)" +
                                Pattern.quote("</div></div></div>")
                );
                Matcher m = pattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                // Shared split technique: the text before each match and the match itself go into
                // the builder, with a "___SPLIT_CONTENT_HERE___" marker on each side of the match,
                // and the result is split on the marker. "A<T>B" yields "A", "<T>", "B". A match
                // at the very start gives a leading "" that becomes an empty TextBlock, and
                // removeBlankBlocks drops it later. String.split discards trailing empty parts.
                while (m.find()) {
                    String part = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(part);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                // The tail after the last match, or the whole text when nothing matched, is
                // appended so no text is lost.
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    // Pieces are told apart by their prefix alone. A cut-out match starts with the
                    // opening marker, and the text between matches normally does not.
                    if (s.startsWith("<div class=\"sport-table-innertext euro-groups")) {
                        // The table HTML gets a stylesheet link in front. Its h2 tags, the
                        // "caption" one included, become b tags, and the literal "tabela grupy" is
                        // upper-cased.
                        s = "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://s2.tvn24.cdntvn.pl/css/4a8ff3b.css?713:575bcfefacb3c\" media=\"all\" /> " + s;
                        s = s.replaceAll("<h2 class=\"caption\">", "<b>");
                        s = s.replaceAll("<h2>", "<b>");
                        s = s.replaceAll("<h2 ", "<b ");
                        s = s.replaceAll("</h2>", "</b>");
                        s = s.replaceAll("tabela grupy", "TABELA GRUPY");
                        blocks.add(new InstagramBlock(baseUrl, s));
                    } else {
                        blocks.add(new TextBlock(s));
                    }

                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    /**
     * Turns each figure whose class starts with "mt20 mb20 innerTextPhoto", up to the first
     * "</figcaption></figure>", into a PhotoBlock of title, image URL and height-to-width ratio. A
     * figure with no photoTitle span or no img src is dropped entirely and kept neither as text
     * nor as a photo.
     */
    ArrayList<ContentBlock> splitInnerTextPhotos(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern pattern = Pattern.compile(
                        Pattern.quote("<figure class=\"mt20 mb20 innerTextPhoto") +
                                "(.*?)" +
                                Pattern.quote("</figcaption></figure>")
                );
                Matcher m = pattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String part = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(part);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<figure class=\"mt20 mb20 innerTextPhoto")) {
                        Pattern titlePattern = Pattern.compile(
                                Pattern.quote("<span class=\"photoTitle\">") +
                                        "(.*?)" +
                                        Pattern.quote("</span>")
                        );
                        Matcher m2 = titlePattern.matcher(s);
                        if (!m2.find()) {
                            continue;
                        }
                        String rawTitle = m2.group(1);
                        String title = rawTitle;
                        // Decoding twice handles double-escaped entities. "&amp;quot;" becomes
                        // "&quot;" after the first pass and '"' after the second. A single pass
                        // would leave the entity visible.
                        title = Html.fromHtml(title).toString();
                        title = Html.fromHtml(title).toString();

                        Pattern urlPattern = Pattern.compile(
                                Pattern.quote("img src=\"") +
                                        "(.*?)" +
                                        Pattern.quote("\"")
                        );
                        Matcher m3 = urlPattern.matcher(s);
                        if (!m3.find()) {
                            continue;
                        }
                        String rawUrl = m3.group(1);
                        String url = rawUrl;
                        // The URL is cut at its last '?', so "a.jpg?w=1" gives "a.jpg", and a URL
                        // with no '?' is kept whole.
                        int questMarkIndex = url.lastIndexOf('?');
                        if (questMarkIndex != -1) {
                            url = url.substring(0, questMarkIndex);
                        }

                        // default height-to-width ratio when the image size is not given
                        float ratio = 9.0f / 16;

                        // Width and height come from the "srcw=" and "srch=" values anywhere in
                        // the figure, each ending at the next '&'. "srcw=640&srch=480&" gives
                        // 480/640 = 0.75. If either value is missing or has no '&' after it, the
                        // default 9/16 = 0.5625 stays. Non-numeric text makes Integer.parseInt
                        // throw NumberFormatException.
                        Pattern ratioWidthPattern = Pattern.compile(
                                Pattern.quote("srcw=") +
                                        "(.*?)" +
                                        Pattern.quote("&")
                        );
                        // Reusing m does no harm here, because the outer find loop over this text
                        // has already finished.
                        m = ratioWidthPattern.matcher(s);
                        Pattern ratioHeightPattern = Pattern.compile(
                                Pattern.quote("srch=") +
                                        "(.*?)" +
                                        Pattern.quote("&")
                        );
                        Matcher m5 = ratioHeightPattern.matcher(s);

                        if (m.find() && m5.find()) {
                            int ratioWidth = Integer.parseInt(m.group(1));
                            int ratioHeight = Integer.parseInt(m5.group(1));
                            // The cast turns ratioHeight into a float before the division, so it
                            // is float division. Integer division would make 480/640 zero.
                            ratio = (float) ratioHeight / ratioWidth;
                        }

                        blocks.add(new PhotoBlock(title, url, ratio));
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    /**
     * Each div whose class starts with "gallery", up to the first "</div></div></div>", becomes a
     * GalleryBlock of image URLs. The text around it stays as TextBlocks.
     */
    ArrayList<ContentBlock> splitGalleries(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern pattern = Pattern.compile(
                        Pattern.quote("<div class=\"gallery") +
                                "(.*?)" +
                                Pattern.quote("</div></div></div>")
                );
                Matcher m = pattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String imgPart = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(imgPart);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<div class=\"gallery")) {
                        // Only the part before the thumbs strip, if there is one, is scanned, so
                        // thumbnail <img> tags are not added as extra images. Each URL is cut at
                        // '?', which drops its query. A gallery with no images adds no block.
                        String images = s.contains("<div class=\"thumbs")
                                ? s.substring(0, s.indexOf("<div class=\"thumbs"))
                                : s;
                        // The lazy group ends at the first '?' after each src, so "<img
                        // src=\"a.jpg?w=1\">" adds "a.jpg". URLs are kept in page order and
                        // duplicates are not removed.
                        Pattern fullImgPattern = Pattern.compile(
                                Pattern.quote("<img src=\"") +
                                        "(.*?)" +
                                        Pattern.quote("?")
                        );
                        Matcher m2 = fullImgPattern.matcher(images);
                        ArrayList<String> fullImgUrls = new ArrayList<>();
                        while (m2.find()) {
                            String imgUrl = m2.group(1);
                            fullImgUrls.add(imgUrl);
                        }
                        if (!fullImgUrls.isEmpty()) {
                            blocks.add(new GalleryBlock(fullImgUrls));
                        }
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    // keeps only the last of consecutive live-time markers
    private ArrayList<ContentBlock> dropLiveTimeBeforeLiveTime(ArrayList<ContentBlock> contentBlocks) {
        // A LiveNewsElement is skipped when the next block is also one, so only the last marker of
        // a run survives: [L1, L2, T, L3] becomes [L2, T, L3]. The last block has no successor and
        // is always kept.
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (int i = 0; i < contentBlocks.size(); i++) {
            ContentBlock block = contentBlocks.get(i);
            if (isLiveTimeBlock(block) && i < contentBlocks.size() - 1 && isLiveTimeBlock(contentBlocks.get(i+1))) {
                continue;
            }
            blocks.add(block);
        }
        return blocks;
    }

    /**
     * Drops a TextBlock when its text, rendered with Html.fromHtml and trimmed, is empty, as with
     * "" or "<b></b>". Non-text blocks are kept whatever they hold.
     */
    private ArrayList<ContentBlock> removeBlankBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> newList = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                String raw = Html.fromHtml(text).toString().trim();
                if (raw.isEmpty()) {
                    continue;
                }
            }
            newList.add(contentBlock);
        }
        return newList;
    }

    /**
     * Each div whose class starts with "targeo", up to the first "</div>", becomes an AdBlock
     * holding its first src value. A match without src is dropped.
     */
    ArrayList<ContentBlock> splitTargetBlocks(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern pattern = Pattern.compile(
                        Pattern.quote("<div class=\"targeo") +
                                "(.*?)" +
                                Pattern.quote("</div>")
                );
                Matcher m = pattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String imgPart = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(imgPart);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<div class=\"targeo")) {
                        Pattern urlPattern = Pattern.compile(
                                Pattern.quote("src=\"") +
                                        "(.*?)" +
                                        Pattern.quote("\"")
                        );
                        Matcher m2 = urlPattern.matcher(s);
                        if (!m2.find()) {
                            continue;
                        }
                        String url = m2.group(1);
                        blocks.add(new AdBlock(url));
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    /**
     * Each innerVideoModule figure, up to the first "</figcaption></figure>", becomes a VideoBlock
     * built from three attributes found anywhere in it: alt for the caption, data-original for the
     * thumbnail and data-src for the video. If any of the three is missing, the figure is dropped
     * and not kept as text.
     */
    ArrayList<ContentBlock> splitInnerVideos(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern pattern = Pattern.compile(
                        Pattern.quote("<figure class=\"innerVideoModule") +
                                "(.*?)" +
                                Pattern.quote("</figcaption></figure>")
                );
                Matcher m = pattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String videoPart = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoPart);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<figure class=\"innerVideoModule")) {
                        Pattern altPattern = Pattern.compile(
                            Pattern.quote("alt=\"") +
                            "(.*?)" +
                            Pattern.quote("\"")
                        );
                        Matcher m2 = altPattern.matcher(s);
                        if (!m2.find()) {
                            continue;
                        }
                        String altHtml = m2.group(1);
                        // Two decoding passes, as for photo titles, so doubly escaped entities in
                        // the alt text come out as plain characters.
                        String alt = Html.fromHtml(altHtml).toString();
                        alt = Html.fromHtml(alt).toString();

                        Pattern pattern2 = Pattern.compile(
                                Pattern.quote("data-original=\"") +
                                        "(.*?)" +
                                        Pattern.quote("\"")
                        );
                        Matcher m3 = pattern2.matcher(s);
                        if (!m3.find()) {
                            continue;
                        }
                        String thumbUrlWithQuery = m3.group(1);
                        // The query after the last '?', if any, is dropped from the thumbnail
                        // URL. The video URL from data-src is kept as it is.
                        String thumbUrl = thumbUrlWithQuery.contains("?")
                                ? thumbUrlWithQuery.substring(0, thumbUrlWithQuery.lastIndexOf('?'))
                                : thumbUrlWithQuery;

                        Pattern pattern3 = Pattern.compile(
                                Pattern.quote("data-src=\"") +
                                        "(.*?)" +
                                        Pattern.quote("\"")
                        );
                        Matcher m4 = pattern3.matcher(s);
                        if (!m4.find()) {
                            continue;
                        }
                        String videoUrl = m4.group(1);
                        blocks.add(new VideoBlock(alt, thumbUrl, videoUrl));
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    /**
     * Each blockquote whose class starts with "twitter", up to the first "</blockquote>", becomes
     * a TwitterBlock holding only the numeric status id. The rest of the embed markup is
     * discarded.
     */
    ArrayList<ContentBlock> splitTwitterEmbeds(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern pattern = Pattern.compile(
                        Pattern.quote("<blockquote class=\"twitter") +
                                "(.*?)" +
                                Pattern.quote("</blockquote>")
                );
                Matcher m = pattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String videoPart = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoPart);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<blockquote class=\"twitter")) {
                        // The lazy group stops before the first non-digit after the first
                        // "/status/": ".../status/12345?ref=x" yields 12345. If "/status/" is
                        // followed directly by a non-digit, the group is empty and Long.parseLong
                        // throws NumberFormatException. An embed with no "/status/", or with
                        // digits running to the end of the line, finds no match and is dropped.
                        Pattern statusIdPattern = Pattern.compile(
                                Pattern.quote("/status/") +
                                        "(.*?)\\D"
                        );
                        Matcher matcher = statusIdPattern.matcher(s);
                        if (!matcher.find()) {
                            continue;
                        }
                        long statusId = Long.parseLong(matcher.group(1));
                        blocks.add(new TwitterBlock(statusId));
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    /**
     * Each relatedObject customBlockquote becomes a QuoteBlock made from the quoteAuthor span and
     * the quoteContent div, both taken as raw, undecoded HTML. A blockquote that lacks either one
     * is dropped.
     */
    ArrayList<ContentBlock> splitBlockquoteQuotes(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern pattern = Pattern.compile(
                        Pattern.quote("<blockquote class=\"relatedObject customBlockquote") +
                                "(.*?)" +
                                Pattern.quote("</blockquote>")
                );
                Matcher m = pattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String videoPart = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoPart);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<blockquote class=\"relatedObject customBlockquote")) {
                        Pattern pattern2 = Pattern.compile(
                                Pattern.quote("<span class=\"quoteAuthor\">") +
                                        "(.*?)" +
                                        Pattern.quote("</span>")
                        );
                        Matcher m2 = pattern2.matcher(s);
                        if (!m2.find()) {
                            continue;
                        }
                        String authorHtml = m2.group(1);
                        String author = authorHtml;

                        Pattern pattern3 = Pattern.compile(
                                Pattern.quote("<div class=\"quoteContent\">") +
                                        "(.*?)" +
                                        Pattern.quote("</div>")
                        );
                        Matcher m3 = pattern3.matcher(s);
                        if (!m3.find()) {
                            continue;
                        }

                        // The quote keeps its inner markup, up to the first "</div>" after the
                        // quoteContent opening tag.
                        String quoteHtml = m3.group(1);


                        blocks.add(new QuoteBlock(author, quoteHtml));
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    /**
     * Handles the quoteContent divs still left in text, up to each div's first "</div>". The
     * author is the first strong element and the quote is the first paragraph, both kept as raw
     * HTML. A div that lacks either one is dropped.
     */
    ArrayList<ContentBlock> splitQuoteContents(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern pattern = Pattern.compile(
                        Pattern.quote("<div class=\"quoteContent") +
                                "(.*?)" +
                                Pattern.quote("</div>")
                );
                Matcher m = pattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String videoPart = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoPart);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<div class=\"quoteContent")) {
                        Pattern pattern2 = Pattern.compile(
                                Pattern.quote("<strong>") +
                                        "(.*?)" +
                                        Pattern.quote("</strong>")
                        );
                        Matcher m2 = pattern2.matcher(s);
                        if (!m2.find()) {
                            continue;
                        }
                        String authorHtml = m2.group(1);
                        String author = authorHtml;

                        Pattern pattern3 = Pattern.compile(
                                Pattern.quote("<p>") +
                                        "(.*?)" +
                                        Pattern.quote("</p>")
                        );
                        Matcher m3 = pattern3.matcher(s);
                        if (!m3.find()) {
                            continue;
                        }

                        String quoteHtml = m3.group(1);


                        blocks.add(new QuoteBlock(author, quoteHtml));
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    /**
     * Each instagram-media blockquote is kept whole as an InstagramBlock with baseUrl. A deferred
     * script tag that loads instagram.js from the app's Android assets is appended after the
     * blockquote.
     */
    ArrayList<ContentBlock> splitInstagramEmbeds(String baseUrl, ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern instagramPattern = Pattern.compile(
                        Pattern.quote("<blockquote class=\"instagram-media") +
                                "(.*?)" +
                                Pattern.quote("</blockquote>")
                );
                Matcher m = instagramPattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String emojiPart = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(emojiPart);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<blockquote class=\"instagram-media")) {
                        String addedScript = s + "<script defer=\"defer\" src=\"file:///android_asset/instagram.js\" type=\"text/javascript\"></script>";
                        blocks.add(new InstagramBlock(baseUrl, addedScript));
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }
    /**
     * Each span whose class starts with "relatedObject", up to the first "</span>", becomes a
     * RelatedObjectBlock of its first src value. One without src is dropped.
     */
    ArrayList<ContentBlock> splitRelatedObjects(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern pattern = Pattern.compile(
                        Pattern.quote("<span class=\"relatedObject") +
                                "(.*?)" +
                                Pattern.quote("</span>")
                );
                Matcher m = pattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String videoPart = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoPart);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<span class=\"relatedObject")) {
                        Pattern pattern2 = Pattern.compile(
                                Pattern.quote("src=\"") +
                                        "(.*?)" +
                                        Pattern.quote("\"")
                        );
                        Matcher m2 = pattern2.matcher(s);
                        if (!m2.find()) {
                            continue;
                        }
                        String url = m2.group(1);

                        blocks.add(new RelatedObjectBlock(url));
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    /**
     * Each timeLiveNews div, up to the first "</div>", becomes a LiveNewsElement. Its text is the
     * content of the first span, trimmed: "<span> 12:30 </span>" gives "12:30". A div without a
     * span is dropped.
     */
    ArrayList<ContentBlock> splitLiveTimeNews(ArrayList<ContentBlock> contentBlocks) {
        ArrayList<ContentBlock> blocks = new ArrayList<>();
        for (ContentBlock contentBlock: contentBlocks) {
            if (contentBlock instanceof TextBlock) {
                TextBlock tb = (TextBlock) contentBlock;
                String text = tb.getText();
                Pattern instagramPattern = Pattern.compile(
                        Pattern.quote("<div class=\"timeLiveNews") +
                                "(.*?)" +
                                Pattern.quote("</div>")
                );
                Matcher m = instagramPattern.matcher(text);
                StringBuilder sb = new StringBuilder();
                int lastEnd = 0;
                while (m.find()) {
                    String emojiPart = m.group();
                    sb.append(text.substring(lastEnd, m.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(emojiPart);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    lastEnd = m.end();
                }
                sb.append(text.substring(lastEnd, text.length()));
                String replaced = sb.toString();
                String[] parts = replaced.split("___SPLIT_CONTENT_HERE___");
                for (String s: parts) {
                    if (s.startsWith("<div class=\"timeLiveNews")) {
                        Pattern pattern2 = Pattern.compile(
                                Pattern.quote("<span>") +
                                        "(.*?)" +
                                        Pattern.quote("</span>")
                        );
                        Matcher m2 = pattern2.matcher(s);
                        if (!m2.find()) {
                            continue;
                        }
                        String time = m2.group(1).trim();
                        blocks.add(new LiveNewsElement(time));
                    } else {
                        blocks.add(new TextBlock(s));
                    }
                }
            } else {
                blocks.add(contentBlock);
            }
        }
        return blocks;
    }

    /**
     * Returns "" for every page, so ArticleData always gets an empty lead.
     */
    private String extractLead(String article) {
        return "";
    }

    /**
     * Reads the content of the og:title meta tag. The match needs the tag to end exactly with
     * "\"/>". A page without it throws a RuntimeException that ends the whole parse. The value is
     * decoded twice, so doubly escaped entities come out as plain text.
     */
    private String extractTitle(String article) {
        Pattern titlePattern = Pattern.compile(
                Pattern.quote("<meta property=\"og:title\" content=\"") +
                        "(.*?)" +
                        Pattern.quote("\"/>")
        );
        Matcher m = titlePattern.matcher(article);
        if (!m.find()) {
            throw new RuntimeException();
        }
        String title = m.group(1);

        String text = title;
        text = Html.fromHtml(text).toString();
        text = Html.fromHtml(text).toString();

        return text;
    }

    /**
     * Collects each forumComment article up to its first "</article>". Author and text come from
     * the data-author and data-text attributes. The author is kept raw, while the text is decoded
     * twice and trimmed. A comment that lacks either attribute is skipped, and a page with none
     * gives an empty list.
     */
    private ArrayList<Comment> parseComments(String article) {
        Pattern commentPattern = Pattern.compile(
                Pattern.quote("<article class=\"forumComment") +
                        "(.*?)" +
                        Pattern.quote("</article>")
        );
        Matcher m = commentPattern.matcher(article);
        ArrayList<Comment> comments = new ArrayList<>();
        while (m.find()) {
            String commentPart = m.group();
            Pattern authorPattern = Pattern.compile(
                    Pattern.quote("data-author=\"") +
                            "(.*?)" +
                            Pattern.quote("\"")
            );
            Matcher m2 = authorPattern.matcher(commentPart);
            Pattern textPattern = Pattern.compile(
                    Pattern.quote("data-text=\"") +
                            "(.*?)" +
                            Pattern.quote("\"")
            );
            Matcher m3 = textPattern.matcher(commentPart);
            if (m2.find() && m3.find()) {
                String author = m2.group(1);
                String comment = m3.group(1);
                comment = Html.fromHtml(comment).toString();
                comment = Html.fromHtml(comment).toString();
                comment = comment.trim();
                comments.add(new Comment(author, comment));
            }
        }

        return comments;
    }

    /**
     * Builds an ArticleLink from each innerArticleModule aside, with a title from the heading
     * link, an image URL and the article URL. An aside that lacks any of these is skipped. A URL
     * already added is not added again, so the first aside for a given article wins.
     */
    private ArrayList<ArticleLink> parseRelatedLinks(String baseUrl, String article) {
        Pattern relatedArticlesPattern = Pattern.compile(
                Pattern.quote("<aside class=\"innerArticleModule") +
                        "(.*?)" +
                        Pattern.quote("</aside>")
        );
        Matcher articleMatcher = relatedArticlesPattern.matcher(article);
        ArrayList<ArticleLink> relatedLinks = new ArrayList<>();
        HashSet<String> addedLinks = new HashSet<>();
        while (articleMatcher.find()) {
            String articleText = articleMatcher.group();

            // The title is searched from the first "<h1" onward. An earlier ".html\">" anchor,
            // such as one around the image, is not taken as the title. An aside without one is
            // skipped.
            if (!articleText.contains("<h1")) {
                continue;
            }
            String headingText = articleText.substring(articleText.indexOf("<h1"));

            Pattern titlePattern = Pattern.compile(
                    Pattern.quote(".html\">") +
                            "(.*?)" +
                            Pattern.quote("</a></h1>")
            );
            Matcher m2 = titlePattern.matcher(headingText);

            if (!m2.find()) {
                continue;
            }
            String title = m2.group(1);
            title = Html.fromHtml(title).toString();
            title = Html.fromHtml(title).toString();

            // The image URL runs up to the first '?' after data-original. When there is no
            // data-original, "<img src=\"" is the fallback, and m3 then points at whichever
            // matcher found the URL.
            Pattern dataOriginalPattern = Pattern.compile(
                    Pattern.quote("data-original=\"") +
                            "(.*?)" +
                            Pattern.quote("?")
            );

            Matcher m3 = dataOriginalPattern.matcher(articleText);
            if (!m3.find()) {
                Pattern altImgSrcPattern = Pattern.compile(
                        Pattern.quote("<img src=\"") +
                                "(.*?)" +
                                Pattern.quote("?")
                );
                Matcher m4 = altImgSrcPattern.matcher(articleText);
                if (!m4.find()) {
                    continue;
                }
                m3 = m4;
            }
            String imgUrl = m3.group(1);

            // The article link is the first href in the whole aside, not only the one in the
            // heading.
            Pattern linkPattern = Pattern.compile(
                    Pattern.quote("<a href=\"") +
                            "(.*?)" +
                            Pattern.quote("\"")
            );
            Matcher m5 = linkPattern.matcher(articleText);
            if (!m5.find()) {
                continue;
            }
            String articleUrl = m5.group(1);
            if (articleUrl.startsWith("/")) {
                String siteUrl = baseUrl;
                int domainEndIndex = siteUrl.lastIndexOf(".pl") + 3;
                siteUrl = siteUrl.substring(0, domainEndIndex);
                articleUrl = siteUrl + articleUrl;
            }

            // Duplicates are checked on the absolute URL, after the relative form has been
            // resolved.
            if (!addedLinks.contains(articleUrl)) {
                addedLinks.add(articleUrl);
                relatedLinks.add(new ArticleLink(title, imgUrl, articleUrl));
            }
        }

        return relatedLinks;
    }

    /**
     * Each later source for the main photo is tried only when the one before gave "": first the
     * figure's data-src, then the inline "var src" script, then the iframe src. If all three fail,
     * the URL is "". Title and body may throw a RuntimeException. Comments and related links give
     * empty lists when nothing matches. baseUrl is passed on for link resolution and HTML blocks,
     * and it is stored in the ArticleData.
     */
    public ArticleData parseArticle(String baseUrl, String text) {
        String article = text;
        String mainPhotoUrl = extractMainPhotoSrc(article);
        if (mainPhotoUrl.isEmpty()) {
            mainPhotoUrl = extractScriptPhotoSrc(article);
        }
        if (mainPhotoUrl.isEmpty()) {
            mainPhotoUrl = extractMainPhotoIframeSrc(article);
        }
        String title = extractTitle(article);
        String lead = extractLead(article);
        ArrayList<ContentBlock> mainContent = parseBody(baseUrl, article);
        ArrayList<Comment> comments = parseComments(article);
        ArrayList<ArticleLink> relatedLinks = parseRelatedLinks(baseUrl, article);
        return new ArticleData(mainPhotoUrl, lead, title, mainContent, comments, relatedLinks, baseUrl);
    }

    /**
     * Last source for the main photo. Within the first articleMainPhoto figure it takes the first
     * iframe and returns the first src value in the text between "<iframe" and "</iframe>", which
     * starts with the iframe tag's own attributes. It returns "" when the figure, the iframe or
     * the src is missing.
     */
    private String extractMainPhotoIframeSrc(String article) {
        Pattern mainPhotoPattern = Pattern.compile(
                Pattern.quote("<figure class=\"articleMainPhoto") +
                        "(.*?)" +
                        Pattern.quote("</figure>")
        );
        Matcher m = mainPhotoPattern.matcher(article);
        if (!m.find()) {
            return "";
        }
        String mainPhoto = m.group(1);

        Pattern iframePattern = Pattern.compile(
                Pattern.quote("<iframe") +
                        "(.*?)" +
                        Pattern.quote("</iframe>")
        );
        Matcher m2 = iframePattern.matcher(mainPhoto);
        if (!m2.find()) {
            return "";
        }

        String iframe = m2.group(1);

        Pattern srcPattern = Pattern.compile(
                Pattern.quote("src=\"") +
                        "(.*?)" +
                        Pattern.quote("\"")
        );

        Matcher m3 = srcPattern.matcher(iframe);
        if (!m3.find()) {
            return "";
        }

        return m3.group(1);
    }
}
