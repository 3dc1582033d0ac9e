/*
 * Lists Family contacts by relation and phone number, and a details button on each row opens a
 * dialog showing the contact's details text. Every bind overwrites that text with one string
 * resource, so every dialog shows the same hint. Only the last row shows the bottom section. Rows
 * are recycled through a ViewHolder in the view's tag.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.entity.Family;

import java.util.List;

public class StudentCardCallMePhoneAdapter extends MyBaseAdapter<Family> {

    private List<Family> mDatas;
    private Context mContext;

    /**
     * The list is kept as given, so it must be non-null before getCount is first called.
     */
    public StudentCardCallMePhoneAdapter(Context context, List<Family> datas){
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }



    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_call_me, null);
            holder.tv_people_name = (TextView) view.findViewById(R.id.tv_people_name);
            holder.tv_people_number = (TextView) view.findViewById(R.id.tv_people_number);
            holder.ib_details = (ImageButton) view.findViewById(R.id.ib_details);
            holder.ll_item_bottom = (LinearLayout) view.findViewById(R.id.ll_item_bottom);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Family content = mDatas.get(position);
        // This changes the Family object itself on every bind, not just the view, so anything else
        // reading getDetails sees the resource string after the row has been shown.
        content.setDetails(mContext.getResources().getString(R.string.dial_back_text_hint));
        holder.tv_people_name.setText(content.getFamily_relation());
        holder.tv_people_number.setText(content.getFamily_phoneNum());
        holder.ib_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built from mContext, so that context has to be one that can show
                // dialogs.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(content.getDetails());
                builder.show();
            }
        });
        // Both branches are needed because a reused view may have shown the footer as the last row
        // before. For example, with 3 contacts only position 2 shows it.
        if(position == getCount() - 1){
            holder.ll_item_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.ll_item_bottom.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        TextView tv_people_name,tv_people_number;
        ImageButton ib_details;
        LinearLayout ll_item_bottom;
    }
}
