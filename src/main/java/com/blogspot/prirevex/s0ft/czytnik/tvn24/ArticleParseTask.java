package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

/**
 * Background task that picks a parser from the URL and returns the parsed article, or null on any
 * failure.
 */
public class ArticleParseTask extends AsyncTask<String, Void, ArticleData>
{
    private ArticleParser2 articleParser2 = new ArticleParser2();
    private Tvn24ArticleParser tvn24Parser = new Tvn24ArticleParser();
    private TvnArticleParser2 tvnParser2 = new TvnArticleParser2();
    private ArticleParser3 parser3 = new ArticleParser3();
    private WeekendMagazineParser weekendMagazineParser = new WeekendMagazineParser();
    private GalleryPageParser galleryPageParser = new GalleryPageParser();
    private VideoPageParser videoPageParser = new VideoPageParser();
    private TvnArticleParser3 tvnParser3 = new TvnArticleParser3();
    private ArticleParser5 parser5 = new ArticleParser5();
    private FaktyArticleParser faktyParser = new FaktyArticleParser();
    private FaktyPoFaktachParser faktyPoFaktachParser = new FaktyPoFaktachParser();
    private ArticleParser4 parser4 = new ArticleParser4();
    private ArticleParser articleParser = new ArticleParser();
    private TvnArticleParser tvnParser = new TvnArticleParser();

    private ArticleParseListener callback;

    public ArticleParseTask(ArticleParseListener callback)
    {
        this.callback = callback;
    }

    protected ArticleData parsePage(String... linkAndHtml)
    {
        // Expects the url at index 0 and the html at index 1.
        String url = linkAndHtml[0];
        String html = linkAndHtml[1];

        try
        {
            // The checks run in order and the first match wins, so reordering them can change
            // which parser handles a URL. Anything unmatched falls through to tvnParser.
            if(articleParser2.isEurosportUrl(url))
            {
                return articleParser2.parseArticlePage(url, html);
            }

            if(tvn24Parser.isKonkret24Url(url))
            {
                return tvn24Parser.parse(url, html);
            }

            if(tvnParser2.isMundialUrl(url))
            {
                return tvnParser2.parseArticle(url, html);
            }

            if(parser3.isMagazineUrl(url))
            {
                return parser3.parse(url, html);
            }

            if(weekendMagazineParser.isWeekendMagazineUrl(url))
            {
                return weekendMagazineParser.parse(url, html);
            }

            if(galleryPageParser.isGalleryUrl(url))
            {
                return galleryPageParser.parse(url, html);
            }

            if(videoPageParser.isVideoUrl(url))
            {
                return videoPageParser.parse(url, html);
            }

            if(tvnParser3.isMeteoUrl(url))
            {
                return tvnParser3.parseArticle(url, html);
            }

            if(parser5.isTvnWarszawa(url))
            {
                return parser5.parseArticle(url, html);
            }

            if(faktyParser.isFaktyUrl(url))
            {
                return faktyParser.parseArticle(url, html);
            }

            if(faktyPoFaktachParser.isFaktyPoFaktachUrl(url))
            {
                return faktyPoFaktachParser.parseArticle(url, html);
            }

            if(parser4.isForumUrl(url))
            {
                return parser4.parseArticle(url, html);
            }

            if(articleParser.isTvn24BisUrl(url))
            {
                return articleParser.parseArticle(url, html);
            }

            return tvnParser.parseArticle(url, html);
        }
        catch(Exception e)
        {
            // Any parser exception becomes null, which is delivered like a parsed article.
            return null;
        }
    }

    protected void deliverResult(ArticleData parsed)
    {
        // A null result is delivered too, so the listener learns that the parse failed.
        callback.onArticleParsed(parsed);
    }

    @Override
    protected ArticleData doInBackground(String... params)
    {
        return parsePage(params);
    }

    @Override
    protected void onPostExecute(ArticleData article)
    {
        // Runs on the main thread, so the callback may touch views.
        deliverResult(article);
    }
}
