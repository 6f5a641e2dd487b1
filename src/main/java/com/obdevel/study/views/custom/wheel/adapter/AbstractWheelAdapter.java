package com.obdevel.study.views.custom.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the wheel adapters: no empty item; their data does not change once shown, so no observer is kept.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// No view for empty rows. WheelView itself skips indexes outside 0..count-1.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
