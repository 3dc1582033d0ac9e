/*
 * Runs the login screen. It restores saved credentials and an account history kept per language,
 * may log in automatically from stored preferences, and performs the login in two background
 * stages. Stage one (type 1) sends the account and an MD5 of the password to the auth endpoint,
 * parses the JSON into an OrderResult and copies the user fields into SPUtils and the
 * MyApplication statics. If the server names a different ApiUrl, it logs in once more against that
 * address. Stage two (type 2) fetches the device list, keeps the first device as current, then
 * opens the main activity and finishes. The flags isAutoLogin and mWebApiUrlIsLogin, together with
 * the saved URLs, decide which branch each callback takes.
 */
package com.telvovex.posonline.kashangke.view.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvotec.zxing.zxing.CaptureActivity;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.adapter.PopAdapter;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.biz.DeviceListBiz;
import com.telvovex.posonline.kashangke.biz.MultiInterfaceBiz;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.dao.LastOperationSql;
import com.telvovex.posonline.kashangke.dao.acount.AccountDao;
import com.telvovex.posonline.kashangke.dao.pushmsg.PushMsgDao;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.NoticeType;
import com.telvovex.posonline.kashangke.entity.OrderResult;
import com.telvovex.posonline.kashangke.entity.User;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.view.register.RegistFragmentActivity;
import com.telvovex.posonline.kashangke.view.register.ResetPasswordActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText editLoginAcount;
    private EditText editLoginPassword;
    /**
     * Accounts stored for the current language; the dropdown click handler reloads this from
     * AccountDao so list positions match the database rows.
     */
    private ArrayList<User> mDatas = new ArrayList<User>();
    private ImageView iv_pop;
    private ListView mLv;
    private PopupWindow mPopWindow;
    private AccountDao mAccountDao;
    /**
     * Defaults to true and is replaced by the "xiaxian" extra when the intent has extras;
     * Bundle.getBoolean returns false for a missing key, which blocks auto-login.
     */
    private boolean isOffLine = true;

    /**
     * 是否记住密码选择框
     */
    private CheckBox cb_remeber;
    /**
     * Created in the type-1 background step and reused by the type-2 device request, so device
     * fetching relies on a login task having run first; onDestroy cancels its requests.
     */
    private HttpUtil http;
    /**
     * 版本号 textview
     */
    private TextView tv_verson;
    private TextView tvSaomiaoErweima;
    private TextView tv_register_account;
    private TextView tv_forgot_account;
    /**
     * Time of the last navigation click, shared by the forgot-password and register links, so a
     * tap on either blocks both for 1000 ms.
     */
    private long forgot_account_second;
    private String currentLanguage;
    private Button btnLogining;
    /**
     * Set in onCreate before autoLogin runs; it suppresses the loading dialog and makes
     * handleLoginSuccess skip the device fetch.
     */
    private boolean isAutoLogin = false;

    /**
     * 登陆之正在加载的dialog
     */
    public LoadingDialog mDialog;
    /**
     * Counts device-list requests, starting at 1 for the first. Each empty result increments it: 2
     * and 3 trigger another request, 4 gives up, so at most three requests are made.
     */
    private int mRequestAcount = 1;
    private Handler mHandler = new Handler();

    /**
     * Holds only the task started by the login button; tasks started from autoLogin, retries and
     * follow-up stages are not kept here.
     */
    private MyAsyncTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        currentLanguage = getResources().getConfiguration().locale.getLanguage();
        // When the UI language differs from the one saved last time, the last-operation records
        // are cleared; a first launch compares against "" and clears too.
        if (!SPUtils.getString(this, "is_change_language", "").equals(currentLanguage)) {
            LastOperationSql sql = new LastOperationSql(this);
            sql.deleteObject();
        }
        // Saves the current language so the next launch can compare against it.
        SPUtils.putString(this, "is_change_language", currentLanguage);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isOffLine = bundle.getBoolean("xiaxian");
        }
        String terName = SPUtils.getString(this, "TER_NAME", "");


        // In release builds a previously saved API address replaces HttpUtil.baseUrl and is kept
        // in mNativeTempUrl, so the ApiUrl returned at login is compared against it.
        if (MyApplication.isRelease) {
            String api_url = SPUtils.getString(LoginActivity.this, "API_URL", "");
            //当api地址不为空，使用SP文件中的
            if (!TextUtils.isEmpty(api_url)) {
                mNativeTempUrl = api_url;
                HttpUtil.baseUrl = initHttpUtilUrl(api_url);
            }
        }
        // Snapshot of the base URL before any switch, restored when the login against a
        // server-provided address returns nothing.
        mHttpUtilTempUrl = HttpUtil.baseUrl;
        // Auto-login needs the remember flag, isOffLine still true, and a saved TER_NAME. TER_NAME
        // is written only after a successful device fetch and is cleared by a manual login click.
        if (SPUtils.getBoolean(getApplicationContext(), "ISCHECKED", false) && isOffLine && !TextUtils
                .isEmpty(terName)) {
            isAutoLogin = true;
            autoLogin();
        } else {
            isAutoLogin = false;
        }
        // Views are set up even when autoLogin has already started the main activity, because the
        // running task's callbacks use these widgets.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        cb_remeber = (CheckBox)findViewById(R.id.checkbox_rember_passoword);
        tvSaomiaoErweima = (TextView)findViewById(R.id.tv_saomiao_erweima);
        editLoginAcount = (EditText)findViewById(R.id.edit_login_acount);
        editLoginPassword = (EditText)findViewById(R.id.edit_login_password);
        btnLogining = (Button)findViewById(R.id.btn_logining);
        tv_register_account = (TextView)findViewById(R.id.tv_register_account);
        tv_forgot_account = (TextView)findViewById(R.id.tv_forgot_account);
        iv_pop = (ImageView)findViewById(R.id.iv_pop);
        tv_verson = (TextView)findViewById(R.id.tv_verson);
        try {
            tv_verson.setText(Tools.getCurrentVersion(LoginActivity.this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The remember box starts checked on every launch, whatever the saved ISCHECKED flag says.
        cb_remeber.setChecked(true);
        String account = SPUtils.getString(getApplicationContext(), "account", "");
        String password = SPUtils.getString(getApplicationContext(), "password", "");
        if (!TextUtils.isEmpty(account)) {
            editLoginAcount.setText(account);
            editLoginAcount.setSelection(account.length());
            editLoginAcount.requestFocus();
            // The saved password is filled in only while ISCHECKED is true; an account without
            // that flag shows an empty password.
            if (!TextUtils.isEmpty(password) && SPUtils.getBoolean(getApplicationContext(), "ISCHECKED", false)) {
                editLoginPassword.setText(password);
            }
        }
        // Tapping the background of the screen hides the soft keyboard.
        findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        initLogoWidthHeight();
    }

    /**
     * With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and allocates
     * no bitmap pixels.
     */
    private void initLogoWidthHeight() {
        ImageView logoQtus = (ImageView)findViewById(R.id.logo_qtus);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int w, h;
        BitmapFactory.decodeResource(getResources(), R.drawable.logo_login,options);
        w = options.outWidth;
        h = options.outHeight;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private void initListener() {
        iv_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow toggles the dropdown; dismissing also drops the reference, so
                // showPopwindow builds a new window next time.
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    // 如果当前已经显示，则隐藏掉
                    mPopWindow.dismiss();
                    mPopWindow = null;
                } else {
                    showPopwindow();
                }
            }

        });
        // mLv is created in initData, so initData has to run before initListener, as onCreate
        // orders them.
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                System.out.println("dianji");
                // Reloads the accounts so the position maps to current rows; a position past the
                // list end fills nothing but still closes the dropdown.
                mDatas = mAccountDao.getAllAccount(currentLanguage);
                if (position < mDatas.size()) {
                    editLoginAcount.setText(mDatas.get(position).getAccount());
                    editLoginPassword.setText(mDatas.get(position).getPassword());
                    editLoginPassword.setSelection(editLoginPassword.getText().toString().length());
                }
                mPopWindow.dismiss();
                mPopWindow = null;
            }
        });
        tvSaomiaoErweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CaptureActivity.class);
                // Request code 102 is matched in onActivityResult to take the scanned value.
                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
            }
        });
        btnLogining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = editLoginAcount.getText().toString().trim();
                String password = editLoginPassword.getText().toString().trim();
                // A manual login clears all stored terminal fields, so auto-login (which needs
                // TER_NAME) stays off until a device fetch succeeds again.
                SPUtils.putString(LoginActivity.this, "IMEI_NUMBER", "");
                SPUtils.putString(LoginActivity.this, "TER_ID", "");
                SPUtils.putString(LoginActivity.this, "TER_NAME", "");
                SPUtils.putString(LoginActivity.this, "TER_TYPE_NAME", "");
                SPUtils.putString(LoginActivity.this, "TER_owner_Id", "");
                SPUtils.putString(LoginActivity.this, "TER_class_Id", "");
                MyApplication.isFromLoginActivity = true;
                //判断密码和用户名本地是否合法（判空）

                if (judgeInlocal(account, password)) {
                    // The button stays disabled until a result or error path re-enables it, so
                    // repeated taps cannot start overlapping login tasks.
                    btnLogining.setEnabled(false);
                    mTask = new MyAsyncTask(account, password, 1);
                    //只有当用户名和密码本地不为空时进行访问登陆验证
                    mTask.execute();
                }
            }
        });
        tv_forgot_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps less than 1000 ms after the previous navigation tap.
                if (System.currentTimeMillis() - forgot_account_second > 1000) {
                    forgot_account_second = System.currentTimeMillis();
                    Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                    startActivity(intent);
                }
            }
        });

        tv_register_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - forgot_account_second > 1000) {
                    forgot_account_second = System.currentTimeMillis();//注册页面
                    Intent intent = new Intent(LoginActivity.this, RegistFragmentActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * On ACTION_UP it toggles the soft keyboard unless the window's softInputMode is exactly
     * SOFT_INPUT_STATE_VISIBLE.
     */
    private void setKeyboard(MotionEvent e, View v) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (params.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                // 切换键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void initData() {
        mAccountDao = new AccountDao(this);
        // Builds the dropdown from the account names stored for the current language, in the order
        // the DAO returns them.
        mDatas = mAccountDao.getAllAccount(currentLanguage);
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            data.add(mDatas.get(i).getAccount());
        }
        // The ListView is created in code as the popup content and is never attached to the
        // layout.
        mLv = new ListView(LoginActivity.this);//设置分隔线高度
        mLv.setDividerHeight(0);
        mLv.setEnabled(true);

        PopAdapter adapter = new PopAdapter(LoginActivity.this, data);
        mLv.setAdapter(adapter);
    }

    /**
     * 初始化httputil 中的baseurl, 以"api/"结尾
     * @param baseurl
     * @return
     */
    private String initHttpUtilUrl(String baseurl) {
        if (!baseurl.endsWith("/")) {
            baseurl += "/";
        }
        if (baseurl.endsWith("null/")) {
            baseurl = baseurl.replace("null/", "");
        }
        if (!baseurl.endsWith("api/")) {
            baseurl += "api/";
        }
        return baseurl;
    }

    private void showPopwindow() {
        // Skips showing a window while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (mPopWindow == null) {
            editLoginAcount.measure(0, 0);
            // The popup width comes from getWidth, the field's laid-out width, so the dropdown
            // lines up under the account box.
            int width = editLoginAcount.getWidth();
            // The window is built once and reused until dismissed. Focusable, outside-touchable
            // and given a background drawable, it closes on taps outside it.
            mPopWindow = new PopupWindow(mLv, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        }
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        mPopWindow.showAsDropDown(editLoginAcount);
    }



    /**
     * ApiUrl taken from the first successful login; the second login builds its URL from it, and a
     * successful second login saves it.
     */
    String mWebApiUrl = "";
    /**
     * API address loaded from preferences in release builds, or "" otherwise; a different ApiUrl
     * in the response triggers the second login.
     */
    private String mNativeTempUrl = "";
    private String mHttpUtilTempUrl;
    /**
     * Set to true before the second login starts and never reset, so at most one extra login
     * against a new address happens per activity instance.
     */
    private boolean mWebApiUrlIsLogin = false;

    /**
     * After a manual login it starts the device-list stage. During auto-login it opens the main
     * activity directly, closes the dropdown and finishes. It is also reached from failure paths
     * of the second login, which go on with the first login's data.
     */
    private void handleLoginSuccess() {
        if (!isAutoLogin) {
            new MyAsyncTask(2).execute();
        } else {
            startActivity(new Intent(LoginActivity.this, MultiInterfaceBiz.getMainActivityClass()));
            overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
            if (mPopWindow != null) {
                mPopWindow.dismiss();
                mPopWindow = null;
            }
            finish();
        }
    }

    /**
     * Type 1 returns an OrderResult or null; type 2 returns the device list or null. Both stages
     * run their outcome on the main thread in onPostExecute.
     */
    private class MyAsyncTask extends AsyncTask<String, String, Object> {
        private String username;
        private String password;
        private int type; // type =1:登陆，type=2：获取设备信息

        public MyAsyncTask(String username, String password, int type) {
            this.username = username;
            this.password = password;
            this.type = type;
        }

        public MyAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created only if none is showing and this is not auto-login. A retry or
            // next stage finds the existing dialog and reuses it, so one dialog spans both stages.
            if (mDialog == null && !isAutoLogin) {
                mDialog = new LoadingDialog(LoginActivity.this);
                mDialog.show();
            }
            new NetworkUtil().checkNetworkState(LoginActivity.this);
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                if (type == 1) {
                    //httputil初始化
                    http = new HttpUtil(MyApplication.context);
                    String endUrl = "";
                    // The second pass puts the new normalised address in front of the path; the
                    // first pass uses the path alone.
                    String baseurl = (mWebApiUrlIsLogin) ? initHttpUtilUrl(mWebApiUrl) : "";
                    endUrl = baseurl + "auth/GetUserValidate?account=" + username + "&password=" + Md5Utils.encode
                            (password) + "&loginType=1&ver=20160502&sysId=" + Tools
                            .getSysId(MyApplication.context);
                    String result = http.executeVolley("get", endUrl, null);
                    // A null body, or one containing "Error" anywhere, skips parsing and falls
                    // through to return null, which onPostExecute treats as an unreachable server.
                    if (result != null && !result.contains("Error")) {
                        //进行json解析
                        JSONObject json = new JSONObject(result);
                        OrderResult loginResult = new OrderResult();
                        boolean isSuccess = json.optBoolean("IsSuccess");
                        loginResult.setIsSuccess(isSuccess);
                        // ExtraData may be an object or a plain string. A string is wrapped as
                        // {UserId, UIStyle:""}, so onPostExecute can always parse it; such a
                        // result has no Account, so it is later rejected.
                        if (loginResult.IsSuccess) {
                            JSONObject obj = json.optJSONObject("ExtraData");
                            if (obj != null) {
                                loginResult.setExtraData(obj.toString());
                            } else {
                                JSONObject jobj = new JSONObject();
                                jobj.put("UserId", json.optString("ExtraData"));
                                jobj.put("UIStyle", "");
                                loginResult.setExtraData(jobj.toString());
                            }
                            loginResult.setMsg(json.optString("Msg"));
                        }
                        // A failed login is still returned, with IsSuccess false and no ExtraData
                        // or Msg, which sends onPostExecute to the credential-error branch.
                        return loginResult;
                    }
                } else if (type == 2) {
                    DeviceListBiz deviceListBiz = new DeviceListBiz();
                    //根据userid获取devicelist
                    return deviceListBiz.getDeviceList(http, null, 1, 2, "VirSortField", "", null, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (type == 1) {
                    // A null result means no usable response; loginError(true) shows the
                    // address-failure toast unless this is the second pass.
                    if (result == null) {
                        btnLogining.setEnabled(true);
                        setDialogDismiss();
                        loginError(true);
                    } else {
                        OrderResult loginResult = (OrderResult)result;
                        //登陆失败
                        if (!loginResult.IsSuccess) {
                            // Wrong credentials. During the second pass the first login has
                            // already succeeded, so its data is used and the flow continues.
                            loginError(false);
                            if (mWebApiUrlIsLogin) {
                                handleLoginSuccess();
                                return;
                            }
                        } else {
                            JSONObject extraJson = new JSONObject(loginResult.ExtraData);
                            String loginAccount = extraJson.optString("Account");
                            // optString returns "" for a missing key, and a JSON null can come
                            // back as "null", so both count as a missing account.
                            if (loginAccount.isEmpty() || loginAccount.equals("null") || loginAccount == null) {
                                MyToast.makeText(R.string.account_exception);
                                setDialogDismiss();
                                btnLogining.setEnabled(true);
                                return;
                            }
                            SPUtils.putString(getApplicationContext(), "account", loginAccount);
                            //点击复选框，记住密码
                            if (cb_remeber.isChecked()) {
                                SPUtils.putString(getApplicationContext(), "password", password);
                                SPUtils.putBoolean(getApplicationContext(), "ISCHECKED", true);
                                SPUtils.putString(getApplicationContext(), "token", loginResult.Msg);
                                SPUtils.putString(getApplicationContext(), "USER_ID_for_push_thread", extraJson.optString
                                        ("UserId"));
                                SPUtils.putInt(getApplicationContext(), "USER_TYPE", extraJson.optInt("UIStyle"));
                            } else {
                                SPUtils.putBoolean(getApplicationContext(), "ISCHECKED", false);
                                SPUtils.putString(getApplicationContext(), "password", "");
                            }
                            if (isAutoLogin && loginResult.Msg.equals(MyApplication.token)) {

                            }

                            MyApplication.userName = loginAccount;
                            MyApplication.passWord = password;

                            // The account and remember data are already written to preferences
                            // before this check, so a rejected user id leaves them stored.
                            String userId = extraJson.optString("UserId");
                            if (userId.isEmpty() || userId.equals("null") || userId == null) {
                                MyToast.makeText(R.string.account_exception);
                                setDialogDismiss();
                                btnLogining.setEnabled(true);
                                return;
                            }
                            MyApplication.role = extraJson.optString("Role");
                            SPUtils.putString(getApplicationContext(), "user_role", MyApplication.role);

                            MyApplication.userId = userId;
                            MyApplication.accountType = extraJson.optInt("UIStyle");
                            MyApplication.token = loginResult.Msg;
                            // The history keeps the password only when remember is ticked,
                            // otherwise an empty string, under the current language.
                            insertUserIntoDB(loginAccount, cb_remeber.isChecked() ? password : "");
                            //登陆成功后取服务器返回的api地址
                            mWebApiUrl = extraJson.optString("ApiUrl");
                            //取用户密码时，先取出库里的推送消息
                            getPushMsgFromDB();
                            //服务器返回了不同的API地址时，用新地址再登陆一次
                            if (!TextUtils.isEmpty(mWebApiUrl) && (!mWebApiUrl.equals(mNativeTempUrl))
                                    && !mWebApiUrlIsLogin) {
                                mWebApiUrlIsLogin = true;
                                new MyAsyncTask(MyApplication.userName, MyApplication.passWord, 1).execute();
                                return;
                            }

                            handleLoginSuccess();

                            // The new address is saved as API_URL and applied to HttpUtil only
                            // after the second login succeeds; onCreate reads it back on the next
                            // release launch.
                            if (mWebApiUrlIsLogin) {
                                //于本地保存Api地址
                                SPUtils.putString(MyApplication.context, "API_URL", mWebApiUrl);
                                HttpUtil.baseUrl = initHttpUtilUrl(mWebApiUrl);
                            }
                        }

                    }

                    //用新地址登陆失败时，恢复原来的地址
                    if (result == null && mWebApiUrlIsLogin) {
                        if (mHttpUtilTempUrl != null) {
                            HttpUtil.baseUrl = mHttpUtilTempUrl;
                        }
                        handleLoginSuccess();
                        return;
                    }
                } else if (type == 2) {
                    if (result != null) {
                        List<Device> list = (List<Device>)result;
                        // Stores a per-user flag saying whether the account has more than one
                        // device.
                        if(list.size()>1){
                            SPUtils.putBoolean(LoginActivity.this, MyApplication.userId+"more_than_one", true);
                        }else {
                            SPUtils.putBoolean(LoginActivity.this, MyApplication.userId+"more_than_one", false);
                        }
                        SPUtils.putBoolean(LoginActivity.this, "isFirstCheckMoreDevice", false);
                        // The first device in the list becomes the current terminal, both in
                        // MyApplication and in preferences, which also re-enables auto-login via
                        // TER_NAME.
                        if (list.size() != 0) {
                            MyApplication.device = list.get(0);
                            MyApplication.terId = list.get(0).getTerId();
                            MyApplication.imeiNumber = list.get(0).getImeiNo();
                            MyApplication.terName = list.get(0).getTerName().trim();
                            MyApplication.terTypeName = list.get(0).getTerTypeName().trim();
                            MyApplication.ownerId = list.get(0).getOwnerId();
                            MyApplication.classId = list.get(0).getClassId();
                            SPUtils.putString(LoginActivity.this, "IMEI_NUMBER", MyApplication.imeiNumber);
                            SPUtils.putString(LoginActivity.this, "TER_ID", "" + MyApplication.terId);
                            SPUtils.putString(LoginActivity.this, "TER_NAME", MyApplication.terName);
                            SPUtils.putString(LoginActivity.this, "TER_TYPE_NAME", MyApplication.terTypeName);
                            SPUtils.putString(LoginActivity.this, "TER_owner_Id", MyApplication.ownerId);
                            SPUtils.putString(LoginActivity.this, "TER_class_Id", MyApplication.classId);//更新显示终端名的控件

                            // Each registered label gets the terminal name; tv_device_name gets it
                            // after the "current device" text, and null entries are skipped.
                            for (int i = 0; i < MyApplication.tvList.size(); i++) {
                                TextView tv = MyApplication.tvList.get(i);
                                if (tv != null) {
                                    if (tv.getId() != R.id.tv_device_name) {
                                        tv.setText(MyApplication.terName);
                                    } else {
                                        tv.setText(getResources().getString(R.string.current_device_text) + MyApplication
                                                .terName);
                                    }
                                }
                            }
                            Intent intent = new Intent(LoginActivity.this, MultiInterfaceBiz
                                    .getMainActivityClass());
                            LoginActivity.this.startActivity(intent);
                            overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                            setDialogDismiss();
                            btnLogining.setEnabled(true);
                            if (mPopWindow != null) {
                                mPopWindow.dismiss();
                                mPopWindow = null;
                            }
                            finish();
                        } else {//请求三次
                            // An empty list counts as a failed attempt and starts another request
                            // until the counter passes 3.
                            mRequestAcount++;
                            if (mRequestAcount <= 3) {
                                new MyAsyncTask(2).execute();
                            } else {
                                // The no-device toast is delayed 300 ms, and the app still opens
                                // the main activity without a current device.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyToast.makeText(getResources().getString(R.string.account_no_device));

                                    }
                                }, 300);
                                LogUtil.e("TAG", "device实体类为空");
                                Intent intent = new Intent(LoginActivity.this, MultiInterfaceBiz
                                        .getMainActivityClass());
                                LoginActivity.this.startActivity(intent);
                                overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                                btnLogining.setEnabled(true);
                                setDialogDismiss();
                                if (mPopWindow != null) {
                                    mPopWindow.dismiss();
                                    mPopWindow = null;
                                }
                                finish();
                            }
                        }
                    } else {
                        // A null device result only closes the dialog.
                        setDialogDismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                btnLogining.setEnabled(true);
                setDialogDismiss();
            }
        }

        private void loginError(boolean isServerNoRun) {
            // Wrong credentials during auto-login broadcast passwordError after 1 s and close this
            // screen, since the main activity was already opened by autoLogin.
            if (!isServerNoRun && isAutoLogin && !mWebApiUrlIsLogin) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.telvovex.posonline.kashangke.view.MyBroadcastReceiver");
                        intent.putExtra("passwordError", true);
                        sendBroadcast(intent); // 发送广播
                        finish();
                    }
                }, 1000);
                return;
            }
            //当网络不好
            if (isServerNoRun && !mWebApiUrlIsLogin) {
                MyToast.makeText(LoginActivity.this.getResources().getString(R.string.api_address_fail));
            } else if (!mWebApiUrlIsLogin) {
                MyToast.makeText(LoginActivity.this.getResources().getString(R.string.zmnotnull));
            }
            setDialogDismiss();
            btnLogining.setEnabled(true);
        }
    }

    /**
     * Clearing the reference lets the next onPreExecute create a fresh dialog.
     */
    private void setDialogDismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;

        }
    }

    /**
     * @param account  账号
     * @param password 密码
     * 用户名和密码信息保存到本地
     */
    private void insertUserIntoDB(String account, String password) {
        ArrayList<String> strings = new ArrayList<String>();
        for (int i = 0; i < mDatas.size(); i++) {
            strings.add(mDatas.get(i).getAccount());
        }
        // The row is stored under the current language, so it shows up only in the dropdown for
        // that language.
        mAccountDao.insert(account, password, currentLanguage);
    }

    /**
     * @return boolean
     * 判断用户名和密码是否为空
     */
    protected boolean judgeInlocal(String account, String password) {
        // Both values arrive trimmed, so input made only of spaces counts as empty and shows the
        // same toast as the server's credential error.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            return true;
        }
        MyToast.makeText(getResources().getString(R.string.zmnotnull));
        return false;
    }

    /**
     * 自动登陆
     */
    private void autoLogin() {
        // Missing keys give null, so the check below skips login when either value was never
        // saved; an empty stored password is still non-null and proceeds.
        MyApplication.userName = SPUtils.getString(getApplicationContext(), "account", null);
        MyApplication.passWord = SPUtils.getString(getApplicationContext(), "password", null);
        MyApplication
                .userId = SPUtils
                .getString(getApplicationContext(), "USER_ID_for_push_thread", null);
        MyApplication.terTypeName = SPUtils.getString(getApplicationContext(), "TER_TYPE_NAME", null);
        MyApplication.ownerId = SPUtils.getString(getApplicationContext(), "TER_owner_Id", null);
        MyApplication.classId = SPUtils.getString(getApplicationContext(), "TER_class_Id", null);
        MyApplication.accountType = SPUtils.getInt(getApplicationContext(), "USER_TYPE", MyApplication.TYPE_STUDENT);
        MyApplication.token = SPUtils.getString(getApplicationContext(), "token", null);
        MyApplication.role = SPUtils.getString(getApplicationContext(), "user_role", null);

        if (MyApplication.userName != null && MyApplication.passWord != null) {
            //取用户密码时，先取出库里的推送消息
            getPushMsgFromDB();
            // The validation task runs without a dialog and the main activity opens at once
            // without waiting for it; a credential failure is reported later through the
            // passwordError broadcast.
            new MyAsyncTask(MyApplication.userName, MyApplication.passWord, 1).execute();
            Intent intent = new Intent(LoginActivity.this, MultiInterfaceBiz.getMainActivityClass());
            LoginActivity.this.startActivity(intent);
            overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
        }
    }

    private void getPushMsgFromDB() {
        PushMsgDao pushMsgDao = new PushMsgDao(LoginActivity.this);
        // Replaces noticeList with the stored messages for userName whose isRead is 0, keeping
        // their database order.
        ArrayList<NoticeType> allPushMsgByUserId = pushMsgDao.getAllPushMsgByUserId(MyApplication.userName);
        MyApplication.noticeList.clear();
        for (int i = 0; i < allPushMsgByUserId.size(); i++) {
            NoticeType noticeType = allPushMsgByUserId.get(i);
            if (noticeType.getIsRead() == 0) {
                MyApplication.noticeList.add(allPushMsgByUserId.get(i));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the button-started task and the shared HTTP client are cancelled, and the dialog is
        // closed so it does not outlive the window.
        if (mTask != null) {
            if (http != null) {
                http.cancleHttpRequest();
            }
            mTask.cancel(true);
        }
        setDialogDismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of closing this activity, and the popup
        // is closed first; returning false leaves the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 显示桌面
            if (mPopWindow != null) {
                mPopWindow.dismiss();
                mPopWindow = null;
            }
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(mHomeIntent);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result fills the account field, clears the password and moves focus there so the
        // user can type it.
        if (resultCode == CaptureActivity.RESULT_SCAN) {
            if (requestCode == 102) {
                String scanResult = data.getStringExtra("SCAN_CODE_VALUE");
                editLoginAcount.setText(scanResult);
                editLoginPassword.setText("");
                editLoginPassword.setFocusable(true);
                editLoginPassword.setFocusableInTouchMode(true);
                editLoginPassword.requestFocus();
            }
        }
    }
}
