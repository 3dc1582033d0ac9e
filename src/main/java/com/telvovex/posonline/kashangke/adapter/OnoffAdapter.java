/*
 * Shows device command switches as numbered rows with a description and a checkbox, checked when
 * OrderValue is "1". On a checkbox click, the wanted value goes into the order's NewValue. The
 * checkbox, order and description are then handed to a new DeviceOrderBiz built with the shared
 * HttpUtil, unless DeviceOrderBiz reports a task already running.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.biz.DeviceOrderBiz;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.DeviceOrder;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class OnoffAdapter extends MyBaseAdapter<DeviceOrder> {

	private Context mContext;
	private List<DeviceOrder> mDatas = new ArrayList<DeviceOrder>();
	/**
	 * Supplied by the caller and passed to every DeviceOrderBiz created on a click.
	 */
	private final HttpUtil mHttpUtil;

	public OnoffAdapter(Context context,
			ArrayList<DeviceOrder> deviceOrders, HttpUtil httpUtil) {
		this.mContext = context;
		this.mDatas = deviceOrders;
		this.mHttpUtil = httpUtil;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.item_onoff, null);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.cb_onoff = (CheckBox) convertView
					.findViewById(R.id.cb_onoff);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DeviceOrder order = mDatas.get(position);
		holder.tv_num.setText("" + (position + 1));
		holder.tv_desc.setText(order.Description);
		boolean checked = order.OrderValue.equals("1");
		holder.cb_onoff.setChecked(checked);

		final CheckBox tempCbOnOff = holder.cb_onoff;

		final ViewHolder hold = holder;
		holder.cb_onoff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click has already toggled the box. While another request runs, the box is
				// flipped back and a toast is shown, leaving NewValue unchanged.
				if (DeviceOrderBiz.isRunningAsyncTask) {
					tempCbOnOff.setChecked(!tempCbOnOff.isChecked());
					MyToast.makeText(R.string.oftenperation);
					return;
				}

				// NewValue takes the box's new state, "1" when checked and "0" when not.
				// OrderValue is not changed here.
				if (hold.cb_onoff.isChecked()) {
					order.NewValue = "1";
				} else {
					order.NewValue = "0";
				}
				DeviceOrderBiz biz = new DeviceOrderBiz(mContext, mHttpUtil);
				biz.addRequestListener(hold.cb_onoff, order,
						hold.tv_desc.getText().toString(),
						100);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_num;
		TextView tv_desc;
		CheckBox cb_onoff;
	}
}
