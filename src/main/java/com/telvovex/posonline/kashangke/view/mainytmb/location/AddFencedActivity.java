/*
 * Lets the user draw a circular fence around the device's position on a map, then send it to the
 * server with a name and an alarm type. The map work is done by a MapMethodInterface from
 * MapMethodFactory. It is given the device either from the intent or from a background position
 * lookup. Each move of the seek bar redraws the circle, stores the returned circle data in the
 * shared json field and records the radius in tempMeter. Saving checks the radius and the name
 * first; then MyAsyncTask posts that same json, extended with the terminal id, name, alarm type
 * and credentials. MyAsyncTask picks its background work by an integer type and handles each reply
 * on the UI thread.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.biz.BaiduMapBiz;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.factory.MapMethodFactory;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建电子围栏
 *
 */
public class AddFencedActivity extends BaseActivity {
    RelativeLayout rl_wei, rl_fence, rl_fence1;
    private SeekBar sp_fence1;
    Spinner sp_fence;
    TextView tv;
    private ImageView center_img;
    boolean isFirstLoc = true;
    boolean boo = true;

    boolean preview = false;

    private String userName;
    private String passWord;

    /**
     * Fence id read from a successful create reply ("ExtraData"). The type 2 task sends it as
     * "fenceId" to bind terminals, so it stays 0 until a create has succeeded.
     */
    private int ExtraData;

    List<Map<String, String>> list = new ArrayList<>();
    JSONArray arr;
    /**
     * Request body shared across steps. drawCircle replaces it with what the map returns for the
     * circle, and the type 1 task then adds terId, fenceName, alarmType, account and password to
     * the same object before posting it.
     */
    private JSONObject json = new JSONObject();

    //绑定的id
    String terid;

    TextView seek_meter;//围栏范围半径
    /**
     * Radius in meters of the last circle drawn. 0 means no circle, which blocks saving; the reset
     * button sets it back to 0.
     */
    private int tempMeter;

    private HttpUtil http;
    private MapMethodInterface mMapMethod;

