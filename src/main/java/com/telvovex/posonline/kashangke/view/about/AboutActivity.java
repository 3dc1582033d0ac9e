/*
 * Runs the settings "about" screen: it shows the installed version, a red dot when a newer version
 * is recorded, and entries for the version intro, an update check and a whitelist help page, plus
 * share and feedback entries that do nothing when tapped. The update check runs in MyAsyncTask.
 * onPreExecute shows a loading dialog and prepares the shared HttpUtil, doInBackground fetches the
 * latest version through AppUpdateBiz, and onPostExecute lets AppUpdateBiz act on the result or
 * reports that there is no update. The update entry is disabled while a check runs and re-enabled
 * when it ends.
 */
package com.telvovex.posonline.kashangke.view.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.biz.AppUpdateBiz;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.AppUpdateEntity;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.util.WebViewUtil;
import com.telvovex.posonline.kashangke.view.ContentActivity;
import com.telvovex.posonline.kashangke.view.welcome.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutActivity extends BaseActivity {

    private View updateLay;
    private ImageView copyRight;
    private TextView versionBtn,version_now;
    private ImageView shareApp;
    private View shareLay ,versionLay,userFeedback,white_help;
    private TextView  checkUpdate ;
    private WebViewUtil mWebViewUtil = new WebViewUtil();
    private static final int MSG_TOAST = 0x001;
    private static final int MSG_ACTION_CCALLBACK = 0x002;
    private static final int MSG_CANCEL_NOTIFY = 0x003;
    public LoadingDialog loadingDialog;
    private TextView tv_circle_red;
    /**
     * Holds the path of the image file used for sharing. initImagePath sets it, and it is null if
     * preparing that file failed.
     */
    public static String TEST_IMAGE;

    //分享图片的文件名
    private static final String FILE_NAME = "/share_pic_yt3.jpg";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    /**
     * Places the share image in the external storage root when that is mounted and exists,
     * otherwise in the app's private files directory. The launcher icon is written there as a JPEG
     * at quality 100 only when the file does not exist yet, so an existing file is reused. Any
     * failure is caught and resets TEST_IMAGE to null.
     */
    private void initImagePath() {
        try {

            String cachePath = "";
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())&& Environment.getExternalStorageDirectory().exists()) {
                cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                TEST_IMAGE = cachePath + FILE_NAME;
            } else{
                cachePath = getApplication().getFilesDir().getAbsolutePath();
                TEST_IMAGE = cachePath + FILE_NAME;
            }
            File file=new File(TEST_IMAGE);
            if(!file.exists()){
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    public void initView() {

        String language = MyApplication.context.getResources().getConfiguration().locale.getLanguage();
        //    适配4.4
        RelativeLayout mHeadBar = findViewById(R.id.about_head);

        // Before Android 4.4 the header height is fixed at 48 dp, converted to pixels for the
        // current screen density.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeadBar.getLayoutParams();
            params.height = DensityUtil.dip2px(this,48);
            mHeadBar.setLayoutParams(params);
        }
        RelativeLayout head = (RelativeLayout) findViewById(R.id.about_head);
        RelativeLayout updateBtnLay = (RelativeLayout) head.findViewById(R.id.rl_regist_return);
        TextView titleTxt = (TextView) head.findViewById(R.id.tv_title);
        versionLay = findViewById(R.id.about_layout3);
        updateLay = findViewById(R.id.about_layout2);
        shareLay = findViewById(R.id.about_layout4);
        userFeedback = findViewById(R.id.about_layout5);
        white_help = findViewById(R.id.about_layout6);
        // The whitelist help entry is shown only when the locale's language code contains "zh".
        if(language.contains("zh")){
            white_help.setVisibility(View.VISIBLE);
        }else{
            white_help.setVisibility(View.GONE);
        }
        try {
            getResources().openRawResource(R.drawable.copyright).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        copyRight = (ImageView) findViewById(R.id.copy_right);
        versionBtn = (TextView) findViewById(R.id.version_diff);
        shareApp = (ImageView) findViewById(R.id.share_app);

        titleTxt.setText(R.string.set_text);

        checkUpdate = (TextView) findViewById(R.id.check_update);
        tv_circle_red=findViewById(R.id.tv_circle_red);
        //当前版本更新红色小圆点
        int updateVersion = SPUtils.getInt(this,"web_update_version",0);
        try {
            // The version name becomes a number by removing dots, both ASCII and full-width, and
            // the letter "V". For example, "V1.2.3" becomes "123", which is compared as 123 with
            // the stored value, and a smaller installed number shows the red dot.
            int versionCode= Integer.valueOf(AboutActivity.this.getPackageManager().getPackageInfo(AboutActivity.this.getPackageName(), 0).versionName.trim().replaceAll("[.。]", "").replace("V",""));
            if(versionCode<updateVersion){
                //需要更新
                tv_circle_red.setVisibility(View.VISIBLE);
            }else{
                //不需要更新
                tv_circle_red.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        updateBtnLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing plays the reverse slide animation pair.
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in,R.anim.oppsite_sliding_out);
            }
        });

        version_now = (TextView)findViewById(R.id.version_now);
        try {
            version_now.setText(Tools.getCurrentVersion(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, GuideActivity.class);
                intent.putExtra("showDiffer", true);
                startActivity(intent);
                overridePendingTransition(R.anim.sliding_in,R.anim.sliding_out);
            }
        });
        updateLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the entry stops repeated taps from starting overlapping checks.
                // onPostExecute turns it back on.
                updateLay.setClickable(false);
                // 检查软件更新
                new MyAsyncTask(1).execute();
            }
        });
        shareLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        userFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        white_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this,ContentActivity.class);
                intent.putExtra("url", "http://www3.whitelist-help.example:82/StaticPage/index.html");
                intent.putExtra("title", "白名单设置帮助");
                AboutActivity.this.startActivity(intent);
                AboutActivity.this.overridePendingTransition(R.anim.open_enter,R.anim.close_exit);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any requests still pending in mWebViewUtil, and closes the loading dialog if one
        // was created, so neither outlives the screen.
        mWebViewUtil.cancelAll();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public HttpUtil mHttpUtil;



    /**
     * 检查版本更新的异步请求
     */
    public class MyAsyncTask extends AsyncTask<String, String, Object> {
        /**
         * 请求类型 1.版本更新
         */
        private int type;

        public MyAsyncTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog and the HttpUtil are created on first use and reused by later checks.
            if (loadingDialog ==null ) {
                loadingDialog = new LoadingDialog(AboutActivity.this);
            }
            loadingDialog.show();
            NetworkUtil networkUtil = new NetworkUtil();
            networkUtil.checkNetworkState(AboutActivity.this);
            if (null==mHttpUtil) {
                mHttpUtil = new HttpUtil(getApplicationContext());
            }
        }

        @Override
        protected Object doInBackground(String... arg0) {
            try {
                Object obj = null;
                // Only type 1 makes a request. An exception during it is printed and null is
                // returned, which onPostExecute reports as no update.
                if (1 == type) { //版本更新接口
                    obj = AppUpdateBiz.getLastAppVersion(AboutActivity.this, mHttpUtil);
                }
                return obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (1 == type) {
                    if(result!=null){
                        AppUpdateEntity entity =  (AppUpdateEntity)result;
                        // When handleResult returns false, the screen is rebuilt with initView,
                        // which re-reads the stored version and refreshes the red dot, and a "no
                        // update" toast is shown.
                        boolean isUpData = AppUpdateBiz.handleResult(AboutActivity.this, entity);
                        if(!isUpData){
                            initView();
                            MyToast.makeText(AboutActivity.this.getResources().getString(R.string.no_update));
                        }

                    }else{
                        initView();
                        MyToast.makeText(AboutActivity.this.getResources().getString(R.string.no_update));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every outcome, including a caught exception, so the entry becomes
            // tappable again and the dialog closes.
            updateLay.setClickable(true);
            loadingDialog.dismiss();
        }
    }

}
