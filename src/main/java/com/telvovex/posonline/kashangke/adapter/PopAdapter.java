/*
 * Lists saved account names, each with a "×" label that removes that account from the list and
 * from AccountDao storage, then redraws. Rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.telvovex.posonline.kashangke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.MyBaseAdapter;
import com.telvovex.posonline.kashangke.dao.acount.AccountDao;

import java.util.ArrayList;

public class PopAdapter extends MyBaseAdapter<String> {

    private ArrayList<String> mDatas = new ArrayList<>();
    private Context mContext;

    /**
     * The list is shared with the caller, so a delete here also removes the entry from the
     * caller's list.
     */
    public PopAdapter(Context context, ArrayList<String> datas) {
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
            view = View.inflate(mContext, R.layout.item_pop, null);
            holder.tv_account = (TextView) view.findViewById(R.id.tv_account);
            holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final String account = mDatas.get(position);
        holder.tv_account.setText(account);
        holder.tv_delete.setText("×");
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toDeleteAccount = holder.tv_account.getText().toString();
                // The account captured at bind time is checked against the text the row shows, so
                // the delete only runs when the two still match.
                if(account.equals(toDeleteAccount)) {
                    // remove(Object) drops only the first equal entry, so a duplicate name stays
                    // in the list.
                    mDatas.remove(toDeleteAccount);
                    new AccountDao(mContext).delete(toDeleteAccount);
                    // Without this refresh, the removed row would stay on screen and getCount
                    // would disagree with what is drawn.
                    PopAdapter.this.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView tv_account,tv_delete;
    }
}
