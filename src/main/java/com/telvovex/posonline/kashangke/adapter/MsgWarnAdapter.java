/*
 * Lists message alert types with a number, text, unread count and an on/off checkbox. mKeys holds
 * the codes of the switched-on types. It is filled once from the items' isOpen flags at
 * construction, then updated on each checkbox click together with the item's isOpen value. Callers
 * read the current selection through getKeys.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.entity.MsgWarn;

import java.util.ArrayList;

public class MsgWarnAdapter extends MyBaseAdapter<MsgWarn> {
	private ArrayList<MsgWarn> mDatas = new ArrayList<MsgWarn>();
	private Context mContext;
	private boolean mIsShow;
	/**
	 * Codes of types whose isOpen is 1. The contains checks on click never add a code twice.
	 */
	private ArrayList<String> mKeys = new ArrayList<String>();

	public MsgWarnAdapter(Context context, ArrayList<MsgWarn> datas,
			boolean isShow) {
		this.mContext = context;
		this.mDatas = datas;
		this.mIsShow = isShow;
		initKeys();
	}

	private void initKeys() {
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).getIsOpen() == 1) {
				mKeys.add(mDatas.get(i).getCode());
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so later clicks change what the caller holds.
	 */
	public ArrayList<String> getKeys() {
		return mKeys;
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

			convertView = View.inflate(mContext, R.layout.item_msgtype, null);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_msgCount = (TextView) convertView.findViewById(R.id.tv_msgcount);
			holder.cb_onoff = (CheckBox) convertView
					.findViewById(R.id.cb_onoff);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MsgWarn warn = mDatas.get(position);
		// Rows are numbered from 1.
		holder.tv_num.setText("" + (position + 1));
		holder.tv_msg.setText(warn.getText());
		holder.tv_msgCount.setText(warn.getCount());
		// The count is hidden when empty or exactly "0", so only nonzero counts appear.
		if(!TextUtils.isEmpty(holder.tv_msgCount.getText()) && !holder.tv_msgCount.getText().equals("0")){
			holder.tv_msgCount.setVisibility(View.VISIBLE);
		} else {
			holder.tv_msgCount.setVisibility(View.GONE);
		}
		
		if (mIsShow) {
			holder.cb_onoff.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the checkbox but keeps its space, so rows line up either way.
			holder.cb_onoff.setVisibility(View.INVISIBLE);
		}
		if (warn.getIsOpen() == 0) {
			holder.cb_onoff.setChecked(false);
		} else {
			holder.cb_onoff.setChecked(true);
		}

		final ViewHolder hold = holder;
		holder.cb_onoff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the click listener runs, the checkbox has already toggled, so isChecked
				// gives the new state.
				warn.setIsOpen(hold.cb_onoff.isChecked() ? 1 : 0);
				if (hold.cb_onoff.isChecked()) {
					if (!mKeys.contains(warn.getCode())) {
						mKeys.add(warn.getCode());
					}
				} else {
					if (mKeys.contains(warn.getCode())) {
						// remove(Object) deletes the first entry equal to this code.
						mKeys.remove(warn.getCode());
					}
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_num;
		TextView tv_msg;
		TextView tv_msgCount;
		CheckBox cb_onoff;
	}
}
