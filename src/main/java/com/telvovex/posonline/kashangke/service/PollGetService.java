/*
 * Polls a server every 30 seconds, on the IntentService worker thread, for the number of new alarm
 * messages between a stored start time and now. It broadcasts that count to the app and, when the
 * count is positive, raises a notification with sound, vibration and a one-time toast. initData
 * runs from both onStart and onHandleIntent and takes the account and server URL from the starting
 * intent or from SPUtils storage. The inner receiver writes per-user settings into the
 * "userMsgLastUpdateTime" preferences that the loop and showNotification read, and it can wake the
 * loop early through notifyAll on the service object. The static isRun flag, cleared by a stop
 * intent or by onDestroy, ends the loop.
 */
package com.telvovex.posonline.kashangke.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.MsgWarn;
import com.telvovex.posonline.kashangke.util.EntityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.NotificationUtils;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.TimeUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 轮询获取时间段内报警消息数量的服务
 */
public class PollGetService extends IntentService {

    private String mUserName = null;
    private String mUserPwd = null;
    private String mUserId = null;
    /**
     * Pause between polls in milliseconds (30000); a notifyAll on the service object ends the wait
     * sooner.
     */
    private static final int mReGetTime = 30 * 1000;
    /**
     * Added in days to the current date when no start time is stored, so the first query covers
     * the last 24 hours.
     */
    private static final int toOldDayCount = -1;
    private PollGetBroadcastReceiver mPollGetBroadcastReceiver;
    private Handler mHandler = new Handler();
    /**
     * Limits the "new message" toast to once per service instance; it is cleared after the first
     * toast and never set again.
     */
    private boolean isNotice = true;
    /**
     * Name of a boolean extra that the receiver checks; when it is true, the waiting loop is woken
     * so it polls at once.
     */
    public static final String REFRESH_ALERT_COUNT = "refresh_alert_count";
    // 增加循环检测线程退出关闭httpUtil的机制，而使该线程真正的结束
    public static boolean isRun = true;
    /**
     * Created lazily the first time showNotification needs to vibrate.
     */
    private Vibrator mVibrator;

    /**
     * Comma-joined codes of the message types whose notifications are on, sent as the condition
     * parameter; empty until initCondition finds a type switched off.
     */
    private String mCondition = "";
    /**
     * Set by initCondition when at least one message type has its switch at 0.
     */
    private boolean mIsAddCondition = false;
    /**
     * Created once in initData and reused for every poll; onDestroy cancels its requests.
     */
    private HttpUtil mHttpUtil;

