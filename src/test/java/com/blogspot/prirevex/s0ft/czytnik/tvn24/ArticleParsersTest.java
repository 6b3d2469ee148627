/*
 * Feeds each article parser a saved page and checks the ArticleData it builds: title, main video,
 * body blocks, comments and related links. The helpers flatten each of these to strings so a whole
 * list compares in one assertion. Each test then edits the page with string replacements to reach
 * other branches, such as images without size queries, missing thumbnail strips or asides without
 * a heading. Finally it breaks one marker the parser needs, which must make parsePage return null.
 * The URL passed with the page chooses the parser, and the last test shows the first matching rule
 * wins.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Each parser on a small page made for it, chosen as the app chooses: by ArticleParseTask from
 * the page's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleParsersTest {

    /** The page under src/test/resources/pages, its lines joined as HttpFetchTask joins them. */
    private static String page(String name) throws Exception {
        // Lines are joined with no separator, so markup split over lines in a resource meets
        // without whitespace; a missing resource gives a null stream, which fails the test in the
        // reader constructor.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ArticleParsersTest.class.getResourceAsStream("/pages/" + name + ".html"), StandardCharsets.UTF_8))) {
            return in.lines().collect(Collectors.joining());
        }
    }

    /** A photo and a video thumbnail with no query string and a gallery with no thumbs strip. */
    private static final String PLAIN_PARTS = "<figure class=\"mt20 mb20 innerTextPhoto\"><img src=\"http://img.example/p.jpg\"/>"
            + "<figcaption><span class=\"photoTitle\">Foto</span></figcaption></figure><figure class=\"innerVideoModule\">"
            + "<img alt=\"Gol\" data-original=\"http://img.example/g.jpg\" data-src=\"http://v.example/g.mp4\"/>"
            + "<figcaption>x</figcaption></figure><div class=\"gallery\"><div class=\"p\"><img src=\"http://img.example/g1.jpg?a\"/>"
            + "</div></div></div>";
    /**
     * The blocks PLAIN_PARTS must yield. The photo without srcw and srch gets width 0.5625. The
     * video takes its image from data-original and its address from data-src. The gallery URL
     * loses its ?a query.
     */
    private static final List<String> PLAIN_BLOCKS = Arrays.asList("photo Foto http://img.example/p.jpg 0.5625",
            "video Gol http://img.example/g.jpg http://v.example/g.mp4", "gallery [http://img.example/g1.jpg]");
    /** A related aside with no heading, which is skipped. */
    private static final String HEADLESS_ASIDE = "<aside class=\"innerArticleModule\"><a href=\"/x,2.html\">"
            + "<img src=\"http://img.example/x.jpg?a\"/></a></aside></body>";

    private static ArticleData parse(String url, String html) {
        // parsePage is called directly with the URL and markup on a task built with null, so
        // nothing is fetched; a null result means the page was rejected.
        return new ArticleParseTask(null).parsePage(url, html);
    }

    /** The blocks, each as its kind and what it holds. */
    private static List<String> blocks(ArticleData article) {
        // Each block becomes its kind followed by its fields, in page order; a block of any other
        // class is left out of the list.
        List<String> blocks = new ArrayList<>();
        for (ContentBlock block : article.getBlocks()) {
            if (block instanceof TextBlock) blocks.add("text " + ((TextBlock) block).getText());
            else if (block instanceof PhotoBlock) blocks.add("photo " + ((PhotoBlock) block).getTitle() + " "
                    + ((PhotoBlock) block).getImageUrl() + " " + ((PhotoBlock) block).getWidth());
            else if (block instanceof GalleryBlock) blocks.add("gallery " + ((GalleryBlock) block).getPhotoUrls());
            else if (block instanceof VideoBlock) blocks.add("video " + ((VideoBlock) block).getTitle() + " "
                    + ((VideoBlock) block).getImageUrl() + " " + ((VideoBlock) block).getVideoUrl());
            else if (block instanceof TwitterBlock) blocks.add("tweet " + ((TwitterBlock) block).getTweetId());
            else if (block instanceof QuoteBlock) blocks.add("quote " + ((QuoteBlock) block).getAuthor() + ": "
                    + ((QuoteBlock) block).getQuote());
            else if (block instanceof LiveNewsElement) blocks.add("live " + ((LiveNewsElement) block).getTime());
            else if (block instanceof InstagramBlock) blocks.add("embed " + ((InstagramBlock) block).getUrl() + " "
                    + ((InstagramBlock) block).getHtml());
            else if (block instanceof RelatedObjectBlock) blocks.add("object " + ((RelatedObjectBlock) block).getImageUrl());
            else if (block instanceof AdBlock) blocks.add("ad " + ((AdBlock) block).getImageUrl());
        }
        return blocks;
    }

    private static List<String> comments(ArticleData article) {
        // Comments flattened to author, colon and text.
        return article.getComments().stream().map(c -> c.getAuthor() + ": " + c.getText()).collect(Collectors.toList());
    }

    private static List<String> related(ArticleData article) {
        // Related links flattened to title, image URL and link URL separated by spaces.
        return article.getRelated().stream().map(l -> l.getTitle() + " " + l.getImageUrl() + " " + l.getUrl())
                .collect(Collectors.toList());
    }

    /**
     * The default article page, checked in full, then with plain parts added, then with each
     * required marker broken.
     */
    @Test
    public void defaultTvn24Page() throws Exception {
        String url = "http://www.tvn24.pl/polska,1/test,1.html";
        String html = page("tvn24");
        ArticleData article = parse(url, html);
        assertEquals("Tytuł \"główny\"", article.getTitle());
        assertEquals("http://v.example/main.mp4", article.getVideoUrl());
        List<String> blocks = blocks(article);
        // The first five blocks in page order: a live time, the first paragraph, an ad, a related
        // object and a quote; the two embeds after them are checked only at their ends.
        assertEquals(Arrays.asList("live 10:05", "text <p>Pierwszy akapit.</p>", "ad http://ad.example/baner.png",
                "object http://img.example/obiekt.jpg", "quote Jan Kowalski: Cytat prosty."), blocks.subList(0, 5));
        // The embed carries the article URL and ends with a script whose source points into the
        // app's assets.
        assertTrue(blocks.get(5).startsWith("embed " + url + " <blockquote class=\"instagram-media\">"));
        assertTrue(blocks.get(5).endsWith("src=\"file:///android_asset/instagram.js\" type=\"text/javascript\"></script>"));
        // The second embed keeps its stylesheet link at the start and its whole table markup at
        // the end.
        assertTrue(blocks.get(6).startsWith("embed " + url + " <link rel=\"stylesheet\""));
        assertTrue(blocks.get(6).endsWith("<div class=\"sport-table-innertext euro-groups\"><b>TABELA GRUPY A</b>"
                + "<div><div>wiersz</div></div></div>"));
        // The h2 subheading becomes a bold text block.
        assertEquals("text <b>Śródtytuł</b>", blocks.get(7));
        // Exactly eight blocks, so nothing else on the page is read as content.
        assertEquals(8, blocks.size());
        assertEquals(Arrays.asList("Ola: Dobry & krótki"), comments(article));
        assertEquals(Arrays.asList("Powiązany http://img.example/p7.jpg http://www.tvn24.pl/polska,1/powiazany,7.html"),
                related(article));

        // PLAIN_PARTS goes in just before the subheading, and HEADLESS_ASIDE, which ends with its
        // own </body>, goes in just before the page's end.
        ArticleData plain = parse(url, html.replace("<h2>Śródtytuł", PLAIN_PARTS + "<h2>Śródtytuł")
                .replace("</body>", HEADLESS_ASIDE));
        assertTrue(blocks(plain).containsAll(PLAIN_BLOCKS));
        // The related links are unchanged, so the aside without a heading added no entry.
        assertEquals(related(article), related(plain));

        // Turning og:title into og:description, or cutting the mt10 mb15 class to mt10, makes
        // parsePage reject the page.
        assertNull(parse(url, html.replace("og:title", "og:description")));
        assertNull(parse(url, html.replace("mt10 mb15", "mt10")));
    }

    /**
     * A second page layout, with a sources section and an embedded tweet.
     */
    @Test
    public void konkret24Page() throws Exception {
        String url = "http://konkret24.tvn24.pl/polityka,1/sprawdzamy,2.html";
        String html = page("konkret24");
        ArticleData article = parse(url, html);
        assertEquals("Sprawdzamy \"fakty\"", article.getTitle());
        // The photo keeps its whole query string on this page; its width 0.75 is srch over srcw,
        // 600/800.
        assertEquals(Arrays.asList("text <p>Wstęp z linkiem.</p>",
                "video Nagranie http://img.example/wideo.jpg http://v.example/720.mp4", "tweet 123456",
                "photo Zdjęcie http://img.example/f.jpg?srcw=800&srch=600&q=1 0.75"), blocks(article));
        // The video block is the same with or without ?w=1 on its image, so the query is dropped
        // from the video image while the photo keeps its own.
        assertEquals("video Nagranie http://img.example/wideo.jpg http://v.example/720.mp4",
                blocks(parse(url, html.replace("wideo.jpg?w=1", "wideo.jpg"))).get(1));
        // Renaming the article-content__sources class makes the page rejected.
        assertNull(parse(url, html.replace("article-content__sources", "article-content__end")));
    }

    /**
     * A gallery page: a description and one gallery block.
     */
    @Test
    public void galleryPage() throws Exception {
        String url = "http://www.tvn24.pl/zdjecia/galeria,3.html";
        String html = page("gallery");
        ArticleData article = parse(url, html);
        assertEquals("Galeria & zdjęcia", article.getTitle());
        // The description becomes plain text, and the gallery block lists both photos but not the
        // thumbs strip image t.jpg.
        assertEquals(Arrays.asList("text Opis galerii.", "gallery [http://img.example/1.jpg, http://img.example/2.jpg]"),
                blocks(article));
        // Removing the thumbs strip image leaves the blocks unchanged.
        assertEquals(blocks(article), blocks(parse(url, html.replace("<div class=\"thumbs\"><img src=\"http://img.example/t.jpg?c\"/>", "<div>"))));
        // Renaming the gallery class makes the page rejected.
        assertNull(parse(url, html.replace("class=\"gallery", "class=\"galeria")));
    }

    /**
     * A video page: a title, a main video and one text block.
     */
    @Test
    public void videoPage() throws Exception {
        String url = "http://www.tvn24.pl/wideo/z-anteny/film,4.html";
        String html = page("video");
        ArticleData article = parse(url, html);
        assertEquals("Wideo & dźwięk", article.getTitle());
        assertEquals("http://v.example/film.mp4", article.getVideoUrl());
        assertEquals(Arrays.asList("text Opis nagrania"), blocks(article));
        // The title must be in an h1; moved to an h2, the page is rejected.
        assertNull(parse(url, html.replace("h1>", "h2>")));
    }

    /**
     * Two program pages, each with its own URL and its own required marker.
     */
    @Test
    public void faktyPages() throws Exception {
        String fakty = page("fakty");
        ArticleData article = parse("http://fakty.tvn24.pl/ogladaj-online,60/wieczor,5.html", fakty);
        assertEquals("Fakty wieczorne", article.getTitle());
        assertEquals("http://v.example/fakty.mp4", article.getVideoUrl());
        assertEquals(Arrays.asList("text Najważniejsze wydarzenia dnia."), blocks(article));
        // Replacing the time element makes the first page rejected.
        assertNull(parse("http://fakty.tvn24.pl/x,5.html", fakty.replace("<time", "<span")));

        String faktyPoFaktach = page("faktypofaktach");
        article = parse("http://faktypofaktach.tvn24.pl/rozmowa,6.html", faktyPoFaktach);
        assertEquals("Rozmowa wieczoru", article.getTitle());
        // This page has no main video, and getVideoUrl gives the empty string rather than null.
        assertEquals("", article.getVideoUrl());
        // The lead is kept as the bold element with its classes; renaming size18 to size20 makes
        // the page rejected.
        assertEquals(Arrays.asList("text <b class=\"size18 lead\">Goście programu o budżecie.</b>"), blocks(article));
        assertNull(parse("http://faktypofaktach.tvn24.pl/x,6.html", faktyPoFaktach.replace("size18", "size20")));
    }

    /**
     * A reader-report page, checked in both of its forms.
     */
    @Test
    public void kontakt24Page() throws Exception {
        String url = "http://kontakt24.tvn24.pl/zgloszenie,8.html";
        String html = page("kontakt24");
        ArticleData article = parse(url, html);
        assertEquals("Zgłoszenie reportera", article.getTitle());
        // The text block starts inside the lead span, so the span's closing tag stays inside the
        // text, followed by the paragraph and the bold heading.
        assertEquals(Arrays.asList("text Wstęp.</span><p>Tekst z linkiem.</p><b>Nagłówek</b>"), blocks(article));
        assertEquals(Arrays.asList("Gość: Świetne & ciekawe"), comments(article));
        assertEquals(Arrays.asList("Inne zgłoszenie http://img.example/k.jpg http://kontakt24.tvn24.pl/zgloszenie,9.html"),
                related(article));
        // the second form of the page: a lead paragraph up to the topics panel
        assertEquals(blocks(article), blocks(parse(url, html.replace("<span class=\"lead\">", "<p class=\"lead\">")
                .replace("<section id=\"forum\"", "<div class=\"panel-topics\""))));
        // An image URL without a query gives the same related entry, so the query is removed only
        // when one is present.
        assertEquals(Arrays.asList("Inne zgłoszenie http://img.example/k.jpg http://kontakt24.tvn24.pl/zgloszenie,9.html"),
                related(parse(url, html.replace("k.jpg?x=1", "k.jpg"))));
        // A lead span without its class makes the page rejected.
        assertNull(parse(url, html.replace("<span class=\"lead\">", "<span>")));
    }

    /**
     * A business news page with a photo, a video, a tweet, an embed, a quote and a closing bold
     * line.
     */
    @Test
    public void tvn24BisPage() throws Exception {
        String url = "http://tvn24bis.pl/waluty,1/kurs,1.html";
        String html = page("tvn24bis");
        ArticleData article = parse(url, html);
        assertEquals("Kurs złotego", article.getTitle());
        assertEquals("http://v.example/bis.mp4", article.getVideoUrl());
        List<String> blocks = blocks(article);
        // The intro text ends with the paragraph's closing tag; the photo width 0.75 is 300/400
        // from srcw=400&srch=300.
        assertEquals(Arrays.asList("text Wstęp BiS.</p>", "photo Giełda http://img.example/b.jpg 0.75",
                "video Notowania http://img.example/n.jpg http://v.example/n.mp4", "tweet 987"), blocks.subList(0, 4));
        assertTrue(blocks.get(4).startsWith("embed " + url + " <blockquote class=\"instagram-media\">ig</blockquote>"));
        assertEquals(Arrays.asList("quote Analityk: Drogo", "text <b>Koniec</b>"), blocks.subList(5, 7));
        assertEquals(7, blocks.size());
        assertEquals(Arrays.asList("Marek: Dobra & analiza"), comments(article));
        assertEquals(Arrays.asList("Kurs euro http://img.example/r.jpg http://tvn24bis.pl/biznes,1/kurs,2.html"),
                related(article));
        // Removes the image queries and adds an article with class video just before the tweet;
        // its image has no video URL.
        ArticleData plain = parse(url, html.replace("b.jpg?srcw=400&srch=300&x=1", "b.jpg").replace("n.jpg?t=1", "n.jpg")
                .replace("r.jpg?s=1", "r.jpg").replace("<blockquote class=\"twitter", "<article class=\"video\">"
                        + "<img alt=\"Bez\" data-src=\"http://img.example/z.jpg\"/></article><blockquote class=\"twitter"));
        // Without sizes the photo falls back to 0.5625, and the blocks from index 1 are still
        // photo, video and tweet, so the added article produced no block between them.
        assertEquals(Arrays.asList("photo Giełda http://img.example/b.jpg 0.5625",
                "video Notowania http://img.example/n.jpg http://v.example/n.mp4", "tweet 987"), blocks(plain).subList(1, 4));
        assertEquals(Arrays.asList("Kurs euro http://img.example/r.jpg http://tvn24bis.pl/biznes,1/kurs,2.html"),
                related(plain));
        // Replacing the time element makes the page rejected.
        assertNull(parse(url, html.replace("<time", "<span")));
    }

    /**
     * A local news page with a strong lead, a photo, a gallery with a filmstrip, a video and a
     * tweet.
     */
    @Test
    public void tvnWarszawaPage() throws Exception {
        String url = "http://tvnwarszawa.tvn24.pl/informacje,news,utrudnienia,1.html";
        String html = page("warszawa");
        ArticleData article = parse(url, html);
        assertEquals("Utrudnienia na Wisłostradzie", article.getTitle());
        assertEquals("http://v.example/waw.mp4", article.getVideoUrl());
        // The lead strong element and the first paragraph join into one text block; the photo
        // width 0.5 is 500/1000.
        assertEquals(Arrays.asList(
                "text <strong>Kierowcy muszą liczyć się z korkami.</strong><p>Od poniedziałku remont.</p>",
                "photo Most http://img.example/w.jpg 0.5",
                "gallery [http://img.example/g1.jpg, http://img.example/g2.jpg]",
                "video Nagranie http://img.example/s.jpg http://v.example/w2.mp4", "tweet 555"), blocks(article));
        assertEquals(Arrays.asList("Kasia: Nowa odpowiedź"), comments(article));
        assertEquals(Arrays.asList("Inny tekst http://img.example/a.jpg http://tvnwarszawa.tvn24.pl/wiadomosci,1/inny,3.html"),
                related(article));
        // Removes the size query and the other image queries, including the percent-encoded one on
        // the video image. It also drops the filmstrip image and adds an advert div before the
        // end.
        ArticleData plain = parse(url, html.replace("w.jpg?srcw=1000&srch=500&q=1", "w.jpg").replace("s.jpg%3Fx%3D1", "s.jpg")
                .replace("<ul class=\"filmstrip\"><img src=\"http://img.example/t.jpg?c\"/>", "").replace("a.jpg?x", "a.jpg")
                .replace("</body>", "<div class=\"advert block-alignment-right\"><p>Reklama</p></div></body>"));
        // The photo falls back to 0.5625, and the gallery and video blocks are unchanged.
        assertEquals(Arrays.asList("photo Most http://img.example/w.jpg 0.5625",
                "gallery [http://img.example/g1.jpg, http://img.example/g2.jpg]",
                "video Nagranie http://img.example/s.jpg http://v.example/w2.mp4"), blocks(plain).subList(1, 4));
        // Related links are unchanged after the image query is removed.
        assertEquals(Arrays.asList("Inny tekst http://img.example/a.jpg http://tvnwarszawa.tvn24.pl/wiadomosci,1/inny,3.html"),
                related(plain));
        // without a bare strong tag the page has no main video, and the rest is read as before
        ArticleData noBareStrong = parse(url, html.replace("<strong> </strong>", "<strong class=\"x\"> </strong>")
                .replace("<strong>Kierowcy", "<strong class=\"x\">Kierowcy"));
        assertEquals("", noBareStrong.getVideoUrl());
        // Only the first block, built from the lead strong element, may differ, so indexes 1 to 4
        // are compared.
        assertEquals(blocks(article).subList(1, 5), blocks(noBareStrong).subList(1, 5));
        // Renaming shareContainerBottom makes the page rejected.
        assertNull(parse(url, html.replace("shareContainerBottom", "share")));
    }

    /**
     * A weather news page with two videos and an embed.
     */
    @Test
    public void meteoPage() throws Exception {
        String url = "http://tvnmeteo.tvn24.pl/informacje-pogoda,1/mroz,2.html";
        String html = page("meteo");
        ArticleData article = parse(url, html);
        assertEquals("Mróz & śnieg", article.getTitle());
        assertEquals("http://v.example/meteo.mp4", article.getVideoUrl());
        List<String> blocks = blocks(article);
        // The photo width 0.5 is 400/800; both videos appear in page order before the tweet.
        assertEquals(Arrays.asList("text <p>Prognoza na weekend.</p>", "photo Zaspy http://img.example/m.jpg 0.5",
                "gallery [http://img.example/m1.jpg, http://img.example/m2.jpg]",
                "video Zamieć http://img.example/v.jpg http://v.example/z.mp4",
                "video Odwilż http://img.example/p.jpg http://v.example/o.mp4", "tweet 777"), blocks.subList(0, 6));
        assertTrue(blocks.get(6).startsWith("embed " + url + " <blockquote class=\"instagram-media\">"));
        // Seven blocks, with the embed last.
        assertEquals(7, blocks.size());
        assertEquals(Arrays.asList("Narciarz: Super & biało"), comments(article));
        assertEquals(Arrays.asList("Lawiny http://img.example/l.jpg http://tvnmeteo.tvn24.pl/lawiny,5.html"), related(article));
        ArticleData plain = parse(url, html.replace("m.jpg?srcw=800&srch=400&q=1", "m.jpg").replace("v.jpg?x=1", "v.jpg")
                .replace("l.jpg?x", "l.jpg"));
        // Without sizes the photo falls back to 0.5625, and the gallery and first video are
        // unchanged.
        assertEquals(Arrays.asList("photo Zaspy http://img.example/m.jpg 0.5625", "gallery [http://img.example/m1.jpg, http://img.example/m2.jpg]",
                "video Zamieć http://img.example/v.jpg http://v.example/z.mp4"), blocks(plain).subList(1, 4));
        assertEquals(related(article), related(plain));
        // Renaming the date class makes the page rejected.
        assertNull(parse(url, html.replace("class=\"date", "class=\"day")));
    }

    /**
     * A long-form page, read alike under the magazine address and its weekend address.
     */
    @Test
    public void magazinePages() throws Exception {
        String url = "http://www.tvn24.pl/magazyn-tvn24/dluga-historia,1,2.html";
        String html = page("magazine");
        ArticleData article = parse(url, html);
        assertEquals("Długa & szczegółowa historia", article.getTitle());
        List<String> blocks = blocks(article);
        // The intro text ends with the paragraph's closing tag, and the gallery comes before the
        // video and the tweet.
        assertEquals(Arrays.asList("text Wstęp magazynu.</p>", "gallery [http://img.example/mg1.jpg, http://img.example/mg2.jpg]",
                "video Reportaż http://img.example/mv.jpg http://v.example/mv.mp4", "tweet 999"), blocks.subList(0, 4));
        assertTrue(blocks.get(4).startsWith("embed " + url + " <blockquote class=\"instagram-media\">ig</blockquote>"));
        // The photo width 0.6666667 is 400/600 printed as a float, followed by a related object, a
        // quote and a bold section heading.
        assertEquals(Arrays.asList("photo Portret http://img.example/mp.jpg 0.6666667", "object http://img.example/ro.jpg",
                "quote Autor: Słowa", "text <b>Część druga</b>"), blocks.subList(5, 9));
        assertEquals(9, blocks.size());
        assertEquals(Arrays.asList("Inny & tekst http://img.example/s.jpg http://www.tvn24.pl/magazyn-tvn24/inny,2,3.html"),
                related(article));
        // Also removes the gallery-thumbs div; the gallery still lists both photos, so the thumb
        // was never part of it.
        List<String> plain = blocks(parse(url, html.replace("mp.jpg?srcw=600&srch=400&x=1", "mp.jpg")
                .replace("mv.jpg?x=1", "mv.jpg").replace("<div class=\"gallery-thumbs\"><img src=\"http://img.example/t.jpg?c\"/></div>", "")));
        assertEquals(Arrays.asList("gallery [http://img.example/mg1.jpg, http://img.example/mg2.jpg]",
                "video Reportaż http://img.example/mv.jpg http://v.example/mv.mp4"), plain.subList(1, 3));
        // The portrait at index 5 falls back to 0.5625 once its size query is gone.
        assertEquals("photo Portret http://img.example/mp.jpg 0.5625", plain.get(5));
        // Renaming panel-social makes the page rejected.
        assertNull(parse(url, html.replace("panel-social", "panel")));

        String weekendUrl = "http://www.tvn24.pl/magazyn-tvn24-na-weekend/dluga-historia,1,2.html";
        // The weekend address gets the same parser; only the embed's base URL changes to that
        // address.
        assertEquals(blocks.subList(0, 4), blocks(parse(weekendUrl, html)).subList(0, 4));
        assertTrue(blocks(parse(weekendUrl, html)).get(4).startsWith("embed " + weekendUrl));
    }

    /**
     * A sports tournament page with a bold subtitle, a live time and a related object.
     */
    @Test
    public void mundialPage() throws Exception {
        String url = "http://www.tvn24.pl/mundial2018/polska,1.html";
        String html = page("mundial");
        ArticleData article = parse(url, html);
        assertEquals("Mundial: Polska w ćwierćfinale", article.getTitle());
        assertEquals("http://v.example/mundial.mp4", article.getVideoUrl());
        // The subtitle comes first as bold text, then the live time, the paragraph, the video, a
        // one-photo gallery and the quote.
        assertEquals(Arrays.asList("text <b>Wielki mecz</b>", "live 21:00", "text <p>Relacja z meczu.</p>",
                "video Gole http://img.example/g.jpg http://v.example/gole.mp4", "gallery [http://img.example/mg1.jpg]",
                "quote Trener: Gramy dalej"), blocks(article));
        assertEquals(Arrays.asList("Kibic: Brawo!"), comments(article));
        assertEquals(Arrays.asList("Inny mecz http://img.example/r.jpg http://www.tvn24.pl/mundial2018/inny,2.html"),
                related(article));
        // PLAIN_PARTS goes in before the related object quote, and the aside without a heading
        // goes in just before the page's end.
        ArticleData plain = parse(url, html.replace("<blockquote class=\"relatedObject", PLAIN_PARTS + "<blockquote class=\"relatedObject")
                .replace("</body>", HEADLESS_ASIDE));
        assertTrue(blocks(plain).containsAll(PLAIN_BLOCKS));
        assertEquals(related(article), related(plain));
        // Renaming article-detail__subtitle makes the page rejected.
        assertNull(parse(url, html.replace("article-detail__subtitle", "subtitle")));
    }

    /**
     * A sports site page whose parser must be chosen before rules that match later in the list.
     */
    @Test
    public void eurosportPageWinsOverLaterRules() throws Exception {
        String url = "http://eurosport.tvn24.pl/skoki-narciarskie,1/kubacki,2.html";
        String html = page("eurosport");
        ArticleData article = parse(url, html);
        assertEquals("Skoki: Kubacki wygrywa", article.getTitle());
        assertEquals("http://v.example/euro360.mp4", article.getVideoUrl());
        List<String> blocks = blocks(article);
        // Seven blocks in page order ending with the ad, whose address is kept as given; this page
        // yields no related links.
        assertEquals(Arrays.asList("text <b>Zwycięstwo w Wiśle</b>", "live 12:00", "text <p>Relacja.</p>",
                "photo Podium http://img.example/e.jpg 0.6666667", "tweet 4242", "quote Kubacki: Jestem szczęśliwy",
                "ad http://ad.example/e.html"), blocks);
        assertEquals(Arrays.asList("Fan: Super"), comments(article));
        assertTrue(article.getRelated().isEmpty());
        // Removes the photo's size query and adds PLAIN_PARTS before the detail info and the aside
        // without a heading before the end.
        ArticleData plain = parse(url, html.replace("e.jpg?srcw=900&srch=600&q=1", "e.jpg")
                .replace("<div class=\"article__detail-info", PLAIN_PARTS + "<div class=\"article__detail-info")
                .replace("</body>", HEADLESS_ASIDE));
        // Of the plain blocks only the video and the gallery are required here.
        assertTrue(blocks(plain).containsAll(PLAIN_BLOCKS.subList(1, 3)));
        // The photo without sizes falls back to 0.5625.
        assertTrue(blocks(plain).contains("photo Podium http://img.example/e.jpg 0.5625"));
        // The related list stays empty even with the aside added.
        assertTrue(plain.getRelated().isEmpty());
        // Renaming article__detail-info--bottom makes the page rejected.
        assertNull(parse(url, html.replace("article__detail-info--bottom", "bottom")));
        // first match wins: a Eurosport video address still gets the Eurosport parser
        assertEquals(blocks, blocks(parse("http://eurosport.tvn24.pl/wideo/kubacki,3.html", html)));
    }
}
