package com.obdevel.study.views.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdevel.study.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListAdapterTest {

	/** Groups show the questions, children the answers of their own question. */
	@Test
	public void groupsShowQuestionsAndChildrenTheirAnswers() {
		Context context = RuntimeEnvironment.getApplication();
		ExpandableListAdapter adapter = new ExpandableListAdapter(context,
				new int[] { R.string.title_about, R.string.title_retrieve_password },
				new int[][] { { R.string.app_name }, { R.string.back, R.string.title_obdevel_service_protocol } });

		assertEquals(2, adapter.getGroupCount());
		assertEquals(2, adapter.getChildrenCount(1));
		View group = adapter.getGroupView(1, false, null, null);
		assertEquals(context.getString(R.string.title_retrieve_password),
				((TextView) group.findViewById(R.id.tv_question)).getText().toString());
		View child = adapter.getChildView(1, 1, true, null, null);
		assertEquals(context.getString(R.string.title_obdevel_service_protocol),
				((TextView) child.findViewById(R.id.tv_answer)).getText().toString());
		child = adapter.getChildView(0, 0, true, child, null);
		assertEquals(context.getString(R.string.app_name),
				((TextView) child.findViewById(R.id.tv_answer)).getText().toString());
	}
}
