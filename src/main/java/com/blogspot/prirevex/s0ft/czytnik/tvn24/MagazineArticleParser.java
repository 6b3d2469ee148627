/*
 * Parses an article page into ArticleData. parse reads the title from <title> and calls
 * extractBody, which cuts the text between the lead paragraph and the social panel. extractBody
 * runs that text through a chain of split passes that turn galleries, videos, tweets, Instagram
 * posts, photos, related objects and quotes into typed blocks. It then cleans leftover markup from
 * the remaining text blocks and drops the empty ones. Related links come from section elements
 * anywhere in the page. The passes share no fields; each takes a block list and returns a new one,
 * so their order in extractBody is the only coupling between them.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an article page into a title, a list of typed content blocks and links to other sections.
 * Any missing anchor marker throws a RuntimeException rather than returning partial data.
 */
public class MagazineArticleParser {

    /**
     * Every split* method works the same way. Only TextBlocks are scanned, and any other block
     * passes through unchanged. Each match is wrapped in ___SPLIT_CONTENT_HERE___ markers, and the
     * text is then split on them. Example: "A<x>B" becomes "A|<x>|B", then ["A", "<x>", "B"]. The
     * marker must never occur in page text, or the text would be split there too.
     */
    private ArrayList<ContentBlock> splitInstagram(String pageUrl, ArrayList<ContentBlock> content)
    {
        // pageUrl is stored on every InstagramBlock so that relative links inside the embed can
        // resolve against the article address.
        ArrayList<ContentBlock> result = new ArrayList<>();

        // The input list is only read; a new list is built and returned.
        for (ContentBlock cb : content) {
            if (cb instanceof TextBlock)
            {
                String text = ((TextBlock)cb).getText();

                // Without DOTALL, '.' stops at line breaks, so an embed whose markup spans several
                // lines stays inside the text.
                Pattern pattern = Pattern.compile(Pattern.quote("<blockquote class=\"instagram-media") +
                        "(.*?)" +
                        Pattern.quote("</blockquote>"));

                Matcher matcher = pattern.matcher(text);

                StringBuilder sb = new StringBuilder();

                // start marks where the next unmatched fragment begins. It moves to each match's
                // end, so no text is copied twice.
                int start = 0;
                while(matcher.find())
                {
                    final String videoSource = matcher.group();
                    String fragment = text.substring(start, matcher.start());
                    sb.append(fragment);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoSource);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    start = matcher.end();
                }

                // Appends the text after the last embed. When nothing matched, this is the whole
                // text, and the block comes back as one TextBlock with the same text.
                sb.append(text.substring(start, text.length()));

                text = sb.toString();

                // split() drops trailing empty strings but keeps a leading one when the text
                // starts with an embed. That empty TextBlock is removed later by
                // removeEmptyParagraphs.
                String[] splitted = text.split("___SPLIT_CONTENT_HERE___");

                for (String s : splitted) {
                    ContentBlock c;
                    if (s.startsWith("<blockquote class=\"instagram-media")) {
                        // Each Instagram block gets its own script tag pointing at the bundled
                        // asset.
                        s += "<script defer=\"defer\" src=\"file:///android_asset/instagram.js\" type=\"text/javascript\"></script>";
                        c = new InstagramBlock(pageUrl, s);
                    } else
                        c = new TextBlock(s);

                    result.add(c);
                }
            }
            else
                result.add(cb);
        }

