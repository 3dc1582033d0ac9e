/*
 * Runs the home map screen that tracks the current device: on creation it gets a map
 * implementation from MapMethodFactory, binds views and click handlers, starts location and
 * launches background tasks. MyAsyncTask, picked by an integer type code, does a network call in
 * doInBackground and applies the result on the UI thread in onPostExecute. It shares mDevice,
 * listForOneKeyFence and the fence fields with the click handlers. positionAndShowWindow turns
 * mDevice into an info-window view and hands it, with a heading icon, to mMapMethod. Several views
 * are static so MainInterface can fire their click handlers by a numeric code, and lifecycle calls
 * are forwarded to mMapMethod.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.biz.BaiduMapBiz;
import com.telvovex.posonline.kashangke.biz.DeviceListBiz;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.HttpResult;
import com.telvovex.posonline.kashangke.entity.TerFence;
import com.telvovex.posonline.kashangke.factory.MapMethodFactory;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.location.MoreDeviceLocation.MoreDeviceLocationActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页百度地图UI
 */
public class MainLocationServerFragment extends Fragment {

	/**
	 * Type codes for MyAsyncTask; each one selects a single branch in both doInBackground and
	 * onPostExecute, so the values must stay distinct.
	 */
	public static final int DEVICE_POSITION_AND_SHOW_WINDOW = 1;
	private static final int SEARCH_ONE_KEY_FENCE = 2;
	public static final int CREATE_ONE_KEY_FENCE = 3;
	private static final int DELETE_ONE_KEY_FENCE = 4;
	private static final int SEARCH_DEVICE_LIST = 5;
	/**
	 * 拖拽地图，为true时，代表点击车辆，false时，代表点击自己位置
	 */
	public boolean isCarLoc = true;
	/**
	 * 拖拽地图时是否移动界面
	 */
	public boolean isMoveCamera = true;

	public RelativeLayout rlMyLocation;
	private RelativeLayout rlQuanjing;
	private CheckBox cbQuanjing;
	private RelativeLayout rlLukuang;
	private CheckBox cbLukuang;
	public LinearLayout rl_dianziweilan;
	// 放大
	private RelativeLayout zoomIn;
	// 缩小
	private RelativeLayout zoomOut;
	private CheckBox cb_map_type;
	private RelativeLayout rl_map_type;
	private RelativeLayout rl_more_gongneng;
	private LinearLayout ll_more_gongneng_content;
	private RelativeLayout rl_more_device;

	/**
	 * Static so that the static MainInterface can click it from outside an instance; onDestroy
	 * sets it back to null.
	 */
	public static RelativeLayout mRl_car_choose;
	/**
	 * 一键围栏控件
	 */
	public static RelativeLayout rl_yijianweilan;
	private RelativeLayout rl_map_now;
	/**
	 * 轨迹回放
	 */
	public static LinearLayout mRl_guiji_huifang;

	/** 用于查询一键围栏的按钮 */
	public static Button searchOneKeyFence;

	/**
	 * Set true by drawCircle and false after a successful delete or an empty fence search. It
	 * decides whether the fence button deletes or creates, and whether positionAndShowWindow
	 * redraws or removes the circle.
	 */
	private boolean isDrawFenceCircle = false;
	/**
	 * Radius handed to the map as an int: 300 right after a create, otherwise the meter of the
	 * first fence returned by a search.
	 */
	public float oneKeyFenceMeter;
	/**
	 * Id of the current one-key fence, from the first searched fence or from the create response's
	 * extra data.
	 */
	public int oneKeyFenceId;
	/** 用于一键围栏的查询，删除 */
	public List<TerFence> listForOneKeyFence;


	private View rootView;

	private BaiduMapBiz mBaiduMapBiz = new BaiduMapBiz();
	/** 设备车辆信息 */
	private Device mDevice;
	private HttpUtil mHttpUtil;
	
	
	/** 是否从跟车导航或者回放返回 */
	public boolean isClickFromCarOrBusNav = false;
	
	/**
	 * Indexed by direcType (0 to 7) from positionAndShowWindow, one icon per 45-degree heading
	 * sector in the same order as that mapping.
	 */
	int[] icon = new int[]{R.drawable.direction_1,R.drawable.direction_2,
    		R.drawable.direction_3,R.drawable.direction_4,
    		R.drawable.direction_5 ,R.drawable.direction_6,
    		R.drawable.direction_7,R.drawable.direction_8};

