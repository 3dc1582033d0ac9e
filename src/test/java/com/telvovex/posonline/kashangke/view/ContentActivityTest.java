package com.telvovex.posonline.kashangke.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web pages: ContentActivity shows the page of its "url" extra under its "title"; links open in the same page. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    @Test
    public void thePageOfTheUrlIsShownUnderTheTitle() {
        Intent intent = new Intent(TestSupport.app(), ContentActivity.class)
                .putExtra("url", "127.0.0.1:8081/StaticPage/index.html").putExtra("title", "白名单设置帮助");
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        assertEquals("白名单设置帮助", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = page.findViewById(R.id.webView1);
        assertEquals("http://127.0.0.1:8081/StaticPage/index.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8081/StaticPage/next.html");
        assertEquals("http://127.0.0.1:8081/StaticPage/next.html", shadowOf(web).getLastLoadedUrl());
    }
}
