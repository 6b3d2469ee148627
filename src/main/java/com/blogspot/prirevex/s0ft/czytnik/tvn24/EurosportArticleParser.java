/*
 * Converts an article page's HTML into ArticleData. parseArticlePage reads the 360 video URL, the
 * og:title, the body blocks, the comments and the related links, each independently from the same
 * page string. The body starts as one TextBlock and goes through a fixed chain of split passes.
 * Each pass carves one kind of embedded element out of the remaining TextBlocks into a typed
 * block, and passes every other block through in place. After the passes, each TextBlock's HTML is
 * stripped of leftover embeds and link markup and has its headings rewritten. Empty text blocks
 * and redundant live-news markers are then dropped. Patterns are compiled afresh on every call.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.text.Html;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns one article page's HTML into ArticleData using regular expressions. The class has no
 * fields, so one instance can serve any number of pages. Every "(.*?)" pattern here is compiled
 * without DOTALL, so it only matches when the element's start and end markers sit on the same
 * line.
 */
public class EurosportArticleParser {

	/**
	 * removeConsecutiveLiveNews uses this test to recognise time markers.
	 */
	private boolean isLiveNewsElement (ContentBlock content_block) {
		return content_block instanceof LiveNewsElement;  
	}

	/**
	 * Returns the first data-src found before data-video-360 inside the first videoPlayer5
	 * container. Returns "" when either the container or the attribute is not found.
	 */
	private String getVideo360Url(String page_content) {
		// The container match stops at data-video-360, so group 1 holds only the markup before
		// that attribute, and data-src must appear there to be found.
		Pattern container_pattern = Pattern.compile(Pattern.quote("<div class=\"videoPlayer videoPlayer5") + "(.*?)" + Pattern.quote("data-video-360"));
	    Matcher container_matcher = container_pattern.matcher(page_content);
	    if (!container_matcher.find()) {
	        return "";
	    }
	    String video_player_data = container_matcher.group(1);
	    
	    Pattern url_pattern = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\""));
	    Matcher url_matcher = url_pattern.matcher(video_player_data);
	    if (!url_matcher.find()) {
	        return "";
	    }	    
	    String video_iframe_url = url_matcher.group(1);
	    
	    return video_iframe_url;
	}
	
	/**
	 * Builds the body's block list from the text between the subtitle heading and the bottom
	 * detail-info div. It throws RuntimeException when that range is not found, which makes
	 * parseArticlePage fail too.
	 */
	private ArrayList<ContentBlock> parseArticleBody(String url, String page_content) {
	    String subtitle = TextExtractor.extractBetween(page_content, "<h2 class=\"article-detail__subtitle\">", "<div class=\"article__detail-info article__detail-info--bottom");
	    if (subtitle == null) {
	        throw new RuntimeException();
	    }
	    ArrayList<ContentBlock> content_blocks = new ArrayList<ContentBlock>();
	    // The whole body begins as one TextBlock. Every split pass only subdivides TextBlocks, so
	    // the list grows but the page's content order is kept.
	    content_blocks.add(new TextBlock(subtitle));
	    // The order of these passes matters. Each pass rewrites only TextBlocks, so anything an
	    // earlier pass extracted is never scanned again. splitBlockquoteQuotes must run before
	    // splitQuoteContent: the customBlockquote markup contains its own quoteContent div, and
	    // splitting that div out first would break the outer blockquote match.
	    content_blocks = splitGalleries(content_blocks);
	    content_blocks = splitVideoModules(content_blocks);
	    content_blocks = splitLiveNews(content_blocks);
	    content_blocks = splitTweets(content_blocks);
	    // This pass and splitEurosportTables are the only ones given the page url, which they
	    // store in the InstagramBlocks they create.
	    content_blocks = splitInstagramEmbeds(url, content_blocks);
	    content_blocks = splitTextPhotos(content_blocks);
	    content_blocks = splitRelatedObjects(content_blocks);
	    content_blocks = splitBlockquoteQuotes(content_blocks);
	    content_blocks = splitQuoteContent(content_blocks);
	    content_blocks = splitTargeoItems(content_blocks);
	    content_blocks = splitEurosportTables(url, content_blocks);
		
	    // The cleanup below changes TextBlocks in place through setText, so the list is not
	    // rebuilt here and block positions stay the same.
	    for (ContentBlock content_block : content_blocks) {
	    	if (content_block instanceof TextBlock) {
	    		TextBlock text_block = (TextBlock)content_block;
	    		String content = text_block.getText();
	    		
	    		// A fragment can begin partway through a heading, for example the subtitle's own
	    		// closing tag with no opener before it. Prepending "<h2>" gives that closing tag a
	    		// partner, so the later h2-to-b rewrite yields balanced tags.
	    		if (content.contains("</h2>") && !content.contains("<h2")) {
	    			content = "<h2>" + content;
	    		}
	    		// Only the exact "<h2>" counts as an opener here. If the fragment has only "<h2
	    		// class=...>" openers, indexOf returns -1, the comparison fails and nothing is
	    		// prepended.
	    		if (content.contains("</h2>") && content.contains("<h2") && content.indexOf("</h2>") < content.indexOf("<h2>")) {
	    			content = "<h2>" + content;
	    		}
	    		
	    		// These strip any embedded markup the split passes left in the text, such as
	    		// elements split across lines or ones whose required attributes were missing. The
	    		// figure with figcaption pattern comes before the plain figure pattern, so the
	    		// longer form is removed whole.
	    		content = content.replaceAll("<div class=\"targeo.*?</div>", "");
	    		content = content.replaceAll("<div class=\"gallery.*?</div></div></div>", "");
	    		content = content.replaceAll("<aside.*?</aside>", "");
	    		// The end marker has no "</", so the match stops at the first text ending in
	    		// "article>". For "<article x>hi</article>", that is the closing tag, and the
	    		// whole element goes.
	    		content = content.replaceAll("<article.*?article>", "");
	    		content = content.replaceAll("<p><figure.*?figure></p>", "");
	    		content = content.replaceAll("<figure.*?</figcaption></figure>", "");
	    		content = content.replaceAll("<figure.*?</figure>", "");
	    		content = content.replaceAll("<section.*?</section>", "");
	    		content = content.replaceAll("<script.*?</script>", "");
	    		// An emphasised strong run is removed along with its text. For example,
	    		// "<em><strong>X</strong></em>" disappears entirely instead of being unwrapped.
	    		content = content.replaceAll("<em><strong.*?strong></em>", "");

	    		// The text from a tag's ">" up to the next closing tag is dropped when it starts
	    		// with one of these capitalised words. The "></" is kept, so the surrounding tags
	    		// still pair up.
	    		content = content.replaceAll(">CZYTAJ.*?</", "></");
	    		content = content.replaceAll(">ZOBACZ.*?</", "></");
	    		content = content.replaceAll(">OGLĄDAJ.*?</", "></");
	    		content = content.replaceAll(">SPRAWDŹ.*?</", "></");
	    			    		
	    		// Playlist anchors are removed with their link text, unlike the anchors handled
	    		// below, which keep their text.
	    		content = content.replaceAll("<a class=\"playlistLink.*?</a>", "");

	    		// A link wrapped in strong loses both wrappers together. Any remaining anchors are
	    		// then unwrapped, so link text stays in place as plain text.
	    		content = content.replaceAll("<strong><a[^>]*>", "");
	    		content = content.replaceAll("</a></strong>", "");
	    		content = content.replaceAll("<a[^>]*>", "");
	    		content = content.replaceAll("</a>", "");
	    		// Paragraphs holding only whitespace, such as "<p> \t </p>", are removed; the lazy
	    		// \s*? still covers any length because </p> anchors the end.
	    		content = content.replaceAll("<p>\\s*?</p>", "");
	    		content = content.replaceAll("<table.*?</table>", "");

	    		// This exact-match pass runs after table removal. It catches paragraphs that
	    		// became empty only once a table inside them was removed, e.g.
	    		// "<p><table>…</table></p>" leaves "<p></p>".
	    		content = content.replaceAll("<p></p>", "");
	    		// Headings h1 to h3 become <b>, keeping any attributes, so no heading tags remain
	    		// in text blocks.
	    		content = content.replaceAll("<h1>", "<b>");
	    		content = content.replaceAll("<h1 ", "<b ");
	    		content = content.replaceAll("</h1>", "</b>");
	    		content = content.replaceAll("<h2>", "<b>");
	    		content = content.replaceAll("<h2 ", "<b ");
	    		content = content.replaceAll("</h2>", "</b>");
	    		content = content.replaceAll("<h3>", "<b>");
	    		content = content.replaceAll("<h3 ", "<b ");
	    		content = content.replaceAll("</h3>", "</b>");
	    		// Detail-wrapper groups end at three closing divs. They are removed after the
	    		// heading rewrite, so any headings inside them were already changed, but that does
	    		// not matter because the whole group goes.
	    		content = content.replaceAll("<div class=\"detail-wrapper group-.*?</div></div></div>", "");
	    		
	    		text_block.setText(content);
	    	}
	    }	    
	    
	    // Empty-text removal must come before the live-news pass. Otherwise a whitespace-only
	    // block between two time markers would keep both markers.
	    content_blocks = removeEmptyElements(content_blocks);
	    content_blocks = removeConsecutiveLiveNews(content_blocks);
	    
		return content_blocks;
	}

	/**
	 * Same splitting scheme as the other split* passes. Each matched element is fenced with a
	 * marker string, then the whole string is split on that marker. Text before, between and after
	 * the matches becomes TextBlocks. String.split keeps a leading empty part, which
	 * removeEmptyElements drops later. Text that already contains the marker string is split there
	 * too.
	 */
	private ArrayList<ContentBlock> splitInstagramEmbeds(String url, ArrayList<ContentBlock> content_blocks) {
		ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
		    	Pattern video_pattern = Pattern.compile(Pattern.quote("<blockquote class=\"instagram-media") + "(.*?)" + Pattern.quote("</blockquote>"));
			    Matcher video_matcher = video_pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_video_end = 0;
			    
			    while (video_matcher.find()) {
			        String match = video_matcher.group();
			        
			        // This is the text between the previous match's end and this match's start. It
			        // is empty when two embeds touch, and it is still appended so the markers stay
			        // paired around each match.
			        String text_part = content.substring(last_video_end, video_matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_video_end = video_matcher.end();     
			    }
			    blocks.append(content.substring(last_video_end, content.length()));			    
			    // For example, "A<E>B" becomes "A", marker, "<E>", marker, "B", which splits into
			    // ["A", "<E>", "B"]. An embed at the very end leaves a trailing empty part, which
			    // String.split drops.
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	// Parts are classified by prefix alone. Every fenced match starts with the
			    	// opening marker, and surrounding text is treated as text unless it also
			    	// starts that way.
			    	if (content_part.startsWith("<blockquote class=\"instagram-media")) {
			    		// Each Instagram block carries its own deferred script tag that loads the
			    		// local instagram.js asset.
			    		String block_content = content_part + "<script defer=\"defer\" src=\"file:///android_asset/instagram.js\" type=\"text/javascript\"></script>";
			    		b = new InstagramBlock(url, block_content);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }		    		
			} else {
				// Blocks that earlier passes already typed are copied through unchanged, keeping
				// their position relative to the new parts.
				result.add(block);
			}
	    }

		return result;
	}

	/**
	 * Returns the og:title meta content. The meta tag must end exactly with "\"/>". It throws
	 * RuntimeException when the tag is absent.
	 */
	private String getOgTitle (String page_content) {
		Pattern pattern = Pattern.compile(Pattern.quote("<meta property=\"og:title\" content=\"") + "(.*?)" + Pattern.quote("\"/>"));
	    Matcher matcher = pattern.matcher(page_content);
	    if (!matcher.find()) { 
	    	throw new RuntimeException();
	    }	

	    String result = matcher.group(1);
	    // The text is decoded twice to undo double escaping. For example, "&amp;quot;" becomes
	    // "&quot;" and then a plain quote character. The same double decode is used for
	    // related-link titles, comment texts and media tooltips.
	    result = Html.fromHtml(Html.fromHtml(result).toString()).toString();	    
	    
	    return result;
	}

	/**
	 * Each innerArticleModule aside is kept only if it has a title, an image and an href. Asides
	 * missing any of these are skipped. Results follow page order, and the first occurrence of a
	 * URL wins.
	 */
	private ArrayList<ArticleLink> parseRelatedLinks (String url, String page_content) {
		Pattern pattern = Pattern.compile(Pattern.quote("<aside class=\"innerArticleModule") + "(.*?)" + Pattern.quote("</aside>"));
	    Matcher matcher = pattern.matcher(page_content);
	    ArrayList<ArticleLink> result = new ArrayList<ArticleLink>();
	    // URLs are recorded after relative links are made absolute, so duplicates are compared in
	    // their final form.
	    Set<String> links = new HashSet<String>();
	    
	    while (matcher.find()) {
	    	String match = matcher.group();
	    	// An aside without an h1 has no title to read and is skipped before any other pattern
	    	// is tried.
	    	if (!match.contains("<h1"))
	    		continue;
	    	
	    	// The title search starts at the h1, so a ".html\">" anchor earlier in the aside
	    	// cannot be taken as the title link.
	    	String match2 = match.substring(match.indexOf("<h1"));
	    	// The title is the text of an anchor whose href ends in .html and which closes just
	    	// before </h1>.
	    	Pattern pattern2 = Pattern.compile(Pattern.quote(".html\">") + "(.*?)" + Pattern.quote("</a></h1>"));
		    Matcher matcher2 = pattern2.matcher(match2);
		    if (!matcher2.find())
		    	continue;
		    
	    	// The image URL runs up to the first "?", so its query string is dropped. The
	    	// data-original attribute is preferred, and the first img src is the fallback.
	    	Pattern pattern3 = Pattern.compile(Pattern.quote("data-original=\"") + "(.*?)" + Pattern.quote("?"));
		    Matcher matcher3 = pattern3.matcher(match);
		    if (!matcher3.find()) {
		    	pattern3 = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("?"));
			    matcher3 = pattern3.matcher(match);
			    if (!matcher3.find())
			    	continue;
		    }
		    
	    	// The href comes from the first anchor anywhere in the aside, not necessarily the one
	    	// inside the h1.
	    	Pattern pattern4 = Pattern.compile(Pattern.quote("<a href=\"") + "(.*?)" + Pattern.quote("\""));
		    Matcher matcher4 = pattern4.matcher(match);
		    if (!matcher4.find()) {
		    	continue;
		    }
		    
		    String title = Html.fromHtml(Html.fromHtml(matcher2.group(1)).toString()).toString();
		    String image = matcher3.group(1);
		    String link_url = matcher4.group(1);
			// A relative path is joined to the article url, cut just after its last ".pl". For url
			// "host.pl/news/a.html" and href "/b.html", this gives "host.pl/b.html".
			if (link_url.startsWith("/")) {
				link_url = url.substring(0, url.lastIndexOf(".pl")+3) + link_url;
			}
	    	if (!links.contains(link_url)) {
				result.add(new ArticleLink(title, image, link_url));		    	
	    		links.add(link_url);
	    	}
		}
	    
	    return result;
	}

	private String getPlaceholder (String page_content) {
		return "";
	}

	/**
	 * Each relatedObject span becomes a RelatedObjectBlock built from its first src attribute. A
	 * span without src is dropped entirely; it is not kept as text.
	 */
	private ArrayList<ContentBlock> splitRelatedObjects (ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();				
	    
	    		Pattern video_pattern = Pattern.compile(Pattern.quote("<span class=\"relatedObject") + "(.*?)" + Pattern.quote("</span>"));
			    Matcher video_matcher = video_pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_video_end = 0;
			    
			    while (video_matcher.find()) {
			        String match = video_matcher.group();
			        
			        String text_part = content.substring(last_video_end, video_matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_video_end = video_matcher.end();     
			    }
			    blocks.append(content.substring(last_video_end, content.length()));
			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	if (content_part.startsWith("<span class=\"relatedObject")) {
			    		// The pattern also matches inside attributes ending in src=, such as
			    		// data-src, and the first one in the span wins.
			    		Pattern property_pattern = Pattern.compile(Pattern.quote("src=\"") + "(.*?)" + Pattern.quote("\""));
					    Matcher property_matcher = property_pattern.matcher(content_part);
				        if (!property_matcher.find()) {
				        	continue;
				        }
				        
				        String iframe_url = property_matcher.group(1);
			    		b = new RelatedObjectBlock(iframe_url);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }	    		
			} else {
				result.add(block);
			}
	    }
	    
	    return result;
	}
	
	/**
	 * A comment is included only when both data-author and data-text exist. Only the text is
	 * decoded and trimmed; the author is used exactly as found.
	 */
	private ArrayList<Comment> parseComments(String page_content) {
	    // Comments are searched in the whole page, not just the body range, so a forumComment
	    // article anywhere on the page counts.
	    Pattern pattern = Pattern.compile(Pattern.quote("<article class=\"forumComment") + "(.*?)" + Pattern.quote("</article>"));
	    Matcher matcher = pattern.matcher(page_content);
	    ArrayList<Comment> result = new ArrayList<Comment>();
	    
	    while (matcher.find()) {
	    	String match = matcher.group();
	        // Both values end at the first literal double quote, so quotes inside them must appear
	        // as entities. The text is decoded below, but the author keeps the entities as
	        // written.
	        Pattern pattern2 = Pattern.compile(Pattern.quote("data-author=\"") + "(.*?)" + Pattern.quote("\""));
	        Matcher matcher2 = pattern2.matcher(match);
	        
	        Pattern pattern3 = Pattern.compile(Pattern.quote("data-text=\"") + "(.*?)" + Pattern.quote("\""));
	        Matcher matcher3 = pattern3.matcher(match);
	        
	        // Because of short-circuiting, matcher3.find is not run when the author is missing.
	        // The comment is skipped in either case.
	        if (!matcher2.find() || !matcher3.find()) {
	            continue;
	        }
	        
	        String author_name = matcher2.group(1);
		    String text = Html.fromHtml(Html.fromHtml(matcher3.group(1)).toString()).toString().trim();
	        result.add(new Comment(author_name, text));
	    }
        
        return result;
	}	
	
	/**
	 * A video module needs alt, data-original and data-src. If any one is missing, the matched
	 * markup is discarded and no block is added.
	 */
	private ArrayList<ContentBlock> splitVideoModules(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
	    		// Video modules use the same closing marker as text photos and differ only in the
	    		// class prefix. This pass runs first, and the photo pass only sees what is left.
	    		Pattern video_pattern = Pattern.compile(Pattern.quote("<figure class=\"innerVideoModule") + "(.*?)" + Pattern.quote("</figcaption></figure>"));
			    Matcher video_matcher = video_pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_video_end = 0;
			    
			    while (video_matcher.find()) {
			        String match = video_matcher.group();
			        
			        String text_part = content.substring(last_video_end, video_matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_video_end = video_matcher.end();     
			    }
			    blocks.append(content.substring(last_video_end, content.length()));
			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	if (content_part.startsWith("<figure class=\"innerVideoModule")) {
			    		// The first alt attribute anywhere in the module becomes the tooltip.
			    		Pattern tooltip_pattern = Pattern.compile(Pattern.quote("alt=\"") + "(.*?)" + Pattern.quote("\""));
					    Matcher tooltip_matcher = tooltip_pattern.matcher(content_part);
				        if (!tooltip_matcher.find()) {
				        	continue;
				        }
				        
				        Pattern thumb_pattern = Pattern.compile(Pattern.quote("data-original=\"") + "(.*?)" + Pattern.quote("\""));
					    Matcher thumb_matcher = thumb_pattern.matcher(content_part);
				        if (!thumb_matcher.find()) {
				        	continue;
				        }
				        
				        // Each attribute is searched from the start of the module on its own, so
				        // alt, data-original and data-src may appear in any order.
				        Pattern video_url_pattern = Pattern.compile(Pattern.quote("data-src=\"") + "(.*?)" + Pattern.quote("\""));
					    Matcher video_url_matcher = video_url_pattern.matcher(content_part);
				        if (!video_url_matcher.find()) {
				        	continue;
				        }
				        
				        String tooltip = tooltip_matcher.group(1);
				        tooltip = Html.fromHtml(Html.fromHtml(tooltip).toString()).toString();
				        String thumbnail_url = thumb_matcher.group(1);
				        // This keeps everything before the last "?". For example,
				        // "img.jpg?w=640&h=360" becomes "img.jpg"; a URL without "?" is kept whole.
				        if (thumbnail_url.contains("?"))
				        	thumbnail_url = thumbnail_url.substring(0, thumbnail_url.lastIndexOf('?'));
				        String video_url = video_url_matcher.group(1);

			    		b = new VideoBlock(tooltip, thumbnail_url, video_url);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }	    		
			} else {
				result.add(block);
			}
	    }
	    
	    return result;
	}
	
	/**
	 * Each timeLiveNews div is replaced by a LiveNewsElement holding the trimmed text of its first
	 * span. A div with no span is discarded.
	 */
	private ArrayList<ContentBlock> splitLiveNews(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
	    		// The div match ends at its first "</div>", so the time span has to appear before
	    		// any nested div closes.
	    		Pattern tweet_pattern = Pattern.compile(Pattern.quote("<div class=\"timeLiveNews") + "(.*?)" + Pattern.quote("</div>"));
			    Matcher tweet_matcher = tweet_pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_tweet_end = 0;
			    
			    while (tweet_matcher.find()) {
			        String match = tweet_matcher.group();
			        
			        String text_part = content.substring(last_tweet_end, tweet_matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_tweet_end = tweet_matcher.end();     
			    }
			    blocks.append(content.substring(last_tweet_end, content.length()));
			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	if (content_part.startsWith("<div class=\"timeLiveNews")) {
			    		Pattern property_pattern = Pattern.compile(Pattern.quote("<span>") + "(.*?)" + Pattern.quote("</span>"));
					    Matcher property_matcher = property_pattern.matcher(content_part);
				        if (!property_matcher.find()) {
				        	continue;
				        }
				        
				        // Surrounding whitespace is trimmed from the span text; for example, "
				        // 12:30 " becomes "12:30".
				        String time = property_matcher.group(1).trim();
			    		b = new LiveNewsElement(time);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }	    		
			} else {
				result.add(block);
			}
	    }
	    
	    return result;
	}
	
	/**
	 * Turns twitter blockquotes into TwitterBlocks carrying the numeric status id. A blockquote
	 * that has no "/status/" followed later by a non-digit is dropped.
	 */
	private ArrayList<ContentBlock> splitTweets(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
	    		// Any blockquote whose class attribute begins with "twitter" counts as a tweet.
	    		Pattern tweet_pattern = Pattern.compile(Pattern.quote("<blockquote class=\"twitter") + "(.*?)" + Pattern.quote("</blockquote>"));
			    Matcher tweet_matcher = tweet_pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_tweet_end = 0;
			    
			    while (tweet_matcher.find()) {
			        String match = tweet_matcher.group();
			        
			        String text_part = content.substring(last_tweet_end, tweet_matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_tweet_end = tweet_matcher.end();     
			    }
			    blocks.append(content.substring(last_tweet_end, content.length()));
			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	if (content_part.startsWith("<blockquote class=\"twitter")) {
			    		// The ID is the run of characters after "/status/" up to the first
			    		// non-digit. For example, "/status/123456?s=20" gives 123456.
			    		Pattern tweet_id_pattern = Pattern.compile(Pattern.quote("/status/") + "(.*?)\\D");
					    Matcher tweet_id_matcher = tweet_id_pattern.matcher(content_part);
				        if (!tweet_id_matcher.find()) {
				        	continue;
				        }
				        
				        // The id is parsed as a long, which covers status ids beyond the int
				        // range.
				        long tweet_id = Long.parseLong(tweet_id_matcher.group(1));
			    		b = new TwitterBlock(tweet_id);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }	    		
			} else {
				result.add(block);
			}
	    }
	    
	    return result;
	}
	
	/**
	 * A customBlockquote needs both a quoteAuthor span and a quoteContent div. Otherwise it is
	 * discarded. Author and text stay as raw HTML, without decoding.
	 */
	private ArrayList<ContentBlock> splitBlockquoteQuotes(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
	    		Pattern quote_pattern = Pattern.compile(Pattern.quote("<blockquote class=\"relatedObject customBlockquote") + "(.*?)" + Pattern.quote("</blockquote>"));
			    Matcher quote_matcher = quote_pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_quote_end = 0;
			    
			    while (quote_matcher.find()) {
			        String match = quote_matcher.group();
			        
			        String text_part = content.substring(last_quote_end, quote_matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_quote_end = quote_matcher.end();     
			    }
			    blocks.append(content.substring(last_quote_end, content.length()));
			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	if (content_part.startsWith("<blockquote class=\"relatedObject customBlockquote")) {
			    		// The author span must have exactly class="quoteAuthor" as its opening
			    		// tag, with no other attributes.
			    		Pattern author_pattern = Pattern.compile(Pattern.quote("<span class=\"quoteAuthor\">") + "(.*?)" + Pattern.quote("</span>"));
					    Matcher author_matcher = author_pattern.matcher(content_part);
				        if (!author_matcher.find()) {
				        	continue;
				        }
				        String author = author_matcher.group(1);
				        
			    		// The content div must match class="quoteContent" exactly here.
			    		// splitQuoteContent, which runs next, accepts any class that starts with
			    		// quoteContent.
			    		Pattern text_pattern = Pattern.compile(Pattern.quote("<div class=\"quoteContent\">") + "(.*?)" + Pattern.quote("</div>"));
					    Matcher text_matcher = text_pattern.matcher(content_part);
				        if (!text_matcher.find()) {
				        	continue;
				        }
				        String text = text_matcher.group(1);
				        
			    		b = new QuoteBlock(author, text);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }	    		
			} else {
				result.add(block);
			}
	    }
	    
	    return result;
	}

	/**
	 * A quoteContent div left over from the previous pass becomes a QuoteBlock, with the author
	 * from its first strong and the text from its first paragraph. A div missing either one is
	 * discarded.
	 */
	private ArrayList<ContentBlock> splitQuoteContent(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
	    		Pattern quote_pattern = Pattern.compile(Pattern.quote("<div class=\"quoteContent") + "(.*?)" + Pattern.quote("</div>"));
			    Matcher quote_matcher = quote_pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_quote_end = 0;
			    
			    while (quote_matcher.find()) {
			        String match = quote_matcher.group();
			        
			        String text_part = content.substring(last_quote_end, quote_matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_quote_end = quote_matcher.end();     
			    }
			    blocks.append(content.substring(last_quote_end, content.length()));
			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	if (content_part.startsWith("<div class=\"quoteContent")) {
			    		// The first strong anywhere in the div becomes the author and the first
			    		// paragraph becomes the text, whichever of the two comes first.
			    		Pattern author_pattern = Pattern.compile(Pattern.quote("<strong>") + "(.*?)" + Pattern.quote("</strong>"));
					    Matcher author_matcher = author_pattern.matcher(content_part);
				        if (!author_matcher.find()) {
				        	continue;
				        }
				        String author = author_matcher.group(1);
				        
			    		Pattern text_pattern = Pattern.compile(Pattern.quote("<p>") + "(.*?)" + Pattern.quote("</p>"));
					    Matcher text_matcher = text_pattern.matcher(content_part);
				        if (!text_matcher.find()) {
				        	continue;
				        }
				        String text = text_matcher.group(1);
				        
			    		b = new QuoteBlock(author, text);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }	    		
			} else {
				result.add(block);
			}
	    }
	    
	    return result;
	}

	/**
	 * Text blocks whose rendered text is empty or whitespace only are dropped, for example "" or
	 * "<p> </p>". Blocks of every other type are always kept.
	 */
	private ArrayList<ContentBlock> removeEmptyElements(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			boolean keep = true;
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				// fromHtml drops the tags, so "<p> </p>" renders as " " and trims to empty, and
				// the block is dropped.
				if (Html.fromHtml(text_block.getText()).toString().trim().isEmpty()) {
					keep = false;
				}
			}
			if (keep) {
				result.add(block);
			}
		}	   
	    return result;
	}
	
	/**
	 * In a run of adjacent LiveNewsElements, only the last one survives. For example, [L1, L2, T,
	 * L3] becomes [L2, T, L3].
	 */
	private ArrayList<ContentBlock> removeConsecutiveLiveNews(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (int i = 0; i < content_blocks.size(); i++) {
			ContentBlock block = content_blocks.get(i);
			
			boolean keep = true;
			// The check looks one block ahead, so a marker survives only if the next block is not
			// a marker. The last block has no successor and is always kept.
			if (isLiveNewsElement(block) && i < content_blocks.size() - 1) {
				ContentBlock next_block = content_blocks.get(i+1);
				if (isLiveNewsElement(next_block)) {
					keep = false;
				}
			}
			
			if (keep) {
				result.add(block);
			}
		}	   
	    return result;
	}
	
	/**
	 * Throws RuntimeException when the og:title or the body subtitle is missing. A missing 360
	 * video gives "", and missing comments or related links give empty lists.
	 */
	public ArticleData parseArticlePage(String url, String page_content) {
		// Each step reads the whole page on its own. The order only decides which RuntimeException
		// comes first: the og:title check runs before the body check.
		String video_360_url = getVideo360Url(page_content);
		String title = getOgTitle(page_content);
		String placeholder = getPlaceholder(page_content);
		ArrayList<ContentBlock> content_blocks = parseArticleBody(url, page_content);
		ArrayList<Comment> comments = parseComments(page_content);
		ArrayList<ArticleLink> related_links = parseRelatedLinks(url, page_content);
		// The arguments follow ArticleData's constructor order, with placeholder before title and
		// the page url last.
		return new ArticleData(video_360_url, placeholder, title, content_blocks, comments, related_links, url);
	}
	
	/**
	 * Each euro-groups table is emitted as an InstagramBlock that keeps the table HTML. Headings
	 * are turned into <b>, and the "tabela grupy" caption text is upper-cased.
	 */
	ArrayList<ContentBlock> splitEurosportTables(String url, ArrayList<ContentBlock> content_blocks) {
		ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
		    	// A table must close with three nested closing divs on the same line as its
		    	// opening.
		    	Pattern video_pattern = Pattern.compile(Pattern.quote("<div class=\"sport-table-innertext euro-groups") + "(.*?)" + Pattern.quote("</div></div></div>"));
			    Matcher video_matcher = video_pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_video_end = 0;
			    
			    while (video_matcher.find()) {
			        String match = video_matcher.group();
			        
			        String text_part = content.substring(last_video_end, video_matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_video_end = video_matcher.end();     
			    }
			    blocks.append(content.substring(last_video_end, content.length()));			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	if (content_part.startsWith("<div class=\"sport-table-innertext euro-groups")) {
			    		// Prepend the stylesheet the table needs to render
			    		content_part = "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://s2.tvn24.cdntvn.pl/css/4a8ff3b.css?713:575bcfefacb3c\" media=\"all\" /> " + content_part;
			    		// The caption heading becomes a plain <b> without its class. This must run
			    		// before the generic "<h2 " rule, which would otherwise keep the class
			    		// attribute.
			    		content_part = content_part.replaceAll("<h2 class=\"caption\">", "<b>");
			    		content_part = content_part.replaceAll("<h2>", "<b>");
			    		content_part = content_part.replaceAll("<h2 ", "<b ");
			    		content_part = content_part.replaceAll("</h2>", "</b>");
			    		content_part = content_part.replaceAll("tabela grupy", "TABELA GRUPY");
			    		
			    		// The table is wrapped in InstagramBlock, the same block type the
			    		// Instagram pass uses for HTML kept whole, together with the page url.
			    		b = new InstagramBlock(url, content_part);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }		    		
			} else {
				result.add(block);
			}
	    }

		return result;
	}

	/**
	 * A photo needs a photoTitle span and an img src. If either is missing, the figure is
	 * discarded.
	 */
	ArrayList<ContentBlock> splitTextPhotos(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
	    		// A figure counts as a photo only if its class begins exactly with "mt20 mb20
	    		// innerTextPhoto".
	    		Pattern video_pattern = Pattern.compile(Pattern.quote("<figure class=\"mt20 mb20 innerTextPhoto") + "(.*?)" + Pattern.quote("</figcaption></figure>"));
			    Matcher video_matcher = video_pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_video_end = 0;
			    
			    while (video_matcher.find()) {
			        String match = video_matcher.group();
			        
			        String text_part = content.substring(last_video_end, video_matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_video_end = video_matcher.end();     
			    }
			    blocks.append(content.substring(last_video_end, content.length()));
			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	if (content_part.startsWith("<figure class=\"mt20 mb20 innerTextPhoto")) {
			    		Pattern tooltip_pattern = Pattern.compile(Pattern.quote("<span class=\"photoTitle\">") + "(.*?)" + Pattern.quote("</span>"));
					    Matcher tooltip_matcher = tooltip_pattern.matcher(content_part);
				        if (!tooltip_matcher.find()) {
				        	continue;
				        }
				        
				        Pattern thumb_pattern = Pattern.compile(Pattern.quote("img src=\"") + "(.*?)" + Pattern.quote("\""));
					    Matcher thumb_matcher = thumb_pattern.matcher(content_part);
				        if (!thumb_matcher.find()) {
				        	continue;
				        }				        
				        
				        String tooltip = tooltip_matcher.group(1);
				        tooltip = Html.fromHtml(Html.fromHtml(tooltip).toString()).toString();
				        String thumbnail_url = thumb_matcher.group(1);
				        // Everything from the last "?" on is removed, the same way as for video
				        // thumbnails.
				        if (thumbnail_url.contains("?"))
				        	thumbnail_url = thumbnail_url.substring(0, thumbnail_url.lastIndexOf('?'));				        
				        // This default is the height-to-width ratio of a 16:9 image. It is
				        // replaced only when both srcw= and srch= are found, each followed by "&".
				        // For example, srcw=1200&srch=800 gives 800/1200 ≈ 0.667.
				        float aspect = 0.5625f;
				        
				        // srcw= and srch= are searched in the whole figure, so they can come from
				        // any URL in it, not only the img src.
				        Pattern image_width_pattern = Pattern.compile(Pattern.quote("srcw=") + "(.*?)" + Pattern.quote("&"));
					    Matcher image_width_matcher = image_width_pattern.matcher(content_part);				        
				        Pattern image_height_pattern = Pattern.compile(Pattern.quote("srch=") + "(.*?)" + Pattern.quote("&"));
					    Matcher image_height_matcher = image_height_pattern.matcher(content_part);				        
				        // If srcw is missing, the srch search does not run. If only one of the two
				        // is found, the default aspect stays.
				        if (image_width_matcher.find() && image_height_matcher.find()) {
				        	int width = Integer.parseInt(image_width_matcher.group(1));
				        	int height = Integer.parseInt(image_height_matcher.group(1));
				        	// The ratio is height over width, computed in float. A width of 0
				        	// gives Infinity or NaN rather than an exception.
				        	aspect = (float)height / (float)width;
				        }

			    		b = new PhotoBlock(tooltip, thumbnail_url, aspect);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }	    		
			} else {
				result.add(block);
			}
	    }
	    
	    return result;
	}
	
	/**
	 * This is a plain substring test, so the host text anywhere in the url counts.
	 */
	public boolean isEurosportUrl(String url) {
		return url.contains("eurosport.tvn24.pl");
	}
	
	/**
	 * Each gallery div becomes one GalleryBlock of image URLs, each cut at its first "?". A
	 * gallery with no matching images yields no block at all.
	 */
	ArrayList<ContentBlock> splitGalleries(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
	    		Pattern pattern = Pattern.compile(Pattern.quote("<div class=\"gallery") + "(.*?)" + Pattern.quote("</div></div></div>"));
			    Matcher matcher = pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_match_end = 0;
			    
			    while (matcher.find()) {
			        String match = matcher.group();
			        
			        String text_part = content.substring(last_match_end, matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_match_end = matcher.end();     
			    }
			    blocks.append(content.substring(last_match_end, content.length()));
			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	if (content_part.startsWith("<div class=\"gallery")) {
			    		// Only markup before the thumbs container is scanned, so images inside
			    		// that container are never collected. Without it the whole part is scanned.
			    		if (content_part.contains("<div class=\"thumbs"))
			    			content_part = content_part.substring(0, content_part.indexOf("<div class=\"thumbs"));
			            // Each URL stops at its first "?"; for example, "a.jpg?w=1" gives "a.jpg".
			            Pattern thumb_pattern = Pattern.compile(Pattern.quote("<img src=\"") + "(.*?)" + Pattern.quote("?"));
			            Matcher thumb_matcher = thumb_pattern.matcher(content_part);
			            ArrayList<String> thumb_urls = new ArrayList<String>();
		            	while (thumb_matcher.find()) {
			            	String thumb_url = thumb_matcher.group(1);
		            		thumb_urls.add(thumb_url);
			            }
		            	if (!thumb_urls.isEmpty()) {
		            		result.add(new GalleryBlock(thumb_urls));
		            	}
			    	} else {
			    		result.add(new TextBlock(content_part));
			    	}
			    }		    		
			} else {
				result.add(block);
			}
	    }
	    
	    return result;
	}
	
	/**
	 * Each targeo div becomes an AdBlock built from its first src attribute. A div without src is
	 * discarded.
	 */
	ArrayList<ContentBlock> splitTargeoItems(ArrayList<ContentBlock> content_blocks) {
	    ArrayList<ContentBlock> result = new ArrayList<ContentBlock>();
		for (ContentBlock block : content_blocks) {
			if (block instanceof TextBlock) {
				TextBlock text_block = (TextBlock)block;
				String content = text_block.getText();
				
	    		// A targeo div ends at its first "</div>". This pass runs after the quote passes
	    		// and before table extraction.
	    		Pattern pattern = Pattern.compile(Pattern.quote("<div class=\"targeo") + "(.*?)" + Pattern.quote("</div>"));
			    Matcher matcher = pattern.matcher(content);
			    StringBuilder blocks = new StringBuilder();
			    int last_match_end = 0;
			    
			    while (matcher.find()) {
			        String match = matcher.group();
			        
			        String text_part = content.substring(last_match_end, matcher.start());
			        blocks.append(text_part);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        blocks.append(match);
			        blocks.append("___SPLIT_CONTENT_HERE___");
			        
			        last_match_end = matcher.end();     
			    }
			    blocks.append(content.substring(last_match_end, content.length()));
			    
			    String[] content_parts = blocks.toString().split("___SPLIT_CONTENT_HERE___");
			    
			    for (String content_part : content_parts) {
			    	ContentBlock b;
			    	if (content_part.startsWith("<div class=\"targeo")) {
			            // As in splitRelatedObjects, attributes ending in src= also match, and the
			            // first one in the div is taken.
			            Pattern iframe_url_pattern = Pattern.compile(Pattern.quote("src=\"") + "(.*?)" + Pattern.quote("\""));
			            Matcher iframe_url_matcher = iframe_url_pattern.matcher(content_part);
				        if (!iframe_url_matcher.find()) {
				        	continue;
				        }
				        String iframe_url = iframe_url_matcher.group(1);
			    		b = new AdBlock(iframe_url);
			    	} else {
			    		b = new TextBlock(content_part);
			    	}
			    	result.add(b);
			    }	    		
			} else {
				result.add(block);
			}
	    }
	    
	    return result;
	}	
	
}
