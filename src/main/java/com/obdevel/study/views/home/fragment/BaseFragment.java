/*
 * Base fragment giving subclasses a TAG equal to their runtime class's simple name.
 */
package com.obdevel.study.views.home.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
	
	protected String TAG = this.getClass().getSimpleName();
	
}
