/*
 * Parses a fetched page off the main thread. The params are the URL and then the HTML. parsePage
 * runs the site checks in a fixed order and hands the page to the first parser whose URL test
 * matches, falling back to the general tvn parser when none does. onPostExecute passes the result,
 * or null when a parser threw, to the listener.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.AsyncTask;

public class ArticleParseTask extends AsyncTask<String, Void, ArticleData>
{
    /**
     * One parser per site, created with the task; since an AsyncTask instance can run only once,
     * each set is used for a single page.
     */
    private EurosportArticleParser eurosportParser = new EurosportArticleParser();
    private Konkret24ArticleParser konkret24Parser = new Konkret24ArticleParser();
    private MundialArticleParser mundialParser = new MundialArticleParser();
    private MagazineArticleParser magazineParser = new MagazineArticleParser();
    private WeekendMagazineParser weekendMagazineParser = new WeekendMagazineParser();
    private GalleryPageParser galleryPageParser = new GalleryPageParser();
    private VideoPageParser videoPageParser = new VideoPageParser();
    private TvnMeteoArticleParser tvnMeteoParser = new TvnMeteoArticleParser();
    private TvnWarszawaArticleParser tvnWarszawaParser = new TvnWarszawaArticleParser();
    private FaktyArticleParser faktyParser = new FaktyArticleParser();
    private FaktyPoFaktachParser faktyPoFaktachParser = new FaktyPoFaktachParser();
    private Kontakt24ArticleParser kontakt24Parser = new Kontakt24ArticleParser();
    private Tvn24BisArticleParser tvn24BisParser = new Tvn24BisArticleParser();
    private TvnArticleParser tvnParser = new TvnArticleParser();

    /**
     * Receives the result, or null, in onPostExecute.
     */
    private ArticleParseListener callback;

    public ArticleParseTask(ArticleParseListener callback)
    {
        this.callback = callback;
    }

    /**
     * Expects the URL at index 0 and the HTML at index 1, as ArticleLoader passes them. With fewer
     * than two strings, the index reads throw before the try block, so this catch does not cover
     * them.
     */
    protected ArticleData parsePage(String... linkAndHtml)
    {
        String url = linkAndHtml[0];
        String html = linkAndHtml[1];

        try
        {
            // The first matching test wins, so a URL accepted by both an earlier and a later test
            // always goes to the earlier parser; reordering these checks can change which parser
            // handles a page.
            if(eurosportParser.isEurosportUrl(url))
            {
                return eurosportParser.parseArticlePage(url, html);
            }

            if(konkret24Parser.isKonkret24Url(url))
            {
                return konkret24Parser.parse(url, html);
            }

            if(mundialParser.isMundialUrl(url))
            {
                return mundialParser.parseArticle(url, html);
            }

            if(magazineParser.isMagazineUrl(url))
            {
                return magazineParser.parse(url, html);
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

            if(tvnMeteoParser.isMeteoUrl(url))
            {
                return tvnMeteoParser.parseArticle(url, html);
            }

            if(tvnWarszawaParser.isTvnWarszawaUrl(url))
            {
                return tvnWarszawaParser.parseArticle(url, html);
            }

            if(faktyParser.isFaktyUrl(url))
            {
                return faktyParser.parseArticle(url, html);
            }

            if(faktyPoFaktachParser.isFaktyPoFaktachUrl(url))
            {
                return faktyPoFaktachParser.parseArticle(url, html);
            }

            if(kontakt24Parser.isKontakt24Url(url))
            {
                return kontakt24Parser.parseArticle(url, html);
            }

            if(tvn24BisParser.isTvn24BisUrl(url))
            {
                return tvn24BisParser.parseArticle(url, html);
            }

            // No site test matched, so the page is parsed as a regular article; this branch is the
            // only one that runs without a URL check.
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

    /**
     * Runs on a background thread; parser exceptions are caught inside parsePage, so they return
     * null here instead of failing the task.
     */
    @Override
    protected ArticleData doInBackground(String... params)
    {
        return parsePage(params);
    }

    /**
     * Runs on the main thread after doInBackground finishes, so the listener can update views
     * directly.
     */
    @Override
    protected void onPostExecute(ArticleData article)
    {
        deliverResult(article);
    }
}
