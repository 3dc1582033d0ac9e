/*
 * Shows a numbered list of DeviceOrder entries, each row with a description and a button whose tap
 * hands the row to a new DeviceOrderBiz with the code 101. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.biz.DeviceOrderBiz;
import com.telvovex.posonline.kashangke.entity.DeviceOrder;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends MyBaseAdapter<DeviceOrder> {

    private List<DeviceOrder> mDatas = new ArrayList<>();
    private Context mContext;
    private final HttpUtil mHttpUtil;

    /**
     * Keeps the caller's list itself rather than a copy, replacing the empty default. A null list
     * makes getCount throw.
     */
    public OrderAdapter(Context context, ArrayList<DeviceOrder> datas, HttpUtil httpUtil) {
        mContext = context;
        mDatas = datas;
        mHttpUtil = httpUtil;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }



    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // With no recycled row, the layout is inflated and its children are looked up once, then
        // cached in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_order, null);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            holder.btn_order = (Button) view.findViewById(R.id.btn_order);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final DeviceOrder item = mDatas.get(position);
        // Row numbers start at 1, so position 0 shows "1".
        holder.tv_num.setText(position + 1 + "");
        holder.tv_desc.setText(item.Description);
        // The listener is replaced on every bind, so a recycled row always acts on the item it
        // currently shows. It passes the button, the item and the description text as set just
        // above.
        holder.btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeviceOrderBiz(mContext, mHttpUtil).addRequestListener(holder.btn_order,item, holder.tv_desc.getText().toString(), 101);
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView tv_num,tv_desc;
        Button btn_order;
    }
}
