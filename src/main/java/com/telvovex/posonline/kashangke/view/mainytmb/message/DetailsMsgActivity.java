/*
 * Lists the signed-in user's stored push messages: either those whose title matches the passed
 * MsgWarn code, or all of them when the warn's count is "666". Rows come from PushMsgDao in pages
 * of pageCount. initData loads the first page, and scrolling to the bottom appends the next page
 * to mDatas, which DetailsAdapter displays. The clear button deletes the same set from the DAO
 * after a confirmation dialog. Leaving by the return button or the back key updates the shared
 * MyApplication.noticeList and marks loaded unread messages as read on a worker thread.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.adapter.DetailsAdapter;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.dao.pushmsg.PushMsgDao;
import com.telvovex.posonline.kashangke.entity.MsgWarn;
import com.telvovex.posonline.kashangke.entity.NoticeType;
import com.telvovex.posonline.kashangke.util.DensityUtil;

import java.util.ArrayList;

public class DetailsMsgActivity extends BaseActivity {

    /**
     * Time of the last accepted load-more, used by the scroll listener as a 300 ms throttle. It
     * starts at 0, so the first bottom hit always loads.
     */
    protected long currentTimeMillis;
    private TextView tv_return;
    private TextView tv_clear;
    private TextView tv_title;
    private TextView tv_null_msg;
    private ListView mLv;
    private DetailsAdapter mAdapter;
    private MsgWarn mWarn;//传过来的MsgWarn
    private PushMsgDao mPmDao;
    private ArrayList<NoticeType> mDatas = new ArrayList<NoticeType>();
    /**
     * Set in onCreate. It decides whether loading, clearing and the notice-list update filter by
     * mWarn's code or cover all of the user's messages.
     */
    private boolean isLoadAllMsg = false;
    // 页大小
    private int pageCount = 20;
    // 当前页
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPmDao = new PushMsgDao(this);
        setContentView(R.layout.activity_detailmsg);
        // 获取intent对象
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mWarn = (MsgWarn) extras.getSerializable("name");
            // The extras must hold a MsgWarn under "name", since initView reads its text and the
            // filters read its code.
            if (mWarn.getCount().equals("666")) {
                isLoadAllMsg = true;// 如果是查看所有消息、清空的时候当确认的时候清空所有
            }
        }
        initView();
        initData();
        initListen();
    }

    private void initView() {

        findViewById(R.id.head_main_activity).setVisibility(View.GONE);

        RelativeLayout head = (RelativeLayout) findViewById(R.id.head);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) head
                    .getLayoutParams();
            ll.height = DensityUtil.dip2px(this, 48);
            head.setLayoutParams(ll);
        }

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_clear.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_null_msg = (TextView) findViewById(R.id.tv_null_msg);
        mLv = (ListView) findViewById(R.id.lv_details);
        tv_title.setText(mWarn.getText());
    }

    private void initData() {
        // 获取从0开始到最新的一页的数据
        ArrayList<NoticeType> dataFromPageIndex = getDataFromPageIndex(false);
        mDatas.addAll(dataFromPageIndex);
        // When the first page is empty, the no-message label is shown.
        if (mDatas != null && mDatas.size() == 0) {
            tv_null_msg.setVisibility(View.VISIBLE);
        }

        mAdapter = new DetailsAdapter(this, mDatas);
        mLv.setAdapter(mAdapter);

    }

    /**
     * @param isLoadMore 是否是加载更多
     */
    private ArrayList<NoticeType> getDataFromPageIndex(boolean isLoadMore) {
        // A fresh load restarts the counter at 0, while load-more keeps it. The title is null when
        // all messages are wanted and mWarn's code otherwise. The counter is passed as the DAO's
        // begin index and then incremented, so successive calls pass 0, 1, 2 and so on, each with
        // pageCount 20.
        if (!isLoadMore) {
            pageIndex = 0;
        }

        String title = null;
        if (!isLoadAllMsg) {//不是加载所有消息的时候根据类型加载
            title = mWarn.getCode();
        }
        int beginrecordIndex = pageIndex;
        ArrayList<NoticeType> allPushMsgByTitle = mPmDao.getAllPushMsgByTitle(
                MyApplication.userName, title, pageCount, beginrecordIndex);
        pageIndex++;
        return allPushMsgByTitle;
    }

    private void initListen() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_clear://点击右上角的清空
                        if (mDatas.size() == 0) {
                            MyToast.makeText(
                                    getResources().getString(R.string.nullmessage));
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    DetailsMsgActivity.this);
                            String str = getResources().getString(
                                    R.string.clearmessage);
                            builder.setMessage(str);
                            builder.setPositiveButton(
                                    getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Deletion mirrors the loading filter: by user and
                                            // type code, or every message of the user in
                                            // all-messages mode. The in-memory list is then
                                            // emptied and the adapter refreshed.
                                            if (!isLoadAllMsg) {
                                                mPmDao.deleteByUserIdAndType(
                                                        MyApplication.userName,
                                                        mWarn.getCode() + "");
                                            } else {
                                                mPmDao.deleteByUserId(
                                                        MyApplication.userName);
                                            }
                                            mDatas.clear();
                                            mAdapter.notifyDataSetChanged();
                                        }

                                    }).setNegativeButton(
                                    getResources().getString(R.string.cancel), null)
                                    .show();
                        }
                        break;
                    case R.id.tv_return:
                        // The shared notice list is updated before finishing. Marking as read runs
                        // on its own thread after finish, using whatever mDatas held when the user
                        // left.
                        updataNotice();
                        finish();
                        overridePendingTransition(R.anim.oppsite_sliding_in,
                                R.anim.oppsite_sliding_out);
                        // 后台修改发过来的NoticeType的标记
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updataIsRead();
                            }
                        }).start();
                        break;
                }

            }
        };

        tv_return.setOnClickListener(clickListener);
        tv_clear.setOnClickListener(clickListener);
        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more fires only when scrolling stops with the last row visible. For
                // example, if the previous load was at 1000 ms, an idle event at 1250 is ignored
                // (250 <= 300) and one at 1400 loads. The new time is stored before the query
                // runs.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mLv.getLastVisiblePosition() == mLv.getCount() - 1) {
                        // 滚动到底部
                        Log.e("tag", "\u6eda\u52a8\u5230\u5e95\u90e8");
                        // 加锁：利用系统时间
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - DetailsMsgActivity.this.currentTimeMillis <= 300) {
                            return;
                        }
                        DetailsMsgActivity.this.currentTimeMillis = currentTimeMillis;
                        // 获取下一页数据
                        ArrayList<NoticeType> list = getDataFromPageIndex(true);
                        // 将返回的数据添加到集合中
                        mDatas.addAll(list);
                        // 刷新
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mLv.getFirstVisiblePosition() == 0) {
                        // 滚动到顶部
                        Log.e("tag", "\u6eda\u52a8\u5230\u9876\u90e8");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    protected void updataNotice() {// 更新未读消息列表
        if (!isLoadAllMsg) {
            // Walks backward so that removing an entry does not shift the indices still to be
            // visited. Every entry whose title equals the warn code is removed, and in
            // all-messages mode the list is simply emptied.
            for (int i = MyApplication.noticeList.size() - 1; i >= 0; i--) {
                if (MyApplication.noticeList.get(i).getTitle()
                        .equals(mWarn.getCode())) {
                    MyApplication.noticeList.remove(i);
                }
            }
        } else {
            // 直接清空list
            MyApplication.noticeList.clear();
        }
    }

    // 后台修改发过来的NoticeType的标记
    protected void updataIsRead() {
        // Only rows with isRead 0 go to the DAO, each updated by its id. This runs on the worker
        // thread started from the two exit paths.
        for (int i = 0; i < mDatas.size(); i++) {
            NoticeType noticeType = mDatas.get(i);
            if (noticeType.getIsRead() == 0) {
                mPmDao.updataIsread(
                        noticeType.get_id());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key repeats the return button's exit steps. Every key, including back,
            // returns false.
            case KeyEvent.KEYCODE_BACK:
                updataNotice();
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in,
                        R.anim.oppsite_sliding_out);
                // 后台修改发过来的NoticeType的标记
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updataIsRead();
                    }
                }).start();

                break;
        }
        return false;
    }

    /**
     * Loads every push message of the user in the background and rebuilds mDatas from the end of
     * the result backward, which reverses the order. Type 1 keeps only rows whose title equals the
     * warn code, type 2 keeps all rows, and any other type leaves the list empty. A new adapter is
     * then set on the ListView.
     */
    private class MyTask extends AsyncTask<String, String, ArrayList<NoticeType>> {

        private int type;

        public MyTask(int type) {
            this.type = type;
        }

        @Override
        protected ArrayList<NoticeType> doInBackground(String... arg0) {
            ArrayList<NoticeType> allPushMsgByUserId = mPmDao
                    .getAllPushMsgByUserId(
                            MyApplication.userName);
            return allPushMsgByUserId;
        }

        @Override
        protected void onPostExecute(ArrayList<NoticeType> result) {
            mDatas.clear();
            if (type == 1) {
                for (int i = result.size() - 1; i >= 0; i--) {
                    NoticeType notice = result.get(i);
                    if (mWarn.getCode().equals(notice.getTitle())) {
                        mDatas.add(notice);
                    }
                }
            } else if (type == 2) {
                for (int i = result.size() - 1; i >= 0; i--) {
                    NoticeType notice = result.get(i);
                    mDatas.add(notice);
                }
            }
            // The empty label is shown when no row was kept.
            if (mDatas != null && mDatas.size() == 0) {
                tv_null_msg.setVisibility(View.VISIBLE);

            }
            mAdapter = new DetailsAdapter(DetailsMsgActivity.this, mDatas);
            mLv.setAdapter(mAdapter);
        }

    }
}
