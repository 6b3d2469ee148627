package com.blogspot.prirevex.s0ft.czytnik.tvn24;

/**
 * Weekend magazine pages use the same layout as articles, so parsing is delegated to
 * MagazineArticleParser.
 */
public class WeekendMagazineParser {

    private MagazineArticleParser parser =  new MagazineArticleParser();

    public ArticleData parse(String pageUrl, String page) {
        return parser.parse(pageUrl, page);
    }

    public boolean isWeekendMagazineUrl(String url) {
        return url.contains("/magazyn-tvn24-na-weekend/");
    }

}
