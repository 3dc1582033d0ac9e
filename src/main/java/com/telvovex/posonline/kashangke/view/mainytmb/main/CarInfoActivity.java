/*
 * Shows a terminal's vehicle record as a column of 17 text fields, lets the user unlock them, and
 * posts the edited values back to the server. Two parallel tables drive everything: mTextViews
 * holds the fields and mParams holds the JSON keys, matched by index. Loading, saving and the
 * date-picker choice all walk the two tables in step. Every network call runs through MyAsyncTask:
 * type 0 fetches ter/GetDetail and fills the fields, and type 1 posts ter/putcar and then starts a
 * fresh type 0 load, so the screen shows what the server kept.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.main;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.telvovex.posonline.kashangke.entity.HttpResult;
import com.telvovex.posonline.kashangke.util.DateTimePickDialogUtil;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 车辆信息
 */
public class CarInfoActivity extends BaseActivity {
    /**
     * One field per vehicle attribute; after initView each is also held in mTextViews at the index
     * of its key in mParams.
     */
    private EditText car_info_PlateNo, //车牌号
            car_info_VIN, //车架号
            car_info_BrandCode, //品牌
            car_info_Model, //车型
            car_info_Displacement, //发动机排量
            car_info_Color, //车身颜色
            car_info_SetupTime, //首次登记日期
            car_info_BuyTime, //购车日期
            car_info_EngineNumber, //发动机号
            car_info_RegCertNumber, //机动车登记证书编号
            car_info_Contact, //车主
            car_info_Tel, //联系电话
            car_info_IDCard, //车主证件号
            car_info_EmergencyContactName, //紧急联系人
            car_info_EmergencyContactMobile, //紧急联系人电话
            car_info_Addr, //联系地址
            car_info_Remark; //备注

    /**
     * Input fields in the same order as mParams; index i here pairs with mParams[i] on both load
     * and save, so a new field must be added to both at the same position.
     */
    ArrayList<EditText> mTextViews = new ArrayList<>();
    private TextView tv_edit, tv_save;
    private HttpUtil http;
    /**
     * Loading dialog created by the first task and reused by every later one.
     */
    public LoadingDialog load;