	/**
	 * 判断实时跟踪是否能点击
	 */
	private boolean isRealTimeClickEnable = false;
	private long currentTime;
	private TextView tv_title_info;
	public LoadingDialog loadingDialog;
	/**
	 * Fragment 当前是否隐藏
	 */
	private boolean isHidden;
	/**
	 * 是否需要重新定位设备
	 */
	public static boolean isPositionDevice;
	/**
	 * Stamped when positioning finishes while isPositionDevice is set; the real-time trajectory
	 * click is refused until more than 210 ms have passed since then.
	 */
	private long mResumeTime;
	private long mPositionTime;
	/**
	 * 标题模块
	 */
	public TextView tv_title;
	/**
	 * 地图操作接口
	 */
	public MapMethodInterface mMapMethod;
	private TextView esiv_one_key_fence_text;
	private TextView esiv_one_key_fence_icontext;
	public static LinearLayout rl_zhuiche_daohang;
	private RelativeLayout rl_baidumap_type_background;
	private View windowInfoView;
	public LinearLayout rl_xingzeng_weilan;
	/**
	 * 是否首次查询一键围栏
	 */
	private boolean firstSearchFence = true;
	/**
	 * Created with the fragment on the main thread, so posted runnables may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 导航方式
	 */
	public int mNavigationType = 0;
	/**
	 * The order matters: the map implementation must exist before initView and initListen hand it
	 * views, and views must be found before listeners are attached. Only then are location and the
	 * first device-position task started.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapMethod = MapMethodFactory.getInstance();
		mMapMethod.initMap(getActivity());
		rootView = inflater.inflate(R.layout.fragment_location_server, container, false);
		mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
		initView();
		initListen();

		mMapMethod.startPosition();

		/**
		 * 进入地图后就定位车辆
		 */
		new MyAsyncTask(DEVICE_POSITION_AND_SHOW_WINDOW).execute();
		// The device-list task runs only while this preference is still true (default true); its
		// onPostExecute writes false, so the check happens once per preference store.
		if(SPUtils.getBoolean(getActivity(), "isFirstCheckMoreDevice", true)){
			new MyAsyncTask(SEARCH_DEVICE_LIST).execute();	
		}
		

