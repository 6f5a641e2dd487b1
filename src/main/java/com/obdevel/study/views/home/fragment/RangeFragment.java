/*
 * Shows a two-tab panel that switches between a study list and a fan list for an area, and lets
 * the user pick the area in another activity. The view is inflated first. Then onActivityCreated
 * adds both child fragments to the container and simulates a click on the study tab, so onClick
 * shows one child and hides the other. The picked area comes back through onActivityResult, which
 * relabels the area view and passes the area id to both children. On detach, the child fragment
 * manager field is cleared by reflection.
 */
package com.obdevel.study.views.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevel.study.R;
import com.obdevel.study.connect.beans.Area;
import com.obdevel.study.views.home.setting.sub.TopAreaActivity;

import java.lang.reflect.Field;

public class RangeFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Request code for the area picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST = 10;
    private TextView tvStudy;
    private TextView tvFan;
    private TextView tvArea;

    private FragmentManager fragmentManager;

    private Fragment currentFragment;
    private AreaStudyFragment areaStudyFragment;
    private AreaFanFragment areaFanFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_range, container, false);
        tvStudy = (TextView) view.findViewById(R.id.study);
        tvFan = (TextView) view.findViewById(R.id.fan);
        tvArea = (TextView) view.findViewById(R.id.area);

        // All three views send their clicks to onClick, which tells them apart by view id. The
        // study and fan views double as tab labels whose colour marks the selection, and the area
        // view shows the chosen area's name.
        view.findViewById(R.id.study).setOnClickListener(this);
        view.findViewById(R.id.fan).setOnClickListener(this);
        view.findViewById(R.id.area).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // New children are made on each call, so the fields always point at the pair added below,
        // not at any restored instances.
        areaStudyFragment = new AreaStudyFragment();
        areaFanFragment = new AreaFanFragment();

        // The child manager scopes these fragments to this fragment, so they follow its lifecycle
        // rather than the activity's.
        fragmentManager = getChildFragmentManager();

        // Both children are added once per view and are only shown or hidden afterwards, so each
        // keeps its state when the tabs switch. Children left from an earlier view (restored, or
        // kept while on the back stack) are removed, so they can't stay visible beside the new
        // pair.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null)
            for (Fragment child : fragmentManager.getFragments())
                if (child != null)
                    transaction.remove(child);
        transaction.add(R.id.container, areaStudyFragment);
        transaction.add(R.id.container, areaFanFragment);
        transaction.commit();

        // Selects the study tab at start. The show/hide transaction it commits is queued after the
        // add above, so it runs once both children are in the container.
        tvStudy.performClick();
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.study:
                // The study case paints the study label red and the fan label black, then shows
                // the study child and hides the fan child in one transaction; the fan case mirrors
                // it.
                RangeFragment.this.currentFragment = areaStudyFragment;
                // The selected tab is red.
                tvFan.setTextColor(Color.BLACK);
                tvStudy.setTextColor(Color.RED);
                FragmentTransaction transaction = RangeFragment.this.fragmentManager.beginTransaction();
                transaction.show(RangeFragment.this.areaStudyFragment);
                transaction.hide(RangeFragment.this.areaFanFragment);
                transaction.commit();
                break;
            case R.id.fan:
                RangeFragment.this.currentFragment = areaFanFragment;
                RangeFragment.this.tvFan.setTextColor(Color.RED);
                RangeFragment.this.tvStudy.setTextColor(Color.BLACK);
                FragmentTransaction transaction2 = RangeFragment.this.fragmentManager.beginTransaction();
                transaction2.show(RangeFragment.this.areaFanFragment);
                transaction2.hide(RangeFragment.this.areaStudyFragment);
                transaction2.commit();
                break;
            // Opens the picker for a result; nothing on this screen changes until onActivityResult
            // runs.
            case R.id.area:
                Intent intent = new Intent(getActivity(), TopAreaActivity.class);
                startActivityForResult(intent, REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent counts, whatever the result code, as long as the request code
        // matches. The intent must carry an Area under "area"; its name labels the area view and
        // its id goes to the fan child first, then the study child.
        if (requestCode == REQUEST && data != null)
        {
            Area area = (Area) data.getSerializableExtra("area");
            tvArea.setText(area.getName());
            areaFanFragment.onAreaChanged(area.getId());
            areaStudyFragment.onAreaChanged(area.getId());
        }
    }

    /**
     * Declares the area callback; the shown code calls onAreaChanged directly on the two children.
     */
    interface onAreaChangedListener
    {
        void onAreaChanged(String id);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            // After the normal detach, sets the support Fragment's private mChildFragmentManager
            // field to null through reflection. If the field is missing or can't be written, the
            // checked exception is rethrown unchecked, so the detach fails with an error rather
            // than carrying on.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }
}
