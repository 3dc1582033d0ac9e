/*
 * Shows electronic fence entries held as string-keyed maps. Each row shows the fence Name,
 * alarm-mode text from AlarmType, and a type label from FenceType, with the radius added for
 * circular fences. Only the row view is reused; its children are looked up again on every getView
 * call.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;

import java.util.List;
import java.util.Map;

public class ElectroAdapter extends BaseAdapter {
	/**
	 * Maps are read by the keys Name, AlarmType, FenceType and, for circular fences, BRegion. Name
	 * and FenceType must be non-null because toString is called on them.
	 */
	private List<Map<String, Object>> list = null;
	private Context context;
	private LayoutInflater layoutInflater;
	private int pageIdex;

	public ElectroAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.electronicfence_item,
					null);
		}
		Map<String, Object> map = list.get(position);
		Electro electro = new Electro();
		electro.Name = (TextView) convertView.findViewById(R.id.tv_item);
		electro.Address = (TextView) convertView.findViewById(R.id.tv1_item);
		electro.Imei = (TextView) convertView.findViewById(R.id.tv2_item);
		electro.Img = (TextView) convertView.findViewById(R.id.tv3_item);

		// The first text view is hidden but keeps its space; the fence name goes into the second
		// one.
		electro.Name.setVisibility(View.INVISIBLE);
		electro.Address.setText(map.get("Name").toString());

		// These tests match only when the map holds the String "0", "1" or "2".
		if ("0".equals(map.get("AlarmType"))) {
			electro.Imei.setText(context.getResources().getString(
					R.string.out_weilan));
		} else if ("1".equals(map.get("AlarmType"))) {
			electro.Imei.setText(context.getResources().getString(
					R.string.inside_weilan));
		} else if ("2".equals(map.get("AlarmType"))) {
			electro.Imei.setText(context.getResources().getString(
					R.string.in_out_weilan));
		}

		String fenceType = map.get("FenceType").toString();
		String typeStr = "";
		if (fenceType.equals("0")) {
			typeStr = context.getResources().getString(R.string.duo_bian_xing);
		} else if (fenceType.equals("1")) {
			// The radius is the second ';'-separated field of BRegion, cut to a whole number. For
			// example, "x;150.7" gives 150, shown after the circular label on a new line, in
			// meters.
			float bRegion = Float.valueOf(("" + map.get("BRegion"))
					.split(";")[1]);
			int bRegionValue = (int) bRegion;
			typeStr = context.getResources().getString(R.string.circular)
					+ "\n("
					+ context.getResources().getString(R.string.radius_text)
					+ ":" + bRegionValue
					+ context.getResources().getString(R.string.Meter) + ")";
		} else {
			// Any FenceType other than "0" or "1" gets this label.
			typeStr = context.getResources().getString(
					R.string.xinzhen_quyu_weilan);
		}
		electro.Img.setText(typeStr);
		return convertView;
	}

	/**
	 * Only stored for callers; getView never reads it.
	 */
	public int getPageIdex() {
		return pageIdex;
	}

	public void setPageIdex(int pageIdex) {
		this.pageIdex = pageIdex;
	}

	public class Fence {
		int fenceId;
		String Name;
		int FenceType;
		String Region;
		String Remark;
		int CoordType;
		String CreateTime;
		String CreateUser;
		String UpdateTime;
		String UpdateUser;
		int TerCount;
	}

	public class Electro {
		TextView Name;
		TextView Address;
		TextView Imei;
		TextView Img;
	}
}
