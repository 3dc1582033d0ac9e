/*
 * Shows one alarm message that arrives in the launching intent. onCreate reads the entity,
 * initView sets up the map from MapMethodFactory and adds an alarm marker for the entity, and
 * initListener wires the map controls. initData then fills the text fields and starts a background
 * lookup that turns the entity's latitude and longitude into an address. The map object gets every
 * lifecycle callback, and the HTTP helper is created by the task and cancelled in onDestroy.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.message;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;
import com.telvovex.posonline.kashangke.factory.MapMethodFactory;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.posonline.kashangke.util.HttpUtil;

/**
 * 报警消息
 */
public class AlertMsgLocationActivity extends BaseActivity {

    /**
     * Intent extra key. The launcher must put a serializable PushMsgPollEntity under it, because
     * onCreate casts it and later steps read its fields without a null check.
     */
    public static final String KEY_ALERT_ENTITY = "AlertEntity";

    private TextView tv_terName;

    private TextView tv_alert_time;

    private TextView tv_alert_content;

    private TextView tv_alert_address;

    //方法工厂类的实例
    private MapMethodInterface mMapMethod;
    //地理位置反解析
    private HttpUtil mHttpUtil;

    private RelativeLayout rl_map_type;
    private RelativeLayout zoomIn;
    private RelativeLayout zoomOut;
    private RelativeLayout rlLukuang;
    private CheckBox cb_map_type;
    private CheckBox cbLukuang;

    /**
     * Copied from the entity in initData and read by the background task to build the geocoder
     * query.
     */
    private double latitude;
    private double longitude;

    private PushMsgPollEntity entity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_msg_location);

        // The entity must be read first, because initView places the marker from it and initData
        // reads its fields. initListener must follow initView, since it attaches to the views that
        // initView looks up.
        entity = (PushMsgPollEntity) getIntent().getSerializableExtra(KEY_ALERT_ENTITY);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.alert_detail);
        //获取工厂类的实例
        mMapMethod = MapMethodFactory.getInstance();
        // The map is initialised and bound to the rl_parent container before the alarm-position
        // marker is added with the entity.
        mMapMethod.initMap(this);
        mMapMethod.initView(null, findViewById(R.id.rl_parent));
        mMapMethod.addMarker(R.drawable.icon_alarmposition, entity);
        zoomIn = (RelativeLayout) this.findViewById(R.id.rl_zoomin);
        zoomOut = (RelativeLayout) this.findViewById(R.id.rl_zoomout);
        rlLukuang = (RelativeLayout) this.findViewById(R.id.rl_lukuang);
        cbLukuang = (CheckBox) this.findViewById(R.id.cb_lukuang);
        rl_map_type = (RelativeLayout) this.findViewById(R.id.rl_map_type);
        cb_map_type = (CheckBox) this.findViewById(R.id.cb_map_type);
        tv_terName = (TextView) findViewById(R.id.tv_terName);
        tv_alert_time = (TextView) findViewById(R.id.tv_alert_time);
        tv_alert_content = (TextView) findViewById(R.id.tv_alert_content);
        tv_alert_address = (TextView) findViewById(R.id.tv_alert_address);
    }

    private void initListener() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both zoom controls share one map method: this one passes false, and the zoomOut control
        // passes true.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(false);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(true);
            }
        });
        // Tapping the row only flips the checkbox. The checkbox listener below then sends the new
        // state to the map, so the row and the checkbox both end in the same call.
        rlLukuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换路况开关
                cbLukuang.setChecked(!cbLukuang.isChecked());
            }
        });
        cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mMapMethod.luKuang(cbLukuang.isChecked());
            }
        });
        rl_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换地图类型开关
                cb_map_type.setChecked(!cb_map_type.isChecked());
            }
        });
        cb_map_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mMapMethod.mapTypeChange(isChecked);
            }
        });
    }

    private void initData() {
        tv_terName.setText(entity.TerName);
        tv_alert_time.setText(entity.AlarmTime);
        // Pushed text is shown when present. Otherwise AlarmContent is shown, and when it contains
        // the alert_msg_split_text resource it is cut so the kept part starts 24 characters after
        // where that text begins. For example, if the text is found at index 10, the display
        // starts at index 34.
        if (!TextUtils.isEmpty(entity.PushContent)) {
            tv_alert_content.setText(entity.PushContent);
        } else {
            String s = getString(R.string.alert_msg_split_text);
            String end = entity.AlarmContent;
            if (entity.AlarmContent.contains(s)) {
                int index = entity.AlarmContent.indexOf(s);
                end = entity.AlarmContent.substring(index + 24, entity.AlarmContent.length());
            }
            tv_alert_content.setText(end);
        }
        // This placeholder stays until the task's onPostExecute replaces it.
        tv_alert_address.setText(R.string.address);
        latitude = entity.Latitude;
        longitude = entity.Longitude;
        // Type 1 is the only case doInBackground handles. Any other type yields an empty string,
        // which blanks the address.
        new MyAsyncTask(1).execute();
    }

    public class MyAsyncTask extends AsyncTask<String, String, Object> {
        private int type;

        public MyAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background step and kept in the field so
            // onDestroy can cancel pending requests.
            if (mHttpUtil == null)
                mHttpUtil = new HttpUtil(AlertMsgLocationActivity.this);
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                if (1 == type) {
                    // 经纬度反解析为地址
                    String url = "geocoder/GetAddrByCulture?lat=" + latitude + "&lng=" + longitude
                            + "&poiCount=2&key=YOUR_API_KEY";
                    String returncontnet = mHttpUtil.executeVolley("get", url, null);
                    // A timeout or any reply containing "Exception" becomes an empty result.
                    // Otherwise the first and last characters are stripped, so a reply of "abc"
                    // with surrounding quotes becomes abc. An empty or null reply throws inside
                    // the try and also ends as "".
                    if (returncontnet.equals("com.android.volley.TimeoutError")
                            || returncontnet.contains("Exception")) {
                        returncontnet = "";
                    } else {
                        returncontnet = returncontnet.substring(1,
                                returncontnet.length() - 1);
                    }
                    return returncontnet;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                String addr = (String) result;
                // A non-empty address gets the address_text resource as a prefix, and the text
                // from the first non-breaking space to the end is coloured black. If there is no
                // such space, indexOf gives -1, setSpan throws, and the catch leaves the
                // placeholder in place.
                if (addr != null && !TextUtils.isEmpty(addr)) {
                    addr = getS(R.string.address_text) + addr;
                    SpannableStringBuilder sb = new SpannableStringBuilder(addr);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
                    int start = addr.indexOf("\u00A0");
                    sb.setSpan(span, start, addr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_alert_address.setText(sb);
                    return;
                }
                tv_alert_address.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        // Each lifecycle callback forwards to the map object before calling super, so the map
        // follows the activity's state.
        mMapMethod.onStart();
        super.onStart();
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
    protected void onStop() {
        mMapMethod.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // mHttpUtil stays null if the task never reached onPreExecute, hence the check before
        // cancelling.
        if (mHttpUtil != null)
            mHttpUtil.cancleHttpRequest();
        mMapMethod.onDestroy();
        super.onDestroy();
    }
}
