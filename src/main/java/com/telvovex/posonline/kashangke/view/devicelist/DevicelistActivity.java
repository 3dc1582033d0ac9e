/*
 * Shows a paged device list for the signed-in user and lets the user pick one device to work with.
 * The fields pageIndex, sortField, sortWay, condition and agentId describe the current query;
 * sort, filter, search, refresh, load-more and agent choices change them and then start a
 * MyAsyncTask, which reads them in the background and merges the result into mDatas. Each fetched
 * list is written to DeviceListDao with a timestamp, so a reopen within 30 seconds shows the cache
 * instead of fetching. finish() saves the query state, and initNativeData restores it. Picking a
 * device copies it into MyApplication statics and SharedPreferences before the activity closes.
 */
package com.telvovex.posonline.kashangke.view.devicelist;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.adapter.DeviceAdapter;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.biz.DeviceListBiz;
import com.telvovex.posonline.kashangke.biz.MultiInterfaceBiz;
import com.telvovex.posonline.kashangke.custom.EduSohoIconView;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.custom.RefreshLayout;
import com.telvovex.posonline.kashangke.custom.slidelistview.SlideListView;
import com.telvovex.posonline.kashangke.dao.devicelist.DeviceListDao;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.ScreenUtil;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.location.MainLocationServerFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 设备列表界面
public class DevicelistActivity extends BaseActivity {

	/**
	 * Created on the first request and reused; dismissed and nulled in onDestroy.
	 */
	private LoadingDialog mDialog;
	/**
	 * Backing list shared with mAdapter. It is changed in place and followed by
	 * notifyDataSetChanged, so the adapter keeps the same reference.
	 */
	private List<Device> mDatas = new ArrayList<Device>();
	private SlideListView mLv;
	private DeviceAdapter mAdapter;
	private boolean isDestroy = false;
	/**
	 * Starts at 1. Load-more raises it by one, and a failed load-more lowers it again.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	/**
	 * The default sort key, also restored by the popup's first entry and by mHandler.
	 */
	private String sortField = "VirSortField";
	private String sortWay = "";
	private String condition = ""; // 查询条件

