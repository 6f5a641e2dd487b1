/*
 * A button with three visual states, each set by a method that records the status and applies a
 * text color and background. setStatus dispatches a numeric status to those methods, and
 * clickSwitchStatus toggles between normal and highlighted. Only the two-argument constructor
 * applies the text size and the initial state.
 */
package com.obdevel.study.views.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.obdevel.study.R;
import com.obdevel.study.utils.LogUtil;

public class StateButton extends Button{
	public final static int MUTE=1;
	public final static int NORMAL=2;
	public final static int HIGH_LIGHT=3;
	
	/**
	 * Holds MUTE, NORMAL or HIGH_LIGHT once a state method runs. It stays 0 after the
	 * three-argument constructor, which matches no case in setStatus or clickSwitchStatus.
	 */
	private int status;

	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getDimension returns pixels, hence the pixel unit below, which stops the size being
		// scaled twice.
		float textSize=getResources().getDimension(R.dimen.font_normal);
		LogUtil.log("StateButton", "textsize is "+textSize);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		normal();
	}

	public StateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void mute(){
		status=MUTE;
		setTextColor(Color.GRAY);
		setBackgroundResource(R.drawable.shape_rectangle_gray);
	}
	
	public void normal(){
		status=NORMAL;
		setTextColor(Color.BLACK);
		// Same background as mute; only the text color differs.
		setBackgroundResource(R.drawable.shape_rectangle_gray);
	}
	
	public void highLight(){
		status=HIGH_LIGHT;
		setTextColor(Color.BLACK);
		setBackgroundResource(R.drawable.study_book_detials_archive);
	}

	public int getStatus() {
		return status;
	}
	
	/**
	 * 设置当前状态,会自动更新样式
	 * @param status 状态值，参考{@link #MUTE},{@link #NORMAL},{@link #HIGH_LIGHT}
	 */
	public void setStatus(int status) {
		// An unknown value is still stored, but no style changes.
		this.status = status;
		switch (this.status) {
		case MUTE:
			mute();
			break;
		case NORMAL:
			normal();
			break;
		case HIGH_LIGHT:
			highLight();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 将状态在正常/高亮状态下切换。
	 */
	public void clickSwitchStatus(){
		switch (status) {
		case MUTE:
		// A muted button also goes straight to highlighted.
		case NORMAL:
			highLight();
			break;
		case HIGH_LIGHT:
			normal();
			break;
		default:
			break;
		}
	}
}
