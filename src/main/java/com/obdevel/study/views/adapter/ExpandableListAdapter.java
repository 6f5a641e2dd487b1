package com.obdevel.study.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdevel.study.R;

/**
 * 常见问题列表的适配器：组为问题，子项为回答，都以字符串资源id给出。
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/** 问题字符串资源id */
	private int[] questionIds;
	/** 回答字符串资源id，answerIds[i]是第i个问题的回答 */
	private int[][] answerIds;

	public ExpandableListAdapter(Context context, int[] questionIds, int[][] answerIds) {
		this.mContext = context;
		this.questionIds = questionIds;
		this.answerIds = answerIds;
	}

	@Override
	public int getGroupCount() {
		return questionIds.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return answerIds[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mContext.getString(questionIds[groupPosition]);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mContext.getString(answerIds[groupPosition][childPosition]);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_help_question_content, null);
		}
		TextView tvQuestion = (TextView) convertView.findViewById(R.id.tv_question);
		tvQuestion.setText(questionIds[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_help_answer_content, null);
		}
		TextView tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);
		tvAnswer.setText(answerIds[groupPosition][childPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
