/*
 * Shows a contact screen with a fixed title and no clear button, and opens the website row's
 * address in a viewer when that row is tapped.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.util.DensityUtil;

/**
 * 电话 和 网站
 */
public class TelUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lianxi_we_activity);
        initView();
        initListen();
    }

    private void initView() {
        RelativeLayout head = (RelativeLayout) findViewById(R.id.head);
        // Before KitKat the header is set to 48 dp, converted to pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) head.getLayoutParams();
            lps.height = DensityUtil.dip2px(TelUsActivity.this, 48);
            head.setLayoutParams(lps);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.lianxi_women_exit));
        // Hides the clear button, which this screen does not use.
        findViewById(R.id.tv_clear).setVisibility(View.GONE);
    }

    private void initListen() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen with the reverse slide animation.
                TelUsActivity.this.finish();
                TelUsActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
    }

    /**
     * Public with a single View argument, the form Android calls for a layout's onClick attribute.
     * Only the website row is handled: its first child must be a TextView whose full text parses
     * as a URI, which is opened with ACTION_VIEW. Other ids do nothing.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.ll_wangzhan:
                LinearLayout layout = (LinearLayout) view;
                TextView urlView = (TextView) layout.getChildAt(0);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlView.getText().toString()));
                startActivity(viewIntent);
                break;

        }
    }

}
