/*
 * Shows a terminal's device details and lets the user change two of them, the device name and the
 * guardian phone, then send them to the server. MyAsyncTask carries both calls: type 0 fetches
 * ter/GetDetail, parses it with DeviceInfoParse and fills the fields, and type 1 posts ter/put and
 * then starts a type 0 reload. The device name is also kept in MyApplication.terName and in shared
 * preferences under TER_NAME, and both the save and the load update that copy. Outstanding http
 * requests are cancelled when the screen pauses or is destroyed.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.main;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.DeviceDetails;
import com.telvovex.posonline.kashangke.entity.HttpResult;
import com.telvovex.posonline.kashangke.parse.DeviceInfoParse;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.SPUtils;

import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceInfoActivity extends BaseActivity {

    private TextView tv_edit, tv_save;
    /**
     * All display-only except device_name_content and device_jianhuren_number_content, the only
     * two that edit unlocks and save sends.
     */
    private EditText device_name_content, //设备名称
            device_imei_content,    //IMEI
            device_type_content, //设备类型
            device_kaitong_time_content, //开通时间
            device_daoqi_time_content, //到期时间
            device_jianhuren_number_content, //监护人手机
            device_liuliangka_content, //SIM卡号
            device_is_open_imeiLogin; //是否开启IMEI登录

    private EditText device_2dian4g; //2点4G寻呼
    private EditText device_13dian56m; //13点56M寻呼
    private HttpUtil http;
    /**
     * Created by the first task and reused by later ones.
     */
    private LoadingDialog load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_msg);
        // Must exist before any task runs and before onPause or onDestroy cancel through it.
        http = new HttpUtil(getApplicationContext());
        initView();
        initListen();
        new MyAsyncTask(0).execute();
    }

    private void initView() {
        RelativeLayout head = (RelativeLayout) findViewById(R.id.head);
        // On versions before KitKat the header height is set to 48 dp in pixels; this cast needs a
        // LinearLayout parent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) head.getLayoutParams();
            lps.height = DensityUtil.dip2px(DeviceInfoActivity.this, 48);
            head.setLayoutParams(lps);
        }
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_save = (TextView) findViewById(R.id.tv_save);
        device_name_content = (EditText) findViewById(R.id.device_name_content);
        device_jianhuren_number_content = (EditText) findViewById(R.id.device_jianhuren_number_content);
        device_imei_content = (EditText) findViewById(R.id.device_imei_content);
        device_type_content = (EditText) findViewById(R.id.device_type_content);
        device_kaitong_time_content = (EditText) findViewById(R.id.device_kaitong_time_content);
        device_daoqi_time_content = (EditText) findViewById(R.id.device_daoqi_time_content);
        device_liuliangka_content = (EditText) findViewById(R.id.device_liuliangka_content);
        device_is_open_imeiLogin = (EditText) findViewById(R.id.device_is_open_imeiLogin);

        device_2dian4g = (EditText) findViewById(R.id.device_2dian4g);
        device_13dian56m = (EditText) findViewById(R.id.device_13dian56m);
    }

    private void initListen() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoActivity.this.finish();
                DeviceInfoActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
        tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlocks only the name and guardian phone fields; focus goes to the name field,
                // with the cursor after its text.
                tv_edit.setVisibility(View.GONE);
                tv_save.setVisibility(View.VISIBLE);
                device_name_content.setEnabled(true);
                device_jianhuren_number_content.setEnabled(true);
                device_name_content.setFocusable(true);
                device_name_content.setFocusableInTouchMode(true);
                device_name_content.requestFocus();
                device_name_content.requestFocusFromTouch();
                device_name_content.setSelection(device_name_content.getText().toString().length());
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Locks the two fields again; the save task reads their text itself when it runs.
                tv_save.setVisibility(View.GONE);
                tv_edit.setVisibility(View.VISIBLE);
                device_name_content.setEnabled(false);
                device_jianhuren_number_content.setEnabled(false);
                new MyAsyncTask(1).execute();
            }
        });
    }

    @Override
    protected void onPause() {
        // Asks http to cancel its outstanding requests each time the screen leaves the foreground.
        if (http != null) {
            http.cancleHttpRequest();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // No null check here; http is assigned in onCreate before the screen can be destroyed.
        http.cancleHttpRequest();
        super.onDestroy();
    }

    /**
     * Type 0 loads and type 1 saves; each instance makes one call, and onPostExecute branches on
     * the same type.
     */
    class MyAsyncTask extends AsyncTask<String, String, Object> {
        int type;

        public MyAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (DeviceInfoActivity.this.load == null) {
                DeviceInfoActivity.this.load = new LoadingDialog(DeviceInfoActivity.this);
            }
            DeviceInfoActivity.this.load.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                if (type == 0) {
                    String url = "ter/GetDetail?id=" + MyApplication.terId + "&key=YOUR_API_KEY";
                    String result = http.executeVolley("get", url, null);
                    // If the parser returns null, control falls through to return null and the
                    // fields stay unchanged.
                    DeviceDetails ddMobile = DeviceInfoParse.parseDeviceInfo(result);
                    if (ddMobile != null) {
                        return ddMobile;
                    }
                } else if (type == 1) {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("account", MyApplication.userName);
                    jsonParam.put("password", Md5Utils.encode(MyApplication.passWord));
                    // The save puts TerId at the top level beside TerName and MainMobile, the two
                    // editable values.
                    jsonParam.put("TerId", MyApplication.terId);
                    String terName = device_name_content.getText().toString();
                    jsonParam.put("TerName", terName);
                    jsonParam.put("MainMobile", device_jianhuren_number_content.getText().toString());
                    String body = http.executeVolley("post", "ter/put", jsonParam);
                    Gson gson = new Gson();
                    HttpResult result = gson.fromJson(body, HttpResult.class);
                    // On success the new name is cached in MyApplication and in preferences right
                    // away, before the reload runs.
                    if (result.getIsSuccess()) {
                        MyApplication.terName = terName;
                        SPUtils.putString(DeviceInfoActivity.this, "TER_NAME", MyApplication.terName);
                    }
                    return result;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissed before handling, so an exception below cannot leave the dialog showing.
            load.dismiss();
            try {
                if (type == 0) {
                    if (result != null) {
                        DeviceDetails ddMobile = (DeviceDetails) result;
                        // The field gets the name as returned. The cache is updated below only
                        // when that name is non-null, is not the text "null", is not empty, and
                        // differs from MyApplication.terName.
                        device_name_content.setText(ddMobile.getTerName());
                        if (ddMobile.getTerName() != null) {
                            if (!ddMobile.getTerName().equals("null")) {
                                if (!ddMobile.getTerName().equals("")) {
                                    if (!ddMobile.getTerName().equals(MyApplication.terName)) {
                                        MyApplication.terName = ddMobile.getTerName();
                                        SPUtils.putString(DeviceInfoActivity.this, "TER_NAME", ddMobile.getTerName());
                                        LogUtil.e("terName", ddMobile.getTerName());
                                    }
                                }
                            }
                        }
                        device_imei_content.setText(ddMobile.getImeiNo());
                        device_type_content.setText(ddMobile.getTerTypeId());
                        device_kaitong_time_content.setText(ddMobile.getRegDt());
                        device_daoqi_time_content.setText(ddMobile.getExpirationDt());
                        device_jianhuren_number_content.setText(ddMobile.getGuardianNo());
                        device_liuliangka_content.setText(ddMobile.getSimNo());
                        // Shows the localized true text only for the exact string "true", and the
                        // false text for any other non-null value, such as "false" or "True". A
                        // null value leaves the field unchanged.
                        String imeis = ddMobile.getIsOpenImei();
                        if (imeis != null) {
                            if (imeis.equals("true")) {
                                device_is_open_imeiLogin.setText(getResources().getString(R.string.text_true));
                            } else {
                                device_is_open_imeiLogin.setText(getResources().getString(R.string.text_false));
                            }
                        }
                        device_2dian4g.setText(ddMobile.getTag_24()); //2点4G寻呼
                        device_13dian56m.setText(ddMobile.getTag1356()); //13点56M寻呼
                    }
                } else if (type == 1) {
                    // A null result from a failed save throws on getIsSuccess and lands in the
                    // catch, so no reload follows.
                    HttpResult httpResult = (HttpResult) result;
                    if (httpResult.getIsSuccess()) {
                        MyToast.makeText(getResources().getString(R.string.success));
                    } else {
                        MyToast.makeText(httpResult.getMsg());
                    }
                    // Refreshes from the server after every answered save.
                    new MyAsyncTask(0).execute();
                }

            } catch (Exception e) {
                // Shown for any exception while handling, including a null save result.
                MyToast.makeText(getResources().getString(R.string.disconnectnet));
            }
        }

    }
}
