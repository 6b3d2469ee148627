/*
 * Turns an article page into ArticleData: a title, a single text block of cleaned body HTML,
 * reader comments and related article links. parseArticle calls the extract methods one after
 * another on the same page string. Each method compiles its own patterns and shares no state with
 * the others, so the call order only decides which failure surfaces first. A missing title or body
 * throws, while malformed comments and related entries are skipped.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls article parts out of page HTML with regexes; each (.*?) is non-greedy and compiled without
 * DOTALL, so every match must lie on one line.
 */
public class Kontakt24ArticleParser
{
	/**
	 * Reads the first h1 with class "title" whose whole content lies on one line.
	 */
	private String extractTitle(String html)
	{
		String regex = Pattern.quote("<h1 class=\"title\">") + "(.*?)" + Pattern.quote("</h1>");
		Pattern TITLE_PATTERN = Pattern.compile(regex);
		Matcher m = TITLE_PATTERN.matcher(html);
		String title;

		// A missing title header aborts the whole parse with RuntimeException.
		if(m.find())
		{
			// Only the exact "<br />" spelling is removed before decoding, so those breaks leave
			// no newline in the title. Other spellings reach Html.fromHtml.
			title = m.group(1).replaceAll("<br />", "");

			// Decoding twice also resolves entities escaped twice, e.g. "&amp;quot;" becomes
			// "&quot;" and then a quote mark.
			title = Html.fromHtml(title).toString();
			title = Html.fromHtml(title).toString();
		}
		else throw new RuntimeException();

		return title;
	}

	/**
	 * path is used only to build absolute links from relative hrefs.
	 */
	private ArrayList<ArticleLink> extractRelated(String path, String html)
	{
		String regex = Pattern.quote("<aside class=\"inner-article") + "(.*?)" + Pattern.quote("</aside>");
		Pattern RELATED_PATTERN = Pattern.compile(regex);
		Matcher m = RELATED_PATTERN.matcher(html);

		ArrayList<ArticleLink> related = new ArrayList<ArticleLink>();

		String regexTitle = Pattern.quote("<h1 class=\"text\">") + "(.*?)" + Pattern.quote("</h1>");
		Pattern TITLE_PATTERN = Pattern.compile(regexTitle);

		String regexLink = Pattern.quote("<a href=\"") + "(.*?)" + Pattern.quote("\"");
		Pattern LINK_PATTERN = Pattern.compile(regexLink);

		String regexImage = Pattern.quote("data-original=\"") + "(.*?)" + Pattern.quote("\"");
		Pattern IMAGE_PATTERN = Pattern.compile(regexImage);

		// Each aside block becomes one link; a block missing its title, image or link is skipped.
		while (m.find())
		{
			// s is the whole aside including its own tags, so the inner patterns search the
			// complete block.
			String s = m.group();

			String title;

			Matcher titleMatcher = TITLE_PATTERN.matcher(s);
			if (titleMatcher.find())
			{
				title = titleMatcher.group(1);
				title = Html.fromHtml(title).toString();
				title = Html.fromHtml(title).toString();
			}
			else
			{
				continue;
			}

			String imageUrl;

			Matcher imageMatcher = IMAGE_PATTERN.matcher(s);
			if (imageMatcher.find())
			{
				imageUrl = imageMatcher.group(1);
				// Drops the query from the last '?', e.g. "a.jpg?w=1" becomes "a.jpg"; a URL
				// without '?' is kept whole.
				if (imageUrl.contains("?"))
					imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf('?'));
			}
			else
			{
				continue;
			}

			String link;
			// Takes the first href in the block.
			Matcher linkMatcher = LINK_PATTERN.matcher(s);
			if (linkMatcher.find())
			{
				link = linkMatcher.group(1);
			}
			else
			{
				continue;
			}

			if (link.startsWith("/"))
			{
				// Relative links are prefixed with path up to and including its last ".pl", e.g.
				// path "host.pl/x/y" and link "/z" give "host.pl/z".
				String domain = path.substring(0, path.lastIndexOf(".pl") + 3);
				link = domain + link;
			}

			// Arguments are given in the order title, image URL, link.
			ArticleLink e = new ArticleLink(title, imageUrl, link);
			related.add(e);
		}

