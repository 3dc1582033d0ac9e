/*
 * Binds a list of Device entries to sliding list rows. getView fills each row with a status icon
 * and colour, the name, an alarm flag, shortened coordinates, battery, satellite counts, a signal
 * bar and the last command time. It also wires three buttons. The follow and address buttons both
 * run AttentionAsyncTask, which calls the server through the shared mHttpUtil off the UI thread
 * and then updates a text view in the row, plus the Device's follow flag. The unbind button asks
 * for confirmation and then runs MyAsyncTask, whose server message is shown as a toast.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.custom.slidelistview.SlideBaseAdapter;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.HttpResult;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdapter extends SlideBaseAdapter {
	/**
	 * The constructor replaces this empty default with the caller's list itself, not a copy, so
	 * changes the caller makes to that list appear on the next redraw.
	 */
	private List<Device> mDatas = new ArrayList<Device>();
	private Context mContext;
	// 关注
	private static final int ATTENTION = 0;
	// 地址解析
	private static final int PARSEADDR = 1;
	/**
	 * Signal images run from weakest to strongest. With six entries the step in getView is 33 / 5
	 * = 6 in integer math, and the clamped top rate 33 gives index 5, the last slot.
	 */
	private int[] signalRes = new int[] { R.drawable.device_signal0,
			R.drawable.device_signal1, R.drawable.device_signal2,
			R.drawable.device_signal3, R.drawable.device_signal4,
			R.drawable.device_signal5 };

	// 监听是否个关注、未关注
	private OnIsClickListen mListener;

	/**
	 * The HttpUtil is built from the application context rather than the passed context, and every
	 * request task started by this adapter shares it.
	 */
	public DeviceAdapter(Context context, List<Device> datas) {
		super(context);
		mContext = context;
		mDatas = datas;
		mHttpUtil = new HttpUtil(mContext.getApplicationContext());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: children are looked up once, and the ViewHolder is stored as the tag
		// so later calls skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createConvertView(position);

			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.iv_alarm = (ImageView) convertView
					.findViewById(R.id.iv_alarm);
			holder.tv_tername = (TextView) convertView
					.findViewById(R.id.tv_tername);
			holder.tv_terstatu = (TextView) convertView
					.findViewById(R.id.tv_terstatu);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.iv_power = (ImageView) convertView
					.findViewById(R.id.iv_power);
			holder.tv_power = (TextView) convertView
					.findViewById(R.id.tv_power);
			holder.tv_sitellite = (TextView) convertView
					.findViewById(R.id.tv_sitellite);
			holder.tv_beidou = (TextView) convertView
					.findViewById(R.id.tv_beidou);
			holder.iv_signal = (ImageView) convertView
					.findViewById(R.id.iv_signal);
			holder.tv_signal = (TextView) convertView
					.findViewById(R.id.tv_signal);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_attention = (TextView) convertView
					.findViewById(R.id.tv_attention);
			holder.tv_parseaddr = (TextView) convertView
					.findViewById(R.id.tv_parseaddr);
			holder.tv_un_bind = (TextView) convertView
					.findViewById(R.id.tv_un_bind);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final for the listeners below. Each call sets fresh listeners, so a recycled
		// row's buttons always act on the item bound now.
		final Device device = mDatas.get(position);

		final ViewHolder hold = holder;

		// 设备状态
		String termColor = null;
		// Status codes: 0 gets green and the moving icon, 1 and 2 share blue and the stop icon, 3
		// gets grey and the offline icon, 4 gets light grey and the unused icon. termColor is then
		// applied to the status text.
		if (device.getTerUseStatuse() == 0) {
			termColor = "#23a505";
			hold.tv_type.setBackgroundResource(R.drawable.baidumap_device_icon_moving);
		} else if (device.getTerUseStatuse() == 1) {
			termColor = "#10a1fe";
			hold.tv_type.setBackgroundResource(R.drawable.baidumap_device_icon_stop);
		} else if (device.getTerUseStatuse() == 2) {
			termColor = "#10a1fe";
			hold.tv_type.setBackgroundResource(R.drawable.baidumap_device_icon_stop);
		} else if (device.getTerUseStatuse() == 3) {
			termColor = "#919191";
			hold.tv_type.setBackgroundResource(R.drawable.baidumap_device_icon_offline);
		} else if (device.getTerUseStatuse() == 4) {
			termColor = "#c4c2c2";
			hold.tv_type.setBackgroundResource(R.drawable.baidumap_device_icon_un_use);
		}
		// 设备名称
		hold.tv_tername.setText(device.getTerName());

		// 设备状态
		hold.tv_terstatu.setTextColor(Color.parseColor(termColor));
		hold.tv_terstatu.setText(device.getRunStatusName());

		// 设备报警
		if (device.isAlarm() == false) {
			hold.iv_alarm.setVisibility(View.GONE);
		} else {
			hold.iv_alarm.setVisibility(View.VISIBLE);
		}

		// 经纬度
		String lat = ("" + device.getLat()).length() > 10 ? (device.getLat()
				+ "").substring(0, 10) : device.getLat() + "";
		// Coordinates are cut as text, not rounded. A value printing as 22.54312345678 keeps its
		// first ten characters, 22.5431234, and shorter values are shown whole.
		String lon = ("" + device.getLon()).length() > 10 ? (device.getLon()
				+ "").substring(0, 10) : device.getLon() + "";

		// Shown as longitude then latitude. The address button later overwrites this same view
		// with the resolved address.
		hold.tv_address.setText(mContext.getResources().getString(
				R.string.longitude_text)
				+ lon
				+ "  "
				+ mContext.getResources().getString(R.string.latitude_text)
				+ lat);

		// 电量
		if (device.getPowerRate() < 20) {
			// Battery icons are chosen by upper bound. For example, 45 is below 60 and gets
			// device_power2, while 99 and 100 both get device_power6.
			hold.iv_power.setImageResource(R.drawable.device_power0);
		} else if (device.getPowerRate() < 40) {
			hold.iv_power.setImageResource(R.drawable.device_power1);
		} else if (device.getPowerRate() < 60) {
			hold.iv_power.setImageResource(R.drawable.device_power2);
		} else if (device.getPowerRate() < 80) {
			hold.iv_power.setImageResource(R.drawable.device_power4);
		} else if (device.getPowerRate() < 99) {
			hold.iv_power.setImageResource(R.drawable.device_power5);
		} else if (device.getPowerRate() <= 100) {
			hold.iv_power.setImageResource(R.drawable.device_power6);
		}
		hold.tv_power.setText(device.getPowerRate() + "%");

		// GPS
		hold.tv_sitellite.setText(device.getGpsRate() + "");

		// 北斗
		hold.tv_beidou.setText(device.getDipperRate() + "");

		// 信号
		float gsmRate = Float.valueOf(device.getGsmRate());
		// Clamping to 33 keeps the bar index within signalRes and caps the percentage at 100.
		if (gsmRate > 33) {
			gsmRate = 33;
		}
		int step = 33 / (signalRes.length - 1);
		// Example: a rate of 20 gives 20 / 6 = 3.33, cast to index 3, and the text (int)(20 / 33 *
		// 100) = 60%.
		int stepIndex = (int) (gsmRate / step);
		hold.iv_signal.setImageResource(signalRes[stepIndex]);
		hold.tv_signal.setText((int) (gsmRate / 33 * 100) + "%");

		// 时间
		SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// getLastCmdDt is read as epoch milliseconds and formatted in the device's default time
		// zone.
		hold.tv_time.setText(dd.format(new Date(device.getLastCmdDt())));
		// 是否关注
		if (device.getFollow() == 0) {
			// Follow 0 means not followed, so the button offers to follow; any other value offers
			// to unfollow.
			hold.tv_attention.setText(R.string.attention);
		} else {
			hold.tv_attention.setText(R.string.disattention);
		}
		hold.tv_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the button itself so the task can flip its label once the server
				// confirms.
				new AttentionAsyncTask(device, hold.tv_attention, ATTENTION)
						.execute();
				// The listener is told at click time, before the request finishes and whether or
				// not it succeeds.
				if (mListener != null) {
					mListener.isClick(true);
				}
			}
		});

		// 地址解析
		hold.tv_parseaddr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the coordinate view, not the button, so the resolved address replaces the
				// longitude/latitude line.
				new AttentionAsyncTask(device, hold.tv_address, PARSEADDR)
						.execute();
				if (mListener != null) {
					mListener.isClick(true);
				}
			}
		});

		hold.tv_un_bind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unbinding starts only after the user confirms; Cancel just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(R.string.confirm_un_bind_text);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new MyAsyncTask(1, device).execute();
							}
						});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_type;
		ImageView iv_alarm;
		TextView tv_tername;
		TextView tv_terstatu;
		TextView tv_address;
		ImageView iv_power;
		TextView tv_power;
		TextView tv_sitellite;
		TextView tv_beidou;
		ImageView iv_signal;
		TextView tv_signal;
		TextView tv_time;
		TextView tv_attention;
		TextView tv_parseaddr;
		TextView tv_un_bind;
	}

	// 接口,判断外面是否点击了关注或是否关注
	public interface OnIsClickListen {
		/**
		 * Receives true when the follow or address button is pressed, and false after an unbind
		 * reply has been shown.
		 */
		void isClick(boolean isTrue);
	}

	/**
	 * Only one listener is kept; a later call replaces it, and passing null stops notifications.
	 */
	public void setOnIsClickListener(OnIsClickListen listener) {
		mListener = listener;
	}

	/**
	 * Runs one of two requests, chosen by mType, and writes the outcome into mTv on the UI thread.
	 * Each instance is created and executed once per click.
	 */
	private class AttentionAsyncTask extends AsyncTask<String, String, String> {
		private Device mDevice;
		private TextView mTv;
		private int mType;
		private LoadingDialog mDialog;

		public AttentionAsyncTask(Device device, TextView tv, int type) {
			this.mDevice = device;
			this.mTv = tv;
			this.mType = type;
		}

		@Override
		protected void onPreExecute() {
			new NetworkUtil().checkNetworkState(mContext);
			if (mDialog == null)
				mDialog = new LoadingDialog(mContext);
			// The loading dialog stays up until onPostExecute dismisses it, whatever the result.
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			if (mType == ATTENTION) {// 关注或取消关注
				JSONObject param = new JSONObject();
				try {
					param.put("terId", mDevice.getTerId());
					param.put("account", MyApplication.userName);
					// The password is sent as its MD5 encoding together with the account name.
					param.put("password", Md5Utils.encode(MyApplication.passWord));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The endpoint follows the current state: followed (1) sends the delete request,
				// and any other value sends the post request. The flag itself only flips in
				// onPostExecute.
				if (mDevice.getFollow() == 1) {
					// 取消关注
					response = mHttpUtil.executeVolley("post",
							"userattent/delete", param);
				} else {
					// 关注
					response = mHttpUtil.executeVolley("post",
							"userattent/post", param);
				}
			} else if (mType == PARSEADDR) {
				// 地址解析
				String siApiUrl = "geocoder/getaddrbyculture?lat="
						+ mDevice.getLatGps() + "&lng=" + mDevice.getLonGps()
						+ "&poiCount=2&key=YOUR_API_KEY";
				// The address lookup is a GET with the query in the path and no body. It uses the
				// GPS coordinates, not the lat/lon shown in the row.
				response = mHttpUtil.executeVolley("get", siApiUrl, null);
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog.dismiss();
			// A null response is reported as a lost connection, for both request types.
			if (result == null) {
				MyToast.makeText(mContext.getResources().getString(
						R.string.disconnectnet));
			} else {
				if (mType == ATTENTION) {
					// 关注
					HttpResult httpResult = new Gson().fromJson(result,
							HttpResult.class);
					// On success the label and the Device's follow flag switch together, so the
					// next click sends the opposite request. On failure both stay unchanged.
					if (httpResult.getIsSuccess()) {
						if (mDevice.getFollow() == 0) {
							mTv.setText(R.string.disattention);
							mDevice.setFollow(1);
						} else {
							mTv.setText(R.string.attention);
							mDevice.setFollow(0);
						}
						MyToast.makeText(mContext.getResources().getString(
								R.string.success));
					} else {
						MyToast.makeText(mContext.getResources().getString(
								R.string.failed));
					}
				} else if (mType == PARSEADDR) {
					// The first and last characters of the raw response are dropped. For example,
					// the text "abc" wrapped in quotes becomes abc after the address label.
					mTv.setText(mContext.getResources().getString(
							R.string.address_text)
							+ result.substring(1, result.length() - 1));
				}
			}
		}
	}

	/**
	 * Set in the constructor and used by both task classes from their background threads.
	 */
	public HttpUtil mHttpUtil;

	/**
	 * Sends the unbind request. doInBackground returns the parsed HttpResult, or null when type is
	 * not 1 or when building, sending or parsing throws.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, Object> {
		private int type;
		private Device device;

		public MyAsyncTask(int type, Device device) {
			this.type = type;
			this.device = device;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				if (type == 1) {
					JSONObject param = new JSONObject();
					param.put("terId", device.getTerId());
					param.put("isDelHist", "0");
					param.put("account", MyApplication.userName);
					param.put("password", Md5Utils.encode(MyApplication.passWord));
					String res = mHttpUtil.executeVolley("post",
							"/ter/RemoveBind", param);
					HttpResult httpResult = new Gson().fromJson(res,
							HttpResult.class);
					return httpResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result shows nothing. Otherwise the server message is shown and the listener
			// gets false, without checking whether the unbind succeeded.
			if (result != null) {
				try {
					MyToast.makeText(((HttpResult) result).getMsg());
					if (mListener != null) {
						mListener.isClick(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int getRightBackViewId(int position) {
		// Every row gets the same right-side back layout.
		return R.layout.row_right_back_view;
	}

	@Override
	public int getLeftBackViewId(int position) {
		return 0;
	}

	@Override
	public int getFrontViewId(int position) {
		return R.layout.item_device;
	}
}
