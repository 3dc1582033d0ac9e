/*
 * Lists, page by page, the devices that are not yet in the user's collection, lets the user tick
 * some, and posts their ids so they are added. MyAsynctask does both network jobs: type 1 fetches
 * a page and rebuilds moreUnSelectedList from hashMap, which keeps every loaded device keyed by
 * TerId in first-seen order; type 2 posts moreClickAndSelectedList, the ticked devices, and then
 * drops them from both collections. The adapter and the select-all checkbox keep
 * moreClickAndSelectedList in step with each entity's checked flag. The host activity must
 * implement OnUnSelectedListener, because counts are reported through it after each task.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.location.MoreDeviceLocation;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnSelectedFragment extends BaseSlidingTabLayoutFragment implements OnRefreshListener {

	/**
	 * Cap on the devices the collection may hold; the room left is this minus
	 * ChangeShowingDevicesActivity.selectedNum.
	 */
	private int mLimitNum = 1000;
	/**
	 * Page size sent with every fetch, including load-more.
	 */
	private int mPageSize = 100;
	private int isFirstTerid = 1;
	public View view;
	public TextView tv_cancel_select_all, tv_delete_or_add, delete_or_add_num, tv_num_can_select,
			tv_num_can_select_start, tv_num_can_select_end;
	public LinearLayout ll_selectAll, ll_select;
	public CheckBox ck_checkbox;
	public RefreshListView lv_selected;
	public RelativeLayout rl_delete_or_add;
	public RelativeLayout search_bt;
	public int state;
	public boolean isSelectAll;
	/**
	 * Devices shown by the adapter; rebuilt from hashMap after each fetch, so after load-more it
	 * holds every page loaded so far.
	 */
	public List<MoreDeviceListEntity> moreUnSelectedList = new ArrayList<MoreDeviceListEntity>();
	/**
	 * Devices the user has ticked; a type 2 task sends exactly these, and their count is shown in
	 * delete_or_add_num.
	 */
	public List<MoreDeviceListEntity> moreClickAndSelectedList = new ArrayList<>();
	public MyMoreDeviceAdapter myAdapter;
	/**
	 * Every device loaded since the last first-page fetch, keyed by TerId; the LinkedHashMap keeps
	 * first-seen order, and a repeated TerId replaces the entity without moving it.
	 */
	public Map<Integer, MoreDeviceListEntity> hashMap = new LinkedHashMap<>();
	/**
	 * Server's TotalItems, lowered locally after a successful add so the host can show the new
	 * count without a refetch.
	 */
	public int totalUnSelectedNum;
	/**
	 * Room left in the collection, clamped to zero before it is displayed.
	 */
	public int num_can_select;
	/**
	 * totalPages and currentPage come from the last response and gate onLoadingMore; zero means no
	 * page has loaded yet.
	 */
	public int totalPages = 0;
	public int currentPage = 0;
	public boolean isLoadMore;
	public int mPageIndex = 1;
	public HttpUtil mHttpUtil;
	private NetworkUtil mNetworkUtil;
	private  PinMinDialog dialog;
	private StringBuilder stringBuilder;
	public MyAsynctask myAsynctask;
	OnUnSelectedListener mUnSelectedCallback;
	private ImageView more_device_no_data;

	/**
	 * Called with isClick false and the remaining unselected total after each fetch or add, and
	 * with isClick true once after a successful add.
	 */
	public interface OnUnSelectedListener {
		public void onUnSelectedChanged(boolean isClick, int num);
	}

	@Override
	public void onResume() {
		// Refetches the first page each time the fragment resumes, which also drops any ticks once
		// the result arrives.
		super.onResume();
		//刷新
		onDownPullRefresh();
	}

	@Override
	public void onDestroy() {
		// Cancels the request and task still running and closes the shared progress dialog; a
		// cancelled AsyncTask skips onPostExecute, which would otherwise dismiss it.
		super.onDestroy();

		if (hashMap != null) {
			hashMap.clear();
		}
		if (moreUnSelectedList != null) {
			moreUnSelectedList.clear();
		}
		if (moreClickAndSelectedList != null) {
			moreClickAndSelectedList.clear();
		}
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
		// Runs before onCreateView, so the callback is set before any task finishes and reports
		// counts.
		super.onAttach(activity);
		try {
			// The host activity receives the unselected-change events
			mUnSelectedCallback = (OnUnSelectedListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnUnSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Builds the views, starts the first-page fetch and wires the listeners, in that order;
		// the adapter is set in initData after the task starts, which works because results arrive
		// on the main thread only after this returns.
		view = View.inflate(getActivity(), R.layout.fragment_selected, null);
		initView(view);

		initData();
		initListen();

		return view;
	}

	public void initView(View view) {
		search_bt = (RelativeLayout) view.findViewById(R.id.search_bt);
		search_bt.setVisibility(View.VISIBLE);
		lv_selected = (RefreshListView) view.findViewById(R.id.lv_selected);
		lv_selected.setOnRefreshListener(this);
		ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
		ll_selectAll = (LinearLayout) view.findViewById(R.id.ll_selectAll);
		tv_cancel_select_all = (TextView) view.findViewById(R.id.tv_cancel_select_all);
		ck_checkbox = (CheckBox) view.findViewById(R.id.ck_checkbox);
		rl_delete_or_add = (RelativeLayout) view.findViewById(R.id.rl_delete_or_add);
		tv_delete_or_add = (TextView) view.findViewById(R.id.tv_delete_or_add);
		tv_delete_or_add.setText(getString(R.string.more_device_add));
		delete_or_add_num = (TextView) view.findViewById(R.id.tv_delete_or_add_num);
		delete_or_add_num.setText("(" + 0 + ")");
		tv_num_can_select_start = (TextView) view.findViewById(R.id.tv_num_can_select_start);
		tv_num_can_select = (TextView) view.findViewById(R.id.tv_num_can_select);
		tv_num_can_select_end = (TextView) view.findViewById(R.id.tv_num_can_select_end);
		more_device_no_data = (ImageView)view.findViewById(R.id.more_device_no_data);


	}

	public void initData() {
		// The first-page request runs on the thread pool, so it does not wait behind other tasks
		// on the default serial executor.
		isLoadMore = false;
		myAsynctask = new MyAsynctask(1, 1, mPageSize);
		myAsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		myAdapter = new MyMoreDeviceAdapter();
		lv_selected.setAdapter(myAdapter);

	}

	public void initListen() {

		search_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		ll_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row toggles the checkbox; the work happens in its change listener
				// below.
				ck_checkbox.setChecked(!ck_checkbox.isChecked());
			}
		});
		ck_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Ticks every loaded device, including pages from load-more, and copies them all
				// into the ticked list.
				if (isChecked) {
					for (int i = 0; i < moreUnSelectedList.size(); i++) {
						moreUnSelectedList.get(i).setChecked(true);
					}
					isSelectAll = true;
					tv_cancel_select_all.setText(getString(R.string.more_device_cancel_select_all));
					myAdapter.notifyDataSetChanged();
					delete_or_add_num.setText("(" + moreUnSelectedList.size() + ")");
					// 每全选一次就必须清空一次
					moreClickAndSelectedList.clear();
					moreClickAndSelectedList.addAll(moreUnSelectedList);
				} else {
					for (int i = 0; i < moreUnSelectedList.size(); i++) {
						moreUnSelectedList.get(i).setChecked(false);
					}
					isSelectAll = false;
					tv_cancel_select_all.setText(getString(R.string.more_device_select_all));
					myAdapter.notifyDataSetChanged();
					// 盛放数据集合清空
					delete_or_add_num.setText("(" + 0 + ")");
					moreClickAndSelectedList.clear();
				}
			}
		});
		rl_delete_or_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Room left is mLimitNum minus selectedNum: with selectedNum at 900, up to 100
				// ticked devices may be added and 120 are refused.
				if (moreClickAndSelectedList.size() <= (mLimitNum - ChangeShowingDevicesActivity.selectedNum)) {
					if (moreClickAndSelectedList.size() != 0) {
						// A single request carries at most 500 ids, even when there is room for
						// more.
						if (moreClickAndSelectedList.size() > 500) {
							MyToast.makeTextShowLong(true, true, getString(R.string.more_device_add_more_than_500) + moreClickAndSelectedList.size() + getString(R.string.more_device_add_or_remove_sufix));
						} else {
							myAsynctask = new MyAsynctask(2);
							myAsynctask.execute();
						}
					} else {
						MyToast.makeText(getString(R.string.more_device_search_please_select_devices));
					}
				} else {
					MyToast.makeTextShowLong(true, true, getString(R.string.more_device_add_devices_too_more));
				}

			}
		});
		search_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangeShowingSearchActivity.class);
				// Passes the room left so the search screen can apply the same cap.
				intent.putExtra("canSelect", mLimitNum - ChangeShowingDevicesActivity.selectedNum);
				startActivity(intent);
			}
		});


	}

	/**
	 * Binds moreUnSelectedList rows; each row's checkbox drives both the entity's checked flag and
	 * moreClickAndSelectedList.
	 */
	public class MyMoreDeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moreUnSelectedList.size();
		}

		@Override
		public Object getItem(int position) {
			return moreUnSelectedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int index, View convertView,
							ViewGroup parent) {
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
			// Listeners are reset on every bind so a recycled row acts on its current index; a row
			// tap also clears isSelectAll.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSelectAll = false;
					finalHolder.checkBox.setChecked(
							!finalHolder.checkBox.isChecked());
				}
			});
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					// Adds the device only if no ticked entry has the same TerId, so repeat events
					// do not duplicate it.
					if (isChecked) {
						moreUnSelectedList.get(index).setChecked(true);
						boolean click = false;
						for (int i = 0; i < moreClickAndSelectedList.size(); i++) {
							if (moreClickAndSelectedList.get(i).TerId == moreUnSelectedList.get(index).TerId) {
								click = true;
							}
						}
						if (!click) {
							moreClickAndSelectedList.add(moreUnSelectedList.get(index));
						}


					} else {
						// Unticking drops the entry with this TerId from the ticked list.
						moreUnSelectedList.get(index).setChecked(false);
						for (int i = 0; i < moreClickAndSelectedList.size(); i++) {
							if (moreClickAndSelectedList.get(i).TerId == moreUnSelectedList.get(index).TerId) {
								moreClickAndSelectedList.remove(i);
							}
						}
					}
					delete_or_add_num.setText("(" + moreClickAndSelectedList.size() + ")");
					LogUtil.e("size-dian", "" + moreClickAndSelectedList.size());
					LogUtil.e("size-isSelectAll", "" + isSelectAll);


					delete_or_add_num.setText("(" + moreClickAndSelectedList.size() + ")");


				}
			});
			MoreDeviceListEntity moreDeviceListEntity = moreUnSelectedList.get(index);
			// RunStatus 1, 2 and 3 each get their own color; any other value uses the last color.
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
			// The listener is already attached, so if this changes the box it runs for this index;
			// the entity's flag is written back unchanged, and the ticked list gains or loses only
			// this device's TerId.
			holder.checkBox.setChecked(moreDeviceListEntity.getChecked());
			return convertView;
		}

		public class ViewHolder {
			CheckBox checkBox;
			TextView statues, imei, terName;
		}

	}


	@Override
	public void onDownPullRefresh() {
		// A first-page fetch (isLoadMore false) makes onPostExecute clear hashMap and the ticked
		// list; turning select-all off here also unticks the loaded devices and resets its label
		// when it was on.
		isLoadMore = false;
		myAsynctask = new MyAsynctask(1, 1, mPageSize);
		myAsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		LogUtil.e("swipeRefresh", "下拉刷新");
		ck_checkbox.setChecked(false);
	}

	@Override
	public void onLoadingMore() {
		// Asks for the next page only once a page has loaded and the last page is not reached: at
		// currentPage 2 of 5 it requests page 3; otherwise it just hides the footer.
		if (moreUnSelectedList.size() > 0 && currentPage != 0 && totalPages != 0 && (currentPage < totalPages)) {
			isLoadMore = true;
			currentPage++;
			myAsynctask = new MyAsynctask(1, currentPage, mPageSize);
			myAsynctask.execute();
		} else {
			lv_selected.hideFooterView();
		}
		// When select-all was on, turning it off unticks the whole list and empties the ticked
		// list, so load-more then drops earlier ticks too.
		ck_checkbox.setChecked(false);
	}


	/**
	 * Type 1 fetches page pageIndex of size pageSize; type 2 posts the ticked ids and leaves
	 * pageIndex at 0.
	 */
	public class MyAsynctask extends AsyncTask<String, String, Object> {
		public int type;
		public int pageSize, pageIndex;

		public MyAsynctask() {
		}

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
			if(getActivity() != null) {
				if (mNetworkUtil == null) {
					mNetworkUtil = new NetworkUtil();
				}
				LogUtil.e("nowangluo10","" + mNetworkUtil.checkNetworkState(getActivity()));
				mNetworkUtil.checkNetworkState(getActivity());
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			if (type == 1) {
				try {
					// Type 1 returns the raw response string, which onPostExecute parses; the
					// password is sent as its MD5 hash.
					return mHttpUtil.executeVolley("get", "ter/GetCollectionPagingByUser?" + "pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&account=" + MyApplication.userName + "&password=" + Md5Utils.encode(MyApplication.passWord) + "&agentId=" + "0" + "&Condition=" + "0", null);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("nowangluo1","error");
				}
			} else if (type == 2) {
				try {
					JSONObject jsonObject = new JSONObject();
					if (null == stringBuilder) {
						stringBuilder = new StringBuilder();
					}
					stringBuilder.setLength(0);
					// Joins the ticked ids with commas, e.g. TerIds 12, 37 and 40 give "12,37,40".
					for (int i = 0; i < moreClickAndSelectedList.size(); i++) {
						if (i == 0) {
							stringBuilder.append(moreClickAndSelectedList.get(i).TerId);
						} else {
							stringBuilder.append("," + moreClickAndSelectedList.get(i).TerId);
						}
					}
					jsonObject.put("terIds", stringBuilder.toString());
					jsonObject.put("account", MyApplication.userName);
					jsonObject.put("password", Md5Utils.encode(MyApplication.passWord));
					String result = mHttpUtil.executeVolley("post", "/UserAttent/PostCollection", jsonObject);
					Gson gson = new Gson();
					// Only a body that starts with "{" and ends with "}" is parsed into
					// HttpResult; anything else yields null.
					if (result != null && result.startsWith("{") && result.endsWith("}")) {
						return gson.fromJson(result, HttpResult.class);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			if (object != null) {
				LogUtil.e("nowangluo2",object.toString());
				if (type == 1) {
					String result = (String) object;
					try {
						JSONObject jsonObject = new JSONObject(result);
						LogUtil.e("nowangluo3",jsonObject.toString());
						totalUnSelectedNum = jsonObject.optInt("TotalItems");
						totalPages = jsonObject.optInt("TotalPages");
						currentPage = jsonObject.optInt("CurrentPage");
						LogUtil.e("Pages", "totalPages = " + totalPages + ",currentPage = " + currentPage);
						JSONArray jsonArray = jsonObject.getJSONArray("Items");
						Gson gson = new Gson();
						if (!isLoadMore) {
							hashMap.clear();
							// 加载更多时保留已勾选的设备（它们仍在 hashMap 中，仍是勾选的）
							moreClickAndSelectedList.clear();
						}
						// The shown list is always rebuilt from hashMap, so on load-more it ends
						// up with every page loaded so far; with an empty Items array it stays
						// empty, and the empty-state branch below applies.
						moreUnSelectedList.clear();
						if (jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								MoreDeviceListEntity moreDeviceListEntity = gson.fromJson(jsonArray.getJSONObject(i).toString(), MoreDeviceListEntity.class);
								hashMap.put(moreDeviceListEntity.TerId, moreDeviceListEntity);
							}

							for (int index : hashMap.keySet()) {
								moreUnSelectedList.add(hashMap.get(index));
							}
							myAdapter.notifyDataSetChanged();
						}
						// Reports the server total to the host, then recomputes the room left from
						// selectedNum; 1000 minus 1020, for example, is clamped to 0.
						mUnSelectedCallback.onUnSelectedChanged(false, totalUnSelectedNum);
						num_can_select = (mLimitNum - ChangeShowingDevicesActivity.selectedNum);
						if (num_can_select < 0) {
							num_can_select = 0;
						}
						tv_num_can_select.setText("" + num_can_select);
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtil.e("nowangluo4","error");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(lv_selected != null) {
						LogUtil.e("nowangluo5","lv_selected");
						lv_selected.hideFooterView();
						lv_selected.hideHeaderView();
					}
					isLoadMore = false;
				} else if (type == 2) {
					try {
						HttpResult httpResult = (HttpResult) object;
						MyToast.makeText(httpResult.getMsg());
						if (httpResult.getIsSuccess()) {
							mUnSelectedCallback.onUnSelectedChanged(true, -555);
							// Removes each added device from hashMap and the shown list by TerId,
							// then lowers the totals by the number added: 250 unselected with 30
							// added leaves 220.
							for (int i = 0; i < moreClickAndSelectedList.size(); i++) {
								// 也从 hashMap 中去掉，加载更多时列表由它重建
								hashMap.remove(moreClickAndSelectedList.get(i).TerId);
								for (int j = 0; j < moreUnSelectedList.size(); j++) {
									if (moreUnSelectedList.get(j).TerId == moreClickAndSelectedList.get(i).TerId) {
										moreUnSelectedList.remove(j);
									}
								}
							}
							myAdapter.notifyDataSetChanged();
							totalUnSelectedNum = totalUnSelectedNum - moreClickAndSelectedList.size();
							num_can_select = num_can_select - moreClickAndSelectedList.size();
							moreClickAndSelectedList.clear();
							mUnSelectedCallback.onUnSelectedChanged(false, totalUnSelectedNum);
							if (num_can_select < 0) {
								num_can_select = 0;
							}
							tv_num_can_select.setText("" + num_can_select);
							// Turning select-all off resets its label and clears the flags of
							// whatever is still shown.
							ck_checkbox.setChecked(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (lv_selected != null){
					LogUtil.e("nowangluo6","lv_selected");
					lv_selected.hideFooterView();
					lv_selected.hideHeaderView();
				}
			}
			if(dialog != null){
				dialog.dismiss();
			}
			// Switches between the list and the empty-state image, based on what is still shown
			// after this task.
			if (moreUnSelectedList.size() > 0) {
				more_device_no_data.setVisibility(View.GONE);
				ll_select.setVisibility(View.VISIBLE);
			} else {
				more_device_no_data.setVisibility(View.VISIBLE);
				ll_select.setVisibility(View.GONE);
				// 本页移空（添加后，或加载更多得到空页）而还有其他页时重新取第一页；取第一页本身的结果不再重取，以免失败时反复请求
				if (totalUnSelectedNum > 0 && (type == 2 || pageIndex > 1)) {
					onDownPullRefresh();
				}
			}

			if(lv_selected != null) {
				LogUtil.e("nowangluo7","lv_selected");
				lv_selected.hideFooterView();
				lv_selected.hideHeaderView();
			}
		}
	}

	/**
	 * Strips every non-digit and subtracts the number from mLimitNum: "ab120cd" gives 120 and
	 * returns 880; a string with no digits makes Integer.parseInt throw NumberFormatException.
	 */
	public int getNum(String result) {
		Pattern pattern = Pattern.compile("[^0-9]");
		Matcher matcher = pattern.matcher(result);
		String s = matcher.replaceAll("").trim();
		return mLimitNum - Integer.parseInt(s);
	}

}
