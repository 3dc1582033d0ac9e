package com.telvovex.posonline.kashangke.view.mainytmb.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.dao.record.RecordDao;
import com.telvovex.posonline.kashangke.entity.RecordEntity;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 录音记录：当前设备（MyApplication.terId）的录音从平台取来存入本地 record.db，再从库中显示，新的在前，
 * 滑到底部加载下一页，点击一条标为已读
 */
public class RecordListActivity extends BaseActivity {

    // 页大小
    private static final int PAGE_SIZE = 20;
    // 已加载的页数
    private int mPage = 1;
    private RecordDao mRecordDao;
    private ArrayList<RecordEntity> mDatas = new ArrayList<RecordEntity>();
    private RecordAdapter mAdapter;
    private TextView tv_null_record;
    private HttpUtil http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        mRecordDao = new RecordDao(this);
        tv_null_record = (TextView) findViewById(R.id.tv_null_record);
        ListView lv_record = (ListView) findViewById(R.id.lv_record);
        mAdapter = new RecordAdapter();
        lv_record.setAdapter(mAdapter);
        http = new HttpUtil(getApplicationContext());
        loadData();
        new MyAsyncTask().execute();

        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordEntity record = mDatas.get(position);
                if (record.getIsRead() == 0) {
                    mRecordDao.updataIsread(record.getFileName());
                    record.setIsRead(1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        lv_record.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 到底部且上一页是满的，加载下一页
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == mDatas.size() - 1
                        && mDatas.size() == mPage * PAGE_SIZE) {
                    mPage++;
                    new MyAsyncTask().execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    // 读取前 mPage 页
    private void loadData() {
        mDatas.clear();
        mDatas.addAll(mRecordDao.getAllRecordMsgByAccount(String.valueOf(MyApplication.terId), mPage, PAGE_SIZE));
        mAdapter.notifyDataSetChanged();
        tv_null_record.setVisibility(mDatas.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        http.cancleHttpRequest();
        super.onDestroy();
    }

    /**
     * 从平台取当前设备第 mPage 页的录音存入本地库（已有的文件不再插入，已读标记不变），再从库中显示；取不到时显示库中已有的
     */
    private class MyAsyncTask extends AsyncTask<String, String, ArrayList<RecordEntity>> {

        @Override
        protected ArrayList<RecordEntity> doInBackground(String... params) {
            try {
                String json = http.executeVolley("get", "record/getlist?terId=" + MyApplication.terId + "&pageIndex=" + mPage
                        + "&pageSize=" + PAGE_SIZE + "&key=YOUR_API_KEY", null);
                JSONObject result = new JSONObject(json);
                if (!result.optBoolean("IsSuccess")) {
                    return null;
                }
                ArrayList<RecordEntity> records = new ArrayList<RecordEntity>();
                JSONArray items = result.getJSONArray("ExtraData");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    RecordEntity record = new RecordEntity();
                    record.setTerId(item.optInt("TerId", MyApplication.terId));
                    record.setRecID(item.optInt("RecID"));
                    record.setStatus(item.optInt("Status"));
                    record.setItem(item.optInt("Item"));
                    record.setSortID(item.optString("SortID"));
                    record.setFileName(item.getString("FileName"));
                    record.setTitle(item.optString("Title"));
                    record.setUpLoadTime(item.optString("UploadTime"));
                    record.setUploadTimeMil(item.optLong("UploadTimeMil"));
                    record.setContent(item.optString("Content"));
                    record.setIsRead(0);
                    records.add(record);
                }
                return records;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<RecordEntity> records) {
            if (records == null) {
                MyToast.makeText(getResources().getString(R.string.disconnectnet));
            } else {
                mRecordDao.insertTable(records);
            }
            loadData();
        }
    }

    private class RecordAdapter extends MyBaseAdapter<RecordEntity> {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(RecordListActivity.this, R.layout.item_record, null);
                holder.v_record_unread = convertView.findViewById(R.id.v_record_unread);
                holder.tv_record_title = (TextView) convertView.findViewById(R.id.tv_record_title);
                holder.tv_record_content = (TextView) convertView.findViewById(R.id.tv_record_content);
                holder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecordEntity record = mDatas.get(position);
            holder.v_record_unread.setVisibility(record.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
            holder.tv_record_title.setText(TextUtils.isEmpty(record.getTitle()) ? record.getFileName() : record.getTitle());
            holder.tv_record_content.setText(record.getContent());
            holder.tv_record_time.setText(record.getUpLoadTime());
            return convertView;
        }

        private class ViewHolder {
            View v_record_unread;
            TextView tv_record_title;
            TextView tv_record_content;
            TextView tv_record_time;
        }
    }
}
