/*
 * Binds notice entries to list rows. Each row shows the notice content, with an icon and text
 * colour marking it as read or unread. Rows reuse recycled views through a ViewHolder kept in the
 * view tag.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.entity.NoticeType;

import java.util.ArrayList;
import java.util.List;

public class DetailsAdapter extends MyBaseAdapter<NoticeType> {

	private List<NoticeType> mDatas = new ArrayList<>();
	private Context mContext ;

	public DetailsAdapter(Context context, ArrayList<NoticeType> datas){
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
		if (convertView == null){
			holder = new ViewHolder() ;
			convertView = View.inflate(mContext, R.layout.item_msg,null) ;
			holder.tv_pushDesc = (TextView) convertView.findViewById(R.id.tv_pushdesc) ;
			holder.iv_pushIcon = (ImageView) convertView.findViewById(R.id.iv_pushIcon) ;
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoticeType type = mDatas.get(position);
		// Only an isRead value of 1 counts as read; any other value gets the unread icon and
		// colour. Both branches set the icon and the colour so a recycled row never keeps another
		// notice's state.
		if (type.getIsRead() == 1){
			holder.iv_pushIcon.setImageResource(R.drawable.read);
			holder.tv_pushDesc.setTextColor(mContext.getResources().getColor(R.color.text_read));
		}else {
			holder.iv_pushIcon.setImageResource(R.drawable.unread);
			holder.tv_pushDesc.setTextColor(mContext.getResources().getColor(R.color.text_unread));
		}
		holder.tv_pushDesc.setText(type.getContent());
		return convertView;
	}

	private class ViewHolder{
		TextView tv_pushDesc ;
		ImageView iv_pushIcon ;
	}

}
