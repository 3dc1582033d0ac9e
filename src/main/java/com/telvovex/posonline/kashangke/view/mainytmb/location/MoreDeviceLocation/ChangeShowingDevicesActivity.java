/*
 * Hosts two tabs of devices, a selected list and an unselected list, inside one TabFragment, and
 * keeps each tab title showing the count its page reports. The two pages report back through the
 * listener callbacks, and the activity rewrites the matching tab title by index: 0 is the selected
 * tab and 1 is the unselected tab. When the flag and a value of -555 come back instead, the
 * activity calls onResume on the other page to refresh it. The static fields keep the last counts
 * and a flag that other code can read without an instance.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.location.MoreDeviceLocation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.EduSohoIconView;
import com.telvovex.posonline.kashangke.custom.slidingtablayout.BaseSlidingTabLayoutFragment;
import com.telvovex.posonline.kashangke.custom.slidingtablayout.TabFragment;
import com.telvovex.posonline.kashangke.util.LogUtil;

import java.util.LinkedList;

/**
 *  改变指定设备列表
 */

public class ChangeShowingDevicesActivity extends BaseActivity implements UnSelectedFragment.OnUnSelectedListener, SelectedFragment.OnSelectedListener {
    private TextView tv_title;
    private EduSohoIconView tv_add;
    private TabFragment tabFragment;
    /**
     * Set back to true by initView each time this activity is created.
     */
    public static boolean isFromChangeSelect = true;

    private SelectedFragment selectedFragment;
    private UnSelectedFragment unSelectedFragment;
    /**
     * Last counts reported by the pages, starting at 0 to match the "(0)" tab titles. They are
     * static, so they outlive the activity.
     */
    public static int selectedNum = 0;
    public static int unSelectedNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 页签和两页只由 initTabFragment 建立（页的列表、回调所用的字段不随状态保存）：重建时不恢复旧的 fragment，重新建立
        super.onCreate(null);
        setContentView(R.layout.activity_change_showing_devices);
        initView();
        initListen();
        initTabFragment(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.more_device_change_selected);
        findViewById(R.id.iconfont_device_list).setVisibility(View.GONE);
        isFromChangeSelect = true;
    }

    private void initListen() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called only with null here, so the tab host and both pages are always built fresh. The order
     * of adding sets the tab indexes that both callbacks depend on.
     */
    private void initTabFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            tabFragment = new TabFragment();
            LinkedList<BaseSlidingTabLayoutFragment> list = new LinkedList<>();

            int color = getResources().getColor(R.color.main_light_blue);
            selectedFragment = new SelectedFragment();
            selectedFragment.setTitle(getResources().getString(R.string.more_device_selected) + "(0)");
            selectedFragment.setIndicatorColor(color);
            selectedFragment.setDividerColor(0);
            list.add(selectedFragment);

            // The unselected page is built through the factory with the same "(0)" title pattern
            // and indicator colour as the selected page.
            unSelectedFragment = (UnSelectedFragment) SelectedFragment.newInstance(getResources().getString(R.string.more_device_unselected) + "(0)", color, 0, 1);
            list.add(unSelectedFragment);

            this.tabFragment.setFragments(list);
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, this.tabFragment).commit();
        }
    }

    /**
     * When isClick is true and num is -555, the selected page is refreshed through onResume. Any
     * other value is a count, so num 3 turns tab 1's title into the unselected label followed by
     * "(3)".
     */
    @Override
    public void onUnSelectedChanged(boolean isClick, int num) {
        if(isClick && num == -555) {
            selectedFragment.onResume();
        }else{
            unSelectedNum = num;
            TextView textView = (TextView) tabFragment.getTextList().get(1);
            textView.setText(getResources().getString(R.string.more_device_unselected) + "(" + num + ")");
            LogUtil.e("num", num);
        }
    }

    /**
     * This mirrors onUnSelectedChanged. The flag and -555 refresh the unselected page; any other
     * num is stored and written into tab 0's title.
     */
    @Override
    public void onSelectedChanged(boolean isClick, int num) {
        if(isClick && num == -555) {
            unSelectedFragment.onResume();
        }else{
            selectedNum = num;
            TextView textView = (TextView) tabFragment.getTextList().get(0);
            textView.setText(getResources().getString(R.string.more_device_selected) + "(" + num + ")");
            LogUtil.e("num", num);
        }
    }
}
