/*
 * Builds a settings row by inflating a fixed layout into this RelativeLayout and filling its title
 * and arrow from custom XML attributes. Callers then change the title or the right-hand content
 * text through the setters, and read the content back as a string. Each constructor funnels into
 * the three-argument one, so all attribute handling happens there.
 */
package com.obdevel.study.views.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevel.study.R;

public class SettingItemView extends RelativeLayout{
	private TextView titleTextView,contentTextView;
	private ImageView arrowImage;
	
	
	public SettingItemView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public SettingItemView(Context context) {
		this(context,null);
	}
	
	public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		/*从自定义属性文件中获取配置*/
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);

		// With no attrs, as from the one-argument constructor, the title is null and the arrow
		// default of true applies.
		String title = ta.getString(R.styleable.SettingItemView_title);
		boolean showArrows =ta.getBoolean(R.styleable.SettingItemView_isArrowVisible,true);
	
		/*
		 * 将自定义View的布局文件添加进来,并且 添加到相应的布局之中attachToRoot true
		 * 父View必须是RelativeLayout
		 */
		LayoutInflater.from(context).inflate(R.layout.view_setting_item,this,true);
		// These lookups only succeed because the inflate above attached the layout's children to
		// this view.
		titleTextView=(TextView) findViewById(R.id.tv_setting_title);
		contentTextView=(TextView) findViewById(R.id.tv_setting_content);
		arrowImage=(ImageView)findViewById(R.id.iv_arrow);
		titleTextView.setText(title);
		
		if(!showArrows){
			// INVISIBLE rather than GONE keeps the arrow's space in the row.
			arrowImage.setVisibility(View.INVISIBLE);
		}
		// Recycled only after both attributes are read; the TypedArray must not be used
		// afterwards.
		ta.recycle();
	}

	public void setTitle(String content){
		titleTextView.setText(content);
	}
	
	public void setContent(String content){
		contentTextView.setText(content);
	}
	
	public String getContent(){
		return contentTextView.getText().toString();
	}
}
