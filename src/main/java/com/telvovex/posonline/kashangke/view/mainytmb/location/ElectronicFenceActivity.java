/*
 * Lists the fences bound to the current terminal and opens the editor when a circular fence is
 * tapped. MyAsyncTask fetches the list in the background on create and again on every restart, so
 * the list reloads when the user comes back to this screen. Each reply fills two parallel lists,
 * display maps for ElectroAdapter and TerFence objects, at matching indices. A tap reads both
 * lists at the tapped position, stores the fence centre in the "BaiduLatLng" preferences and
 * passes the fence, with the device, to ModifyFenceActivity. The add button passes the device to
 * AddFencedActivity.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.location;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.adapter.ElectroAdapter;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.TerFence;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子围栏界面
 */
public class ElectronicFenceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	private Device mDevice;

	private ListView mListView;
	private ProgressBar loadListBar;
	private ElectroAdapter adapter;

	private HttpUtil httpUtil;

	/**
	 * Display rows for ElectroAdapter. This list is kept in step with fences, so index i in both
	 * refers to the same fence.
	 */
	private List<Map<String, Object>> list = new ArrayList<>();
	private List<TerFence> fences = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.electronicfence1);

		httpUtil = new HttpUtil(getApplicationContext());

		mDevice = (Device) getIntent().getSerializableExtra("mDevice");

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initView();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the user comes back to this screen, the progress bar is shown and the list is
		// fetched again.
		loadListBar.setVisibility(View.VISIBLE);
		initData();
	}

    /**
     * 初始化数据
     */
	private void initData() {
		new MyAsyncTask(0).execute();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		RelativeLayout head = (RelativeLayout) findViewById(R.id.playback_head);
		// Below KitKat the header height is set to 48 dp. Here the header's parent is a
		// LinearLayout, so its params are cast to that type.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) head.getLayoutParams();
			params.height = DensityUtil.dip2px(this, 48);
			head.setLayoutParams(params);
		}
		mListView = (ListView) findViewById(R.id.sv_safety);
		mListView.setOnItemClickListener(this);
		loadListBar = (ProgressBar) findViewById(R.id.tv_ele);
	}


    /**
     * 视图点击事件
     */
    public void doClick(View v) {
    	Log.e("onClick", "onClick");
        switch (v.getId()) {
			case R.id.right_btn:
				Intent intent = new Intent(this, AddFencedActivity.class);
				// The device received from the caller is passed on, so AddFencedActivity uses it
				// instead of looking up the position.
				intent.putExtra("mDevice", mDevice);
				startActivity(intent);
				overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
				break;
			case R.id.tv_return:
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
				break;
        }
    }

	//---------------------------------------------------------------------------------------------------------
	public class MyAsyncTask extends AsyncTask<String, String, String> {

		public int type;

		public MyAsyncTask(int type) {
			this.type = type;
		}

		//执行线程
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (type == 0) {

				// The terminal id comes from MyApplication.terId, not from mDevice.
				int terid = MyApplication.terId;

				try {
					String address = "TerFence/GetListByTerId?terid=" + terid + "&key=YOUR_API_KEY";
					// A failed request leaves result null, so onPostExecute does nothing and the
					// progress bar stays visible.
					result = httpUtil.executeVolley("get", address, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		//更新ui线程
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

            if (result != null && result.length() > 0) {
                if (type == 0) {
                    try {
                        // Both lists are cleared before parsing, so a reload replaces the rows
                        // instead of appending to them.
                        list.clear();
                        fences.clear();

                        // Each element holds AlarmType and FenceId at its top level and all other
                        // fields inside a nested "Fence" object; every value is written to both a
                        // map and a TerFence. An element without "Fence" throws at the first
                        // nested read, and the catch below then skips the adapter refresh and
                        // leaves the progress bar showing.
                        JSONArray json = new JSONArray(result);
                        int len = json.length();
                        for (int i = 0; i < len; i++) {
                            Map<String, Object> map = new HashMap<>();
                            TerFence fence = new TerFence();
                            //报警类型
                            map.put("AlarmType", json.optJSONObject(i).optString("AlarmType"));
                            fence.setAlarmType(json.optJSONObject(i).optString("AlarmType"));
                            //围栏的ID
                            map.put("FenceId", json.optJSONObject(i).optInt("FenceId"));
                            fence.setFenceId(json.optJSONObject(i).optInt("FenceId"));
                            //围栏名称
                            map.put("Name", json.optJSONObject(i).optJSONObject("Fence").optString("Name"));
                            fence.setFenceName(json.optJSONObject(i).optJSONObject("Fence").optString("Name"));
                            //围栏类型
                            map.put("FenceType", json.optJSONObject(i).optJSONObject("Fence").optInt("FenceType"));
                            fence.setFenceType(json.optJSONObject(i).optJSONObject("Fence").optInt("FenceType"));
                            //前面是经度和纬度，后面是半径
                            map.put("BRegion", json.optJSONObject(i).optJSONObject("Fence").optString("BRegion"));
                            fence.setBaiduLatLngRadius(json.optJSONObject(i).optJSONObject("Fence").optString("BRegion"));
                            map.put("MRegion", json.optJSONObject(i).optJSONObject("Fence").optString("MRegion"));
                            fence.setGoogleLatLngRadius(json.optJSONObject(i).optJSONObject("Fence").optString("MRegion"));
                            map.put("CoordType", json.optJSONObject(i).optJSONObject("Fence").optInt("CoordType"));
                            fence.setCoordType(json.optJSONObject(i).optJSONObject("Fence").optInt("CoordType"));
                            map.put("CreateTime", json.optJSONObject(i).optJSONObject("Fence").optString("CreateTime"));
                            fence.setCreateTime(json.optJSONObject(i).optJSONObject("Fence").optString("CreateTime"));
                            map.put("CreateUser", json.optJSONObject(i).optJSONObject("Fence").optString("CreateUser"));
                            fence.setCreateUser(json.optJSONObject(i).optJSONObject("Fence").optString("CreateUser"));
                            map.put("UpdateTime", json.optJSONObject(i).optJSONObject("Fence").optString("UpdateTime"));
                            fence.setUpdateTime(json.optJSONObject(i).optJSONObject("Fence").optString("UpdateTime"));
                            map.put("UpdateUser", json.optJSONObject(i).optJSONObject("Fence").optString("UpdateUser"));
                            fence.setUpdateUser(json.optJSONObject(i).optJSONObject("Fence").optString("UpdateUser"));
                            map.put("Remark", json.optJSONObject(i).optJSONObject("Fence").optString("Remark"));
                            fence.setRemark(json.optJSONObject(i).optJSONObject("Fence").optString("Remark"));
                            map.put("TerCount", json.optJSONObject(i).optJSONObject("Fence").optInt("TerCount"));
                            fence.setTerCount(json.optJSONObject(i).optJSONObject("Fence").optInt("TerCount"));
                            list.add(map);
                            fences.add(fence);
                        }

                        // The adapter is created once over list and reused; later loads only
                        // refresh it.
                        if (adapter == null) {
                            adapter = new ElectroAdapter(ElectronicFenceActivity.this, list);
                            mListView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();

                        loadListBar.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("onItemClick", "onItemClick");
		// 获取位置坐标
		SharedPreferences pref = getSharedPreferences("BaiduLatLng", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		TextView tv3 = (TextView) view.findViewById(R.id.tv3_item);

		// Only rows whose text contains the circular label open the editor; any other row shows a
		// toast.
		if (tv3.getText().toString().contains(getS(R.string.circular))) {

			Map<String, Object> map = list.get(position);
			Intent intent = new Intent(this, ModifyFenceActivity.class);

			String latlng = (String) map.get("BRegion");

			// BRegion holds "lng,lat;radius". For "116.40,39.91;200", locate has two parts, and
			// lngLat[0] "116.40" is stored as lon and lngLat[1] "39.91" as lat. Any other number
			// of parts leaves the stored coordinates unchanged.
			String[] locate = latlng.split(";");

			if (locate.length == 2) {
				String lngLat[] = locate[0].split(",");
				editor.putString("lat", lngLat[1]);
				editor.putString("lon", lngLat[0]);
				editor.commit();
			}

			// Every value is written as a string, so FenceId and the other numbers arrive as text
			// in the "data" extra. A JSONException is only printed, and the partly filled object
			// is still sent.
			JSONObject json = new JSONObject();
			try {
				json.put("FenceId", "" + map.get("FenceId"));
				json.put("Name", "" + map.get("Name"));
				json.put("FenceType", "" + map.get("FenceType"));
				json.put("BRegion", "" + map.get("BRegion"));
				json.put("CoordType", "" + map.get("CoordType"));
				json.put("CreateTime", "" + map.get("CreateTime"));
				json.put("CreateUser", "" + map.get("CreateUser"));
				json.put("UpdateTime", "" + map.get("UpdateTime"));
				json.put("UpdateUser", "" + map.get("UpdateUser"));
				json.put("Remark", "" + map.get("Remark"));
				json.put("TerCount", "" + map.get("TerCount"));
				json.put("AlarmType", "" + map.get("AlarmType"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			intent.putExtra("data", json.toString());
			// The TerFence at the same position is sent as well, which depends on list and fences
			// staying aligned.
			intent.putExtra("FenceMsgEntity", fences.get(position));
			intent.putExtra("mDevice", mDevice);
			startActivity(intent);
			overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);

		}else {
            MyToast.makeText(getS(R.string.app_supports_circular));
		}
	}

	/**
	 * Focus changes are received but not acted on.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	protected void onDestroy() {
		//close http request
		httpUtil.cancleHttpRequest();
		super.onDestroy();


	}

}