    String ImeiNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map helper is obtained and initialised before the layout is set. initView below
        // attaches it to rl_parent, which needs both the helper and the inflated layout.
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.add_activity);


        http = new HttpUtil(getApplicationContext());

        // A device passed in by the caller is used directly, and the camera moves to it after 400
        // ms. Without one, the type 3 task looks up the position in the background and moves the
        // camera the same way when it finishes.
        Device mDevice = (Device) getIntent().getSerializableExtra("mDevice");
        if (mDevice != null){
            mMapMethod.setData(mDevice);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMapMethod.moveCameraToCarLocationFromElectronic(true);
                }
            }, 400);
        } else {
            new MyAsyncTask(3).execute();
        }

        // terId is turned into a string here. The type 1 task parses it back with
        // Integer.parseInt, while the type 2 task sends the string as is.
        terid = MyApplication.terId + "";


        ImeiNo = getIntent().getStringExtra("imeiNo");

        userName = MyApplication.userName;
        passWord = MyApplication.passWord;
        initView();

        initListener();
    }

    public void initView() {
        TextView tv_title = (TextView)findViewById(R.id.tv_title);

        tv_title.setText(getResources().getString(R.string.fence_add));
        View tv_clear = findViewById(R.id.tv_clear);
        tv_clear.setVisibility(View.GONE);
        RelativeLayout head = (RelativeLayout)findViewById(R.id.head);
        // Below KitKat the header height is fixed at 48 dp, converted to pixels by DensityUtil.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)head.getLayoutParams();
            params.height = DensityUtil.dip2px(this,48);
            head.setLayoutParams(params);
        }
        rl_wei = (RelativeLayout) findViewById(R.id.rl_wei);
        rl_fence = (RelativeLayout) findViewById(R.id.rl_fence);
        rl_fence1 = (RelativeLayout) findViewById(R.id.rl_fence1);

        sp_fence1 = (SeekBar) findViewById(R.id.sp_fence1);
        sp_fence = (Spinner) findViewById(R.id.sp_fence);
        seek_meter = (TextView) findViewById(R.id.seek_meter);

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_spinner_item);
        // The order of these three labels matches getAlarmType: outside is 0, inside is 1 and
        // in-and-out is 2.
        String[] alarmTypeNames = new String[]{getS(R.string.out_weilan), getS(R.string.inside_weilan), getS(R.string.in_out_weilan)};
        for (int i = 0; i < alarmTypeNames.length; i++) {
            adapter.add(alarmTypeNames[i]);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fence.setAdapter(adapter);

        center_img = (ImageView) findViewById(R.id.center_img);

        // The name dialog stays hidden until the preview button shows it.
        rl_fence1.setVisibility(View.GONE);

        mMapMethod.initView(null, findViewById(R.id.rl_parent));

        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
    }

    /***
     * 收起键盘
     */
    @Override
    public void closeKeyboard() {
        // Nothing is hidden when no view has focus, because the window token is taken from the
        // focused view.
        if (getCurrentFocus() != null) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initListener() {
        SharedPreferences prefLatLng = getSharedPreferences("BaiduLatLng", MODE_PRIVATE);

        center_img.setVisibility(View.VISIBLE);
        sp_fence1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek bar step adds 50 m, and step 0 is already 50 m, so radius = (progress
                // + 1) * 50; progress 5 gives 300 m. The label and the circle are updated together
                // on every progress change.
                seek_meter.setText(getS(R.string.circular) + "(" + (progress + 1) * 50 + getS(R.string.Meter) + ")");
                drawCircle((progress + 1) * 50);
            }
        });
    }

    @Override
    protected void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapMethod.onDestroy();
        // On leaving, the screen releases the map, sets autoLogin to true in the "autoConfig"
        // preferences and cancels pending HTTP requests.
        SharedPreferences share = getSharedPreferences("autoConfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean("autoLogin", true);
        editor.commit();

        //close http request
        http.cancleHttpRequest();
        super.onDestroy();
    }

    /**
     * Handles the screen's buttons, chosen by view id.
     */
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.bt_preview:

                rl_fence1.setVisibility(View.VISIBLE);
                break;

            case R.id.bt:
                closeKeyboard();
                break;

            case R.id.bt_reset:
                // Reset moves the camera back to the device and clears tempMeter, so a new circle
                // must be drawn before saving.
                mMapMethod.moveCameraToCarLocationFromElectronic(false);
                tempMeter = 0;
                break;

            case R.id.save_fence1:

                // Saving needs a drawn circle (tempMeter not 0) and a non-empty name. If either is
                // missing, a toast is shown and nothing is sent; otherwise the dialog closes and
                // the create request starts.
                if (tempMeter != 0) {
                    String name = ((EditText) findViewById(R.id.ed_fence1)).getText().toString();
                    if (name.equals("")) {
                        initToast(getS(R.string.please_enter_weilan));
                        return;
                    }
                    rl_fence1.setVisibility(View.GONE);

                    new MyAsyncTask(1).execute();

                } else {
                    initToast(getS(R.string.please_draw_weilan));
                }

                break;
            case R.id.cancel_fence1:
                rl_fence1.setVisibility(View.GONE);

                break;

            case R.id.save_fence:

                arr = new JSONArray();

                break;
            case R.id.cancel_fence:
                rl_fence.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * 创建围栏提示框
     *
     * @param str
     */
    private void initToast(String str) {
        MyToast.makeText(str);
    }

    /**
     * Maps a spinner label back to the alarm code by comparing text: outside gives 0, inside gives
     * 1, and any other label, in-and-out included, gives 2.
     */
    public int getAlarmType(String type) {
        int alarmType = 0;

        if (type.equals(getS(R.string.out_weilan))) {
            alarmType = 0;
        } else if (type.equals(getS(R.string.inside_weilan))) {
            alarmType = 1;
        } else {
            alarmType = 2;
        }
        return alarmType;
    }

    /**
     * The map returns the request body for a circle of this radius around its center, and that
     * body replaces json. The radius is kept so saving can tell that a circle exists.
     */
    public void drawCircle(int meter) {
        json = mMapMethod.drawFenceCircleFromElectronicCenter(meter, json);
        tempMeter = meter;
    }

    public void MyonClick(View v) {
        switch (v.getId()) {

        }
    }

    //---------------------------------------------------------------------------------------------------------
    public class MyAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Selects the work: 1 creates the fence, 2 binds the terminal to the fence held in
         * ExtraData, 3 loads the device position.
         */
        int type = 0;

        MyAsyncTask(int type) {
            this.type = type;
        }

        //执行线程
        @Override
        protected String doInBackground(String... params) {
            // Any exception, such as a failed request or a terid that is not a number, leaves
            // result null, and onPostExecute then does nothing.
            String result = null;
            try {

                if (type == 1) {

                    int alarmType = getAlarmType(sp_fence.getSelectedItem().toString());

                    String fenceName = ((EditText) findViewById(R.id.ed_fence1)).getText().toString();
                    json.put("terId", Integer.parseInt(terid));
                    json.put("fenceName", "" + fenceName);
                    json.put("alarmType", alarmType);

                    json.put("account", "" + userName);
                    json.put("password", "" + Md5Utils.encode(passWord));
                    // The posted body is the same json that drawCircle filled, now with the fence
                    // fields and the MD5 of the password added.
                    result = http.executeVolley("post", "fence/PostOneKey", json);

                } else if (type == 2) {

                    // A fresh object is used here instead of the shared json, so no circle data is
                    // sent with the bind.
                    JSONObject json = new JSONObject();
                    int alarmType = getAlarmType(sp_fence.getSelectedItem().toString());

                    json.put("terIds", "" + terid);
                    json.put("fenceId", ExtraData);
                    json.put("alarmType", alarmType);

                    json.put("account", "" + userName);
                    json.put("password", "" + Md5Utils.encode(passWord));

                    // 日志中不输出密码
                    JSONObject logged = new JSONObject(json.toString());
                    logged.remove("password");
                    Log.e("绑定围栏的数据", "" + logged.toString());

                    result = http.executeVolley("post", "terfence/PutTersToFence", json);

                } else if (type == 3) {
                    // The position lookup runs here in the background. A null device leaves the
                    // map's data as it was, and "ok" is returned either way, so the camera still
                    // moves.
                    Device mDevice = new BaiduMapBiz().getPositionMessage(http);
                    if (mDevice != null){
                        mMapMethod.setData(mDevice);
                    }
                    SystemClock.sleep(50);
                    result = "ok";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        //更新ui线程
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null or empty reply is ignored for every type.
            if (result != null && result.length() > 0) {
                if (type == 1) {
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean IsSuccess = json.optBoolean("IsSuccess");
                        String Msg = json.optString("Msg");

                        // On success the new fence id is kept in ExtraData for a later bind; on
                        // failure the server's Msg is shown.
                        if (IsSuccess == true) {

                            initToast(getS(R.string.create_weilan_success));
                            ExtraData = json.optInt("ExtraData");
                            Log.e("围栏创建返回数据", "" + ExtraData);

                        } else {
                            initToast(Msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (type == 2) {
                    try {
                        Log.e("绑定围栏", "" + result);
                        JSONObject json = new JSONObject(result);
                        boolean IsSuccess = json.optBoolean("IsSuccess");
                        String Msg = json.optString("Msg");
                        // A successful bind shows nothing; only a failure shows Msg.
                        if (IsSuccess == true) {

                        } else {
                            initToast(Msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else if (type == 3){
                    // Uses the same 400 ms delay as onCreate before moving the camera to the
                    // device.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMapMethod.moveCameraToCarLocationFromElectronic(true);
                        }
                    }, 400);
                }
            }
        }
    }
}
