/*
 * Shows a book introduction taken from the launching Intent, under the title passed in the TITLE
 * extra.
 */
package com.obdevel.study.views.home.study.sub;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.utils.LogUtil;
import com.obdevel.study.views.BaseActivity;

public class BookIntroActivity extends BaseActivity {
	private static final String TAG = "BookIntroActivity";
	
	@Override
	protected void initViews() {
		setContentResource(R.layout.content_book_intro);
		String title = getIntent().getStringExtra("TITLE");
		setTitleText(title);
		String bookIntro = getIntent().getStringExtra("INTENT_BOOK_INTRO");
		LogUtil.log(TAG, bookIntro);
		TextView tvBookIntro = (TextView) findViewById(R.id.tv_book_intro);
		// Html.fromHtml(...).toString() drops the markup and keeps plain text. A missing or empty
		// intro shows the placeholder joined with the title instead.
		if(bookIntro != null && !bookIntro.equals("")) {
			tvBookIntro.setText(Html.fromHtml(bookIntro).toString());
		} else {
			tvBookIntro.setText("暂无" + title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
