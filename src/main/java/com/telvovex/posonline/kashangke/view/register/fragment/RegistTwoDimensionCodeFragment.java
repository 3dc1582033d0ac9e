/*
 * Binds a device to the user by its 15-character IMEI and device password. The IMEI is typed in or
 * filled from the scan screen, and the next button stays disabled until both fields have text. A
 * tap first checks the IMEI with the server in ImeiAsyncTask, and only a successful check starts
 * BindAsyncTask. On a successful bind, the form is cleared, LoginActivity is opened and the host
 * activity finishes. Both tasks use the HttpUtil created in onCreateView and read the fragment's
 * fields and views.
 */
package com.telvovex.posonline.kashangke.view.register.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.OrderResult;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.util.scan.CaptureActivity;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;

import java.net.URLEncoder;

public class RegistTwoDimensionCodeFragment extends Fragment{

    /**
     * Root view inflated in onCreateView; initView and initListen find every widget through it, so
     * it must be set before they run.
     */
    private View view;

    /**
     * Left empty here; BindAsyncTask then falls back to MyApplication.userId.
     */
    public String userId = "";
    public String account = "";

    private Button nextBu;
    /**
     * Static, so it is shared by every instance of this fragment; initView reads it once to hide
     * the skip button, and onDestroy resets it to false.
     */
    public static boolean isHideJump;
    private EditText regist_enter_imei;
    private EditText regist_enter_device_password;
    private Button btn_scan_input;
    private boolean isSuccess;
    /**
     * Cached copies of the two fields, refreshed by both text watchers and by the next-button
     * click; ImeiAsyncTask reads the password from here when it starts the bind.
     */
    private String mIMEI_value;
    private String mIMEI_password;
    HttpUtil mhttp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A null parent means the layout root's XML layout params are not resolved against the
        // container.
        view = inflater.inflate(R.layout.activity_two_dimension_code,
                null);

        mhttp = new HttpUtil(MyApplication.context);

        initView();

        initListen();

