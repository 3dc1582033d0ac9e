/*
 * Keeps a TCP connection to a push server open for the current user, checks the server's reply
 * code, then polls for pushes, stores them and shows them. onStart takes the credentials from the
 * start intent or from SharedPreferences before super.onStart queues the intent, so the worker
 * thread in onHandleIntent connects with them. It then loops on receiveMsg while the static isrun
 * is true, and onDestroy clears it. receiveMsg sends heartbeats, reconnects on failure and hands
 * raw bytes to soveData. soveData accepts pushes only after the server's auth code matches the
 * timestamp that sendMessage sent. Each outgoing frame takes a sequence number from bao.
 */
package com.telvovex.posonline.kashangke.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.biz.MultiInterfaceBiz;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.dao.pushmsg.PushMsgDao;
import com.telvovex.posonline.kashangke.entity.NoticeType;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.SPUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushService extends IntentService {

	/**
	 * Static so that clearNotification can reach the system service without an instance; it is
	 * null until onCreate has run.
	 */
	private static Context context;
	private String mUserName = null;
	private String mUserPwd = null;
	private String mUserId = null;
	private PushMsgDao mPMDao;

	/** 服务器IP地址 */
	private String serverIp = "203.0.113.10";
	/** 服务器端口号 */
	private int port = 30007;
	private Socket socket = null;
	private InputStream in;
	private BufferedReader reader = null;
	private OutputStream out;
	/**
	 * Next frame sequence number used by bao; receiveMsg resets it to 1 before each reconnect.
	 */
	private int sequence = 1;
	/**
	 * Time of the last heartbeat, measured from when the service object was built.
	 */
	private long mTime = System.currentTimeMillis();
	private boolean flag = false;
	private boolean isAuthed = false;// 服务器回的鉴权码是否相符，相符后才接收推送
	private int number = 0;
	public static boolean isrun = true;// 是否运行
	private boolean isNotice = true;// 使吐司在连续通知时只显示一次
	private String date;
	private Timer timer;// 通知timer
	/**
	 * In-memory list of push ids already handled in this service instance, checked before the
	 * database lookup.
	 */
	private ArrayList<String> pushId = new ArrayList();// 已收到的推送ID集合

	private NoticeType notice = new NoticeType();
	private Handler handler = new Handler(Looper.getMainLooper());// 处理ui线程和子线程间的通话
	
	public PushService() {
		super("PushService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (mPMDao == null) {
			mPMDao = new PushMsgDao(this);
		}
		context = PushService.this.getApplicationContext();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.e("pushService", "服务启动");
		connectSocket();// 连接socket

		while (isrun) {
			startService(new Intent(this, DaemonService.class));
			receiveMsg();
		}
		stopSelf();
		LogUtil.e("pushService", "pushService服务停止运行");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		isrun = true;
		String useridOld = mUserId;// 将以前的保存
		if (intent == null || intent.getStringExtra("userName") == null) {
			mUserName = SPUtils.getString(this, "account", null);
			mUserPwd = SPUtils.getString(this, "password", null);
			mUserId = SPUtils.getString(this, "USER_ID_for_push_thread", null);
		} else {
			mUserName = intent.getStringExtra("userName");
			mUserPwd = intent.getStringExtra("password");
			mUserId = intent.getStringExtra("userId");
			SPUtils.putString(getApplicationContext(), "account", mUserName);
			SPUtils.putString(getApplicationContext(), "password", mUserPwd);
			SPUtils.putString(getApplicationContext(), "USER_ID_for_push_thread", mUserId);
		}
		super.onStart(intent, startId);// 账号已取出，工作线程再连接

		if (useridOld != null && !useridOld.equals(mUserId) && socket != null) {// 账号切换：关闭旧连接，由工作线程以新账号重连
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e("pushService", "推送服务的onDestroy方法结束守护进程");
		isrun = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Routes every start through onStart so credentials are loaded before the intent reaches
		// the worker queue.
		onStart(intent, startId);
		return START_STICKY;// 如果Service进程被kill掉，保留Service的状态为开始状态，但不保留递送的intent对象。随后系统会尝试重新创建Service，由于服务状态为开始状态，所以创建服务后一定会调用onStartCommand(Intent,int,int)方法。如果在此期间没有任何启动命令被传递到Service，那么参数Intent将为null。
	}

	/**
	 * 建立socket连接并发送验证数据
	 */
	public void connectSocket() {
		if (getResources().getConfiguration().locale.getLanguage().contains("zh")) {
			serverIp = "203.0.113.10";
			port = 30007;
		} else {
			serverIp = "203.0.113.20";
			port = 30010;
		}
		String pushServer = SPUtils.getString(this, "PUSH_SERVER", serverIp + ":" + port);//推送服务器地址的设置
		serverIp = pushServer.split(":")[0];
		port = Integer.parseInt(pushServer.split(":")[1]);
		try {
			// Streams and socket from any earlier connection are closed before a new one replaces
			// them.
			if (reader != null) {
				reader.close();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (socket != null) {
				socket.close();
			}

			LogUtil.e("pushService", "连接socket serverIp=" + serverIp + ",port=" + port + ",userId=" + mUserId);
			socket = new Socket(serverIp, port);
			out = socket.getOutputStream();
			in = socket.getInputStream();
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));// 创建reader
			// Reset before the auth frame goes out, so soveData treats the next reply as the
			// server's auth code.
			isAuthed = false;
			out.write(sendMessage(mUserId, mUserPwd));// 发送验证信息

			// If the service was stopped while connecting, the server is sent a cancel frame and
			// the new connection is closed at once.
			if (isrun == false) {
				out.write(cancelSocket());// 发送取消连接信息
				out.flush();
				reader.close();// 关闭socket
				in.close();
				out.close();
				socket.close();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消连接
	 */
	public byte[] cancelSocket() {
		String temp = "168680";
		String temp0 = "";
		// Left-pads the user id with zeros to nine digits, e.g. "12345" becomes "000012345"; ids
		// of nine or more digits are used unchanged.
		int len = mUserId.length();
		for (int i = 0; i < 9 - len; i++) {
			temp0 += "0";
		}
		temp += temp0;
		temp += mUserId;
		String content = "*MG201";
		String tmpBan = "0732142233550011405829060520190600";
		String tmpSequence = bao() + "#";

		content += temp + "," + "EC&" + "A" + tmpBan + "&T" + tmpSequence;
		return content.getBytes();
	}

	/**
	 * 接收服务器返回数据
	 */
	public void receiveMsg() {
		try {
			// The 2 s sleep sets the polling rate of the worker loop.
			SystemClock.sleep(2000);// 系统休眠2秒钟

			// 当前时间 - 发送上一条信息的时间 > 3分钟，发送心跳包
			if ((System.currentTimeMillis() - mTime) > 180000) {
				out.write(xinTiaoBao());// 调用心跳包方法
				mTime = System.currentTimeMillis();
				socket.sendUrgentData(255);// 发送紧急数据检测连接，连接断开时会抛出异常
				LogUtil.e("pushService", "心跳发送成功");
			}

			if (socket == null || !socket.isConnected() || socket.isInputShutdown() || in == null) {
				LogUtil.e("pushService", "连接不成功");
				sequence = 1;
				connectSocket();
			} else { // 连接成功后处理数据
				// 可能接收的两条信息连在一起
				int len = in.available();
				byte[] s = new byte[len];
				if (len > 0) {
					s = receiceBytes(in, len);
				}
				soveData(s, len);

			}
		} catch (SocketException e) {
			e.printStackTrace();
			LogUtil.e("pushService", "SocketException");
			// Any socket failure restarts numbering and reconnects; the outer loop in
			// onHandleIntent calls receiveMsg again.
			sequence = 1;
			connectSocket();
		} catch (Exception e) {
			LogUtil.e("pushService", "连接不成功");
			e.printStackTrace();
			sequence = 1;
			connectSocket();
		}

	}

	/**
	 * 接收数据
	 */
	private byte[] receiceBytes(InputStream stream, int len) {
		// Returns an array of length len filled by a single read call on the stream.
		byte[] s = new byte[len];
		try {
			stream.read(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 心跳包
	 */
	public byte[] xinTiaoBao() {
		String temp = "168680";
		String temp0 = "";

		int len = mUserId.length();
		for (int i = 0; i < 9 - len; i++) {
			temp0 += "0";
		}
		temp += temp0;
		temp += mUserId;
		String tmpSequence = bao() + "#";
		String content = "*MG201" + temp + "," + "AH&" + "T" + tmpSequence;
		LogUtil.e("pushService-->心跳", "" + content);
		return content.getBytes();
	}

	/**
	 * 登录成功后发送账号密码时间等信息认证
	 */
	public byte[] sendMessage(String mUserId, String mUserPwd) {
		String temp = "168680";
		String temp0 = "";

		int len = mUserId.length();
		for (int i = 0; i < 9 - len; i++) {
			temp0 += "0";
		}
		temp += temp0;
		temp += mUserId;

		date = getDate();

		String tmp = "&A";
		String tmpBan = "0732142233550011405829060520190600";
		String tmpSequence = bao() + "#";
		String loginKey = "YOUR_LOGIN_KEY";// 验证的key

		String content = "*MG201" + temp + "," + "EA(" + mUserId + "," + Md5Utils.encode(mUserPwd) + "," + date + "," + Md5Utils.encode(mUserId + date + loginKey) + ")" + tmp + tmpBan + "&T" + tmpSequence;

		return content.getBytes();
	}

	/**
	 * 获取当前时间的字符串，格式为yyyyMMddHHmmss
	 */
	public String getDate() {
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(d);
	}

	/**
	 * 发送数据的序列号自动增长，4位，表示该历史记录发送的数据包序号
	 */
	public String bao() {
		String temp = "";
		String sq = sequence + "";
		int l = sq.length();
		for (int i = 0; i < 4 - l; i++) {
			temp += "0";
		}
		temp += sequence;

		sequence++;
		return temp;
	}

	/**
	 * 解析接收的消息
	 */
	private void soveData(byte[] s, int len) {
		try {
			for (int i = 0; i < s.length; i++) {
				if (s[i] < 0) // byte只有8位 最大值为0x7f(127)，所有负数都需要加256
				{
					s[i] += 256;
				}
			}
			// The leading space makes content[0] always non-empty and is why the auth-code
			// substring starts at offset 9.
			String temp = " ";
			temp += toHexString(s);
			String split = "2a4d47";
			// Splitting on the frame marker leaves in content[0] whatever came before the first
			// marker, and one frame body in each later element.
			String[] content = temp.split(split);
			// Frames are processed only once the server's auth code has been accepted; before
			// that, any reply goes to the auth branch below.
			if (content.length > 1 && isAuthed) {// 消息接收成功

				LogUtil.e("pushService", "temp1==" + temp + "  content==" + content.length);
				List<String> list = new ArrayList();
				for (int i = 1; i < content.length; i++) {
					list.add(content[i]);
				}

				messages: for (int i = 0; i < list.size(); i++) {
					// The first two fields are dropped; fields from index 2 on are rejoined with
					// the split token put back, so a payload that contains the token stays whole.
					String[] tp = list.get(i).toString().split("2c");
					String text = "";
					String tps = "";

					for (int j = 2; j < tp.length; j++) {
						if (j > 2) {
							tps += "2c" + tp[j].toString();
						} else {
							tps = tp[j].toString();
						}
					}

					int l = tps.length() / 4;

					for (int j = 0; j < l; j++) {
						text += ("\\u" + tps.substring(j * 4, (j + 1) * 4));
					}
					text = unicodeToString(text);
					// After this, both "$$" and "@" act as field separators; tpd[0] is the push
					// id.
					text = text.replace("$$", "@");
					String[] tpd = text.split("@");
					LogUtil.e("pushService", "tps==>" + text);

					if (tpd.length > 1) {

						// A repeat seen in this session is acknowledged again and skipped; the
						// labeled continue moves on to the next frame in the batch.
						for (int j = 0; j < pushId.size(); j++) {
							if (pushId.get(j).equals(tpd[0])) {
								LogUtil.e("pushService", "====  return  ====");
								out.write(dataBack(tpd[0]));// 重复的也回确认，服务器才不再重发
								continue messages;// 同一批里的其余消息照常处理
							}
						}

						for (int j = 0; j < tpd.length; j++) {
							LogUtil.e("pushService" + "-->tpd[" + j + "]", "=" + tpd[j]);
						}

						// Second duplicate check against stored messages, which covers ids from
						// earlier service instances.
						if (mPMDao.isPushMsgIdExist(tpd[0])) {
							LogUtil.e("pushService", "推送重复");
							MyToast.makeText(context.getResources().getString(R.string.repush));
							out.write(dataBack(tpd[0]));
							continue;
						} else {

							pushId.add(tpd[0]);// 添加新推送ID

							// With three fields the layout is id, title, content; with four or
							// more it is id, type, title, content.
							if (tpd.length < 4) {// 没有类型字段的推送，类型默认为4
								notice.set_id(tpd[0]);
								notice.setType("4");
								notice.setTitle(tpd[1]);
								notice.setContent(tpd[2]);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
								String time = sdf.format(System.currentTimeMillis());
								notice.setTime(time);
								notice.setUserid(mUserName);
								notice.setIsRead(0);
								mPMDao.insertTable(notice);

								LogUtil.e("pushService", "pushId==>" + pushId.toString());
								text = tpd[1];
								if (text.equals("") || text == null) {
									text = context.getResources().getString(R.string.onlinemsg) + "\n";
								} else {
									text = tpd[1] + "\n";
								}
								text = text + tpd[2];
							} else {
								notice.set_id(tpd[0]);
								notice.setType(tpd[1]);
								notice.setTitle(tpd[2]);
								notice.setContent(tpd[3]);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
								String time = sdf.format(System.currentTimeMillis());
								notice.setTime(time);
								notice.setUserid(mUserName);
								notice.setIsRead(0);
								LogUtil.e("pushService", "pushId==>" + pushId.toString());
								text = tpd[2];
								if (text.equals("") || text == null) {
									text = context.getResources().getString(R.string.onlinemsg) + "\n";
								} else {
									text = tpd[2] + "\n";
								}
								text = text + tpd[2];
								// Messages whose content contains the push_online string are
								// neither stored, broadcast, notified nor acknowledged.
								if (notice.getContent().contains(context.getResources().getString(R.string.push_online))) {
									continue;
								}
								mPMDao.insertTable(notice); //insert into table
							}

							number++;
							// Cancelling the pending timer means a burst of messages yields one
							// notification, built from whichever message last set the shared
							// notice field.
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							timer = new Timer(true);// 开启计时器，显示状态栏通知
							Intent toAty = new Intent();
							toAty.setAction("com.telvovex.posonline.kashangke.view.MyBroadcastReceiver");
							Bundle bd = new Bundle();
							// The same notice object is reused for every message, so receivers get
							// its state at broadcast time.
							bd.putParcelable("PULLSERVICE", notice);
							toAty.putExtras(bd);
							sendBroadcast(toAty);//发送广播
							
							TimerTask timerTask = new TimerTask() {

								@Override
								public void run() {
									if (!notice.getContent().contains(context.getResources().getString(R.string.push_offline))) {// 掉线的通知不显示弹窗
										showNotification();
									}
								}
							};
							timer.schedule(timerTask, 5000);// 延迟5000毫秒执行该任务
							// The acknowledgement is sent only after the message has been stored
							// and the notification scheduled.
							out.write(dataBack(tpd[0]));
							flag = true;
						}
					}

				}

			} else if (temp.length() > 10) {// 通过秘钥验证

				LogUtil.e("pushService-->鉴权码验证", "" + temp);
				// Removes the leading space and the first eight received characters, plus the last
				// two characters of content[0].
				String authCode = content[0].substring(9, content[0].length() - 1 - 1);// 前面有一个空格；鉴权码后可能跟着推送

				// The expected code is MD5 of the user id, the date sent in sendMessage, and the
				// push key.
				if (Md5Utils.encode(mUserId + date + "YOUR_PUSH_KEY").equals(authCode)) {
					LogUtil.e("pushService-->鉴权码验证通过", "鉴权码验证通过");
					isAuthed = true;
					if (content.length > 1) {
						// Runs again on the same bytes, now with isAuthed true, so any pushes that
						// came with the auth code go through the first branch.
						soveData(s, len);// 处理与鉴权码同到的推送
					}
				} else if (!isAuthed) {
					// The next available() call on the closed socket fails, and receiveMsg's
					// handler then reconnects and sends a fresh auth frame.
					socket.close();// 鉴权码不符，不接收该服务器的推送，断开后重连
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the acknowledgement for one push id, with an MD5 of the push key and the next
	 * sequence number.
	 */
	public byte[] dataBack(String tpd) {
		String temp = "168680";
		String temp0 = "";
		int len = mUserId.length();
		for (int i = 0; i < 9 - len; i++) {
			temp0 += "0";
		}
		temp += temp0;
		temp += mUserId;
		String loginKey = "YOUR_PUSH_KEY";// 验证的key
		String pushKey = Md5Utils.encode(loginKey);
		String tmpSequence = "&T" + bao() + "#";
		String content = "*MG200" + temp + "," + "ED" + "," + tpd + "," + pushKey + tmpSequence;
		return content.getBytes();
	}

	// unicode转字符串
	public String unicodeToString(String str) {
		// Group 2 holds the four hex digits and group 1 the whole escape; replace swaps every copy
		// of that escape at once.
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

	public String toHexString(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			buffer.append(toHexString(b[i]));
		}
		return buffer.toString();
	}

	/**
	 * Masking with 0xFF gives the unsigned value, and single digits get a leading zero, e.g. -1
	 * gives "ff" and 10 gives "0a".
	 */
	public String toHexString(byte b) {
		String s = Integer.toHexString(b & 0xFF);
		if (s.length() == 1) {
			return "0" + s;
		} else {
			return s;
		}
	}

	/**
	 * Runs on the Timer thread and reads the shared notice field at fire time rather than when the
	 * timer was set.
	 */
	private void showNotification() {
		NotificationManager mn = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, context.getResources().getString(R.string.jiankong), System.currentTimeMillis());

		// 点击该通知后要自动消失
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.vibrate = new long[] { 0, 100, 200, 300 };// 设置震动时长
		notification.defaults = Notification.DEFAULT_LIGHTS;// 使用默认的呼吸灯效果
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;// 闪光时间，毫秒

		String title = context.getResources().getString(R.string.onlinemsg);

		String content = notice.getContent();
		
		flag = true;

		Intent intent = new Intent(PushService.this.getApplicationContext(), MultiInterfaceBiz.getMainActivityClass());
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// A fixed id of 0 makes each new notification replace the previous one instead of
		// stacking.
		mn.notify(0, new Notification.Builder(this).setTicker(getString(R.string.jiankong)).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher).setDefaults(notification.defaults).setSound(notification.sound).setAutoCancel(true).setLights(Color.BLUE, 5000, 2000).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build());

		// 使吐司只显示一次
		handler.post(new Runnable() {
			public void run() {
				if (isNotice) {
					MyToast.makeText(context.getResources().getString(R.string.newmessage));
					isNotice = false;
				}
			}

		});
		acquireWakeLock();

	}

	/**
	 * 清除所有通知
	 */
	public static void clearNotification() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * 激活手机屏幕
	 */
	@SuppressLint("Wakelock")
	private void acquireWakeLock() {
		// 得到电源管理器对象
		PowerManager pm = (PowerManager) PushService.this.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on; the lock gets a 2000 ms
		// timeout and is released at once, and ON_AFTER_RELEASE keeps the screen lit for a short
		// time after.
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
		mWakeLock.acquire(2000);
		mWakeLock.release();
	}

}
