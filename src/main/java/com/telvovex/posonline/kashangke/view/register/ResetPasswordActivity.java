/*
 * Resets a forgotten password through three server requests chained by AsyncTasks: request an SMS
 * code for the phone number, check the entered code, and, if the code is valid, post the new
 * password. PhoneAsyncTask handles the first two requests and chooses between them by whether it
 * was given a code. It tags each response so that onPostExecute can tell them apart, and
 * setVeriResult then starts ResetAsyncTask. The tasks share the fields register_num and password,
 * which every text edit refreshes, and the lazily created mhttp client. The submit button stays
 * disabled until all four inputs are non-empty.
 */
package com.telvovex.posonline.kashangke.view.register;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.OrderResult;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.util.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
	private EditText forget_phone_num;//手机号
	private EditText tv_new_password;//密码
	private EditText tv_new_password_too;//重复密码
	private Button btn_get_code;//获取验证码
	private Button nextBu;//提交修改
	private EditText et_verification;//验证码
	private String register_num;//手机号
	private String password; //密码
    private String rePassword;//确认密码
    private String verification;//验证码
    private HttpUtil mhttp;
    private JSONObject mObject;
    private String sysId;
    private TextView mpasswordConfirm;
    private TextView tv_send_to_phone;
    private TextView tv_title;
    
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		
		// sysId has to be set before any PhoneAsyncTask is created, because each task copies it in
		// its constructor.
		getSysId();//获取sysid
		initView();
		initListener();
		// Starts disabled because all inputs are empty here; MyTextWatcher enables it later.
		setButtonDisabled();
	}
	//获取sysId
	private void getSysId() {
    	String packageName =getPackageName();
    	// Looks the system id up in the config properties under this app's package name, and uses
    	// a fixed default when there is no entry.
    	sysId = Tools.getConfigProperties().getProperty(packageName);
    	if(sysId==null) {
    		sysId="67";
    	}
	}
	
	 /** 下一步按钮不可点击 */
    private void setButtonDisabled() {
        nextBu.setEnabled(false);
        nextBu.setBackgroundResource(R.drawable.login_loginbtn_press);
    }
    /** 下一步按钮可以点击 */
    private void setButtonEnabled() {
        nextBu.setBackgroundResource(R.drawable.button_shape);
        nextBu.setEnabled(true);
    }
	
	private void initView() {
		forget_phone_num = (EditText)findViewById(R.id.forget_phone_num);
		tv_new_password = (EditText)findViewById(R.id.forget_password_num);
		tv_new_password_too = (EditText)findViewById(R.id.forget_password_num_two);
		btn_get_code = (Button)findViewById(R.id.btn_get_code);
        nextBu = (Button)findViewById(R.id.next_bu);
        et_verification = (EditText)findViewById(R.id.et_verification_text);
        mpasswordConfirm = (TextView)findViewById(R.id.tv_password_confirm);
        tv_send_to_phone = (TextView)findViewById(R.id.tv_send_to_phone);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.login_reset_password_text);
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	private void initListener() {
		btn_get_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read first so that register_num holds the current text when daoJishiMethod
				// passes it to the request.
				register_num = forget_phone_num.getText().toString();
				
				if(Tools.isFastClick()) return;
		        // Any entry of exactly 11 characters passes; the characters themselves are not
		        // checked here.
		        if (register_num.isEmpty() || register_num.length() != 11){
		        	MyToast.makeText(R.string.shoujihao_editer_error);
		        	return;
		        }else{
		        	// Locked and grayed here, and only unlocked by the countdown's onFinish, so
		        	// the button stays locked for the whole countdown even if the send fails.
		        	btn_get_code.setClickable(false);
		        	btn_get_code.setBackgroundColor(Color.GRAY);
		        	tv_send_to_phone.setVisibility(View.VISIBLE);
		        	tv_send_to_phone.setText(getResources().getString(R.string.yanzheng_send_success)+register_num);
		            daoJishiMethod();
		        }
			}
		});
		
		tv_new_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    equalTextValue();
                }
            }
		});
		tv_new_password_too.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    equalTextValue();
                }
            }
		});
		nextBu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Tools.isFastClick()) return;
                // Refreshes the mismatch label; the checks below still block submission on their
                // own.
                equalTextValue();
                register_num = forget_phone_num.getText().toString();
                verification = et_verification.getText().toString();
                password = tv_new_password.getText().toString();
                rePassword = tv_new_password_too.getText().toString();
                // Allows six to sixteen letters, digits or periods: "abc.123" passes, "abc12" is
                // too short, and "abc_123" fails on the underscore.
                String regex = "[a-zA-Z0-9.]{6,16}";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(password);
                
                if(!password.equals(rePassword)){
                	MyToast.makeText(R.string.password_not_equal_text);
                	return;
                }else if(!m.matches()){
                	MyToast.makeText(R.string.login_password_text,R.string.format_error_text);
                	return ;
                }else {
                	// Submitting first verifies the code; the reset itself runs only from
                	// setVeriResult after that check succeeds.
                	new PhoneAsyncTask(register_num, sysId, verification).execute();
                }
				
			}
		});
		//监听输入框内容,如果手机号、验证码、密码、确定密码都不为空,则让提交按钮可以点击
		
		et_verification.addTextChangedListener(new MyTextWatcher());
		forget_phone_num.addTextChangedListener(new MyTextWatcher());
		tv_new_password.addTextChangedListener(new MyTextWatcher());
		tv_new_password_too.addTextChangedListener(new MyTextWatcher());
		
	}
	//让获取验证码的按钮显示倒计时
	protected void daoJishiMethod() {
		// Counts down 200 seconds in one-second ticks; with 150000 ms left, the label reads "150
		// s" followed by the send text.
		new CountDownTimer(200000, 1000) {
            public void onTick(long millisUntilFinished) {
                btn_get_code.setText( millisUntilFinished / 1000 + " s"+getResources().getString(R.string.send_text));

            }
            public void onFinish() {
            	btn_get_code.setClickable(true);
            	btn_get_code.setText(R.string.yanzhengma_send_text);
            	btn_get_code.setBackgroundResource(R.color.button_light_green);
            	tv_send_to_phone.setVisibility(View.GONE);
            }
        }.start();
        //发送验证请求
    	new PhoneAsyncTask(register_num, sysId).execute();
	}
	
	/**
	 * One class is attached to all four inputs, and any edit re-reads every field, so the button
	 * state and the shared fields do not depend on which input changed.
	 */
	class MyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        	register_num = forget_phone_num.getText().toString();
        	verification = et_verification.getText().toString();
            password = tv_new_password.getText().toString();
            rePassword = tv_new_password_too.getText().toString();
           // Only checks that the fields are not empty; password match and format are checked on
           // submit.
           if (!register_num.isEmpty() && !verification.isEmpty() && !password.isEmpty() && !rePassword.isEmpty()) {
        	   setButtonEnabled();
            } else {
            	setButtonDisabled();
            }
        }
    }
	
	/**
	 * Shows the mismatch label only when both passwords are filled and differ, e.g. "abc123"
	 * against "abc12". If either is empty or they match, the label is hidden.
	 */
	protected void equalTextValue() {

        String newPassword = tv_new_password.getText().toString();
        String repeatPassword = tv_new_password_too.getText().toString();
        if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(repeatPassword)) {
            if (!newPassword.equals(repeatPassword)) {//判断是否相等
            	mpasswordConfirm.setText(getResources().getString(R.string.password_not_equal_text));
                mpasswordConfirm.setVisibility(View.VISIBLE);
                return;
            }
        }
        if (mpasswordConfirm.getVisibility() == View.VISIBLE) {
        	mpasswordConfirm.setVisibility(View.GONE);
        }
    }
	
	  /**校验手机号和获取验证码信息*/
    class PhoneAsyncTask extends AsyncTask<String,String,Object>{
    	private String phone;
    	private String code;
    	private String sysId;
    	
    	/**
    	 * Passing a code selects the verification request; the two-argument form leaves code null,
    	 * which selects the send request.
    	 */
    	public PhoneAsyncTask(String phone,String sysId,String code){
    		this(phone,sysId);
    		this.code=code;
    	}
    	
    	public PhoneAsyncTask(String phone,String sysId){
    		this.phone=phone;
    		this.sysId=sysId;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		new NetworkUtil().checkNetworkState(MyApplication.context);
    		// The HTTP client is created once and shared with ResetAsyncTask, which does the same
    		// lazy check.
    		if(mhttp==null){
    			mhttp=new HttpUtil(getApplicationContext());
    		}
    	}
		@Override
		protected Object doInBackground(String... params) {
			String method;
			try {
				// The suffix appended to each response records which request produced it, since
				// onPostExecute receives only the result.
				if(code==null){
					method="uc/getphonecode?sysId="+sysId+"&phone="+phone+"&key=YOUR_API_KEY";
					return mhttp.executeVolley("get", method, null)+".send";
				}else{
					method="uc/getcodeisvalid?sysId="+sysId+"&phone="+phone+"&code="+code+"&key=YOUR_API_KEY";
					return mhttp.executeVolley("get", method, null)+".verification";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A null result means the request threw, and onPostExecute shows it as a network
				// error.
				return null;
			}
		}
    	
    	@Override
    	protected void onPostExecute(Object result) {
    		try {
    			if(result==null){
    				MyToast.makeText(getResources().getString(R.string.disconnectnet));
    			}else{
    				String re = (String)result;
    				// lastIndexOf takes the text after the final period, so periods inside the
    				// JSON do not affect the tag; "{...}.send" yields "send".
    				if(re.substring(re.lastIndexOf(".") + 1).equals("send")){
    					setSendResult(re);
    				}
    				if(re.substring(re.lastIndexOf(".") + 1).equals("verification")){
    					setVeriResult(re);
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

		private void setVeriResult(String re) {
			 // Strips the appended tag so Gson receives only the server's JSON.
			 re = re.substring(0,re.lastIndexOf("."));
			 OrderResult or = new Gson().fromJson(re, OrderResult.class);
			 if(or.IsSuccess){
				 new ResetAsyncTask().execute();
			 }else{
				 MyToast.makeText(getResources().getString(R.string.verification_error));
			 }
		}

		private void setSendResult(String re) {
			re = re.substring(0,re.lastIndexOf("."));
			OrderResult or = new Gson().fromJson(re, OrderResult.class);
			// Only a failed send is reported: the server message is toasted above center and the
			// sent-to line turns red. On success, the text set when the button was tapped stays as
			// it is.
			if(!or.IsSuccess){
				Toast toast = Toast.makeText(getApplicationContext(), or.Msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, -200);
                toast.show();
                tv_send_to_phone.setText(getResources().getString(R.string.yanzheng_not_send_to)+register_num);
                tv_send_to_phone.setTextColor(Color.RED);
			}
		}
		
    }
    /**修改密码*/
    class ResetAsyncTask extends AsyncTask<String,String,Object>{
    	@Override
    	protected void onPreExecute() {
    		new NetworkUtil().checkNetworkState(MyApplication.context);
    		if(mhttp==null){
    			mhttp=new HttpUtil(getApplicationContext());
    		}
    		 // The body is built on the UI thread from the shared fields as they are when the task
    		 // is executed; if put throws, the later keys are left out.
    		 mObject = new JSONObject();
    		 try {
    			 mObject.put("Mobile",register_num);
    			 mObject.put("Password",password);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
		@Override
		protected Object doInBackground(String... params) {
			
			try {
				return mhttp.executeVolley("post", "userinfo/resetpassword/", mObject);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
    	
    	@Override
    	protected void onPostExecute(Object result) {
    		try {
    			if(result==null){
    				MyToast.makeText(getResources().getString(R.string.disconnectnet));
    			}else{
    				String re = (String)result;
    				OrderResult or = new Gson().fromJson(re, OrderResult.class);
    				// On success the server message is shown and the activity closes; on failure
    				// the message is toasted below center and the form stays open.
    				if(or.IsSuccess){
    					MyToast.makeText(or.Msg);
        				finish();
    				}else{
    					Toast toast = Toast.makeText(getApplicationContext(), or.Msg, Toast.LENGTH_LONG);
        				toast.setGravity(Gravity.CENTER, 0, 300);
        				toast.show();
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
}
