/*
 * Receives callbacks from the Getui push SDK. When a client ID arrives, the service keeps it and
 * the manifest app ID in static fields and starts MyAsyncTask to bind them on the server. If that
 * first bind fails, it is retried once. Each payload is parsed into a PushMsgPollEntity and stored
 * through PushMsgPollDao. If the payload belongs to the logged-in user, it is also broadcast and
 * shown as a notification, with sound, vibration and quiet hours read from per-user preferences.
 * unBindGeTui sends the close request and stops both daemon services.
 */
package com.telvovex.posonline.kashangke.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.biz.MultiInterfaceBiz;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.dao.poll.getpush.PushMsgPollDao;
import com.telvovex.posonline.kashangke.entity.HttpResult;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.TimeUtil;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MainPollGetMsgCenterFragment;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Timer;

import org.json.JSONObject;

public class GeTuiReceiveIntentService extends GTIntentService {
	
	public static final String TAG = "GetuiSdkDemo";
	/**
	 * Holds the time in ms of the last alert that handleData handled. An alert that arrives within
	 * 5000 ms of it is shown without sound or vibration.
	 */
	public static Long mNoticeTime = 0L;

	/**
	 * When true, onReceiveClientId skips the first server bind.
	 */
	public static boolean mIsMainActivityDestroy;
	private PushMsgPollDao mPushMsgPollDao;
	private Timer mTimer;
	/**
	 * Names the intent extra that UnRegistRecevier reads for the token it passes to MyAsyncTask.
	 */
	public static final String PUSH_TOKEN = "pushToken";
	private Vibrator mVibrator;// 震动

	private String testString = "{\"AlarmId\":139780,\"TerId\":458130,\"IMEI\":\"862609000071543\",\"AlarmCode\":\"DDBJ\",\"IsAlarming\":null,\"AlarmContent\":\"862609000071543报警事件:2017-05-10 14:39:00断电报警,蓝牙防丢报警\",\"StartTime\":null,\"EndTime\":null,\"Interval\":0,\"IntervalDesc\":null,\"Longitude\":0.0,\"Latitude\":0.0,\"MLongitude\":0.0,\"MLatitude\":0.0,\"BLongitude\":0.0,\"BLatitude\":0.0,\"Addr\":null,\"CreateTime\":\"2017/5/10 14:39:00\",\"Remark\":null,\"IsNotice\":false,\"IsRead\":false,\"TerName\":\"862609000071543\",\"HandTime\":null,\"Handler\":null,\"HandRemark\":null,\"UserId\":"+ MyApplication.userId+"}";

	public static class MyAsyncTask extends AsyncTask<String, String, Object> {
		/**
		 * Only types 1 and 2 do any work. onPostExecute retries a failed type 1 as type 2, and a
		 * type 2 failure is not retried.
		 */
		private int type = 1;// 1是首次绑定，2是首次绑定失败后重新绑定
		/**
		 * Sent as the pushToken query parameter. unBindGeTui passes "close" and onReceiveClientId
		 * passes an empty string.
		 */
		private final String pushToken;// 关闭推送时用到

		private HttpUtil mHttpUtil;

