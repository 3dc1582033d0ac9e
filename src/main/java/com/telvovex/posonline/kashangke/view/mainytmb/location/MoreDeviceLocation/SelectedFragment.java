package com.telvovex.posonline.kashangke.view.mainytmb.location.MoreDeviceLocation;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.custom.PinMinDialog;
import com.telvovex.posonline.kashangke.custom.moredevices.OnRefreshListener;
import com.telvovex.posonline.kashangke.custom.moredevices.RefreshListView;
import com.telvovex.posonline.kashangke.custom.slidingtablayout.BaseSlidingTabLayoutFragment;
import com.telvovex.posonline.kashangke.entity.HttpResult;
import com.telvovex.posonline.kashangke.entity.MoreDeviceListEntity;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已选（在多设备地图上显示）的设备：分页列表，选中后从显示集合中移除。UnSelectedFragment 的孪生页
 */
public class SelectedFragment extends BaseSlidingTabLayoutFragment implements OnRefreshListener {

	private int mPageSize = 100;
	public View view;
	public TextView tv_cancel_select_all, tv_delete_or_add, delete_or_add_num;
	public LinearLayout ll_selectAll, ll_select;
	public CheckBox ck_checkbox;
	public RefreshListView lv_selected;
	public RelativeLayout rl_delete_or_add;
	public List<MoreDeviceListEntity> moreSelectedList = new ArrayList<MoreDeviceListEntity>();
	public List<MoreDeviceListEntity> moreClickAndSelectedList = new ArrayList<>();
	public MyMoreDeviceAdapter myAdapter;
	public Map<Integer, MoreDeviceListEntity> hashMap = new LinkedHashMap<>();
	public int totalSelectedNum;
	public int totalPages = 0;
	public int currentPage = 0;
	public boolean isLoadMore;
	public HttpUtil mHttpUtil;
	private NetworkUtil mNetworkUtil;
	private PinMinDialog dialog;
	private StringBuilder stringBuilder;
	public MyAsynctask myAsynctask;
	OnSelectedListener mSelectedCallback;
	private ImageView more_device_no_data;

	public interface OnSelectedListener {
		public void onSelectedChanged(boolean isClick, int num);
	}

