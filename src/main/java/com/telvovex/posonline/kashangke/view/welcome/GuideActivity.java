/*
 * Shows the four-page welcome guide and a row of dots built in code that follows the current page.
 * The number of dots comes from imageRes, and the pager shows four separately inflated page
 * layouts. A tap on the last page's image calls startLogin. startLogin clears the
 * IS_RUN_YIN_DAO_PAGE preference and opens LoginActivity only when the launching intent asked for
 * it.
 */
package com.telvovex.posonline.kashangke.view.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    /**
     * One dot per imageRes entry, in page order; onPageSelected indexes it by pager position.
     */
    private ArrayList<ImageView> mPage = new ArrayList<ImageView>();

    private LinearLayout ll_dao_hang_dian;

    boolean isShowDiffer = false;

    private boolean hasUpdate = false;

    private ViewPager pager;
    private ImageButton startBtn;

    private InputStream is;

    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View wpage4;

    /**
     * Four entries, which set the dot count to match the four views in the pager.
     */
    private int[] imageRes = {
            R.drawable.publicitypage_01, R.drawable.publicitypage_02, R.drawable.publicitypage_03, R.drawable.publicitypage_04,
    };

    private ArrayList<ImageView> listImage = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_guide);
        Intent intent = getIntent();
        SharedPreferences update = getSharedPreferences("updateInfo",
                MODE_PRIVATE);
        ll_dao_hang_dian = (LinearLayout) findViewById(R.id.ll_dao_hang_dian);
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(new MyOnPageChangeListner());

        LayoutInflater inflater = LayoutInflater.from(this);
        final ArrayList<View> views = new ArrayList<View>();

        // Each pass inflates a page holding one image, keeps its ImageView in listImage, and adds
        // a matching dot to the bottom row.
        for (int i = 0; i < imageRes.length; i++) {
            int resId = imageRes[i];

            View view = inflater.inflate(R.layout.welcomepage3, null);
            ImageView mImageView = (ImageView) view.findViewById(R.id.wpage3);
            mImageView.setImageResource(resId);
            listImage.add(mImageView);

            // 添加底部导航点
            ImageView point = new ImageView(this);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not dp, so dot spacing changes with screen density.
            param.setMargins(10, 0, 10, 0);
            point.setLayoutParams(param);
            // Only the first dot starts highlighted because the pager opens on page 0.
            if (i == 0) {
                point.setImageResource(R.drawable.page_now);
            } else {
                point.setImageResource(R.drawable.page);
            }
            mPage.add(point);
            ll_dao_hang_dian.addView(point);

            // 除最后一张外隐藏开始按钮
            if (i != imageRes.length - 1) {
                view.findViewById(R.id.btn_start).setVisibility(View.GONE);
            }
        }

        // These four layouts are what the pager shows; views receives them in this order.
        this.view1 = inflater.inflate(R.layout.welcomepage1, null);
        this.view2 = inflater.inflate(R.layout.welcomepage2, null);
        view3 = inflater.inflate(R.layout.welcomepage3, null);
        view4 = inflater.inflate(R.layout.welcomepage4, null);
        wpage4 = view4.findViewById(R.id.wpage4);

        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);


        // Tapping the last page's image ends the guide.
        wpage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin(v);
            }
        });

        // The adapter returns the stored page view itself as the key, so isViewFromObject compares
        // identity.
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

    public void startLogin(View view) {
        // The extra is set by StartPageActivity; without it, the guide just finishes and returns
        // to whatever opened it.
        if (getIntent().getBooleanExtra("IS_RUN_YIN_DAO_PAGE", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        SPUtils.putBoolean(this, "IS_RUN_YIN_DAO_PAGE", false);  //标记今后不会再引导
        finish();
        // The exit animation is set right after finish so it plays for this closing.
        overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out); //执行过度动画
    }


    class MyOnPageChangeListner implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // 滑动切换点的样式
            for (int i = 0; i < mPage.size(); i++) {
                ImageView point = mPage.get(i);
                if (i == position) {
                    point.setImageResource(R.drawable.page_now);
                } else {
                    point.setImageResource(R.drawable.page);
                }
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
    }

    /**
     * 释放ImageView持有的图片
     */
    public void releaseImageViewResouce(ImageView imageView) {
        // Returns early for a null view; for a bitmap drawable, it clears the image and the
        // background from the view.
        if (imageView == null)
            return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDraw.getBitmap();
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(0);
            if (bmp != null) {
                bmp.isRecycled();
            }
        }
    }

}
