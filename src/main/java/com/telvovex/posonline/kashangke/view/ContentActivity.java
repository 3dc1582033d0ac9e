/*
 * Shows one web page in a WebView under a title bar with a loading indicator, taking the address
 * and title from the launching intent's "url" and "title" extras. onCreate normalizes the address,
 * and initView then configures the WebView, attaches MyWebViewClient and starts loading. The
 * client keeps navigation inside the same view, hands links containing "platformapi/startApp" to
 * other apps as intents, and toggles the progress bar around each page load. The back key walks
 * the WebView history before it leaves the screen.
 */
package com.telvovex.posonline.kashangke.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;

import java.lang.reflect.Field;

public class ContentActivity extends BaseActivity {

    private WebView webview = null;
    private String url;
    private String textTitle = "";
    private TextView tv_title;
    private ProgressBar mprogressBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_webview);
        if (getIntent().getExtras() != null) {
            url = getIntent().getStringExtra("url");
            if (!url.startsWith("http")){
                url = "http://"+url;
            }
            textTitle = getIntent().getStringExtra("title");
        }
        initView();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(textTitle)) {
            tv_title.setText(textTitle);
        }
        findViewById(R.id.esiv_retrun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentActivity.this.finish();
            }
        });
        webview = (WebView) findViewById(R.id.webView1);
        mprogressBar=(ProgressBar)findViewById(R.id.load_history_data);
        MyWebViewClient client = new MyWebViewClient(mprogressBar);
        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(true);//设置缩放工具条
        webSettings.setDisplayZoomControls(false);//去除缩放按钮
        webSettings.setUseWideViewPort(true);//响应viewport属性
        webSettings.setLoadWithOverviewMode(true);//客户端处理缩放
        webSettings.setJavaScriptEnabled(true);//使用JavaScript
        webview.setWebViewClient(client);
        webview.setBackgroundColor(Color.WHITE);//背景颜色
        webview.setWebChromeClient(new WebChromeClient());
        // The client is attached before loading starts, so the first page already shows and hides
        // the progress bar.
        webview.loadUrl(url);

        webview.requestFocus();
        webview.setHorizontalScrollBarEnabled(false);// 去掉滚动条
        webview.setVerticalScrollBarEnabled(false);
    }

    /**
     * Routes the page's navigation and drives the loading indicator. It is an inner class so that
     * it can call the activity's startActivity.
     */
    public class MyWebViewClient extends WebViewClient {
        ProgressBar loadingView;

        public MyWebViewClient(ProgressBar loadingView) {
            this.loadingView = loadingView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingView.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.e("tagg","访问的url地址："+url);
            // The link is parsed as an intent URI and marked browsable, and its component and
            // selector are cleared, so the system resolves it by implicit matching rather than by
            // a class named in the link. If parsing fails or no app accepts it, the exception is
            // caught and the current page stays.
            if (url.contains("platformapi/startApp")){
                try {
                    Uri.parse(url);
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {

                }

            }  else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView that the navigation was handled here, which is why
            // every other link is loaded explicitly through loadUrl in this same view.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingView.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onDestroy() {
        // The WebView is destroyed before System.exit ends the whole app process, not only this
        // screen.
        webview.destroy();
        webview = null;
        // 系统退出
        System.exit(0);
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history. Only when there is no earlier page
        // does the default handling run and leave the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears a static sConfigCallback field inside the platform's WebView internals by reflection.
     * Below Jelly Bean the field is reached by walking from the type of WebView's mWebViewCore
     * field to the type of its mBrowserFrame field. On later versions android.webkit.BrowserFrame
     * is looked up by name. A static field takes a null receiver, hence set(null, null), and
     * lookup or access failures are caught so nothing changes.
     */
    public void releaseAllWebViewCallback(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field= field.getType().getDeclaredField("mBrowserFrame");
                field= field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Class<?> cls = Class.forName("android.webkit.BrowserFrame");

                Field configCallbackF = cls.getDeclaredField("sConfigCallback");
                if(configCallbackF != null) {
                    configCallbackF.setAccessible(true);
                    configCallbackF.set(null, null);
                }

            } catch (ClassNotFoundException e) {
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }

        }
    }

}