        // The button starts disabled and is enabled only by the text watchers once both fields are
        // non-empty.
        setButtonDisabled();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isHideJump = false;
    }

    /**
     * The disabled state reuses the pressed drawable as its greyed look.
     */
    private void setButtonDisabled() {
        nextBu.setEnabled(false);
        nextBu.setBackgroundResource(R.drawable.login_loginbtn_press);
    }

    private void setButtonEnabled() {
        nextBu.setBackgroundResource(R.drawable.login_loginbtn);
        nextBu.setEnabled(true);
    }

    private void initView() {

        RelativeLayout head = (RelativeLayout) view.findViewById(R.id.head);
        //当前系统版本在Android 4.4 以下，动态设置头部传统模式才能显示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // The cast assumes the header sits inside a LinearLayout; 48 dp is converted to pixels
            // for the current screen density.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) head.getLayoutParams();
            params.height = DensityUtil.dip2px(getActivity(), 48);
            head.setLayoutParams(params);
        }

        this.nextBu = (Button) view.findViewById(R.id.next_bu);
        btn_scan_input = (Button) view.findViewById(R.id.btn_scan_input);

        regist_enter_imei = (EditText) view.findViewById(R.id.regist_enter_imei);
        view.findViewById(R.id.tv_clear).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.bind_device_imei);
        view.findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        regist_enter_device_password = (EditText) view.findViewById(R.id.regist_enter_device_password);

        // Read only at view creation, so setting the flag later does not change a view that
        // already exists.
        if (isHideJump) {
            view.findViewById(R.id.btn_jump).setVisibility(View.GONE);
        }
    }

    private void initListen() {

        btn_scan_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 102 is the one onActivityResult checks before it takes the scanned
                // text.
                startActivityForResult(intent, 102);
            }
        });

        // Both watchers apply the same rule, so editing either field re-checks both; for example,
        // clearing the password disables the button even with a valid IMEI.
        regist_enter_device_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                mIMEI_value = regist_enter_imei.getText().toString();
                mIMEI_password = regist_enter_device_password.getText().toString();
                if (mIMEI_password.isEmpty() || mIMEI_value.isEmpty()) {
                    setButtonDisabled();
                } else {
                    setButtonEnabled();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        regist_enter_imei.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIMEI_value = regist_enter_imei.getText().toString();
                mIMEI_password = regist_enter_device_password.getText().toString();
                if (mIMEI_password.isEmpty() || mIMEI_value.isEmpty()) {
                    setButtonDisabled();
                } else {
                    setButtonEnabled();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextBu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so that one tap starts only one validation request.
                if (Tools.isFastClick()) {
                    return;
                }

                mIMEI_value = regist_enter_imei.getText().toString();
                mIMEI_password = regist_enter_device_password.getText().toString();
                // Requires exactly 15 characters without checking for digits; a 14-character entry
                // shows the length toast and stops here.
                if (regist_enter_imei.getText().toString().length() != 15) {
                    MyToast.makeText(R.string.imei_length_error_text);
                    return;
                }

                if (TextUtils.isEmpty(mIMEI_password)) {
                    MyToast.makeText(R.string.lengthno);
                    return;
                }

                if (TextUtils.isEmpty(mIMEI_value)) {
                    MyToast.makeText(R.string.imei_not_null);
                    return;
                }
                // Only the IMEI is passed; the password is read later from mIMEI_password when the
                // check succeeds.
                ImeiAsyncTask imeiAsyncTask = new ImeiAsyncTask(mIMEI_value);
                imeiAsyncTask.execute();
            }
        });

        view.findViewById(R.id.btn_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the scan result code and request 102 must match before data is read.
        if(resultCode == CaptureActivity.RESULT_SCAN && requestCode == 102){
            String result = data.getStringExtra("result");
            // setText fires the IMEI watcher, so the button becomes enabled at once if a password
            // is already typed.
            regist_enter_imei.setText(result);
        }
    }

    class ImeiAsyncTask extends AsyncTask<String, String, Object> {
        private String imei;

        public ImeiAsyncTask(String imei) {
            this.imei = imei;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The IMEI is URL-encoded into the query; the response string goes to
                // onPostExecute, or null if anything throws.
                String requestStr = "uc/getimeiisvalid?"+"imei="+URLEncoder.encode(imei, "UTF-8")+"&key=YOUR_API_KEY";
                return mhttp.executeVolley("get", requestStr, null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // A null result stands for any failed or thrown request and shows the network
                // toast.
                if (result == null) {
                    MyToast.makeText(getResources().getString(R.string.disconnectnet));
                } else {
                    Gson gson = new Gson();
                    OrderResult jsonToBean = gson.fromJson((String) result, OrderResult.class);
                    // On success it starts the bind with the current mIMEI_password, which the
                    // watchers keep up to date, so an edit made during the request is the one
                    // sent.
                    if (jsonToBean.IsSuccess) {
                        isSuccess = true;
                        if(isSuccess) {
                            BindAsyncTask bindAsyncTask = new BindAsyncTask(userId, imei, mIMEI_password);
                            bindAsyncTask.execute();
                        }
                    }else{
                        MyToast.makeText(jsonToBean.Msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    class BindAsyncTask extends AsyncTask<String, String, Object> {

        private String userId;
        private String imei;
        private String password;

        /**
         * An empty userId is replaced by MyApplication.userId; any other value is used as given.
         */
        public BindAsyncTask(String userId, String imei, String password) {
            if (userId.isEmpty()) {
                this.userId = MyApplication.userId;
            } else {
                this.userId = userId;
            }
            this.imei = imei;
            this.password = password;
        }
        public BindAsyncTask(String userId, String powerNum, String imei, String password) {
            if (userId.isEmpty()) {
                this.userId = MyApplication.userId;
            } else {
                this.userId = userId;
            }
            this.imei = imei;
            this.password = password;
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // Each value is URL-encoded, so a password containing "&" becomes "%26" and cannot
                // split the query.
                String requestStr = "uc/getbind?userId=" + URLEncoder.encode(userId, "UTF-8")
                        + "&imei=" + URLEncoder.encode(imei, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8") + "&key=YOUR_API_KEY";
                String result = mhttp.executeVolley("get", requestStr, null);

                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (result == null) {
                    MyToast.makeText(getResources().getString(R.string.disconnectnet));
                } else {
                    Gson gson = new Gson();
                    OrderResult jsonToBean = gson.fromJson((String) result, OrderResult.class);

                    // Clearing both fields makes the watchers disable the button again before
                    // LoginActivity opens and the host activity finishes.
                    if (jsonToBean.IsSuccess) {
                        MyToast.makeText(getResources().getString(R.string.imei_bind_success));
                        regist_enter_imei.setText("");
                        regist_enter_device_password.setText("");
                        nextBu.setText(getResources().getString(R.string.imei_bind_again));
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        MyToast.makeText(jsonToBean.Msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