        return result;
    }

    private String extractTitle(String page) {
        // Stops at " | ", so any suffix after that separator in <title> is not part of the title.
        String s = TextExtractor.extractBetween(page, "<title>", " | ");

        // Only a null result aborts; an empty string still decodes to an empty title.
        if (s == null)
            throw new RuntimeException();

        String title = Html.fromHtml(s).toString();
        // Decoding twice handles entities that were escaped twice. Example: "&amp;quot;" becomes
        // "&quot;" and then a double quote character.
        title = Html.fromHtml(title).toString();

        return title;
    }

    private ArrayList<ContentBlock> extractBody(String pageUrl, String page) {
        // The start marker includes the closing div directly before the lead paragraph, so a page
        // where that paragraph follows anything else throws here.
        String body = TextExtractor.extractBetween(page, "</div><p class=\"lead\">", "<div class=\"panel-social\">");

        if (body == null)
            throw new RuntimeException();

        ArrayList<ContentBlock> content = new ArrayList<>();
        // The body starts as one TextBlock, which the splitters cut into a mix of text and typed
        // blocks.
        content.add(new TextBlock(body));

        // Order matters. Each splitter only scans TextBlocks, so markup already carved out is
        // invisible to later splitters. All splitters must also run before the cleanup below,
        // which deletes every remaining <figure>, <aside> and <span>. That includes the spans that
        // splitRelatedObjects and splitQuotes match on.
        content = splitGalleries(content);
        content = splitInnerVideos(content);
        content = splitTwitterEmbeds(content);
        content = splitInstagram(pageUrl, content);
        content = splitInnerPhotos(content);
        content = splitRelatedObjects(content);
        content = splitQuotes(content);

        // setText changes each TextBlock in place, so content already holds the cleaned text after
        // this loop.
        for (ContentBlock cb : content) {
            if (cb instanceof TextBlock) {
                TextBlock tb = (TextBlock) cb;
                body = tb.getText();
                // The paragraph-wrapped form is removed first so that no empty <p></p> is left
                // behind.
                body = body.replaceAll("<p><figure.*?figure></p>", "");
                body = body.replaceAll("<figure.*?figure>", "");
                body = body.replaceAll("<aside.*?</aside>", "");
                body = body.replaceAll("<span.*?</span>", "");
                // Links wrapped in <strong> are removed together with the <strong> tag. The
                // general link stripping further down would leave an empty <strong>.
                body = body.replaceAll("<strong><a[^>]*>", "").replaceAll("</a></strong>", "");
                body = body.replaceAll("<em></em>", "");
                body = body.replaceAll("<p>\\s*?</p>", "");
                body = body.replaceAll("<p></p>", "");
                body = body.replaceAll("<a[^>]*>", "").replaceAll("</a>", "");
                // Headings become bold text. The "<h1 " variant keeps the heading's attributes on
                // the <b> tag.
                body = body.replaceAll("<h1>", "<b>").replaceAll("<h1 ", "<b ").replaceAll("</h1>", "</b>");
                body = body.replaceAll("<h2>", "<b>").replaceAll("<h2 ", "<b ").replaceAll("</h2>", "</b>");
                body = body.replaceAll("<h3>", "<b>").replaceAll("<h3 ", "<b ").replaceAll("</h3>", "</b>");
                tb.setText(body);
            }
        }

        // Runs last because the cleanup above can leave blocks that contain only tags or
        // whitespace.
        content = removeEmptyParagraphs(content);

        return content;
    }

    /**
     * A figure is kept only if it has both a title span and an img src. Otherwise it is dropped
     * entirely and not kept as text.
     */
    private ArrayList<ContentBlock> splitInnerPhotos(ArrayList<ContentBlock> content)
    {
        // Non-text blocks are copied over unchanged and keep their position relative to the new
        // pieces.
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock cb : content) {
            if (cb instanceof TextBlock)
            {
                String text = ((TextBlock)cb).getText();

                // Only a figure that ends with the caption closing tag directly before </figure>
                // is matched. Any other inner-photo figure stays as text, and extractBody's
                // <figure> cleanup then removes it if it lies on one line.
                Pattern pattern = Pattern.compile(Pattern.quote("<figure class=\"inner-photo") +
                        "(.*?)" +
                        Pattern.quote("</figcaption></figure>"));

                Matcher matcher = pattern.matcher(text);

                StringBuilder sb = new StringBuilder();

                int start = 0;
                while(matcher.find())
                {
                    final String videoSource = matcher.group();
                    String fragment = text.substring(start, matcher.start());
                    sb.append(fragment);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoSource);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    start = matcher.end();
                }

                sb.append(text.substring(start, text.length()));

                text = sb.toString();

                String[] splitted = text.split("___SPLIT_CONTENT_HERE___");

                for (String s : splitted) {
                    if (s.startsWith("<figure class=\"inner-photo"))
                    {
                        // The first title span inside the figure becomes the caption, decoded
                        // twice like the page title.
                        Pattern titlePattern = Pattern.compile(Pattern.quote("<span class=\"title\">") +
                                "(.*?)" +
                                Pattern.quote("</span>"));

                        Matcher titleMatcher = titlePattern.matcher(s);

                        if (titleMatcher.find()) {
                            Pattern linkPattern = Pattern.compile(Pattern.quote("<img src=\"") +
                                    "(.*?)" +
                                    Pattern.quote("\""));

                            Matcher linkMatcher = linkPattern.matcher(s);

                            if (linkMatcher.find()) {
                                String caption = Html.fromHtml(Html.fromHtml(titleMatcher.group(1)).toString()).toString();
                                // The image URL is taken from the first img src in the figure.
                                String imgSrc = linkMatcher.group(1);
                                // The query string is cut off; a src without '?' is kept whole.
                                if (imgSrc.contains("?"))
                                    imgSrc = imgSrc.substring(0, imgSrc.lastIndexOf('?'));

                                // Height divided by width. The default 9/16 is 0.5625.
                                float aspectRatio = 9.f/16.f;
                                // Both srcw and srch are searched across the whole figure and must
                                // each be followed by '&'. A value that is not a number makes
                                // parseInt throw.
                                Pattern srcwPattern = Pattern.compile(Pattern.quote("srcw=") +
                                        "(.*?)" +
                                        Pattern.quote("&"));

                                Pattern srchPattern = Pattern.compile(Pattern.quote("srch=") +
                                        "(.*?)" +
                                        Pattern.quote("&"));

                                Matcher srcwMatcher = srcwPattern.matcher(s);
                                Matcher srchMatcher = srchPattern.matcher(s);

                                if (srcwMatcher.find() && srchMatcher.find())
                                {
                                    int w = Integer.parseInt(srcwMatcher.group(1));
                                    int h = Integer.parseInt(srchMatcher.group(1));

                                    // Example: srcw=1600&srch=900 gives 900/1600 = 0.5625. Float
                                    // division by zero does not throw: w=0 yields Infinity, or NaN
                                    // when h is also 0.
                                    aspectRatio = (float)h / (float)w;
                                }

                                result.add(new PhotoBlock(caption, imgSrc, aspectRatio));
                            }
                        }
                    }
                    else
                        result.add(new TextBlock(s));
                }
            }
            else
                result.add(cb);
        }

        return result;
    }

    private ArrayList<Comment> parseComments(String page) {
        return new ArrayList<>();
    }

    /**
     * Collects links from <section> elements. A section missing its title, image or href is
     * skipped.
     */
    private ArrayList<ArticleLink> parseRelatedLinks(String pageUrl, String page) {
        // The whole page is scanned, not just the body. Any section element with a class attribute
        // is a candidate, and it must open and close on one line.
        Pattern pattern = Pattern.compile(Pattern.quote("<section class=") +
                "(.*?)" +
                Pattern.quote("</section>"));

        Matcher matcher = pattern.matcher(page);

        ArrayList<ArticleLink> links = new ArrayList<>();

        // Each matching section yields at most one link.
        while (matcher.find()) {
            String s = matcher.group();

            Pattern patternTitle = Pattern.compile(Pattern.quote("data-title=\"") +
                    "(.*?)" +
                    Pattern.quote("\""));

            Matcher matcherTitle = patternTitle.matcher(s);

            String title;
            if (matcherTitle.find()) {
                title = matcherTitle.group(1);
            } else continue;

            // The image URL is cut at the first '?', which drops the query string.
            Pattern patternImage = Pattern.compile(Pattern.quote("<img src=\"") +
                    "(.*?)" +
                    Pattern.quote("?"));

            Matcher matcherImage = patternImage.matcher(s);

            String img;
            if (matcherImage.find()) {
                img = matcherImage.group(1);
            } else continue;

            Pattern patternUrl = Pattern.compile(Pattern.quote("data-href=\"") +
                    "(.*?)" +
                    Pattern.quote("\""));

            Matcher matcherUrl = patternUrl.matcher(s);

            String href;
            if (matcherUrl.find()) {
                href = matcherUrl.group(1);
            } else continue;

            // Only the title is decoded; the href and the image URL are used exactly as captured.
            title = Html.fromHtml(Html.fromHtml(title).toString()).toString();

            if (href.startsWith("/")) {
                int i = pageUrl.lastIndexOf(".pl");
                String base = pageUrl.substring(0, i + 3);
                href = base + href;
            }

            // Links whose last 20 characters equal the page URL's are left out, so the current
            // article is not listed. Both strings need at least 20 characters, or substring
            // throws.
            if (!pageUrl.substring(pageUrl.length() - 20).equals(href.substring(href.length() - 20)))
                links.add(new ArticleLink(title, img, href));
        }

        return links;
    }

    /**
     * Each related object becomes a block holding its first src value. An object with no src is
     * dropped.
     */
    private ArrayList<ContentBlock> splitRelatedObjects(ArrayList<ContentBlock> content) {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock cb : content) {
            if (cb instanceof TextBlock)
            {
                String text = ((TextBlock)cb).getText();

                // The match ends at the first </span> after the opening tag, so the src attribute
                // must lie before that point to be found.
                Pattern pattern = Pattern.compile(Pattern.quote("<span class=\"relatedObject") +
                        "(.*?)" +
                        Pattern.quote("</span>"));

                Matcher matcher = pattern.matcher(text);

                StringBuilder sb = new StringBuilder();

                int start = 0;
                while(matcher.find())
                {
                    final String videoSource = matcher.group();
                    String fragment = text.substring(start, matcher.start());
                    sb.append(fragment);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoSource);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    start = matcher.end();
                }

                sb.append(text.substring(start, text.length()));

                text = sb.toString();

                String[] splitted = text.split("___SPLIT_CONTENT_HERE___");

                for (String s : splitted) {
                    if (s.startsWith("<span class=\"relatedObject"))
                    {
                        // Any attribute ending in src= also matches, e.g. data-src, so whichever
                        // such attribute comes first wins.
                        Pattern hrefPattern = Pattern.compile(Pattern.quote("src=\"") +
                                "(.*?)" +
                                Pattern.quote("\""));

                        Matcher hrefMatcher = hrefPattern.matcher(s);

                        if (hrefMatcher.find())
                        {
                            String href = hrefMatcher.group(1);

                            result.add(new RelatedObjectBlock(href));
                        }
                    }
                    else
                        result.add(new TextBlock(s));
                }
            }
            else
                result.add(cb);
        }

        return result;
    }

    /**
     * A video is kept only if it has a title, a poster img and a data-src. Otherwise the figure is
     * dropped entirely.
     */
    private ArrayList<ContentBlock> splitInnerVideos(ArrayList<ContentBlock> content)
    {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock cb : content) {
            if (cb instanceof TextBlock)
            {
                String text = ((TextBlock)cb).getText();

                // The match ends at the first </figure>, so the title, poster and data-src must
                // all sit before it.
                Pattern pattern = Pattern.compile(Pattern.quote("<figure class=\"inner-video") +
                        "(.*?)" +
                        Pattern.quote("</figure>"));

                Matcher matcher = pattern.matcher(text);

                StringBuilder sb = new StringBuilder();

                int start = 0;
                while(matcher.find())
                {
                    final String videoSource = matcher.group();
                    String fragment = text.substring(start, matcher.start());
                    sb.append(fragment);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoSource);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    start = matcher.end();
                }

                sb.append(text.substring(start, text.length()));

                text = sb.toString();

                String[] splitted = text.split("___SPLIT_CONTENT_HERE___");

                for (String s : splitted) {
                    if (s.startsWith("<figure class=\"inner-video"))
                    {
                        Pattern titlePattern = Pattern.compile(Pattern.quote("<span class=\"title\">") +
                                "(.*?)" +
                                Pattern.quote("</span>"));

                        Matcher titleMatcher = titlePattern.matcher(s);

                        if (titleMatcher.find()) {
                            Pattern posterPattern = Pattern.compile(Pattern.quote("<img src=\"") +
                                    "(.*?)" +
                                    Pattern.quote("\""));

                            Matcher posterMatcher = posterPattern.matcher(s);

                            if (posterMatcher.find()) {
                                // data-src is searched separately from the img, so it may come
                                // from any element inside the figure.
                                Pattern hrefPattern = Pattern.compile(Pattern.quote("data-src=\"") +
                                        "(.*?)" +
                                        Pattern.quote("\""));

                                Matcher hrefMatcher = hrefPattern.matcher(s);

                                if (hrefMatcher.find())
                                {
                                    // The caption is decoded twice, as other captions and titles
                                    // are.
                                    String caption = Html.fromHtml(Html.fromHtml(titleMatcher.group(1)).toString()).toString();
                                    String poster = posterMatcher.group(1);
                                    // The query string is cut off; a poster src without '?' is
                                    // kept whole.
                                    if (poster.contains("?"))
                                        poster = poster.substring(0, poster.lastIndexOf('?'));

                                    // The video source is used as captured, with no decoding and
                                    // with its query string kept, unlike the poster.
                                    String href = hrefMatcher.group(1);

                                    // Arguments are given in the order caption, poster, video
                                    // source.
                                    result.add(new VideoBlock(caption, poster, href));
                                }
                            }
                        }
                    }
                    else
                        result.add(new TextBlock(s));
                }
            }
            else
                result.add(cb);
        }

        return result;
    }

    private ArrayList<ContentBlock> splitTwitterEmbeds(ArrayList<ContentBlock> content)
    {
        // Uses the same scheme as the other splitters. A tweet becomes a TwitterBlock holding only
        // its status id, and the rest of the blockquote is discarded.
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock cb : content) {
            if (cb instanceof TextBlock)
            {
                String text = ((TextBlock)cb).getText();

                Pattern pattern = Pattern.compile(Pattern.quote("<blockquote class=\"twitter") +
                        "(.*?)" +
                        Pattern.quote("</blockquote>"));

                Matcher matcher = pattern.matcher(text);

                StringBuilder sb = new StringBuilder();

                int start = 0;
                while(matcher.find())
                {
                    final String videoSource = matcher.group();
                    String fragment = text.substring(start, matcher.start());
                    sb.append(fragment);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoSource);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    start = matcher.end();
                }

                sb.append(text.substring(start, text.length()));

                text = sb.toString();

                String[] splitted = text.split("___SPLIT_CONTENT_HERE___");

                for (String s : splitted) {
                    if (s.startsWith("<blockquote class=\"twitter"))
                    {
                        // The lazy group stops at the first non-digit. Example:
                        // "/status/123456?ref" gives 123456. If the group is empty or too long for
                        // a long, parseLong throws NumberFormatException.
                        Pattern statusPattern = Pattern.compile(Pattern.quote("/status/") +
                                "(.*?)\\D");

                        Matcher statusMatcher = statusPattern.matcher(s);

                        // A blockquote with no "/status/" followed by a non-digit is dropped, and
                        // it is not kept as text.
                        if (statusMatcher.find())
                        {
                            long statusId = Long.parseLong(statusMatcher.group(1));

                            result.add(new TwitterBlock(statusId));
                        }
                    }
                    else
                        result.add(new TextBlock(s));
                }
            }
            else
                result.add(cb);
        }

        return result;
    }

    /**
     * A quote needs an author span and a content div. The content ends at the first </div>, so
     * nested divs cut it short.
     */
    private ArrayList<ContentBlock> splitQuotes(ArrayList<ContentBlock> content)
    {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock cb : content) {
            if (cb instanceof TextBlock)
            {
                String text = ((TextBlock)cb).getText();

                // splitRelatedObjects runs earlier but only matches span elements, so these
                // blockquotes are still in the text when this pass runs.
                Pattern pattern = Pattern.compile(Pattern.quote("<blockquote class=\"relatedObject customBlockquote") +
                        "(.*?)" +
                        Pattern.quote("</blockquote>"));

                Matcher matcher = pattern.matcher(text);

                StringBuilder sb = new StringBuilder();

                int start = 0;
                while(matcher.find())
                {
                    final String videoSource = matcher.group();
                    String fragment = text.substring(start, matcher.start());
                    sb.append(fragment);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoSource);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    start = matcher.end();
                }

                sb.append(text.substring(start, text.length()));

                text = sb.toString();

                String[] splitted = text.split("___SPLIT_CONTENT_HERE___");

                for (String s : splitted) {
                    if (s.startsWith("<blockquote class=\"relatedObject customBlockquote"))
                    {
                        Pattern authorPattern = Pattern.compile(Pattern.quote("<span class=\"quoteAuthor\">") +
                                "(.*?)" +
                                Pattern.quote("</span>"));

                        Matcher authorMatcher = authorPattern.matcher(s);

                        if (authorMatcher.find()) {


                            // The author is kept as raw HTML, while captions in the other
                            // splitters are decoded.
                            String author = authorMatcher.group(1);

                            Pattern contentPattern = Pattern.compile(Pattern.quote("<div class=\"quoteContent\">") +
                                    "(.*?)" +
                                    Pattern.quote("</div>"));

                            Matcher contentMatcher = contentPattern.matcher(s);

                            if (contentMatcher.find()) {
                                // The quote text is also kept as raw HTML, inner tags included.
                                String quoteText = contentMatcher.group(1);

                                result.add(new QuoteBlock(author, quoteText));
                            }
                        }
                    }
                    else
                        result.add(new TextBlock(s));
                }
            }
            else
                result.add(cb);
        }

        return result;
    }

    /**
     * Drops a TextBlock when its rendered text is empty after trimming. For example, "<p>
     * </p><br>" renders as whitespace and a newline, so it goes.
     */
    private ArrayList<ContentBlock> removeEmptyParagraphs(ArrayList<ContentBlock> content)
    {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock cb : content) {
            if (cb instanceof TextBlock)
            {
                String html = ((TextBlock)cb).getText();

                String text = Html.fromHtml(html).toString().trim();

                if (text.isEmpty())
                    continue;
            }
            // Non-text blocks skip the check and always reach this add.
            result.add(cb);
        }

        return result;
    }

    /**
     * Title and body extraction throw a RuntimeException when their markers are missing. The first
     * two ArticleData fields are always empty here.
     */
    public ArticleData parse(String pageUrl, String page) {
        String title = extractTitle(page);
        ArrayList<ContentBlock> content = extractBody(pageUrl, page);
        ArrayList<Comment> comments = parseComments(page);
        // Related links are read from the full page rather than from the extracted body, so the
        // splitters do not affect them.
        ArrayList<ArticleLink> links = parseRelatedLinks(pageUrl, page);
        return new ArticleData("", "", title, content, comments, links, pageUrl);
    }

    /**
     * Has package access, unlike the other splitters, so code in the same package can call it
     * directly.
     */
    ArrayList<ContentBlock> splitGalleries(ArrayList<ContentBlock> content)
    {
        ArrayList<ContentBlock> result = new ArrayList<>();

        for (ContentBlock cb : content) {
            if (cb instanceof TextBlock)
            {
                String text = ((TextBlock)cb).getText();

                Pattern pattern = Pattern.compile(Pattern.quote("<figure class=\"inner-gallery") +
                        "(.*?)" +
                        Pattern.quote("</figure>"));

                Matcher matcher = pattern.matcher(text);

                StringBuilder sb = new StringBuilder();

                int start = 0;
                while(matcher.find())
                {
                    final String videoSource = matcher.group();
                    String fragment = text.substring(start, matcher.start());
                    sb.append(fragment);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    sb.append(videoSource);
                    sb.append("___SPLIT_CONTENT_HERE___");
                    start = matcher.end();
                }

                sb.append(text.substring(start, text.length()));

                text = sb.toString();

                String[] splitted = text.split("___SPLIT_CONTENT_HERE___");

                for (String s : splitted) {
                    if (s.startsWith("<figure class=\"inner-gallery"))
                    {
                        // The cut stops thumbnail images from being collected a second time. If
                        // the thumbs div is missing, the whole figure is scanned.
                        final String div1 = "<div class=\"gallery-thumbs";
                        final int i = s.indexOf(div1);
                        if (i != -1)
                            s = s.substring(0, i);

                        // Each URL ends at the first '?', so the query string is dropped. A
                        // gallery with no images produces no block.
                        Pattern imgPattern = Pattern.compile(Pattern.quote("<img src=\"") +
                                "(.*?)" +
                                Pattern.quote("?"));

                        Matcher imgMatcher = imgPattern.matcher(s);

                        // For example, two images before the thumbs div, "a.jpg?w=1" and
                        // "b.jpg?w=1", give one GalleryBlock holding "a.jpg" and "b.jpg".
                        ArrayList<String> urls = new ArrayList<>();
                        while(imgMatcher.find())
                        {
                            String url = imgMatcher.group(1);

                            // Duplicate URLs are kept, and the order follows their position in the
                            // figure.
                            urls.add(url);
                        }

                        if (!urls.isEmpty())
                        {
                            result.add(new GalleryBlock(urls));
                        }
                    }
                    else
                        result.add(new TextBlock(s));
                }
            }
            else
                result.add(cb);
        }

        return result;
    }

    /**
     * "/magazyn-tvn24-na-weekend/" does not contain "/magazyn-tvn24/", so this check and
     * isWeekendMagazineUrl never match the same URL.
     */
    public boolean isMagazineUrl(String url) {
        return url.contains("/magazyn-tvn24/");
    }
}
