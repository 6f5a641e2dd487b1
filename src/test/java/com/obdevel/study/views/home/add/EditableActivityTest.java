/*
 * Drives EditableActivity under Robolectric. Each screen is built from an intent carrying a title
 * and the current text. The test then checks that both the confirm button and the back key finish
 * the screen with RESULT_OK and the edited text in the content extra.
 */
package com.obdevel.study.views.home.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obdevel.study.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditableActivityTest {

	/**
	 * Builds a fresh activity through setup(), so it is created, started and resumed before any
	 * view is read.
	 */
	private static EditableActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditableActivity.class)
				.putExtra("title_string", "书话书评").putExtra("current_content", "旧的书评");
		return Robolectric.buildActivity(EditableActivity.class, intent).setup().get();
	}

	private static void assertReturned(Activity a, String content) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(content, shadowOf(a).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void opensWithTitleAndTextAndReturnsTheTrimmedText() {
		EditableActivity a = open();
		TextView content = (TextView) a.findViewById(R.id.et_content);
		assertEquals("书话书评", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("旧的书评", content.getText().toString());
		// Leading spaces and the trailing newline must be gone from the returned text, leaving
		// only 一部好书.
		content.setText("  一部好书 \n");
		a.findViewById(R.id.bt_1).performClick();
		assertReturned(a, "一部好书");

		// the back key returns the text as well
		a = open();
		a.onBackPressed();
		assertReturned(a, "旧的书评");
	}
}