		return rootView;
	}

	private int minHandleTime = 2000;

	private void initView() {
		mMapMethod.initView(this, rootView.findViewById(R.id.rl_parent));
		RelativeLayout head = (RelativeLayout) rootView.findViewById(R.id.head);
		// 4.4 以下系统手动设置标题栏高度
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Below API 19 the header is fixed at 48 dp, converted to pixels for the current
			// density.
			RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) head.getLayoutParams();
			headParams.height = DensityUtil.dip2px(getActivity(), 48);
			head.setLayoutParams(headParams);
		}
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		// Registered in the shared list so that a device rename in onPostExecute rewrites this
		// title as well.
		MyApplication.tvList.add(tv_title);
		zoomIn = (RelativeLayout) rootView.findViewById(R.id.rl_zoomin);
		zoomOut = (RelativeLayout) rootView.findViewById(R.id.rl_zoomout);
		rl_yijianweilan = (RelativeLayout) rootView.findViewById(R.id.rl_yijianweilan);

		mRl_guiji_huifang = (LinearLayout) rootView.findViewById(R.id.rl_guiji_huifang);
		mRl_car_choose = (RelativeLayout) rootView.findViewById(R.id.rl_car_choose);
		rlLukuang = (RelativeLayout) rootView.findViewById(R.id.rl_lukuang);
		rl_dianziweilan = (LinearLayout) rootView.findViewById(R.id.rl_dianziweilan);
		cbLukuang = (CheckBox) rootView.findViewById(R.id.cb_lukuang);
		rlMyLocation = (RelativeLayout) rootView.findViewById(R.id.rl_my_location_click);
		rl_map_type = (RelativeLayout) rootView.findViewById(R.id.rl_map_type);
		cb_map_type = (CheckBox) rootView.findViewById(R.id.cb_map_type);
		rl_more_gongneng = (RelativeLayout) rootView.findViewById(R.id.rl_more_gongneng);
		ll_more_gongneng_content = (LinearLayout) rootView.findViewById(R.id.ll_more_gongneng_content);
		rl_more_device = (RelativeLayout) rootView.findViewById(R.id.rl_more_device);
		// Needs rl_more_device to be looked up first, because it sets that view's visibility.
		initMoreDeviceVisibilityable();
		rl_zhuiche_daohang = (LinearLayout) rootView.findViewById(R.id.rl_zhuiche_daohang);
		rl_map_now = (RelativeLayout) rootView.findViewById(R.id.rl_map_now);
		// Never added to the layout; it exists only so performClick, through MainInterface(4), can
		// start a SEARCH_ONE_KEY_FENCE task.
		searchOneKeyFence = new Button(getActivity());
		esiv_one_key_fence_text = (TextView) rootView.findViewById(R.id.esiv_one_key_fence_text);
		esiv_one_key_fence_icontext = (TextView) rootView.findViewById(R.id.esiv_one_key_fence_icontext);
		rl_xingzeng_weilan = (LinearLayout) rootView.findViewById(R.id.rl_xingzeng_weilan);
	}


	private void initListen() {
		mMapMethod.initListen(this, rootView);
		// Both zoom buttons call zoomOut, and the boolean argument picks the direction: false on
		// this one, true on the other.
		zoomIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapMethod.zoomOut(false);

			}
		});
		zoomOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapMethod.zoomOut(true);

			}
		});
		// Setting isCarLoc to false makes the next positionAndShowWindow show the window without
		// moving to the device and call moveCamera instead.
		rlMyLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTime = System.currentTimeMillis();

				isCarLoc = false;
				isMoveCamera = true;
				mMapMethod.setShowWindow(true);
				mMapMethod.startPosition();
			}
		});
		// Sets the flags for device mode, so positionAndShowWindow moves the camera to the device
		// or fits the fence around it.
		mRl_car_choose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					currentTime = System.currentTimeMillis();
					isCarLoc = true;
					isMoveCamera = true;
					mMapMethod.setShowWindow(true);
					mMapMethod.startPosition();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		rl_yijianweilan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a circle already drawn, the button asks to confirm and then deletes the
				// fence. Otherwise it creates a fence, but only once the map has a location;
				// without one it shows a toast instead.
				if (isDrawFenceCircle == true) {
					new AlertDialog.Builder(getActivity()).setMessage(R.string.Confirm_delete_one_key_weilan).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new MyAsyncTask(DELETE_ONE_KEY_FENCE).execute();
							currentTime = System.currentTimeMillis();
						}
					}).setNegativeButton(R.string.cancel, null).show();
				} else {
					if (!mMapMethod.locationIsNull()) {
						new MyAsyncTask(CREATE_ONE_KEY_FENCE).execute();
						currentTime= System.currentTimeMillis();
					}else{
						MyToast.makeText(getResources().getString(R.string.inlocation));
					}

				}
			}

		});

		mRl_guiji_huifang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//关闭更多功能弹出框
				ll_more_gongneng_content.setVisibility(View.GONE);
				if (!mMapMethod.locationIsNull()) {
					Intent intent = new Intent(getActivity(), PlaybackActivity.class);
					// Falls back to the IMEI when the device name is null or empty.
					if (MyApplication.terName != null && !MyApplication.terName.equals("")) {
						intent.putExtra("TerName", MyApplication.terName);
					} else {
						intent.putExtra("TerName", MyApplication.imeiNumber);
					}
					if(!mMapMethod.locationIsNull()){
						intent.putExtra("mDevice",mDevice);
					}
					intent.putExtra("terId", MyApplication.terId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
				}

			}
		});

		// The row only flips the checkbox, so row taps and direct checkbox taps both reach the map
		// through the single change listener below.
		rlLukuang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cbLukuang.setChecked(!cbLukuang.isChecked());
			}
		});

		cbLukuang.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mMapMethod.luKuang(cbLukuang.isChecked());

			}
		});

		rl_map_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_map_type.setChecked(!cb_map_type.isChecked());
			}
		});

		cb_map_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mMapMethod.mapTypeChange(isChecked);
			}
		});

		rl_map_now.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens real-time tracking only when all of these hold: the device has nonzero
				// coordinates, the info window's title matches the current device name,
				// positioning has finished (isRealTimeClickEnable), and more than 210 ms have
				// passed since mResumeTime.
				if (mDevice != null && mDevice.getLat() != 0 && mDevice.getLon() != 0) {
					if (tv_title_info != null && tv_title_info.getText().equals(MyApplication.terName) && isRealTimeClickEnable && System.currentTimeMillis() - mResumeTime > 210) {
						Intent mIntent = new Intent(getActivity(), RealtimeTrajectoryActivity.class);
						mIntent.putExtra("mDevice",mDevice);
						startActivity(mIntent);
						getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
					}
				}
			}
		});


		rl_zhuiche_daohang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_more_gongneng_content.setVisibility(View.GONE);
				if(mDevice!=null&&mDevice.getLat()!=0&&mDevice.getLon()!=0){
					// Without the flag it opens the navigation-choice screen. With it, set when
					// returning from that flow, it starts navigation directly with
					// mNavigationType.
					if(!isClickFromCarOrBusNav){
						Intent intent = new Intent(getActivity(), NavigationActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
						
					}else{
						mMapMethod.startAppNavigation(mNavigationType);
					}
				}
				// Cleared after every click, even when the device has no coordinates.
				isClickFromCarOrBusNav = false;
			}
		});


		rl_dianziweilan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int terId = MyApplication.terId;
				ll_more_gongneng_content.setVisibility(View.GONE);
				// A device is taken as bound when the IMEI is longer than 10 characters and terId
				// is nonzero. The same guard protects the more-functions panel.
				if (MyApplication.imeiNumber != null && MyApplication.imeiNumber.length() > 10 && terId != 0) {
					Intent intent = new Intent(getActivity(), ElectronicFenceActivity.class);
					/**
					 * 传入当前设备
					 */
					intent.putExtra("mDevice",mDevice);
					// Started through the activity with request code 1234, so the result is
					// delivered to the activity and not to this fragment.
					getActivity().startActivityForResult(intent, 1234);
					getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
				} else {
					MyToast.makeText(getResources().getString(R.string.account_no_device));
				}

			}
		});

		searchOneKeyFence.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyAsyncTask(SEARCH_ONE_KEY_FENCE).execute();
			}
		});

		rl_more_gongneng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.imeiNumber != null && MyApplication.imeiNumber.length() > 10 && MyApplication.terId != 0) {

					if (ll_more_gongneng_content.getVisibility() == View.VISIBLE) {
						ll_more_gongneng_content.setVisibility(View.GONE);
					} else {
						ll_more_gongneng_content.setVisibility(View.VISIBLE);
					}
				} else {
					MyToast.makeText(getResources().getString(R.string.account_no_device));
				}

			}
		});
		rl_xingzeng_weilan.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddFencedActivity.class);
				intent.putExtra("mDevice",mDevice);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
			}
		});
		rl_more_device.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MoreDeviceLocationActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 如果设备不只一个则设置更多设备可见
	 */
	private void initMoreDeviceVisibilityable(){
		// The key carries the user id, so each account keeps its own flag; the SEARCH_DEVICE_LIST
		// result writes it.
		if(SPUtils.getBoolean(getActivity(), MyApplication.userId + "more_than_one", false)){
			rl_more_device.setVisibility(View.VISIBLE);
		}else{
			rl_more_device.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		// When shown: refresh the title, run the fence search the first time, re-click device
		// positioning if isPositionDevice asks for it, then redraw the window 400 ms later if a
		// device is loaded. When hidden: drop the pending reposition and close the dialog.
		if (hidden == false) {
			if (tv_title != null) {
				tv_title.setText(MyApplication.terName);
			}
			LogUtil.e("mainOnResume hidden", hidden + "");
			if(firstSearchFence){
				firstSearchFence = false;
				new MyAsyncTask(SEARCH_ONE_KEY_FENCE).execute();
			}
			if(isPositionDevice&&mRl_car_choose!=null){
				LogUtil.e("mainOnResume hidden", "jkjkk");
				mRl_car_choose.performClick();
				isPositionDevice = false;
			}
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mDevice != null) {
						positionAndShowWindow();
					}
					LogUtil.e("title", "hidden");
				}
			}, 400);
		} else {
			isPositionDevice = false;
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onPause() {
		mMapMethod.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		mMapMethod.onStop();
		// Reset so that the first positioning after coming back moves the camera again.
		isMoveCamera = true;
		super.onStop();
	}

	@Override
	public void onStart() {
		mMapMethod.onStart();
		// Fence state is fetched again on every start, without the loading dialog because this is
		// a fence search.
		new MyAsyncTask(SEARCH_ONE_KEY_FENCE).execute();
		super.onStart();
	}

	@Override
	public void onResume() {
		mHandler.postDelayed(new Runnable() {
			// Counts how many times the runnable has re-posted itself while waiting for a device
			// name.
			int count = 0;

			@Override
			public void run() {
				try {
					if(tv_title!=null){
						tv_title.setText(MyApplication.terName);	
					}	
					// While the name is "", the runnable re-posts every 500 ms until count passes
					// 10: runs with count 0 to 10 re-post, so the twelfth run, 6000 ms after
					// onResume, falls through to the branches below. After a login, or when a
					// reposition was requested, it reloads the device and triggers a fence search
					// through MainInterface(4).
					if ("".equals(MyApplication.terName) && count <= 10) {
						mHandler.postDelayed(this, 500);
						count++;
					} else if (MyApplication.isFromLoginActivity) {
						MyApplication.isFromLoginActivity = false;
						new MyAsyncTask(DEVICE_POSITION_AND_SHOW_WINDOW).execute();
						MainInterface(4);
					} else if (isPositionDevice) {
						LogUtil.e("mainOnResume", isPositionDevice);
						isPositionDevice = false;
						// Blocks the real-time click until the new positioning completes and
						// positionAndShowWindow sets it back.
						isRealTimeClickEnable = false;
						new MyAsyncTask(DEVICE_POSITION_AND_SHOW_WINDOW).execute();
						MainInterface(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
		mMapMethod.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Clearing the static views makes MainInterface return false for these codes once the
		// fragment is gone.
		mRl_car_choose = null;
		rl_yijianweilan = null;
		mRl_guiji_huifang = null;
		searchOneKeyFence = null;
		mMapMethod.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (mHttpUtil != null) {

			// Cancels outstanding requests on the shared HttpUtil that the tasks use.
			mHttpUtil.cancleHttpRequest();
		}
		super.onDestroy();
	}

	/**
	 * Codes: 1 the fence button, 2 playback, 3 device positioning, 4 the hidden fence-search
	 * button, 5 navigation. It returns true only when the code matches and that view is still set.
	 */
	public static boolean MainInterface(int value) {
		if (value == 1 && rl_yijianweilan != null) {
			rl_yijianweilan.performClick();
			return true;
		} else if (value == 2 && mRl_guiji_huifang != null) {
			mRl_guiji_huifang.performClick();
			return true;
		} else if (value == 3 && mRl_car_choose != null) {
			mRl_car_choose.performClick();
			return true;
		} else if (value == 4 && searchOneKeyFence != null) {
			searchOneKeyFence.performClick();
			return true;
		} else if (value == 5 && rl_zhuiche_daohang != null) {
			rl_zhuiche_daohang.performClick();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inner, non-static class, so it reads and writes the fragment's fields. doInBackground
	 * assigns mDevice and listForOneKeyFence on a worker thread.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, Object> {

		private int type;

		public MyAsyncTask(int type) {
			super();
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A single dialog is created lazily and shared by all tasks. It is shown only while
			// the fragment is visible and not for fence searches, yet onPostExecute dismisses it
			// for every type.
			if (loadingDialog == null&&getActivity()!=null) {
				loadingDialog = new LoadingDialog(getActivity());
			}
			if (getActivity() != null && MainLocationServerFragment.this.isVisible()&&type!=SEARCH_ONE_KEY_FENCE) {
				loadingDialog.show();
			}
			if (getActivity() != null) {
				new NetworkUtil().checkNetworkState(getActivity());
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if (DEVICE_POSITION_AND_SHOW_WINDOW == type) {
					// The device is fetched and handed to the map off the UI thread; mPositionTime
					// records when it arrived.
					mDevice = mBaiduMapBiz.getPositionMessage(mHttpUtil);
					if (mDevice != null) {
						mMapMethod.setData(mDevice);
						mPositionTime = System.currentTimeMillis();
					}
					SystemClock.sleep(50);
				} else if (SEARCH_ONE_KEY_FENCE == type) {
					// Kept in the field because the delete branch sends this list back to the
					// server.
					listForOneKeyFence = mBaiduMapBiz.getFenceMessage(mHttpUtil, true);
					return listForOneKeyFence;
				} else if (CREATE_ONE_KEY_FENCE == type) {
					// When both coordinates are zero it returns an empty string. onPostExecute's
					// cast to HttpResult then fails inside its try, so no toast or circle follows
					// and only the dialog closes.
					if (mDevice.getLat() == 0 && mDevice.getLon() == 0) {
						return "";
					} else {
						return mBaiduMapBiz.setOneKeyFence(mHttpUtil, new LatLng(mDevice.getLat(), mDevice.getLon()));
					}
				} else if (DELETE_ONE_KEY_FENCE == type) {
					return mBaiduMapBiz.deleteOneKeyFence(mHttpUtil, listForOneKeyFence);
				}else if(SEARCH_DEVICE_LIST == type){
					// Only the size of the returned list is used later, to decide whether the
					// more-devices entry is shown.
					return new DeviceListBiz().getDeviceList(mHttpUtil, null, 1, 2, "VirSortField", "", null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// No result is applied while the map has no location; the dialog is still
				// dismissed after the try.
				if (!mMapMethod.locationIsNull()) {
					if (DEVICE_POSITION_AND_SHOW_WINDOW == type) {
						LogUtil.e("mainOnResume", "result");
						if (mDevice != null) {
							positionAndShowWindow();
							String terName = null;
							// The info window built by positionAndShowWindow holds the device name
							// or IMEI. If that text is non-empty, not "null" and differs from the
							// global name, it becomes the new name, is saved under TER_NAME, and
							// 200 ms later every registered title is rewritten, with a prefix on
							// tv_device_name.
							if (tv_title_info == null) {
								terName = null;
							} else {
								terName = tv_title_info.getText().toString();
							}
							if (terName != null && !terName.equals("") && !terName.equals("null") && !terName.equals(MyApplication.terName)) {
								MyApplication.terName = terName;
								SPUtils.putString(getActivity(), "TER_NAME", MyApplication.terName);
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										for (int i = 0; i < MyApplication.tvList.size(); i++) {
											if (MyApplication.tvList.get(i).getId() != R.id.tv_device_name) {
												MyApplication.tvList.get(i).setText( MyApplication.terName + "");
											} else {
												MyApplication.tvList.get(i).setText(getResources().getString(R.string.current_device_text) + MyApplication.terName);
											}
										}
									}
								}, 200);
							}
						}
					} else if (SEARCH_ONE_KEY_FENCE == type) {
						List<TerFence> fences = (List<TerFence>) result;
						// Only the first fence in the list is drawn and tracked.
						if (fences != null && fences.size() != 0) {
							TerFence fence = fences.get(0);
							oneKeyFenceId = fence.getFenceId();
							oneKeyFenceMeter = fence.getMeter();
							mMapMethod.searchFence(fence);
							drawCircle(false);
							esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_light_blue));
							esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_light_blue));
						} else {
							isDrawFenceCircle = false;
						}
					} else if (CREATE_ONE_KEY_FENCE == type) {
						HttpResult handleResult = (HttpResult) result;
						if (handleResult != null) {
							if (handleResult.getIsSuccess()) {
								MyToast.makeText(getResources().getString(R.string.yijianweilan));
								// The server's extra data is taken as the new fence id. The radius
								// is fixed at 300 and a one-element list is built locally, so a
								// delete works without searching again.
								oneKeyFenceId = handleResult.getExtraData();
								oneKeyFenceMeter = 300.0F;
								listForOneKeyFence = new ArrayList<TerFence>();
								TerFence fence = new TerFence();
								fence.setFenceId(oneKeyFenceId);
								listForOneKeyFence.add(fence);
								drawCircle(true);
								mMapMethod.moveFenceCamera(300, true, true);
								esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_light_blue));
								esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_light_blue));
							} else {
								MyToast.makeText(handleResult.getMsg());
							}
						}
					} else if (DELETE_ONE_KEY_FENCE == type) {
						HttpResult deleteResult = (HttpResult) result;
						// On success the circle flag is cleared, so the next fence-button click
						// creates again, and the labels turn grey.
						if (deleteResult.getIsSuccess()) {
							MyToast.makeText(getResources().getString(R.string.yijianshanchu));
							isDrawFenceCircle = false;
							mMapMethod.deleteFence();
							esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_graw));
							esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_graw));
						} else {
							MyToast.makeText(deleteResult.getMsg());
						}
					}else if(SEARCH_DEVICE_LIST == type){
						List<?> devices = (List<?>) result;
						
						// More than one device sets the per-user flag true, and zero or one sets
						// it false. The entry's visibility is then refreshed and the first-check
						// flag is turned off.
						if(devices.size()>1){
							SPUtils.putBoolean(getActivity(), MyApplication.userId + "more_than_one", true);
						}else{
							SPUtils.putBoolean(getActivity(), MyApplication.userId + "more_than_one", false);
						}
						initMoreDeviceVisibilityable();
						SPUtils.putBoolean(getActivity(), "isFirstCheckMoreDevice", false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

		}

	}
	
	/**
	 * 车辆定位信息
	 */
	private void positionAndShowWindow() {
		try {
			// Without a map location or a usable device name, it still enables the real-time click
			// and returns without building a window.
			if (mMapMethod.locationIsNull() || mDevice.getTerName() == null || mDevice.getTerName().equals("null")) {
				isRealTimeClickEnable = true;
				if(isPositionDevice){
					mResumeTime=System.currentTimeMillis();
				}
				return;
			}
			Map<String, String> itemMarker = new HashMap<String, String>();
			itemMarker.put("Address", mDevice.getAddress());
			itemMarker.put("Bigdipper", mDevice.getDipperRate());
			itemMarker.put("LocateType", mDevice.getLocateType());
			// getLastCmdDt is read as epoch milliseconds and shown as month/day hour:minute.
			itemMarker.put("LastCmdDt", new SimpleDateFormat("MM/dd HH:mm").format(new Date(mDevice.getLastCmdDt())));
			itemMarker.put("Rate", mDevice.getRate() + "");
			itemMarker.put("ImeiNo", mDevice.getImeiNo());
			itemMarker.put("TerName", mDevice.getTerName());
			itemMarker.put("Mileage", mDevice.getMileage());
			itemMarker.put("GSMRate", mDevice.getGsmRate());
			itemMarker.put("GPSRate", mDevice.getGpsRate());
			itemMarker.put("PowerRate", "" + mDevice.getPowerRate());
			itemMarker.put("Direction", "" + mDevice.getDirect());
			String locateTime = mDevice.getLocateTime();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String text = "";
			// Parsed from yyyy-MM-dd HH:mm:ss and shown as MM/dd HH:mm. A ParseException jumps to
			// the catch, so no window is shown for this update.
			if (locateTime != null && !locateTime.equals("") && !locateTime.equals("null")) {
				Date date = format.parse(locateTime);
				text = new SimpleDateFormat("MM/dd HH:mm").format(date);
			}
			itemMarker.put("LocateTime", "" + text);
			itemMarker.put("StopTimeSpan", "" + mDevice.getStopTimeSpan());
			itemMarker.put("RunStatusName", "" + mDevice.getRunStatusName());
			// 车辆使用状态
			itemMarker.put("TerUseStatuse", "" + mDevice.getTerUseStatuse());
			windowInfoView = View.inflate(getActivity(), R.layout.baidumap_item_sheng_ji, null);
			windowInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			String battery = itemMarker.get("PowerRate");
			String signal = itemMarker.get("GSMRate");
			// 获取信号量和电池点量
			int signalNum = Integer.parseInt(signal);
			int batteryNum = Integer.parseInt(battery);
			RelativeLayout rl_content = (RelativeLayout) windowInfoView.findViewById(R.id.rl_content);
			RelativeLayout rl1 = (RelativeLayout) windowInfoView.findViewById(R.id.rl1);
			TextView tvStatus = (TextView) windowInfoView.findViewById(R.id.tv_map_item);
			TextView tvAddress = (TextView) windowInfoView.findViewById(R.id.tv5_map_item);
			ImageView ivBattery = (ImageView) windowInfoView.findViewById(R.id.iv_electricity);
			ImageView ivSignal = (ImageView) windowInfoView.findViewById(R.id.iv_signal);
			TextView tvLocateTime = (TextView) windowInfoView.findViewById(R.id.tv2_map_item);
			TextView tvCommTime = (TextView) windowInfoView.findViewById(R.id.tv_speed);
			tv_title_info = (TextView) windowInfoView.findViewById(R.id.tv_title);
			TextView mTvBigDipper = (TextView) windowInfoView.findViewById(R.id.tv_beidou);
			TextView mTvLocateType = (TextView) windowInfoView.findViewById(R.id.tv3_map_item);
			TextView mTvGPS = (TextView) windowInfoView.findViewById(R.id.tv_gps);
			TextView mTvLeft_three = (TextView) windowInfoView.findViewById(R.id.tv_left_three);
			TextView mTvRight_three = (TextView) windowInfoView.findViewById(R.id.tv_right_three);
			
			
			String locateType = itemMarker.get("LocateType");
			if (locateType != null) {
				mTvLocateType.setText(getActivity().getResources().getString(R.string.location_funaction_text) + locateType);
			}
			
			int direcType = 0;
			/**
    		 *根据设备的不同方向角度来更改车辆图标方向 
    		 */
    		if(itemMarker.get("Direction") != null){
    			// The heading is split into 45-degree sectors starting at 338: for example 100
    			// falls in 68 to 113 and gives 2, and 350 gives 0. Any value below 23, negatives
    			// included, also gives 0, so every int maps to a valid icon index.
    			int direct =Integer.valueOf(itemMarker.get("Direction"));
    			if(direct >= 338 || direct < 23){
    				direcType = 0;
    			}else if(direct >= 23 && direct <68){
    				direcType = 1;
    			}else if(direct >= 68 && direct <113){
    				direcType = 2;
    			}else if(direct >= 113 && direct <158){
    				direcType = 3;
    			}else if(direct >= 158 && direct <203){
    				direcType = 4;
    			}else if(direct >= 203 && direct <248){
    				direcType = 5;
    			}else if(direct >= 248 && direct <293){
    				direcType = 6;
    			}else if(direct >= 293 && direct <338){
    				direcType = 7;
    			}
    		
    		}

			if (itemMarker.get("TerName") != null && !itemMarker.get("TerName").equals("")) {
				tv_title_info.setText(itemMarker.get("TerName"));
				LogUtil.e("title-location-info", tv_title_info.getText());
			} else {
				tv_title_info.setText(itemMarker.get("ImeiNo"));
			}
			// For example a battery of 50 is above 40 but not above 75, so it shows battery3; 15
			// or below shows battery0.
			if (batteryNum > 75) {
				ivBattery.setImageResource(R.drawable.battery5);
			} else if (batteryNum > 40) {
				ivBattery.setImageResource(R.drawable.battery3);
			} else if (batteryNum > 15) {
				ivBattery.setImageResource(R.drawable.battery1);
			} else {
				ivBattery.setImageResource(R.drawable.battery0);
			}
			// For example a signal of 25 shows signal4, and 0 or below shows signal0.
			if (signalNum > 30) {
				ivSignal.setImageResource(R.drawable.signal5);
			} else if (signalNum > 20) {
				ivSignal.setImageResource(R.drawable.signal4);
			} else if (signalNum > 13) {
				ivSignal.setImageResource(R.drawable.signal3);
			} else if (signalNum > 6) {
				ivSignal.setImageResource(R.drawable.signal2);
			} else if (signalNum > 0) {
				ivSignal.setImageResource(R.drawable.signal1);
			} else {
				ivSignal.setImageResource(R.drawable.signal0);
			}

			// The first and last characters of the address are dropped: a 5-character string keeps
			// its middle 3, and a 2-character string leaves an empty address.
			if (itemMarker.get("Address") != null && itemMarker.get("Address").length() >= 2) {
				tvAddress.setText(getActivity().getResources().getString(R.string.address_text) + itemMarker.get("Address").substring(1, itemMarker.get("Address").length() - 1));
			}

			mTvGPS.setText(itemMarker.get("GPSRate"));
			if (itemMarker.get("Bigdipper") != null) {
				mTvBigDipper.setText(itemMarker.get("Bigdipper"));
			}
			tvLocateTime.setText(getActivity().getResources().getString(R.string.dingwei_time_text) + itemMarker.get("LocateTime"));
			mTvRight_three.setText(getActivity().getResources().getString(R.string.speed_text) + itemMarker.get("Rate") + "Km/h");
			tvCommTime.setText(getActivity().getResources().getString(R.string.tongxun_time_text) + itemMarker.get("LastCmdDt"));
			// Dwell time shows 0 when the status contains the moving text, "行驶" or "null"; a null
			// status becomes "null" through the +"" concatenation.
			if(((itemMarker.get("RunStatusName")+"")).contains(this.getResources().getString(R.string.moving)) || ((itemMarker.get("RunStatusName")+"")).contains("null") ||((itemMarker.get("RunStatusName")+"")).contains("行驶")){
				mTvLeft_three.setText(getActivity().getResources().getString(R.string.douliu_time_text) + "0");
			}else{
				String timeStr = "";				
				if((itemMarker.get("StopTimeSpan")+"").contains("秒")){
					// The text is cut just after the 分 character, so "5分30秒" becomes "5分". If 分 is
					// missing, indexOf gives -1 and the result is empty.
					timeStr = ((itemMarker.get("StopTimeSpan")+"").substring(0,(itemMarker.get("StopTimeSpan")+"").indexOf("分")+1));
				}else{
					timeStr = (itemMarker.get("StopTimeSpan")+"");
					if(timeStr.contains("Second")){
						// The first regex deletes, after each letter, the shortest run up to the
						// next digits or the end, and the second deletes digits followed by s or
						// S. So "12Minute30Second" becomes "12M30S" and then "12M".
						timeStr = timeStr.replaceAll("(?<=[a-zA-Z]).*?(?=(\\d+|$))", "");
						timeStr = timeStr.replaceAll("\\d+(s|S)", "");
					}
				}
				mTvLeft_three.setText(getActivity().getResources().getString(R.string.douliu_time_text) + timeStr);
			}
			String status = itemMarker.get("RunStatusName");
			if (status != null) {
				// Only run and stop, in any letter case, are renamed; any other status is shown as
				// given.
				if (status.equalsIgnoreCase("run")) {
					status = "Moving";
				} else if (status.equalsIgnoreCase("stop")) {
					status = "Static";
				}
				tvStatus.setText(getActivity().getResources().getString(R.string.device_status_text) + status);
			}
			// measure(0, 0) measures with an unspecified size. rl1 then gets the content height
			// plus 1.3 times the speed row, for example 200 + 40 + 12 = 252 px.
			rl_content.measure(0, 0);
			int height1 = rl_content.getMeasuredHeight();
			mTvRight_three.measure(0, 0);
			int height2 = mTvRight_three.getMeasuredHeight();
			RelativeLayout.LayoutParams rl1Params = (RelativeLayout.LayoutParams) rl1.getLayoutParams();
			rl1Params.height = (int) (height1 + height2 + height2 * 0.3);
			rl1.setLayoutParams(rl1Params);


			// In device mode without a fence it removes any circle and moves to the device as
			// isMoveCamera allows. With a fence it redraws the circle and fits the camera to the
			// radius instead.
			if (isCarLoc) {
				if(!isDrawFenceCircle){
					mMapMethod.deleteFence();
					esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_graw));
					esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_graw));
					
					mMapMethod.showWindowAndMoveCamera(mDevice, isMoveCamera, windowInfoView,icon[direcType]);
				}else{
					drawCircle(false);
					mMapMethod.showWindowAndMoveCamera(mDevice, false, windowInfoView,icon[direcType]);
					mMapMethod.moveFenceCamera((int)oneKeyFenceMeter, true, isMoveCamera);
				}
			} else {
				// In own-location mode the window never moves the camera; moveCamera does that
				// afterwards.
				if(!isDrawFenceCircle){
					mMapMethod.deleteFence();
					esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_graw));
					esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_graw));
					
				}else{
					drawCircle(false);
				}
				mMapMethod.showWindowAndMoveCamera(mDevice, false, windowInfoView,icon[direcType]);
				mMapMethod.moveCamera(true, isMoveCamera);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after success and after a caught exception alike, so the real-time click is
		// re-enabled either way.
		isRealTimeClickEnable = true;
		if(isPositionDevice){
			mResumeTime=System.currentTimeMillis();
		}
	}

	/**
	 * 绘制一键围栏圆圈
	 * @param isFirst 传给地图绘制方法的标志
	 */
	public void drawCircle(boolean isFirst) {
		// The radius is cut to an int, and setting the flag makes the next fence-button click ask
		// to delete.
		mMapMethod.drawOneKeyFenceCircle((int) oneKeyFenceMeter, isFirst);
		isDrawFenceCircle = true;
	}
}
