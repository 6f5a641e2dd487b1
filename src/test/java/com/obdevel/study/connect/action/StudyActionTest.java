package com.obdevel.study.connect.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdevel.study.connect.results.AreaResult;
import com.obdevel.study.connect.results.QueryCategoryResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.TopCategoryResult;
import com.obdevel.study.connect.results.UserInfoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyActionTest {

	private final StudyAction action = StudyAction.getInstance();

	@Test
	public void resolvesActionsToTheirUrlAndResultClass() {
		assertEquals("c=user&a=login", action.getUrl(StudyAction.LOGIN));
		assertEquals(UserInfoResult.class, action.getResultType(StudyAction.LOGIN));
		assertEquals(AreaResult.class, action.getResultType(StudyAction.CITY_REQUEST));
		assertEquals(Result.class, action.getResultType(StudyAction.CLOSE_SHOP));
		// two actions on one endpoint keep their own result classes
		assertEquals(action.getUrl(StudyAction.FETCH_TOP_CATEGORY), action.getUrl(StudyAction.QUERY_ROOT_CATEGORY));
		assertEquals(TopCategoryResult.class, action.getResultType(StudyAction.FETCH_TOP_CATEGORY));
		assertEquals(QueryCategoryResult.class, action.getResultType(StudyAction.QUERY_ROOT_CATEGORY));
		assertEquals("normalImg", action.getImageForm(StudyAction.ARCHIVE));
		assertNull(action.getUrl("NO_SUCH_ACTION"));
	}

	@Test
	public void fullUrlFollowsTheHostSetting() {
		String host = System.getProperty("study.host", "http://den.booktrade.example");
		String port = System.getProperty("study.port", "80");
		assertEquals(host + ":" + port + "/index.php?c=study&a=listByArc", action.getFullUrl(StudyAction.ARCHIVE));
	}
}
