/*
 * Shows a paging banner of image URLs, with a row of dots and a title, and advances one page every
 * 3000 ms. setImageResources builds one dot per URL, copies the URLs into mAdentList and attaches
 * ImageCycleAdapter. The adapter's page count is effectively endless, and positions map back to
 * images by modulo. Loading the pictures and handling clicks are handed to the caller's
 * ImageCycleViewListener. Timer ticks are Runnables posted on mHandler; touching the pager cancels
 * them, and GuidePageChangeListener schedules the next one each time scrolling settles, while
 * moving the dots and the title to the selected image.
 */
package com.telvovex.posonline.kashangke.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.util.DensityUtil;

import java.util.ArrayList;

/**
 * 图片轮播视图，添加指示器
 */
@SuppressLint("ResourceAsColor")
public class ImageCycleView extends LinearLayout {
	private Context mContext;
	private ViewPager mAdvPager = null;
	private ImageCycleAdapter mAdvAdapter;
	private ImageView mImageView = null;
	/**
	 * One dot per image, rebuilt by setImageResources; it stays null until then, and while it is
	 * null the timer task returns without paging.
	 */
	private ImageView[] mImageViews = null;// 滚动图片的圆点
	private TextView  titleTextView; // 标题
	private ArrayList<String> titleList = new ArrayList<String>();

	private ViewGroup mGroup;

	private Handler mHandler = new Handler();
	private boolean isStop;
	private float mScale;
	/**
	 * Copy of the current URL list, read by the adapter and the timer; the timer only runs while
	 * it holds more than one URL.
	 */
	private ArrayList<String> mAdentList = new ArrayList<String>();

	/**
	 * Dot sizes: params is 4x2 dp for unselected dots and params2 is 4x4 dp for the selected dot,
	 * each with a 3 dp left margin; onPageSelected reuses the objects made in the last loop pass
	 * of setImageResources.
	 */
	LinearLayout.LayoutParams params;
	LinearLayout.LayoutParams params2;

