/*
 * Searches the user's devices by name and lets the user check results and add them in one request.
 * The list adapter is backed by moreUnSelectedList, and isShowRecords decides whether that list
 * holds saved search names (up to five, newest first, stored comma-joined in preferences) or
 * search results. MyAsyncTask type 1 fetches results, which are deduplicated by TerId. Checking
 * rows collects entries in moreClickAndSelectedList, and type 2 posts their ids if they fit within
 * canSelect. After each request, an empty list falls back to showing the saved names.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.location.MoreDeviceLocation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.EduSohoIconView;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.custom.PinMinDialog;
import com.telvovex.posonline.kashangke.entity.HttpResult;
import com.telvovex.posonline.kashangke.entity.MoreDeviceListEntity;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  搜索页面：对应接口 Ter/GetCollectionPagingByUser
 */

public class ChangeShowingSearchActivity extends BaseActivity {

    /**
     * Used to show the keyboard after a saved name is picked.
     */
    private InputMethodManager imm;
    /**
     * Holds either saved-name entries, which carry only TerName, or search results, depending on
     * isShowRecords.
     */
    private List<MoreDeviceListEntity> moreUnSelectedList = new ArrayList<>();
    /**
     * Entries here are matched by TerId, both when checking and when removing after a successful
     * add.
     */
    private List<MoreDeviceListEntity> moreClickAndSelectedList = new ArrayList<>();//点击和已选中的item
    private EduSohoIconView tv_return;
    private EditText et_input;
    private ListView lv_search;
    private RelativeLayout search_add;
    /**
     * The last query text; it is URL-encoded into the type 1 request.
     */
    private String search = "";
    /**
     * The maximum number of devices that may still be added, read from the "canSelect" extra
     * (default 0). It is lowered after each successful add.
     */
    private int canSelect;
    private MoreDeviceListEntity entity;
    /**
     * Keyed by TerId in insertion order, so a duplicate id in a response keeps its first position
     * but holds the last parsed entry.
     */
    private Map<Integer, MoreDeviceListEntity> hashMap = new LinkedHashMap<>();
    private MyMoreDeviceAdapter myAdapter;
    private StringBuilder stringBuilder;
    private HttpUtil http;
    private MyAsyncTask myAsyncTask;
    private PinMinDialog dialog;
    /**
     * True while the list shows saved names; getView picks the row layout from this flag.
     */
    private boolean isShowRecords;
    /**
     * Search history, newest first. A new query is inserted at index 0.
     */
    private List<MoreDeviceListEntity> searchNameList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_showing_change);
        canSelect = getIntent().getIntExtra("canSelect", 0);
        initView();
        initData();
        initListen();
    }

    /**
     * Saves the history as one comma-joined string, so names "a" and "b" become "a,b", which
     * initData splits again. Then it drops the lists and stops any pending request, task and
     * dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        String arrStr = "";
        for (int i = 0; i < searchNameList.size(); i++) {
            if(i == 0) {
                arrStr = searchNameList.get(0).TerName;
            }else {
                arrStr = arrStr + "," + searchNameList.get(i).TerName;
            }
        }
        SPUtils.putString(this, "SEARCH_NAME", arrStr);
        if (hashMap != null) hashMap.clear();
        if (moreUnSelectedList != null) moreUnSelectedList.clear();
        if (moreClickAndSelectedList != null) moreClickAndSelectedList.clear();
        if (searchNameList != null) searchNameList.clear();
        if (http != null)http.cancleHttpRequest();
        if (myAsyncTask != null)myAsyncTask.cancel(true);
        if (dialog != null)dialog.dismiss();
    }

    private void initView() {
        tv_return = (EduSohoIconView) findViewById(R.id.tv_return);
        et_input = (EditText) findViewById(R.id.et_input);
        lv_search = (ListView) findViewById(R.id.lv_search);
        search_add = (RelativeLayout) findViewById(R.id.search_add);
    }

    private void initListen() {
        this.tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Returning false lets the EditText keep its default editor-action handling.
        this.et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 软键盘的搜索键不带按键事件，回车键带
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event != null)) {
                    // Old results and selections are cleared before the new search. An empty query
                    // only shows a hint toast.
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        moreUnSelectedList.clear();
                        moreClickAndSelectedList.clear();
                        search = v.getText().toString();
                        entity = new MoreDeviceListEntity();
                        entity.TerName = search;
                        // Removes an earlier copy of the same name so it appears once, at the
                        // front.
                        for (int i = 0; i < searchNameList.size(); i++) {
                            if (searchNameList.get(i).TerName.equals(search)) {
                                searchNameList.remove(i);
                            }
                        }
                        searchNameList.add(0, entity);
                        // Cleared before the request so the results render with device rows rather
                        // than saved-name rows.
                        isShowRecords = false;
                        myAsyncTask = new MyAsyncTask(1);
                        myAsyncTask.execute();
                    } else {
                        MyToast.makeText(getString(R.string.more_device_search_hint));
                    }
                }
                return false;
            }
        });

        //将选中的设备列表 增加显示
        this.search_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one device must be checked, and the count may not exceed canSelect. For
                // example, canSelect 3 with 4 checked shows the too-many toast and sends nothing.
                // Either way the button hides and reappears on the next check change.
                if (moreClickAndSelectedList.size() > 0) {
                    if (moreClickAndSelectedList.size() > canSelect) {
                        MyToast.makeTextShowLong(true, true,getString(R.string.more_device_add_devices_too_more));
                    } else {
                        myAsyncTask = new MyAsyncTask(2);
                        myAsyncTask.execute();
                    }
                } else {
                    MyToast.makeText(getString(R.string.more_device_search_please_select_devices));
                }
                search_add.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reading an empty preference splits into one empty string, which the isEmpty check skips, so
     * no history is shown. Only the first five names are kept.
     */
    private void initData() {
        this.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        myAdapter = new MyMoreDeviceAdapter();
        this.lv_search.setAdapter(this.myAdapter);
        //获取搜索记录，展示5条
        String arrStr = SPUtils.getString(this, "SEARCH_NAME", "");
        String[] split = arrStr.split(",");
        LogUtil.e("names",split.length);
        for (int i = 0; i < split.length; i++) {
            if(i < 5 && split.length > 0 && !TextUtils.isEmpty(split[i])) {
                entity = new MoreDeviceListEntity();
                entity.TerName = split[i];
                searchNameList.add(entity);
            }
        }
        if (searchNameList.size() > 0) {
            isShowRecords = true;
            moreUnSelectedList.addAll(searchNameList);
            myAdapter.notifyDataSetChanged();
        }
    }

    //ListView适配器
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

        /**
         * In history mode each row is inflated anew with no holder. A click copies the name into
         * the input, puts the cursor at its end and forces the keyboard if it is not active; the
         * search itself runs only when the user presses search.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;
            if (isShowRecords) {
                view = View.inflate(ChangeShowingSearchActivity.this, R.layout.search_records_item, null);
                TextView tv_search_records = (TextView) view.findViewById(R.id.tv_search_records);
                tv_search_records.setText(moreUnSelectedList.get(position).TerName);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isShowRecords = false;
                        search = moreUnSelectedList.get(position).TerName;
                        et_input.setText(search);
                        et_input.setSelection(search.length());
                        if (!imm.isActive()) {
                            imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);
                        }
                    }
                });
            } else {
                // 复用的可能是搜索记录的行，它没有 ViewHolder
                if (convertView == null || convertView.getTag() == null) {
                    holder = new ViewHolder();
                    view = View.inflate(ChangeShowingSearchActivity.this, R.layout.more_device_list_item, null);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.cb_item);
                    holder.imei = (TextView) view.findViewById(R.id.tv_item_imei);
                    holder.terName = (TextView) view.findViewById(R.id.tv_item_tername);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }
                // A row click only toggles the checkbox, and that checkbox listener does the
                // selection work.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    }
                });
                // The listener is set again on every bind so that it uses this row's position.
                // Because it is set before setChecked below, binding also runs it; the TerId check
                // keeps that from adding duplicates.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            moreUnSelectedList.get(position).setChecked(true);
                            boolean have = false;
                            for (int i = 0; i < moreClickAndSelectedList.size(); i++) {
                                if (moreClickAndSelectedList.get(i).TerId == moreUnSelectedList.get(position).TerId) {
                                    have = true;
                                }
                            }
                            if (!have) moreClickAndSelectedList.add(moreUnSelectedList.get(position));
                        } else {
                            moreUnSelectedList.get(position).setChecked(false);
                            for (int i = 0; i < moreClickAndSelectedList.size(); i++) {
                                if (moreClickAndSelectedList.get(i).TerId == moreUnSelectedList.get(position).TerId) {
                                    moreClickAndSelectedList.remove(i);
                                }
                            }
                        }
                        LogUtil.e("size-dian", moreClickAndSelectedList.size() + "");
                        // The add button is shown only while at least one device is selected.
                        if (moreClickAndSelectedList.size() > 0) {
                            search_add.setVisibility(View.VISIBLE);
                        } else {
                            search_add.setVisibility(View.GONE);
                        }
                    }
                });
                MoreDeviceListEntity entity = moreUnSelectedList.get(position);
                holder.imei.setText(entity.IMEI);
                holder.terName.setText(entity.TerName);
                holder.checkBox.setChecked(entity.getChecked());
            }
            return view;
        }

        public class ViewHolder {
            CheckBox checkBox;
            TextView imei;
            TextView terName;
        }
    }

    //进行网络请求（获取搜索数据 和 添加搜索的设备）
    public class MyAsyncTask extends AsyncTask<String, String, Object> {
        protected int type;

        protected MyAsyncTask() {
        }

        protected MyAsyncTask(int type) {
            this.type = type;
        }

        /**
         * One dialog and one HttpUtil are created on first use and reused by later tasks;
         * onDestroy releases them.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //显示进度框
            if (dialog == null) {
                dialog = new PinMinDialog(ChangeShowingSearchActivity.this, getResources().getString(R.string.progress_dialog));
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();
            //判断网络
            if (http == null) {
                http = new HttpUtil(getApplicationContext());
            }
            new NetworkUtil().checkNetwork(ChangeShowingSearchActivity.this);
        }

        @Override
        protected Object doInBackground(String... params) {
            // Requests page 1 with up to 50 rows and returns the raw response string. Any
            // exception leads to a null result.
            if (type == 1) {
                try {
                    String url = "ter/GetCollectionPagingByUser?search=" + URLEncoder.encode(search, "utf-8") + "&pageIndex=1&pageSize=50&" +
                            "account=" + MyApplication.userName + "&password=" + Md5Utils.encode(MyApplication.passWord) + "&agentId=0&Condition=0";
                    return http.executeVolley("get", url,null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == 2) {
                try {
                    // Ids are joined with commas, so TerIds 7 and 9 become "7,9".
                    JSONObject jsonObject = new JSONObject();
                    if (stringBuilder == null)
                        stringBuilder = new StringBuilder();
                    stringBuilder.setLength(0);
                    for (int i = 0; i < moreClickAndSelectedList.size(); i++) {
                        if (i == 0) {
                            stringBuilder.append(moreClickAndSelectedList.get(i).TerId);
                        } else {
                            stringBuilder.append("," + moreClickAndSelectedList.get(i).TerId);
                        }
                    }
                    LogUtil.e("terids", stringBuilder.toString() + "");
                    jsonObject.put("terIds", stringBuilder.toString());
                    jsonObject.put("account", MyApplication.userName);
                    jsonObject.put("password", Md5Utils.encode(MyApplication.passWord));
                    String resultStr = http.executeVolley("post", "/UserAttent/PostCollection",jsonObject);
                    Gson gson = new Gson();
                    // Only a response that looks like a JSON object is parsed into HttpResult;
                    // anything else yields null.
                    if (resultStr != null && resultStr.startsWith("{") && resultStr.endsWith("}")) {
                        return gson.fromJson(resultStr, HttpResult.class);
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
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                if (type == 1) {
                    String result = (String) o;
                    try {
                        // Expects an "Items" array. The map and lists are cleared before filling,
                        // so results from an earlier search never remain.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("Items");
                        Gson gson = new Gson();
                        hashMap.clear();
                        moreClickAndSelectedList.clear();
                        moreUnSelectedList.clear();
                        if(jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                MoreDeviceListEntity item = gson.fromJson(object.toString(), MoreDeviceListEntity.class);
                                LogUtil.e("jsonArray", object.toString());
                                hashMap.put(item.TerId, item);
                            }
                            Iterator<Integer> iterator = hashMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                int key = iterator.next();
                                moreUnSelectedList.add(hashMap.get(key));
                            }
                            myAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.e("result", result.toString());

                    // No rows left after parsing brings up the no-data toast.
                    if (moreUnSelectedList.size() <= 0) MyToast.makeText(getString(R.string.more_device_search_no_such_data));
                } else if (type == 2) {
                    HttpResult httpResult = (HttpResult) o;
                    MyToast.makeText(httpResult.getMsg());
                    // On success the submitted devices leave the visible list and canSelect
                    // shrinks by their count, so 5 minus 2 added leaves 3. Then the selection is
                    // cleared.
                    if (httpResult.getIsSuccess()) {
                        for (int i = 0; i < moreClickAndSelectedList.size(); i++) {
                            for (int j = 0; j < moreUnSelectedList.size(); j++) {
                                if (moreClickAndSelectedList.get(i).TerId == moreUnSelectedList.get(j).TerId)
                                    moreUnSelectedList.remove(j);
                            }
                        }
                        canSelect = canSelect - moreClickAndSelectedList.size();
                        myAdapter.notifyDataSetChanged();
                        moreClickAndSelectedList.clear();
                    }
                }
            }

            // When nothing is left to show, after an empty result, a failed request or all rows
            // added, the saved names are shown again in history mode.
            if (moreUnSelectedList.size() <= 0) {
                isShowRecords = true;
                moreUnSelectedList.addAll(searchNameList);
                myAdapter.notifyDataSetChanged();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
