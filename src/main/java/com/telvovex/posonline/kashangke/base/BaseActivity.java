/*
 * Base activity that the app's screens extend, tying each screen to the static login state in
 * MyApplication. Before the window is built, it records live LoginActivity and MainActivity
 * instances in a static map, hides the title and sets a translucent status bar. On a protected
 * screen with no userName in memory, it reads the login fields back from the Bundle written by
 * onSaveInstanceState and then leaves; MainActivity leaves by way of StartPageActivity.
 * showUpdateDialogExitApp uses the map to put a restart dialog on the tracked screens, and
 * onDestroy clears their entries. getResources pins every resource lookup to Simplified Chinese.
 */
package com.telvovex.posonline.kashangke.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.biz.HotFixBiz;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.view.ContentActivity;
import com.telvovex.posonline.kashangke.view.head.HeadRelativeLayout;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.register.RegistFragmentActivity;
import com.telvovex.posonline.kashangke.view.register.ResetPasswordActivity;
import com.telvovex.posonline.kashangke.view.welcome.GuideActivity;
import com.telvovex.posonline.kashangke.view.welcome.StartPageActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends FragmentActivity {
	
    /**
     * Keyed by class name from mActivityList. It holds the live instance after onCreate and null
     * after onDestroy, and showUpdateDialogExitApp treats null as absent.
     */
    private static HashMap<String,Context> mContextList=new HashMap<String,Context>();

    /**
     * Matching uses isAssignableFrom, so subclasses of these two classes are stored under the
     * listed class's name.
     */
    private static Class[] mActivityList=new Class[]{LoginActivity.class,MainActivity.class};

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
        for (int i=0;i<mActivityList.length;i++) {
            Class acivity=mActivityList[i];
            // Registration happens before super.onCreate, even when this screen finishes itself
            // below.
            if(acivity.isAssignableFrom(getClass())) {
                mContextList.put(acivity.getName(),this);
            }
        }
		// Runs before super.onCreate and before any content view is set, because a window feature
		// must be requested before content exists.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		try {
			Window window = getWindow();
			
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // These entry screens are shown without a logged-in user, so they skip the check.
        if (!(this instanceof StartPageActivity) && !(this instanceof GuideActivity)
                && !(this instanceof RegistFragmentActivity)
                && !(this instanceof ResetPasswordActivity)
                && !(this instanceof LoginActivity)&& !(this instanceof ContentActivity)) {
            // A null userName means MyApplication's statics are empty, as happens after the
            // process is recreated.
            if (null == MyApplication.userName) {
                if (null != savedInstanceState) {
					// These keys must match the ones written in onSaveInstanceState; a missing int
					// key comes back as 0.
					MyApplication.userName = savedInstanceState
							.getString("userName");
					MyApplication.passWord = savedInstanceState
							.getString("passWord");
					MyApplication.userId = savedInstanceState
							.getString("userId");
					MyApplication.accountType = savedInstanceState.getInt("accountType");
					MyApplication.token = savedInstanceState.getString("token");
					MyApplication.device = (Device) savedInstanceState.getSerializable("device");
					MyApplication.terId = savedInstanceState.getInt("terId");
					MyApplication.imeiNumber = savedInstanceState.getString("imeiNumber");
					MyApplication.terName = savedInstanceState.getString("terName");
					MyApplication.terTypeName = savedInstanceState.getString("terTypeName");
					MyApplication.ownerId = savedInstanceState.getString("ownerId");
					MyApplication.classId = savedInstanceState.getString("classId");
				}
				// Whether or not a Bundle was restored, the screen does not stay: this block
				// always ends by finishing it.
				LogUtil.e("GetuiSdkDemo", "baseActivity符合条件重启");
				if (this instanceof MainActivity) {//若是MainActivity了，说明在登录了，此时不能直接跳转登录页，需关闭application
					Intent intent = new Intent(this, StartPageActivity.class);
					intent.putExtra("set_Time", 2000);
					startActivity(intent);
					// MainActivity first starts StartPageActivity with "set_Time" 2000, then
					// finishes 300 ms later through a main-thread Handler.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 300);
				} else {
					this.finish();
				}
            }
        }
        super.onCreate(savedInstanceState);
    }
    /**
     * Goes through the overridden getResources, so the string comes from Simplified Chinese
     * resources.
     */
    public String getS(int id){
        return this.getResources().getString(id);
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Checked on every resume, in addition to the check in MyApplication.onCreate.
		HotFixBiz.queryAndLoadNewPatch();

		try {
			// Below API 19 only, this takes the first child of the content root. If that child's
			// own first child is a RelativeLayout, it sets that view's height to 48dp via
			// DensityUtil.dip2px. Any failure, such as a missing child, is printed and ignored.
			if(Build.VERSION.SDK_INT < 19){
				View view = getWindow().getDecorView();
				if(view instanceof ViewGroup){
					ViewGroup root = (ViewGroup) view.findViewById(android.R.id.content);
					root = (ViewGroup) root.getChildAt(0);
					//修改标题栏高度
					if(root.getChildAt(0) instanceof RelativeLayout){
					ViewGroup.LayoutParams params = root.getChildAt(0).getLayoutParams();
					params.height = DensityUtil.dip2px(this,48);
					root.getChildAt(0).setLayoutParams(params);
				}
				}

			}
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Writes the keys that onCreate restores from. A new MyApplication field must be added in
		// both places or it is lost when the activity is recreated.
		outState.putString("userName", MyApplication.userName);
		outState.putString("passWord", MyApplication.passWord);
		outState.putInt("accountType",MyApplication.accountType);
		outState.putString("imeiNumber", MyApplication.imeiNumber);
		outState.putString("userId", MyApplication.userId);
		outState.putInt("terId", MyApplication.terId);
		outState.putString("terName", MyApplication.terName);
		outState.putString("terTypeName", MyApplication.terTypeName);
		outState.putString("ownerId", MyApplication.ownerId);
		outState.putString("classId", MyApplication.classId);
		outState.putString("token",MyApplication.token);
		outState.putSerializable("device",MyApplication.device);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 获取当前Activity界面中的所有控件
	 * 
	 * @param view
	 * @return
	 */
	public List<View> getAllChildViews(View view) {
		List<View> allchildren = new ArrayList<View>();
		// Every call, one per visited view, puts a new GridView placeholder first, so callers must
		// skip these placeholders. A root with two leaf children gives [placeholder, child1,
		// placeholder, child2, placeholder], five items. A view that is not a ViewGroup returns
		// one placeholder.
		allchildren.add(new GridView(this));// 加入一个虚拟的界面控件，这样在进行第二层递归时跳过此层
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild);
				// 再次 调用本身（递归）
				allchildren.addAll(getAllChildViews(viewchild));
			}
		}
		return allchildren;
	}
	
	public static void showUpdateDialogExitApp() {
		 for (int i=0;i<mActivityList.length;i++) {
	            Class acivity=mActivityList[i];
	            // Can be called off the main thread because each dialog is built inside
	            // runOnUiThread. Each live tracked screen gets one dialog: two when both
	            // LoginActivity and MainActivity exist, none when neither does.
	            final Context context=mContextList.get(acivity.getName());
	            if(null!=context) {
		        	((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setMessage(context.getResources().getString(R.string.app_need_relanuch))
										.setCancelable(false)
										.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int id) {
												//选择重启
												HotFixBiz.exitAppSafely();
											}
										});

								AlertDialog alert = builder.create();
								// Back and outside taps cannot close it; the only way out is
								// confirm, which calls HotFixBiz.exitAppSafely.
								alert.setCancelable(false);
								alert.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
	            }
	        }
	}

	public void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}

		InputMethodManager imm = null;
		try {
			imm = (InputMethodManager) destContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm == null) {
				return;
			}

			Field mCurRootView_field;
			Field mServedView_field;
			Field mNextServedView_field;
			
			// Looks up three non-public fields by name on the manager's runtime class. If any
			// lookup fails, the Throwable catch takes it before any field is cleared.
			mCurRootView_field = imm.getClass().getDeclaredField("mCurRootView");
			mServedView_field = imm.getClass().getDeclaredField("mServedView");
			mNextServedView_field = imm.getClass().getDeclaredField("mNextServedView");
			
			// Access is opened only where it is not already granted, and it is never set back.
			boolean isAccessible_mCurRootView = mCurRootView_field.isAccessible();
			boolean isAccessible_mServedView = mServedView_field.isAccessible();
			boolean isAccessible_mNextServedView = mNextServedView_field.isAccessible();
			
			// 修改访问权限
			if (!isAccessible_mCurRootView) {
				mCurRootView_field.setAccessible(true);
			}
			if (!isAccessible_mServedView) {
				mServedView_field.setAccessible(true);
			}
			if (!isAccessible_mNextServedView) {
				mNextServedView_field.setAccessible(true);
			}
			
			// 获取imm中的mCurRootView/mServedView/mNextServedView并置空
			Object obj_mCurRootView_field = mCurRootView_field.get(imm);
			// Each field is set to null only when it holds a value, so the manager drops its
			// references to those views.
			if (obj_mCurRootView_field != null) {
				mCurRootView_field.set(imm, null);
			}
			
			Object obj_mServedView_field = mServedView_field.get(imm);
			if (obj_mServedView_field != null) {
				mServedView_field.set(imm, null);
			}
			
			Object obj_mNextServedView_field = mNextServedView_field.get(imm);
			if (obj_mNextServedView_field != null) {
				mNextServedView_field.set(imm, null);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void closeKeyboard(){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using this window's decor view token; onDestroy calls this as
		// its last step.
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * 设置输入法监听，弹出时appbar会消失
	 */
	public void setupInputLayout() {
		//根据获取键盘显示和隐藏，根据键盘的显示和隐藏来动态改变rl_content的margin
		final View rl_content = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		//注意如果已经设置了全屏
		final View decorView = this.getWindow().getDecorView();

		//增加layout监听
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						//一旦layout发生改变，这个方法会被回调
						//0.拿到当前窗口可视区域
						Rect rect = new Rect();
						// The visible frame shrinks while the soft keyboard shows. With a 1920 px
						// root and a visible bottom of 1200, the bottom margin becomes 720; it
						// returns to 0 once the keyboard hides.
						decorView.getWindowVisibleDisplayFrame(rect);
						//1.可视区域的底部和当前整个屏幕的底部的差值，就是键盘的高度

						View root = decorView.getRootView();
						int heightDiff = root.getHeight() - rect.bottom;

						//2.根据键盘高度动态的改变输入框的margin
						int marginBottom = heightDiff;
						// The cast depends on the content frame giving its child
						// FrameLayout.LayoutParams.
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rl_content.getLayoutParams();

						// Layout is requested only on a change. The pass it starts calls this
						// listener again, so an unconditional request would repeat without end.
						if (lp.bottomMargin != marginBottom) {
							lp.setMargins(0,0,0,marginBottom);
							rl_content.requestLayout();
						}

					}
				});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses NetworkUtil's dialog and drops the static HeadRelativeLayout.dialog reference
		// whenever any screen is destroyed.
		NetworkUtil.dismiss();
		HeadRelativeLayout.dialog=null;
		for (int i=0;i<mActivityList.length;i++) {
            Class acivity=mActivityList[i];
            if(acivity.isAssignableFrom(getClass())) {
                // Stores null rather than removing the key; showUpdateDialogExitApp skips null
                // entries.
                mContextList.put(acivity.getName(),null);
            }
        }
		closeKeyboard();
	}

	/**
	 * 重置配置并固定使用简体中文资源
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// A fresh default Configuration is applied on every call, so every value other than the
		// locale, such as font scale, goes back to its default.
		Configuration config=new Configuration();
		config.setToDefaults();
		config.locale = Locale.SIMPLIFIED_CHINESE;
		res.updateConfiguration(config, res.getDisplayMetrics() );
		return res;
	}


	@Override
	public void onBackPressed() {
		// Back is ignored once the activity is finishing, for example during the delayed finish in
		// onCreate.
		if(!isFinishing())
			super.onBackPressed();
	}

}
