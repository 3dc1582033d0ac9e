package com.telvovex.posonline.kashangke.view.mainytmb.main;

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
import com.telvovex.posonline.kashangke.dao.record.RecordDao;
import com.telvovex.posonline.kashangke.entity.RecordEntity;

import java.util.ArrayList;

/**
 * 录音记录：当前设备（MyApplication.terId）保存在本地 record.db 中的录音，新的在前，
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        mRecordDao = new RecordDao(this);
        tv_null_record = (TextView) findViewById(R.id.tv_null_record);
        ListView lv_record = (ListView) findViewById(R.id.lv_record);
        mAdapter = new RecordAdapter();
        lv_record.setAdapter(mAdapter);
        loadData();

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
                    loadData();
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
