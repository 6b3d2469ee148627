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
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ArticleParsersTest.class.getResourceAsStream("/pages/" + name + ".html"), StandardCharsets.UTF_8))) {
            return in.lines().collect(Collectors.joining());
        }
    }

    private static ArticleData parse(String url, String html) {
        return new ArticleParseTask(null).parsePage(url, html);
    }

    /** The blocks, each as its kind and what it holds. */
    private static List<String> blocks(ArticleData article) {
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
        return article.getComments().stream().map(c -> c.getAuthor() + ": " + c.getText()).collect(Collectors.toList());
    }

    private static List<String> related(ArticleData article) {
        return article.getRelated().stream().map(l -> l.getTitle() + " " + l.getImageUrl() + " " + l.getUrl())
                .collect(Collectors.toList());
    }

    @Test
    public void defaultTvn24Page() throws Exception {
        String url = "http://www.tvn24.pl/polska,1/test,1.html";
        String html = page("tvn24");
        ArticleData article = parse(url, html);
        assertEquals("Tytuł \"główny\"", article.getTitle());
        assertEquals("http://v.example/main.mp4", article.getImageUrl());
        List<String> blocks = blocks(article);
        assertEquals(Arrays.asList("live 10:05", "text <p>Pierwszy akapit.</p>", "ad http://ad.example/baner.png",
                "object http://img.example/obiekt.jpg", "quote Jan Kowalski: Cytat prosty."), blocks.subList(0, 5));
        assertTrue(blocks.get(5).startsWith("embed " + url + " <blockquote class=\"instagram-media\">"));
        assertTrue(blocks.get(5).endsWith("src=\"file:///android_asset/instagram.js\" type=\"text/javascript\"></script>"));
        assertTrue(blocks.get(6).startsWith("embed " + url + " <link rel=\"stylesheet\""));
        assertTrue(blocks.get(6).endsWith("<div class=\"sport-table-innertext euro-groups\"><b>TABELA GRUPY A</b>"
                + "<div><div>wiersz</div></div></div>"));
        assertEquals("text <b>Śródtytuł</b>", blocks.get(7));
        assertEquals(8, blocks.size());
        assertEquals(Arrays.asList("Ola: Dobry & krótki"), comments(article));
        assertEquals(Arrays.asList("Powiązany http://img.example/p7.jpg http://www.tvn24.pl/polska,1/powiazany,7.html"),
                related(article));

        assertNull(parse(url, html.replace("og:title", "og:description")));
        assertNull(parse(url, html.replace("mt10 mb15", "mt10")));
    }

    @Test
    public void konkret24Page() throws Exception {
        String url = "http://konkret24.tvn24.pl/polityka,1/sprawdzamy,2.html";
        String html = page("konkret24");
        ArticleData article = parse(url, html);
        assertEquals("Sprawdzamy \"fakty\"", article.getTitle());
        assertEquals(Arrays.asList("text <p>Wstęp z linkiem.</p>",
                "video Nagranie http://img.example/wideo.jpg http://v.example/720.mp4", "tweet 123456",
                "photo Zdjęcie http://img.example/f.jpg?srcw=800&srch=600&q=1 0.75"), blocks(article));
        assertNull(parse(url, html.replace("article-content__sources", "article-content__end")));
    }

    @Test
    public void galleryPage() throws Exception {
        String url = "http://www.tvn24.pl/zdjecia/galeria,3.html";
        String html = page("gallery");
        ArticleData article = parse(url, html);
        assertEquals("Galeria & zdjęcia", article.getTitle());
        assertEquals(Arrays.asList("text Opis galerii.", "gallery [http://img.example/1.jpg, http://img.example/2.jpg]"),
                blocks(article));
        assertNull(parse(url, html.replace("class=\"gallery", "class=\"galeria")));
    }

    @Test
    public void videoPage() throws Exception {
        String url = "http://www.tvn24.pl/wideo/z-anteny/film,4.html";
        String html = page("video");
        ArticleData article = parse(url, html);
        assertEquals("Wideo & dźwięk", article.getTitle());
        assertEquals("http://v.example/film.mp4", article.getImageUrl());
        assertEquals(Arrays.asList("text Opis nagrania"), blocks(article));
        assertNull(parse(url, html.replace("h1>", "h2>")));
    }

    @Test
    public void faktyPages() throws Exception {
        String fakty = page("fakty");
        ArticleData article = parse("http://fakty.tvn24.pl/ogladaj-online,60/wieczor,5.html", fakty);
        assertEquals("Fakty wieczorne", article.getTitle());
        assertEquals("http://v.example/fakty.mp4", article.getImageUrl());
        assertEquals(Arrays.asList("text Najważniejsze wydarzenia dnia."), blocks(article));
        assertNull(parse("http://fakty.tvn24.pl/x,5.html", fakty.replace("<time", "<span")));

        String faktyPoFaktach = page("faktypofaktach");
        article = parse("http://faktypofaktach.tvn24.pl/rozmowa,6.html", faktyPoFaktach);
        assertEquals("Rozmowa wieczoru", article.getTitle());
        assertEquals("", article.getImageUrl());
        assertEquals(Arrays.asList("text <b class=\"size18 lead\">Goście programu o budżecie.</b>"), blocks(article));
        assertNull(parse("http://faktypofaktach.tvn24.pl/x,6.html", faktyPoFaktach.replace("size18", "size20")));
    }
}
