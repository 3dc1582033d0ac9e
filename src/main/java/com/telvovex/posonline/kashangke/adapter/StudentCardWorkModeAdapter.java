/*
 * Shows a list of work modes, where each entry is a list of strings holding the mode text, the
 * hint and a flag. A row whose flag is "1" gets the highlight background and white text; every
 * other row gets a white background with black and grey text. A tap on a row forwards its position
 * to the listener set with setOnItemClickListener. Rows are recycled through a ViewHolder in the
 * view's tag.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.entity.DeviceOrder;

import java.util.ArrayList;
import java.util.List;

public class StudentCardWorkModeAdapter
        
        extends MyBaseAdapter<DeviceOrder> {

    /**
     * Each inner list must hold at least three entries (text, hint, flag), or getView throws
     * IndexOutOfBoundsException.
     */
    private List<ArrayList<String>> mDatas = new ArrayList<ArrayList<String>>();
    private Context mContext;
    private onItemWorkModeClickListener mListener;

    /**
     * The outer list is kept as given, so changes made by the caller show after a data-set
     * refresh.
     */
    public StudentCardWorkModeAdapter(Context context, ArrayList<ArrayList<String>> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }



    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // With no recycled view, the layout is inflated and its children are cached in the tag for
        // later binds.
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_work_mode, null);
            holder.tv_mode_text = (TextView) view.findViewById(R.id.tv_mode_text);
            holder.tv_mode_hint = (TextView) view.findViewById(R.id.tv_mode_hint);
            holder.rl_mode_choose_item = (RelativeLayout) view.findViewById(R.id.rl_mode_choose_item);
            holder.ll_item_bottom = (LinearLayout) view.findViewById(R.id.ll_item_bottom);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ArrayList<String> content = mDatas.get(position);
        holder.tv_mode_text.setText(content.get(0));
        holder.tv_mode_hint.setText(content.get(1));
        // Only the exact string "1" counts as selected; "true", " 1" or any other value takes the
        // unselected colours.
        if(content.get(2).equals("1")){
            holder.rl_mode_choose_item.setBackgroundColor(0xff4da300);
            holder.tv_mode_text.setTextColor(Color.WHITE);
            holder.tv_mode_hint.setTextColor(Color.WHITE);
        }else {
            holder.rl_mode_choose_item.setBackgroundColor(Color.WHITE);
            holder.tv_mode_text.setTextColor(Color.BLACK);
            holder.tv_mode_hint.setTextColor(mContext.getResources().getColor(R.color.graw_background));
        }
        if(position == getCount() - 1){
            holder.ll_item_bottom.setVisibility(View.VISIBLE);
        }
        // The listener is read when the tap happens, not at bind time, so one set after the list
        // is drawn still gets clicks; with none set, a tap does nothing.
        holder.rl_mode_choose_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onItemClick(position);
                }
            }
        });
        return view;
    }

    /**
     * Replaces any earlier listener. Passing null turns the forwarding off.
     */
    public void setOnItemClickListener(onItemWorkModeClickListener listener) {
        mListener = listener;
    }

    /**
     * Callback for a tapped mode row; it receives the adapter position, which starts at 0.
     */
    public interface onItemWorkModeClickListener {
        void onItemClick(int position);
    }

    private class ViewHolder {
        TextView tv_mode_text,tv_mode_hint;
        RelativeLayout rl_mode_choose_item;
        LinearLayout ll_item_bottom;
    }
}
