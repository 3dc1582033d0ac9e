package com.telvovex.posonline.kashangke.base;

import android.widget.BaseAdapter;

/**
 * 列表适配器的基类：子类自己保存数据，只需实现 getCount 和 getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    /**
     * 数据由子类保存，这里不取数据
     */
    @Override
    public T getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
