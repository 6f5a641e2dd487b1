/*
 * Walks the category picker from the top level down to a grandchild. A row without an arrow ends
 * the pick, and a row with one opens ChildCategoryActivity one level deeper, with the level extra
 * counting up from 1. Results are passed up by hand with receiveResult, so the test can check that
 * a leaf chosen two levels down reaches the top screen's caller.
 */
package com.obdevel.study.views.home.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.ChildCategory;
import com.obdevel.study.connect.beans.TopCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TopCategoryActivityTest {

	/**
	 * Waits until the category list has an adapter; before that its rows cannot be read.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		T a = Stand.start(c, intent);
		Stand.waitFor(() -> ((ListView) a.findViewById(R.id.lv_default_category)).getAdapter() != null);
		return a;
	}

	/** The row named name: its arrow shown or not, tapped. */
	private static void tap(Activity a, String name, int arrow) {
		// Builds each row afresh with getView rather than reading the laid-out children, so a row
		// below the screen is found too. The arrow visibility is asserted before the click, and
		// the position doubles as the item id.
		ListView list = (ListView) a.findViewById(R.id.lv_default_category);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_default_category_name)).getText().toString())) {
				assertEquals(name, arrow, row.findViewById(R.id.iv_arrow_icon).getVisibility());
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void aLeafReturnsItsCategoryAndABranchOpensItsChildrenLevelByLevel() {
		Stand.login("s7j");
		TopCategoryActivity top = start(TopCategoryActivity.class, null);
		// The logged-in user sees five top-level categories.
		assertEquals(5, ((ListView) top.findViewById(R.id.lv_default_category)).getAdapter().getCount());
		tap(top, "哲学", View.GONE);
		// A leaf at the top level finishes with result code 65 and the TopCategory itself in the
		// catName extra.
		assertEquals(65, shadowOf(top).getResultCode());
		assertEquals("22000000000000000", ((TopCategory) shadowOf(top).getResultIntent().getSerializableExtra("catName")).getCatId());

		top = start(TopCategoryActivity.class, null);
		tap(top, "艺术", View.VISIBLE);
		Intent toChild = shadowOf(top).getNextStartedActivity();
		assertEquals("23000000000000000", toChild.getStringExtra("catId"));
		assertEquals("1", toChild.getStringExtra("level"));
		ChildCategoryActivity child = start(ChildCategoryActivity.class, toChild);
		tap(child, "书法", View.VISIBLE);
		Intent toGrandchild = shadowOf(child).getNextStartedActivity();
		assertEquals("2", toGrandchild.getStringExtra("level"));
		ChildCategoryActivity grandchild = start(ChildCategoryActivity.class, toGrandchild);
		tap(grandchild, "碑帖", View.GONE);
		// A leaf below the top level finishes with 81 instead.
		assertEquals(81, shadowOf(grandchild).getResultCode());

		// the leaf is relayed up each level with 81
		shadowOf(child).receiveResult(toGrandchild, 81, shadowOf(grandchild).getResultIntent());
		// Once the child screen receives 81 it finishes and passes the grandchild's category on.
		// The top screen does the same, so the ChildCategory arrives with 81 at the top screen's
		// caller.
		ShadowActivity up = shadowOf(child);
		assertTrue(child.isFinishing());
		shadowOf(top).receiveResult(toChild, up.getResultCode(), up.getResultIntent());
		assertTrue(top.isFinishing());
		assertEquals(81, shadowOf(top).getResultCode());
		ChildCategory leaf = (ChildCategory) shadowOf(top).getResultIntent().getSerializableExtra("catName");
		assertEquals("23010100000000000", leaf.getId());
		assertEquals("碑帖", leaf.getName());
	}
}
