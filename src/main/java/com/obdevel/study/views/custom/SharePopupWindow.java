/*
 * Shows a share panel as a popup: a grid of icon-and-label cells built from parallel arrays, plus
 * a cancel button that dismisses it. The constructor stores the context first and then calls the
 * overridden setContentView. That method inflates the panel, wires both listeners, fills the grid
 * through a SimpleAdapter and hands the result to PopupWindow. Picking a grid cell has no effect.
 */
package com.obdevel.study.views.custom;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.obdevel.study.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Button btnCancel;
	/* 要使用GridView的控件名称必须为gv_share */
	private GridView gvShare;
	private final int[] images = { R.drawable.obdevel_logo, R.drawable.obdevel_logo, R.drawable.obdevel_logo,
			R.drawable.obdevel_logo, R.drawable.obdevel_logo, R.drawable.obdevel_logo };
	private final String[] texts = { "新浪微博", "微信", "微信朋友圈", "QQ空间", "豆瓣", "短信" };
	/**
	 * Keys shared by getData and the SimpleAdapter: the value under froms[0] is bound to tos[0]
	 * (the image view) and froms[1] to tos[1] (the text view).
	 */
	private final String[] froms = { "image", "text" };
	private final int[] tos = { R.id.iv_share, R.id.tv_share };
	private final Context context;
	
	
	public SharePopupWindow(Context context) {
		// Unlike the no-argument one, this base constructor does not call setContentView, which
		// needs the fields; the panel is built below once they are set.
		super(context);
		this.context = context;
		// The override ignores its argument, so null is enough here.
		setContentView(null);
	}
	
	@Override
	public void setContentView(View contentView) {
		// Whatever view is passed is replaced by a freshly inflated panel, so callers cannot
		// supply their own content through this method.
		contentView = View.inflate(context, R.layout.popupwindow_share, null);
		gvShare = (GridView) contentView.findViewById(R.id.gv_share);
		gvShare.setOnItemClickListener(this);
		btnCancel=(Button) contentView.findViewById(R.id.btn_cancle);
		btnCancel.setOnClickListener(this);
		// Each call builds a new adapter from getData, so the grid reflects the arrays.
		SimpleAdapter adapter = new SimpleAdapter(context, getData(), R.layout.item_share, froms, tos);
		gvShare.setAdapter(adapter);
		super.setContentView(contentView);
	}


	/** 获取图片和文字列表 */
	private List<HashMap<String, Object>> getData() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Iterates over images, so texts needs at least as many entries. With six of each this
		// yields six maps such as {image: images[0], text: texts[0]}.
		for (int i = 0, length = images.length; i < length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(froms[0], images[i]);
			map.put(froms[1], texts[i]);
			list.add(map);
		}
		return list;
	}
	
	
	/**
	 * GridView的item监听
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No position has a case, so every cell click falls through to default.
		switch (position) {
		default:
			break;
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			// The cancel button is the only control inside the panel that closes it.
			dismiss();
			break;

		default:
			break;
		}
	}


}