		return related;
	}


    private String extractSummary(String html){
        String summary = "";
        return summary;
    }

	/**
	 * Returns exactly one TextBlock. Photo, video, gallery and tweet wrappers are removed here
	 * instead of being turned into separate blocks.
	 */
	private ArrayList<ContentBlock> extractContent(String html)
	{
		// The body runs from the lead span to the forum section; group 1 excludes the opening lead
		// tag.
		String regexContent = Pattern.quote("<span class=\"lead\">") + "(.*?)" + Pattern.quote("<section id=\"forum\"");

		Pattern CONTENT_PATTERN = Pattern.compile(regexContent);

		Matcher m = CONTENT_PATTERN.matcher(html);

        // Falls back to the second page layout, from the lead paragraph to the topics panel; if
        // neither matches, parsing aborts.
        if(!m.find())
        {
            regexContent = Pattern.quote("<p class=\"lead\">") + "(.*?)" + Pattern.quote("<div class=\"panel-topics\"");
            CONTENT_PATTERN = Pattern.compile(regexContent);
            m = CONTENT_PATTERN.matcher(html);
            if(!m.find())
            {
                throw new RuntimeException();
            }
        }
		// Wrapper-specific removals run before the generic aside, figure and link rules so each
		// wrapper goes together with its own closing tags.
		String content = m.group(1).replaceAll("<div id=\"photo.*?</div></div></div>", "");
		content = content.replaceAll("<div id=\"video.*?</div></div></div>", "");
		content = content.replaceAll("<div id=\"news.*?</div></div>", "");
		content = content.replaceAll("<div id=\"material.*?</div></div>", "");
		content = content.replaceAll("<div id=\"gallery.*?</ul></div></div>", "");
        // The match stops at the first closing div after this class, so only markup up to that
        // point goes.
        content = content.replaceAll("<div class=\"targeo.*?</div>", "");
		content = content.replaceAll("<div class=\"inner-gallery.*?</aside>", "");
		content = content.replaceAll("<aside.*?aside>", "");
		content = content.replaceAll("<article.*?article>", "");
		content = content.replaceAll("<script.*?script>", "");
		// Runs before the bare figure rule so the enclosing paragraph goes too instead of staying
		// behind empty.
		content = content.replaceAll("<p><figure.*?figure></p>", "");
		content = content.replaceAll("<figure.*?figure>", "");
		content = content.replaceAll("<em><strong.*?strong></em>", "");
		// Bold links lose both tags before bare links are stripped, leaving the link text in
		// place.
		content = content.replaceAll("<strong><a[^>]*>", "");
		content = content.replaceAll("</a></strong>", "");
		content = content.replaceAll("<a[^>]*>", "");
		content = content.replaceAll("</a>", "");
		// Headings become bold inline text; any attributes stay after "<b ".
		content = content.replaceAll("<h1>", "<b>");
		content = content.replaceAll("<h1 ", "<b ");
		content = content.replaceAll("</h1>", "</b>");
		content = content.replaceAll("<h2>", "<b>");
		content = content.replaceAll("<h2 ", "<b ");
		content = content.replaceAll("</h2>", "</b>");
		content = content.replaceAll("<h3>", "<b>");
		content = content.replaceAll("<h3 ", "<b ");
		content = content.replaceAll("</h3>", "</b>");
		// Empty paragraphs are removed last because the earlier removals can leave them behind.
		content = content.replaceAll("<p>\\s*?</p>", "");
		content = content.replaceAll("<p></p>", "");
		// A plain text removal applied after all tag rules, so the phrase goes wherever it is left
		// in the body.
		content = content.replaceAll("Mapa Polski Targeo", "");

		ArrayList<ContentBlock> blocks = new ArrayList<ContentBlock>();
		// Callers always get a list of size one.
		blocks.add(new TextBlock(content));
		return blocks;
	}

	/**
	 * Each comment is an article element whose author and text sit in data- attributes. The text
	 * therefore arrives HTML-escaped and is decoded twice.
	 */
	private ArrayList<Comment> extractComments(String html)
	{
		String regex = Pattern.quote("<article class=\"forumComment\"") + "(.*?)" + Pattern.quote("</article>");
		Pattern COMMENTS_PATTERN = Pattern.compile(regex);
		Matcher m = COMMENTS_PATTERN.matcher(html);
		
		ArrayList<Comment> result = new ArrayList<Comment>();
		
		String regexAuthor = Pattern.quote("data-author=\"") + "(.*?)" + Pattern.quote("\"");
		Pattern AUTHOR_PATTERN = Pattern.compile(regexAuthor);
		
		String regexContent = Pattern.quote("data-text=\"") + "(.*?)" + Pattern.quote("\"");
		Pattern CONTENT_PATTERN = Pattern.compile(regexContent);

		// Author and text are searched independently within one block; a block lacking either is
		// dropped.
		while (m.find())
		{
			String s = m.group();
			String author;
			String text;

			Matcher authorMatcher = AUTHOR_PATTERN.matcher(s);
            Matcher contentMatcher = CONTENT_PATTERN.matcher(s);

			if(authorMatcher.find() && contentMatcher.find())
			{
				author = authorMatcher.group(1);
				
				// Every author name starting with "Gość" collapses to plain "Gość".
				if(author.startsWith("Gość")) author = "Gość";

				text = contentMatcher.group(1);
				text = Html.fromHtml(text).toString();
				text = Html.fromHtml(text).toString();
				// trim runs after decoding, so whitespace produced by entities or line-break tags
				// is removed as well.
				text = text.trim();
			}
			else
			{
				continue; // We skip corrupted comments
			}

			Comment e = new Comment(author, text);
			result.add(e);
		}

		return result;
	}
	
	/**
	 * Title and content failures propagate as RuntimeException; missing comments or related links
	 * only give empty lists.
	 */
	public ArticleData parseArticle(String path, String html)
	{
		// Title and content are extracted before comments and related links, so a page missing
		// either one throws before those lists are built.
		String title = extractTitle(html);

        String summary = extractSummary(html);

		ArrayList<ContentBlock> blocks = extractContent(html);

		ArrayList<Comment> comments = extractComments(html);
		
		ArrayList<ArticleLink> related = extractRelated(path, html);
	
		return new ArticleData("", summary, title, blocks, comments, related, path);
	}

	/**
	 * Plain substring test anywhere in the URL, not a host comparison.
	 */
	public boolean isKontakt24Url(String url)
	{
		return (url.contains("kontakt24.pl") || url.contains("kontakt24.tvn.pl") || url.contains("kontakt24.tvn24.pl"));
	}
}
