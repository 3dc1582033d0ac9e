/*
 * Loads a page in an off-screen WebView and pulls its rendered HTML back to a blocked caller, then
 * uses that HTML to read a version number. getWebContentCode posts WebView setup to the UI thread
 * and waits on this instance's monitor. When a page finishes, MyWebViewClient posts delayed
 * JavaScript that hands the HTML to the local_obj bridge. The bridge callback stores it in
 * htmlResult and notifies the waiter. cancelAll drops the pending extraction and wakes every
 * waiter.
 */
package com.telvovex.posonline.kashangke.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvovex.posonline.kashangke.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewUtil {
    /**
     * Written by the bridge callback thread and read by the waiting caller after it wakes.
     */
    String htmlResult = "";

    public String getWebContentCode(final Context mContext, final String url, final int delayMillis) {
        // Cleared first, so a wake-up from cancelAll returns "" rather than an earlier page.
        htmlResult = "";
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webview = new WebView(mContext);
                webview.getSettings().setJavaScriptEnabled(true);
                InJavaScriptLocalObj localObj = new InJavaScriptLocalObj();
                //编辑接口回调监听
                localObj.setOnMsgListener(new onWebMsgReturnListener() {
                    @Override
                    public void returnSource(String source) {
                        // Stored before notify so the woken caller returns this value.
                        htmlResult = source;
                        synchronized (WebViewUtil.this) {
                            WebViewUtil.this.notify();
                        }

                    }
                });
                //给WebView添加了一个与js交互的接口
                //名字是local_obj
                webview.addJavascriptInterface(localObj,
                        "local_obj");
                webview.setWebViewClient(new MyWebViewClient(delayMillis));
                webview.loadUrl(url);

            }
        });
        try {
            synchronized (this) {
                // No timeout: returns only after returnSource or cancelAll notifies. On interrupt,
                // whatever htmlResult holds is returned.
                wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return htmlResult;
    }

    /**
     * Bound to the looper of the constructing thread; onPageFinished posts the extraction through
     * it.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private boolean isUpdate = false;

    public String[] getWebUpdateVersion(Context mContext, int delayMillis) {
        if (isUpdate) {
            return null;
        }
        // Each line has the form package=0=url=0=regexes; lines starting with "#" are skipped.
        String update_params = Tools.getAssets2String(mContext, R.raw.update_params);
        String similarParamArry[] = update_params.split("\n");
        String resultArry[] = new String[]{};
        for (int i = 0; i < similarParamArry.length; i++) {
            String paramArry[] = similarParamArry[i].split("=0=");
            String str = similarParamArry[i];
            if (str.startsWith("#")) {
                continue;
            }
            String mPgkName = paramArry[0];
            String url = paramArry[1];
            String regs = paramArry[2];
            // Only the first line naming this app's package is used, and the method returns from
            // inside that loop pass.
            if (mContext.getPackageName().equals(mPgkName)) {
                String regArry[] = new String[1];
                // The comma-separated regexes are tried in order until one yields a parseable
                // integer.
                if (regs.contains(",")) {
                    regArry = regs.split(",");
                } else {
                    regArry[0] = regs;
                }
                String contentCode = getWebContentCode(mContext, url, delayMillis);
                int resultCode = 0;
                for (int i1 = 0; i1 < regArry.length; i1++) {
                    StringBuffer versionCode = new StringBuffer();
                    Pattern p = Pattern.compile(regArry[i1]);
                    Matcher m = p.matcher(contentCode);
                    // All matches are joined. For example, a match of "2.3.1" becomes "231" once
                    // ASCII and full-width dots are removed, which parses as 231.
                    while (m.find()) {
                        versionCode.append(m.group());
                    }
                    String versionCodeStr = versionCode.toString().trim();
                    versionCodeStr = versionCodeStr.replaceAll("[.。]", "");
                    try {
                        // If every regex fails to parse, resultCode stays 0.
                        resultCode = Integer.valueOf(versionCodeStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    break;
                }
                // Result is {version number as text, page url}.
                return new String[]{resultCode + "", url};
            }
        }

        // An empty array means no line matched this package.
        return resultArry;
    }

    public void cancelAll() {
        // Cancels only the latest posted extraction, then wakes every waiting caller.
        if(mRunnable!=null){
            mHandler.removeCallbacks(mRunnable);
        }
        synchronized (this) {
            notifyAll();
        }
    }

    private final class InJavaScriptLocalObj {
        private onWebMsgReturnListener mListener;

        @JavascriptInterface
        public void showSource(String html) {
            LogUtil.e("HTML", html);
            if (mListener != null) {
                mListener.returnSource(html);
            }

        }

        public void setOnMsgListener(onWebMsgReturnListener mListener) {
            // A null listener is ignored, so the previous listener stays set.
            if (mListener == null) {
                return;
            }
            this.mListener = mListener;
        }

    }

    private final class MyWebViewClient extends WebViewClient {
        private int delayMillis = 0;

        public MyWebViewClient(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Follows navigations inside the same WebView, so onPageFinished fires for the target
            // page.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.e("WebView", "onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            LogUtil.e("WebView", "onPageFinished ");
            // Each finished load replaces mRunnable, so cancelAll can remove only the most recent
            // extraction.
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // The document's innerHTML is wrapped in head tags and passed to showSource.
                    view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                            "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            };
            // The delay gives the page's scripts time to finish changing the DOM before it is
            // read.
            mHandler.postDelayed(mRunnable, delayMillis);
            super.onPageFinished(view, url);

        }
    }

    /**
     * Receives the HTML text that showSource gets from the page.
     */
    public interface onWebMsgReturnListener {
        void returnSource(String HTML);
    }
}
