/*
 * Shows the attention screen as three fragments (friends, fans, range) placed in one container and
 * switched by the header tabs. `initViews` creates each fragment once and then clicks the
 * attention tab, which shows the friends fragment. Each tab tap highlights its label and calls
 * `showFragment`, which replaces the container's content with the reused fragment instance.
 */
package com.obdevel.study.views.home.attention;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.results.Result;
import com.obdevel.study.views.BaseTabActivity;
import com.obdevel.study.views.home.fragment.FanFragment;
import com.obdevel.study.views.home.fragment.FriendFragment;
import com.obdevel.study.views.home.fragment.RangeFragment;

import java.util.ArrayList;
import java.util.List;

public class CopyOfAttentionActivity extends BaseTabActivity {


	private TextView titleAttention;
	private TextView titleFans;
	private TextView titleRange;
	private FragmentManager supportFragmentManager;
	private FanFragment fanFragment;
	private FriendFragment friendFragment;
	private RangeFragment rangeFragment;
	private ArrayList<Fragment> fragments;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isTab = getIntent().getBooleanExtra("INTENT_IS_TAB", true);
		setTab(isTab);
	}

	@Override
	protected void initViews() {
		title.removeAllViews();
		View.inflate(getApplicationContext(), R.layout.title_new_attention, title);
		setContentResource(R.layout.content_new_attention);

		titleAttention = (TextView) findViewById(R.id.title_attention);
		titleFans = (TextView) findViewById(R.id.title_fans);
		titleRange = (TextView) findViewById(R.id.title_range);

		titleAttention.setOnClickListener(this);
		titleFans.setOnClickListener(this);
		titleRange.setOnClickListener(this);

		fanFragment = new FanFragment();
		friendFragment = new FriendFragment();
		rangeFragment = new RangeFragment();
		
		// The list holds fans, friends, range in that order, which is the order `addFragment`
		// would add them.
		fragments = new ArrayList<Fragment>();
		fragments.add(fanFragment);
		fragments.add(friendFragment);
		fragments.add(rangeFragment);
		
		supportFragmentManager = getSupportFragmentManager();

		// Must run after `supportFragmentManager` is set. It goes through `onClick`, so the screen
		// opens with the attention label highlighted and the friends fragment shown.
		titleAttention.performClick();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_attention:
			
			titleAttention.setBackgroundResource(R.drawable.title_1_selected);
			titleFans.setBackgroundResource(R.drawable.title_2);
			titleRange.setBackgroundResource(R.drawable.title_3);
			
			showFragment(friendFragment);
			break;
		case R.id.title_fans:
			
			titleAttention.setBackgroundResource(R.drawable.title_1);
			titleFans.setBackgroundResource(R.drawable.title_2_selected);
			titleRange.setBackgroundResource(R.drawable.title_3);
			
			showFragment(fanFragment);
			break;
		case R.id.title_range:
			
			titleAttention.setBackgroundResource(R.drawable.title_1);
			titleFans.setBackgroundResource(R.drawable.title_2);
			titleRange.setBackgroundResource(R.drawable.title_3_selected);
			
			showFragment(rangeFragment);
			break;
		default:
			break;
		}
	}
	
	/**
	 * `replace` removes whatever fragment is in `R.id.container` and adds this one. `commit`
	 * schedules the change rather than applying it at once.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}
	
	/**
	 * Adds every fragment in the list to the same container in one transaction, in list order.
	 * That transaction cannot be added to the back stack.
	 */
	private void addFragment(List<Fragment> fragments ) {
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		transaction.disallowAddToBackStack();
		for (Fragment fragment: fragments) {
			transaction.add(R.id.container, fragment);
		}
		transaction.commit();
	}

	/**
	 * Replies are ignored here.
	 */
	@Override
	public void onResultOk(String action, Result result) {
		
	}


}
