/*
 * Shows a web page inside the app. onCreate inflates the layout, and initView then reads the
 * "title" and "url" extras from the launching Intent, puts the first in the toolbar and loads the
 * second into the WebView. The custom WebViewClient sends link navigation back into the same
 * WebView, and the toolbar's navigation icon acts as Back.
 */
package com.garvator.kaixue.View;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garvator.kaixue.R;
import com.garvator.kaixue.Utils.StatusBar;

/** 
* @Description: 浏览器页面
 */ 
public class Home_WebView extends AppCompatActivity {
    WebView webView;
    Toolbar toolbar;
    TextView toolbartext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_webview);
        initView();
    }



    private void initView() {
        /**
         * 状态栏显示深色图标
         */
        StatusBar statusBar=new StatusBar();
        statusBar.setDarkStatusIcon(Home_WebView.this,true);
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        webView=findViewById(R.id.webview);
        Intent intent=getIntent();
        // The launching Intent must carry both a "title" and a "url" extra; each value is turned
        // into text with toString(), so any extra type is accepted.
        toolbar.setTitle(intent.getExtras().get("title").toString());
        // This replaces the white set above, so the title ends up black.
        toolbar.setTitleTextColor(Color.BLACK);
        webView.loadUrl(intent.getExtras().get("url").toString());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //内部加载,不开启第三方浏览器
                view.loadUrl(request.getUrl().toString());
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }
}
