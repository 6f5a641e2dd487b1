/*
 * Lets the user rename their study by posting the trimmed name from the text field, together with
 * the saved token and study id, as a MANAGER_STUDY_NAME request. A wait dialog stays up until the
 * response arrives, and a status of 1 closes the screen.
 */
package com.obdevel.study.views.home.setting.sub;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdevel.study.R;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;

public class StudyNameModifyActivity extends BaseNetworkActivity {

	/**
	 * Every request queued here carries this tag, so onDestroy can cancel them as a group.
	 */
	private static final String TAG = StudyNameModifyActivity.class.getSimpleName();
	
	private EditText mStudyName;
	private Button mCommit;
	private PostRequest mManagerStudyNameRequest;
	
	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_study_name_manager);
		setContentResource(R.layout.content_study_name_modify);
		mStudyName = (EditText) findViewById(R.id.et_study_name);
		mCommit = (Button) findViewById(R.id.bt_study_name_commit);
		mCommit.setOnClickListener(this);
	}
	
	@Override
	public void onResultOk(String action, Result result) {
		// The dialog opened in onClick is dismissed whatever the status is, but the screen closes
		// only when the status is 1; any other status leaves it open.
		Utils.disMissWaitDialog();
		if (result.getStatus() == 1) {
			Utils.shortToast(this, "修改成功");
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_study_name_commit:
			String token = Utils.getToken(this);
			String studyId = Utils.getStudyId(this);
			// Trimming makes a name made only of spaces count as empty, so it goes to the else
			// branch and its prompt.
			String studyName = mStudyName.getText().toString().trim();
			if (!"".equals(studyName)&&studyName!=null) {
				// These keys go into the inherited params map, so a second tap overwrites the
				// values from the first tap.
				params.put("token", token);
				params.put("studyId", studyId);
				params.put("studyName", studyName);
				mManagerStudyNameRequest = new PostRequest("MANAGER_STUDY_NAME", params, this);
				mRequestQueue.add(mManagerStudyNameRequest).setTag(TAG);
				Utils.showWaitDialog(this);
			} else {
				Utils.shortToast(this, "请输入书房名");
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests still pending under TAG are dropped once the screen is destroyed.
		mRequestQueue.cancelAll(TAG);
	}
}
