/*
 * A dialog-style activity that touching outside or pressing back cannot dismiss. Tapping its text
 * logs out the account through the current main activity, if one is recorded, and then closes the
 * dialog.
 */
package com.telvovex.posonline.kashangke.custom;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.main.MainMainFragment;

/**
 * 描述:对话框样式的Activity，点击提示后退出账号
 */
public class DialogActivity extends BaseActivity {
    private TextView tv_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        initView();
        // initView must run first so that tv_dialog is set when the listener is attached.
        initListener();
    }

    private void initView() {
        // Touching outside the dialog window no longer finishes the activity.
        setFinishOnTouchOutside(false);
        tv_dialog = (TextView) findViewById(R.id.tv_dialog);
    }

    private void initListener() {
        tv_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.currentMainActivity != null) {
                    // Logout runs against the recorded main activity rather than this one, since
                    // exitAccount takes that activity.
                    MainMainFragment.exitAccount(MyApplication.currentMainActivity);
                }
                // Finishes even when no main activity is recorded, so the dialog cannot stay open
                // after a tap.
                finish();
            }
        });
    }

    /**
     * 重写点击返回时的监听器，使失效
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps the default back handling from running,
            // while other keys are passed on unchanged.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
