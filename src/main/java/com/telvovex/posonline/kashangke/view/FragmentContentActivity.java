/*
 * Hosts one fragment, chosen at run time, under a title bar. The caller passes the title and the
 * fragment's fully qualified class name as the TITLE and CLASS_NAME extras. onCreate sets up the
 * title and the return button first, then builds and adds the fragment.
 */
package com.telvovex.posonline.kashangke.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;

public  class FragmentContentActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private TextView tv_title;
    private String mTitle;
    private String mClassName;

    public Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_content);
        Intent it = getIntent();
        mTitle = it.getStringExtra(TITLE);
        mClassName = it.getStringExtra(CLASS_NAME);
        initView();
        initListen();
        try {
            initFragment();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initView(){
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(mTitle);
    }

    private void initListen(){
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContentActivity.this.finish();
            }
        });
    }

    /**
     * 动态添加fragment
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private void initFragment() throws ClassNotFoundException, InstantiationException,IllegalAccessException {
        // The class is instantiated by reflection, so it must be a Fragment subclass with a public
        // no-argument constructor. A wrong name or an inaccessible constructor throws checked
        // exceptions that onCreate only prints, which leaves the screen with just its title bar.
        mFragment = (Fragment) Class.forName(mClassName).newInstance();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment goes into the R.id.content container under the tag "fragment2", the key for
        // finding it again through the fragment manager.
        transaction.add(R.id.content,mFragment, "fragment2");
        transaction.show(mFragment);
        transaction.commit();
    }

    /**
     * These are the intent extra keys that callers must use when starting this activity.
     */
    public static final String TITLE = "title";
    public static final String CLASS_NAME = "className";
}
