package com.telvovex.posonline.kashangke.view.mainytmb.message.msgset;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.adapter.MsgWarnAdapter;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.MsgWarn;
import com.telvovex.posonline.kashangke.util.EntityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 消息设置：报警类型开关、免打扰、声音、振动、提示音。
 * 保存在 SPUtils 的 <userId>msg_custom_onoff / mian_da_rao_value / value_voice / value_vibrate / voice_value_item
 * （消息页与个推服务读取），并逐项广播给 PollGetService（它存到自己的 userMsgLastUpdateTime 中）；
 * 开着的报警类型也存到平台的本机设置（消息页同步时读回）。
 * 离开页面时保存。
 */
public class MsgSettingActivity extends BaseActivity {

    public static final String POLL_GET_SERVICE_ACTION = "com.telvovex.posonline.kashangke.service.PollGetService";

    private RadioGroup rg_mian_da_rao, rg_voice_item;
    private CheckBox cb_voice, cb_vibrate;
    private ListView lv_msg_type;
    private MsgWarnAdapter mAdapter;
    private ArrayList<MsgWarn> mWarns = new ArrayList<MsgWarn>();
    private HttpUtil mHttpUtil;
    private boolean mIsInit;
    private boolean mIsSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_setting);
        rg_mian_da_rao = (RadioGroup) findViewById(R.id.rg_mian_da_rao);
        rg_voice_item = (RadioGroup) findViewById(R.id.rg_voice_item);
        cb_voice = (CheckBox) findViewById(R.id.cb_voice);
        cb_vibrate = (CheckBox) findViewById(R.id.cb_vibrate);
        lv_msg_type = (ListView) findViewById(R.id.lv_msg_type);
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
        mIsInit = true;
    }

    private void initData() {
        String uid = MyApplication.userId;
        String mianDaRao = SPUtils.getString(this, uid + "mian_da_rao_value", "");
        if (mianDaRao.equals("open")) {
            rg_mian_da_rao.check(R.id.rb_mian_da_rao_open);
        } else if (mianDaRao.equals("night")) {
            rg_mian_da_rao.check(R.id.rb_mian_da_rao_night);
        } else {
            rg_mian_da_rao.check(R.id.rb_mian_da_rao_close);
        }
        // 与消息页启动轮询服务时的默认值一致：代理商默认关闭声音和振动
        boolean isDefaultOn = !(MyApplication.role != null && MyApplication.role.equals("agent"));
        cb_voice.setChecked(SPUtils.getBoolean(this, uid + "value_voice", isDefaultOn));
        cb_vibrate.setChecked(SPUtils.getBoolean(this, uid + "value_vibrate", isDefaultOn));
        String voiceItem = SPUtils.getString(this, uid + "voice_value_item", null);
        if ("1".equals(voiceItem)) {
            rg_voice_item.check(R.id.rb_voice_item1);
        } else if ("2".equals(voiceItem)) {
            rg_voice_item.check(R.id.rb_voice_item2);
        } else {
            rg_voice_item.check(R.id.rb_voice_item0);
        }

        String val = SPUtils.getString(this, uid + "msg_custom_onoff", null);
        if (val != null) {
            showWarns((HashMap<String, MsgWarn>) EntityUtil.stringToObject(val));
        } else {
            // 本地还没有报警类型（轮询方式不同步服务端设置），从平台取类型列表，默认全开
            new WarnTypeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showWarns(HashMap<String, MsgWarn> settings) {
        mWarns = new ArrayList<MsgWarn>(settings.values());
        Collections.sort(mWarns, new Comparator<MsgWarn>() {
            @Override
            public int compare(MsgWarn lhs, MsgWarn rhs) {
                return lhs.getId() - rhs.getId();
            }
        });
        mAdapter = new MsgWarnAdapter(this, mWarns, true);
        lv_msg_type.setAdapter(mAdapter);
    }

    @Override
    public void finish() {
        if (mIsInit && !mIsSaved) {
            mIsSaved = true;
            saveSettings();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHttpUtil != null) {
            mHttpUtil.cancleHttpRequest();
        }
    }

    // 保存设置并通知轮询服务（它的接收者每条广播只处理一项）
    private void saveSettings() {
        String uid = MyApplication.userId;

        if (MyApplication.role != null) {
            Intent roleIntent = newServiceIntent();
            roleIntent.putExtra("Role", MyApplication.role);
            sendBroadcast(roleIntent);
        }

        int checkedId = rg_mian_da_rao.getCheckedRadioButtonId();
        String mianDaRao = checkedId == R.id.rb_mian_da_rao_open ? "open"
                : checkedId == R.id.rb_mian_da_rao_night ? "night" : "close";
        SPUtils.putString(this, uid + "mian_da_rao_value", mianDaRao);
        Intent mianDaRaoIntent = newServiceIntent();
        mianDaRaoIntent.putExtra("mian_da_rao_value", mianDaRao);
        sendBroadcast(mianDaRaoIntent);

        String valueVoice = uid + "value_voice";
        String valueVibrate = uid + "value_vibrate";
        SPUtils.putBoolean(this, valueVoice, cb_voice.isChecked());
        SPUtils.putBoolean(this, valueVibrate, cb_vibrate.isChecked());
        Intent voiceIntent = newServiceIntent();
        voiceIntent.putExtra("from_voice_set", true);
        voiceIntent.putExtra(valueVoice, cb_voice.isChecked());
        voiceIntent.putExtra(valueVibrate, cb_vibrate.isChecked());
        sendBroadcast(voiceIntent);

        int voiceId = rg_voice_item.getCheckedRadioButtonId();
        String voiceItem = voiceId == R.id.rb_voice_item1 ? "1" : voiceId == R.id.rb_voice_item2 ? "2" : "0";
        SPUtils.putString(this, uid + "voice_value_item", voiceItem);
        Intent voiceItemIntent = newServiceIntent();
        voiceItemIntent.putExtra("voice_value_item", voiceItem);
        sendBroadcast(voiceItemIntent);

        if (mAdapter != null) {
            ArrayList<String> keys = mAdapter.getKeys();
            HashMap<String, MsgWarn> settings = new HashMap<String, MsgWarn>();
            ArrayList<String> openCodes = new ArrayList<String>();
            for (MsgWarn warn : mWarns) {
                warn.setIsOpen(keys.contains(warn.getCode()) ? 1 : 0);
                settings.put(warn.getCode(), warn);
                if (warn.getIsOpen() == 1) {
                    openCodes.add(warn.getCode());
                }
            }
            SPUtils.putString(this, uid + "msg_custom_onoff", EntityUtil.objectToString(settings));
            Intent customIntent = newServiceIntent();
            customIntent.putExtra("msg_custom_onoff", settings);
            sendBroadcast(customIntent);
            new SaveWarnSettingTask(TextUtils.join(",", openCodes)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        LogUtil.e("MsgSettingActivity", "mian_da_rao=" + mianDaRao + ",voice=" + cb_voice.isChecked()
                + ",vibrate=" + cb_vibrate.isChecked() + ",voiceItem=" + voiceItem);
    }

    private Intent newServiceIntent() {
        Intent intent = new Intent(POLL_GET_SERVICE_ACTION);
        intent.putExtra("UserId", MyApplication.userId);
        return intent;
    }

    // 把本机开着的报警类型（逗号分隔）存到平台；页面已关闭，不随页面取消请求
    private static class SaveWarnSettingTask extends AsyncTask<String, String, Boolean> {
        private final String mSettingValue;

        SaveWarnSettingTask(String settingValue) {
            mSettingValue = settingValue;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject param = new JSONObject();
                param.put("userId", MyApplication.userId);
                param.put("DeviceId", Tools.getMyUUID(MyApplication.context));
                param.put("SettingValue", mSettingValue);
                String result = new HttpUtil(MyApplication.context).executeVolley("post", "UserDeviceSetting/setWarnSetting", param);
                return new JSONObject(result).optBoolean("IsSuccess");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (!isSuccess) {
                MyToast.makeText(R.string.disconnectnet);
            }
        }
    }

    // 从平台取报警类型列表：[{Id,Code,Text}]，去掉"其他故障"
    private class WarnTypeTask extends AsyncTask<String, String, HashMap<String, MsgWarn>> {

        @Override
        protected void onPreExecute() {
            if (mHttpUtil == null) {
                mHttpUtil = new HttpUtil(getApplicationContext());
            }
        }

        @Override
        protected HashMap<String, MsgWarn> doInBackground(String... params) {
            try {
                String warnListStr = mHttpUtil.executeVolley("get",
                        "usersetting/getwarnsetting?account=" + MyApplication.userName + "&key=" + "YOUR_API_KEY", null);
                JSONArray warnList = new JSONArray(warnListStr);
                HashMap<String, MsgWarn> settings = new HashMap<String, MsgWarn>();
                for (int j = 0; j < warnList.length(); j++) {
                    JSONObject warnJson = warnList.getJSONObject(j);
                    MsgWarn msgWarn = new MsgWarn();
                    msgWarn.setId(warnJson.getInt("Id"));
                    msgWarn.setCode(warnJson.getString("Code"));
                    msgWarn.setText(warnJson.getString("Text"));
                    msgWarn.setIsOpen(1);
                    if (!msgWarn.getCode().equals("QTGJ")) {
                        settings.put(msgWarn.getCode(), msgWarn);
                    }
                }
                return settings;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, MsgWarn> settings) {
            if (settings != null && !isFinishing()) {
                showWarns(settings);
            } else if (!isFinishing()) {
                MyToast.makeText(R.string.disconnectnet);
            }
        }
    }
}
