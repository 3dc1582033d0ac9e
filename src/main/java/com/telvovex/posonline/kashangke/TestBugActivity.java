/*
 * Opens a screen from the activity_test_bug layout and keeps a LoadingDialog showing for as long
 * as the activity lives.
 */
package com.telvovex.posonline.kashangke;

import android.os.Bundle;

import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;

public class TestBugActivity extends BaseActivity {


    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bug);
        mDialog = new LoadingDialog(this);
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity window it
        // is attached to.
        mDialog.dismiss();
        super.onDestroy();
    }
}
