/*
 * Builds an ArticleData from the raw HTML of an article page and its URL by searching for fixed
 * markers with regular expressions. parseArticle reads the main photo URL, the og:title, the body,
 * the comments and the related links, each taken on its own from the same page string. The body
 * starts as one TextBlock and goes through a fixed chain of split passes. Each pass wraps its
 * matches in a separator string, splits on it, and turns each piece into a typed block or back
 * into a TextBlock, while blocks that are not text pass through untouched. The remaining text is
 * then cleaned to simple HTML by regex replacements, and empty text and runs of live news markers
 * are removed; no state is kept between calls.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a TVN24 article page into ArticleData by matching fixed HTML markers with regular
 * expressions. The body is cut into typed ContentBlocks such as galleries, videos, quotes and
 * embeds, with the remaining text cleaned to simple HTML.
 */
public class MundialArticleParser {

    /**
     * Used by removeConsecutiveLiveNews to test a block and the block after it. For null this
     * gives false, because instanceof is false for null.
     */
    private boolean isLiveNewsItem(ContentBlock element) {
        return element instanceof LiveNewsElement;
    }

    /**
     * First choice for the main photo: the first data-src value inside the first articleMainPhoto
     * figure. The figure pattern has no DOTALL, so a figure with a line break before its </figure>
     * is not found and "" is returned. Later figures are never looked at, even when the first one
     * has no data-src.
     */
    private String extractMainPhotoUrl(String cnt) {
        Pattern patternFigure = Pattern.compile(Pattern.quote("<figure class=\"articleMainPhoto") + "(.*?)" + Pattern.quote("</figure>"));
        Matcher match1 = patternFigure.matcher(cnt);
        if (match1.find()) {
            String figure = match1.group(1);
            Matcher matchIframe2 = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(figure);
            if (matchIframe2.find()) {
                return matchIframe2.group(1);
            }
        }
        return "";
    }

