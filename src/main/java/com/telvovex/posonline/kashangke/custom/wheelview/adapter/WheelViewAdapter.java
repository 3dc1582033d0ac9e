package com.telvovex.posonline.kashangke.custom.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies wheel items as Views. Registered DataSetObservers are how a wheel is told that the
 * items changed and getItemsCount should be read again.
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
    int getItemsCount();

    /**
     * Get a View that displays an item.
     * @param index the index of item
     * @param convertView
     * @param parent
     * @return the view for item, or null
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View that displays an empty wheel item placed before the first
     * or after the last one.
     * @param convertView
     * @param parent the parent
     * @return the empty item view, or null
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer previously registered with this adapter.
     * @param observer the observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