	/**
	 * type 为 1 时是未选页（UnSelectedFragment），否则是已选页
	 */
	public static BaseSlidingTabLayoutFragment newInstance(String title, int indicatorColor, int dividerColor, int type) {
		BaseSlidingTabLayoutFragment fragment = type == 1 ? new UnSelectedFragment() : new SelectedFragment();
		fragment.setTitle(title);
		fragment.setIndicatorColor(indicatorColor);
		fragment.setDividerColor(dividerColor);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		//刷新
		if (view != null) {
			onDownPullRefresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hashMap.clear();
		moreSelectedList.clear();
		moreClickAndSelectedList.clear();
		if (mHttpUtil != null) {
			mHttpUtil.cancleHttpRequest();
		}
		if (myAsynctask != null) {
			myAsynctask.cancel(true);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity receives the selected-change events
			mSelectedCallback = (OnSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_selected, null);
		initView(view);
		initData();
		initListen();
		return view;
	}

	public void initView(View view) {
		lv_selected = (RefreshListView) view.findViewById(R.id.lv_selected);
		lv_selected.setOnRefreshListener(this);
		ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
		ll_selectAll = (LinearLayout) view.findViewById(R.id.ll_selectAll);
		tv_cancel_select_all = (TextView) view.findViewById(R.id.tv_cancel_select_all);
		ck_checkbox = (CheckBox) view.findViewById(R.id.ck_checkbox);
		rl_delete_or_add = (RelativeLayout) view.findViewById(R.id.rl_delete_or_add);
		tv_delete_or_add = (TextView) view.findViewById(R.id.tv_delete_or_add);
		tv_delete_or_add.setText(getString(R.string.more_device_remove));
		delete_or_add_num = (TextView) view.findViewById(R.id.tv_delete_or_add_num);
		delete_or_add_num.setText("(" + 0 + ")");
		// 已选页不显示"还可选"数量
		view.findViewById(R.id.tv_num_can_select_start).setVisibility(View.GONE);
		view.findViewById(R.id.tv_num_can_select).setVisibility(View.GONE);
		view.findViewById(R.id.tv_num_can_select_end).setVisibility(View.GONE);
		more_device_no_data = (ImageView) view.findViewById(R.id.more_device_no_data);
	}

	public void initData() {
		isLoadMore = false;
		myAdapter = new MyMoreDeviceAdapter();
		lv_selected.setAdapter(myAdapter);
		myAsynctask = new MyAsynctask(1, 1, mPageSize);
		myAsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void initListen() {
		ll_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ck_checkbox.setChecked(!ck_checkbox.isChecked());
			}
		});
		ck_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (int i = 0; i < moreSelectedList.size(); i++) {
					moreSelectedList.get(i).setChecked(isChecked);
				}
				tv_cancel_select_all.setText(getString(isChecked ? R.string.more_device_cancel_select_all : R.string.more_device_select_all));
				// 每全选一次就必须清空一次
				moreClickAndSelectedList.clear();
				if (isChecked) {
					moreClickAndSelectedList.addAll(moreSelectedList);
				}
				delete_or_add_num.setText("(" + moreClickAndSelectedList.size() + ")");
				myAdapter.notifyDataSetChanged();
			}
		});
		rl_delete_or_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreClickAndSelectedList.size() != 0) {
					myAsynctask = new MyAsynctask(2);
					myAsynctask.execute();
				} else {
					MyToast.makeText(getString(R.string.more_device_search_please_select_devices));
				}
			}
		});
	}

	public class MyMoreDeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moreSelectedList.size();
		}

		@Override
		public Object getItem(int position) {
			return moreSelectedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.more_device_list_item, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item);
				holder.statues = (TextView) convertView.findViewById(R.id.tv_item_statues);
				holder.imei = (TextView) convertView.findViewById(R.id.tv_item_imei);
				holder.terName = (TextView) convertView.findViewById(R.id.tv_item_tername);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ViewHolder finalHolder = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finalHolder.checkBox.setChecked(!finalHolder.checkBox.isChecked());
				}
			});
			// 先解除旧监听，避免复用的行在绑定新数据时改动上一条
			holder.checkBox.setOnCheckedChangeListener(null);
			MoreDeviceListEntity moreDeviceListEntity = moreSelectedList.get(index);
			if (moreDeviceListEntity.RunStatus == 1) {
				holder.statues.setTextColor(getResources().getColor(R.color.more_device_yunxin));
			} else if (moreDeviceListEntity.RunStatus == 2) {
				holder.statues.setTextColor(getResources().getColor(R.color.main_light_blue));
			} else if (moreDeviceListEntity.RunStatus == 3) {
				holder.statues.setTextColor(getResources().getColor(R.color.more_device_lixian));
			} else {
				holder.statues.setTextColor(getResources().getColor(R.color.more_device_weishiyong));
			}
			holder.statues.setText(moreDeviceListEntity.RunStatusName);
			holder.imei.setText(moreDeviceListEntity.IMEI);
			holder.terName.setText(moreDeviceListEntity.TerName);
			holder.checkBox.setChecked(moreDeviceListEntity.getChecked());
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MoreDeviceListEntity entity = moreSelectedList.get(index);
					entity.setChecked(isChecked);
					if (isChecked) {
						if (!moreClickAndSelectedList.contains(entity)) {
							moreClickAndSelectedList.add(entity);
						}
					} else {
						moreClickAndSelectedList.remove(entity);
					}
					delete_or_add_num.setText("(" + moreClickAndSelectedList.size() + ")");
				}
			});
			return convertView;
		}

		public class ViewHolder {
			CheckBox checkBox;
			TextView statues, imei, terName;
		}
	}

	@Override
	public void onDownPullRefresh() {
		isLoadMore = false;
		myAsynctask = new MyAsynctask(1, 1, mPageSize);
		myAsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		ck_checkbox.setChecked(false);
	}

	@Override
	public void onLoadingMore() {
		if (moreSelectedList.size() > 0 && currentPage != 0 && totalPages != 0 && (currentPage < totalPages)) {
			isLoadMore = true;
			currentPage++;
			myAsynctask = new MyAsynctask(1, currentPage, mPageSize);
			myAsynctask.execute();
		} else {
			lv_selected.hideFooterView();
		}
		ck_checkbox.setChecked(false);
	}

	public class MyAsynctask extends AsyncTask<String, String, Object> {
		public int type;
		public int pageSize, pageIndex;

		public MyAsynctask(int type) {
			this.type = type;
		}

		public MyAsynctask(int type, int pageIndex, int pageSize) {
			this.type = type;
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mHttpUtil == null) {
				mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
			}
			if (dialog == null) {
				dialog = new PinMinDialog(getActivity(), getResources().getString(R.string.progress_dialog));
				dialog.setCanceledOnTouchOutside(false);
			}
			dialog.show();
			if (mNetworkUtil == null) {
				mNetworkUtil = new NetworkUtil();
			}
			mNetworkUtil.checkNetworkState(getActivity());
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if (type == 1) {
					// Condition=1: 在地图上显示的设备
					return mHttpUtil.executeVolley("get", "ter/GetCollectionPagingByUser?" + "pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&account=" + MyApplication.userName + "&password=" + Md5Utils.encode(MyApplication.passWord) + "&agentId=" + "0" + "&Condition=" + "1", null);
				} else if (type == 2) {
					if (null == stringBuilder) {
						stringBuilder = new StringBuilder();
					}
					stringBuilder.setLength(0);
					for (int i = 0; i < moreClickAndSelectedList.size(); i++) {
						if (i > 0) {
							stringBuilder.append(",");
						}
						stringBuilder.append(moreClickAndSelectedList.get(i).TerId);
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("terIds", stringBuilder.toString());
					jsonObject.put("account", MyApplication.userName);
					jsonObject.put("password", Md5Utils.encode(MyApplication.passWord));
					String result = mHttpUtil.executeVolley("post", "UserAttent/DeleteCollection", jsonObject);
					if (result != null && result.startsWith("{") && result.endsWith("}")) {
						return new Gson().fromJson(result, HttpResult.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			if (object != null) {
				if (type == 1) {
					try {
						JSONObject jsonObject = new JSONObject((String) object);
						totalSelectedNum = jsonObject.optInt("TotalItems");
						totalPages = jsonObject.optInt("TotalPages");
						currentPage = jsonObject.optInt("CurrentPage");
						JSONArray jsonArray = jsonObject.getJSONArray("Items");
						Gson gson = new Gson();
						if (!isLoadMore) {
							hashMap.clear();
							// 加载更多时保留已勾选的设备（它们仍在 hashMap 中，仍是勾选的）
							moreClickAndSelectedList.clear();
						}
						moreSelectedList.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							MoreDeviceListEntity moreDeviceListEntity = gson.fromJson(jsonArray.getJSONObject(i).toString(), MoreDeviceListEntity.class);
							hashMap.put(moreDeviceListEntity.TerId, moreDeviceListEntity);
						}
						moreSelectedList.addAll(hashMap.values());
						myAdapter.notifyDataSetChanged();
						mSelectedCallback.onSelectedChanged(false, totalSelectedNum);
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtil.e("SelectedFragment", "error");
						MyToast.makeText(getString(R.string.fail));
					}
				} else if (type == 2) {
					HttpResult httpResult = (HttpResult) object;
					MyToast.makeText(httpResult.getMsg());
					if (httpResult.getIsSuccess()) {
						// 未选页刷新
						mSelectedCallback.onSelectedChanged(true, -555);
						moreSelectedList.removeAll(moreClickAndSelectedList);
						for (MoreDeviceListEntity entity : moreClickAndSelectedList) {
							hashMap.remove(entity.TerId);
						}
						totalSelectedNum = totalSelectedNum - moreClickAndSelectedList.size();
						moreClickAndSelectedList.clear();
						myAdapter.notifyDataSetChanged();
						mSelectedCallback.onSelectedChanged(false, totalSelectedNum);
						ck_checkbox.setChecked(false);
					}
				}
			} else {
				// 请求或解析失败
				MyToast.makeText(getString(R.string.fail));
			}
			isLoadMore = false;
			if (dialog != null) {
				dialog.dismiss();
			}
			if (moreSelectedList.size() > 0) {
				more_device_no_data.setVisibility(View.GONE);
				ll_select.setVisibility(View.VISIBLE);
			} else {
				more_device_no_data.setVisibility(View.VISIBLE);
				ll_select.setVisibility(View.GONE);
				// 本页移空而还有其他页时重新取第一页
				if (type == 2 && totalSelectedNum > 0) {
					onDownPullRefresh();
				}
			}
			lv_selected.hideFooterView();
			lv_selected.hideHeaderView();
		}
	}
}
