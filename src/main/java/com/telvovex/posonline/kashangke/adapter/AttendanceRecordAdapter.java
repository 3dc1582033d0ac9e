/*
 * Binds a list of attendance records to list rows, one row per record. Each row shows a title and
 * eight pairs of scheduled and actual times. Rows reuse recycled views through a ViewHolder stored
 * as the view tag. A record whose first scheduled time is null shows only its title. Otherwise the
 * detail area is shown, and four of the time groups are shown or hidden depending on their
 * scheduled text.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.entity.AttendanceRecordEntity;

import java.util.ArrayList;
import java.util.List;

public class AttendanceRecordAdapter extends MyBaseAdapter<AttendanceRecordEntity> {

	/**
	 * Replaced by the constructor's list. The adapter keeps that list itself, so later getCount
	 * and getView calls read whatever the caller has put in it.
	 */
	private List<AttendanceRecordEntity> mDatas = new ArrayList<>();
	private Context mContext ;

	/**
	 * datas must not be null, since getCount calls size() on it.
	 */
	public AttendanceRecordAdapter(Context context, ArrayList<AttendanceRecordEntity> datas){
		this.mContext = context ;
		this.mDatas = datas ;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null ;
		// A null convertView means no recycled row is available. A new row is inflated, its child
		// views are looked up once, and they are cached in the tag.
		if (convertView == null){
			holder = new ViewHolder() ;
			convertView = View.inflate(mContext, R.layout.item_attendance_record,null) ;
			holder.ll_all_data = (LinearLayout) convertView.findViewById(R.id.ll_all_data) ;
			holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title) ;
			holder.rl_class_morning_in = (RelativeLayout) convertView.findViewById(R.id.rl_class_morning_in) ;
			holder.rl_class_morning_out = (RelativeLayout) convertView.findViewById(R.id.rl_class_morning_out) ;
			holder.rl_class_night_in = (RelativeLayout) convertView.findViewById(R.id.rl_class_night_in) ;
			holder.rl_class_night_out = (RelativeLayout) convertView.findViewById(R.id.rl_class_night_out) ;

			holder.tv_class_morning_in_should_time = (TextView) convertView.findViewById(R.id.tv_class_morning_in_should_time) ;
			holder.tv_class_morning_out_should_time = (TextView) convertView.findViewById(R.id.tv_class_morning_out_should_time) ;
			holder.tv_class_am_in_should_time = (TextView) convertView.findViewById(R.id.tv_class_am_in_should_time) ;
			holder.tv_class_am_out_should_time = (TextView) convertView.findViewById(R.id.tv_class_am_out_should_time) ;
			holder.tv_class_pm_in_should_time = (TextView) convertView.findViewById(R.id.tv_class_pm_in_should_time) ;
			holder.tv_class_pm_out_should_time = (TextView) convertView.findViewById(R.id.tv_class_pm_out_should_time) ;
			holder.tv_class_night_in_should_time = (TextView) convertView.findViewById(R.id.tv_class_night_in_should_time) ;
			holder.tv_class_night_out_should_time = (TextView) convertView.findViewById(R.id.tv_class_night_out_should_time) ;

			holder.tv_class_morning_in_real_time = (TextView) convertView.findViewById(R.id.tv_class_morning_in_real_time) ;
			holder.tv_class_morning_out_real_time = (TextView) convertView.findViewById(R.id.tv_class_morning_out_real_time) ;
			holder.tv_class_am_in_real_time = (TextView) convertView.findViewById(R.id.tv_class_am_in_real_time) ;
			holder.tv_class_am_out_real_time = (TextView) convertView.findViewById(R.id.tv_class_am_out_real_time) ;
			holder.tv_class_pm_in_real_time = (TextView) convertView.findViewById(R.id.tv_class_pm_in_real_time) ;
			holder.tv_class_pm_out_real_time = (TextView) convertView.findViewById(R.id.tv_class_pm_out_real_time) ;
			holder.tv_class_night_in_real_time = (TextView) convertView.findViewById(R.id.tv_class_night_in_real_time) ;
			holder.tv_class_night_out_real_time = (TextView) convertView.findViewById(R.id.tv_class_night_out_real_time) ;

			convertView.setTag(holder);
		}else {
			// A recycled row already carries its holder, so no findViewById calls are repeated
			// while scrolling.
			holder = (ViewHolder) convertView.getTag();
		}

		AttendanceRecordEntity attendanceRecordEntity = mDatas.get(position);
		// getShouldTime1 decides the layout: non-null shows all details, and null collapses the
		// row to its title.
		if (attendanceRecordEntity.getShouldTime1() != null){
			// Set explicitly because a recycled row may have had its details hidden by an earlier
			// record.
			holder.ll_all_data.setVisibility(View.VISIBLE);
			holder.tv_item_title.setText(attendanceRecordEntity.getTitle());
			holder.tv_class_morning_in_should_time.setText(attendanceRecordEntity.getShouldTime1());
			holder.tv_class_morning_out_should_time.setText(attendanceRecordEntity.getShouldTime2());
			holder.tv_class_am_in_should_time.setText(attendanceRecordEntity.getShouldTime3());
			holder.tv_class_am_out_should_time.setText(attendanceRecordEntity.getShouldTime4());
			holder.tv_class_pm_in_should_time.setText(attendanceRecordEntity.getShouldTime5());
			holder.tv_class_pm_out_should_time.setText(attendanceRecordEntity.getShouldTime6());
			holder.tv_class_night_in_should_time.setText(attendanceRecordEntity.getShouldTime7());
			holder.tv_class_night_out_should_time.setText(attendanceRecordEntity.getShouldTime8());

			holder.tv_class_morning_in_real_time.setText(attendanceRecordEntity.getRealTime1());
			holder.tv_class_morning_out_real_time.setText(attendanceRecordEntity.getRealTime2());
			holder.tv_class_am_in_real_time.setText(attendanceRecordEntity.getRealTime3());
			holder.tv_class_am_out_real_time.setText(attendanceRecordEntity.getRealTime4());
			holder.tv_class_pm_in_real_time.setText(attendanceRecordEntity.getRealTime5());
			holder.tv_class_pm_out_real_time.setText(attendanceRecordEntity.getRealTime6());
			holder.tv_class_night_in_real_time.setText(attendanceRecordEntity.getRealTime7());
			holder.tv_class_night_out_real_time.setText(attendanceRecordEntity.getRealTime8());

			// A group is hidden only when its scheduled text reads exactly "null"; any other text,
			// including empty, keeps it visible. Visibility is set in both branches so a recycled
			// row never keeps a previous record's state.
			if (!holder.tv_class_morning_in_should_time.getText().toString().equals("null") ){
				holder.rl_class_morning_in.setVisibility(View.VISIBLE);
			}else {
				holder.rl_class_morning_in.setVisibility(View.GONE);
			}
			if (!holder.tv_class_morning_out_should_time.getText().toString().equals("null")){
				holder.rl_class_morning_out.setVisibility(View.VISIBLE);
			}else {
				holder.rl_class_morning_out.setVisibility(View.GONE);
			}
			// Only the morning and night in/out containers are toggled; the am and pm time views
			// keep whatever visibility the layout gives them.
			if (!holder.tv_class_night_in_should_time.getText().toString().equals("null")){
				holder.rl_class_night_in.setVisibility(View.VISIBLE);
			}else {
				holder.rl_class_night_in.setVisibility(View.GONE);
			}
			if (!holder.tv_class_night_out_should_time.getText().toString().equals("null")){
				holder.rl_class_night_out.setVisibility(View.VISIBLE);
			}else {
				holder.rl_class_night_out.setVisibility(View.GONE);
			}
		}else {
			// Without details, only the title is updated. The time views keep the text of the
			// record that last used this row, hidden under the collapsed ll_all_data.
			holder.tv_item_title.setText(attendanceRecordEntity.getTitle());
			holder.ll_all_data.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so each lookup happens once per inflated row, not on every
	 * getView call.
	 */
	private class ViewHolder{
		private TextView tv_class_morning_in_should_time ;//早班上午到应到时刻
		private TextView tv_class_morning_out_should_time ;//早班上午离开时刻
		private TextView tv_class_am_in_should_time ;//早班下午到应到时刻
		private TextView tv_class_am_out_should_time ;//早班下午离开时刻
		private TextView tv_class_pm_in_should_time ;//暮班上午到应到时刻
		private TextView tv_class_pm_out_should_time ;//暮班上午离开时刻
		private TextView tv_class_night_in_should_time ;//暮班下午到应到时刻
		private TextView tv_class_night_out_should_time ;//暮班下午离开时刻
		private TextView tv_class_morning_in_real_time ;//早班上午到时刻
		private TextView tv_class_morning_out_real_time ;//早班上午离开时刻
		private TextView tv_class_am_in_real_time ;//早班下午到时刻
		private TextView tv_class_am_out_real_time ;//早班下午离开时刻
		private TextView tv_class_pm_in_real_time ;//暮班上午到时刻
		private TextView tv_class_pm_out_real_time ;//暮班上午离开时刻
		private TextView tv_class_night_in_real_time ;//幕班下午到时刻
		private TextView tv_class_night_out_real_time ;//幕班下午离开时刻

		private TextView tv_item_title ;
		private LinearLayout ll_all_data ;

		/**
		 * Containers for the morning and night slots, whose visibility getView changes per record.
		 */
		private RelativeLayout rl_class_morning_in ;
		private RelativeLayout rl_class_morning_out ;

		private RelativeLayout rl_class_night_in ;
		private RelativeLayout rl_class_night_out ;
	}

}