    /**
     * Empty until an agent is chosen in the side dialog; after that it is sent with every later
     * request.
     */
    private String agentId = "";
	/**
	 * True only while a load-more page is in flight; onPostExecute then appends instead of
	 * replacing and resets it to false.
	 */
	private boolean isLoadMore = false;
	/**
	 * Index into the three popup labels built in initData: 0 default, 1 name, 2 time.
	 */
	private int mPopupPosition = 0; // 排序弹出框的值
	/**
	 * Cache lifetime in milliseconds (30 s) compared against the saved "listDeviceTime".
	 */
	private long mRequestTime = 30 * 1000;
	private TextView tv_return;
	private RelativeLayout rl_sort;
	private TextView tv_sort;
	private EditText et_search;
	private RelativeLayout rl_search;
	private RelativeLayout rl_attention;
	private PopupWindow mPopWindow;
	private RelativeLayout rl_drive;
	private RelativeLayout rl_stop;
	private RelativeLayout rl_offline;
	private RelativeLayout rl_unuse;
	private TextView tv_title;
	private EduSohoIconView tv_bangding;
	private TextView tv_dailishang;
	private ListView mPopLv;
	/**
	 * False when the currently selected terId is absent from the last fetched list; the return
	 * button then refuses to leave while the list has devices.
	 */
	private boolean isStillExist = true;
	private RefreshLayout srl_refresh;
	/**
	 * Shared by every MyAsyncTask; created lazily in the task constructor and cancelled in
	 * onDestroy.
	 */
	private HttpUtil http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicelist);

		// Must exist before initData reads the cache.
		mDeviceListDao = new DeviceListDao(this);

		// Views first, then data (which sets adapters on mLv and mPopLv), then listeners (which
		// need mAdapter and mPopLv to exist).
		initView();
		initData();

		initListen();
	}

	private void initView() {
		RelativeLayout head = (RelativeLayout) findViewById(R.id.head);
		// 兼容android4.4状态栏
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Below KitKat the header gets a fixed 48dp height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) head.getLayoutParams();
			params.height = DensityUtil.dip2px(this, 48);
			head.setLayoutParams(params);
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.car_list));
		findViewById(R.id.tv_clear).setVisibility(View.GONE);
		tv_return = (TextView) findViewById(R.id.tv_return);
		rl_sort = (RelativeLayout) findViewById(R.id.rl_sort);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		et_search = (EditText) findViewById(R.id.et_search);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_attention = (RelativeLayout) findViewById(R.id.rl_attention);
		rl_drive = (RelativeLayout) findViewById(R.id.rl_drive);
		rl_stop = (RelativeLayout) findViewById(R.id.rl_stop);
		rl_offline = (RelativeLayout) findViewById(R.id.rl_offline);
		rl_unuse = (RelativeLayout) findViewById(R.id.rl_unuse);
		tv_dailishang = (TextView) findViewById(R.id.tv_dailishang);
		tv_dailishang.setVisibility(View.VISIBLE);
		tv_bangding = (EduSohoIconView)findViewById(R.id.tv_bangding);

		mLv = (SlideListView) findViewById(R.id.lv);
		View headview = View.inflate(this, R.layout.slistview_head, null);
		// With a header view added, list row 0 is the header, so the item click handler uses the
		// id and ignores -1.
		mLv.addHeaderView(headview);
		srl_refresh = (RefreshLayout) findViewById(R.id.srf_refresh);
		srl_refresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue,
				R.color.refresh);
	}

	private void initNativeData() {
		// Reads the JSON that finish() stored under the key userId + "-deviceListRequestData", for
		// example "12-deviceListRequestData".
		String deviceString = SPUtils.getString(this, MyApplication.userId + "-deviceListRequestData", "");
		if (!TextUtils.isEmpty(deviceString)) {
			try {
				JSONObject jsonObject = new JSONObject(deviceString);

				jsonObject.optString("userId");
				// optInt and optString return 0 and "" for missing keys, so a partial record falls
				// back to those values.
				pageIndex = jsonObject.optInt("pageIndex");
				jsonObject.optInt("mSelectedIndex");
				jsonObject.optString("mCurrentTypeString");
				condition = jsonObject.optString("condition");
				String sortText = jsonObject.optString("sortText");
				mPopupPosition = jsonObject.optInt("mPopupPosition");

				sortField = jsonObject.optString("sortField");
				sortWay = jsonObject.optString("sortWay");

				// This label is overwritten right after by initData with the localized popup text
				// at mPopupPosition.
				tv_sort.setText(sortText);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the sort popup and the adapter, then chooses between a network fetch and restoring
	 * the cached list and query.
	 */
	private void initData() {
		mPopLv = new ListView(DevicelistActivity.this);
		mPopLv.setDividerHeight(0);
		mPopLv.setEnabled(true);
		ArrayList<String> popDatas = new ArrayList<String>();
		String normal = getResources().getString(R.string.default_sort);
		String name = getResources().getString(R.string.name_sort);
		String time = getResources().getString(R.string.time_sort);
		popDatas.add(normal);
		popDatas.add(name);
		popDatas.add(time);
		// 设置弹出窗口
		mPopLv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_device_pop, popDatas));

		mAdapter = new DeviceAdapter(this, mDatas);
		mLv.setAdapter(mAdapter);

		// 取本地数据
		ArrayList<Device> nativeData = mDeviceListDao.getObject(Integer.valueOf(MyApplication.userId));
		// 本地有缓存的并且刷新记录时间在30秒内就不需要联网请求
		if (nativeData == null || nativeData.size() == 0
				|| System.currentTimeMillis() - SPUtils.getLong(DevicelistActivity.this, "listDeviceTime", 0L) > mRequestTime) {
			mScrollCount = 0;
			pageIndex = 1;
			// Fetch path, taken when the cache is empty or stale. For example, a save at 100000 ms
			// and a time of 135000 ms give a gap of 35000, which is above 30000, so it fetches
			// page 1 with the default query and no scroll restore.
			new MyAsyncTask(null).execute();

		} else {
			// Fresh cache: restore the saved query instead of fetching.
			initNativeData();
			tv_sort.setText(popDatas.get(mPopupPosition));
		}

		// Cached rows are shown right away on both paths; a fetch started above replaces them when
		// it completes.
		if (nativeData != null && nativeData.size() > 0) {
			mDatas.addAll(nativeData);
			mAdapter.notifyDataSetChanged();
			// mScrollCount is static and is saved in onDestroy, so it carries the last scroll
			// position across activity instances.
			if (mScrollCount != 0) {
				mLv.setSelection(mScrollCount);
			}
		}
	}

	/**
	 * Called when the list is pulled up for more rows.
	 */
	private void refreshLvFootState() {
		// A request is already running, so only the footer indicator is stopped.
		if (isLoading) {
			srl_refresh.setLoading(false);
			return;
		} else if (mDatas.size() != 0 && mDatas.size() < mDatas.get(0).getTotalItems()) {
			pageIndex++;
			isLoadMore = true;
			new MyAsyncTask(null).execute();
		} else {
			// Also reached when the list is empty.
			srl_refresh.setNoMoreData();
		}
	}

	/**
	 * 点击事件
	 */
	private void initListen() {
		srl_refresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				refreshLvFootState();
			}
		});

		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// isLoadMore stays false, so the result replaces the list.
				pageIndex = 1;
				new MyAsyncTask(null).execute();
			}
		});

		mPopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					tv_sort.setText(getResources().getString(R.string.default_sort));
					// Each choice sets the sort key and direction; only the time sort is
					// descending.
					sortField = "VirSortField";
					sortWay = "";
					mPopupPosition = 0;
					new MyAsyncTask(null).execute();
				} else if (position == 1) {
					tv_sort.setText(getResources().getString(R.string.name_sort));
					sortField = "TerName";
					sortWay = "";
					mPopupPosition = 1;
					new MyAsyncTask(null).execute();
				} else {
					tv_sort.setText(getResources().getString(R.string.time_sort));
					sortField = "LastComTime";
					sortWay = "DESC";
					mPopupPosition = 2;
					new MyAsyncTask(null).execute();
				}

				// Nulled so that showPopwindow builds a new PopupWindow next time.
				mPopWindow.dismiss();
				mPopWindow = null;
			}
		});

		// 代理商按钮只对代理商角色显示
		if(getPackageName().startsWith("com.tcl.yunlu.baid")){
			tv_dailishang.setVisibility(View.GONE);
		}else{
			// Outside that package prefix, the agent button is shown only when the saved role is
			// "agent".
			String userRole = SPUtils.getString(getApplicationContext(), "user_role", "");
			if(userRole.equals("agent")){
				tv_dailishang.setVisibility(View.VISIBLE);
			}else{
				tv_dailishang.setVisibility(View.GONE);
			}
		}

		tv_dailishang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getWindow().findViewById(android.R.id.content);
				int width = view.getWidth();
				int height = view.getHeight();
				// Dialog width is half the screen width plus 80 px; its height is the content
				// height minus 25dp.
				int dialogWidth = new ScreenUtil(DevicelistActivity.this).getScreenWidth() / 2 + 80;
				int dialogHeight = height - DensityUtil.dip2px(DevicelistActivity.this,25);
				if(contactDialog == null){
					// Built once and reused. It gets mHandler, which expects msg.obj to be a
					// String[] holding an agent id and a title.
					contactDialog = new RightLayoutDialog(DevicelistActivity.this,mHandler);
				}

				contactDialog.show(dialogWidth,dialogHeight);
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DevicelistActivity.this, MainActivity.class);
				// The header row reports id -1 and is ignored; other ids are used as indexes into
				// mDatas.
				if (id == -1) {
					return;
				} else {
					intent.putExtra("Device", mDatas.get((int) id));
					MyApplication.terId = mDatas.get((int) id).getTerId();
					MyApplication.imeiNumber = mDatas.get((int) id).getImeiNo();
					// The names are trimmed before they are stored, because some device names
					// begin with tab or similar characters.
					MyApplication.terName = mDatas.get((int) id).getTerName().trim(); // trim()用来去掉制表符等默认字符,在有些设备名前面有
					MyApplication.terTypeName = mDatas.get((int) id).getTerTypeName().trim();
					MyApplication.ownerId = mDatas.get((int) id).getOwnerId();
					MyApplication.classId = mDatas.get((int) id).getClassId();
				}
				// 保存当前被选设备信息到SharedPreferences
				SPUtils.putString(DevicelistActivity.this, "IMEI_NUMBER", MyApplication.imeiNumber);
				SPUtils.putString(DevicelistActivity.this, "TER_ID", MyApplication.terId + "");
				SPUtils.putString(DevicelistActivity.this, "TER_NAME", MyApplication.terName);
				SPUtils.putString(DevicelistActivity.this, "TER_TYPE_NAME", MyApplication.terTypeName);
				SPUtils.putString(DevicelistActivity.this, "TER_owner_Id", MyApplication.ownerId);
				SPUtils.putString(DevicelistActivity.this, "TER_class_Id", MyApplication.classId);

				MyApplication.isDeviceListClick = true;
				MainLocationServerFragment.isPositionDevice = true;
				MultiInterfaceBiz.startActivityForDevice();
				// finish() also saves the current query state for the next opening.
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			}
		});

		// 关注
		mAdapter.setOnIsClickListener(new DeviceAdapter.OnIsClickListen() {

			@Override
			public void isClick(boolean isClose) {
				// true only closes the open slide row; false reloads the list with the current
				// query.
				if (isClose) {
					mLv.closeDirect();
				} else {
					new MyAsyncTask(null).execute();
				}
			}
		});

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset for every button, including return and the sort toggle, so the next
				// request starts at page 1.
				pageIndex = 1;
				switch (v.getId()) {
				case R.id.tv_return:
					if (!isStillExist && mDatas.size() > 0) {
						MyToast.makeText(R.string.devicelist_please_select_device);
					} else {
						DevicelistActivity.this.finish();
						overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
					}
					break;
				case R.id.rl_sort:
					// 排序弹出框
					if (mPopWindow != null && mPopWindow.isShowing()) {
						mPopWindow.dismiss();
						mPopWindow = null;
					} else {
						showPopwindow();
					}

					break;
				case R.id.rl_search:
					// 单引号转义,避免搜索内容改变查询条件
					String condiString = et_search.getText().toString().replace("'", "''");
					condition = "And ( TerName like '%" + condiString + "%' or IMEI like '%" + condiString + "%' )";
					try {
						// If encoding throws, the raw condition stays in place and is sent as is.
						condition = URLEncoder.encode(condition, "utf-8");
						closeKeyboard();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_attention:
					condition = " And IsAttent > 0";
					// The attention filter alone passes a prepared JSON object to the task; every
					// other request passes null.
					JSONObject object = new JSONObject();
					try {
						object.put("pageIndex", pageIndex);
						object.put("pageSize", pageSize);
						object.put("sortField", sortField);
						object.put("condition", condition);
						object.put("sortWay", "");
						object.put("account", MyApplication.userName);
						// The stored password is sent as its MD5 digest.
						object.put("password", Md5Utils.encode(MyApplication.passWord));
						condition = URLEncoder.encode(condition, "utf-8"); // 之后的刷新、加载更多、排序用 GET
					} catch (Exception e) {
						e.printStackTrace();
					}
					new MyAsyncTask(object).execute();
					break;
				case R.id.rl_drive:
					// These status filters are kept in already URL-encoded form, so they are not
					// encoded again.
					condition = "%20AND%20RunStatus%20%3D1";
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_stop:
					condition = "%20AND%20RunStatus%20%3D2";
					new MyAsyncTask(null).execute();
					break;
				case R.id.rl_offline:
					condition = "%20AND%20RunStatus%20%3D3";
					new MyAsyncTask(null).execute();
					break;

				case R.id.rl_unuse:
					condition = "%20AND%20RunStatus%20%3D9";
					new MyAsyncTask(null).execute();
					break;
				default:
					break;
				}
			}
		};

		tv_return.setOnClickListener(onClickListener);
		rl_sort.setOnClickListener(onClickListener);
		rl_search.setOnClickListener(onClickListener);
		rl_attention.setOnClickListener(onClickListener);
		rl_drive.setOnClickListener(onClickListener);
		rl_stop.setOnClickListener(onClickListener);
		rl_offline.setOnClickListener(onClickListener);
		rl_unuse.setOnClickListener(onClickListener);
	}
	protected RightLayoutDialog contactDialog;

	private void showPopwindow() {

		if (mPopWindow == null)
			mPopWindow = new PopupWindow(mPopLv, DensityUtil.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setOutsideTouchable(true);
		// The background is set so that outside touches can close the popup.
		mPopWindow.setBackgroundDrawable(new ColorDrawable());
		mPopWindow.showAsDropDown(rl_sort);
	}

	/**
	 * Saves the query state and sort label before closing, so initNativeData can restore them. The
	 * condition is saved in its encoded form.
	 */
	@Override
	public void finish() {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", MyApplication.userId);
			object.put("pageIndex", pageIndex);
			object.put("condition", condition);
			object.put("sortText", tv_sort.getText().toString());
			object.put("mPopupPosition", mPopupPosition);
			object.put("sortField", sortField);
			object.put("sortWay", sortWay);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SPUtils.putString(this, MyApplication.userId + "-deviceListRequestData", object.toString());
		super.finish();
	}
	@Override
	public void onDestroy() {
		// Set first so that a task finishing later skips updating the list and does not show the
		// dialog.
		isDestroy = true;
		// Saved to the static field so the next instance can scroll back to the same row.
		mScrollCount = mLv.getFirstVisiblePosition();
		if(contactDialog!=null){
			contactDialog.mHttpUtil.cancelAllRequest();
			contactDialog.hide();
		}

		if(http!=null){
			// 取消请求
			http.cancleHttpRequest();
		}
		LogUtil.e("mDialog", "dismiss");
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

	private DeviceListDao mDeviceListDao; // 设备列表的dao

	/**
	 * Static, so the value outlives this activity instance.
	 */
	private static int mScrollCount;

	private class MyAsyncTask extends AsyncTask<String, String, Object> {

		private DeviceListBiz mDeviceBiz = new DeviceListBiz();
		private JSONObject mObject;

		public MyAsyncTask(JSONObject object) {
			// Uses the application context, so the shared client does not hold on to this
			// activity.
			if(http==null){
				http = new HttpUtil(DevicelistActivity.this.getApplicationContext());
			}
			this.mObject = object;
		}

		@Override
		protected void onPreExecute() {
			// 请求是判断网络情况
			new NetworkUtil().checkNetworkState(DevicelistActivity.this);
			// After destruction the request still runs, but no dialog is shown.
			if (!isDestroy) {
				// 显示进度条
				if (mDialog == null) {
					mDialog = new LoadingDialog(DevicelistActivity.this);
				}
				// 如果是上拉加载更多就不显示对话框
				if (!isLoadMore) {
					// If the dialog is already showing, it is dismissed and shown again.
					if (mDialog.isShow()) {
						mDialog.dismiss();
					}
					mDialog.show();
				}
			}
			// Blocks load-more in refreshLvFootState until onPostExecute clears it.
			isLoading = true;
		}

		@Override
		protected Object doInBackground(String... params) {
			// The query fields are read here, on the worker thread, when the task runs rather than
			// when it was created.
			return mDeviceBiz.getDeviceList(http,
						mObject, pageIndex, pageSize, sortField, sortWay, condition, agentId);
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
                @SuppressWarnings("unchecked")
                List<Device> obj = (List<Device>) result;
                if (obj != null && !isDestroy) {
                    // 如果是上拉加载更多就不清空集合数据，直接添加
                    if (!isLoadMore || pageIndex == 1) {
                        mDatas.clear();
                    }
                    mDatas.addAll(obj);
                    // 保存数据到数据库中
                    mDeviceListDao.insertObject((ArrayList<Device>) mDatas, Integer.valueOf(MyApplication.userId));
                    // 记录刷新记录时间
                    SPUtils.putLong(DevicelistActivity.this, "listDeviceTime", System.currentTimeMillis());
                    mAdapter.notifyDataSetChanged();
                    // Rechecks whether the device held in MyApplication.terId is still in the
                    // list.
                    isStillExist = false;
                    for (Device device : mDatas) {
                        if (device.getTerId() == MyApplication.terId) {
                            isStillExist = true;
                        }
                    }

                    // When the list comes back empty, the global selection and its saved
                    // preferences are cleared.
                    if (!isStillExist && mDatas.size() <= 0) {
                        MyApplication.terId = 0;
                        MyApplication.imeiNumber = "";
                        MyApplication.terName = "";
                        MyApplication.terTypeName = "";
                        MyApplication.ownerId = "";
                        MyApplication.classId = "";

                        SPUtils.putString(DevicelistActivity.this, "IMEI_NUMBER", "");
                        SPUtils.putString(DevicelistActivity.this, "TER_ID", "");
                        SPUtils.putString(DevicelistActivity.this, "TER_NAME", "");
                        SPUtils.putString(DevicelistActivity.this, "TER_TYPE_NAME", "");
                        SPUtils.putString(DevicelistActivity.this, "TER_owner_Id", "");
                        SPUtils.putString(DevicelistActivity.this, "TER_class_Id", "");

                        MyApplication.isDeviceListClick = true;
                        MainLocationServerFragment.isPositionDevice = true;
                    }
                }
                // 加载更多失败时取不到设备（见 ListDeviceParse）：页码退回，下次重新取这一页
                if (isLoadMore && (obj == null || obj.isEmpty())) {
                    // Example: a failed load of page 3 sets pageIndex back to 2, so the next pull
                    // asks for page 3 again.
                    pageIndex--;
                }
                isLoadMore = false;
            } catch (Exception e) {
				// A failed cast or any error during the update ends up here, and the spinners
				// below are still reset.
				e.printStackTrace();

                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

			// Always runs, so both the pull-to-refresh and the footer indicators stop whatever the
			// result.
			srl_refresh.setRefreshing(false);
			srl_refresh.setLoading(false);

			if (mDialog != null) {
				mDialog.dismiss();
			}
			// Lets the next load-more start.
			isLoading = false;
		}
	}

	private boolean isLoading;

	/**
	 * Receives the agent choice from RightLayoutDialog and reloads page 1 for that agent.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Sort and filter go back to their defaults; the sort label and mPopupPosition are
			// left as they were.
			pageIndex = 1;
			sortField = "VirSortField";
			sortWay = "";
			condition = "";
			// values[0] is the agent id used in later requests, and values[1] becomes the screen
			// title.
			String[] values = (String[]) msg.obj;
			agentId = values[0];
			tv_title.setText(values[1]);
			new MyAsyncTask(null).execute();

		}
	};
}
