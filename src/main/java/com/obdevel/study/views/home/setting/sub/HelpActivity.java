/*
 * Shows a fixed list of common questions as an expandable list, built from string resource ids
 * alone. Nine question ids are paired by index with rows of answer ids, and both arrays go to
 * ExpandableListAdapter.
 */
package com.obdevel.study.views.home.setting.sub;

import android.widget.ExpandableListView;

import com.obdevel.study.R;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.ExpandableListAdapter;

/**
 * 常见问题列表
 *
 */
public class HelpActivity extends BaseNetworkActivity {

	private ExpandableListView elvHelp;
	private ExpandableListAdapter mExpandableListAdapter;

	/** 问题字符串资源id */
	private int[] questionsId = { R.string.help_question_0, R.string.help_question_1,
			R.string.help_question_2, R.string.help_question_3,
			R.string.help_question_4, R.string.help_question_5,
			R.string.help_question_6, R.string.help_question_7,
			R.string.help_question_8 };

	/** 回答字符串资源id */
	private int[][] answersId = { { R.string.help_answer_0 },
			{ R.string.help_answer_1 }, { R.string.help_answer_2 },
			{ R.string.help_answer_3 }, { R.string.help_answer_4 },
			{ R.string.help_answer_5 }, { R.string.help_answer_6 },
			{ R.string.help_answer_7 }, { R.string.help_answer_8 } };

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_common_issues);
		setContentResource(R.layout.content_help);

		// 初始化ExpandableListView
		elvHelp = (ExpandableListView) findViewById(R.id.elv_help);
		// Row i of answersId holds the answers to questionsId[i]; both arrays have nine entries,
		// so adding a question needs a matching answer row.
		mExpandableListAdapter = new ExpandableListAdapter(this,
				questionsId, answersId);
		elvHelp.setAdapter(mExpandableListAdapter);
	}

	/**
	 * Left empty because this screen sends no requests.
	 */
	@Override
	public void onResultOk(String action, Result result) {
	}
}
