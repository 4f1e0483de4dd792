/*
 * Shows a news page inside the fragment: onCreateView inflates news_feed, points its WebView at a
 * web news search for GST with JavaScript enabled, and keeps links inside that WebView.
 */
package com.galratec.www.calculategst;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class newsFeedFragment extends Fragment{

    /**
     * Set in each onCreateView to the WebView of the newly inflated layout.
     */
    public WebView mWebView ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_feed,null);

        mWebView = v.findViewById(R.id.news_web);

        mWebView.loadUrl("https://www.google.com/search?q=GST&tbm=nws");

        mWebView.getSettings().setJavaScriptEnabled(true);

        // A plain WebViewClient keeps followed links loading in this WebView instead of handing
        // them to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        return v;
    }
}
