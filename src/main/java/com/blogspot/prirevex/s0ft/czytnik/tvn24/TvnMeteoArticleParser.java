/*
 * Parses one downloaded article page into an ArticleData holding a main video URL, title, date,
 * typed body blocks, reader comments and related links. Each part is found by its own regex scan
 * over the full page, and only a missing title, date or body aborts the parse. The body is cut out
 * first and then rewritten by a fixed chain of passes. Each pass takes the block list from the one
 * before and turns matched markup into PhotoBlock, GalleryBlock, VideoBlock, TwitterBlock or
 * InstagramBlock entries. Leftover text is then cleaned and blank pieces are dropped. The parser
 * keeps no fields, so one instance can be reused across pages.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns one article page into ArticleData by regex scanning. No pattern sets DOTALL, so `.*?`
 * never crosses a line break. An element whose start and end markers sit on different lines is not
 * found. Matches are lazy, so each one ends at the first closing marker after its start.
 */
public class TvnMeteoArticleParser {

    /**
     * Title, date and body are required: if any is absent, a RuntimeException escapes from here.
     * Video, comments and links fall back to "" or empty lists.
     */
    public ArticleData parseArticle(String url, String htmlContent) {
        // The scans run in this order. When several required parts are missing, the title failure
        // is the one raised, and the video lookup before it never throws.
        String mainVideoUrl = findMainVideoUrl(htmlContent);
        String title = extractTitle(htmlContent);
        String date = extractDate(htmlContent);
        ArrayList<ContentBlock> contentBlocks = parseArticleContent(url, htmlContent);
        ArrayList<Comment> comments = parseComments(htmlContent);
        ArrayList<ArticleLink> links = parseNewsLinks(url, htmlContent);

        // The constructor takes the date before the title, which is the reverse of the extraction
        // order above, so keep this argument order when editing.
        return new ArticleData(mainVideoUrl, date, title, contentBlocks, comments, links, url);
    }

    private String findMainVideoUrl(String htmlContent) {
        // Only the first container is read, and only the first data-src inside it. Without either,
        // the result is "".
        Matcher matcher = Pattern.compile(Pattern.quote("mainVideoContainer") + "(.*?)" + Pattern.quote("<div class=\"clear\">")).matcher(htmlContent);
        if (matcher.find()) {
            String videoSection = matcher.group(1);
            // The data-src lookup runs only on the captured section, so a data-src elsewhere on
            // the page is never taken as the main video.
            Matcher matcher2 = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(videoSection);
            if (matcher2.find()) {
                return matcher2.group(1);
            }
        }
        return "";
    }

    /**
     * A null url throws NullPointerException from contains. parseArticle does not call this
     * method.
     */
    public boolean isMeteoUrl(String url) {
        // This is a plain substring test over the whole string, so these host names also match
        // when they appear in a path or query.
        return url.contains("tvnmeteo.pl") || url.contains("tvnmeteo.tvn24.pl") || url.contains("tvnmeteoactive.pl") || url.contains("tvnmeteoactive.tvn24.pl");
    }

    private String extractTitle(String htmlContent) {
        // Only the first title element is read. Tags or entities inside it are handled by the
        // decoding below.
        Matcher matcher2 = Pattern.compile(Pattern.quote("<title>") + "(.*?)" + Pattern.quote("</title>")).matcher(htmlContent);
        if (matcher2.find()) {
            String title = matcher2.group(1);
            // Decoding twice unescapes doubly encoded entities, e.g. "&amp;quot;" becomes "&quot;"
            // and then '"'. Any tags are dropped as well.
            return Html.fromHtml(Html.fromHtml(title).toString()).toString();
        } else {
            // The exception has no message, so a caller that catches it cannot tell from it
            // whether the title, date or body was missing.
            throw new RuntimeException();
        }
    }

