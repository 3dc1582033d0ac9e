/*
 * A device-control screen that shows three tabs over one ListView: two-option switch commands,
 * other orders, and settings, each backed by its own adapter and list. MyTask fetches the
 * terminal's command list on a worker thread and sorts each command into one of three temporary
 * lists. It refreshes matching icons in MyApplication's home list, prunes icons whose command is
 * gone, and broadcasts "wkel_addHomeIcon". Back on the main thread it swaps the temporary lists
 * into the adapter lists and hides empty tabs. A refresh starts when the view is created, on a
 * swipe, or through the static MainInterface.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.device;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.adapter.OnoffAdapter;
import com.telvovex.posonline.kashangke.adapter.OrderAdapter;
import com.telvovex.posonline.kashangke.adapter.SettingAdapter;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.biz.DeviceOrderBiz;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.DeviceOrder;
import com.telvovex.posonline.kashangke.entity.HomeIcon;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainDeviceManagerFragment extends Fragment {

	private View view;
	private LinearLayout ll_onoff,ll_order,ll_setting;//分类
	private RelativeLayout rl_onoff,rl_order,rl_setting;
	private ListView mLv;
	private OnoffAdapter onoffAdapter;
	private OrderAdapter orderAdapter;
	private SettingAdapter settingAdapter;
	private BaseAdapter mBaseAdapter;
	private ArrayList<DeviceOrder> mOnOffList = new ArrayList<>();
	private ArrayList<DeviceOrder> mOrderList = new ArrayList<>();
	private ArrayList<DeviceOrder> mParmsList = new ArrayList<>();
	private SwipeRefreshLayout srl_refresh;
	/**
	 * Static so the static MainInterface can reach the current fragment's listener. It is nulled
	 * in onDestroyView, which makes later calls do nothing.
	 */
	private static Button btnRefresh;//用来传递事件  主界面刷新
	private HttpUtil mHttpUtil;
	public TextView tv_title;
	private TextView tv_if_no_data;
	/**
	 * Set once the view is destroyed; MyTask.onPreExecute then skips showing the loading dialog.
	 */
	private boolean isDestroy =false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_device_manager, null);
		mHttpUtil = new HttpUtil(MyApplication.context);
		// initView must run first: it finds the views and creates btnRefresh, which initData and
		// initListen use.
		initView();
		initData();
		initListen();
		return view;
	}
	private void initView() {
		RelativeLayout head = (RelativeLayout)view.findViewById(R.id.head);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//4.4以下固定标题栏高度
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) head.getLayoutParams();
	    	params.height = DensityUtil.dip2px(getActivity(),48);
	    	head.setLayoutParams(params);
        }
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		// Registers the title in the shared MyApplication.tvList. The delayed runnable writes
		// terName into every registered view, adding the current-device prefix only for the view
		// with id tv_device_name. It leaves all of them unchanged while terName is null.
		MyApplication.tvList.add(tv_title);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < MyApplication.tvList.size(); i++) {
					if (MyApplication.tvList.get(i).getId() != R.id.tv_device_name) {
						if (MyApplication.terName != null) {
							MyApplication.tvList.get(i).setText(MyApplication.terName+ "");
						}
					} else {
						if (MyApplication.terName != null) {
							MyApplication.tvList.get(i).setText(getResources().getString(R.string.current_device_text)+MyApplication.terName);
						}
					}

				}
				LogUtil.e("title-manager", MyApplication.terName);
			}
		 }, 10);
		tv_if_no_data = (TextView)view.findViewById(R.id.tv_if_no_data);
		ll_onoff = (LinearLayout)view.findViewById(R.id.ll_onoff);
		ll_order = (LinearLayout)view.findViewById(R.id.ll_order);
		ll_setting = (LinearLayout)view.findViewById(R.id.ll_setting);
		rl_onoff = (RelativeLayout)view.findViewById(R.id.rl_onoff);
		rl_order = (RelativeLayout)view.findViewById(R.id.rl_order);
		rl_setting = (RelativeLayout)view.findViewById(R.id.rl_setting);
		mLv=(ListView) view.findViewById(R.id.lv);
		View mHead = View.inflate(getActivity(), R.layout.listview_head, null);
		mLv.addHeaderView(mHead);
		srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srf_refresh);
		srl_refresh.setColorSchemeResources(R.color.main_light_blue, R.color
				.refresh, R.color.main_light_blue, R.color.refresh);
		// Never added to the layout; it exists only as a click target that MainInterface can
		// trigger.
		btnRefresh = new Button(getActivity());
	}
	/**
	 * 数据初始化
	 */
	private void initData() {
		onoffAdapter=new OnoffAdapter(getActivity(), mOnOffList,mHttpUtil);
		orderAdapter = new OrderAdapter(getActivity(), mOrderList,mHttpUtil);
		settingAdapter=new SettingAdapter(getActivity(), mParmsList,mHttpUtil);
		mLv.setAdapter(onoffAdapter);//默认显示开关界面
		mBaseAdapter = onoffAdapter;
		// The first fetch runs during view creation, after all three adapters exist, so
		// onPostExecute can notify each of them.
		new MyTask().execute();
	}
	@Override
	public void onDestroyView() {
		btnRefresh = null;
		isDestroy = true;
		super.onDestroyView();
		
	}
	/**
	 * 判断adapter.size是否大于0
	 */
	private void checkSizeAndShowTextView(){
		if(onoffAdapter.getCount()<1){
			if(rl_onoff.getVisibility()==View.VISIBLE){
				rl_onoff.setVisibility(View.GONE);
				ll_order.performClick();
			}
		}else{
			rl_onoff.setVisibility(View.VISIBLE);
		}
		if(orderAdapter.getCount()<1){
			if(rl_order.getVisibility()==View.VISIBLE){
				rl_order.setVisibility(View.GONE);
				ll_setting.performClick();
			}
		}else{
			rl_order.setVisibility(View.VISIBLE);
		}
		if(settingAdapter.getCount()<1){
			if(rl_setting.getVisibility()==View.VISIBLE){
				rl_setting.setVisibility(View.GONE);
			}
		}else{
			rl_setting.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 触发刷新
	 */
	public static void MainInterface(){
		if (btnRefresh != null) {
			btnRefresh.performClick();
		}
	}
	private void initListen() {
		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new MyTask().execute();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new MyTask().execute();
			}
		});
		View.OnClickListener click=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each branch sets its adapter first, because the size check that follows may
				// click another tab and replace it.
				switch (v.getId()) {
				case R.id.ll_onoff:
					mLv.setAdapter(onoffAdapter);
					checkSizeAndShowTextView();
					ll_onoff.setBackgroundResource(R.drawable.shape_switch_on);
					ll_order.setBackgroundResource(R.drawable.shape_switch_off);
					ll_setting.setBackgroundResource(R.drawable.shape_switch_off);
					break;
				case R.id.ll_order:
					mLv.setAdapter(orderAdapter);
					checkSizeAndShowTextView();
					ll_onoff.setBackgroundResource(R.drawable.shape_switch_off);
					ll_order.setBackgroundResource(R.drawable.shape_switch_on);
					ll_setting.setBackgroundResource(R.drawable.shape_switch_off);
					break;
				case R.id.ll_setting:
					mLv.setAdapter(settingAdapter);
					checkSizeAndShowTextView();
					ll_onoff.setBackgroundResource(R.drawable.shape_switch_off);
					ll_order.setBackgroundResource(R.drawable.shape_switch_off);
					ll_setting.setBackgroundResource(R.drawable.shape_switch_on);
					break;
	
				default:
					break;
				}
			}
		};
		ll_onoff.setOnClickListener(click);
		ll_order.setOnClickListener(click);
		ll_setting.setOnClickListener(click);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mHttpUtil!=null){
			// Cancels requests still running through mHttpUtil when the fragment goes away.
			mHttpUtil.cancleHttpRequest();
		}
	}
	/**
	 * 刷新ListView
	 */
	public void refreshListView(){
		if(this.onoffAdapter!=null){
			this.onoffAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 网络请求获取
	 */
	private class MyTask extends AsyncTask<String, String, String>{
		private LoadingDialog	mDialog;
		private ArrayList<DeviceOrder> mTempOnOffList = new ArrayList<>();
		private ArrayList<DeviceOrder>  mTempParmsList = new ArrayList<>();
		private ArrayList<DeviceOrder>  mTempOrderList = new ArrayList<>();
		@Override
		protected void onPreExecute() {
			NetworkUtil networkUtil = new NetworkUtil();
			networkUtil.checkNetworkState(getActivity());
			if (!isDestroy) {
				// Each execute uses a new MyTask, so every run creates and shows its own dialog.
				if(mDialog==null){
					mDialog = new LoadingDialog(getActivity());
				}
				mDialog.show();
				
				if(mHttpUtil ==null){
					mHttpUtil = new HttpUtil(MyApplication.context);
				}
			}
			
			
		}
		@Override
		protected String doInBackground(String... params) {
				try {
					// The password goes through Md5Utils.encode before being appended. A request,
					// parse or missing-key failure lands in the catch and returns null, which
					// onPostExecute treats as a failed refresh.
					String url = "order/getlist?terid=" + MyApplication.terId + "&account=" + MyApplication.userName + "&password="+Md5Utils.encode(MyApplication.passWord);
					String str_result = mHttpUtil.executeVolley("get", url,null);
					JSONArray orders = new JSONArray(str_result);
					// Collects every returned command, whatever its tab, to decide which home
					// icons still exist.
					List<DeviceOrder> currentList = new ArrayList<>();//当前终端命令集
					for (int num = 0; num < orders.length(); num++) {
						JSONObject jsonObject = orders.getJSONObject(num);
						DeviceOrder dorder = new DeviceOrder();
						dorder.DefaultValue = jsonObject.getString("DefaultValue");
						dorder.HelpText = jsonObject.getString("HelpText");
						dorder.Description = jsonObject.getString("Description");
						dorder.OptionLabels = jsonObject.getString("OptionLabels");
						dorder.OrderCode = jsonObject.getString("OrderCode");
						dorder.OrderValue = jsonObject.getString("OrderValue");
						currentList.add(dorder);
						String controlType = jsonObject.getString("ControlType");
						String ordertype = jsonObject.getString("OrderType");
						String[] optionValues=jsonObject.getString("OptionValues").split(",");
						// Sorting rules: a radio control with exactly two option values, such as
						// "0,1", is a switch, unless its code maps to 1072, in which case it goes
						// to settings. Any other command goes to settings when OrderType is "0" or
						// its code maps to 1072, and to orders otherwise. A radio with three
						// values therefore falls through to the OrderType check.
						if (controlType.equals("radio")&& optionValues.length == 2) {
							if (!DeviceOrderBiz.paserOrderCodeToInt(dorder.OrderCode).equals("1072")) {
								mTempOnOffList.add(dorder);
								ArrayList<HomeIcon> homeList = MyApplication.getHomeList();
								for (int i=0;i<homeList.size();i++) {
									HomeIcon icon = homeList.get(i);
									// An icon with no order makes the comparison throw, and the
									// empty catch skips that icon.
									try {
										if (dorder.OrderCode.equals(icon.getOrder().OrderCode)) {
											HomeIcon homeIcon = new HomeIcon();
											// A switch that already has a home icon is passed to
											// MyApplication.addHomeList again as a type-100 icon
											// carrying the freshly fetched command.
											homeIcon.setTypeID(100);
											homeIcon.setOrder(dorder);
											MyApplication.addHomeList(homeIcon,true);
											break;
										}
									}catch (Exception e){

									}
								}
							}else {
								mTempParmsList.add(dorder);
							}
							continue;
						}
						if(ordertype.equals("0") || DeviceOrderBiz.paserOrderCodeToInt(dorder.OrderCode).equals("1072")){
							mTempParmsList.add(dorder);
							continue;
						}else{
							mTempOrderList.add(dorder);
							continue;
						}
					}
					// Pruning runs only when the server returned at least one command, so an empty
					// response leaves the home list as it is. Icons without an order are always
					// kept.
					if (currentList.size() > 0) {//如果主页有命令，但是改命令已经不存在，则从主页移除
						for (int i = 0; i < MyApplication.getHomeList().size(); i++) {
							HomeIcon homeicon = MyApplication.getHomeList().get(i);
							if (homeicon.getOrder()!=null) {
								boolean isHas=false;
								for (int j = 0; j < currentList.size(); j++) {
									if(currentList.get(j).OrderCode.equals(homeicon.getOrder().OrderCode)){
										isHas=true;
										break;
									}
								}
								if (!isHas) {
									MyApplication.getHomeList().remove(i);
									// Steps back one index because remove shifts the next icon
									// into slot i, which would otherwise be skipped.
									i=i-1;
								}
							}
						}
						Intent intent_addhomeicon = new Intent("wkel_addHomeIcon");
						getActivity().sendBroadcast(intent_addhomeicon);
					}
				return "ok";
				} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. The lists are cleared before refilling, so if the request
			// failed before any command was sorted, all three tabs become empty and are then
			// hidden.
			try {
				mOnOffList.clear();
				mParmsList.clear();
				mOrderList.clear();
				mOnOffList.addAll(mTempOnOffList);//此时才将数据全部放入Adapter
				mParmsList.addAll(mTempParmsList);
				mOrderList.addAll(mTempOrderList);
				onoffAdapter.notifyDataSetChanged();
				orderAdapter.notifyDataSetChanged();
				settingAdapter.notifyDataSetChanged();
				checkSizeAndShowTextView();
				// The disconnect toast appears only for a failed fetch while a terminal id is set.
				if(result==null && MyApplication.terId!=0){//当result为null并且，当前用户已经开始使用设备时提示
					MyToast.makeText(getResources().getString(R.string.disconnectnet));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Kept outside the try so the dialog and the swipe spinner are cleared even if the
			// refresh above throws.
			if (mDialog!=null) {
				mDialog.dismiss();
			}
			if (srl_refresh!=null) {
				srl_refresh.setRefreshing(false);
			}
		}
	}
}