    /**
     * Starts with the whole body as one TextBlock, and each split pass replaces the TextBlocks
     * with text and special blocks in document order.
     */
    private ArrayList<ContentBlock> parseArticleBody(String cntUrl, String cnt) {
        Log.e("AAA", "0");
        // Only null counts as missing here. An empty result goes on as a single empty TextBlock,
        // which removeEmptyText drops at the end, so the body list comes back empty.
        String body = TextExtractor.extractBetween(cnt, "<h2 class=\"article-detail__subtitle\">", "</div><div class=\"shareContainerBottom");
        // Without the subtitle start marker and the share container end marker, the article cannot
        // be parsed at all.
        if (body == null) {
            throw new RuntimeException();
        }

        ArrayList<ContentBlock> elements = new ArrayList<>();
        // Every splitter builds and returns a new list instead of changing this one, so each
        // assignment below replaces the whole list.
        elements.add(new TextBlock(body));

        Log.e("AAA", "1");

        // Each splitter only looks at TextBlocks, so a splitter earlier in this chain claims its
        // markup first. For example, a quoteContent div inside a customBlockquote is already
        // inside a QuoteBlock before splitQuoteContent runs. Galleries and targeo divs must be
        // split here, before the cleanup below deletes what is left of them.
        elements = splitGalleries(elements);
        // Video figures are claimed here, before splitInnerPhotos and before the cleanup loop
        // removes every remaining figure from the text.
        elements = splitVideoModules(elements);
        elements = splitLiveNews(elements);
        elements = splitTwitterEmbeds(elements);
        // cntUrl is passed only to the passes that build InstagramBlock, which takes the page URL
        // together with its markup.
        elements = splitInstagramEmbeds(cntUrl, elements);
        elements = splitInnerPhotos(elements);
        elements = splitRelatedObjects(elements);
        elements = splitBlockquoteQuotes(elements);
        elements = splitQuoteContent(elements);
        elements = splitTargeoBlocks(elements);
        elements = splitSportTables(cntUrl, elements);

        Log.e("AAA", "2");

        // The cleanup loop changes each TextBlock in place through setText, so the list and its
        // order stay as they are. Blocks that are not text are skipped.
        for (ContentBlock element : elements) {
            if (element instanceof TextBlock) {
                TextBlock textBlock = (TextBlock) element;
                String text = textBlock.getText();

                // extractBetween starts just after the subtitle's opening h2 tag, so the first
                // block holds a closing </h2> with no opening one. The tag is added back so the
                // subtitle is turned into bold text below.
                if (text.contains("</h2>") && !text.contains("<h2")) {
                    // Example: "Subtitle</h2><p>Body</p>" becomes "<h2>Subtitle</h2><p>Body</p>",
                    // and the heading passes below then turn it into "<b>Subtitle</b><p>Body</p>".
                    text = "<h2>" + text;
                }
                if (text.contains("</h2>") && text.contains("<h2")) {
                    // Only the plain "<h2>" form is searched for. If only attributed h2 tags are
                    // present, indexOf returns -1, the closing tag never counts as first, and
                    // nothing is added here.
                    if (text.indexOf("</h2>") < text.indexOf("<h2>")) {
                        // This covers a first block that also holds a later heading. In
                        // "Sub</h2><p>x</p><h2>Next</h2>", "</h2>" is at index 3 and "<h2>" comes
                        // later, so the opening tag is still added in front.
                        text = "<h2>" + text;
                    }
                }

                // Removes what is left of these blocks in the text after splitting, for example
                // blocks whose markers span lines or whose split version was dropped for lacking a
                // field.
                text = text.replaceAll("<div class=\"targeo.*?</div>", "");
                // Gallery leftovers are cut at a run of three closing divs, the same end marker
                // splitGalleries uses.
                text = text.replaceAll("<div class=\"gallery.*?</div></div></div>", "");
                // Asides such as the innerArticleModule boxes are removed from the body.
                // parseRelatedLinks reads those boxes from the full page string, not from this
                // text, so their links are still collected.
                text = text.replaceAll("<aside.*?</aside>", "");
                // The pattern ends at "article>", which matches the closing "</article>". Forum
                // comments are removed from the body here, while parseComments reads them from the
                // full page string.
                text = text.replaceAll("<article.*?article>", "");
                // A figure wrapped in a paragraph goes together with its p tags, so no empty
                // paragraph is left in its place.
                text = text.replaceAll("<p><figure.*?figure></p>", "");

                // The figcaption form runs first so a figure is cut at its own closing tags, and
                // then any remaining figures are removed up to their first </figure>.
                text = text.replaceAll("<figure.*?</figcaption></figure>", "");
                text = text.replaceAll("<figure.*?</figure>", "");
                // Sections are removed whole, up to their first </section>.
                text = text.replaceAll("<section.*?</section>", "");

                // Script elements go with their content, so their source does not stay in the
                // text.
                text = text.replaceAll("<script.*?</script>", "");

                // Bold text inside emphasis is removed together with its content, not unwrapped.
                text = text.replaceAll("<em><strong.*?strong></em>", "");

                // Empties the text of any element starting with these upper-case prompts while
                // keeping its tags. The emptied paragraphs are then dropped by the empty-paragraph
                // passes.
                text = text.replaceAll(">CZYTAJ.*?</", "></");
                // Example: "<p>ZOBACZ TEŻ: x</p>" becomes "<p></p>". The match is case-sensitive,
                // so a prompt written in mixed case stays in the text.
                text = text.replaceAll(">ZOBACZ.*?</", "></");
                text = text.replaceAll(">OGLĄDAJ.*?</", "></");
                text = text.replaceAll(">SPRAWDŹ.*?</", "></");

                // Playlist links are removed together with their link text, unlike the other
                // anchors below, which keep their text.
                text = text.replaceAll("<a class=\"playlistLink.*?</a>", "");

                // Must run before the plain anchor passes below. Otherwise those passes would
                // leave the link text wrapped in strong tags. Here the bold wrapper goes together
                // with the link.
                text = text.replaceAll("<strong><a[^>]*>", "");
                text = text.replaceAll("</a></strong>", "");

                // Links are unwrapped, keeping their visible text.
                text = text.replaceAll("<a[^>]*>", "");
                text = text.replaceAll("</a>", "");

                // The lazy \s*? also matches paragraphs that hold only whitespace, so "<p> </p>"
                // is removed as well.
                text = text.replaceAll("<p>\\s*?</p>", "");
                // Euro-groups sport tables were already moved into their own blocks, so only
                // tables still left in the text are removed here.
                text = text.replaceAll("<table.*?</table>", "");

                // This second pass catches paragraphs that the table removal has just emptied, for
                // example "<p><table>...</table></p>" becoming "<p></p>".
                text = text.replaceAll("<p></p>", "");

                // Headings h1 to h3 become bold text. The "<hN " forms keep the tag's attributes.
                text = text.replaceAll("<h1>", "<b>");
                text = text.replaceAll("<h1 ", "<b ");
                text = text.replaceAll("</h1>", "</b>");
                text = text.replaceAll("<h2>", "<b>");
                // Example: "<h2 class=\"x\">T</h2>" becomes "<b class=\"x\">T</b>".
                text = text.replaceAll("<h2 ", "<b ");
                text = text.replaceAll("</h2>", "</b>");
                text = text.replaceAll("<h3>", "<b>");
                text = text.replaceAll("<h3 ", "<b ");
                text = text.replaceAll("</h3>", "</b>");

                // Removes detail-wrapper divs, with everything inside them, up to the first run of
                // three closing divs.
                text = text.replaceAll("<div class=\"detail-wrapper group-.*?</div></div></div>", "");

                // The cleaned text is stored back in the same TextBlock object, which is still the
                // one held in elements.
                textBlock.setText(text);
            }
        }

        // removeEmptyText runs before removeConsecutiveLiveNews. This way, live news markers
        // separated only by empty text become neighbours and collapse.
        elements = removeEmptyText(elements);
        elements = removeConsecutiveLiveNews(elements);

        // The list may be empty when every piece turned out to be empty text.
        return elements;
    }

