/*
 * Splash screen that waits for a delay and then opens either the guide or the login screen. The
 * choice rests on the IS_RUN_YIN_DAO_PAGE preference, which GuideActivity sets to false when it
 * finishes.
 */
package com.telvovex.posonline.kashangke.view.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;

public class StartPageActivity extends BaseActivity {
    public static final String SET_TIME = "set_Time";

    /**
     * Delay in milliseconds, 500 unless the launching intent supplies SET_TIME.
     */
    private int mDefaultStopTime = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If another activity already roots the task, this instance closes at once and does not
        // restart the launch flow.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_start_page);

        // Defaults to true, so a fresh install sees the guide until GuideActivity clears the flag.
        final boolean isRunYinDao = SPUtils.getBoolean(this, "IS_RUN_YIN_DAO_PAGE", true);
        Intent intent = getIntent();
        if (intent != null) {
            mDefaultStopTime = intent.getIntExtra(SET_TIME, mDefaultStopTime);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = null;
                if (isRunYinDao) {
                    mainIntent = new Intent(StartPageActivity.this, GuideActivity.class);
                    // The extra makes GuideActivity open LoginActivity when it is done.
                    mainIntent.putExtra("IS_RUN_YIN_DAO_PAGE", true);
                } else {
                    mainIntent = new Intent(StartPageActivity.this, LoginActivity.class);
                }
                StartPageActivity.this.startActivity(mainIntent);
                // Finishing after the start removes the splash from the back stack.
                StartPageActivity.this.finish();
            }
        }, mDefaultStopTime);
    }

}
