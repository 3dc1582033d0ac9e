/*
 * Hosts the app's main screen: four tab fragments share one container and are switched by the four
 * bottom buttons, with each button's icon glyph and enabled state showing the current tab. A
 * broadcast receiver appends incoming notices to the shared notice list, updates the badge count
 * and the home fragment's push text, and opens a dialog on an offline notice. Lifecycle hooks copy
 * the saved device id and name into shared application fields and text views, refresh fragment
 * state after short delays, and check for an app update at most once a day. onDestroy saves or
 * clears the home list and releases shared state.
 */
package com.telvovex.posonline.kashangke.view.mainytmb;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.DialogLoginActivity;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.biz.AppUpdateBiz;
import com.telvovex.posonline.kashangke.custom.DialogActivity;
import com.telvovex.posonline.kashangke.custom.EduSohoIconView;
import com.telvovex.posonline.kashangke.custom.ImageMoreCircle;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.dao.LastOperationSql;
import com.telvovex.posonline.kashangke.entity.AppUpdateEntity;
import com.telvovex.posonline.kashangke.entity.NoticeType;
import com.telvovex.posonline.kashangke.service.GeTuiPushService;
import com.telvovex.posonline.kashangke.service.GeTuiReceiveIntentService;
import com.telvovex.posonline.kashangke.service.PushService;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.WebViewUtil;
import com.telvovex.posonline.kashangke.view.mainytmb.device.MainDeviceManagerFragment;
import com.telvovex.posonline.kashangke.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.posonline.kashangke.view.mainytmb.main.MainMainFragment;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MainPollGetMsgCenterFragment;
import com.telvovex.posonline.kashangke.view.welcome.FirstRunHelpActivity;

