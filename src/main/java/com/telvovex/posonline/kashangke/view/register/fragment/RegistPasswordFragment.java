/*
 * Collects the phone number, SMS code, account, password, repeated password and optional referrer,
 * then registers through three kinds of background task. The get-code button starts a 200-second
 * countdown on a single-thread pool and fires a PhoneAsyncTask without a code, which asks the
 * server to send an SMS code. The next button checks the fields, builds the request body in
 * mObject through setPostParams, then fires a PhoneAsyncTask with the code. That task tags its
 * result with ".send" or ".verification" so onPostExecute can route it, and a confirmed code
 * starts RegisterAsyncTask, which posts mObject and hands the returned id and account to the next
 * fragment. Losing focus on the account field runs MyAsyncAccTask, which shows whether the server
 * accepts the account.
 */
package com.telvovex.posonline.kashangke.view.register.fragment;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.OrderResult;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.view.register.RegistFragmentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：填写手机号、验证码、账号和密码，点击下一步校验验证码后提交注册
 */

public class RegistPasswordFragment extends Fragment {
    //接口校验用的key
    private static final String QUERY_KEY = "YOUR_API_KEY";

    private View view;
    private Button nextBu;
    private HttpUtil mhttp;
    /**
     * Phone number used in every request and in the send messages. It is public so
     * RegistPhoneFragment can assign it, and MyTextWatcher overwrites it with the phone field's
     * text whenever any watched field changes.
     */
    public String mPhone = "";
    /**
     * Seconds left in the get-code countdown. The pool thread writes it, and the runnables that
     * thread posts to the UI thread read it.
     */
    int count;
    private TextView tv_send_to_phone;
    private EditText regist_phone, et_verification, regist_account, regist_password, et_rePassword, regist_referNum;
    /**
     * Field values captured at click or edit time. referNum is read only when next is clicked, and
     * setPostParams then places it in the request as Referee.
     */
    private String verification, accountName, accountText, password, rePassword, referNum;
    private Button btn_get_code;
    /**
     * Registration request body built by setPostParams before the code check starts.
     * RegisterAsyncTask posts it, and its onPostExecute reads the account back out of it.
     */
    private JSONObject mObject;

    /**
     * A single worker thread, so a second countdown would queue until the first one ends. The
     * get-code button stays unclickable while a countdown runs.
     */
    ExecutorService threadPool = Executors.newFixedThreadPool(1);