    public PollGetService() {
        super("PollGetService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册接收设置变更及刷新请求的广播
        if (mPollGetBroadcastReceiver == null) {
            mPollGetBroadcastReceiver = new PollGetBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("com.telvovex.posonline.kashangke.service.PollGetService");
        // On API 33 and later, the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPollGetBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);// 只收本应用的广播
        } else {
            registerReceiver(mPollGetBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Runs on the main thread for each start, before the worker thread sees the intent. A stop
     * intent clears isRun here through initData, so a loop that is already running ends at its
     * next isRun check, after its current wait.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil.e("PollGetService", "onStart");
        initData(intent);
    }

    /**
     * IntentService handles queued intents one at a time on a single worker thread, so intents
     * sent while the loop runs wait until it returns.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.e("PollGetService", "onHandleIntent");
        if (intent == null) {
            LogUtil.e("PollGetService", "intent为空，结束PollGetService");
            return;
        }
        // A stop intent returns without polling; initData in onStart has already cleared isRun for
        // it.
        if (intent.getBooleanExtra("stopRun", false)) {
            LogUtil.e("PollGetService", "收到stopService Intent，停止运行");
            return;
        }
        initData(intent);
        SharedPreferences mSharedPreferences = getSharedPreferences("userMsgLastUpdateTime", MODE_PRIVATE);
        // 获取消息类型开关设置
        String customValue = mSharedPreferences.getString(mUserId + "msg_custom_onoff", null);
        // Saved type switches are applied before the loop, so the first request already carries
        // the condition.
        if (customValue != null) {
            initCondition((HashMap<String, MsgWarn>) EntityUtil.stringToObject(customValue));
        }
        // 增加循环检测线程退出关闭httpUtil的机制，而使该线程真正的结束
        while (isRun) {
            // Each round compares the stored push-thread user id with the id this loop started
            // for; once another account has been saved, this loop returns and stops polling for
            // the old one.
            if (!SPUtils.getString(PollGetService.this, "USER_ID_for_push_thread", null).equals(mUserId)) {
                LogUtil.e("PollGetServiceC", "userId不同，结束当前线程！！！！！！");
                return;
            }
            // 来自于消息系统本地存储的最后一次刷新时间
            long startTimeLong = mSharedPreferences.getLong(mUserId + "newMsgStartTime", 0);
            String mStartTime;
            // 0 means this user has no stored refresh time; for example, a poll at 10:00:00 then
            // asks from 10:00:00 on the previous day.
            if (startTimeLong == 0L) {
                // 如果获取不到当前登录账号的最后一次消息刷新时间，那么取当前的日期时间的前一天时间（开始日期时间、结束日期时间）
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mStartTime = simpleDateFormat.format(calendar.getTime());
            } else {
                // The query starts one second after the stored time. The loop never writes
                // newMsgStartTime (only initData and the receiver do), so the same start is reused
                // until one of them updates it.
                mStartTime = TimeUtil.getStringFromLong(startTimeLong + 1000);
            }
            String mEndTime = TimeUtil.getStringFromLong(System.currentTimeMillis());
            LogUtil.e("PollGetServiceA", "报警数量 开始时间=" + mStartTime + ",结束时间=" + mEndTime);

            try {
                // Start and end times are URL-encoded because the formatted value contains a space
                // and colons; mCondition is appended unencoded.
                String AlertCount = mHttpUtil.executeVolley("get", "TerAlarm/GetNewCountByUserId?UserId=" + mUserId + "&StartTime="
                        + URLEncoder.encode(mStartTime) + "&EndTime=" + URLEncoder.encode(mEndTime) + "&condition=" + mCondition + "&key=YOUR_API_KEY", null);
                LogUtil.e("PollGetServiceA", "报警数量=" + AlertCount + ",mUserId=" + mUserId);
                // A null reply skips both the broadcast and the notification for this round.
                if (AlertCount != null) {
                    Intent intentBroadcast = new Intent(
                            "com.telvovex.posonline.kashangke.view.mainytmb.message.PollGetBroadcastReceiver");
                    // A reply that is not an integer throws here; the catch below logs it and the
                    // loop carries on to the next round.
                    int AlertCountValue = Integer.valueOf(AlertCount);
                    intentBroadcast.putExtra("AlertCount", AlertCountValue);
                    // 表示之前收到过消息，那么startTimeLong不为0
                    if (startTimeLong != 0L) {
                        intentBroadcast.putExtra("mStartTime", TimeUtil.getStringFromLong(startTimeLong));
                    }
                    intentBroadcast.putExtra("mEndTime", mEndTime);
                    sendBroadcast(intentBroadcast);

                    String AlertMsg = getResources().getString(R.string.have_duoshao_alert_msg);
                    // A count of zero is still broadcast but raises no notification.
                    if (AlertCountValue > 0) {
                        showNotification(String.format(AlertMsg, AlertCountValue));
                    }
                }
            } catch (Exception ex) {
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                LogUtil.e("Error", sw.toString());
            }
            // 等30秒后再次获取
            try {
                // Waits on the service object so that the receiver's refresh broadcast and
                // onDestroy, which both notifyAll on it, can end the pause early. An interrupt is
                // only printed and the loop goes on to its isRun check.
                synchronized (this) {
                    this.wait(mReGetTime);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached only after isRun turns false; the return on a user change skips this line.
        LogUtil.e("PollGetService", " 111111 获取时间段内消息数量while循环结束");
    }

    private void initData(Intent intent) {
        // Any start without the stop flag, including a null intent, sets isRun back to true, so a
        // later plain start re-enables polling.
        isRun = intent == null || !intent.getBooleanExtra("stopRun", false);// 带停止标志的启动结束轮询
        if (mHttpUtil == null) {
            mHttpUtil = new HttpUtil(getApplicationContext());
        }
        String mUserIdPre = mUserId;
        // intent中带有账号信息时使用并保存，否则从本地读取
        if (intent != null && intent.getStringExtra("userName") != null) {
            mUserName = intent.getStringExtra("userName");
            mUserPwd = intent.getStringExtra("password");
            mUserId = intent.getStringExtra("userId");
            // baseUrl is static, so the new server address applies to every HttpUtil.
            HttpUtil.baseUrl = intent.getStringExtra("serverHttpUrl");

            SPUtils.putString(getApplicationContext(), "account", mUserName);
            SPUtils.putString(getApplicationContext(), "password", mUserPwd);
            SPUtils.putString(getApplicationContext(), "USER_ID_for_push_thread", mUserId);
            SPUtils.putString(getApplicationContext(), "serverHttpUrl", HttpUtil.baseUrl);
            // 收到个推失效后切换get方式进行轮询操作
            if (intent.getLongExtra("RefreshStartTime", 0L) != 0L) {
                LogUtil.e("GetuiSdkDemo", "收到个推失效切换get轮询方法！！！！！！");
                long startTimeLong = intent.getLongExtra("RefreshStartTime", 0L);
                SharedPreferences mSharedPreferences = getSharedPreferences("userMsgLastUpdateTime", Context.MODE_PRIVATE);
                mSharedPreferences.edit().putLong(mUserId + "newMsgStartTime", startTimeLong).commit();
            }
        } else {
            mUserName = SPUtils.getString(this, "account", null);
            mUserPwd = SPUtils.getString(this, "password", null);
            mUserId = SPUtils.getString(this, "USER_ID_for_push_thread", null);
            HttpUtil.baseUrl = SPUtils.getString(this, "serverHttpUrl", null);
        }
    }

    // 根据消息类型开关初始化查询条件
    private void initCondition(HashMap<String, MsgWarn> mCustomData) {
        mIsAddCondition = false;
        String condition = "";
        for (String mKey : mCustomData.keySet()) {
            MsgWarn msgWarn = mCustomData.get(mKey);
            // 0为不提示
            if (msgWarn.getIsOpen() == 0) {
                mIsAddCondition = true;
                continue;
            }
            if (condition.length() > 0) {
                condition += ("," + msgWarn.getCode());
            } else {
                condition += msgWarn.getCode();
            }
        }
        if (mIsAddCondition) {
            mCondition = condition;
        } else {
            mCondition = "";
        }
    }

    /**
     * 显示一个普通的通知
     */
    private void showNotification(CharSequence title) {
        // "open" always suppresses notifications; "night" suppresses them between 22:00 and 08:00
        // as checked by TimeUtil.isCurrentInTimeScope; any other value, including the empty
        // default, lets them through.
        SharedPreferences mSharedPreferences = getSharedPreferences("userMsgLastUpdateTime", Context.MODE_PRIVATE);
        // 获取免打扰设置
        String mian_da_rao_value = mSharedPreferences.getString(mUserId + "mian_da_rao_value", "");
        boolean isOpen = false;
        if (mian_da_rao_value.equals("open")) {
            isOpen = true;
        } else if (mian_da_rao_value.equals("night")) {
            isOpen = TimeUtil.isCurrentInTimeScope(22, 0, 8, 0);
        }
        // 处于免打扰时不弹通知
        if (isOpen) {
            LogUtil.e("PollGetService", "在免打扰时间段内，不弹通知");
            return;
        }
        LogUtil.e("PollGetService", "在免打扰时间段之外，弹通知");

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // This Notification only gathers the chosen defaults and sound; its sound is what gets
        // passed to NotificationUtils below.
        Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.jiankong),
                System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_LIGHTS;

        SharedPreferences pf = getSharedPreferences("userMsgLastUpdateTime", Context.MODE_PRIVATE);
        // keyVoice keyVibrate voice_value_item
        boolean valueVoice = pf.getBoolean(mUserId + "value_voice", true);
        boolean valueVibrate = pf.getBoolean(mUserId + "value_vibrate", true);
        String valueVoiceItem = pf.getString(mUserId + "voice_value_item", null);
        // With sound on: no stored item sets the DEFAULT_SOUND flag and leaves sound null; "0"
        // uses the system notification ringtone URI; "1" and "2" use bundled raw files; any other
        // value leaves sound unset. With sound off, sound is null.
        if (valueVoice) {
            if (valueVoiceItem == null || valueVoiceItem.equals("0")) {
                if (valueVoiceItem == null) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                } else {
                    notification.sound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
                }
            } else if (valueVoiceItem.equals("1")) {
                notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alarm_voice1);
            } else if (valueVoiceItem.equals("2")) {
                notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alarm_voice2);
            }
        } else {
            notification.sound = null;
        }

