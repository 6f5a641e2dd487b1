package com.obdevel.study.views.home.study.sub;

import static com.obdevel.study.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.R;
import com.obdevel.study.Stand;
import com.obdevel.study.connect.beans.Category;
import com.obdevel.study.views.home.setting.sub.CategorySetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SelectCategoryActivityTest {

	private static SelectCategoryActivity open() {
		SelectCategoryActivity a = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_select_category);
		Stand.waitFor(() -> list.getAdapter() != null);
		return a;
	}

	private static void click(SelectCategoryActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.lv_select_category);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void theRootAndOwnCategoriesAreOfferedAndTheChoiceReturned() {
		JSONObject me = Stand.login("s6pick");
		Store store = Stand.backend().store;
		Store.CustomCategory own = new Store.CustomCategory();
		own.catId = "c" + store.newId();
		own.studyId = me.getJSONObject("study").getString("studyId");
		own.catName = "s6游记";
		store.customCategories.put(own.catId, own);

		SelectCategoryActivity a = open();
		assertEquals("选择分类", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		List<String> expected = new ArrayList<String>();
		expected.add("默认分类");
		for (Store.Node n : store.categories.values())
			if ("1".equals(n.level))
				expected.add(n.name);
		expected.add("书房自定义分类");
		expected.add("s6游记");
		expected.add("添加自定义分类");
		ListView list = (ListView) a.findViewById(R.id.lv_select_category);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_category_name)).getText()
					.toString());
		assertEquals(expected, rows);

		click(a, rows.size() - 1);
		assertEquals(CategorySetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, rows.size() - 2);
		assertTrue(a.isFinishing());
		assertEquals(SelectCategoryActivity.RESULT_CODE_CATEGORY, shadowOf(a).getResultCode());
		assertEquals(own.catId, ((Category) shadowOf(a).getResultIntent().getSerializableExtra("RESULT_CATEGORY")).getCatId());

		SelectCategoryActivity again = open();
		click(again, 1);
		assertEquals("43000000000000000",
				((Category) shadowOf(again).getResultIntent().getSerializableExtra("RESULT_CATEGORY")).getCatId());
	}

	@Test
	public void backOnTheScreenItShowsNoRowsOfTheOldListWhileItReloads() {
		Stand.login("s6pickBack");
		ActivityController<SelectCategoryActivity> c = Robolectric.buildActivity(SelectCategoryActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.lv_select_category);
		Stand.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 3);

		// as from the setup screen: each row the list shows is the row its adapter now holds
		c.pause().stop().restart().start();
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getFirstVisiblePosition() + i;
			assertTrue(position < list.getAdapter().getCount());
			assertEquals(text(list.getAdapter().getView(position, null, list), R.id.tv_category_name),
					text(list.getChildAt(i), R.id.tv_category_name));
		}
		c.resume();
		Stand.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
	}
}
