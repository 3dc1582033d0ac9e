/*
 * Two-step change-password screen. buShu starts at 1, where the typed text must match the password
 * held in MyApplication; on a match the screen switches to step 2 in place, reusing the same input
 * for the new password and revealing a confirm field. In step 2 the two entries must be non-empty,
 * equal and 6 to 16 characters long before MyAsyncTask posts the change as JSON and parses the
 * reply with Gson. A successful reply logs the user out through MainMainFragment.exitAccount and
 * closes the screen; a failed one shows the server's message.
 */
package com.telvovex.posonline.kashangke.view.head;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.ImageMoreCircle;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.HomeIcon;
import com.telvovex.posonline.kashangke.entity.HttpResult;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.view.mainytmb.main.MainMainFragment;

import org.json.JSONObject;

public class MeChangePassword extends BaseActivity implements View.OnClickListener {
    private HttpUtil http;
    private LoadingDialog dialog;
    private RelativeLayout FanHui;
    private TextView tv_title;
    private EditText et_old_and_new_pwd_input;
    private EditText et_confirm_pwd_input;
    private Button nextBu;
    //当前页面用来提交的旧密码、新密码
    private String old_and_new_pwd;
    //当前页面用来提交的确认密码
    private String confirm_pwd;
    //判断当前页面状态，为第一步旧密码验证还是第二步设置新密码验证
    private int buShu=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_me_changepassword);
        initView();
        initListen();
    }

    private void initView() {
        RelativeLayout me_head = (RelativeLayout) findViewById(R.id.me_head);
        // On KITKAT and earlier the header is set to a fixed 48 dp height.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) me_head.getLayoutParams();
            relativeParams.height= DensityUtil.dip2px(this,48);
            me_head.setLayoutParams(relativeParams);
        }
        nextBu= (Button) findViewById(R.id.next_bu);

        FanHui= (RelativeLayout) findViewById(R.id.rl_regist_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.modify_pwd_text));
        et_old_and_new_pwd_input= (EditText) findViewById(R.id.et_old_and_new_pwd_input);
        et_confirm_pwd_input= (EditText) findViewById(R.id.et_confirm_pwd_input);
    }

    private void initListen(){
        FanHui.setOnClickListener(this);
        nextBu.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_regist_return:
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in,R.anim.oppsite_sliding_out);
                break;
            case R.id.next_bu:
                // Both fields are read on every tap, and these values are what MyAsyncTask sends,
                // so they are set before execute.
                old_and_new_pwd= et_old_and_new_pwd_input.getText().toString();
                confirm_pwd=et_confirm_pwd_input.getText().toString();
                if (buShu==1){
                   // Step 1 compares against the password held in memory, not the server; a wrong
                   // entry clears the field and stays in step 1.
                   if (!old_and_new_pwd.equals(MyApplication.passWord)){
                       MyToast.makeText(getResources().getString(R.string.falsepassword));
                       et_old_and_new_pwd_input.setText("");
                       return;
                   }else {
                       et_confirm_pwd_input.setVisibility(View.VISIBLE);
                       // Moves to step 2. buShu is only ever incremented here, so the screen does
                       // not go back to step 1 while it stays open.
                       buShu++;
                       nextBu.setText(R.string.commitpwd_text);
                       et_old_and_new_pwd_input.setText("");
                       et_old_and_new_pwd_input.setHint(R.string.please_enter_newpwd);
                   }
                }else {
                    // Checks run in order: empty, mismatch, then length through judgeInlocal. Each
                    // failure shows a toast and leaves the inputs as typed.
                    if (old_and_new_pwd.equals("")){
                        MyToast.makeText(getResources().getString(R.string.notnull));
                        return;
                    }else {
                        if (!old_and_new_pwd.equals(confirm_pwd)){
                            MyToast.makeText(getResources().getString(R.string.shurubuyizhi));
                            return;
                        }else {
                            if (judgeInlocal(confirm_pwd)){
                                new MyAsyncTask().execute();
                            }

                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still running when the screen goes away; http exists only after a
        // submit has started.
        if (http!=null)http.cancleHttpRequest();
        super.onDestroy();
    }
    protected boolean judgeInlocal(String password) {
        if (TextUtils.isEmpty(password)){
            MyToast.makeText(getResources().getString(R.string.zmnotnull));
            return false;
        }
        // Accepts 6 to 16 characters inclusive: 5 is rejected, 6 and 16 pass, 17 is rejected.
        if (password.length()<6 || password.length()>16){
            MyToast.makeText(getResources().getString(R.string.lengthno));
            return false;
        }

        return true;
    }

    private class MyAsyncTask extends AsyncTask<String,String,Object>{
        @Override
        protected void onPreExecute() {
            // The loading dialog and HTTP helper are created on the first submit and reused on
            // later ones.
            if (dialog==null){
                dialog = new LoadingDialog(MeChangePassword.this);
            }
            if (http==null){
                http = new HttpUtil(getApplicationContext());
            }
            dialog.show();
        }

        @Override
        protected Object doInBackground(String... strings) {
            // The old password comes from MyApplication, which step 1 matched against the typed
            // text. Any exception while building, sending or parsing returns null.
            JSONObject object = new JSONObject();
            try {
                object.put("Account",MyApplication.userName);
                object.put("OldPassword",MyApplication.passWord);
                object.put("NewPassword",old_and_new_pwd);
                object.put("ConfirmPassword",confirm_pwd);
                String result = http.executeVolley("post", "userinfo/putpassword", object);
                Gson gson = new Gson();
                HttpResult httpResult = gson.fromJson(result, HttpResult.class);
                return httpResult;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // A null result skips every message, so a network or parse failure only closes the
            // loading dialog.
            if (o!=null){
                HttpResult httpResult = (HttpResult) o;
                // On success the user is logged out through exitAccount with this activity, and
                // the screen finishes.
                if (httpResult.getIsSuccess()){
                    MyToast.makeText(getResources().getString(R.string.prelogin));
                    overridePendingTransition(R.anim.oppsite_sliding_in,R.anim.oppsite_sliding_out);
                    HomeIcon homeIcon = new HomeIcon();
                    ImageMoreCircle imc = new ImageMoreCircle(MeChangePassword.this);
                    homeIcon.setIdentifier("exit_account");

                    imc.setData(homeIcon);
                    new MainMainFragment();
                    MainMainFragment.exitAccount(MeChangePassword.this);
                    finish();

                }else {
                    Toast.makeText(MeChangePassword.this,httpResult.getMsg(),Toast.LENGTH_LONG).show();
                }


            }
            // Runs after both branches and also for a null result, so the loading dialog is closed
            // whatever the outcome.
            dialog.dismiss();
        }
    }

}