	/**
	 * Raw pager position from onPageSelected, not an image index; notifyAgainImage restores it.
	 */
	public int mPosition; // 滑动截至的位置

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Screen density, used to convert the dot padding from dp to pixels.
		mScale = mContext.getResources().getDisplayMetrics().density;
		// 导入布局
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mAdvPager = (ViewPager) findViewById(R.id.adv_pager);
		mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
		mAdvPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any action other than UP, including MOVE and CANCEL, cancels pending ticks so
				// the banner does not advance under the finger, and UP reschedules them. Returning
				// false leaves the event to the ViewPager so swiping still works.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					// 停止图片滚动
					stopImageTimerTask();
				} else {
					// 开始图片滚动
					startImageTimerTask();
				}
				return false;
			}
		});
		// 滚动图片右下指示器视图
		titleTextView = (TextView) findViewById(R.id.title);
		mGroup = (ViewGroup) findViewById(R.id.circles);
	}

	/**
	 * @param titleList
	 */
	public void setImageTitle(ArrayList<String> titleList) {
		this.titleList = titleList;
		// An empty list or an empty first title hides the title view; otherwise the first title is
		// shown at once, matching the first page.
		if (titleList.isEmpty() || titleList.get(0).isEmpty()){
			titleTextView.setVisibility(GONE);
		}else{
			titleTextView.setText(titleList.get(0));
			titleTextView.setVisibility(VISIBLE);
		}
	}

	/**
	 * @param imageUrlList
	 * @param imageCycleViewListener
	 */
	public void setImageResources(ArrayList<String> imageUrlList,
								  ImageCycleViewListener imageCycleViewListener) {
		// A null or empty list hides the view with INVISIBLE, which keeps its space, and leaves
		// the existing dots and adapter untouched.
		if (imageUrlList != null && imageUrlList.size() > 0) {
			setVisibility(VISIBLE);
			// 清除所有子视图
			mGroup.removeAllViews();
			// 将点点加入到ViewGroup中
			final int imageCount = imageUrlList.size();
			mImageViews = new ImageView[imageCount];
			for (int i = 0; i < imageCount; i++) {
				mImageView = new ImageView(mContext);

				// Rounds 5 dp to pixels, e.g. at density 3.0 this is (int) 15.5 = 15 px.
				int imagePadding = (int) (mScale * 5 + 0.5f);// XP与DP转换，适应不同分辨率
				// 创建参数
				params = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 2));
				params.leftMargin = DensityUtil.dip2px(mContext, 3);
				params2 = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 4));
				params2.leftMargin = DensityUtil.dip2px(mContext, 3);

				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 充满父容器
				mImageView.setPadding(imagePadding, imagePadding, imagePadding,
						imagePadding);
				mImageViews[i] = mImageView;
				// The first dot starts red and square because the pager starts on position 0.
				if (i == 0) {
					mImageView.setLayoutParams((params2));
					mImageViews[i].setBackgroundResource(R.drawable.v_point_red);
				} else {
					mImageView.setLayoutParams((params));
					mImageViews[i].setBackgroundResource(R.drawable.v_point_gray);
				}
				mGroup.addView(mImageViews[i]);
			}

			// mAdentList is filled before the adapter is built because the adapter constructor
			// counts it when padding empty titles.
			mAdentList.clear();
			mAdentList.addAll(imageUrlList);
			mAdvAdapter = new ImageCycleAdapter(mContext, imageUrlList,
					imageCycleViewListener);
			mAdvPager.setAdapter(mAdvAdapter);
			startImageTimerTask();
		} else{
			setVisibility(INVISIBLE);
		}
	}

	/**
	 * 开始轮播图切换
	 */
	public void startImageCycle() {
		startImageTimerTask();
	}

	/**
	 * 暂停轮播图切换
	 */
	public void pauseImageCycle() {
		stopImageTimerTask();
	}

	/**
	 * 重新加载图片
	 */
	public void notifyAgainImage() {
		// Setting the same adapter again makes the pager recreate its pages, and the saved
		// position puts it back on the page it showed.
		int position = mPosition;
		mAdvPager.setAdapter(mAdvAdapter);
		mAdvPager.setCurrentItem(position);
	}

	/**
	 * 图片自动轮播Task
	 */
	private Runnable mImageTimerTask = new Runnable() {

		@Override
		public void run() {
			// There is nothing to page until setImageResources has built the dots.
			if(mImageViews==null){
				return;
			}
			// Advances one position; because the count is endless, no wrap-around is needed.
			mAdvPager.setCurrentItem(mAdvPager.getCurrentItem() + 1);
			// startImageTimerTask always calls stopImageTimerTask first, so isStop is true
			// whenever this task runs and it does not repost itself. The next tick comes from
			// onPageScrollStateChanged once this page change settles.
			if (!isStop && mAdentList.size() > 1) {
				// 图片轮播
				mHandler.postDelayed(mImageTimerTask, 3000);
			}
		}
	};

	/**
	 * 开始图片滚动任务
	 */
	private void startImageTimerTask() {
		// Cancelling first keeps at most one tick pending, even though this runs on every idle
		// scroll state.
		stopImageTimerTask();
		// 图片滚动
		if (mAdentList.size() > 1) {
			// A single image never cycles.
			mHandler.postDelayed(mImageTimerTask, 3000);
		}
	}

	/**
	 * 停止图片滚动任务
	 */
	private void stopImageTimerTask() {
		isStop = true;
		mHandler.removeCallbacks(mImageTimerTask);
	}

	/**
	 * ViewPager适配器
	 */
	private class ImageCycleAdapter extends PagerAdapter {

		/** 图片视图缓存列表 */
		private ArrayList<ImageView> mImageViewCacheList;

		/** 图片资源列表 */
		private ArrayList<String> mAdList;

		/** 广告图片点击监听器 */
		private ImageCycleViewListener mImageCycleViewListener;

		private Context mContext;

		public ImageCycleAdapter(Context context, ArrayList<String> adList,
				ImageCycleViewListener imageCycleViewListener) {
			mContext = context;
			mImageCycleViewListener = imageCycleViewListener;
			mImageViewCacheList = new ArrayList<ImageView>();
			// Pads titleList with one empty title per image when no titles were given, so the
			// modulo lookup in instantiateItem never divides by zero.
			if (titleList.isEmpty()){
				for (String s : mAdentList){
					titleList.add("");
				}
			}
		}

		@Override
		public int getCount() {
			// Effectively endless paging; the image index is position modulo the list size, e.g.
			// with 3 images position 7 shows image 1.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			String imageUrl = mAdentList.get(position % mAdentList.size());
			// Only whether this title is empty is used below, to show or hide the title view.
			String title = titleList.get((position+2) % titleList.size());
			ImageView imageView = null;
			// Reuses views released by destroyItem; a new view is 192 dp tall and wraps its
			// content in width.
			if (mImageViewCacheList.isEmpty()) {
				imageView = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 192));
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = mImageViewCacheList.remove(0);
			}
			// 设置图片点击监听
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports the image index rather than the raw pager position.
					mImageCycleViewListener.onImageClick(position
							% mAdentList.size(), v);
				}
			});
			if (!title.isEmpty())
				titleTextView.setVisibility(VISIBLE);
			else
				titleTextView.setVisibility(GONE);
			// The URL is kept as the view's tag, and displayImage runs after the view is attached;
			// loading the picture is left to the listener.
			imageView.setTag(imageUrl);
			container.addView(imageView);
			mImageCycleViewListener.displayImage(imageUrl, imageView);// 此处用于加载网络图片
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			// Released views go back into the cache for the next instantiateItem.
			mAdvPager.removeView(view);
			mImageViewCacheList.add(view);
		}

	}

	/**
	 * ViewPager页面改变监听器
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 图片正常滚动时
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				// Scrolling has settled, after either a swipe or a timer step, so the next tick is
				// scheduled here.
				startImageTimerTask();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			mPosition = arg0;// 设置当前位置
			// Maps the raw position to a dot, e.g. position 10 with 4 dots selects dot 2, which
			// turns red and square while the rest turn gray and flat.
			int selectItems = arg0 % mImageViews.length;
			mImageViews[selectItems].setBackgroundResource(R.drawable.v_point_red);
			mImageViews[selectItems].setLayoutParams(params2);

			for (int i = 0; i < mImageViews.length; i++) {
				if (selectItems != i) {
					mImageViews[i].setBackgroundResource(R.drawable.v_point_gray);
					mImageViews[i].setLayoutParams(params);
				}
			}
			// If the title list is shorter than the image list, the title is left unchanged for
			// the extra images.
			if (titleList.size() > 0 && selectItems <= titleList.size()-1) {
				Log.e("titleList", titleList.get(selectItems));
				titleTextView.setText(titleList.get(selectItems));
			}
		}

	}

	/**
	 * 轮播控件的监听事件
	 */
	public static interface ImageCycleViewListener {

		/** 加载图片资源 */
		public void displayImage(String imageURL, ImageView imageView);

		/** 单击图片事件 */
		public void onImageClick(int position, View imageView);
	}
}
