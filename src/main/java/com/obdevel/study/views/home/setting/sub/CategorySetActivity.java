/*
 * Manages the current study's custom categories. onCreate fetches them, the title's add button
 * opens a name dialog that posts a new category, and in edit mode a tap on a row posts that row's
 * deletion. Every request reuses the inherited params map and TAG, and each answers through
 * onResultOk, which branches on the action string to update list and adapter. The list and adapter
 * exist only after the fetch has answered, so the edit toggle and adds depend on that first
 * response. Pending requests are cancelled by TAG in onDestroy.
 */
package com.obdevel.study.views.home.setting.sub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.request.GetRequest;
import com.obdevel.study.connect.request.PostRequest;
import com.obdevel.study.connect.results.CategoryResult;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.connect.results.WuCategoryResult;
import com.obdevel.study.utils.Utils;
import com.obdevel.study.views.BaseNetworkActivity;
import com.obdevel.study.views.adapter.CategoryAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategorySetActivity extends BaseNetworkActivity implements
		AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	private static final String TAG = "CategorySetActivity";
	private ListView lvCategory;
	private CategoryAdapter mAdapter;
	private PostRequest mDeleteCategoryRequest;
	private GetRequest mFetchCategoryRequest;
	/**
	 * Rows shown by mAdapter. It is null until the fetch answers, then edited in place by adds and
	 * deletes so that notifyDataSetChanged reflects them.
	 */
	private ArrayList<WuCategoryResult> list;
	/**
	 * Category whose delete request was sent last. When the delete succeeds, onResultOk removes
	 * this object from the list.
	 */
	private WuCategoryResult deleteCategory;
	private View editLayout;
	private TextView btEdit;
	private TextView btAdd;
	private String token;
	private String studyId;
	/**
	 * Value passed to setVisible on every row at the next toggle, then flipped. It starts true,
	 * like buttonStateEditable, so the two flags flip in step.
	 */
	private boolean itemStateEditable = true;
	/**
	 * True while the edit button offers to enter edit mode. Each press of that button flips it.
	 */
	private boolean buttonStateEditable = true;
	private boolean editMode = false;
	private EditText etDialogContent;
	/**
	 * The add dialog now on screen. A new one is created for each add click, and onResultOk
	 * dismisses it after a successful add.
	 */
	private AlertDialog dialog;
	private String catName;
	private PostRequest mAddCategoryRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		token = Utils.getToken(this);
		studyId = Utils.getStudyId(this);
		// These two keys identify the user and study for every request this screen sends.
		params.put("token", token);
		params.put("studyId", studyId);
		mFetchCategoryRequest = new GetRequest("FETCH_CUSTOM_CATEGORY", params,
				this);
		// Tagging with TAG lets onDestroy cancel the fetch if the screen closes before it answers.
		// The wait dialog shown next is closed in onResultOk.
		mRequestQueue.add(mFetchCategoryRequest).setTag(TAG);
		Utils.showWaitDialog(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initViews() {
		setTitleTextResource(R.string.title_book_category_manager);
		setContentResource(R.layout.content_category_set);
		initTitle();
		lvCategory = (ListView) findViewById(R.id.lv_custom_category);
		lvCategory.setOnItemClickListener(this);
	}

	private void initTitle() {
		// Clears the inherited right-hand title area before adding the edit and add buttons.
		// Clicks on both buttons land in onClick(View).
		right.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		editLayout = View.inflate(this, R.layout.content_category_title, null);
		btEdit = (TextView) editLayout.findViewById(R.id.bt_1);
		btAdd = (TextView) editLayout.findViewById(R.id.bt_2);
		btEdit.setVisibility(View.VISIBLE);
		btAdd.setVisibility(View.VISIBLE);
		btEdit.setText("编辑");
		btAdd.setText("添加");
		right.addView(editLayout, params);
		btEdit.setOnClickListener(this);
		btAdd.setOnClickListener(this);
	}

	@Override
	public void onResultOk(String action, Result result) {
		// Closes the wait dialog opened by whichever request answered, before branching on its
		// action.
		Utils.disMissWaitDialog();
		if (action.equals("FETCH_CUSTOM_CATEGORY")) {
			CategoryResult res = (CategoryResult) result;
			list = res.getCustom();
			mAdapter = new CategoryAdapter(this, list, mImageLoader);
			lvCategory.setAdapter(mAdapter);
		} else if (action.equals("ADD_CUSTOM_CATEGORY")) {
			WuCategoryResult category = (WuCategoryResult) result;
			// The server's answer is the new category, which is appended at the end of the list.
			list.add(category);
			mAdapter.notifyDataSetChanged();
			dialog.dismiss();
			Utils.shortToast(this, "添加成功");
		} else if (action.equals("DELETE_CUSTOM_CATEGORY")) {
			list.remove(deleteCategory);
			mAdapter.notifyDataSetChanged();
			Utils.shortToast(this, "删除成功");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// in edit mode a click on an item deletes that category
		if (editMode) {
			// position indexes list directly, because the adapter is built on the same list.
			deleteCategory = list.get(position);
			params.put("token", token);
			params.put("studyId", studyId);
			params.put("catId", deleteCategory.getCatId());
			mDeleteCategoryRequest = new PostRequest("DELETE_CUSTOM_CATEGORY",
					params, this);
			mRequestQueue.add(mDeleteCategoryRequest).setTag(TAG);
			Utils.showWaitDialog(this, "正在删除，请稍等...");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_1:
			// Flips the button text and editMode first, then the rows' visibility, so one press
			// moves both into or out of edit mode.
			setButtonStateEditable();
			setItemStateEditable();
			break;
		case R.id.bt_2:
			// A new view is inflated per dialog, so etDialogContent always points at the field of
			// the dialog now on screen.
			View dialogContent = View.inflate(this, R.layout.view_dialog_content, null);
			etDialogContent = (EditText) dialogContent.findViewById(R.id.et_category_name);
			dialog = createDialog(dialogContent);
			dialog.show();
			break;
		default:
			break;
		}
	}

	private void setButtonStateEditable() {
		if (buttonStateEditable) {
			btEdit.setText("完成");
		} else {
			btEdit.setText("编辑");
			lvCategory.setClickable(false);
			lvCategory.setFocusable(false);
		}
		// editMode takes the value before the flip: the first click turns edit mode on, the
		// second turns it off.
		editMode = buttonStateEditable;
		buttonStateEditable = buttonStateEditable ? false : true;
	}

	private void setItemStateEditable() {
		// With no categories there is nothing to mark, but the item flag still flips so it stays in
		// step with the button flag.
		if (list == null || list.size() == 0) {
			itemStateEditable = itemStateEditable ? false : true;
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setVisible(itemStateEditable);
		}
		mAdapter.notifyDataSetChanged();
		itemStateEditable = itemStateEditable ? false : true;
	}

	private AlertDialog createDialog(View dialogContent) {
		return new AlertDialog.Builder(this)
				.setTitle("添加分类").setView(dialogContent)
				.setPositiveButton("确定", this)
				.setNegativeButton("取消", this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The name is trimmed before validation, so a name made only of spaces counts as
			// empty.
			catName = etDialogContent.getText().toString().trim();
			if (validateCateName(catName)) {
				sendAddCategoryRequest();
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private boolean validateCateName(String name) {
		// The checks run in order and only the first failure is toasted. For example, "ab#" passes
		// the length check (1.5, rounded up to 2) and then fails the character check.
		boolean valid = false;
		if (TextUtils.isEmpty(name)) {
			Utils.shortToast(this, "请输入分类名");
		} else if (this.getStringLength(name) > 14) {
			Utils.shortToast(this, "分类名长度应小于14个中文字符");
		} else if (this.containsSpecialChar(name)) {
			Utils.shortToast(this, "分类名只能有中英文，数字组成，请重新输入");
		} else {
			valid = true;
		}
		return valid;
	}

	private boolean containsSpecialChar(String name) {
		// Accepts only ASCII letters, digits and CJK ideographs U+4E00 to U+9FA5, so the method
		// returns true when the name holds anything else.
		String regEx = "^[A-Za-z\\d\\u4E00-\\u9FA5]+$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(name);
		return !m.matches();
	}

	private void sendAddCategoryRequest() {
		params.put("token", token);
		params.put("studyId", studyId);
		params.put("catName", catName);
		mAddCategoryRequest = new PostRequest("ADD_CUSTOM_CATEGORY",
				params, this);
		mRequestQueue.add(mAddCategoryRequest).setTag(TAG);
		Utils.showWaitDialog(this, "正在处理，请稍等...");
	}

	// a Chinese character counts as 1, any other character as 0.5
	private int getStringLength(String value) {
		// Worked example: "ab中" is 0.5+0.5+1 = 2, and "abc" is 1.5, rounded up to 2. The limit of
		// 14 therefore allows 14 Chinese characters or 28 others, while a 29th Latin letter gives
		// 14.5, rounded to 15, which is rejected.
		double valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		for (int i = 0; i < value.length(); i++) {
			// Steps one UTF-16 unit at a time, so a character outside the Basic Multilingual Plane
			// counts as two halves.
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 1;
			} else {
				valueLength += 0.5;
			}
		}

		return (int) Math.ceil(valueLength);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request still queued under TAG, so no callback reaches this finished
		// screen.
		mRequestQueue.cancelAll(TAG);
	}
}