        if (valueVibrate) {
            if (mVibrator == null) {
                mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            }
            // 停止 开启 停止 开启
            long[] pattern = {100, 400, 100, 400};
            mVibrator.vibrate(pattern, -1);// 不重复
        }
        CharSequence mHasNewMsg = getResources().getString(R.string.onlinemsg);
        // The last two arguments are the channel id and channel name passed to NotificationUtils.
        NotificationUtils notificationUtils = new NotificationUtils(this, "ootusvmap", "ootusvmap_msg");
        notificationUtils.sendNotification(mHasNewMsg.toString(), title.toString(), valueVoice, notification.sound, false);// 用所选铃声；震动上面已发出

        // The toast is posted through mHandler, which was created while the service was
        // constructed on the main thread, because this method runs on the worker thread.
        PollGetService.this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isNotice) {
                    String msg = getResources().getString(R.string.newmessage);
                    MyToast.makeText(msg);
                    isNotice = false;
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        PowerManager.WakeLock wl = pm.newWakeLock(flags, "");
        wl.acquire(2000);
        wl.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 增加循环检测线程退出关闭httpUtil的机制，而使该线程真正的结束
        isRun = false;
        synchronized (this) {
            this.notifyAll();
        }
        if (mHttpUtil != null) {
            // Cancels the pending requests of the shared HttpUtil.
            mHttpUtil.cancleHttpRequest();
            LogUtil.e("GetuiSdkDemo", "httpUtil cancel===" + this + "===");
        }
        if (mPollGetBroadcastReceiver != null) {
            // Balances the registration made in onCreate.
            unregisterReceiver(mPollGetBroadcastReceiver);
        }
        LogUtil.e("PollGetService", " 222222 onDestroy() PollGetService服务结束");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegating to onStart keeps the initData call and the queueing for onHandleIntent. After
        // START_STICKY restarts the service with a null intent, initData reloads the saved account
        // but onHandleIntent returns at once.
        onStart(intent, startId);
        return START_STICKY;
    }

    // 内部类，用于接收设置变更及刷新报警数量的广播
    public class PollGetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences pf = context.getSharedPreferences("userMsgLastUpdateTime", MODE_PRIVATE);
            // 收到个推失效后切换get方式进行轮询操作
            if (intent.getLongExtra("RefreshStartTime", 0L) != 0L) {
                long startTimeLong = intent.getLongExtra("RefreshStartTime", 0L);
                pf.edit().putLong(mUserId + "newMsgStartTime", startTimeLong).commit();
            } else if (intent.getStringExtra("Role") != null) {
                String mUserId = intent.getStringExtra("UserId");
                String value = intent.getStringExtra("Role");
                // The role is stored per user but is not read anywhere in this class.
                pf.edit().putString(mUserId + "Role", value).commit();
            } else if (intent.getStringExtra("mian_da_rao_value") != null) {
                String mUserId = intent.getStringExtra("UserId");
                String mian_da_rao_value = intent.getStringExtra("mian_da_rao_value");
                pf.edit().putString(mUserId + "mian_da_rao_value", mian_da_rao_value).commit();
            } else if (intent.getBooleanExtra("from_voice_set", false)) {
                String mUserId = intent.getStringExtra("UserId");
                // The extras are looked up under the user-prefixed keys and default to false when
                // missing.
                boolean valueVoice = intent.getBooleanExtra(mUserId + "value_voice", false);
                boolean valueVibrate = intent.getBooleanExtra(mUserId + "value_vibrate", false);
                pf.edit().putBoolean(mUserId + "value_voice", valueVoice).commit();
                pf.edit().putBoolean(mUserId + "value_vibrate", valueVibrate).commit();
                LogUtil.e("PollGetServiceE", "收到广播（keyVoice=" + mUserId + "value_voice valueVoice=" + valueVoice
                        + " keyVibrate=" + mUserId + "value_vibrate valueVibrate=" + valueVibrate);
            } else if (intent.getStringExtra("voice_value_item") != null) {
                String mUserId = intent.getStringExtra("UserId");
                String valueVoiceItem = intent.getStringExtra("voice_value_item");
                pf.edit().putString(mUserId + "voice_value_item", valueVoiceItem).commit();
                LogUtil.e("PollGetServiceE", "收到广播（keyVoice=" + mUserId + "voice_value_item valueVoiceItem=" + valueVoiceItem);
            } else if (intent.getSerializableExtra("msg_custom_onoff") != null) {
                String mUserId = intent.getStringExtra("UserId");
                HashMap<String, MsgWarn> mCustomData = (HashMap<String, MsgWarn>) intent.getSerializableExtra("msg_custom_onoff");
                // The map is saved in serialized form for the next onHandleIntent start and
                // applied at once through initCondition, so the next poll already uses the new
                // condition.
                pf.edit().putString(mUserId + "msg_custom_onoff", EntityUtil.objectToString(mCustomData)).commit();
                initCondition(mCustomData);
                LogUtil.e("PollGetServiceE", "收到广播（keyCustomData=" + mUserId + "msg_custom_onoff mCustomData=" + mCustomData);
            } else if (intent.getBooleanExtra(REFRESH_ALERT_COUNT, false)) {// 用于刷新报警数据
                // Wakes the loop from its 30-second wait so it polls right away.
                synchronized (PollGetService.this) {
                    PollGetService.this.notifyAll();
                }
            }
        }
    }

}