    /**
     * Follows the scheme of every splitter here. Matches are cut out with their markers, the text
     * between them stays a TextBlock, and blocks that are not text are copied into the result in
     * the same place.
     */
    private ArrayList<ContentBlock> splitInstagramEmbeds(String cntUrl, ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            // Every split pattern uses .*? without DOTALL, so a block is matched only when it has
            // no line break between its start and end marker. Unmatched blocks stay in the text
            // for the cleanup pass.
            Matcher matchViaBlock = Pattern.compile(Pattern.quote("<blockquote class=\"instagram-media") + "(.*?)" + Pattern.quote("</blockquote>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            // lastIdx marks the end of the previous match, so the text between two matches is
            // copied unchanged.
            int lastIdx = 0;
            while (matchViaBlock.find()) {
                String quoteContent = matchViaBlock.group();
                splitText.append(text.substring(lastIdx, matchViaBlock.start()));
                // String.split reads its argument as a regex. This separator holds only letters
                // and underscores, so it is matched literally.
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(quoteContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchViaBlock.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            // Wrapping each match in markers and splitting gives the pattern
            // text-match-text-match-text. String.split keeps leading empty strings, so a match at
            // the very start yields an empty TextBlock, and so does a pair of adjacent matches. It
            // drops trailing empty strings. The empty blocks are removed later by removeEmptyText.
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<blockquote class=\"instagram-media")) {
                    // The local script is appended so that the embed markup carries its own
                    // loader.
                    s += "<script defer=\"defer\" src=\"file:///android_asset/instagram.js\" type=\"text/javascript\"></script>";
                    // The block receives the page URL and the full blockquote markup, including
                    // its closing tag and the appended script.
                    content = new InstagramBlock(cntUrl, s);
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    /**
     * Second choice for the main photo: a URL assigned in an inline script as var src = '...'. It
     * is read only from the first articleMainPhoto figure. The value must be in single quotes, and
     * "" is returned when it is not found.
     */
    private String extractPhotoSrc(String cnt) {
        Pattern patternFigure = Pattern.compile(Pattern.quote("<figure class=\"articleMainPhoto") + "(.*?)" + Pattern.quote("</figure>"));
        Matcher match1 = patternFigure.matcher(cnt);
        if (match1.find()) {
            String figure = match1.group(1);
            Matcher matchIframe2 = Pattern.compile(Pattern.quote("var src = '") + "(.*?)" + Pattern.quote("'")).matcher(figure);
            if (matchIframe2.find()) {
                return matchIframe2.group(1);
            }
        }
        return "";
    }

    /**
     * Scans the whole page, not the body, for innerArticleModule asides. It keeps only modules
     * that give a title, a photo and a link, in page order. Each aside ends at its first </aside>
     * and must not contain a line break.
     */
    private ArrayList<ArticleLink> parseRelatedLinks(String cntUrl, String cnt) {
        Pattern patternEx = Pattern.compile(Pattern.quote("<aside class=\"innerArticleModule") + "(.*?)" + Pattern.quote("</aside>"));
        Matcher matchEx = patternEx.matcher(cnt);
        ArrayList<ArticleLink> relatedArticleLinks = new ArrayList<>();
        Set<String> visitedUrls = new HashSet<>();
        while (matchEx.find()) {
            String articleStr = matchEx.group();

            // A module without "<h1" has no title and is skipped.
            int h1Idx = articleStr.indexOf("<h1");
            if (h1Idx == -1) {
                continue;
            }
            // The title search starts at the h1, so a .html link earlier in the module is not
            // taken as the title link.
            String headingText = articleStr.substring(h1Idx);

            // The title is taken from the link text right before the closing a and h1 tags, and
            // only from a link whose href ends in .html.
            Matcher matchTitle = Pattern.compile(Pattern.quote(".html\">") + "(.*?)" + Pattern.quote("</a></h1>")).matcher(headingText);
            if (!matchTitle.find()) {
                continue;
            }

            // The photo URL ends at the first '?', which drops the query. A module without a
            // data-original or img src URL followed by '?' is skipped.
            Matcher matchPhoto = Pattern.compile(Pattern.quote("data-original=\"") + "(.*?)" + Pattern.quote("?")).matcher(articleStr);
            if (!matchPhoto.find()) {
                matchPhoto = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("?")).matcher(articleStr);
                if (!matchPhoto.find()) {
                    continue;
                }
            }

            // The first href in the module is used as the article link.
            Matcher matchUrl = Pattern.compile(Pattern.quote("<a href=\"") + "(.*?)" + Pattern.quote("\"")).matcher(articleStr);
            // This is the first a tag anywhere in the module, so it may differ from the link
            // inside the h1 that gave the title.
            if (!matchUrl.find()) {
                continue;
            }

            String title = matchTitle.group(1);
            // Decoding twice handles entities that were escaped twice, so "&amp;quot;" becomes
            // "&quot;" and then '"'.
            title = Html.fromHtml(title).toString();
            // For example, "&amp;amp;" becomes "&amp;" after the first decode and "&" after the
            // second.
            title = Html.fromHtml(title).toString();
            String photoUrl = matchPhoto.group(1);
            String url = matchUrl.group(1);

            // Relative links are resolved against the article's host
            if (url.startsWith("/")) {
                // end is the index just past the last ".pl" in cntUrl. A path such as "/a/b.html"
                // is joined to everything in cntUrl up to and including that ".pl".
                int end = cntUrl.lastIndexOf(".pl") + 3;
                url = cntUrl.substring(0, end) + url;
            }

            // Duplicates are detected after the link is resolved, and the first occurrence wins.
            if (!visitedUrls.contains(url)) {
                relatedArticleLinks.add(new ArticleLink(title, photoUrl, url));
                visitedUrls.add(url);
            }
        }
        return relatedArticleLinks;
    }

    /**
     * Last choice for the main photo: the src of the first iframe in the first articleMainPhoto
     * figure. The iframe's attributes and content are searched together, and the first src="..."
     * in them is returned. The result is "" when the figure, the iframe or the src is missing.
     */
    private String extractIframeSrc(String cnt) {
        Pattern patternFigure = Pattern.compile(Pattern.quote("<figure class=\"articleMainPhoto") + "(.*?)" + Pattern.quote("</figure>"));
        Matcher match1 = patternFigure.matcher(cnt);
        if (match1.find()) {
            String figure = match1.group(1);
            Matcher matchIframe2 = Pattern.compile(Pattern.quote("<iframe") + "(.*?)" + Pattern.quote("</iframe>")).matcher(figure);
            if (matchIframe2.find()) {
                String iframe = matchIframe2.group(1);
                Matcher matchIframeSrc = Pattern.compile(Pattern.quote("src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(iframe);
                if (matchIframeSrc.find()) {
                    return matchIframeSrc.group(1);
                }
            }
        }
        return "";
    }

    /**
     * Turns relatedObject spans into RelatedObjectBlocks that hold only a source URL. A span ends
     * at its first </span>, so a nested span cuts the match short, and the src must come before
     * that point.
     */
    private ArrayList<ContentBlock> splitRelatedObjects(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            Matcher matchArticleModule = Pattern.compile(Pattern.quote("<span class=\"relatedObject") + "(.*?)" + Pattern.quote("</span>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchArticleModule.find()) {
                String moduleContent = matchArticleModule.group();
                splitText.append(text.substring(lastIdx, matchArticleModule.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(moduleContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchArticleModule.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<span class=\"relatedObject")) {
                    // Only the first src value is kept. A related object without one is dropped.
                    Matcher matcherSrc = Pattern.compile(Pattern.quote("src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(s);
                    if (!matcherSrc.find()) {
                        continue;
                    }
                    String url = matcherSrc.group(1);
                    content = new RelatedObjectBlock(url);
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    private String extractTitle(String cnt) {
        // The title comes from the og:title meta tag, which must close with "\"/>". Without it the
        // parse fails with a RuntimeException.
        Matcher matcherTitle = Pattern.compile(Pattern.quote("<meta property=\"og:title\" content=\"") + "(.*?)" + Pattern.quote("\"/>")).matcher(cnt);
        if (!matcherTitle.find()) {
            throw new RuntimeException();
        }

        // The title is decoded twice, like the other text fields. For example, "&amp;quot;" first
        // becomes "&quot;" and then '"'.
        String title = matcherTitle.group(1);
        title = Html.fromHtml(title).toString();
        title = Html.fromHtml(title).toString();
        return title;
    }

    /**
     * A video figure runs from its opening tag to the first "</figcaption></figure>" after it. The
     * matched markup is then searched for alt, data-original and data-src, and the first value of
     * each is used.
     */
    private ArrayList<ContentBlock> splitVideoModules(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            Matcher matchArticleModule = Pattern.compile(Pattern.quote("<figure class=\"innerVideoModule") + "(.*?)" + Pattern.quote("</figcaption></figure>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchArticleModule.find()) {
                String moduleContent = matchArticleModule.group();
                splitText.append(text.substring(lastIdx, matchArticleModule.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(moduleContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchArticleModule.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<figure class=\"innerVideoModule")) {
                    // A video is kept only when the alt, data-original and data-src values are all
                    // found. Otherwise the figure is dropped, not kept as text.
                    Matcher matcherAlt = Pattern.compile(Pattern.quote("alt=\"") + "(.*?)" + Pattern.quote("\"")).matcher(s);
                    if (!matcherAlt.find()) {
                        continue;
                    }
                    Matcher matcherThumbnail = Pattern.compile(Pattern.quote("data-original=\"") + "(.*?)" + Pattern.quote("\"")).matcher(s);
                    if (!matcherThumbnail.find()) {
                        continue;
                    }
                    Matcher matcherSrc = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(s);
                    if (!matcherSrc.find()) {
                        continue;
                    }
                    String title = matcherAlt.group(1);
                    title = Html.fromHtml(title).toString();
                    // The alt text is decoded twice, so entities that were escaped twice end up as
                    // plain characters in the video title.
                    title = Html.fromHtml(title).toString();
                    String thumbnailUrl = matcherThumbnail.group(1);
                    // Drops the query string, so "a.jpg?w=1" becomes "a.jpg"; a URL without '?'
                    // is kept whole.
                    if (thumbnailUrl.contains("?")) {
                        // lastIndexOf cuts at the last '?', so "a.jpg?x=1?y" gives "a.jpg?x=1".
                        thumbnailUrl = thumbnailUrl.substring(0, thumbnailUrl.lastIndexOf('?'));
                    }
                    String videoUrl = matcherSrc.group(1);
                    // The rest of the figure markup, such as its caption, is not kept in the
                    // block.
                    content = new VideoBlock(title, thumbnailUrl, videoUrl);
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    private String extractLead(String cnt) {
        return "";
    }

    /**
     * Turns timeLiveNews divs into LiveNewsElement markers that carry only the trimmed time text.
     * Any other content of the div is discarded.
     */
    private ArrayList<ContentBlock> splitLiveNews(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            // A live news block ends at its first </div>, so the time span must come before any
            // nested closing div. A block without a span is dropped.
            Matcher matchArticleModule = Pattern.compile(Pattern.quote("<div class=\"timeLiveNews") + "(.*?)" + Pattern.quote("</div>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchArticleModule.find()) {
                String moduleContent = matchArticleModule.group();
                splitText.append(text.substring(lastIdx, matchArticleModule.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(moduleContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchArticleModule.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<div class=\"timeLiveNews")) {
                    Matcher matcherTime = Pattern.compile(Pattern.quote("<span>") + "(.*?)" + Pattern.quote("</span>")).matcher(s);
                    if (!matcherTime.find()) {
                        continue;
                    }
                    // For example, "<span> 12:30 </span>" gives "12:30". Only the first span in
                    // the div is read.
                    String timeStr = matcherTime.group(1).trim();
                    content = new LiveNewsElement(timeStr);
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    /**
     * Reads forum comments from the whole page, in page order. Each comment article ends at its
     * first </article> and must not contain a line break.
     */
    private ArrayList<Comment> parseComments(String cnt) {
        Pattern patternEx = Pattern.compile(Pattern.quote("<article class=\"forumComment") + "(.*?)" + Pattern.quote("</article>"));
        Matcher matchEx = patternEx.matcher(cnt);
        ArrayList<Comment> comments = new ArrayList<>();
        while (matchEx.find()) {
            String articleStr = matchEx.group();
            // A comment needs both data-author and data-text. The author is stored as found, while
            // the text is decoded twice and trimmed.
            Matcher matcherAuthor = Pattern.compile(Pattern.quote("data-author=\"") + "(.*?)" + Pattern.quote("\"")).matcher(articleStr);
            // The two matchers search the same article string separately, so the order of the two
            // attributes in the tag does not matter. The first occurrence of each is used.
            Matcher matcherText = Pattern.compile(Pattern.quote("data-text=\"") + "(.*?)" + Pattern.quote("\"")).matcher(articleStr);
            if (!matcherAuthor.find()) {
                continue;
            }
            if (!matcherText.find()) {
                continue;
            }
            String author = matcherAuthor.group(1);
            String text = matcherText.group(1);
            text = Html.fromHtml(text).toString();
            text = Html.fromHtml(text).toString();
            text = text.trim();

            comments.add(new Comment(author, text));
        }
        return comments;
    }

    /**
     * Turns twitter blockquotes into TwitterBlocks that keep only the numeric status id. The rest
     * of the embed markup, including the tweet text, is dropped.
     */
    private ArrayList<ContentBlock> splitTwitterEmbeds(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            Matcher matchTwitterBlock = Pattern.compile(Pattern.quote("<blockquote class=\"twitter") + "(.*?)" + Pattern.quote("</blockquote>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchTwitterBlock.find()) {
                String quoteContent = matchTwitterBlock.group();
                splitText.append(text.substring(lastIdx, matchTwitterBlock.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(quoteContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchTwitterBlock.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<blockquote class=\"twitter")) {
                    // The lazy group stops at the first non-digit, so ".../status/123456?ref=x"
                    // gives 123456. If a non-digit follows /status/ at once, the group is empty.
                    // That empty group, or a run of digits beyond the long range, makes parseLong
                    // throw, and the whole article parse fails with it.
                    Matcher matcherStatus = Pattern.compile(Pattern.quote("/status/") + "(.*?)\\D").matcher(s);
                    // A tweet blockquote with no "/status/" followed later by a non-digit is
                    // dropped.
                    if (!matcherStatus.find()) {
                        continue;
                    }
                    long id = Long.parseLong(matcherStatus.group(1));
                    content = new TwitterBlock(id);
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    /**
     * Handles quotes marked with the customBlockquote class. The blockquote ends at its first
     * </blockquote>. The author comes from the first quoteAuthor span and the text from the first
     * quoteContent div inside it.
     */
    private ArrayList<ContentBlock> splitBlockquoteQuotes(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            Matcher matchViaRelatedObjectBlock = Pattern.compile(Pattern.quote("<blockquote class=\"relatedObject customBlockquote") + "(.*?)" + Pattern.quote("</blockquote>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchViaRelatedObjectBlock.find()) {
                String quoteContent = matchViaRelatedObjectBlock.group();
                splitText.append(text.substring(lastIdx, matchViaRelatedObjectBlock.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(quoteContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchViaRelatedObjectBlock.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<blockquote class=\"relatedObject customBlockquote")) {
                    Matcher matchAuthor = Pattern.compile(Pattern.quote("<span class=\"quoteAuthor\">") + "(.*?)" + Pattern.quote("</span>")).matcher(s);
                    String authorText;
                    if (!matchAuthor.find()) {
                        continue;
                    }

                    authorText = matchAuthor.group(1);

                    // A quote is kept only when both the author span and the quoteContent div are
                    // found. Otherwise the whole blockquote is dropped. Author and text stay as
                    // raw HTML.
                    Matcher matchQuoteContent = Pattern.compile(Pattern.quote("<div class=\"quoteContent\">") + "(.*?)" + Pattern.quote("</div>")).matcher(s);
                    String quoteContentText;
                    if (!matchQuoteContent.find()) {
                        continue;
                    }

                    quoteContentText = matchQuoteContent.group(1);

                    content = new QuoteBlock(authorText, quoteContentText);
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    /**
     * Catches quoteContent divs that were not inside a customBlockquote, reading the author from
     * strong tags instead of a quoteAuthor span. The class is matched as a prefix, so any class
     * starting with quoteContent also matches. Each div ends at its first </div>.
     */
    private ArrayList<ContentBlock> splitQuoteContent(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            Matcher matchLink = Pattern.compile(Pattern.quote("<div class=\"quoteContent") + "(.*?)" + Pattern.quote("</div>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchLink.find()) {
                String quoteContent = matchLink.group();
                splitText.append(text.substring(lastIdx, matchLink.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(quoteContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchLink.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<div class=\"quoteContent")) {
                    // The author is the first strong element and the text is the first paragraph.
                    // If either is missing, the block is dropped.
                    Matcher matchAuthor = Pattern.compile(Pattern.quote("<strong>") + "(.*?)" + Pattern.quote("</strong>")).matcher(s);
                    String authorText;
                    if (!matchAuthor.find()) {
                        continue;
                    }

                    authorText = matchAuthor.group(1);

                    // The author and the paragraph are two separate searches over the whole div,
                    // so a paragraph before the strong author still counts.
                    Matcher matchQuoteContent = Pattern.compile(Pattern.quote("<p>") + "(.*?)" + Pattern.quote("</p>")).matcher(s);
                    String quoteContentText;
                    if (!matchQuoteContent.find()) {
                        continue;
                    }

                    quoteContentText = matchQuoteContent.group(1);

                    // Author and text are stored as raw HTML, with no entity decoding, just as
                    // splitBlockquoteQuotes does.
                    content = new QuoteBlock(authorText, quoteContentText);
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    /**
     * Keeps the order of the list and drops only TextBlocks. It is the only step that removes the
     * empty pieces left by the split passes and the cleanup.
     */
    private ArrayList<ContentBlock> removeEmptyText(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (element instanceof TextBlock) {
                // Emptiness is judged on the rendered text, so a block holding only tags or
                // whitespace is dropped. Blocks that are not text are always kept.
                Spanned subtitleSpanned = Html.fromHtml(((TextBlock) element).getText());
                if (subtitleSpanned.toString().trim().isEmpty()) {
                    continue;
                }
            }
            result.add(element);
        }

        return result;
    }

    /**
     * In a run of live news markers, only the last one is kept, so [L1, L2, Text] becomes [L2,
     * Text].
     */
    private ArrayList<ContentBlock> removeConsecutiveLiveNews(ArrayList<ContentBlock> elements) {
        // Each marker looks only at the block right after it, so [L1, T, L2] is kept whole, and a
        // marker at the end of the list is always kept.
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (int i = 0; i < elements.size(); ++i) {
            ContentBlock element = elements.get(i);

            if (isLiveNewsItem(element)) {
                // The bounds check keeps get(i + 1) inside the list when the marker is the last
                // element.
                if (i < elements.size() - 1 && isLiveNewsItem(elements.get(i + 1))) {
                    continue;
                }
            }

            result.add(element);
        }

        return result;
    }

    public ArticleData parseArticle(String cntUrl, String cnt) {
        // The photo is looked up in order: data-src, then the script's src variable, then the
        // iframe src. All three look only inside the first articleMainPhoto figure, and the result
        // is "" when none is found.
        String photoUrl = extractMainPhotoUrl(cnt);
        if (photoUrl.isEmpty()) {
            photoUrl = extractPhotoSrc(cnt);
        }
        if (photoUrl.isEmpty()) {
            photoUrl = extractIframeSrc(cnt);
        }
        // The title is read before the body, so a page without og:title throws before any work is
        // done on the body.
        String title = extractTitle(cnt);
        String lead = extractLead(cnt);
        // The body and title throw on pages lacking their markers. Comments and related links come
        // back as empty lists when none are found.
        ArrayList<ContentBlock> elements = parseArticleBody(cntUrl, cnt);
        ArrayList<Comment> comments = parseComments(cnt);
        ArrayList<ArticleLink> links = parseRelatedLinks(cntUrl, cnt);
        // Every part was read separately from the same cnt, and cntUrl is also passed in with
        // them.
        return new ArticleData(photoUrl, lead, title, elements, comments, links, cntUrl);
    }

    /**
     * Moves euro-groups sport table divs into InstagramBlocks, each running up to its first run of
     * three closing divs. This keeps the table HTML, which would otherwise be removed by the table
     * cleanup. cntUrl is passed along as for Instagram embeds.
     */
    ArrayList<ContentBlock> splitSportTables(String cntUrl, ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            Matcher matchSportTable = Pattern.compile(Pattern.quote("<div class=\"sport-table-innertext euro-groups") + "(.*?)" + Pattern.quote("</div></div></div>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchSportTable.find()) {
                String tableContent = matchSportTable.group();
                splitText.append(text.substring(lastIdx, matchSportTable.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(tableContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchSportTable.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<div class=\"sport-table-innertext euro-groups")) {

                    // Table markup is kept as raw HTML in an InstagramBlock, with the stylesheet
                    // link in front and its headings turned into bold text.
                    String css = "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://s2.tvn24.cdntvn.pl/css/4a8ff3b.css?713:575bcfefacb3c\" media=\"all\" /> ";
                    s = css + s;

                    // The caption h2 is replaced with its class, so it becomes a plain <b>. Other
                    // h2 tags keep their attributes, as the body headings do.
                    s = s.replaceAll("<h2 class=\"caption\">", "<b>");
                    s = s.replaceAll("<h2>", "<b>");
                    s = s.replaceAll("<h2 ", "<b ");
                    s = s.replaceAll("</h2>", "</b>");
                    // Only the exact lower-case phrase is upper-cased; other spellings stay as
                    // they are.
                    s = s.replaceAll("tabela grupy", "TABELA GRUPY");

                    content = new InstagramBlock(cntUrl, s);
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    /**
     * Turns innerTextPhoto figures into PhotoBlocks with a decoded caption, an image URL without
     * its query, and an aspect ratio. The class must begin with "mt20 mb20 innerTextPhoto", and
     * the figure must end with "</figcaption></figure>". A figure without a photoTitle span or an
     * img src is dropped.
     */
    ArrayList<ContentBlock> splitInnerPhotos(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            Matcher matchInnerPhoto = Pattern.compile(Pattern.quote("<figure class=\"mt20 mb20 innerTextPhoto") + "(.*?)" + Pattern.quote("</figcaption></figure>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchInnerPhoto.find()) {
                String innerPhotoContent = matchInnerPhoto.group();
                splitText.append(text.substring(lastIdx, matchInnerPhoto.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(innerPhotoContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchInnerPhoto.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<figure class=\"mt20 mb20 innerTextPhoto")) {
                    Matcher matcherDivContent = Pattern.compile(Pattern.quote("<span class=\"photoTitle\">") + "(.*?)" + Pattern.quote("</span>")).matcher(s);
                    if (!matcherDivContent.find()) {
                        continue;
                    }
                    // The first img src in the whole figure is used, wherever it sits.
                    Matcher matcherUrl = Pattern.compile(Pattern.quote("img src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(s);
                    if (!matcherUrl.find()) {
                        continue;
                    }

                    String caption = matcherDivContent.group(1);
                    caption = Html.fromHtml(caption).toString();
                    // The caption is decoded twice, so "&amp;amp;" ends as "&".
                    caption = Html.fromHtml(caption).toString();
                    String url = matcherUrl.group(1);
                    // Same rule as for the video thumbnail: the query is cut off, and a URL
                    // without '?' is kept whole.
                    if (url.contains("?")) {
                        url = url.substring(0, url.lastIndexOf('?'));
                    }

                    // Default to 16:9 when the image size is not given
                    float aspectRatio = 9f / 16f;

                    // Both srcw and srch must be followed by '&' to be read. The ratio is height
                    // over width, so srcw=1280 and srch=720 give 0.5625, the same as the default.
                    // A value that is not an integer makes parseInt throw, and srcw=0 gives an
                    // infinite ratio.
                    Matcher matcherR = Pattern.compile(Pattern.quote("srcw=") + "(.*?)" + Pattern.quote("&")).matcher(s);
                    Matcher matcherRh = Pattern.compile(Pattern.quote("srch=") + "(.*?)" + Pattern.quote("&")).matcher(s);
                    // Both values must be found; if only one is present, the default ratio stays.
                    if (matcherR.find() && matcherRh.find()) {
                        int srcw = Integer.parseInt(matcherR.group(1));
                        int srch = Integer.parseInt(matcherRh.group(1));
                        aspectRatio = (float) srch / (float) srcw;
                    }

                    content = new PhotoBlock(caption, url, aspectRatio);
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    /**
     * A plain substring test for the fixed host-and-path fragment, so the scheme and any text
     * before or after the fragment do not matter.
     */
    public boolean isMundialUrl(String url) {
        return url.contains("tvn24.pl/mundial2018/");
    }

    /**
     * Runs first in the chain, so gallery markup is claimed before any other pass can cut into it.
     * Each gallery becomes a GalleryBlock holding its main image URLs in page order.
     */
    ArrayList<ContentBlock> splitGalleries(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            // A gallery ends at the first run of three closing divs.
            Matcher matchGallery = Pattern.compile(Pattern.quote("<div class=\"gallery") + "(.*?)" + Pattern.quote("</div></div></div>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchGallery.find()) {
                String gallery = matchGallery.group();
                splitText.append(text.substring(lastIdx, matchGallery.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(gallery);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchGallery.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<div class=\"gallery")) {
                    // The thumbs part is cut off so thumbnails are not counted as extra photos. A
                    // gallery without a thumbs div is scanned whole.
                    int lastIdx1 = s.indexOf("<div class=\"thumbs");
                    if (lastIdx1 != -1) {
                        s = s.substring(0, lastIdx1);
                    }

                    // Each URL ends at its first '?'. A gallery with no such image is dropped
                    // entirely rather than kept as text.
                    Matcher matchPhotos1 = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("?")).matcher(s);

                    ArrayList<String> photoUrls = new ArrayList<>();
                    while (matchPhotos1.find()) {
                        String url = matchPhotos1.group(1);
                        // Duplicates are kept, so the same URL found twice gives two entries.
                        photoUrls.add(url);
                    }

                    if (!photoUrls.isEmpty()) {
                        content = new GalleryBlock(photoUrls);
                    } else {
                        continue;
                    }
                } else {
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }

    /**
     * Runs last but one, turning targeo divs into AdBlocks with a frame source. A targeo div ends
     * at its first </div>, so the src must come before any nested closing div.
     */
    ArrayList<ContentBlock> splitTargeoBlocks(ArrayList<ContentBlock> elements) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock element : elements) {

            if (!(element instanceof TextBlock)) {
                result.add(element);
                continue;
            }

            String text = ((TextBlock) element).getText();

            Matcher matchViaTargeoBlock = Pattern.compile(Pattern.quote("<div class=\"targeo") + "(.*?)" + Pattern.quote("</div>")).matcher(text);

            StringBuilder splitText = new StringBuilder();
            int lastIdx = 0;
            while (matchViaTargeoBlock.find()) {
                String targeoContent = matchViaTargeoBlock.group();
                splitText.append(text.substring(lastIdx, matchViaTargeoBlock.start()));
                splitText.append("___SPLIT_CONTENT_HERE___");
                splitText.append(targeoContent);
                splitText.append("___SPLIT_CONTENT_HERE___");
                lastIdx = matchViaTargeoBlock.end();
            }
            splitText.append(text.substring(lastIdx, text.length()));
            String[] subStrings = splitText.toString().split("___SPLIT_CONTENT_HERE___");

            for (String s : subStrings) {
                ContentBlock content;

                if (s.startsWith("<div class=\"targeo")) {
                    // The first src value becomes the AdBlock source. A targeo div without one is
                    // dropped.
                    Matcher matcherAd = Pattern.compile(Pattern.quote("src=\"") + "(.*?)" + Pattern.quote("\"")).matcher(s);
                    if (!matcherAd.find()) {
                        continue;
                    }

                    String frameSource = matcherAd.group(1);

                    content = new AdBlock(frameSource);
                } else {
                    // Text around a targeo div stays as a TextBlock and still goes through
                    // splitSportTables next.
                    content = new TextBlock(s);
                }

                result.add(content);
            }
        }

        return result;
    }
}