import java.io.File;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {


	/**
	 * Previous and current tab holders; newHolder starts as holderMain in initView, so a click on
	 * the already-selected tab changes nothing.
	 */
	private ViewHolder oldHolder;
	private ViewHolder newHolder;
	private ViewHolder holderMain;
	private ViewHolder holderLocation;
	private ViewHolder holderSheBei;
	private ViewHolder holderMsgCenter;
	private RelativeLayout rlMainYtmb;
	private RelativeLayout rlMainShebeiGuanli;
	private RelativeLayout rl_main_msg_center;
	private RelativeLayout rlMainLocationServer;
	private LinearLayout ll_main_four_button;

	/**
	 * Index into fragments of the tab now shown; -1 means no tab has been clicked yet, while the
	 * main fragment is still the one initFragment left visible.
	 */
	private int fragmentOldCount = -1;
	private FragmentManager fragmentManager;
	/**
	 * Slot order 0 main, 1 location, 2 device, 3 message center; it matches the icon text arrays
	 * and the cases in MyOnClickListen.
	 */
	private Fragment[] fragments = new Fragment[4];
	public Fragment mainFragment;
	public Fragment locattionServerFragment;
	public Fragment sheBeiManagerFragment;
	public Fragment msgCenterFragment;
	public TextView tv_alert_count;// 通知数量红点
	/**
	 * Set to the display height in onCreate, then replaced in onWindowFocusChanged by the
	 * on-screen bottom edge of the button bar.
	 */
	public static int screenReallyHeight; // 初始时屏幕的真实高度
	private String[] normalIconText;//图标未点击时的状态
	private String[] selectIconText;//图标被点击时的状态
	HttpUtil http;
	/**
	 * 个推推送信息服务
	 */
	private Class userPushService = GeTuiPushService.class;
	/**
	 * Created once in onCreate and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver mMyBroadcastReceiver;

	public static int windowWidth;// 获取当前屏幕宽度,和windowHeight
	public static int windowHeight;

	/**
	 * Measured with UNSPECIFIED specs in initView, before layout has run.
	 */
	public static int llHeight;// 4个按钮占用的高度
	public LoadingDialog loadingDialog;//加载圆环
	/**
	 * 1000*60*60*24 = 86,400,000 ms; MyAsyncTask checks for an update only when more than this has
	 * passed since the stored check time.
	 */
	public static final long mOneDayMs = 1000*60*60*24;//一天ms

	private static final String TAG = "GetuiSdkDemo";
	private static final int REQUEST_PERMISSION = 0;
	/**
	 * Set true in onActivityResult after an account exit succeeds; onDestroy then clears the home
	 * list instead of saving it.
	 */
	private boolean isSwitchLanguage = false;
	/**
	 * True from onStop until the next onResume.
	 */
	private boolean isOnPause = false;

	/**
	 * Its pending work is cancelled in onDestroy.
	 */
	private WebViewUtil mWebViewUtil = new WebViewUtil();
	// BroadcastReceiver
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A password-error broadcast only shows the login dialog; no notice is read or counted
			// for it.
			boolean passwordError = intent.getBooleanExtra("passwordError", false);
			if (passwordError) {
				new DialogLoginActivity(context).show();
			} else {
				// The notice is appended to the application-wide list, so the badge counts every
				// notice received since that list was last emptied.
				NoticeType noticeType = intent.getParcelableExtra("PULLSERVICE");
				MyApplication.noticeList.add(noticeType);
				LogUtil.e("PollGetService","收到广播："+noticeType);
				int size = MyApplication.noticeList.size();
				// The badge is capped: size 100 shows "99+", size 99 shows "99".
				if (size > 99) {
					tv_alert_count.setText("99+");
				} else {
					tv_alert_count.setText("" + size);
				}
				// The list now holds at least one notice, so the badge text is never "0" here and
				// the badge becomes visible.
				refreshTVStatus();
				((MainMainFragment) mainFragment).tv_pushmsg.setText(noticeType.getContent());
				/**
				 * 被踢下线通知
				 */
				if (noticeType.getContent().contains(context.getResources().getString(R.string.push_offline))) {
					// An offline notice clears PushService's run flag and starts DialogActivity in
					// a new task.
					PushService.isrun = false;
					Intent dialog = new Intent(context, DialogActivity.class);
					dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(dialog);
				}
			}

		}
	}

	private long mExitTime;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1234 makes the location fragment refresh through its static MainInterface(4).
		if (requestCode == 1234) {
			MainLocationServerFragment.MainInterface(4);
		} else if ((requestCode == 2345) && (resultCode == 2345)) {
			// On a confirmed exit, the saved object is deleted and isSwitchLanguage is set before
			// finish(), so onDestroy clears the home list rather than saving it again.
			boolean ispassword = data.getBooleanExtra("isSuccess", false);
			if (ispassword) {
				((MainMainFragment) mainFragment).los.deleteObject();
				isSwitchLanguage = true;
				MainMainFragment.exitAccount(MainActivity.this);
				finish();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here and set again in onDestroy, so the push intent service can tell whether
		// this screen is alive.
		GeTuiReceiveIntentService.mIsMainActivityDestroy = false;
		setContentView(R.layout.activity_main);// 加载主布局
		http = new HttpUtil(getApplicationContext());
		
		// Both calls only post runnables that run 200 ms later, after the fragments created below
		// exist.
		getTheDevice();
		resetDeviceStatus();
		NetworkUtil networkUtil = new NetworkUtil();
		networkUtil.checkNetworkState(this);
		
	    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	    // Full display size is published to ImageMoreCircle's static fields before any fragment is
	    // created.
	    ImageMoreCircle.screenWidth = wm.getDefaultDisplay().getWidth();
	    ImageMoreCircle.screenHeight = wm.getDefaultDisplay().getHeight();
	    
	    
	    screenReallyHeight = wm.getDefaultDisplay().getHeight();
	    // Published for other classes and reset to null in onDestroy.
	    MyApplication.currentMainActivity = this;
		// 初始化view
		initView();
		// initListen needs the layouts found by initView, and the listeners use fragmentManager
		// and fragments, which initFragment fills before any click can arrive.
		initListen();// 初始化点击事件
		// 初始化fragment
		initFragment();
		
		//检查app是否有更新 
		new MyAsyncTask(1).execute();

		// The help page opens whenever the flag is unset, because its default is true.
		if(SPUtils.getBoolean(this, "IS_RUN_HELP_PAGE", true)){
			Intent intent = new Intent(this,FirstRunHelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
		}
		if (mMyBroadcastReceiver == null) {
			mMyBroadcastReceiver = new MyBroadcastReceiver();
		}
		IntentFilter intentFilter = new IntentFilter("com.telvovex.posonline.kashangke.view.MyBroadcastReceiver");
		// From Android 13 the export flag must be given; RECEIVER_NOT_EXPORTED accepts only
		// broadcasts sent within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMyBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMyBroadcastReceiver, intentFilter);
		}
	}

	private int titleBarHeight = 0;

	/**
	 * Computes 25 dp in pixels through DensityUtil once and caches it; 0 means not yet computed.
	 */
	public int getTitleHeight(){
		if(titleBarHeight!=0){
			return titleBarHeight;
		}
		titleBarHeight = DensityUtil.dip2px(this, 25);
		return titleBarHeight;
	}
	protected TextView text;
	protected float mRawX;
	protected float mRawY;

	/**
	 * Builds window params for a 150 by 150 pixel floating view at (250, 250); NOT_FOCUSABLE with
	 * NOT_TOUCH_MODAL lets touches outside it reach the activity.
	 */
	private void initFloatView(){
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		wmParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL 
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);


		// 悬浮球 开始位置
		wmParams.x = 250;
		wmParams.y = 250;

		// 悬浮球 所需的宽高
		wmParams.width = 150;
		wmParams.height = 150;

		// createLeftFloatView creates text, so it must run before text is invalidated.
		createLeftFloatView();
		text.invalidate();

	}
	protected float mStartX;
	protected float mStartY;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams wmParams = null;
	private ImageView leftbtn = null;
	private void createLeftFloatView() {
		text = new TextView(this);
		text.setText("Log");
		text.setTextColor(getResources().getColor(R.color.text_yellow));
		text.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_02));
		text.setGravity(Gravity.CENTER);
		text.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuan) );
		text.setAlpha(0.5f);

		leftbtn = new ImageView(this);
		leftbtn.setImageResource(R.drawable.unread);
		leftbtn.setAlpha(100);

		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the floating label shares the log through LogUtil.
				LogUtil.shareMsg(MainActivity.this, "MainActivity", "魔环日志", "", "");
			}
		});
		text.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The touch listener treats this 25 dp height as the status bar and subtracts it
				// from the raw Y coordinate.
				int statusBarHeight = getTitleHeight();  

				//获取相对屏幕的坐标，即以屏幕左上角为原点  
				mRawX = event.getRawX();  
				mRawY = event.getRawY() -statusBarHeight;  
				switch(event.getAction()) {  
				// ACTION_DOWN stores where the finger touched inside the view, so later moves keep
				// that point under the finger.
				case MotionEvent.ACTION_DOWN:  
					mStartX = event.getX();  
					mStartY = event.getY();  
					break;  

				case MotionEvent.ACTION_MOVE:  
					updateWindowPosition();  
					break;  

				case MotionEvent.ACTION_UP:  
					updateWindowPosition();  
					break;  

				} 
				// Returning false leaves the event to the view's own handling, so the click
				// listener still fires.
				return false;
			}
		});
		// LEFT|TOP makes x and y offsets from the top-left corner, matching the raw coordinates
		// used when dragging.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWindowManager.addView(text, wmParams);  
	}
	private long exitTime = 0l;
	
	private void updateWindowPosition() {  
		// Example: raw X 400 with a touch 30 px into the view gives x = 370.
		wmParams.x = (int) (mRawX - mStartX);  
		wmParams.y = (int) (mRawY - mStartY);  
		mWindowManager.updateViewLayout(text, wmParams);  
	}
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
                         String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path sends plain text; a path that is not an existing file leaves the
		// type unset and attaches nothing.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * Pairs one tab's icon glyph with its label so both can be enabled or disabled together.
	 */
	class ViewHolder {
		EduSohoIconView iconText;
		TextView bodyText;

		public ViewHolder(EduSohoIconView iconText, TextView bodyText) {
			this.iconText = iconText;
			this.bodyText = bodyText;
		}
	}

	/**
	 * 初始化控件及View
	 */
	private void initView() {

		// The translucent status bar is set inside try, so a failure there does not stop the rest
		// of the setup.
		try {
			// 设置透明通知栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		WindowManager wm = getWindowManager();
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();

		ll_main_four_button = (LinearLayout) findViewById(R.id.ll_main_four_button);
		// Measuring before layout gives a height even though the view has not been drawn yet.
		ll_main_four_button.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		llHeight = ll_main_four_button.getMeasuredHeight();

		holderMain = new ViewHolder(
				(EduSohoIconView) findViewById(R.id.iftv_main_ytmb),
				(TextView) findViewById(R.id.tv_main_body));
		holderLocation = new ViewHolder(
				(EduSohoIconView) findViewById(R.id.iftv_main_location_server),
				(TextView) findViewById(R.id.tv_location_body));
		holderSheBei = new ViewHolder(
				(EduSohoIconView) findViewById(R.id.iftv_main_shebei_guanli),
				(TextView) findViewById(R.id.tv_shebei_guanli_body));
		holderMsgCenter = new ViewHolder(
				(EduSohoIconView) findViewById(R.id.iftv_main_msg_center),
				(TextView) findViewById(R.id.tv_msg_center_body));

		rlMainYtmb = (RelativeLayout) findViewById(R.id.rl_main_ytmb);
		rlMainLocationServer = (RelativeLayout) findViewById(R.id.rl_main_location_server);
		rlMainShebeiGuanli = (RelativeLayout) findViewById(R.id.rl_main_shebei_guanli);
		rl_main_msg_center = (RelativeLayout) findViewById(R.id.rl_main_msg_center);

		tv_alert_count = (TextView) findViewById(R.id.tv_alert_count);
		// The badge starts from the shared list size, which can be non-zero if notices arrived
		// earlier.
		tv_alert_count.setText(MyApplication.noticeList.size() + "");
		rl_main_msg_center.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rl_main_msg_centerWidth = rl_main_msg_center.getMeasuredWidth();
		int rl_main_msg_centerHeight = rl_main_msg_center.getMeasuredHeight();
		int top = 0 * rl_main_msg_centerHeight;
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				tv_alert_count.getLayoutParams());
		// Left margin is 1.2 times the measured width of the message tab; a width of 100 px gives
		// 120 px, and the top margin is 0.
		margin.setMargins((int) (1.2 * rl_main_msg_centerWidth), top, 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				margin);
		// Both arrays are indexed like fragments: 0 main, 1 location, 2 device, 3 message center.
		normalIconText = getResources().getStringArray(R.array.normal_icontext);//图标未被点击的时候文本
		selectIconText = getResources().getStringArray(R.array.select_icontext);

		// All four tabs are disabled, then the main tab gets its selected glyph and is enabled, so
		// the screen starts on the main tab.
		cancleEnabled(holderMain);
		holderMain.iconText.setText(selectIconText[0]);
		cancleEnabled(holderLocation);
		cancleEnabled(holderSheBei);
		cancleEnabled(holderMsgCenter);
		showEnabled(holderMain);
		newHolder = holderMain;
	}

	private void initListen() {
		rlMainYtmb.setOnClickListener(new MyOnClickListen(holderMain));
		rlMainLocationServer.setOnClickListener(new MyOnClickListen(
				holderLocation));
		rlMainShebeiGuanli.setOnClickListener(new MyOnClickListen(holderSheBei));
		rl_main_msg_center.setOnClickListener(new MyOnClickListen(holderMsgCenter));

	}

	class MyOnClickListen implements View.OnClickListener {
		ViewHolder holder;

		public MyOnClickListen(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The clicked tab becomes current; a click on the current tab fails the check below
			// and does nothing.
			oldHolder = newHolder;
			newHolder = holder;
			if (oldHolder != newHolder) {
				FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
				// On the first switch fragmentOldCount is still -1, so the old tab is the main
				// tab: its glyph resets from index 0 and the main fragment, shown by initFragment,
				// is hidden.
				if (fragmentOldCount != -1) {
					oldHolder.iconText.setText(normalIconText[fragmentOldCount]);
				} else if (fragmentOldCount == -1) {
					oldHolder.iconText.setText(normalIconText[0]);
					beginTransaction.hide(fragments[0]);
				}
				cancleEnabled(oldHolder);
				showEnabled(newHolder);

				switch (v.getId()) {
					case R.id.rl_main_ytmb:
						if (fragmentOldCount != -1)
							beginTransaction.hide(fragments[fragmentOldCount]);
						fragmentOldCount = 0;
						// initFragment has already added all four fragments, so the add is only a
						// fallback; the tags match those used there.
						if (!fragments[fragmentOldCount].isAdded()) {
							beginTransaction.add(R.id.fl_main_all_fragment,
									mainFragment, "fragment1");
						}
						beginTransaction.show(fragments[fragmentOldCount]);
						beginTransaction.commit();

						break;
					case R.id.rl_main_location_server:
						if (fragmentOldCount != -1)
							beginTransaction.hide(fragments[fragmentOldCount]);
						fragmentOldCount = 1;
						if (!fragments[fragmentOldCount].isAdded()) {
							beginTransaction.add(R.id.fl_main_all_fragment,
									locattionServerFragment, "fragment2");
						}
						beginTransaction.show(fragments[fragmentOldCount]);
						beginTransaction.commit();

						break;
					case R.id.rl_main_shebei_guanli:
						if (fragmentOldCount != -1)
							beginTransaction.hide(fragments[fragmentOldCount]);
						fragmentOldCount = 2;
						if (!fragments[fragmentOldCount].isAdded()) {
							beginTransaction.add(R.id.fl_main_all_fragment,
									sheBeiManagerFragment, "fragment3");
						}
						beginTransaction.show(fragments[fragmentOldCount]);
						beginTransaction.commit();

						break;
					case R.id.rl_main_msg_center:
						if (fragmentOldCount != -1)
							beginTransaction.hide(fragments[fragmentOldCount]);
						fragmentOldCount = 3;
						if (!fragments[fragmentOldCount].isAdded()) {
							beginTransaction.add(R.id.fl_main_all_fragment,
									msgCenterFragment, "fragment4");
						}
						beginTransaction.show(fragments[fragmentOldCount]);
						beginTransaction.commit();
						break;
					// fragmentOldCount stays the same here; only the four tab layouts have this
					// listener.
					default:
						break;
				}
				newHolder.iconText.setText(selectIconText[fragmentOldCount]);
			}

		}

	}

	/**
	 * 初始化fragment
	 */
	private void initFragment() {
		// All four fragments are added at once and only the main one is shown, so switching tabs
		// just hides and shows them and each keeps its state.
		mainFragment = new MainMainFragment();
		locattionServerFragment = new MainLocationServerFragment();
		sheBeiManagerFragment = new MainDeviceManagerFragment();
		msgCenterFragment = new MainPollGetMsgCenterFragment();
		fragments[0] = mainFragment;
		fragments[1] = locattionServerFragment;
		fragments[2] = sheBeiManagerFragment;
		fragments[3] = msgCenterFragment;

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager
				.beginTransaction();
		beginTransaction.add(R.id.fl_main_all_fragment, mainFragment,
				"fragment1");
		beginTransaction.add(R.id.fl_main_all_fragment,
				locattionServerFragment, "fragment2");
		beginTransaction.add(R.id.fl_main_all_fragment, sheBeiManagerFragment, "fragment3");
		beginTransaction.add(R.id.fl_main_all_fragment, msgCenterFragment,
				"fragment4");
		beginTransaction.show(mainFragment);
		beginTransaction.hide(locattionServerFragment);
		beginTransaction.hide(sheBeiManagerFragment);
		beginTransaction.hide(msgCenterFragment);

		beginTransaction.commit();

	}

	public void showEnabled(ViewHolder holder) {
		holder.iconText.setEnabled(true);
		holder.bodyText.setEnabled(true);
	}

	public void cancleEnabled(ViewHolder holder) {
		holder.iconText.setEnabled(false);
		holder.bodyText.setEnabled(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// getLocationOnScreen overwrites what getLocationInWindow wrote, so the on-screen position
		// is what gets used.
		int[] location = new int[2];
		ll_main_four_button.getLocationInWindow(location);
		ll_main_four_button.getLocationOnScreen(location);
		// 不包含标题栏和状态栏
		screenReallyHeight = location[1] + llHeight;

		// Example: bar top 1650 and bar height 144 give 1794; against a display height of 1920 the
		// difference 126 exceeds 5, so the main grid is laid out again.
		if (Math.abs(ImageMoreCircle.screenHeight-screenReallyHeight)>5){
			((MainMainFragment) mainFragment).initGridView();
		}

	}
	/**
	 * 1 切换到定位服务页，2 切换到消息中心页
	 */
	public void MainInterface(int page) {
		// Switching goes through performClick, so the same listener updates icons and fragments;
		// values other than 1 and 2 are ignored.
		if (page == 1) {
			rlMainLocationServer.performClick();
		} else if (page == 2) {
			rl_main_msg_center.performClick();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Stores the "isRunService" preference as true on every resume.
		SPUtils.putBoolean(MainActivity.this, "isRunService", true);
		getTheDevice();
		isOnPause = false;
		// The device list sets this flag elsewhere; it is cleared after use so the reset runs once
		// per set.
		if (MyApplication.isDeviceListClick) {
			resetDeviceStatus();
			MyApplication.isDeviceListClick = false;
		}
		if (msgCenterFragment instanceof MainPollGetMsgCenterFragment) {
			((MainPollGetMsgCenterFragment) msgCenterFragment).initRedCircleCount();
		}
		refreshTVStatus();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		isOnPause = true;
		super.onStop();
	}

	/**
	 * Reads the saved IMEI, device id and name into MyApplication, then 200 ms later writes the
	 * name into each shared text view.
	 */
	public void getTheDevice() {
		try {
			String imei = SPUtils.getString(MainActivity.this,
					"IMEI_NUMBER", "");
			String terIdStr = SPUtils.getString(MainActivity.this, "TER_ID",
					""); // 设备ID
			String terNameStr = SPUtils.getString(MainActivity.this,
					"TER_NAME", ""); // 设备名称/车牌号

			// With no saved device id nothing is updated; a non-numeric id makes Integer.valueOf
			// throw, which the catch below prints.
			if (terIdStr.equals("")) {
				return;
			}
			MyApplication.terId = Integer.valueOf(terIdStr);
			MyApplication.imeiNumber = imei;
			MyApplication.terName = terNameStr.trim();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < MyApplication.tvList.size(); i++) {
						// The view with id tv_device_name gets a prefix string before the name;
						// the others get the name alone.
						if (MyApplication.tvList.get(i).getId() != R.id.tv_device_name) {
							MyApplication.tvList.get(i).setText(
									MyApplication.terName + "");
						} else {
							MyApplication.tvList.get(i).setText(
									getResources().getString(
											R.string.current_device_text)
											+ MyApplication.terName);
						}
					}

					LogUtil.e("title-mainactivity", MyApplication.terName);
				}
			}, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After 200 ms, tells the location and device fragments through their static members to
	 * refresh and reselect the car; an exception from any of these calls is printed and ignored.
	 */
	private void resetDeviceStatus() {
		// 重置车辆列表 信号强度强温度等
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					MainLocationServerFragment.MainInterface(4);
					MainDeviceManagerFragment.MainInterface();
					MainLocationServerFragment.mRl_car_choose.performClick();
					MainLocationServerFragment.isPositionDevice = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 200);
	}

	private void refreshTVStatus(){
		// Hides the badge only when its text is exactly "0".
		if (tv_alert_count.getText().equals("0")) {
			tv_alert_count.setVisibility(View.GONE);
		} else {
			tv_alert_count.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exitApp; the method returns false for every key and never calls the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}
		return false;
	}

	/*双击退出*/
	public void exitApp() {
		// 判断2次点击事件时间
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			MyToast.makeText(getResources().getString(R.string.quitapp));
			exitTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 重新设置intent
		setIntent(intent);
		// setIntent above makes getIntent return the new intent; a notification tap switches to
		// the message tab and clears every notification.
		if (getIntent().getBooleanExtra("isFromPollGet", false)) {
			rl_main_msg_center.performClick();
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(0);
			notificationManager.cancelAll();
		}
		// A new intent with the exitApp extra finishes this screen.
		if(getIntent().getBooleanExtra("exitApp", false)){
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		LastOperationSql los = new LastOperationSql(this);
		// On a normal close the home list is saved; after an account exit it is cleared instead.
		if (!isSwitchLanguage) {
			los.saveObject(MyApplication.homeList);
		} else {
			MyApplication.homeList.clear();
		}
		// Ongoing requests, web work and the network dialog are stopped, and shared view
		// references and the static activity pointer are cleared, before super.onDestroy.
		http.cancleHttpRequest();
		GeTuiReceiveIntentService.mIsMainActivityDestroy = true;
		mWebViewUtil.cancelAll();
		NetworkUtil.dismiss();
		MyApplication.tvList.clear();
		MyApplication.currentMainActivity = null;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		notificationManager.cancelAll();
		if (mMyBroadcastReceiver != null) {
			unregisterReceiver(mMyBroadcastReceiver);
		}
		super.onDestroy();
	}


	/**
	 * Type 1 is the update check; doInBackground runs off the main thread and onPostExecute
	 * handles its result on the main thread.
	 */
	class MyAsyncTask extends AsyncTask<String,String,Object> {

		int type = 0;
		public MyAsyncTask(int type){
			this.type = type;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if(type == 1) {
					// With no stored time the default 0 always exceeds a day, so the first run
					// checks.
					long time = SPUtils.getLong(MainActivity.this,"checkUpdateTime",0);
					if(System.currentTimeMillis() - time >mOneDayMs){
						return AppUpdateBiz.getLastAppVersion(MainActivity.this,http);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			try {
				super.onPostExecute(o);
				if(type == 1){
					// A null result means the check was not due or failed, and nothing happens.
					if(o!=null){
						AppUpdateEntity appUpdateEntity = (AppUpdateEntity)o;
						AppUpdateBiz.handleResult(MainActivity.this,appUpdateEntity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}
}
