/*
 * Runs a two-step registration screen by keeping both step fragments in one container and
 * switching between them with hide and show transactions rather than replacing them. nextFragment
 * and preFragment share the counters currentPage and oldPage, and currentPage stays one past the
 * visible step. onCreate calls initFragment, which shows the first step, so that must happen
 * before either method is used.
 */
package com.telvovex.posonline.kashangke.view.register;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.view.register.fragment.RegistPasswordFragment;
import com.telvovex.posonline.kashangke.view.register.fragment.RegistTwoDimensionCodeFragment;

public class RegistFragmentActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlRegistReturn;


    /**
     * Index 0 is the password step and index 1 the two-dimension-code step; the page counters
     * index into this array.
     */
    public  Fragment[] mFragments = new Fragment[2];
    private FragmentManager manager;
    private int currentPage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regist);
        initView();
        initListen();
        initFragment();

    }

    private void initView() {
        // Tapping anywhere on the root layout hides the soft keyboard, using the tapped view's
        // window token.
        findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    private void initFragment() {
        mFragments[0] = new RegistPasswordFragment();
        mFragments[1] = new RegistTwoDimensionCodeFragment();
        manager = getSupportFragmentManager();
        nextFragment();
    }
    /**
     * Index of the step shown by the last nextFragment call, which the next call hides.
     */
    private int oldPage;
    public  void nextFragment() {
        FragmentTransaction ft = manager.beginTransaction();
        int nextPage = currentPage;
        // On the first call both counters are 0, so fragment 0 is queued hidden, then added and
        // shown in the same transaction, and ends up visible; the counters become 0 and 1. The
        // second call hides 0 and shows 1, leaving 1 and 2.
        if (!mFragments[oldPage].isHidden()) {
            ft.hide(mFragments[oldPage]);
        }
        if (!mFragments[nextPage].isAdded()) {
             ft.add(R.id.regist_fragment_parent, mFragments[currentPage], "XXX"+currentPage);
        }
        ft.show(mFragments[nextPage]);
        ft.commit();
        oldPage = currentPage;
        currentPage++;
    }

    public  void preFragment() {
        FragmentTransaction ft = manager.beginTransaction();
        // Expects currentPage to be 2: it drops to 1, hides fragment 1 and shows fragment 0, so a
        // later nextFragment shows step 1 again.
        currentPage--;
        int nextPage = currentPage;
        oldPage = nextPage - 1;
        if (!mFragments[nextPage].isHidden()) {
            ft.hide(mFragments[nextPage]);
        }
        ft.show(mFragments[nextPage -1]);
        ft.commit();
    }

    private void initListen() {
    }

    @Override
    public void onClick(View v) {
    }
}