		public MyAsyncTask(int type, String pushToken) {
			this.type = type;
			this.pushToken = pushToken;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the HttpUtil exists by the time the
			// request is made. Each task is a new instance, so each task builds its own HttpUtil.
			if (mHttpUtil == null)
				mHttpUtil = new HttpUtil(MyApplication.context);
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				// 1.注册个推
				if (type == 1 || type == 2) {
					// The ID is set only by onReceiveClientId. Without it there is nothing to
					// bind, so the task returns null and onPostExecute does nothing.
					if (mClientId == null)
						return null;
					String url;

					// The version is URL-encoded so characters such as spaces stay valid in the
					// query string.
					String appVer = URLEncoder.encode((Tools
							.getCurrentVersion(MyApplication.context)));

					// Only push type 0 sends the bind request. Any other type falls through to
					// return null.
					if (MainPollGetMsgCenterFragment.mPushType == 0) {
						// 向服务器绑定个推的 clientId
						url = "auth/GetBindGetuiInfo?userId="
								+ MyApplication.userId
								+ "&deviceId="
								+ Tools.getMyUUID(MyApplication.context)
								+ "&deviceType=1" + "&AppId="
								+ mGeTui_AppId + "&clientID="
								+ mClientId + "&appVer=" + appVer
								+ "&pushToken=" + pushToken + "&sysId="
								+ Tools.getSysId(MyApplication.context)
								+ "&account=" + MyApplication.userName
								+ "&password="
								+ Md5Utils.encode(MyApplication.passWord);

						// 日志中不输出密码
						LogUtil.e(TAG, url.substring(0, url.indexOf("&password=")));
						// The response string returned here is what onPostExecute parses as an
						// HttpResult.
						String json = mHttpUtil.executeVolley("get", url, null);
						LogUtil.e(TAG,json);
						return json;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is also reached after a caught exception, so every failure gives null.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				Gson gson = new Gson();
				if (type == 1 || type == 2) {
					// A null result means no client ID, another push type or an error. In that
					// case parsing is skipped.
					if (result != null) {
						HttpResult entity = gson.fromJson((String) result,
								HttpResult.class);

						// Each trigger makes at most two attempts: the failing type 1 starts a
						// fresh type 2 task with the same token, and a type 2 failure only shows
						// the server's message.
						if (!entity.getIsSuccess()) {
							if (type == 1) {
								new MyAsyncTask(2, pushToken).executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR);
								LogUtil.e(TAG, "第一次绑定失败，重新绑定一次");
							} else if (type == 2) {
								LogUtil.e(TAG, "第二次绑定也失败，over");
								MyToast.makeText(entity.getMsg());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Builds the DAO once per service instance. handleData uses it to store every incoming
		// alert.
		if (mPushMsgPollDao == null)
			mPushMsgPollDao = new PushMsgPollDao(this);
		LogUtil.e(TAG, "GetuiOnCreate -> ");
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		LogUtil.e(TAG, "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		if (payload == null) {
			Log.e(TAG, "receiver payload = null");
		} else {
			// new String decodes the payload with the platform default charset.
			String data = new String(payload);
			LogUtil.d(TAG, "receiver payload = " + data);
			handleData(data);

			// 收到个推消息后重置轮询计数
			SPUtils.putInt(this, MyApplication.userId + "turnToPollGetMsgCount", 0);
		}

		LogUtil.d(
				TAG,
				"----------------------------------------------------------------------------------------------");
	}

	/**
	 * Parses the payload twice: org.json reads the UserId used as the storage key and ownership
	 * check, and Gson reads the full entity. Any exception ends the handling of that payload.
	 */
	private void handleData(String str) {
		try {
			JSONObject object = new JSONObject(str);
			// optString does not throw when UserId is absent, unlike getString.
			String useId = object.optString("UserId");

			Gson gson = new Gson();
			PushMsgPollEntity entity = gson
					.fromJson(str, PushMsgPollEntity.class);

			// When the payload carries AlarmTime, it replaces CreateTime, so the stored and
			// displayed time follow the alarm time.
			if (entity.AlarmTime != null) {
				entity.CreateTime = entity.AlarmTime;
			}

			mPushMsgPollDao.insertTable(entity, useId);

			// Alerts for other users are only stored. Only the logged-in user's alerts are
			// broadcast and notified.
			if (useId.equals(MyApplication.userId)) {
				Intent intent = new Intent("com.telvovex.posonline.kashangke.view.mainytmb.message.GeTuiMsgReceiver");
				intent.putExtra("content", entity);
				sendBroadcast(intent);

				mCurrentAlertEntity = entity;
				String content = "";

				// When StartTime contains a T, the text gets a prefix of the trimmed terminal name
				// and the first 19 characters of CreateTime with T replaced by a space. For
				// example, YYYY-MM-DDThh:mm:ss.fff becomes YYYY-MM-DD hh:mm:ss.
				if (mCurrentAlertEntity.StartTime != null
						&& mCurrentAlertEntity.StartTime.contains("T")) {
					String createTime = mCurrentAlertEntity.CreateTime.replace(
							"T", " ");
					createTime = createTime.substring(0, 19);
					content = (mCurrentAlertEntity.TerName.trim()
							+ ":" + createTime);
				}

				content += mCurrentAlertEntity.AlarmContent;

				// 获取当前的年份
				if (mCurrentYear == null)
					mCurrentYear = Calendar.getInstance().get(Calendar.YEAR) + "";
				// Finds the last "current year plus dash" in the text and keeps only what follows
				// 19 characters after it, which drops a yyyy-MM-dd HH:mm:ss stamp and everything
				// before it. mCurrentYear is set once, so it stays at the year of the first alert.
				int index = content.lastIndexOf(mCurrentYear + "-");
				if (index >= 0) {// 如果有年份，重置截取分享的内容
					content = content.substring(index + 19, content.length());
				}

				// 是否关闭声音震动
				boolean isClose = false;
				synchronized (mNoticeTime) {
					// Example: an alert 3000 ms after the previous one gets isClose true and is
					// shown silently, while one 6000 ms later rings again. mNoticeTime is updated
					// in both cases.
					isClose = System.currentTimeMillis() - mNoticeTime <= 5000 ? true
							: false;
					if (!isClose) {
						LogUtil.e(TAG, "是否关闭声音震动=" + isClose);
					}

					mNoticeTime = System.currentTimeMillis();
				}
				showNotification(content, null, isClose);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onReceiveClientId(Context context, String cid) {
		LogUtil.e(TAG, "onReceiveClientId -> " + "clientid = " + cid);

		// The client ID and app ID are kept in static fields so that the static MyAsyncTask and
		// unBindGeTui can read them after this callback.
		mClientId = cid;
		try {
			// 读取AppId
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// GETUI_APP_ID is read from the manifest meta-data and is sent as AppId in the bind
			// request.
			mGeTui_AppId = appInfo.metaData.getString("GETUI_APP_ID");

			LogUtil.e(TAG, "AppId=" + mGeTui_AppId);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (!mIsMainActivityDestroy)
			new MyAsyncTask(1, "")
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// 第一次与服务端交互

		sendMessage(cid, 1);
	}

	private void sendMessage(String data, int what) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		LogUtil.d(TAG,
				"onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context,
			GTCmdMessage gtCmdMessage) {
		LogUtil.d(TAG, "onReceiveCommandResult -> " + gtCmdMessage);

		int action = gtCmdMessage.getAction();
		// Actions other than these two are only logged by the line above.
		if (action == 10009) {// 设置标签结果
			setTagResult((SetTagCmdMessage) gtCmdMessage);
		} else if ((action == 10006)) {// 第三方回执
			feedbackResult((FeedbackCmdMessage) gtCmdMessage);
		}
	}

	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();

		String text = "设置标签失败, 未知异常";
		// A code without a case keeps the default text. The result is only logged.
		switch (Integer.valueOf(code)) {
		case 0:
			text = "设置标签成功";
			break;

		case 20001:
			text = "设置标签失败, tag数量过大, 最大不能超过200个";
			break;

		case 20002:
			text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
			break;

		case 20003:
			text = "设置标签失败, 标签重复";
			break;

		case 20004:
			text = "设置标签失败, 服务未初始化成功";
			break;

		case 20005:
			text = "设置标签失败, 未知异常";
			break;

		case 20006:
			text = "设置标签失败, tag 为空";
			break;

		case 20008:
			text = "还未登陆成功";
			break;

		case 20009:
			text = "该应用已经在黑名单中,请联系售后支持!";
			break;

		case 20010:
			text = "已存 tag 超过限制";
			break;

		default:
			break;
		}

		LogUtil.d(TAG, "settag result sn = " + sn + ", code = " + code
				+ ", text = " + text);
	}

	/**
	 * Only logs the receipt fields.
	 */
	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();

		LogUtil.d(TAG, "onReceiveCommandResult -> " + "appid = "
				+ appid + "\ntaskid = " + taskid + "\nactionid = " + actionid
				+ "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = "
				+ timestamp);
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			GTNotificationMessage gtNotificationMessage) {
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			GTNotificationMessage gtNotificationMessage) {
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

		}
	};

	private static String mGeTui_AppId;// 个推的AppId
	private static String mClientId;// 个推的ClientId
	/**
	 * Holds the last alert that handleData prepared for a notification.
	 */
	private static PushMsgPollEntity mCurrentAlertEntity;
	private String mCurrentYear = null;// 当前的年份
	/**
	 * Increases with each notification, so alerts do not replace one another in the shade.
	 */
	public static int mNotifycationId = 1;// 消息通知的id

	/**
	 * Returns early during quiet hours. Otherwise it builds the notification from the preferences
	 * under keys prefixed with userId. isClose turns off sound and vibration but still posts the
	 * notification.
	 */
	private void showNotification(CharSequence message, String title,
			boolean isClose) {
		SharedPreferences preferences = SPUtils.getThis(this);
		String mianDaRaoStr = preferences.getString(MyApplication.userId + "mian_da_rao_value", "");

		// 声音和 震动的状态
		boolean isVoice = preferences.getBoolean(MyApplication.userId + "value_voice", true);
		boolean isVibrate = preferences.getBoolean(MyApplication.userId + "value_vibrate", true);

		// 获取当前的铃声配置
		String currentVoiceItem = preferences.getString(MyApplication.userId + "voice_value_item", null);

		// 是否在免打扰设置期间内
		boolean isInTime = false;

		// "open" blocks every notification. "night" defers to TimeUtil.isCurrentInTimeScope with
		// 22:00 and 08:00 as bounds. Any other value never blocks.
		if (mianDaRaoStr.equals("open")) {
			isInTime = true;
		} else if (mianDaRaoStr.equals("night")) {
			isInTime = TimeUtil.isCurrentInTimeScope(22, 0, 8, 0);
		}

		if (isInTime) {
			LogUtil.e("PollGetService", "在免打扰时间段内，不弹通知");
			return;
		}
		LogUtil.e("PollGetService", "在免打扰时间段之外，弹通知");

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This Notification object only collects the defaults and the sound. The builder below
		// copies them, and only the built notification is posted.
		Notification notification = new Notification(R.drawable.ic_launcher,
				message, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_LIGHTS;

		// If no item is stored, the system default sound is used. Item 0 uses the default
		// notification ringtone, items 1 and 2 use bundled raw files, and any other item leaves
		// the sound unset.
		if (isVoice && !isClose) {
			if (currentVoiceItem == null) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else if (currentVoiceItem.equals("0")) {
				notification.sound = RingtoneManager
						.getActualDefaultRingtoneUri(this,
								RingtoneManager.TYPE_NOTIFICATION);
			} else if (currentVoiceItem.equals("1")) {
				notification.sound = Uri.parse("android.resource://" + getPackageName()
						+ "/" + R.raw.alarm_voice1);
			} else if (currentVoiceItem.equals("2")) {
				notification.sound = Uri.parse("android.resource://" + getPackageName()
						+ "/" + R.raw.alarm_voice2);
			}
		} else {
			notification.sound = null;
		}

		if (isVibrate && !isClose) {
			if (mVibrator == null) {
				mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}

			long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启

			// The -1 plays the pattern once, with no repeat, for 100+400+100+400 = 1000 ms in
			// total.
			mVibrator.vibrate(pattern, -1);
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		// A null title falls back to the onlinemsg string. handleData always passes null.
		String contentTitle = title == null ? getResources().getString(R.string.onlinemsg) : title;

		Intent notificationIntent = new Intent(getApplicationContext(),
				MultiInterfaceBiz.getMainActivityClass());
		notificationIntent.putExtra("isFromPollGet", true);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every alert share one PendingIntent, and
		// it always opens the main activity with isFromPollGet set.
		PendingIntent contentItent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The builder sets its own lights (5000 ms on, 2000 ms off) and auto-cancel, so the flags
		// set on the legacy object are not what gets posted.
		Notification builtNotification = new Notification.Builder(this)
				.setTicker(getString(R.string.jiankong))
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher).setDefaults(notification.defaults)
				.setSound(notification.sound).setAutoCancel(true)
				.setLights(Color.BLUE, 5000, 2000)
				.setContentTitle(contentTitle).setContentText(message)
				.setContentIntent(contentItent).build();
		nm.notify(mNotifycationId, builtNotification);

		mNotifycationId++;
		// 2147483627 is 20 below Integer.MAX_VALUE, so the counter goes back to 1 before it can
		// overflow.
		if (mNotifycationId >= 2147483627)
			mNotifycationId = 1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 解绑个推
	public static void unBindGeTui() {
		// The close request is sent only when both IDs have been received. The daemons are stopped
		// and the isRunService flag is cleared either way.
		if (mGeTui_AppId != null) {
			if (mClientId != null) {
				new MyAsyncTask(1, "close")
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		Intent i = new Intent(MyApplication.context, DaemonService.class);
		MyApplication.context.stopService(i);
		Intent i2 = new Intent(MyApplication.context, Daemon2Service.class);
		MyApplication.context.stopService(i2);

		SPUtils.putBoolean(MyApplication.context, "isRunService", false);
	}

	/**
	 * Starts a type 1 bind task with the token from the broadcast. Intents without the PUSH_TOKEN
	 * extra are ignored.
	 */
	class UnRegistRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String token = intent.getStringExtra(PUSH_TOKEN);
			if (token != null) {
				new MyAsyncTask(1, token)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
}
