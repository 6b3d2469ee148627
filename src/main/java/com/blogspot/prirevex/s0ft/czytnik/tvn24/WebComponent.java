/*
 * Article item for embedded HTML. Each bind enables JavaScript on the content WebView, keeps the
 * default cache mode and loads the stored markup relative to baseUrl.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebComponent implements ComponentFactory {
    private String baseUrl;
    private String html;

    public WebComponent(String baseUrl, String html) {
        this.baseUrl = baseUrl;
        this.html = html;
    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.full_article_component_content_webview, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void bindView(NewsViewHolder holder) {
        WebView webView = (WebView)holder.getView().findViewById(R.id.content);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // baseUrl lets relative links, images and scripts in the markup resolve against that
        // address, and the markup is declared as UTF-8 HTML.
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }
}
