package com.telvovex.posonline.kashangke.view.mainytmb.location;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.factory.MapMethodFactory;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.posonline.kashangke.parse.MapPlaybackMessageParse;
import com.telvovex.posonline.kashangke.util.BaiduMapUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 轨迹回放: 选择时段，取设备的轨迹，画出并回放，显示里程
 */
public class PlaybackActivity extends BaseActivity {

    /** 回放每一段的时长(毫秒) */
    private static final int PLAY_SEGMENT_TIME = 600;

    /** 时段按钮和对应的时长文字 (BaiduMapUtil.String1 按文字算开始时间) */
    private static final int[] PERIOD_IDS = {R.id.rb_hour1, R.id.rb_hour3, R.id.rb_hour6, R.id.rb_hour12,
            R.id.rb_day1, R.id.rb_day2, R.id.rb_day3};
    private static final int[] PERIOD_TEXTS = {R.string.hour1_guiji, R.string.hour3_guiji, R.string.hour6_guiji,
            R.string.hour12_guiji, R.string.day1_guiji, R.string.day2_guiji, R.string.day3_guiji};

    private MapMethodInterface mMapMethod;
    private HttpUtil http;
    private LoadingDialog loadingDialog;
    private int terId;

    private Button bt_play;
    private TextView tv_mileage;
    private TextView tv_point_info;

    /** 轨迹点 */
    private List<Device> mTrack = new ArrayList<Device>();
    /** 回放到的点 */
    private int mPlayIndex;
    private boolean mIsPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.activity_playback);
        http = new HttpUtil(getApplicationContext());
        terId = getIntent().getIntExtra("terId", MyApplication.terId);
        initView();

        Device mDevice = (Device) getIntent().getSerializableExtra("mDevice");
        if (mDevice != null) {
            mMapMethod.setData(mDevice);
            mMapMethod.moveCameraToCarLocation();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TerName"));
        mMapMethod.initView(null, findViewById(R.id.rl_parent));
        bt_play = (Button) findViewById(R.id.bt_play);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_point_info = (TextView) findViewById(R.id.tv_point_info);

        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
        bt_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPlaying) {
                    pause();
                } else {
                    play();
                }
            }
        });
        for (int i = 0; i < PERIOD_IDS.length; i++) {
            final String period = getS(PERIOD_TEXTS[i]);
            findViewById(PERIOD_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MyAsyncTask(period).execute();
                }
            });
        }
    }

    /**
     * 开始或继续回放，播完后从头开始
     */
    private void play() {
        if (mTrack.size() < 2) {
            return;
        }
        if (mPlayIndex >= mTrack.size() - 1) {
            mPlayIndex = 0;
        }
        mIsPlaying = true;
        bt_play.setText(R.string.playback_pause);
        playNext();
    }

    private void pause() {
        mIsPlaying = false;
        mMapMethod.cancelAnimatorForPlayback();
        bt_play.setText(R.string.playback_play);
    }

    /**
     * 回放下一段
     */
    private void playNext() {
        if (mPlayIndex >= mTrack.size() - 1) {
            pause();
            return;
        }
        Device deviceA = mTrack.get(mPlayIndex);
        Device deviceB = mTrack.get(mPlayIndex + 1);
        mMapMethod.startAnimatorForPlayback(deviceA, deviceB, this, true, true, PLAY_SEGMENT_TIME,
                mMapMethod.mapLatlngToScreenLocation(deviceA), mMapMethod.mapLatlngToScreenLocation(deviceB),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayIndex++;
                        showPoint(mTrack.get(mPlayIndex));
                        if (mIsPlaying) {
                            playNext();
                        }
                    }
                }, mPlayIndex == 0);
    }

    /**
     * 显示回放到的点的时间、速度和到这点的里程
     */
    private void showPoint(Device device) {
        tv_point_info.setText(getS(R.string.time_input_text) + device.getLocateTime() + "  "
                + getS(R.string.speed_text) + device.getRate() + "Km/h  "
                + getS(R.string.playback_mileage) + device.getMileage() + "km");
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapMethod.onDestroy();
        http.cancleHttpRequest();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 取一个时段的轨迹
     */
    public class MyAsyncTask extends AsyncTask<String, String, List<Device>> {

        /** 时长文字，如 1小时 */
        private String period;

        public MyAsyncTask(String period) {
            this.period = period;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pause();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(PlaybackActivity.this);
            }
            loadingDialog.show();
        }

        @Override
        protected List<Device> doInBackground(String... params) {
            try {
                String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                String startTime = BaiduMapUtil.getStartTime(endTime.substring(0, 16), period) + endTime.substring(16);
                String result = http.executeVolley("get", "ter/GetTrack?terId=" + terId
                        + "&startTime=" + URLEncoder.encode(startTime, "utf-8")
                        + "&endTime=" + URLEncoder.encode(endTime, "utf-8")
                        + "&key=YOUR_API_KEY", null);
                JSONArray array = new JSONArray(result);
                // 里程从这段轨迹的第一个点算起
                MapPlaybackMessageParse.mile = 0;
                List<Device> track = new ArrayList<Device>();
                for (int i = 0; i < array.length(); i++) {
                    Device device = MapPlaybackMessageParse.parsePositionDeviceJson(array.optJSONObject(i).toString(), PlaybackActivity.this);
                    if (device.getLat() != 0 || device.getLon() != 0) {
                        track.add(device);
                    }
                }
                return track;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Device> result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            if (result == null) {
                MyToast.makeText(getS(R.string.fail));
                return;
            }
            mTrack = result;
            mPlayIndex = 0;
            mMapMethod.removeMarkerForPlayback();
            mMapMethod.drawPlaybackLine(mTrack);
            if (mTrack.isEmpty()) {
                tv_mileage.setText("");
                tv_point_info.setText("");
                MyToast.makeText(getS(R.string.playback_no_track));
                return;
            }
            mMapMethod.moveCameraShowAllPointsForPlayback();
            mMapMethod.addMarkerForPlayback(mTrack.get(0));
            tv_mileage.setText(getS(R.string.playback_mileage) + mTrack.get(mTrack.size() - 1).getMileage() + "km");
            showPoint(mTrack.get(0));
            play();
        }
    }
}
