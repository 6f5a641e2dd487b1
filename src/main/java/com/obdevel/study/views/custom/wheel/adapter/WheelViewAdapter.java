package com.obdevel.study.views.custom.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set. You can either create a View manually or inflate it from an XML layout
     * file. When the View is inflated, the parent View (GridView, ListView...) will apply layout parameters defined in the layout file. You can also assign
     * view.setLayoutParams(ViewGroup.LayoutParams) if no parent View is available. Make sure to call
     * View.setLayoutParams(ViewGroup.LayoutParams) only when if no parent is available.
     * 
     * @param index the item index
     * @param convertView the old view to reuse if possible. null if there is no old View available
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel itemView.
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets an empty item view
     * 
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter
     * 
     * @param observer the observer
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer
     * 
     * @param observer the observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