    private String sysId;
    private TextView maccountConfirm;
    private TextView mpasswordConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be looked up before the listeners attach to them. The next button then starts
        // disabled until MyTextWatcher enables it.
        view = inflater.inflate(R.layout.activity_regist_password_fragment, null);
        getArguments();
        mhttp = new HttpUtil(getActivity());
        getSysId();
        initView();
        initListen();
        setButtonDisabled();
        return view;
    }

    private void setButtonDisabled() {
        nextBu.setEnabled(false);
        nextBu.setBackgroundResource(R.drawable.login_loginbtn_press);
    }

    private void setButtonEnabled() {
        nextBu.setBackgroundResource(R.drawable.login_loginbtn);
        nextBu.setEnabled(true);
    }

    /**
     * Reads the configuration property keyed by the app's package name, and falls back to "1" when
     * no such entry exists.
     */
    private void getSysId() {
        String packageName = getActivity().getPackageName();
        sysId = Tools.getConfigProperties().getProperty(packageName);
        if (sysId == null) {
            sysId = "1";
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The back action closes the whole hosting activity, not just this step.
        view.findViewById(R.id.tv_clear).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.finish_account_info);
        view.findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initView() {
        RelativeLayout title = (RelativeLayout) view.findViewById(R.id.head);
        //<4.4版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.height = DensityUtil.dip2px(getActivity(), 48);
            title.setLayoutParams(params);
        }
        nextBu = ((Button) view.findViewById(R.id.next_bu));
        regist_phone = (EditText) view.findViewById(R.id.regist_phone);
        btn_get_code = (Button) view.findViewById(R.id.btn_get_code);
        tv_send_to_phone = (TextView) view.findViewById(R.id.tv_send_to_phone);
        regist_password = (EditText) view.findViewById(R.id.regist_password);
        maccountConfirm = (TextView) view.findViewById(R.id.tv_account_confirm);
        mpasswordConfirm = (TextView) view.findViewById(R.id.tv_password_confirm);
        regist_account = (EditText) view.findViewById(R.id.regist_account);
        et_verification = (EditText) view.findViewById(R.id.et_verification);
        et_rePassword = (EditText) view.findViewById(R.id.regist_password_repetition);
        regist_referNum = (EditText) view.findViewById(R.id.regist_referral_num);
    }

    private void initListen() {
        nextBu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //防止快速重复点击
                if (Tools.isFastClick()) {
                    return;
                }
                accountText = regist_account.getText().toString();
                // A blank account (including spaces only) falls back to the phone number, so
                // typing an account is optional.
                if (accountText.trim().isEmpty()) {
                    accountText = mPhone;
                }
                verification = et_verification.getText().toString();
                password = regist_password.getText().toString();
                rePassword = et_rePassword.getText().toString();

                // Because of the fallback above, the account check fails only when both the
                // account field and mPhone are empty.
                if (TextUtils.isEmpty(verification) || TextUtils.isEmpty(rePassword) ||
                        TextUtils.isEmpty(accountText) || TextUtils.isEmpty(password)) {
                    MyToast.makeText("*" + getResources().getString(R.string.notnull));
                    return;
                }
                // The password must be 6 to 16 letters, digits or dots: "abc12" fails on length
                // and "abc.1234" passes. The mismatch test runs first, so a mismatch message takes
                // priority over a format error.
                Pattern p = Pattern.compile("[a-zA-Z0-9.]{6,16}");
                Matcher m = p.matcher(password);
                if (!password.equals(rePassword)) {
                    MyToast.makeText(R.string.password_not_equal_text);
                    return;
                }

                if (!m.matches()) {
                    MyToast.makeText(R.string.login_password_text, R.string.format_error_text);
                    return;
                }
                referNum = regist_referNum.getText().toString();
                if (!TextUtils.isEmpty(referNum)) {
                    // The referrer is optional. When given, it must be an optional "+", digits,
                    // then at most one hyphen or space followed by more digits: "12-345" passes
                    // and "1--2" fails.
                    Pattern regPhone = Pattern.compile("^\\+?\\d+([- ]?\\d+)?$");
                    if (!regPhone.matcher(referNum).matches()) {
                        MyToast.makeText(R.string.format_error_text);
                        return;
                    }
                }
                //设置发送参数
                setPostParams(accountText, verification, password);
                // The body is built before the check because setVeriResult starts registration
                // directly from mObject. Passing the code puts the task in verification mode.
                new PhoneAsyncTask(mPhone, sysId, verification).execute();
            }
        });
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //0: 按钮倒计时
                String phone = regist_phone.getText().toString();
                // Only the length is checked here, which must be exactly 11 characters. The
                // request itself sends mPhone, which the text watcher keeps equal to this field's
                // text.
                if (phone.isEmpty() || phone.length() != 11) {
                    MyToast.makeText(R.string.shoujihao_editer_error);
                    return;
                }
                // The button stays unclickable until the countdown reaches 0 and restores it.
                btn_get_code.setClickable(false);
                btn_get_code.setBackgroundColor(Color.GRAY);
                tv_send_to_phone.setVisibility(View.VISIBLE);
                tv_send_to_phone.setText(getResources().getString(R.string.yanzheng_send_success) + mPhone);
                tv_send_to_phone.setTextColor(Color.GRAY);
                //GET sync获取验证码
                daoJishiMethod();
            }
        });
        regist_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //判断账号是否合法
                if (!hasFocus) {
                    // The server check runs only when focus leaves a non-empty account field.
                    accountName = regist_account.getText().toString();
                    if ((TextUtils.isEmpty(accountName) || accountName == null)) {

                    } else {
                        new MyAsyncAccTask(accountName).execute();
                    }
                }
            }
        });
        et_rePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Both password fields run the same comparison on losing focus, so the hint
                    // updates whichever field the user leaves last.
                    equalTextValue();
                }
            }
        });
        regist_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    equalTextValue();
                }
            }
        });
        regist_phone.addTextChangedListener(new MyTextWatcher());
        et_verification.addTextChangedListener(new MyTextWatcher());
        regist_account.addTextChangedListener(new MyTextWatcher());
        regist_password.addTextChangedListener(new MyTextWatcher());
        et_rePassword.addTextChangedListener(new MyTextWatcher());
    }

    //两次密码输入活动焦点后判定
    private void equalTextValue() {
        // The mismatch hint is shown only when both fields are non-empty and differ. Any other
        // case hides it, so half-filled fields never show an error.
        String pwdValue = regist_password.getText().toString();
        String pwd2Value = et_rePassword.getText().toString();
        if (!TextUtils.isEmpty(pwdValue) && !TextUtils.isEmpty(pwd2Value) && !pwdValue.equals(pwd2Value)) {
            mpasswordConfirm.setText(getResources().getString(R.string.password_not_equal_text));
            mpasswordConfirm.setVisibility(View.VISIBLE);
        } else {
            if (mpasswordConfirm.getVisibility() == View.VISIBLE) {
                mpasswordConfirm.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the version lookup fails, AppVersion is sent as an empty string. A JSONException stops
     * the filling early and leaves mObject with only the keys added before it. checkType is fixed
     * at 1, and email is always empty.
     */
    public void setPostParams(String accountText, String verification, String password) {
        String mVersion = "";
        try {
            mVersion = Tools.getCurrentVersion(getActivity());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            mObject = new JSONObject();
            mObject.put("sysId", sysId);
            mObject.put("key", QUERY_KEY);
            mObject.put("account", accountText);
            mObject.put("password", password);
            mObject.put("checkType", 1);
            mObject.put("checkCode", verification);
            mObject.put("phone", mPhone);
            mObject.put("email", "");
            //设备object
            JSONObject model = new JSONObject();
            model.put("DeviceType", 1);
            model.put("DeviceID", Tools.getMyUUID(getActivity()));
            model.put("DeviceModel", android.os.Build.MODEL);
            model.put("DeviceOSVersion", android.os.Build.VERSION.RELEASE);
            model.put("AppID", 1001);
            model.put("AppName", getResources().getString(R.string.app_name));
            model.put("AppBundle", getActivity().getPackageName());
            model.put("AppVersion", mVersion);
            model.put("Referee", referNum);
            mObject.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One instance is attached to each of five fields, and all run the same logic. The account is
     * not required because the next click falls back to the phone.
     */
    class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads every field again on each edit, so mPhone follows the phone field here even if
            // the previous step set it.
            mPhone = regist_phone.getText().toString();
            accountText = regist_account.getText().toString();
            verification = et_verification.getText().toString();
            password = regist_password.getText().toString();
            rePassword = et_rePassword.getText().toString();

            // Next is enabled only when phone, code, password and repeat are all non-empty. For
            // example, filling everything but the code keeps it disabled.
            if (mPhone.isEmpty() || verification.isEmpty() || password.isEmpty() || rePassword.isEmpty()) {
                setButtonDisabled();
            } else {
                setButtonEnabled();
            }
        }
    }

    /**
     * 倒计时方法
     */

    private void daoJishiMethod() {
        // Counts from 200 down to 0, posting one UI update and then sleeping one second per step,
        // so 201 updates run over about 201 seconds. When the update sees 0, it restores the
        // button's text, colour and clickability and hides the hint.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    count = 200;
                    while (count >= 0) {
                        // Each step posts to the UI thread, because the views can only be changed
                        // there.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (count != 0) {
                                    btn_get_code.setText(count + " s" + getResources().getString(R.string.send_text));
                                } else {
                                    btn_get_code.setClickable(true);
                                    btn_get_code.setText(R.string.yanzhengma_send_text);
                                    btn_get_code.setBackgroundResource(R.color.button_light_green);
                                    tv_send_to_phone.setVisibility(View.GONE);
                                }
                            }
                        });

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        count--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts right away, in parallel with the countdown. The two-argument constructor leaves
        // code null, which selects send mode.
        new PhoneAsyncTask(mPhone, sysId).execute();
    }

    /**
     * 发验证码和提交验证码判定
     */
    class PhoneAsyncTask extends AsyncTask<String, String, Object> {

        private String phone;
        private String code;
        private String sysId;

        public PhoneAsyncTask(String phone, String sysId) {
            this.phone = phone;
            this.sysId = sysId;
        }

        /**
         * Passing a code switches doInBackground to the verification request.
         */
        public PhoneAsyncTask(String phone, String sysId, String code) {
            this(phone, sysId);
            this.code = code;
        }


        @Override
        protected Object doInBackground(String... params) {
            try {
                //code为空为获取验证码 有值是验证验证码
                if (code == null) {
                    String url = "uc/getphonecode?sysId=" + sysId + "&phone=" + phone + "&key=" + QUERY_KEY;
                    String result = mhttp.executeVolley("get", url, null);
                    return result + ".send";
                } else {
                    String url = "uc/getcodeisvalid?sysId=" + sysId + "&phone=" + phone + "&code=" + code + "&key=" + QUERY_KEY;
                    String result = mhttp.executeVolley("get", url, null);
                    return result + ".verification";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception yields null, which onPostExecute reports as a network failure.
            return null;
        }

        @Override
        protected void onPostExecute(Object response) {
            try {
                if (response == null) {
                    MyToast.makeText(getResources().getString(R.string.disconnectnet));
                } else {
                    String res = ((String) response);
                    // The suffix is taken after the last dot, and the handlers strip it with
                    // lastIndexOf too, so dots inside the body survive:
                    // "{\"Msg\":\"a.b\"}.verification" routes to setVeriResult with body
                    // "{\"Msg\":\"a.b\"}".
                    if (res.substring(res.lastIndexOf(".") + 1).equals("send")) {
                        setSendResult(res);
                    }
                    if (res.substring(res.lastIndexOf(".") + 1).equals("verification")) {
                        setVeriResult(res);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * On success, starts registration with the mObject built just before the check. On
         * failure, shows a fixed error message and registers nothing.
         */
        private void setVeriResult(String res) {
            String resStr = res.substring(0, res.lastIndexOf("."));
            OrderResult fromJson = new Gson().fromJson(resStr, OrderResult.class);
            boolean isSuccess = fromJson.IsSuccess;
            if (isSuccess) {
                //对验证码通过进行注册
                new RegisterAsyncTask().execute();
            } else {
                //验证码验证失败
                MyToast.makeText(getResources().getString(R.string.verification_error));
            }
        }

        /**
         * On failure, shows the server's Msg centred and raised 200 px, and turns the hint red
         * with a not-sent message. The countdown started earlier keeps running in either case.
         */
        private void setSendResult(String res) {
            String resStr = res.substring(0, res.lastIndexOf("."));
            OrderResult fromJson = new Gson().fromJson(resStr, OrderResult.class);
            boolean isSuccess = fromJson.IsSuccess;
            if (!isSuccess) {
                Toast toast = Toast.makeText(getActivity(), fromJson.Msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, -200);
                toast.show();
                tv_send_to_phone.setText(getResources().getString(R.string.yanzheng_not_send_to) + mPhone);
                tv_send_to_phone.setTextColor(Color.RED);
            } else {
                tv_send_to_phone.setText(getResources().getString(R.string.yanzheng_send_success) + mPhone);
            }
        }
    }

    /**
     * 点击下一步开始获取网络信息
     */
    class RegisterAsyncTask extends AsyncTask<String, String, Object> {

        @Override
        protected Object doInBackground(String... params) {
            try {
                String url = "uc/register/";
                // Posts the body built by setPostParams, so setPostParams must have run first.
                return mhttp.executeVolley("post", url, mObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object response) {
            try {
                if (response == null) {
                    MyToast.makeText(getResources().getString(R.string.disconnectnet));
                } else {
                    String res = ((String) response);
                    Gson gson = new Gson();
                    OrderResult fromJson = gson.fromJson(res, OrderResult.class);
                    // On success the activity moves on first. Then, if slot 1 holds the QR code
                    // fragment, that fragment receives ExtraData as userId and the account that
                    // was sent.
                    if (fromJson.IsSuccess) {
                        MyToast.makeText(getResources().getString(R.string.register_success));
                        ((RegistFragmentActivity) getActivity()).nextFragment();
                        if (((RegistFragmentActivity) getActivity()).mFragments[1] instanceof RegistTwoDimensionCodeFragment) {
                            RegistTwoDimensionCodeFragment twoDimensionCodeFragment = ((RegistTwoDimensionCodeFragment) ((RegistFragmentActivity) getActivity()).mFragments[1]);
                            twoDimensionCodeFragment.userId = fromJson.ExtraData;
                            twoDimensionCodeFragment.account = mObject.optString("account");
                        }
                    } else {
                        MyToast.makeText(fromJson.Msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * async 判定账号是否合法后显示的类
     */

    class MyAsyncAccTask extends AsyncTask<String, String, String> {
        /**
         * Account captured when focus left the field, so later edits don't change what this task
         * checks.
         */
        String accountName;

        public MyAsyncAccTask(String accountName) {
            this.accountName = accountName;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                //获取网络信息用的url
                String url = "uc/getaccountisvalid?account=" + accountName + "&key=" + QUERY_KEY;
                return mhttp.executeVolley("get", url, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (response == null) {
                    MyToast.makeText(getResources().getString(R.string.disconnectnet));
                } else {
                    Gson gson = new Gson();
                    OrderResult fromJson = gson.fromJson(response, OrderResult.class);
                    // A rejected account shows the server's message under the field. An accepted
                    // one hides any earlier message.
                    if (!fromJson.IsSuccess) {
                        maccountConfirm.setText(fromJson.Msg);
                        maccountConfirm.setVisibility(View.VISIBLE);
                    } else {
                        if (maccountConfirm.getVisibility() == View.VISIBLE) {
                            maccountConfirm.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
