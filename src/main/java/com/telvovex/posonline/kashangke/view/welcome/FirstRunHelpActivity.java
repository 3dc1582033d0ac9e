/*
 * Shows a three-page help pager on first run with a row of dot indicators that follow the current
 * page. On creation, the IS_RUN_HELP_PAGE preference is written false. The dots start with page 0
 * highlighted, and the page-change listener moves the highlight. startLogin moves on to
 * MainActivity, and onStop passes the dot views to releaseImageViewResouce.
 */
package com.telvovex.posonline.kashangke.view.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class FirstRunHelpActivity extends BaseActivity {

    /**
     * Five slots, but onCreate fills only indices 0 to 2; for the empty index 3 passed in onStop,
     * the helper returns at its null check.
     */
    private ImageView[] mPage = new ImageView[5];

    boolean isShowDiffer = false;

    private boolean hasUpdate = false;

    private ViewPager pager;
    private ImageButton startBtn;

    private InputStream is;

    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View wpage3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_guide_first_help);
        Intent intent = getIntent();
        SharedPreferences update = getSharedPreferences("updateInfo",
                MODE_PRIVATE);
        // The flag is written as soon as the screen is created, so the help counts as seen even if
        // the user leaves before the last page.
        SPUtils.putBoolean(this, "IS_RUN_HELP_PAGE", false);  //标记已经引导过了
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(new MyOnPageChangeListner());

        LayoutInflater inflater = LayoutInflater.from(this);
        final ArrayList<View> views = new ArrayList<View>();

        view1 = inflater.inflate(R.layout.first_run_help_page1, null);
        view2 = inflater.inflate(R.layout.first_run_help_page2, null);
        view3 = inflater.inflate(R.layout.first_run_help_page3, null);
        startBtn = (ImageButton) view3.findViewById(R.id.btn_start);
        wpage3 = view3.findViewById(R.id.wpage3);

        views.add(view1);
        views.add(view2);
        views.add(view3);

        is = getResources().openRawResource(R.drawable.page_now);
        mPage[0] = (ImageView) findViewById(R.id.page0);
        mPage[0].setImageBitmap(BitmapFactory.decodeStream(is));
        is = getResources().openRawResource(R.drawable.page);
        mPage[1] = (ImageView) findViewById(R.id.page1);
        mPage[1].setImageBitmap(BitmapFactory.decodeStream(is));
        is = getResources().openRawResource(R.drawable.page);
        mPage[2] = (ImageView) findViewById(R.id.page2);
        mPage[2].setImageBitmap(BitmapFactory.decodeStream(is));


        // The adapter hands out the prebuilt views themselves as page keys, so isViewFromObject is
        // a plain identity check.
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == (object);
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {

                ((ViewPager) container).addView(views.get(position));

                return views.get(position);
            }

        };
        pager.setAdapter(mPagerAdapter);
    }

    /**
     * Opens MainActivity with the slide animations and finishes, so Back does not return to the
     * help pages.
     */
    public void startLogin(View view) {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
        finish();
    }

    class MyOnPageChangeListner implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            is = getResources().openRawResource(R.drawable.page_now);
            mPage[position].setImageBitmap(BitmapFactory.decodeStream(is));
            if (position != 0) {
                is = getResources().openRawResource(R.drawable.page);
                mPage[position - 1].setImageBitmap(BitmapFactory.decodeStream(is));
            }
            if (position != 2) {
                is = getResources().openRawResource(R.drawable.page);
                mPage[position + 1].setImageBitmap(BitmapFactory.decodeStream(is));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseImageViewResouce(mPage[0]);
        releaseImageViewResouce(mPage[1]);
        releaseImageViewResouce(mPage[2]);
        releaseImageViewResouce(mPage[3]);
    }

    /**
     * Returns at once for a null view or for a drawable that is not a BitmapDrawable.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null)
            return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDraw.getBitmap();
            if (bmp != null) {
                bmp.isRecycled();
            }
        }
    }
}