    /**
     * JSON keys of the car model, used both to read values out of the "Car" object and to build
     * the putcar body. Keys containing "Time" (SetupTime, BuyTime) get a date-time picker instead
     * of keyboard focus in edit mode.
     */
    String[] mParams = new String[]{
            "PlateNo",
            "VIN",
            "BrandCode",
            "Model",
            "Displacement",
            "Color",
            "SetupTime",
            "BuyTime",
            "EngineNumber",
            "RegCertNumber",
            "Contact",
            "Tel",
            "IDCard",
            "EmergencyContactName",
            "EmergencyContactMobile",
            "Addr",
            "Remark"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_info_activity);
        // Built before any task starts, since doInBackground calls through http.
        http = new HttpUtil(getApplicationContext());
        // initView must run before initListen, which attaches listeners to the tv_edit and tv_save
        // views looked up there.
        initView();
        initListen();
        // Initial fetch; the fields are filled in onPostExecute.
        new MyAsyncTask(0).execute();
    }

    private void initView() {
        RelativeLayout head = (RelativeLayout) findViewById(R.id.head);
        // Below KitKat the header is fixed at 48 dp converted to pixels; the cast requires the
        // header's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) head.getLayoutParams();
            lps.height = DensityUtil.dip2px(CarInfoActivity.this, 48);
            head.setLayoutParams(lps);
        }
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_save = (TextView) findViewById(R.id.tv_save);

        car_info_PlateNo = (EditText) findViewById(R.id.car_info_PlateNo); //车牌号
        car_info_VIN = (EditText) findViewById(R.id.car_info_VIN); //车架号
        car_info_BrandCode = (EditText) findViewById(R.id.car_info_BrandCode); //品牌
        car_info_Model = (EditText) findViewById(R.id.car_info_Model); //车型
        car_info_Displacement = (EditText) findViewById(R.id.car_info_Displacement); //发动机排量
        car_info_Color = (EditText) findViewById(R.id.car_info_Color); //车身颜色
        car_info_SetupTime = (EditText) findViewById(R.id.car_info_SetupTime); //首次登记日期
        car_info_BuyTime = (EditText) findViewById(R.id.car_info_BuyTime); //购车日期
        car_info_EngineNumber = (EditText) findViewById(R.id.car_info_EngineNumber); //发动机号
        car_info_RegCertNumber = (EditText) findViewById(R.id.car_info_RegCertNumber); //机动车登记证书编号
        car_info_Contact = (EditText) findViewById(R.id.car_info_Contact); //车主
        car_info_Tel = (EditText) findViewById(R.id.car_info_Tel); //联系电话
        car_info_IDCard = (EditText) findViewById(R.id.car_info_IDCard); //车主证件号
        car_info_EmergencyContactName = (EditText) findViewById(R.id.car_info_EmergencyContactName); //紧急联系人
        car_info_EmergencyContactMobile = (EditText) findViewById(R.id.car_info_EmergencyContactMobile); //紧急联系人电话
        car_info_Addr = (EditText) findViewById(R.id.car_info_Addr); //联系地址
        car_info_Remark = (EditText) findViewById(R.id.car_info_Remark); //备注

        // The add order must match mParams exactly: 17 fields for 17 keys.
        mTextViews.add(car_info_PlateNo);
        mTextViews.add(car_info_VIN);
        mTextViews.add(car_info_BrandCode);
        mTextViews.add(car_info_Model);
        mTextViews.add(car_info_Displacement);
        mTextViews.add(car_info_Color);
        mTextViews.add(car_info_SetupTime);
        mTextViews.add(car_info_BuyTime);
        mTextViews.add(car_info_EngineNumber);
        mTextViews.add(car_info_RegCertNumber);
        mTextViews.add(car_info_Contact);
        mTextViews.add(car_info_Tel);
        mTextViews.add(car_info_IDCard);
        mTextViews.add(car_info_EmergencyContactName);
        mTextViews.add(car_info_EmergencyContactMobile);
        mTextViews.add(car_info_Addr);
        mTextViews.add(car_info_Remark);

        setupInputLayout();
    }

    private void initListen() {
        // Back closes the screen with the reverse slide animation.
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarInfoActivity.this.finish();
                CarInfoActivity.this.overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode swaps the edit button for save and unlocks every field.
                tv_edit.setVisibility(View.GONE);
                tv_save.setVisibility(View.VISIBLE);
                // Walks backward so the last field to request focus is index 0, the plate number;
                // each later requestFocus overrides the one before it.
                for (int i = mTextViews.size() - 1; i >= 0; i--) {
                    final EditText et = mTextViews.get(i);
                    et.setEnabled(true);
                    // Time fields open a picker seeded with the current time as yyyy-MM-dd HH:mm,
                    // which writes the chosen value into et; et is final so the listener can
                    // capture it. Pressing edit again replaces this listener rather than adding a
                    // second one.
                    if (mParams[i].contains("Time")) {
                        et.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String initDateTime = sdf.format(new Date());
                                DateTimePickDialogUtil dateTiemPicKDialog = new DateTimePickDialogUtil(CarInfoActivity.this, initDateTime, false);
                                dateTiemPicKDialog.dateTimePicKDialog(et);
                            }
                        });
                    } else {
                        // Other fields take keyboard focus, with the cursor placed after the
                        // existing text.
                        et.setFocusable(true);
                        et.setFocusableInTouchMode(true);
                        et.requestFocus();
                        et.requestFocusFromTouch();
                        et.setSelection(et.getText().toString().length());
                    }
                }
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the fields before their text is read; the values are copied out in
                // saveCarInfo and sent from there.
                tv_save.setVisibility(View.GONE);
                tv_edit.setVisibility(View.VISIBLE);
                for (int i = 0; i < mTextViews.size(); i++) {
                    EditText editText = mTextViews.get(i);
                    editText.setEnabled(false);
                }
                saveCarInfo();
            }
        });
    }

    /**
     * Snapshots every field's text on the UI thread, in mTextViews order, so the background task
     * never reads the views; an empty field yields an empty string.
     */
    private void saveCarInfo() {
        ArrayList<String> textParams = new ArrayList<>();
        for (int i = 0; i < mTextViews.size(); i++) {
            EditText editText = mTextViews.get(i);
            String param = editText.getText().toString();
            textParams.add(param);
        }
        new MyAsyncTask(1, textParams).execute();
    }

    /**
     * Each instance makes one server call: type 0 loads the record and type 1 saves textParams.
     * Any other type only shows and dismisses the dialog.
     */
    class MyAsyncTask extends AsyncTask<String, String, Object> {
        int type;
        /**
         * Field values indexed like mParams; set only by the two-argument constructor, so it is
         * null for a load task.
         */
        private ArrayList<String> textParams;

        public MyAsyncTask(int type) {
            this.type = type;
        }

        public MyAsyncTask(int type, ArrayList<String> textParams) {
            this.type = type;
            this.textParams = textParams;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the dialog on first use; later tasks reuse it.
            if (CarInfoActivity.this.load == null) {
                CarInfoActivity.this.load = new LoadingDialog(CarInfoActivity.this);
            }
            CarInfoActivity.this.load.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                if (type == 0) {
                    // Loads the terminal identified by MyApplication.terId; the raw response
                    // string is handed to onPostExecute for parsing.
                    String url = "ter/GetDetail?id=" + MyApplication.terId + "&key=YOUR_API_KEY";
                    return http.executeVolley("get", url, null);
                } else if (type == 1) {
                    // Save body: account, the MD5 of the stored password, and a model object
                    // holding TerId plus one entry per mParams key. For example, mParams[0]
                    // "PlateNo" takes textParams.get(0), the plate field's text.
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("account", MyApplication.userName);
                    jsonParam.put("password", Md5Utils.encode(MyApplication.passWord));
                    JSONObject model = new JSONObject();
                    model.put("TerId", MyApplication.terId);
                    for (int i = 0; i < mParams.length; i++) {
                        model.put(mParams[i], this.textParams.get(i));
                    }
                    jsonParam.put("model", model);
                    String body = http.executeVolley("post", "ter/putcar", jsonParam);
                    // The response is mapped onto HttpResult so onPostExecute can read the success
                    // flag and the message.
                    Gson gson = new Gson();
                    HttpResult result = gson.fromJson(body, HttpResult.class);
                    return result;
                }

            } catch (Exception e) {
                // Any failure, including a network or JSON error, ends in a null result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissed first, so the dialog closes whether or not the handling below succeeds.
            load.dismiss();
            try {
                // A null or empty response leaves the fields as they were. A response without a
                // "Car" object throws and falls to the catch, which shows the network error text.
                if (type == 0) {
                    if (result != null) {
                        String serverResult = (String) result;
                        if (!TextUtils.isEmpty(serverResult)) {
                            JSONObject jsonObject = new JSONObject(serverResult);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("Car");
                            for (int i = 0; i < mTextViews.size(); i++) {
                                // optString gives "" for a missing key, and a literal "null" is
                                // also shown as empty; other values are trimmed, so " 1.6 "
                                // becomes "1.6".
                                String value = jsonObject1.optString(mParams[i]);
                                value = (TextUtils.isEmpty(value) || value.equals("null")) ? "" : value.trim();
                                mTextViews.get(i).setText(value);
                            }
                        }
                    }
                } else if (type == 1) {
                    // A null result from a failed save makes getIsSuccess throw, so the catch
                    // shows the network error and no reload starts.
                    HttpResult httpResult = (HttpResult) result;
                    if (httpResult.getIsSuccess()) {
                        MyToast.makeText(getResources().getString(R.string.success));
                    } else {
                        // On rejection, the server's own message is shown.
                        MyToast.makeText(httpResult.getMsg());
                    }
                    // Reloads so the fields show the stored values, whether the save was accepted
                    // or not.
                    new MyAsyncTask(0).execute();
                }

            } catch (Exception e) {
                // Covers JSON errors, a missing "Car" object and a null save result.
                MyToast.makeText(getResources().getString(R.string.disconnectnet));
            }
        }
    }

}
