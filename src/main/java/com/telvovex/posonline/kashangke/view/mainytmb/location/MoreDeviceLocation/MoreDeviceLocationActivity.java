/*
 * Shows the user's devices together on one map, reloads their positions from the server on a
 * repeating timer, and lets the user step through devices, read one device's status and address,
 * and open single-device tracking. Map drawing and camera work go through the map-method object
 * from the factory, and network work runs in MyAsyncTask: type 1 reloads the device list into
 * mDeviceListDatas, and type 2 looks up the address of mSelectedEntity. mHandler is both the timer
 * that reposts mRunnable and the receiver of agent choices from RightLayoutDialog. onStart starts
 * the refresh timer, onStop and onDestroy remove it, and each lifecycle stage is forwarded to the
 * map object.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.location.MoreDeviceLocation;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.base.MyOnClickListerer;
import com.telvovex.posonline.kashangke.biz.MultiInterfaceBiz;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.MoreDeviceListEntity;
import com.telvovex.posonline.kashangke.factory.MoreDevicesMapMethodFactory;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MoreDevicesMapMethodInterface;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.util.ResourceUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.ScreenUtil;
import com.telvovex.posonline.kashangke.view.devicelist.DevicelistActivity;
import com.telvovex.posonline.kashangke.view.devicelist.RightLayoutDialog;
import com.telvovex.posonline.kashangke.view.mainytmb.location.MainLocationServerFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreDeviceLocationActivity extends BaseActivity {
    public static final String TAG = "MoreDevice";
    private MoreDevicesMapMethodInterface mMapMethod;
    private TextView tv_dailishang, tv_title;
    private HttpUtil mHttpUtil;
    //代理商ID
    public String agentId = "0";
    private CheckBox cbLukuang, cb_map_type;
    private RelativeLayout rlLukuang, rl_map_type;
    private RelativeLayout zoomIn, zoomOut, rl_baidumap_type_background;
    /**
     * Holds only devices whose coordinates are not both zero. A type 1 task clears and refills it
     * on the background thread, and the UI thread reads it for the overlay and the show-all
     * button.
     */
    private ArrayList<MoreDeviceListEntity> mDeviceListDatas = new ArrayList<>();
    /**
     * Device last tapped on the map, null until the first tap. Each type 1 load replaces it with
     * the fresh entry that has the same TerId, so the panel and the address lookup use current
     * data.
     */
    public MoreDeviceListEntity mSelectedEntity;
    private LoadingDialog loadingDialog;
    private Button btn_quan_ping;
    private RightLayoutDialog contactDialog;
    private TextView iconfont_device_list;
    private RelativeLayout rl_choose_device;
    private ImageButton ib_left_arrow, ib_right_arrow;
    private View ll_device_info_text;
    private TextView tv_address;
    private TextView tv_location_time;
    private TextView tv_speed;
    private TextView tv_device_state;
    private TextView tv_device_name;
    private ImageButton ib_select_single_device;
    private View ll_device_info;
    /**
     * True for the first overlay after start or after returning from the device chooser. It is
     * passed to addMoreDeviceOverlay and cleared once that overlay is drawn.
     */
    private boolean mIsInit = true;
    /**
     * 20000 ms is 20 seconds. It is the delay for the first timed post in initData and for every
     * repost in mRunnable.
     */
    private int mRequestTime = 20000;//请求服务器上设备数据的间隔时间

    /**
     * Number of type 1 loads that may still show the loading dialog. onResume sets it to 1 and
     * onPreExecute decrements it when showing, so only the first load after a resume shows the
     * dialog unless the chooser flag is set. It can drop below zero, which still counts as none
     * left.
     */
    private int firstTime = 1;


    //选择代理商后刷新设备列表
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages sent here must carry a String[] with the agent id at index 0 and its
            // display name at index 1, otherwise the cast throws.
            String[] agentInfo = (String[]) msg.obj;
            MoreDeviceLocationActivity.this.agentId = agentInfo[0];
            tv_title.setText(agentInfo[1]);
            // The panel and arrows stay hidden until a device from the newly loaded list is
            // tapped.
            ll_device_info.setVisibility(View.GONE);
            findViewById(R.id.ll_arrow_content).setVisibility(View.GONE);

            // An id of "0" means no agent and loads with Condition 1; any other id, for example
            // "17", loads with Condition 2.
            int condition = MoreDeviceLocationActivity.this.agentId.equals("0") ? 1 : 2;
            new MyAsyncTask(1, condition).execute();
        }

        ;
    };
    /**
     * Set true in doInBackground when a type 1 load starts and false in onPostExecute. While it is
     * true, timer ticks are skipped instead of starting a second load.
     */
    private boolean mIsLoading;
    /**
     * Reposts itself every mRequestTime, so it keeps running until removeCallbacks is called.
     * onStart removes it before posting, so only one chain runs at a time.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (!mIsLoading) {
                int condition = MoreDeviceLocationActivity.this.agentId.equals("0") ? 1 : 2;
                new MyAsyncTask(1, condition).execute();
            }
            // The repost happens even when a tick was skipped, which keeps the 20-second rhythm.
            mHandler.postDelayed(this, mRequestTime);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_device_location);

        initView();
        initListener();
        initData();
    }

    /**
     * 初始化ui
     */
    private void initView() {
        // The map object must exist and be initialised here, before initListener and initData,
        // because both call into it.
        mMapMethod = MoreDevicesMapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        mMapMethod.initView(null, findViewById(R.id.rl_parent));

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setMaxEms(6);
        tv_title.setMaxLines(1);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setText(MyApplication.userName);


        zoomIn = (RelativeLayout) findViewById(R.id.rl_zoomin);
        zoomOut = (RelativeLayout) findViewById(R.id.rl_zoomout);
        rlLukuang = (RelativeLayout) findViewById(R.id.rl_lukuang);
        cbLukuang = (CheckBox) findViewById(R.id.cb_lukuang);
        rl_map_type = (RelativeLayout) findViewById(R.id.rl_map_type);
        cb_map_type = (CheckBox) findViewById(R.id.cb_map_type);
        btn_quan_ping = (Button) findViewById(R.id.btn_quan_ping);
        ib_select_single_device = (ImageButton) findViewById(R.id.ib_select_single_device);
        tv_dailishang = (TextView) findViewById(R.id.tv_dailishang);

        // Builds whose package name starts with this prefix never show the agent picker. Other
        // builds show it only when the stored user_role is exactly "agent"; a missing role
        // defaults to "" and hides it.
        if (getPackageName().startsWith("com.tcl.yunlu.baid")) {
            tv_dailishang.setVisibility(View.GONE);
        } else {
            if (SPUtils.getString(getApplicationContext(), "user_role", "").equals("agent")) {
                tv_dailishang.setVisibility(View.VISIBLE);
            } else {
                tv_dailishang.setVisibility(View.GONE);
            }
        }

        iconfont_device_list = (TextView) findViewById(R.id.iconfont_device_list);
        iconfont_device_list.setVisibility(View.VISIBLE);
        rl_choose_device = (RelativeLayout) findViewById(R.id.rl_choose_device);
        ll_device_info_text = findViewById(R.id.ll_device_info_text);
        ib_left_arrow = (ImageButton) findViewById(R.id.ib_left_arrow);
        ib_right_arrow = (ImageButton) findViewById(R.id.ib_right_arrow);
        ResourceUtil.setBackgroundPressedSelector(this, ib_left_arrow,
                R.drawable.arrow_circle_left, R.drawable.arrow_circle_left_pressed);
        ResourceUtil.setBackgroundPressedSelector(this, ib_right_arrow,
                R.drawable.arrow_circle_right, R.drawable.arrow_circle_right_pressed);
        ll_device_info = findViewById(R.id.ll_device_info);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_state = (TextView) findViewById(R.id.tv_device_state);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_location_time = (TextView) findViewById(R.id.tv_location_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
    }

    private void initListener() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreDeviceLocationActivity.this.finish();
            }
        });

        // Marker tap: stores the device, fills the panel without an address, shows the panel and
        // arrows, and enables both arrows. The type 2 task then fills tv_address when the lookup
        // returns.
        mMapMethod.initMoreDeviceMap(new MyOnClickListerer() {
            @Override
            public void onClick(Object selectedDevice) {
                MoreDeviceListEntity selectedEntity = (MoreDeviceListEntity) selectedDevice;

                MoreDeviceLocationActivity.this.mSelectedEntity = selectedEntity;
                initAllViewText(selectedEntity, null);
                if (ll_device_info.getVisibility() == View.GONE) {
                    ll_device_info.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_arrow_content).setVisibility(View.VISIBLE);
                }
                ib_left_arrow.setEnabled(true);
                ib_right_arrow.setEnabled(true);

                //得到地址
                new MyAsyncTask(2).execute();
            }
        });

        // Both zoom buttons call the same map method, and the boolean picks the direction: false
        // for this button, true for the other.
        zoomIn.setOnClickListener(new View.OnClickListener() {// 缩放
            @Override
            public void onClick(View view) {
                mMapMethod.zoomOut(false);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMapMethod.zoomOut(true);
            }
        });

        // The row only toggles the checkbox, and the checkbox listener forwards the new state to
        // the map, so row taps and direct checkbox taps end in the same call.
        rlLukuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbLukuang.setChecked(!cbLukuang.isChecked());
            }
        });
        cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.luKuang(cbLukuang.isChecked());
            }
        });

        rl_map_type.setOnClickListener(new View.OnClickListener() {// 切换地图类型
            @Override
            public void onClick(View v) {
                cb_map_type.setChecked(!cb_map_type.isChecked());
            }
        });
        cb_map_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.mapTypeChange(isChecked);
            }
        });

        tv_dailishang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = getWindow().findViewById(android.R.id.content);
                parent.getWidth();
                int height = parent.getHeight();
                // Dialog width is half the screen width plus 80 px (a 1080 px screen gives 620
                // px). Height is the content view height minus 25 dp.
                int dialogWidth = new ScreenUtil(MoreDeviceLocationActivity.this).getScreenWidth() / 2 + 80;
                int dialogHeight = height - DensityUtil.dip2px(MoreDeviceLocationActivity.this, 25.0F);

                // Created once and reused. It receives mHandler, so picking an agent in it arrives
                // in handleMessage.
                if (contactDialog == null) {
                    contactDialog = new RightLayoutDialog(MoreDeviceLocationActivity.this, mHandler);
                }
                contactDialog.show(dialogWidth, dialogHeight);
            }
        });

        iconfont_device_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreDeviceLocationActivity.this, DevicelistActivity.class));
            }
        });
        btn_quan_ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fits the camera around every device from the last successful load.
                mMapMethod.showAllDevice(mDeviceListDatas);
            }
        });

        // Needs mSelectedEntity to be set; this button sits in the info panel, which only becomes
        // visible after a marker tap.
        ib_select_single_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //保存选中的设备
                MyApplication.terId = mSelectedEntity.TerId;
                MyApplication.imeiNumber = mSelectedEntity.IMEI;
                MyApplication.terName = mSelectedEntity.TerName.trim();
                MyApplication.terTypeName = "";
                MyApplication.ownerId = "";
                MyApplication.classId = "";


                SPUtils.putString(MoreDeviceLocationActivity.this, "IMEI_NUMBER", MyApplication.imeiNumber);
                SPUtils.putString(MoreDeviceLocationActivity.this, "TER_ID", MyApplication.terId + "");
                SPUtils.putString(MoreDeviceLocationActivity.this, "TER_NAME", MyApplication.terName);
                SPUtils.putString(MoreDeviceLocationActivity.this, "TER_TYPE_NAME", MyApplication.terTypeName);
                SPUtils.putString(MoreDeviceLocationActivity.this, "TER_owner_Id", MyApplication.ownerId);
                SPUtils.putString(MoreDeviceLocationActivity.this, "TER_class_Id", MyApplication.classId);


                // These flags make the next location screen focus on this device.
                // isDeviceListClick also makes onResume close this screen if it comes back to the
                // front.
                MyApplication.isDeviceListClick = true;
                MainLocationServerFragment.isPositionDevice = true;
                MultiInterfaceBiz.startActivityForDevice();
                finish();
            }
        });
        ib_left_arrow.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // turnDeviceBy returns a position code that sets which arrows stay enabled; false
                // steps left and true steps right.
                int status = mMapMethod.turnDeviceBy(false);
                initLeftRightStatus(status);
            }
        });
        ib_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = mMapMethod.turnDeviceBy(true);
                initLeftRightStatus(status);
            }
        });

        ll_device_info_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres the camera on BLatitude/BLongitude, while the address lookup uses
                // Latitude/Longitude.
                Device device = new Device();
                device.setLat(mSelectedEntity.BLatitude);
                device.setLon(mSelectedEntity.BLongitude);
                mMapMethod.animateCamera(device);
            }
        });

        rl_choose_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device chooser and resets this screen to the no-agent state. mIsInit
                // makes the reload run in onResume on return and treats its overlay as a first
                // draw.
                startActivity(new Intent(MoreDeviceLocationActivity.this, ChangeShowingDevicesActivity.class));
                MoreDeviceLocationActivity.this.agentId = "0";
                tv_title.setText(MyApplication.userName);
                ll_device_info.setVisibility(View.GONE);
                findViewById(R.id.ll_arrow_content).setVisibility(View.GONE);
                mIsInit = true;
            }
        });
    }

    private void initData() {
        mHttpUtil = new HttpUtil(getApplicationContext());
        // First load, without an agent, using Condition 1.
        new MyAsyncTask(1, 1).execute();

        // The timer is also posted in onStart, which removes earlier posts first, so this one does
        // not add a second chain.
        mHandler.postDelayed(mRunnable, mRequestTime);//定时刷新设备数据
        mMapMethod.startPosition();//定位自己

        mMapMethod.setStartGetPhoneLatlon(true);
    }

    /*************************************************************** 私有方法 */
    /**
     * 初始化向左向右箭头的样式和功能
     *
     * @param status
     */
    private void initLeftRightStatus(int status) {
        // Code 0 enables both arrows, 1 disables left (first device), and 2 disables right (last
        // device). Any other value leaves the arrows as they are.
        if (status == 0) {
            ib_left_arrow.setEnabled(true);
            ib_right_arrow.setEnabled(true);
        } else if (status == 1) {
            ib_left_arrow.setEnabled(false);
            ib_right_arrow.setEnabled(true);
        } else if (status == 2) {
            ib_left_arrow.setEnabled(true);
            ib_right_arrow.setEnabled(false);
        }
    }

    /**
     * 初始化显示选中设备的信息
     *
     * @param selectedEntity
     */
    private void initAllViewText(MoreDeviceListEntity selectedEntity, Object address) {
        // RunStatus 1 is green, 2 is blue, 3 is dark grey, and anything else, including 0, falls
        // back to light grey.
        String color = "#c4c2c2";
        if (selectedEntity.RunStatus == 1) {
            color = "#23a505";
        } else if (selectedEntity.RunStatus == 2) {
            color = "#10a1fe";
        } else if (selectedEntity.RunStatus == 3) {
            color = "#919191";
        }
        tv_device_name.setTextColor(Color.parseColor(color));
        tv_device_name.setText(selectedEntity.TerName);

        // "run" and "stop" are matched ignoring case and shown as Moving and Static. Other names
        // are shown unchanged, and a null name leaves the previous state text.
        String status = selectedEntity.RunStatusName;
        if (status != null) {
            if (status.equalsIgnoreCase("run")) {
                status = "Moving";
            } else if (status.equalsIgnoreCase("stop")) {
                status = "Static";
            }
            tv_device_state.setText(getResources().getString(R.string.device_status_text) + status);
        }
        tv_speed.setText(selectedEntity.Speed + "km/h");
        tv_location_time.setText(getS(R.string.time_input_text) + selectedEntity.LocateTime);

        // A null address keeps the old address text, so after a tap the previous device's address
        // stays until the type 2 task finishes.
        if (address != null) {
            tv_address.setText(getS(R.string.address_text) + address);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapMethod.onStart();
        // Removing first and then posting runs a refresh right away without stacking timers across
        // repeated starts.
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the map and always reloads with Condition 1, while the URL still carries the
        // current agentId.
        mMapMethod.clear();
        mMapMethod.onResume();
        firstTime=1;

        new MyAsyncTask(1, 1).execute();

        LogUtil.e("resume", "More-resume");

        //如果是其它设备被选中了,则退出当前界面
        if (MyApplication.isDeviceListClick) {
            finish();
        }
    }

    @Override
    public void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapMethod.onStop();
        // Stops the timer whenever the screen is hidden; onStart restarts it.
        mHandler.removeCallbacks(mRunnable);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removes the timer and tears down the map first, then cancels pending HTTP work and
        // closes both dialogs.
        mHandler.removeCallbacks(mRunnable);
        mMapMethod.onDestroy();
        if (mHttpUtil != null) {
            mHttpUtil.cancleHttpRequest();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (contactDialog != null) {
            // The dialog's own requests are cancelled too, so an agent list still loading cannot
            // post to mHandler after this point.
            contactDialog.mHttpUtil.cancelAllRequest();
            contactDialog.hide();
        }

        super.onDestroy();
    }


    /*************************************************************** 内部类 */
    public class MyAsyncTask extends AsyncTask<String, String, Object> {

        private int type;//1-初始化 2-选中事件
        /**
         * Defaults to 1 and is only used by type 1 loads as the Condition parameter.
         */
        private int condition = 1;

        /**
         * Type only; used for address lookups (type 2).
         */
        public MyAsyncTask(int type) {
            this.type = type;
        }

        public MyAsyncTask(int type, int condition) {
            this.type = type;
            this.condition = condition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created even for type 2, so onPostExecute always has a dialog to dismiss.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(MoreDeviceLocationActivity.this);
            }
            if (type == 2) {
                //不显示进度框
            } else {

                // Shown for the first load after a resume, or when the chooser screen set its
                // flag. The flag is then cleared so later timer loads stay silent.
                if(firstTime>0 || ChangeShowingDevicesActivity.isFromChangeSelect) {
                    firstTime--;
                    loadingDialog.show();
                    ChangeShowingDevicesActivity.isFromChangeSelect=false;

                    LogUtil.e("isFromChangeSelect",ChangeShowingDevicesActivity.isFromChangeSelect + "");
                }
            }
            // Runs a network check before every load, including silent timer loads.
            new NetworkUtil().checkNetworkState(MoreDeviceLocationActivity.this);
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                if (1 == type) {
                    mIsLoading = true;
                    // Asks for page 1 with up to 1000 devices and sends the account with the MD5
                    // hash of the password. A null result skips parsing and returns null.
                    String result = mHttpUtil.executeVolley("get", "ter/GetCollectionPagingByUser?"
                            + "pageIndex=" + 1 + "&pageSize=" + 1000
                            + "&account=" + MyApplication.userName + "&password=" + Md5Utils.encode(MyApplication.passWord)
                            + "&agentId=" + agentId
                            + "&Condition=" + condition, null);
                    if (result != null) {
                        JSONObject obj = new JSONObject(result);

                        JSONArray array = obj.optJSONArray("Items");
                        // A non-empty Items array rebuilds the list. An empty one with Condition 1
                        // starts a new load with Condition 2 from the UI thread. An empty one with
                        // Condition 2 returns null and the map keeps its markers.
                        if (array.length() > 0) {
                            ArrayList<MoreDeviceListEntity> list = new ArrayList<MoreDeviceListEntity>();
                            Gson gson = new Gson();
                            // Cleared only once a non-empty reply has arrived, so a failed or
                            // empty request keeps the previous devices.
                            mDeviceListDatas.clear();
                            for (int i = 0; i < array.length(); i++) {
                                MoreDeviceListEntity jsonBean = gson.fromJson(array.optJSONObject(i).toString(),
                                        MoreDeviceListEntity.class);
                                double latitude = jsonBean.Latitude;
                                double longitude = jsonBean.Longitude;
                                // A device is dropped only when both coordinates are zero.
                                // Latitude 0 with longitude 113 is kept.
                                if (latitude != 0 || longitude != 0) {
                                    //如果赋值新的selectedEntity
                                    if (mSelectedEntity != null && jsonBean.TerId == mSelectedEntity.TerId) {
                                        mSelectedEntity = jsonBean;
                                    }
                                    list.add(jsonBean);
                                }
                            }
                            mDeviceListDatas.addAll(list);
                            // Waits 600 ms before reporting success.
                            SystemClock.sleep(600);
                            return "ok";
                        } else if (condition == 1) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new MyAsyncTask(1, 2).execute();
                                }
                            });
                        }
                    }
                } else if (type == 2) {
                    //解析地址
                    String addressKey = "YOUR_GEOCODER_KEY";
                    String url = "geocoder/GetAddrByCulture?"
                            + "lat=" + mSelectedEntity.Latitude + "&lng=" + mSelectedEntity.Longitude
                            + "&poiCount=" + 2
                            + "&key=" + addressKey;
                    String result = mHttpUtil.executeVolley("get", url, null);
                    // Removes the first and last characters of the reply, so a reply such as
                    // "\"Main St\"" becomes Main St. An empty or null reply throws, which is
                    // caught below and gives null.
                    return result.substring(1, result.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (1 == type) {//初始化
                    mIsLoading = false;
                    // Only a load that returned "ok" redraws markers; null results leave the map
                    // as it was.
                    if (result != null && result.equals("ok")) {
                        mMapMethod.addMoreDeviceOverlay(mDeviceListDatas, mIsInit);
                        mIsInit = false;
                        // Possible even after "ok" when every returned device had both coordinates
                        // at zero.
                        if (mDeviceListDatas.size() == 0) {
                            MyToast.makeText(new int[]{R.string.no_can_use_device_text});
                            ll_device_info.setVisibility(View.GONE);
                            findViewById(R.id.ll_arrow_content).setVisibility(View.GONE);
                        }
                        // A timer refresh with a device selected also fetches its address again,
                        // so the panel follows the device as it moves.
                        if (mSelectedEntity != null) {//防止请求得到的数据为空，mSelectedEntity还是null
                            new MyAsyncTask(2).execute();
                        }
                    }
                } else if (2 == type) {//选中一个设备后,解析地址
                    if (result != null) {
                        // The refreshed mSelectedEntity from the last type 1 load is shown, now
                        // together with its address.
                        initAllViewText(mSelectedEntity, result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs for every task type and outcome, including errors, so the loading dialog never
            // stays open.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }
}
