/*
 * Shows the current user's alarm messages in a pull-to-refresh list backed by a local table
 * through PushMsgPollDao. New alarms arrive either from the PushManager push SDK or from the
 * polling PollGetService, chosen by the user's role. Lifecycle callbacks, the refresh controls and
 * two broadcast receivers all lead into resetStartEndTime and MyAsyncTask: type 1 reads a page
 * from the database, type 2 pulls new alarms from the server into it, type 3 syncs alarm-type
 * settings, and type 4 counts new alarms to judge whether push delivery has stopped. State is
 * shared through SharedPreferences keys prefixed by the user id, chiefly the unread count, the
 * query start and end times and the alarm-type filter, which the service, receivers and tasks all
 * read and write. The static mPushType, pageIndex and the isLoadMore, isLocked and
 * isInternetLoading flags decide which task may run and whether the list is replaced or extended.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.custom.EduSohoIconView;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.custom.RefreshLayout;
import com.telvovex.posonline.kashangke.dao.poll.getpush.PushMsgPollDao;
import com.telvovex.posonline.kashangke.entity.MsgWarn;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;
import com.telvovex.posonline.kashangke.service.Daemon2Service;
import com.telvovex.posonline.kashangke.service.DaemonService;
import com.telvovex.posonline.kashangke.service.GeTuiPushService;
import com.telvovex.posonline.kashangke.service.GeTuiReceiveIntentService;
import com.telvovex.posonline.kashangke.service.PollGetService;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.EntityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.PhoneSystemUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.TimeUtil;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.message.msgset.MsgSettingActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPollGetMsgCenterFragment extends Fragment {
    /**
     * Log tag used when the view switches from push delivery to polling in turnToPollGetService.
     */
    public static final String TAG = "GetuiSdkDemo";
    /**
     * Service class handed to PushManager.initialize when push delivery is set up.
     */
    private static Class userPushService = GeTuiPushService.class;

    /**
     * Request code passed to ActivityCompat.requestPermissions by requestPermission.
     */
    private static final int REQUEST_PERMISSION = 0;
    /**
     * Days added to today to build the default query start time, so -2 means two days back.
     */
    private static final int toOldDayCount = -2;

    public static final int TYPE_GE_TUI = 0;
    public static final int TYPE_POLL_GET = 1;
    /**
     * Static, so it is shared by every instance; set by initAlertMsgPushService and
     * turnToPollGetService and read by onCreateView, onResume and the type 1 and type 2 tasks.
     */
    public static int mPushType;

    private View view;
    private ListView mPollMsgLv;
    private RefreshLayout srl_refresh;
    /**
     * One-based page of the local query; reset to 1 on a full reload and raised by load-more.
     */
    private int pageIndex = 1;
    private Button btn_refresh;
    private RelativeLayout rl_null_msg;
    private Context context;
    private DetailsAdapter mAdapter;
    private PushMsgPollDao mPushMsgPollDao;
    /**
     * Rows per page read from the local table by the type 1 task.
     */
    private int mSqlPageSize = 50;
    private int mGetNormalPageSize = 1000;
    /**
     * True while a load-more page is pending, which makes type 1 append instead of replace and
     * keeps the loading dialog hidden.
     */
    private boolean isLoadMore;
    /**
     * List behind the adapter; DetailsAdapter holds this same list, so changes here show after
     * notifyDataSetChanged, and sortList keeps it ordered.
     */
    private ArrayList<PushMsgPollEntity> mDatas = new ArrayList<>();
    private EduSohoIconView tv_setting;
    private TextView tv_clear_msg, tv_custom_msg;
    private EduSohoIconView tv_delete;
    /**
     * Start and end of the server query window, filled by resetStartEndTime and sent by the type 2
     * task.
     */
    private String mStartTime;
    private String mEndTime;
    public HttpUtil mHttpUtil;
    private TextView tv_title, tv_alert_count;
    private PollGetBroadcastReceiver mPollGetBroadcastReceiver;
    private GeTuiMsgReceiver mGeTuiMsgReceiver;
    /**
     * Set by the type 2 task after inserting server alarms; blocks load-more until the follow-up
     * type 1 task with isNeedInit, or a failed task, clears it.
     */
    public boolean isLocked;

    private Handler mHandler = new Handler();

    /**
     * Interval in milliseconds (30 seconds) between push health checks run by
     * mCheckGeTuiIsGoodRunning.
     */
    private long checkGeTuiGoodRunTime = 30 * 1000;


    /**
     * True from the start of a type 2 task until its onPostExecute, so resetStartEndTime starts
     * neither another server fetch nor a count update meanwhile.
     */
    public boolean isInternetLoading;
    public boolean isDbLoading;


    /**
     * Builds the view and wires state in a fixed order. Views come first because initData calls
     * autoRefreshMsg, which reads mPollMsgLv and btn_refresh. isResume is still false at that
     * point, so that call only toggles the refresh button and the real reload waits for onResume.
     * Then the adapter is attached and both receivers are registered. In push mode the first local
     * page loads at once and the push health check is scheduled every 30 seconds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.activity_detailmsg, null);

        // Falls back to the application context when no activity is attached.
        try {
            context = getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (context == null) {
            context = MyApplication.context;
        }
        // Clears the stored previous health-check result, so a switch to polling needs two
        // positive checks made after this view was created.
        SPUtils.putInt(context, MyApplication.userId + "turnToPollGetMsgCount", 0);

        initView();

        initData();

        initListen();

        initListView();


        //注册接收服务器发来的广播
        if (mPollGetBroadcastReceiver == null) {
            mPollGetBroadcastReceiver = new PollGetBroadcastReceiver();
        }
        // Only broadcasts carrying this exact action reach PollGetBroadcastReceiver;
        // GeTuiMsgReceiver below gets its own action.
        IntentFilter mIntentFilter = new IntentFilter("com.telvovex.posonline.kashangke.view.mainytmb.message.PollGetBroadcastReceiver");
        registerAppReceiver(mPollGetBroadcastReceiver, mIntentFilter);
        if (mGeTuiMsgReceiver == null) {
            mGeTuiMsgReceiver = new GeTuiMsgReceiver();
        }
        IntentFilter mIntentFilter2 = new IntentFilter("com.telvovex.posonline.kashangke.view.mainytmb.message.GeTuiMsgReceiver");
        registerAppReceiver(mGeTuiMsgReceiver, mIntentFilter2);


        // With no role known, delivery setup is skipped here and left to a later call.
        if (MyApplication.role != null)
            initAlertMsgPushService(getActivity());

        // Only push mode loads the local table here and starts the periodic health check; polling
        // mode relies on the poll broadcasts.
        if (mPushType == TYPE_GE_TUI) {
            new MyAsyncTask(1, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  //查询本地数据库
            mHandler.postDelayed(mCheckGeTuiIsGoodRunning, checkGeTuiGoodRunTime);//定时检测个推是否失效
        }

        return view;
    }

    /**
     * On Android 13 and later the receiver is registered as not exported, so only this app's
     * broadcasts reach it; older versions take no flag argument.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * Picks the delivery path by role: a null role or "agent" in any letter case gets polling,
     * with the push SDK stopped first; any other role gets push delivery, which in turn stops
     * PollGetService. The choice is recorded in the static mPushType.
     */
    public static void initAlertMsgPushService(Context context) {
        if (MyApplication.role == null || MyApplication.role.equalsIgnoreCase("agent")) {
            mPushType = TYPE_POLL_GET;
            PushManager.getInstance().stopService(context);
            initPollgetService(context);
        } else {
            mPushType = TYPE_GE_TUI;
            initGeTuiPushService(context);

        }

    }

    /**
     * Called when the health check decides push delivery has stopped. It closes the push SDK, then
     * starts PollGetService with the stored credentials. When a start time was saved, it also
     * passes that time in milliseconds as RefreshStartTime, so polling picks up from the last
     * alarm shown rather than from scratch.
     */
    private void turnToPollGetService() {
        mPushType = TYPE_POLL_GET;

        new GeTuiReceiveIntentService.MyAsyncTask(1, "close").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//关闭个推

        PushManager.getInstance().stopService(getActivity());//关闭个推


        final Intent intent = new Intent(getActivity(), PollGetService.class);
        intent.putExtra("userName", MyApplication.userName);
        intent.putExtra("password", MyApplication.passWord);
        intent.putExtra("userId", MyApplication.userId);

        String startTime = SPUtils.getString(MyApplication.context, MyApplication.userId + "mStartTime", null);
        LogUtil.e(TAG, "停止个推并启动get轮询，开始时间：" + startTime);
        // Without a saved start time the extra is left out.
        if (startTime != null) {
            long convertTime = TimeUtil.convertTimeToLong(startTime);
            intent.putExtra("RefreshStartTime", convertTime);
        }//启动服务
        getActivity().startService(intent);
    }

    /**
     * Opens the system permission dialog for the given permissions under REQUEST_PERMISSION.
     */
    public static void requestPermission(Activity activity, @NonNull String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);//权限申请返回值
    }

    /**
     * Starts PollGetService with credentials, industry code and the HTTP base URL. 888 ms later it
     * broadcasts the user's voice and vibrate switches to the service.
     */
    private static void initPollgetService(final Context context) {
        Intent intent = new Intent(context, PollGetService.class);
        intent.putExtra("userName", MyApplication.userName);
        intent.putExtra("password", MyApplication.passWord);
        intent.putExtra("userId", MyApplication.userId);
        intent.putExtra("industryCode", MyApplication.industryCode);
        intent.putExtra("serverHttpUrl", HttpUtil.baseUrl);


        //启动服务
        context.startService(intent);

        //每次service启动，先初始化服务开关设置
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keys are prefixed with the user id; both switches default to on unless the role
                // equals exactly "agent", in which case they default to off.
                Intent voiceAndvibrate = new Intent("com.telvovex.posonline.kashangke.service.PollGetService");
                final String value_voice = MyApplication.userId + "value_voice";
                final String value_vibrate = MyApplication.userId + "value_vibrate";
                boolean isDefaultOn = (MyApplication.role != null && MyApplication.role.equals("agent")) ? false : true;
                // The context is captured when the Runnable is posted, so this check guards
                // against a null argument.
                if (context != null) {
                    voiceAndvibrate.putExtra("UserId", MyApplication.userId);
                    voiceAndvibrate.putExtra("from_voice_set", true);
                    voiceAndvibrate.putExtra(value_voice, SPUtils.getBoolean(context, value_voice, isDefaultOn));
                    voiceAndvibrate.putExtra(value_vibrate, SPUtils.getBoolean(context, value_vibrate, isDefaultOn));
                    context.sendBroadcast(voiceAndvibrate);
                }
            }
        }, 888);
    }


    /**
     * Finds the views and borrows the unread badge from the host activity.
     */
    private void initView() {

        RelativeLayout head = (RelativeLayout) view.findViewById(R.id.head);
        // On KitKat and older the header height is fixed at 48 dp.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = head.getLayoutParams();
            params.height = DensityUtil.dip2px(getActivity(), 48);
            head.setLayoutParams(params);

        }
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.msg_center_text);
        // The cast requires the host to be MainActivity; the badge lives in the activity, not in
        // this view.
        tv_alert_count = ((MainActivity) getActivity()).tv_alert_count;

        tv_custom_msg = (TextView) view.findViewById(R.id.tv_custom_msg);

        rl_null_msg = (RelativeLayout) view.findViewById(R.id.rl_null_msg);
        mPollMsgLv = (ListView) view.findViewById(R.id.lv_details);
        btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
        srl_refresh = (RefreshLayout) view.findViewById(R.id.srf_refresh);
        srl_refresh.setColorSchemeResources(R.color.main_light_blue,
                R.color.refresh,
                R.color.main_light_blue,
                R.color.refresh);

        // A hidden footer is added to the list before the adapter is set.
        View footer = View.inflate(context, R.layout.slistview_head, null);
        footer.setVisibility(View.GONE);
        mPollMsgLv.addFooterView(footer);


        tv_setting = (EduSohoIconView) view.findViewById(R.id.tv_setting);
        tv_delete = (EduSohoIconView) view.findViewById(R.id.tv_delete);
        tv_clear_msg = (TextView) view.findViewById(R.id.tv_clear_msg);

        // The clear button is always shown in this view.
        tv_clear_msg.setVisibility(View.VISIBLE);
    }

    /**
     * The DAO must exist before autoRefreshMsg, because any reload it starts reads the local
     * table.
     */
    private void initData() {
        mPushMsgPollDao = new PushMsgPollDao(getActivity());
        autoRefreshMsg(true);
    }

    /**
     * Wires the settings, clear, load-more, pull-to-refresh and refresh-button controls.
     */
    private void initListen() {
        tv_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MsgSettingActivity.class);
                context.startActivity(intent);
            }
        });
        tv_clear_msg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //报警数量
                if (mDatas.size() == 0) {
                    // With nothing listed, the clear button only shows a toast and zeroes the
                    // badge; nothing is deleted.
                    MyToast.makeText(getResources().getString(R.string.nullmessage));
                    SPUtils.putInt(getActivity(), MyApplication.userId + "newMsgCount", 0);
                    initRedCircleCount();
                } else {

                    // Deletion happens only on the positive button; cancel leaves table and list
                    // as they are.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getResources().getString(R.string.clearmessage));
                    builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Removes every stored alarm of this user, empties the list, zeroes
                            // the unread count and shows the empty view.
                            mPushMsgPollDao.deleteByUserId(MyApplication.userId);//清除数据库当前用户所有报警数据
                            mDatas.clear();
                            mAdapter.notifyDataSetChanged();
                            SPUtils.putInt(getActivity(), MyApplication.userId + "newMsgCount", 0);
                            initRedCircleCount();
                            btn_refresh.setVisibility(View.GONE);
                            rl_null_msg.setVisibility(View.VISIBLE);
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), null).show();

                }


            }
        });


        // Reaching the list end asks refreshLvFootState for the next local page.
        srl_refresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                refreshLvFootState();
            }


        });
        // 下拉刷新
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marking everything read happens on a worker thread and only when the list is
                // non-empty; the badge refresh goes back to the UI thread.
                final Thread thread = new Thread() {
                    @Override
                    public void run() {
                        if (mDatas.size() > 0) {
                            mPushMsgPollDao.updataIsreadForUserId(MyApplication.userId);
                            SPUtils.putInt(getActivity(), MyApplication.userId + "newMsgCount", 0);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initRedCircleCount();
                                }
                            });
                        }

                    }
                };
                thread.start();
                resetStartEndTime(false);
                // The swipe spinner stops at once; the reload started by resetStartEndTime shows
                // its own dialog when needed.
                srl_refresh.setRefreshing(false);
            }
        });
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps to the top first, then does a full reload with the loading dialog.
                mPollMsgLv.setSelection(0);
                resetStartEndTime(true);
            }
        });
        mPollMsgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

    }

    //报警消息适配器
    private void initListView() {
        // The adapter gets the same list object as mDatas rather than a copy.
        mAdapter = new DetailsAdapter(getActivity(), mDatas);
        mPollMsgLv.setAdapter(mAdapter);
    }

    /**
     * Starts a full reload: fixes the query window, resets to page 1, reads the local table and,
     * unless a fetch is already running, asks the server. Without a stored start, the start is now
     * minus two days in "yyyy-MM-dd HH:mm:ss" form; without a stored end, the end is
     * TimeUtil.getStringDate.
     */
    private void resetStartEndTime(boolean isShowDialog) {

        // The count update, which also trims a table above 5000 rows, runs off the UI thread and
        // only when no server fetch is in flight.
        if (!isInternetLoading) {
            new Thread() {
                @Override
                public void run() {
                    LogUtil.e("initPushMsgCountForUserId", "213");
                    initPushMsgCountForUserId();
                }
            }.start();//更新消息数量
        }
        String starttime = SPUtils.getString(getActivity(), MyApplication.userId + "mStartTime", null);
        if (starttime == null) {
            Calendar calendar = Calendar.getInstance(); // 得到日历
            calendar.add(Calendar.DAY_OF_YEAR, toOldDayCount);
            Date date = calendar.getTime();
            SimpleDateFormat curTime1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String yesTodayTime = curTime1.format(date);
            mStartTime = yesTodayTime;
        } else {
            mStartTime = starttime;
        }

        String endTime = SPUtils.getString(getActivity(), MyApplication.userId + "mEndTime", null);
        if (endTime == null) {//获取当前现在日期
            String stringDate = TimeUtil.getStringDate();
            mEndTime = stringDate;
        } else {
            mEndTime = endTime;
        }


        // Page 1 makes the type 1 result replace the list instead of extending it.
        pageIndex = 1;
        // execute() queues the local read on AsyncTask's serial executor, while the server task
        // below goes to the thread pool so it does not wait in that queue.
        new MyAsyncTask(1, isShowDialog).execute();//查询本地数据库

        if (!isInternetLoading) {
            new MyAsyncTask(2, isShowDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//查询服务器
        }


        // The "new messages" button is hidden 300 ms after the reload starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_refresh.setVisibility(View.GONE);
            }
        }, 300);
    }


    /**
     * Switches to push delivery: stops PollGetService, starts the two daemon services unless
     * PhoneSystemUtil reports "sys_emui", then initializes the push SDK or asks for permissions
     * first, and registers GeTuiReceiveIntentService.
     */
    public static void initGeTuiPushService(Context context) {

        context.stopService(new Intent(context, PollGetService.class));
        // Starting the daemons also records isRunService as true.
        if (!PhoneSystemUtil.getSystem().equals("sys_emui")) {//华为手机，无需开启互相拉起服务
            context.startService(new Intent(context, DaemonService.class));
            context.startService(new Intent(context, Daemon2Service.class));
            SPUtils.putBoolean(context, "isRunService", true);
        }

        PackageManager pkgManager = context.getPackageManager();

        // 读写 sd card 权限非常重要, android6.0默认禁止的, 建议初始化之前就弹窗让用户赋予该权限
        boolean sdCardWritePermission = pkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // read phone state用于获取 imei 设备信息
        boolean phoneSatePermission = pkgManager.checkPermission("android.permission.READ_PHONE_STATE",
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // Permissions can only be requested when the context is an Activity.
        boolean isActivity = Activity.class.isAssignableFrom(context.getClass());
        // Because && binds tighter than ||, this reads (API 23 or later and no storage write
        // permission) or no phone-state permission, and it applies only to an Activity context. In
        // that case the dialog is requested and initialize is skipped on this call.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneSatePermission) && isActivity) {
            requestPermission((Activity) context, "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE");
        } else {
            PushManager.getInstance().initialize(context.getApplicationContext(), userPushService);
        }

        // The intent service is registered whether or not initialize ran above.
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GeTuiReceiveIntentService.class);

    }

    /**
     * Loads the next local page when more rows exist. For example, with 50 shown and 120 stored,
     * pageIndex becomes 2 and the next 50 are appended. With 120 of 120 shown, or an empty list,
     * it only stops the loading indicator.
     */
    private void refreshLvFootState() {
        // While a server insert is pending, load-more is refused.
        if (isLocked) {
            srl_refresh.setLoading(false);
            return;
        }

        if (mDatas.size() != 0 && mDatas.size() < mPushMsgNumForUserId) {
            pageIndex++;
            isLoadMore = true;
            new MyAsyncTask(1, false).execute();

        } else {
            srl_refresh.setLoading(false);
        }
    }

    //数据库中当前用户的报警数据条数
    public int mPushMsgNumForUserId;

    /**
     * Reads the user's row count and, above 5000, passes half the count and the count itself to
     * deletePushMsgNumForUserId; for example, 6000 rows pass 3000 and 6000. The field is not
     * re-read after trimming. Errors are caught and only printed. Callers run it off the UI
     * thread.
     */
    private void initPushMsgCountForUserId() {
        try {
            mPushMsgNumForUserId = mPushMsgPollDao.getPushMsgNumForUserId(MyApplication.userId);
            LogUtil.e("PollGetServiceE", "userName=" + MyApplication.userName + ",userId= " + MyApplication.userId + " , 本地数据库有 " + mPushMsgNumForUserId + " 条报警");
            if (mPushMsgNumForUserId > 5000) {
                int numNeedRemove = mPushMsgNumForUserId / 2;
                mPushMsgPollDao.deletePushMsgNumForUserId(MyApplication.userId, numNeedRemove, mPushMsgNumForUserId);
                LogUtil.e("PollGetServiceE", "报警数据大于5000条，删除" + numNeedRemove + "到" + mPushMsgNumForUserId + "条，理论删除" + (mPushMsgNumForUserId - numNeedRemove) + "条");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //报警数量
    public void initRedCircleCount() {
        // Copies the stored unread count to the host's badge: 150 shows "99+", 7 shows "7", and 0
        // hides the badge. With no host or user id the badge is hidden.
        if (tv_alert_count == null) {
            return;
        }

        if (getActivity() == null || MyApplication.userId == null) {
            tv_alert_count.setVisibility(View.GONE);
            return;
        }

        int alertNum = SPUtils.getInt(getActivity(), MyApplication.userId + "newMsgCount", 0);
        if (alertNum > 99) {
            tv_alert_count.setText("99+");
        } else {
            tv_alert_count.setText(alertNum + "");
        }
        // The shown text is compared, so a stored 0 hides the badge.
        if (tv_alert_count.getText().equals("0")) {
            tv_alert_count.setVisibility(View.GONE);
        } else {
            tv_alert_count.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True between onResume and onPause; autoRefreshMsg reloads only while it is set.
     */
    private boolean isResume;

    /**
     * Reloads only when the list is scrolled to its top, this view is not hidden and it is
     * resumed. Otherwise it shows the refresh button when unread alarms exist and the list is
     * scrolled away from the top, and hides it in every other case.
     */
    private void autoRefreshMsg(boolean isShowDialog) {

        if (mPollMsgLv.getFirstVisiblePosition() == 0 && !isHidden() && isResume) {
            resetStartEndTime(isShowDialog);
        } else {//提示刷新

            if (getActivity() != null) {
                int count = SPUtils.getInt(getActivity(), MyApplication.userId + "newMsgCount", 0);
                if (count > 0 && mPollMsgLv.getFirstVisiblePosition() != 0) {
                    btn_refresh.setVisibility(View.VISIBLE);
                } else {
                    btn_refresh.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Comma-joined codes of the enabled alarm types; empty means no filter. Sent as the condition
     * parameter by the type 2 and type 4 tasks.
     */
    private String mCondition = "";

    /**
     * Rebuilds mCondition from the per-type switches and returns the joined display names. For
     * example, A on, B off and C on give mCondition "A,C" and the texts of A and C, ordered as the
     * HashMap iterates its keys. When every type is on, both results are empty, so nothing is
     * filtered and no label is shown.
     */
    private String initCondition(HashMap<String, MsgWarn> settings) {
        MsgWarn msgWarn;
        String condition = "";
        String filterWarnText = "";
        boolean hasClosedSome = false;
        for (String code : settings.keySet()) {
            msgWarn = settings.get(code);
            // A disabled type adds no code but marks that a filter is needed.
            if (msgWarn.getIsOpen() == 0) {
                hasClosedSome = true;
                continue;
            } else {
                if (condition.length() > 0) {
                    condition += "," + msgWarn.getCode();
                    filterWarnText += "," + msgWarn.getText();
                } else {
                    condition += msgWarn.getCode();
                    filterWarnText += msgWarn.getText();
                }
            }

        }

        if (hasClosedSome) {
            mCondition = condition;
        } else {
            mCondition = "";
            filterWarnText = "";
        }


        return filterWarnText;
    }


    /**
     * Receives counts from the polling side. It stores the unread count and the window, with the
     * end moved one second later (an end of 12:00:00 is stored as 12:00:01). Then it updates the
     * badge and calls autoRefreshMsg 200 ms later.
     */
    public class PollGetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int alertCount = intent.getIntExtra("AlertCount", 0);
            String mStartTime = intent.getStringExtra("mStartTime");

            String mEndTime = intent.getStringExtra("mEndTime");
            long longFromString = TimeUtil.getLongFromString(mEndTime);
            long longFromNow = longFromString + 1000;
            mEndTime = TimeUtil.getStringFromLong(longFromNow);
            SPUtils.putInt(context, MyApplication.userId + "newMsgCount", alertCount);
            SPUtils.putString(context, MyApplication.userId + "mStartTime", mStartTime);
            SPUtils.putString(context, MyApplication.userId + "mEndTime", mEndTime);

            initRedCircleCount();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoRefreshMsg(false);
                }
            }, 200);
        }
    }

    /**
     * Handles one pushed alarm. It raises the stored unread count by one, puts the entity at the
     * head of the list and re-sorts. It saves the first sorted item's CreateTime as the polling
     * start time, so a later switch to polling resumes from there. It also hides the empty view.
     */
    public class GeTuiMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgCount = SPUtils.getInt(context, MyApplication.userId + "newMsgCount", 0);
            msgCount++;
            SPUtils.putInt(context, MyApplication.userId + "newMsgCount", msgCount);
            initRedCircleCount();
            // The alarm entity travels as a Serializable extra under "content".
            PushMsgPollEntity pushMsgPollEntity = (PushMsgPollEntity) intent.getSerializableExtra("content");

            mDatas.add(0, pushMsgPollEntity);
            sortList(mDatas);

            saveStartTimeToPollGet();

            mAdapter.notifyDataSetChanged();
            if (rl_null_msg != null && rl_null_msg.getVisibility() == View.VISIBLE) {
                rl_null_msg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static and holding no reference to a fragment, so it can run without one. It stores the same
     * count and window as PollGetBroadcastReceiver, but keeps the end time as received and leaves
     * the UI alone.
     */
    public static class MsgCountToSpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int alertCount = intent.getIntExtra("AlertCount", 0);
            String mStartTime = intent.getStringExtra("mStartTime");
            String mEndTime = intent.getStringExtra("mEndTime");
            SPUtils.putInt(context, MyApplication.userId + "newMsgCount", alertCount);
            SPUtils.putString(context, MyApplication.userId + "mStartTime", mStartTime);
            SPUtils.putString(context, MyApplication.userId + "mEndTime", mEndTime);
        }
    }

    /**
     * When hidden, marks all rows read if any of the first five is unread. Because sortList puts
     * unread rows first, an unread row, if any, is at index 0. When shown again, it reloads; the
     * loading dialog appears only when the list is empty or its top row is unread.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // At most five rows are checked, fewer when the list is shorter.
            int count = mDatas.size() > 5 ? 5 : mDatas.size();
            boolean hasNewMsg = false;
            for (int i = 0; i < count; i++) {
                if (mDatas.get(i).getIsRead() == 0) {//0未读 1已读
                    hasNewMsg = true;
                    break;
                }
            }
            if (mDatas.size() > 0 && hasNewMsg) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        mPushMsgPollDao.updataIsreadForUserId(MyApplication.userId);
                        SPUtils.putInt(getActivity(), MyApplication.userId + "newMsgCount", 0);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initRedCircleCount();
                            }
                        });
                    }
                };

                thread.start();

            }

        } else {

            // A read top row means no unread alarms are listed, so the reload runs without a
            // dialog.
            if (mDatas.size() != 0 && mDatas.get(0).getIsRead() != 0) {
                autoRefreshMsg(false);
            } else {
                autoRefreshMsg(true);
            }

        }


    }

    /**
     * Result code 666 for request 666, the code the list uses to open AlertMsgLocationActivity, is
     * passed up as the host's result and the host is closed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 666 && resultCode == 666) {

            //结束此调用
            getActivity().setResult(666, data);
            getActivity().finish();
        }

    }


    /**
     * Marks the view resumed, refreshes the badge, list, filter label and hint, syncs settings
     * once in push mode, and clears notifications.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set before autoRefreshMsg, which reloads only while resumed.
        isResume = true;

        initRedCircleCount();
        autoRefreshMsg(false);
        initNativeMsgCustom();

        initNativeMsgMianDaRaoCustom();

        // The server settings sync runs once per instance, and only in push mode.
        if (mPushType == TYPE_GE_TUI && !mIsMsgCustomInit) {
            new MyAsyncTask(3, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//初始化本地设置
            mIsMsgCustomInit = true;
        }

        // Cancels every notification this app has posted.
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

    }

    /**
     * Set after the first type 3 settings sync is queued, so later resumes skip it.
     */
    private boolean mIsMsgCustomInit;

    /**
     * Reads the stored per-type switches, recomputes mCondition through initCondition, and shows
     * the enabled type names only when at least one type is off.
     */
    private void initNativeMsgCustom() {//报警客户查询初始化
        String val = SPUtils.getString(getActivity(), MyApplication.userId + "msg_custom_onoff", null);
        if (val != null) {
            HashMap<String, MsgWarn> settings = (HashMap<String, MsgWarn>) EntityUtil.stringToObject(val);
            String showText = initCondition(settings);
            if (TextUtils.isEmpty(showText)) {
                tv_custom_msg.setVisibility(View.GONE);
            } else {
                tv_custom_msg.setVisibility(View.VISIBLE);
                tv_custom_msg.setText(showText);
            }
        } else {
            tv_custom_msg.setVisibility(View.GONE);
        }
    }

    /**
     * The tv_custom_msg_mian_da_rao view shows only when the per-user value equals "open"; a
     * missing value reads as "" and hides it.
     */
    private void initNativeMsgMianDaRaoCustom() {//免打扰提示初始化
        View tv_custom_msg_mian_da_rao = view.findViewById(R.id.tv_custom_msg_mian_da_rao);
        String mian_da_rao_value = MyApplication.userId + "mian_da_rao_value";
        String string = SPUtils.getString(getActivity(), mian_da_rao_value, "");
        if (string.equals("open")) {
            tv_custom_msg_mian_da_rao.setVisibility(View.VISIBLE);
        } else {
            tv_custom_msg_mian_da_rao.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the type 4 count check and reposts itself every 30 seconds; it stops when polling takes
     * over or in onDestroy.
     */
    private Runnable mCheckGeTuiIsGoodRunning = new Runnable() {
        @Override
        public void run() {
            new MyAsyncTask(4, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mHandler.postDelayed(mCheckGeTuiIsGoodRunning, checkGeTuiGoodRunTime);
        }
    };

    /**
     * Expects a non-empty list. The first row's CreateTime is cut to 19 characters, so
     * "yyyy-MM-ddTHH:mm:ss.fff" is saved as "yyyy-MM-ddTHH:mm:ss", and the T is kept.
     */
    private void saveStartTimeToPollGet() {
        String createTimeA = mDatas.get(0).CreateTime;//服务器的创建时间
        if (createTimeA.length() > 19) {
            createTimeA = createTimeA.substring(0, 19);
        }
        SPUtils.putString(MyApplication.context, MyApplication.userId + "mStartTime", createTimeA);
    }

    /**
     * Leaving the view zeroes the stored unread count and stops auto reloads.
     */
    @Override
    public void onPause() {
        super.onPause();
        SPUtils.putInt(MyApplication.context, MyApplication.userId + "newMsgCount", 0);
        isResume = false;
    }


    //异步
    private class MyAsyncTask extends AsyncTask<String, String, Object> {

        /**
         * Selects the work: 1 local page, 2 server fetch, 3 settings sync, 4 new-alarm count.
         */
        private int type;
        private boolean isShowDialog;
        /**
         * Set only for the reload that follows a server fetch; it forces the list to be replaced
         * and, when done, stops the spinner and clears isLocked.
         */
        private boolean isNeedInit;
        private LoadingDialog mDialog;


        public MyAsyncTask(int type, boolean isShowDialog) {
            this.type = type;
            this.isShowDialog = isShowDialog;
        }

        /**
         * Three-argument form used only by the type 2 follow-up reload.
         */
        public MyAsyncTask(int type, boolean isShowDialog, boolean isNeedInit) {
            this.type = type;
            this.isShowDialog = isShowDialog;
            this.isNeedInit = isNeedInit;
        }


        /**
         * Creates the shared HttpUtil on first use. The loading dialog shows only for a server
         * fetch that is not a load-more, while onPostExecute dismisses it for every type.
         */
        @Override
        protected void onPreExecute() {

            if (mHttpUtil == null)
                mHttpUtil = new HttpUtil(getActivity().getApplicationContext());

            if (mDialog == null)
                mDialog = new LoadingDialog(getActivity());

            if (!isLoadMore && type == 2) {
                mDialog.show();
            }

        }

        /**
         * Any exception clears isLocked, stops the spinner on the UI thread and returns null.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {

                //查询本地数据库
                if (type == 1) {
                    isDbLoading = true;

                    LogUtil.e("initPushMsgCountForUserId", "491");
                    // The count is refreshed before paging, so refreshLvFootState compares against
                    // the current total.
                    initPushMsgCountForUserId();
                    // Reads page pageIndex of up to 50 rows and sorts it before handing it to
                    // onPostExecute.
                    ArrayList<PushMsgPollEntity> pagePushMsgPollEntity = mPushMsgPollDao.getAllPushMsgByUserId(MyApplication.userId,
                            mSqlPageSize,
                            pageIndex);
                    sortList(pagePushMsgPollEntity);
                    return pagePushMsgPollEntity;
                    //查询服务器
                } else if (type == 2) {

                    isInternetLoading = true;
                    int alertNum = SPUtils.getInt(getActivity(), MyApplication.userId + "newMsgCount", 0);
                    // The fetch is skipped unless unread alarms are counted, the first page is
                    // wanted and delivery is by polling; null then means no follow-up reload.
                    if (alertNum <= 0 || pageIndex != 1 || !(mPushType == TYPE_POLL_GET)) {
                        return null;
                    }
                    LogUtil.e("PollGetServiceA", "报警内容 开始时间=" + mStartTime + ",结束时间=" + mEndTime);
                    // GET for page 1 of up to 500 alarms in the current window, with the type
                    // filter, and with the industry code only when one is set.
                    String executeVolley = mHttpUtil.executeVolley(
                            "get",
                            "TerAlarm/GetPagingByUserId?UserId=" + MyApplication.userId
                                    + "&timeflag=" + "-1" + "&starttime="
                                    + URLEncoder.encode(mStartTime)
                                    + "&endtime="
                                    + URLEncoder.encode(mEndTime) + "&pageIndex=" + pageIndex
                                    + "&pageSize=" + 500 + "&condition=" + mCondition +


                                    (TextUtils.isEmpty(MyApplication.industryCode) ? "" : "&IndustryCode=" + MyApplication.industryCode)
                                    + "&key=" + "YOUR_API_KEY", null);
                    JSONArray jsonArray = null;
                    if (executeVolley != null) {
                        JSONObject allObject = new JSONObject(executeVolley);
                        // The response total is copied onto every entity.
                        int totalItems = allObject.optInt("TotalItems");
                        jsonArray = allObject.optJSONArray("Items");
                        Gson gson = new Gson();

                        ArrayList<PushMsgPollEntity> entities = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PushMsgPollEntity entity = gson.fromJson(jsonArray.getString(i), PushMsgPollEntity.class);
                            entity.setTotalItems(totalItems);
                            // AlarmTime is CreateTime with T replaced by a space and cut to 19
                            // characters, so "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd
                            // HH:mm:ss".
                            entity.AlarmTime = entity.CreateTime.replace("T", " ").substring(0, 19);
                            entities.add(entity);
                        }
                        mPushMsgPollDao.insertTable(entities);

                        // Blocks load-more until the follow-up reload finishes.
                        isLocked = true;
                        ArrayList<PushMsgPollEntity> allPushMsgByUserId = null;
                        // Reads page 1 no matter what pageIndex holds. If the read throws, it
                        // waits two seconds and tries once more; a second failure falls to the
                        // outer catch.
                        try {
                            allPushMsgByUserId = mPushMsgPollDao.getAllPushMsgByUserId(MyApplication.userId,
                                    mSqlPageSize, 1);//始终取第一页，不用 pageIndex
                        } catch (Exception e) {
                            e.printStackTrace();
                            SystemClock.sleep(2000);
                            allPushMsgByUserId = mPushMsgPollDao.getAllPushMsgByUserId(MyApplication.userId,
                                    mSqlPageSize, 1);//始终取第一页，不用 pageIndex
                        }

                        // Tells PollGetService, by broadcast, the CreateTime of the first stored
                        // row in milliseconds, so its next poll starts there.
                        Intent intent = new Intent("com.telvovex.posonline.kashangke.service.PollGetService");
                        long refreshStartTime = TimeUtil.convertTimeToLong(allPushMsgByUserId.get(0).CreateTime);
                        intent.putExtra("RefreshStartTime", refreshStartTime);
                        getActivity().sendBroadcast(intent);//直接取创建时间

                        // Fetched alarms are now in the table, so the stored unread count is
                        // zeroed.
                        SPUtils.putInt(getActivity(), MyApplication.userId + "newMsgCount", 0);

                        // Notifications are cleared three seconds later, guarded against a missing
                        // host.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.cancel(0);
                                    manager.cancelAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 3000);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initRedCircleCount();
                            }
                        });
                    } else {
                        LogUtil.e("PollGetService", "平台返回 NULL");
                    }


                    LogUtil.e("PollGetService", "平台返回报警内容=" + jsonArray.length() + ",结束时间=" + mEndTime);
                    // Back to page 1; "ok" makes onPostExecute start the follow-up reload.
                    isLoadMore = false;
                    pageIndex = 1;
                    return "ok";

                } else if (3 == type) {


                    //保存服务端设置
                    String userDeviceSetUrl = "UserDeviceSetting/getWarnSetting?userId=" + MyApplication.userId + "&DeviceId=" + Tools.getMyUUID(MyApplication.context) +
                            "&key=" + "YOUR_API_KEY";

                    // Device-level setting: its SettingValue lists enabled codes, so "A,B" enables
                    // A and B, a single "A" enables A, and an empty value enables none.
                    String warnDeviceListStr = mHttpUtil.executeVolley(
                            "get",
                            userDeviceSetUrl, null);
                    // Only the first array element's SettingValue is used.
                    String settingValue = new JSONArray(warnDeviceListStr).getJSONObject(0).optString("SettingValue");

                    HashMap<String, MsgWarn> settings = new HashMap<>();
                    MsgWarn settingHasChoose;
                    if (settingValue.contains(",")) {
                        String[] spCondition = settingValue.split(",");
                        for (int i = 0; i < spCondition.length; i++) {

                            settingHasChoose = new MsgWarn();
                            settingHasChoose.setIsOpen(1);
                            settingHasChoose.setCode(spCondition[i]);
                            settings.put(spCondition[i], settingHasChoose);
                        }
                    } else {

                        if (settingValue.length() > 0) {
                            settingHasChoose = new MsgWarn();
                            settingHasChoose.setIsOpen(1);
                            settingHasChoose.setCode(settingValue);
                            settings.put(settingValue, settingHasChoose);
                        }
                    }


                    //保存客户的设置
                    String userSetUrl = "usersetting/getwarnsetting?account=" + MyApplication.userName +
                            "&key=" + "YOUR_API_KEY";

                    // The account's full list of alarm types with their ids, codes and display
                    // texts.
                    String warnListStr = mHttpUtil.executeVolley(
                            "get",
                            userSetUrl, null);

                    JSONArray warnList = new JSONArray(warnListStr);
                    JSONObject warnJson;

                    HashMap<String, MsgWarn> allMsgSetting = new HashMap<>();
                    for (int j = 0; j < warnList.length(); j++) {
                        warnJson = warnList.getJSONObject(j);
                        MsgWarn msgWarn = new MsgWarn();
                        msgWarn.setId(warnJson.getInt("Id"));
                        msgWarn.setCode(warnJson.getString("Code"));
                        msgWarn.setText(warnJson.getString("Text"));
                        msgWarn.setIsOpen(1);
                        // Without braces the else belongs to the inner if, so a "QTGJ" entry is
                        // left out of the map entirely. Other codes are turned off when a device
                        // setting exists but does not list them; when SettingValue is empty, every
                        // code stays on.
                        if (!msgWarn.getCode().equals("QTGJ"))//去除其他故障,
                            if (settings.get(msgWarn.getCode()) == null && !settingValue.isEmpty()) {
                                msgWarn.setIsOpen(0);//0关闭
                                allMsgSetting.put(msgWarn.getCode(), msgWarn);
                            } else {
                                allMsgSetting.put(msgWarn.getCode(), msgWarn);
                            }
                    }

                    // Stored serialized under msg_custom_onoff; onPostExecute then calls
                    // initNativeMsgCustom, which reads it back.
                    String allMsg = EntityUtil.objectToString(allMsgSetting);
                    SPUtils.putString(MyApplication.context, MyApplication.userId + "msg_custom_onoff", allMsg);

                    return "ok";
                } else if (4 == type) {
                    // The filter is rebuilt from stored settings so the count uses the same types
                    // as the list.
                    String val = SPUtils.getString(getActivity(), MyApplication.userId + "msg_custom_onoff", null);
                    if (val != null) {
                        HashMap<String, MsgWarn> settings = (HashMap<String, MsgWarn>) EntityUtil.stringToObject(val);
                        initCondition(settings);
                    }

                    long startTimeLong = 0;
                    String startStr = SPUtils.getString(MyApplication.context, MyApplication.userId + "mStartTime", null);


                    // With no stored start, the start is now minus two seconds and is saved, so
                    // later checks reuse it.
                    if (startStr == null) {
                        startTimeLong = System.currentTimeMillis() - 2000;
                        SPUtils.putString(MyApplication.context, MyApplication.userId + "mStartTime", TimeUtil.getStringFromLong(startTimeLong));

                    } else {
                        startTimeLong = TimeUtil.convertTimeToLong(startStr);
                    }

                    // The window runs from one second after the stored start to now; a stored
                    // 12:00:00 asks from 12:00:01. The raw response is returned and read as an
                    // integer in onPostExecute.
                    String requestStart = TimeUtil.getStringFromLong(startTimeLong + 1000);
                    String requestEnd = TimeUtil.getStringFromLong(System.currentTimeMillis());
                    String string = mHttpUtil.executeVolley(
                            "get",
                            "TerAlarm/GetNewCountByUserId?UserId=" + MyApplication.userId
                                    + "&StartTime=" + URLEncoder.encode(requestStart)
                                    + "&EndTime="
                                    + URLEncoder.encode(requestEnd) + "&condition=" + mCondition +
                                    "&key=" + "YOUR_API_KEY", null);

                    Log.e("TAGG", "判断个推是否失效.报警数量 开始时间=" + requestStart + ",结束时间=" + requestEnd + "======" + string);
                    return string;
                }

            } catch (Exception e) {
                isLocked = false;
                e.printStackTrace();
                srl_refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        srl_refresh.setRefreshing(false);
                    }
                });
            }
            return null;
        }

        /**
         * Applies each task's result on the UI thread; errors are caught and only printed, and the
         * dialog is dismissed afterwards.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                if (type == 1) {
                    ArrayList<PushMsgPollEntity> pagePushMsgPollEntity = (ArrayList<PushMsgPollEntity>) result;

                    if (pagePushMsgPollEntity != null) {
                        // Replaces the list unless this is a load-more beyond page 1 without
                        // isNeedInit; page 2 then adds rows 51 to 100 before re-sorting.
                        if (!isLoadMore || pageIndex == 1 || isNeedInit) {
                            mPollMsgLv.setSelection(0);
                            mDatas.clear();
                        }
                        mDatas.addAll(pagePushMsgPollEntity);
                        sortList(mDatas);
                        mAdapter.notifyDataSetChanged();
                    }
                    // An empty list shows the empty view and zeroes the unread count.
                    if (mDatas.size() == 0) {
                        rl_null_msg.setVisibility(View.VISIBLE);
                        SPUtils.putInt(getActivity(), MyApplication.userId + "newMsgCount", 0);
                        initRedCircleCount();
                    } else {
                        rl_null_msg.setVisibility(View.GONE);
                        // In push mode the first row's CreateTime is saved as the polling start,
                        // and the badge takes the unread row count from the table.
                        if (mPushType == TYPE_GE_TUI) {
                            saveStartTimeToPollGet();

                            long startTime = System.currentTimeMillis();
                            int countNotRead = mPushMsgPollDao.getPushMsgNoReadNumForUserId(MyApplication.userId);
                            LogUtil.e("TAGG", "未读消息数量=" + countNotRead + "，耗费时间=" + (System.currentTimeMillis() - startTime));
                            SPUtils.putInt(MyApplication.context, MyApplication.userId + "newMsgCount", countNotRead);
                            initRedCircleCount();
                        }
                    }


                    // Clears the load-more indicator and flags whether this page was a load-more
                    // or not.
                    srl_refresh.setLoading(false);
                    isLoadMore = false;
                    isDbLoading = false;


                } else if (type == 2) {

                    if (result != null) {
                        // A successful fetch is followed by a local reload that replaces the list
                        // and releases isLocked.
                        new MyAsyncTask(1, false, true).execute();//查询本地数据库
                    }


                    //修改标志位，以便再次刷新
                    isInternetLoading = false;

                } else if (3 == type) {

                    if (result != null) {
                        if (result.equals("ok")) {
                            initNativeMsgCustom();
                        }
                    }
                } else if (4 == type) {
                    if (result != null && getActivity() != null) {
                        // The count arrives as text; a non-numeric reply throws and is caught
                        // below.
                        int intCount = Integer.valueOf((String) result);
                        int count = SPUtils.getInt(getActivity(), MyApplication.userId + "turnToPollGetMsgCount", 0);
                        // Switches only when this check and the stored previous one are both
                        // positive: counts 3 then 2 switch, while 3 then 0 store 0 and start over.
                        if (intCount > 0 && count > 0) {
                            turnToPollGetService();
                            mHandler.removeCallbacks(mCheckGeTuiIsGoodRunning);//已切换，无需再检测
                            Log.e("TAGG", "判断个推已失效，切换为get轮询服务！！！");
                        } else {
                            SPUtils.putInt(getActivity(), MyApplication.userId + "turnToPollGetMsgCount", intCount);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the follow-up reload ends the spinner and the load-more lock.
            if (isNeedInit) {
                srl_refresh.setRefreshing(false);
                isLocked = false;
            }
            // Dismissed for every type, although only a type 2 task shows it.
            mDialog.dismiss();
        }


    }


    /**
     * Stops the health check, marks all rows read in the background when the top row is unread,
     * stops PollGetService with stopRun, zeroes the stored count, unregisters both receivers and
     * cancels pending HTTP requests.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheckGeTuiIsGoodRunning);
        Thread trd = new Thread() {
            @Override
            public void run() {
                //报警数量
                if (mDatas.size() > 0 && mDatas.get(0).getIsRead() == 0) {
                    mPushMsgPollDao.updataIsreadForUserId(MyApplication.userId);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initRedCircleCount();
                        }
                    });
                }

            }
        };
        trd.start();
        super.onDestroy();
        // Static flag on the service, cleared before it is stopped.
        PollGetService.isRun = false;//get轮询服务关闭

        Intent intent = new Intent(getActivity(), PollGetService.class);//停止get轮询服务
        intent.putExtra("stopRun", true);
        getActivity().stopService(intent);

        //清空报警个数的sp保存
        SPUtils.putInt(MyApplication.context, MyApplication.userId + "newMsgCount", 0);

        //销毁接收者
        if (mPollGetBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mPollGetBroadcastReceiver);
        }
        if (mGeTuiMsgReceiver != null) {
            getActivity().unregisterReceiver(mGeTuiMsgReceiver);
        }
        if (mHttpUtil != null) {
            mHttpUtil.cancleHttpRequest();
        }
    }

    //报警适配器
    private class DetailsAdapter extends MyBaseAdapter<PushMsgPollEntity> {
        private Context mContext;
        /**
         * The constructor replaces this empty list with the fragment's own list, so both names
         * refer to one list.
         */
        private ArrayList<PushMsgPollEntity> mDatas = new ArrayList<>();

        public DetailsAdapter(Context context, ArrayList<PushMsgPollEntity> datas) {
            mContext = context;
            mDatas = datas;

        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        /**
         * Reuses row views through ViewHolder and rebinds text, the unread dot and the click
         * action on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(mContext, R.layout.item_msg, null);
                viewHolder.v_item_push_unread = view.findViewById(R.id.v_item_push_unread);
                viewHolder.tv_pushdesc = (TextView) view.findViewById(R.id.tv_pushdesc);
                viewHolder.tv_item_push_terName = (TextView) view.findViewById(R.id.tv_item_push_terName);
                viewHolder.tv_item_push_time = (TextView) view.findViewById(R.id.tv_item_push_time);
                viewHolder.iv_right_arrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
                //点击触发
                viewHolder.rl_alert_msg_item = (RelativeLayout) view.findViewById(R.id.rl_alert_msg_item);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            final PushMsgPollEntity item = mDatas.get(position);


            // The dot shows for any value other than 1.
            if (item.getIsRead() == 1) {
                viewHolder.v_item_push_unread.setVisibility(View.GONE);
            } else {
                viewHolder.v_item_push_unread.setVisibility(View.VISIBLE);
            }


            // A StartTime containing T marks a server-format row: trimmed terminal name,
            // CreateTime as "yyyy-MM-dd HH:mm:ss" and AlarmContent as the description.
            if (item.StartTime != null && item.StartTime.contains("T")) {
                viewHolder.tv_item_push_terName.setText(item.TerName.trim());
                viewHolder.tv_item_push_time.setText(item.CreateTime.replace("T", " ").substring(0, 19));

                viewHolder.tv_pushdesc.setText(item.AlarmContent);
            } else {


                // Rows with name, AlarmTime and PushContent all present show those fields
                // directly.
                if (!TextUtils.isEmpty(item.TerName) && !TextUtils.isEmpty(item.AlarmTime) && !TextUtils.isEmpty(item.PushContent)) {
                    viewHolder.tv_item_push_terName.setText(item.TerName);
                    viewHolder.tv_item_push_time.setText(item.AlarmTime);
                    viewHolder.tv_pushdesc.setText(item.PushContent);
                } else {
                    String terName = "";
                    String time = "";
                    String desc = "";
                    // Otherwise AlarmContent is split at the alert_msg_split_text string; without
                    // that string the whole content becomes the description and the name and time
                    // stay empty.
                    String containsStr = MainPollGetMsgCenterFragment.this.getString(R.string.alert_msg_split_text);
                    if (item.AlarmContent.contains(containsStr)) {
                        int indexOf = item.AlarmContent.indexOf(containsStr);
                        terName = item.AlarmContent.substring(0, indexOf);


                        // The time is the 19 characters starting five after the separator's index;
                        // with the separator at index 10, the time is characters 15 to 33 and the
                        // description starts at 34.
                        time = item.AlarmContent.substring(indexOf + 5, indexOf + 24);//yyyy-MM-dd HH:mm:ss
                        desc = item.AlarmContent.substring(indexOf + 24, item.AlarmContent.length());//报警描述
                    } else {
                        desc = item.AlarmContent;
                    }

                    viewHolder.tv_item_push_terName.setText(terName);
                    viewHolder.tv_item_push_time.setText(time);

                    viewHolder.tv_pushdesc.setText(desc);
                }
            }


            // A zero latitude or longitude means no location, so the arrow is hidden and a click
            // only marks the row read.
            if (item.Latitude == 0.0 || item.Longitude == 0.0) {
                viewHolder.iv_right_arrow.setVisibility(View.GONE);
                // The listener is set on every bind because recycled views would otherwise keep
                // another row's item.
                viewHolder.rl_alert_msg_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.getIsRead() == 0) {
                            item.setIsRead(1);
                            mAdapter.notifyDataSetChanged();
                            mPushMsgPollDao.updataIsreadForAlarmId(MyApplication.userId, item.AlarmId + "");
                        }
                    }
                });



            } else {
                viewHolder.iv_right_arrow.setVisibility(View.VISIBLE);
                viewHolder.rl_alert_msg_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the location screen with request code 666, which onActivityResult
                        // checks.
                        Intent intent = new Intent(getActivity(), AlertMsgLocationActivity.class);
                        intent.putExtra(AlertMsgLocationActivity.KEY_ALERT_ENTITY, item);
                        startActivityForResult(intent, 666);


                        if (item.getIsRead() == 0) {
                            item.setIsRead(1);
                            // Re-sorting moves the now-read row below the unread ones before the
                            // table is updated.
                            sortList(mDatas);
                            mAdapter.notifyDataSetChanged();
                            mPushMsgPollDao.updataIsreadForAlarmId(MyApplication.userId, item.AlarmId + "");

                        }
                    }
                });
            }

            return view;
        }


        /**
         * Caches the row's views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView tv_pushdesc;
            TextView tv_item_push_time;
            TextView tv_item_push_terName;
            View v_item_push_unread;
            ImageView iv_right_arrow;
            RelativeLayout rl_alert_msg_item;
        }
    }

    /**
     * Sorts in place, so the list behind the adapter is changed directly.
     */
    private void sortList(ArrayList<PushMsgPollEntity> mPushData) {
        Collections.sort(mPushData, new SortComparator());
    }

    /**
     * Orders unread (0) before read (1), then by CreateTime descending. Comparing strings of the
     * same "yyyy-MM-dd HH:mm:ss" form follows time order, so between two unread rows "…10:05:00"
     * comes before "…09:59:59".
     */
    class SortComparator implements Comparator<PushMsgPollEntity> {
        @Override
        public int compare(PushMsgPollEntity lhs, PushMsgPollEntity rhs) {
            if (rhs.getIsRead() < lhs.getIsRead()) {
                return 1;
            }

            if (rhs.getIsRead() > lhs.getIsRead()) {
                return -1;
            }

            //同为已读或未读时按创建时间倒序
            return rhs.CreateTime.compareTo(lhs.CreateTime);
        }
    }


}
