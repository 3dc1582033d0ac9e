package com.telvovex.posonline.kashangke.view.mainytmb.location;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.biz.BaiduMapBiz;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.factory.MapMethodFactory;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时轨迹: 定时取当前设备的位置，画出走过的线
 */
public class RealtimeTrajectoryActivity extends BaseActivity {

    /** 取位置的间隔(毫秒) */
    private static final int REFRESH_TIME = 5000;

    private MapMethodInterface mMapMethod;
    private HttpUtil http;
    private TextView tv_point_info;
    /** 走过的位置 */
    private List<Device> mDeviceList = new ArrayList<Device>();
    private boolean mIsLoading;

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsLoading) {
                new MyAsyncTask().execute();
            }
            mHandler.postDelayed(this, REFRESH_TIME);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.activity_realtime_trajectory);
        http = new HttpUtil(getApplicationContext());

        ((TextView) findViewById(R.id.tv_title)).setText(MyApplication.terName);
        tv_point_info = (TextView) findViewById(R.id.tv_point_info);
        mMapMethod.initView(null, findViewById(R.id.rl_parent));
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });

        Device mDevice = (Device) getIntent().getSerializableExtra("mDevice");
        if (mDevice != null) {
            addPosition(mDevice);
        }
    }

    /**
     * 位置变了就加到线上，重画
     */
    private void addPosition(Device device) {
        if (device.getLat() == 0 && device.getLon() == 0) {
            // 没取到位置
            return;
        }
        Device last = mDeviceList.isEmpty() ? null : mDeviceList.get(mDeviceList.size() - 1);
        if (last == null || last.getLat() != device.getLat() || last.getLon() != device.getLon()) {
            mDeviceList.add(device);
        }
        mMapMethod.setData(device);
        mMapMethod.drawRealTimeTrajectory(last == null, mDeviceList, null);
        tv_point_info.setText(getS(R.string.time_input_text) + device.getLocateTime() + "  "
                + getS(R.string.speed_text) + device.getRate() + "Km/h");
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, REFRESH_TIME);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapMethod.onPause();
        mHandler.removeCallbacks(mRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        mMapMethod.onDestroy();
        http.cancleHttpRequest();
        super.onDestroy();
    }

    public class MyAsyncTask extends AsyncTask<String, String, Device> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsLoading = true;
        }

        @Override
        protected Device doInBackground(String... params) {
            try {
                return new BaiduMapBiz().getPositionMessage(http);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Device result) {
            super.onPostExecute(result);
            mIsLoading = false;
            if (result != null) {
                addPosition(result);
            }
        }
    }
}
