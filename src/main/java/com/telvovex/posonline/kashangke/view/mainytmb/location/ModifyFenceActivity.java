/*
 * Edits one stored circular fence on a map: it fills a form from the serialized fence passed in
 * the launching intent, lets the user resize the circle with a seek bar, and sends an update or
 * delete request to the server. The map work goes to a MapMethodInterface from MapMethodFactory,
 * and the activity forwards its lifecycle calls to it. Each circle redraw returns the shared
 * sendJson, and the update request later wraps it as its model. Network calls run in MyAsyncTask,
 * which uses a numeric type to pick the endpoint and the handling of the reply.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.TerFence;
import com.telvovex.posonline.kashangke.factory.MapMethodFactory;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyFenceActivity extends BaseActivity {
    RelativeLayout rl,rl_modify,rl_fence1;
    String FenceName;
    String Loction;
    String Id;
    JSONArray arr;
    String ImeiNo;
    String Radius;
    String terid;
    TextView seek_meter;
    TextView locationText;
    private SeekBar sp_fence1;
    Spinner sp_fence,sp_modify;
    int defaultRadius = 300;

    /**
     * Geometry payload built by the map object; drawCircle replaces it, and the update task adds
     * fence fields to it before sending.
     */
    JSONObject sendJson = new JSONObject();

    EditText ed_modify;
    private EditText ed_fence1;
    int count;

    /**
     * Point list read by the save_modify branch; bt_reset empties it.
     */
    List<Map<String,String>> list = new ArrayList<>();
    boolean boo = false,preview=false,again= false;
    private Device mDevice;
    private String fenceName;

    /**
     * Radius in meters of the circle currently drawn; 0 means nothing is drawn, and that blocks
     * saving.
     */
    private int tempMeter;
    private MapMethodInterface mMapMethod;
    /**
     * Fence being edited; initView and both tasks read it, so the intent must carry it.
     */
    private TerFence mTerFence;
    //Post提交
    private HttpUtil http;
    private String userName;
    private String passWord;

    double longitude;
    double latitude;

    /**
     * Creates the map object before setContentView, reads the intent and session values, then
     * builds the views and attaches listeners, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.modify_activity);
        http = new HttpUtil(getApplicationContext());
        // Appending "" turns the application-wide terminal id into the string sent in requests.
        terid = MyApplication.terId+"";
        ImeiNo = getIntent().getStringExtra("imeiNo");
        Loction = getIntent().getStringExtra("Loction");
        FenceName = getIntent().getStringExtra("FenceName");
        userName = MyApplication.userName;
        passWord = MyApplication.passWord;
        mDevice = (Device) getIntent().getSerializableExtra("mDevice");
        mTerFence = (TerFence) getIntent().getSerializableExtra("FenceMsgEntity");
        // The device is handed to the map object only when the intent includes one.
        if(mDevice!=null){
            mMapMethod.setData(mDevice);
        }
        initView();
        initListener();
    }

    public void initView(){
        RelativeLayout head=(RelativeLayout)findViewById(R.id.head);
        // Below KitKat the header height is forced to 48dp, converted to pixels for this screen.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)head.getLayoutParams();
            params.height= DensityUtil.dip2px(this,48);
            head.setLayoutParams(params);
        }

        ((TextView)findViewById(R.id.tv_title)).setText(getResources().getString(R.string.modifiy_weilan));

        findViewById(R.id.tv_clear).setVisibility(View.GONE);
        rl=(RelativeLayout)findViewById(R.id.rl_wei);
        rl_modify=(RelativeLayout)findViewById(R.id.rl_modify);
        rl_fence1 = (RelativeLayout)findViewById(R.id.rl_fence1);
        sp_fence1 = (SeekBar) findViewById(R.id.sp_fence1);
        sp_fence= (Spinner) findViewById(R.id.sp_fence);
        seek_meter=(TextView)findViewById(R.id.seek_meter);

        ed_modify=(EditText)findViewById(R.id.ed_modify);
        ed_fence1 = (EditText)findViewById(R.id.ed_fence1);
        ed_modify.setText(FenceName);
        sp_modify=(Spinner)findViewById(R.id.sp_modify);
        // One adapter serves both spinners, so the order of alarmTypeNames sets the item indices
        // 0, 1 and 2 that getAlarmType returns.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
        String[] alarmTypeNames={getS(R.string.out_weilan),getS(R.string.inside_weilan),getS(R.string.in_out_weilan)};
        for (int i=0;i<alarmTypeNames.length;i++){
            adapter.add(alarmTypeNames[i]);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fence.setAdapter(adapter);
        // The stored alarm type is parsed as an int and clamped to the last item, so a stored 5
        // selects index 2.
        int selectNum = Integer.valueOf(mTerFence.getAlarmType());
        if(selectNum>alarmTypeNames.length-1){
            selectNum = alarmTypeNames.length-1;
        }
        sp_fence.setSelection(selectNum);

        // The radius is taken as a float from the text after the first ';'. For a stored radius of
        // 300, progress becomes 300/50 = 6 and the label shows "300.0".
        String region = mTerFence.getBaiduLatLngRadius();
        float meter = Float.valueOf(region.split(";")[1]);
        // The seek bar listener is attached later in initListener, so this setProgress does not
        // trigger a redraw or change the label.
        sp_fence1.setProgress((int) (meter/50));
        tempMeter= (int) meter;
        seek_meter.setText(getS(R.string.circular)+"("+meter+getS(R.string.Meter)+")");

        sp_modify.setAdapter(adapter);

        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in,R.anim.oppsite_sliding_out);
            }
        });
        // Attaches the map to the rl_parent container; the seek bar and delayed drawing depend on
        // this being done first.
        mMapMethod.initView(null,findViewById(R.id.rl_parent));
    }
    @Override
    public void closeKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Wires the radius seek bar and schedules the first drawing of the stored fence.
     */
    private void initListener() {
        try{
            sp_fence1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress maps to radius as 50*(progress+1), so steps are 50 m; progress 5
                    // gives 300 m.
                    seek_meter.setText(getS(R.string.circular)+"("+50*(progress+1)+getS(R.string.Meter)+")");
                    drawCircle(50*(progress+1));
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            //绘制围栏区域
            new Handler().postDelayed(new Runnable() {
                // Runs 400 ms later on the Handler's thread, the UI thread that created it; the
                // stored fence is drawn with 0 as the radius argument, and any exception is
                // printed rather than thrown.
                public void run() {
                    try {
                        mMapMethod.drawFenceCircleFromElectronicCenter(mTerFence,0,sendJson);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 400);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Stores the payload the map returns in place of the old sendJson and records the radius, so a
     * later save sends this circle.
     */
    public void drawCircle(int meter) {
        sendJson = mMapMethod.drawFenceCircleFromElectronicCenter(meter,sendJson);
        tempMeter = meter;
    }
    @Override
    protected void onPause() {
        // The map is paused before the activity's own pause handling.
        mMapMethod.onPause();
        super.onPause();
    }
    @Override
    protected void onResume() {
        mMapMethod.onResume();
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Releases the map first, then sets autoLogin to true in the "autoConfig" preferences and
        // cancels pending HTTP requests before the superclass destroy.
        mMapMethod.onDestroy();
        SharedPreferences spf = getSharedPreferences("autoConfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("autoLogin", true);
        editor.commit();
        http.cancleHttpRequest();
        super.onDestroy();
    }

    /**
     * Dispatches button clicks by view id; each branch either toggles a panel or starts a
     * MyAsyncTask.
     */
    public void clickView(View v){
        switch (v.getId()){
            case R.id.bt:
                closeKeyboard();
                break;
            case R.id.bt_reset:
                list.clear();
                // Moves the camera back to the device and sets tempMeter to 0, so saving is
                // refused until the circle is drawn again.
                mMapMethod.moveCameraToCarLocationFromElectronic(false);
                tempMeter = 0;
                break;
            case R.id.bt_preview:
                // Pre-fills the name panel with the fence's current name before showing it.
                fenceName = mTerFence.getFenceName();
                ed_fence1.setText(fenceName);
                rl_fence1.setVisibility(View.VISIBLE);

                break;
            case R.id.cancel_fence1:
                rl_fence1.setVisibility(View.GONE);
                break;
            case R.id.cancel_modify:
                rl_modify.setVisibility(View.GONE);
                break;
            case R.id.save_fence1:
                // Saving needs a drawn circle and a non-empty name; after both checks the panel
                // closes and the update task (type 1) starts.
                if(tempMeter==0){
                    initToast(getS(R.string.please_draw_weilan));
                }else{
                    String name = ((EditText)findViewById(R.id.ed_fence1)).getText().toString();
                    if(name.equals("")){
                        initToast(getS(R.string.please_enter_weilan));
                    }else{
                        rl_fence1.setVisibility(View.GONE);
                        new MyAsyncTask(1).execute();
                    }
                }
                break;
            case R.id.bt_delete://删除

                // Deletion starts only from the confirm button; the cancel button has a null
                // listener and just closes the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.Confirm_delete_weilan)
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new MyAsyncTask(2).execute();
                            }
                        }).show();

                break;
            case R.id.save_modify://保存
                arr = new JSONArray();
                // The alarm type here comes from sp_modify, not sp_fence, which the update task
                // reads.
                int alarmType = getAlarmType(sp_modify.getSelectedItem().toString());
                // One JSON object per point in list, with Sort set to its index as text; a
                // JSONException only skips the remaining fields of that object.
                for (int i = 0; i<list.size(); i++) {
                    Map<String, String> map = list.get(i);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("TerId",terid);
                        jsonObject.put("ImeiNo",ImeiNo);
                        jsonObject.put("Sort",i+"");
                        jsonObject.put("OperateTypeId","0");
                        jsonObject.put("Radius","0");
                        jsonObject.put("Latitude",map.get("Latitude"));
                        jsonObject.put("Longitude",map.get("Longitude"));
                        jsonObject.put("MapType","1");
                        jsonObject.put("EFenceType",alarmType+"");
                        jsonObject.put("FenceName",ed_modify.getText().toString());
                        jsonObject.put("Loction",locationText.getText().toString());


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arr.put(jsonObject);

                }

                new MyAsyncTask(0).execute();

                break;
            default:
                break;

        }
    }


    //提示
    private void initToast(String text){
        MyToast.makeText(text);
    }
    /**
     * Matches the localized label text: the out label gives 0, the inside label gives 1, and any
     * other text gives 2.
     */
    public int getAlarmType(String name){
        return name.equals(getS(R.string.out_weilan))?0:name.equals(getS(R.string.inside_weilan))?1:2;
    }

    /**
     * Background request runner: type 1 updates the fence, type 2 deletes it, and any other type
     * returns null with no request.
     */
    public class MyAsyncTask extends AsyncTask<String, String, String> {
        int type;

        public MyAsyncTask(int i) {
            super();
            type = i;
        }

        @Override
        protected String doInBackground(String... params) {
            // Both requests identify the fence by the id of the mTerFence passed in the intent.
            String id = mTerFence.getFenceId()+"";
            if (type == 1){
                // The update body carries the account, the MD5 hash of the password, the terminal
                // id and the alarm type, with sendJson (after adding id, name, fence type and user
                // fields) nested as "model".
                JSONObject jsonObject = new JSONObject();
                try {
                    EditText fenceName =  (EditText) findViewById(R.id.ed_fence1);
                    int alarmType = getAlarmType(sp_fence.getSelectedItem().toString());
                    String name = fenceName.getText().toString();
                    jsonObject.put("account",userName+"");
                    jsonObject.put("password", Md5Utils.encode(passWord)+"");
                    jsonObject.put("terId",terid);
                    jsonObject.put("alarmType",alarmType);
                    sendJson.put("FenceId",id+"");
                    sendJson.put("Name",name+"");
                    sendJson.put("FenceType","1");
                    sendJson.put("CreateUser",userName+"");
                    sendJson.put("UpdateUser",userName+"");
                    jsonObject.put("model",sendJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The request goes out even when building the body threw, so the body may be only
                // partly filled.
                return http.executeVolley("post","fence/put",jsonObject);
            }else if(type == 2){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id",id);
                    jsonObject.put("account",userName+"");
                    jsonObject.put("password", Md5Utils.encode(passWord)+"");
                    // the request body holds the password hash, so only the id is logged
                    Log.e("sendJson","id="+id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return http.executeVolley("post","fence/delete",jsonObject);
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null or empty reply shows nothing; otherwise the task reads IsSuccess and Msg from
            // the reply.
            if (s!=null&&s.length()>0){
                if(type==1){
                    try {
                        JSONObject responseJson = new JSONObject(s);
                        boolean success = responseJson.optBoolean("IsSuccess");
                        String msg = responseJson.optString("Msg");
                        if (success){
                            initToast(getS(R.string.save_weilan_success));
                        }else{
                            // On failure the server's Msg text is shown as is.
                            initToast(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(type==2){
                    try {
                        Log.e("result","--"+s);
                        JSONObject responseJson = new JSONObject(s);
                        boolean success = responseJson.optBoolean("IsSuccess");
                        String msg = responseJson.optString("Msg");
                        if (success){
                            initToast(getS(R.string.delete_weilan_success));
                            // Only a successful delete closes the screen, using the reverse slide
                            // animation as the back button does.
                            finish();
                            overridePendingTransition(R.anim.oppsite_sliding_in,R.anim.oppsite_sliding_out);
                        }else{
                            initToast(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