    /**
     * Collects related-article teasers as ArticleLink entries in page order, one for each item
     * whose id begins with "news".
     */
    private ArrayList<ArticleLink> parseNewsLinks(String url, String htmlContent) {
        // group() is the whole item, so the h3, src and href lookups below stay inside this one
        // item. An item missing any of the three is skipped.
        Matcher matcher = Pattern.compile(Pattern.quote("<div id=\"news") + "(.*?)" + Pattern.quote("</div></div>")).matcher(htmlContent);
        ArrayList<ArticleLink> links = new ArrayList<>();
        while (matcher.find()) {
            String content = matcher.group();

            // Only the first h3 in the item is used as the title.
            Matcher m = Pattern.compile(Pattern.quote("<h3>") + "(.*?)" + Pattern.quote("</h3>")).matcher(content);
            if (m.find()) {
                String title = m.group(1);

                // "src=\"" also matches the tail of "data-src=\"", so whichever of the two
                // attributes comes first in the item supplies the image.
                Matcher m2 = Pattern.compile(Pattern.quote("src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(content);
                if (m2.find()) {
                    String image = m2.group(1);

                    // Likewise, only the first href in the item is taken as the link, whatever
                    // element carries it.
                    Matcher m3 = Pattern.compile(Pattern.quote("href=\"") + "(.*?)" + Pattern.quote("\"")).matcher(content);
                    if (m3.find()) {
                        // The query is cut off; an image URL without '?' is kept whole.
                        String imageClean = image.contains("?") ? image.substring(0, image.lastIndexOf('?')) : image;
                        String link = m3.group(1);
                        if (link.startsWith("/")) {
                            link = url.substring(0, url.lastIndexOf(".pl") + 3) + link;
                        }

                        // Only the title is decoded. The image URL and link keep any HTML
                        // entities, such as "&amp;", exactly as they appear in the markup.
                        links.add(new ArticleLink(Html.fromHtml(Html.fromHtml(title).toString()).toString(), imageClean, link));
                    }
                }
            }
        }
        // When no item matches, the result is an empty list, not null.
        return links;
    }

    private String extractDate(String htmlContent) {
        // The group starts inside the opening tag and stops at the first "</". After "<br />" is
        // removed, everything up to the first '>' is cut off. If there is no '>', the whole group
        // is kept.
        Matcher matcher = Pattern.compile(Pattern.quote(" class=\"date") + "(.*?)" + Pattern.quote("</")).matcher(htmlContent);
        if (matcher.find()) {
            // For a capture `">A<br />B`, removing the break gives `">AB`, and the cut below then
            // yields "AB". The date text is neither decoded nor trimmed.
            String date = matcher.group(1).replaceAll("<br />", "");
            return date.substring(date.indexOf(">") + 1);
        } else {
            // This is the same messageless failure as for a missing title.
            throw new RuntimeException();
        }
    }

    /**
     * Builds Comment entries, in page order, from the items of the first comments list.
     */
    private ArrayList<Comment> parseComments(String htmlContent) {
        ArrayList<Comment> comments = new ArrayList<>();
        // Only the first comments list is read. Without one, the result is empty.
        Matcher matcher = Pattern.compile(Pattern.quote("<ul class=\"commentsList") + "(.*?)" + Pattern.quote("</ul>")).matcher(htmlContent);
        if (matcher.find()) {
            String commentsSection = matcher.group();
            // Each item ends at its first "</li>", so a nested list item ends the outer one at the
            // inner one's closing tag.
            Matcher cm = Pattern.compile(Pattern.quote("<li") + "(.*?)" + Pattern.quote("</li>")).matcher(commentsSection);
            while (cm.find()) {
                String commentBlock = cm.group();
                Matcher m2 = Pattern.compile(Pattern.quote("<span class=\"identity\">") + "(.*?)" + Pattern.quote("</span>")).matcher(commentBlock);
                // The content div ends at its first "</div>", so a nested div inside the comment
                // body shortens the captured text.
                Matcher m3 = Pattern.compile(Pattern.quote("<div class=\"content") + "(.*?)" + Pattern.quote("</div>")).matcher(commentBlock);
                // A comment is kept only when it has both an identity span and a content div.
                if (m2.find() && m3.find()) {
                    // The name is trimmed before the '~' check, so " ~name " becomes "name".
                    String user = m2.group(1).trim();
                    // A single leading '~' is dropped from the user name.
                    if (user.startsWith("~")) {
                        // substring(1) removes just one character, so "~~x" becomes "~x".
                        user = user.substring(1);
                    }
                    // This is the whole match, tags included. The decoding below strips them,
                    // leaving plain text.
                    String comment = m3.group();

                    // The outer trim runs after decoding and removes the whitespace left at either
                    // end where tags stood.
                    comment = Html.fromHtml(Html.fromHtml(comment).toString()).toString().trim();

                    // Duplicate comments are kept, and nothing is merged.
                    comments.add(new Comment(user, comment));
                }
            }
        }
        return comments;
    }

    /**
     * Either throws or returns the body as an ordered list of text and media blocks in the order
     * they stood on the page.
     */
    private ArrayList<ContentBlock> parseArticleContent(String url, String htmlContent) {
        // A null result means the body markers were not found, and the article is rejected.
        String justContent = TextExtractor.extractBetween(htmlContent, "<div class=\"contentFromCMS\">", "<div class=\"articleInfo\">");
        if (justContent == null) {
            throw new RuntimeException();
        }

        ArrayList<ContentBlock> blocks = new ArrayList<>();
        // The body starts as one TextBlock. Each split pass below rescans only TextBlocks and
        // passes other blocks through unchanged, so the order of the passes decides which kind
        // claims an element.
        blocks.add(new TextBlock(justContent));

        //   <div id="photoPhoto_66" data-id="66" name="photo" data-searchdata="photo=66" class="photo big">
        blocks = splitPhotos(blocks);

        // Galleries and materials both start with `<div id="material`. Galleries run first, so a
        // material holding a gallery div becomes a GalleryBlock. Any other material goes back as
        // text and is then tried as a video.
        blocks = splitGalleries(blocks);

        //   <div id="videoVideo_73" data-id="73" name="video" data-searchdata="video=73" class="video big">
        blocks = splitVideos(blocks);

        //        <div id="materialNews_76" data-id="76" name="news" data-searchdata="news=76" class="news news-quote">
        blocks = splitMaterials(blocks);

        //                <blockquote class="twitter-tweet">...</blockquote>
        blocks = splitTwitterEmbeds(blocks);

        //        <blockquote class="instagram-media" ...>...</blockquote>
        blocks = wrapInstagramEmbeds(url, blocks);

        // strip leftover embeds, links and meteo promos, and turn headings into bold text
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                // setText changes the block object already held in the list, so this cleanup needs
                // no new list. Non-text blocks are left exactly as the passes built them.
                TextBlock textBlock = (TextBlock) block;
                // This drops embeds that were left as text because they failed to parse.
                // "<p><figure" runs before "<figure" so the wrapping paragraph goes too.
                // "<strong><a" runs before "<a" so the bold wrapper of a link is removed with it.
                // Empty paragraphs are removed only after the removals that can leave them behind.
                // Heading attributes survive, e.g. `<h2 id="x">` becomes `<b id="x">`.
                textBlock.setText(textBlock.getText().replaceAll("<div id=\"photo.*?</div></div></div>", "")
                        .replaceAll("<div id=\"video.*?</div></div></div>", "")
                        .replaceAll("<div id=\"news.*?</div></div>", "")
                        .replaceAll("<div id=\"material.*?</div></div>", "")
                        .replaceAll("<div id=\"gallery.*?</script></div>", "").replaceAll("<aside.*?aside>", "")
                        .replaceAll("<article.*?article>", "").replaceAll("<p><figure.*?figure></p>", "")
                        .replaceAll("<figure.*?figure>", "").replaceAll("<em><strong.*?strong></em>", "")
                        .replaceAll("<strong><a[^>]*>", "").replaceAll("</a></strong>", "").replaceAll("<a[^>]*>", "")
                        .replaceAll("</a>", "").replaceAll("<p>OGL\u0104DAJ TVN METEO.*?</p>", "")
                        .replaceAll(">OGL\u0104DAJ TVN METEO.*?</", "></").replaceAll("<p>\\s*?</p>", "")
                        .replaceAll("<p></p>", "").replaceAll("<h1>", "<b>").replaceAll("<h1 ", "<b ")
                        .replaceAll("</h1>", "</b>").replaceAll("<h2>", "<b>").replaceAll("<h2 ", "<b ")
                        .replaceAll("</h2>", "</b>").replaceAll("<h3>", "<b>").replaceAll("<h3 ", "<b ")
                        .replaceAll("</h3>", "</b>"));
            }
        }
        // Removes the empty and markup-only TextBlocks that the splitting and stripping produce.
        return removeBlankText(blocks);
    }

