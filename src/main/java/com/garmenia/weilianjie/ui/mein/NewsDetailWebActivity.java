/*
 * Opens a web page in a WebView under a toolbar title. Two static starters put "url" and "title"
 * extras into the intent: one picks the title from TYPE_TITLES by a type index, and the other
 * copies both values from an article. onCreate reads the extras before initTitleView and initView,
 * which use them.
 */
package com.garmenia.weilianjie.ui.mein;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmenia.weilianjie.bean.BaoDian;
import com.garmenia.weilianjie.ui.base.BaseCommonAcitivty;
import com.dianxun.linkv.R;

/**
 * 网页详情：关于我们、用户协议、了解更多以及宝典文章
 */
public class NewsDetailWebActivity extends BaseCommonAcitivty {

    /**
     * Titles by type: 0 from settings (about), 1 from registration (agreement), 2 from the empty
     * project list (know more).
     */
    private static final String[] TYPE_TITLES = {"关于我们", "用户协议", "了解更多"};

    private WebView webView;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowToolBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_web);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initTitleView();
        initView();
    }

    public static void startActivity(Context context, String url, int type) {
        Intent intent = new Intent(context, NewsDetailWebActivity.class);
        intent.putExtra("url", url);
        // type must be 0, 1 or 2. Any other value throws ArrayIndexOutOfBoundsException before the
        // activity starts.
        intent.putExtra("title", TYPE_TITLES[type]);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, BaoDian baoDian) {
        Intent intent = new Intent(context, NewsDetailWebActivity.class);
        intent.putExtra("url", baoDian.getUrl());
        intent.putExtra("title", baoDian.getTitle());
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        // Scripts on the loaded pages are allowed to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle(title);
        }
    }

    @Override
    protected void click(View v) {

    }
}
