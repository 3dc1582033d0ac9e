/*
 * Hosts a two-dimensional-code registration fragment inside this screen's layout. onCreate
 * inflates the layout, runs two setup hooks that do nothing yet, then adds the fragment to the
 * content container.
 */
package com.telvovex.posonline.kashangke.view.devicelist;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.view.register.fragment.RegistTwoDimensionCodeFragment;

/**
 *   绑定卡闪云扫一扫
 */

public class BoundActivity extends BaseActivity {
    private TextView tv_title;
    private View view_head;
    private FragmentManager fragmentManager;
    /**
     * Public so other code can reach the fragment instance; it is null until initFragment runs in
     * onCreate.
     */
    public RegistTwoDimensionCodeFragment registTwoDimensionCodeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        initView();
        initListener();
        // Must follow setContentView, because the fragment is added into the R.id.content
        // container from that layout.
        initFragment();
    }

    private void initFragment() {
        this.registTwoDimensionCodeFragment = new RegistTwoDimensionCodeFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The "fragment2" tag lets the fragment manager find this fragment again by tag.
        transaction.add(R.id.content, registTwoDimensionCodeFragment, "fragment2");
        transaction.show(registTwoDimensionCodeFragment);
        // commit schedules the transaction rather than running it at once.
        transaction.commit();
    }

    private void initListener() {

    }

    private void initView() {

    }

}