    /**
     * Returns a new list in the same order. Text blocks that render to nothing are left out, e.g.
     * "<p> </p>" renders only whitespace and is dropped.
     */
    private ArrayList<ContentBlock> removeBlankText(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> out = new ArrayList<>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                // This catches the empty strings that split leaves at a leading marker, and blocks
                // whose rendered text is only whitespace. Non-text blocks are always kept.
                if (Html.fromHtml(((TextBlock) block).getText()).toString().trim().isEmpty()) {
                    continue;
                }
            }
            // Every block that is not a blank TextBlock is copied in its original position.
            out.add(block);
        }
        return out;
    }

    /**
     * Works like the other split passes, for Instagram embeds. Each embed becomes an
     * InstagramBlock that carries the page url along with its markup.
     */
    private ArrayList<ContentBlock> wrapInstagramEmbeds(String url, ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> after = new ArrayList<>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();
                // An embed ends at the first "</blockquote>" after its start. The class prefix
                // also covers any class value that merely begins with "instagram-media".
                Matcher matcher = Pattern.compile(Pattern.quote("<blockquote class=\"instagram-media") + "(.*?)" + Pattern.quote("</blockquote>")).matcher(content);
                StringBuilder sb = new StringBuilder();
                // Each embed is fenced by a marker on both sides, so split returns it as a part of
                // its own, starting with the embed prefix. The other split passes work the same
                // way.
                int pos = 0;
                while (matcher.find()) {
                    String group = matcher.group();
                    // Text between the previous match and this one is copied unchanged, which
                    // keeps page order.
                    sb.append(content.substring(pos, matcher.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(group);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    pos = matcher.end();
                }
                // The tail after the last match is appended. With no match, the content is rebuilt
                // unchanged, but any marker string already present in the text would still split
                // it.
                sb.append(content.substring(pos, content.length()));
                content = sb.toString();

                ArrayList<ContentBlock> blocks2 = new ArrayList<>();
                // split keeps a leading empty part but drops trailing ones. The empty parts become
                // TextBlocks that removeBlankText filters out.
                for (String blockStr : content.split("___SPLIT_CONTENT_HERE___")) {
                    // A text part that begins with this prefix but had no closing tag would also
                    // be treated as an embed here.
                    if (blockStr.startsWith("<blockquote class=\"instagram-media")) {
                        // Each embed gets the script loaded from the app's bundled assets.
                        blockStr += "<script defer=\"defer\" src=\"file:///android_asset/instagram.js\" type=\"text/javascript\"></script>";
                        blocks2.add(new InstagramBlock(url, blockStr));
                    } else {
                        blocks2.add(new TextBlock(blockStr));
                    }
                }
                after.addAll(blocks2);
            } else {
                after.add(block);
            }
        }
        return after;
    }

    /**
     * Replaces each tweet embed with a TwitterBlock that holds only the numeric status id. The
     * embed markup itself is not kept.
     */
    private ArrayList<ContentBlock> splitTwitterEmbeds(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> after = new ArrayList<>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();
                // "twitter" is matched as a prefix, so any blockquote class that begins with it is
                // taken, not only "twitter-tweet".
                Matcher matcher = Pattern.compile(Pattern.quote("<blockquote class=\"twitter") + "(.*?)" + Pattern.quote("</blockquote>")).matcher(content);
                StringBuilder sb = new StringBuilder();
                int pos = 0;
                while (matcher.find()) {
                    String group = matcher.group();
                    sb.append(content.substring(pos, matcher.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(group);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    pos = matcher.end();
                }
                sb.append(content.substring(pos, content.length()));
                content = sb.toString();

                // Empty parts produced by split become TextBlocks here, and removeBlankText
                // removes them later.
                for (String part : content.split("___SPLIT_CONTENT_HERE___")) {
                    if (part.startsWith("<blockquote class=\"twitter")) {
                        // The capture is the run of digits after "/status/". For example,
                        // ".../status/123456?ref=x" gives 123456. A tweet without "/status/" is
                        // dropped, not kept as text.
                        Matcher matcher2 = Pattern.compile(Pattern.quote("/status/") + "(.*?)" + "\\D").matcher(part);
                        // Only the first "/status/" in the embed is used, whatever link carries
                        // it.
                        if (matcher2.find()) {
                            // If a non-digit directly follows "/status/", the group is empty and
                            // parseLong throws NumberFormatException.
                            long id = Long.parseLong(matcher2.group(1));
                            after.add(new TwitterBlock(id));
                        }
                    } else {
                        after.add(new TextBlock(part));
                    }
                }
            } else {
                after.add(block);
            }
        }
        return after;
    }

    /**
     * Turns each video box into a VideoBlock made of a title, a thumbnail and a stream URL, all
     * taken from inside the box.
     */
    private ArrayList<ContentBlock> splitVideos(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> after = new ArrayList<>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();
                // The captured markup stops at the first place where three divs close in a row
                // after the box starts.
                Matcher matcher = Pattern.compile(Pattern.quote("<div id=\"videoVideo_") + "(.*?)" + Pattern.quote("</div></div></div>")).matcher(content);
                StringBuilder sb = new StringBuilder();
                int pos = 0;
                while (matcher.find()) {
                    String group = matcher.group();
                    sb.append(content.substring(pos, matcher.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(group);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    pos = matcher.end();
                }
                sb.append(content.substring(pos, content.length()));
                content = sb.toString();
                for (String part : content.split("___SPLIT_CONTENT_HERE___")) {
                    if (part.startsWith("<div id=\"videoVideo_")) {
                        // The first paragraph inside the box is taken as the title and decoded
                        // twice, like the page title.
                        Matcher m = Pattern.compile(Pattern.quote("<p>") + "(.*?)" + Pattern.quote("</p>")).matcher(part);
                        if (m.find()) {
                            String title = m.group(1);
                            title = Html.fromHtml(Html.fromHtml(title).toString()).toString();

                            // The leading space keeps this from matching "data-src=", which the
                            // next lookup reads.
                            Matcher m2 = Pattern.compile(Pattern.quote(" src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(part);
                            if (m2.find()) {
                                String thumbnail = m2.group(1);

                                // The first data-src in the box becomes the video URL and is used
                                // as given, with its query kept.
                                Matcher m3 = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(part);
                                if (m3.find()) {
                                    // The query is cut off; a thumbnail without '?' is kept whole.
                                    String thumbnailCleaned = thumbnail.contains("?") ? thumbnail.substring(0, thumbnail.lastIndexOf('?')) : thumbnail;
                                    String videoUrl = m3.group(1);

                                    // A video missing its title, thumbnail or data-src is dropped,
                                    // not kept as text.
                                    after.add(new VideoBlock(title, thumbnailCleaned, videoUrl));
                                }
                            }
                        }
                    } else {
                        // Text around the boxes, including empty parts, passes on as TextBlocks
                        // for the later passes.
                        after.add(new TextBlock(part));
                    }
                }
            } else {
                after.add(block);
            }
        }
        return after;
    }

    /**
     * Turns each photo box into a PhotoBlock holding a caption, an image URL without its query,
     * and a height-to-width ratio.
     */
    private ArrayList<ContentBlock> splitPhotos(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> after = new ArrayList<>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();
                Matcher matcher = Pattern.compile(Pattern.quote("<div id=\"photoPhoto_") + "(.*?)" + Pattern.quote("</div></div></div>")).matcher(content);
                StringBuilder sb = new StringBuilder();
                int pos = 0;
                while (matcher.find()) {
                    String group = matcher.group();
                    sb.append(content.substring(pos, matcher.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(group);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    pos = matcher.end();
                }
                sb.append(content.substring(pos, content.length()));
                content = sb.toString();
                for (String part : content.split("___SPLIT_CONTENT_HERE___")) {
                    if (part.startsWith("<div id=\"photoPhoto_")) {
                        // The first title attribute in the box supplies the caption, whatever
                        // element it sits on.
                        Matcher m = Pattern.compile(Pattern.quote("title=\"") + "(.*?)" + Pattern.quote("\"")).matcher(part);
                        if (m.find()) {
                            String title = m.group(1);
                            title = Html.fromHtml(Html.fromHtml(title).toString()).toString();

                            // "img src=" skips "data-src=" attributes.
                            Matcher m2 = Pattern.compile(Pattern.quote("img src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(part);
                            if (m2.find()) {
                                String image = m2.group(1);
                                // The cut is at the last '?', so "a.jpg?w=1" becomes "a.jpg".
                                String imageClean = image.contains("?") ? image.substring(0, image.lastIndexOf('?')) : image;

                                // The default is 16:9 (0.5625). For srcw=1280&srch=720, the ratio
                                // is 720/1280 = 0.5625. Each value needs a following '&'. A
                                // non-numeric value throws NumberFormatException. A width of 0
                                // gives Infinity or NaN rather than an exception.
                                float ratio = 9f / 16f;
                                // Each size is looked up at its first occurrence anywhere in the
                                // box, so the two values need not come from the same URL.
                                Matcher mm1 = Pattern.compile(Pattern.quote("srcw=") + "(.*?)" + Pattern.quote("&")).matcher(part);
                                Matcher mm2 = Pattern.compile(Pattern.quote("srch=") + "(.*?)" + Pattern.quote("&")).matcher(part);
                                if (mm1.find() && mm2.find()) {
                                    int w = Integer.parseInt(mm1.group(1));
                                    int h = Integer.parseInt(mm2.group(1));
                                    // The cast happens before the division. Integer division would
                                    // give 0 for any image wider than it is tall.
                                    ratio = (float) h / w;
                                }

                                // A photo without a title or img src is dropped.
                                after.add(new PhotoBlock(title, imageClean, ratio));
                            }
                        }
                    } else {
                        // Text parts go on unchanged to the gallery pass, which runs next.
                        after.add(new TextBlock(part));
                    }
                }
            } else {
                after.add(block);
            }
        }
        return after;
    }

    /**
     * Splits out material boxes and tries each one as a video. Parts that fail to parse stay as
     * text.
     */
    private ArrayList<ContentBlock> splitMaterials(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> after = new ArrayList<>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();
                // A material ends where two divs first close in a row, one level shallower than
                // the photo and video boxes.
                Matcher matcher = Pattern.compile(Pattern.quote("<div id=\"material") + "(.*?)" + Pattern.quote("</div></div>")).matcher(content);
                StringBuilder sb = new StringBuilder();
                int pos = 0;
                while (matcher.find()) {
                    String group = matcher.group();
                    sb.append(content.substring(pos, matcher.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(group);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    pos = matcher.end();
                }
                sb.append(content.substring(pos, content.length()));
                content = sb.toString();

                for (String s : content.split("___SPLIT_CONTENT_HERE___")) {
                    ContentBlock b = null;
                    if (s.startsWith("<div id=\"material")) {
                        // parseMaterialVideo returns null when the title, the poster or the stream
                        // URL is absent.
                        b = parseMaterialVideo(s);
                        // An unparsed material stays as text, so the cleanup pattern in
                        // parseArticleContent can remove it.
                        if (b == null) {
                            b = new TextBlock(s);
                        }
                    } else {
                        b = new TextBlock(s);
                    }
                    // Every part is added, including empty ones from split, which removeBlankText
                    // drops later.
                    after.add(b);
                }
            } else {
                after.add(block);
            }
        }
        return after;
    }

    /**
     * This pass has no access modifier, so other classes in the same package can call it directly,
     * unlike the private passes.
     */
    ArrayList<ContentBlock> splitGalleries(ArrayList<ContentBlock> blocks) {
        ArrayList<ContentBlock> after = new ArrayList<>();
        for (ContentBlock block : blocks) {
            if (block instanceof TextBlock) {
                String content = ((TextBlock) block).getText();
                // This uses the same pattern as splitMaterials. Whether it is a gallery is decided
                // in parseGallery.
                Matcher matcher = Pattern.compile(Pattern.quote("<div id=\"material") + "(.*?)" + Pattern.quote("</div></div>")).matcher(content);
                StringBuilder sb = new StringBuilder();
                int pos = 0;
                while (matcher.find()) {
                    String group = matcher.group();
                    sb.append(content.substring(pos, matcher.start()));
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(group);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    pos = matcher.end();
                }
                sb.append(content.substring(pos, content.length()));
                content = sb.toString();

                for (String s : content.split("___SPLIT_CONTENT_HERE___")) {
                    ContentBlock b = null;
                    if (s.startsWith("<div id=\"material")) {
                        // parseGallery returns null unless the material holds a gallery div with
                        // at least one image.
                        b = parseGallery(s);
                        if (b == null) {
                            b = new TextBlock(s);
                        }
                    } else {
                        b = new TextBlock(s);
                    }
                    after.add(b);
                }
            } else {
                after.add(block);
            }
        }
        return after;
    }

    /**
     * Builds a GalleryBlock from the image URLs found after the first gallery div in the material,
     * or returns null.
     */
    private GalleryBlock parseGallery(String content) {
        int start = content.indexOf("<div class=\"gallery");
        // null tells the caller to keep the material as text.
        if (start == -1) {
            return null;
        }
        // Because the content is cut at the gallery div, images that appear earlier in the
        // material are not collected.
        content = content.substring(start);

        // collect the image urls without their query part
        Matcher m = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("?")).matcher(content);
        ArrayList<String> photoUrls = new ArrayList<>();
        // Each img src is read up to its first '?', so for "a.jpg?w=1" the stored URL is "a.jpg".
        while (m.find()) {
            String photoUrl = m.group(1);

            // URLs are kept in page order, and duplicates are not removed.
            photoUrls.add(photoUrl);
        }
        // A gallery div with no images counts as no gallery.
        if (photoUrls.isEmpty()) {
            return null;
        }
        return new GalleryBlock(photoUrls);
    }

    /**
     * Reads a material as a video from its h3 title, poster URL and data-src stream URL. If any of
     * the three is missing, it returns null so that splitMaterials keeps the material as text.
     */
    private VideoBlock parseMaterialVideo(String content) {
        // Only the first h3 counts as the title.
        Matcher m = Pattern.compile(Pattern.quote("<h3>") + "(.*?)" + Pattern.quote("</h3>")).matcher(content);

        if (!m.find()) {
            return null;
        }

        // The poster URL is cut at its first '?'. If no '?' follows data-poster, the material is
        // not a video.
        Matcher m3 = Pattern.compile(Pattern.quote("data-poster=\"") + "(.*?)" + Pattern.quote("?")).matcher(content);
        if (!m3.find()) {
            return null;
        }

        // The first data-src in the material is used and keeps its query.
        Matcher m4 = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(content);
        if (!m4.find()) {
            return null;
        }

        // The title is trimmed before the two decoding passes.
        String title = Html.fromHtml(Html.fromHtml(m.group(1).trim()).toString()).toString();
        String posterUrl = m3.group(1);
        String videoUrl = m4.group(1);

        // The poster fills the same argument slot as the thumbnail that splitVideos passes to
        // VideoBlock.
        return new VideoBlock(title, posterUrl, videoUrl);
    }

}
