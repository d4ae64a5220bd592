/*
 * Shows a report screen with two custom-styled tabs, blood pressure and medicine, each paired with
 * a page in a ReportViewPager backed by two child fragments. onCreateView finds the tab layout and
 * pager. onViewCreated then restores the child fragments from saved state or creates them, adds
 * the tabs, builds the adapter from the tab count and trims the outer tab padding, in that order.
 * Tab clicks, resume and becoming visible all go through selectTab, which restyles every tab and
 * moves the pager.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.ui.BaseFragment;
import app.bloodpressure.BloodPressureReportFragment;
import app.bloodpressure.MedicineReportFragment;
import kr.lorrolin.aftercare.common.widgets.ReportViewPager;
import kr.lorrolin.efilcarem.doctoranswer.R;
import logging.Logger;

public class ReportTabsFragment extends BaseFragment {

	/**
	 * Each value is stored as the tag of its tab's custom view, in tab order.
	 */
	public enum CubeType {
		BLOOD_PRESSURE,
        MEDICINE
	}

	private TabLayout tabLayout;
	private ReportViewPager viewPager;
	private ReportPagerAdapter adapter;
	private BloodPressureReportFragment bloodPressureFragment;
	private MedicineReportFragment medicineFragment;
	/**
	 * Inflated custom tab views in the order they were added to tabLayout.
	 */
	private ArrayList<View> cubeViews = new ArrayList<>();

	/**
	 * The listener is registered before any tab exists, so TabLayout's automatic selection of the
	 * first added tab already calls selectTab(0) while only one tab exists.
	 */
	private void setupTabs() {

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				selectTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// Parallel arrays: index i gives the icon, title and type of tab i; addCubes iterates by
		// images.length, so the other two must be at least as long.
		addCubes(new Integer[] {R.drawable.today_icon13, R.drawable.today_icon01 },
				new String[] { getString(R.string.report_blood_pressure_title), getString(R.string.report_medicine_title)},
                new CubeType[] {CubeType.BLOOD_PRESSURE, CubeType.MEDICINE });
	}

	private void setupViewPager() {
		// getTabCount() is 2 here only because setupTabs ran first in onViewCreated.
		adapter = new ReportPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), bloodPressureFragment, medicineFragment);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(0);

	}

	private void addCubes(Integer[] images, String[] names, CubeType[] types) {

		for (int i = 0; i < images.length; i++) {

			// Inflated without a parent, so TabLayout supplies the layout params when the view
			// becomes a custom tab view.
			View cubeViewItem = getLayoutInflater().inflate(R.layout.report_cube_layout,
					null);

			cubeViewItem.findViewById(R.id.cube_img).setBackgroundResource(
					images[i]);
			((TextView) cubeViewItem.findViewById(R.id.cube_name))
					.setText(names[i]);
			cubeViewItem.setTag(types[i]);

			tabLayout.addTab(tabLayout.newTab().setCustomView(cubeViewItem));
			cubeViews.add(cubeViewItem);
		}

	}

	/**
	 * Overwrites only the left and right margins, unboxing both values.
	 */
	private void setMargins(ViewGroup.MarginLayoutParams layoutParams,
			Integer leftMargin, Integer rightMargin) {
		layoutParams.leftMargin = leftMargin
				.intValue();
		layoutParams.rightMargin = rightMargin
				.intValue();
	}

	/**
	 * Child 0 of TabLayout is its strip with one view per tab; with a single tab, the second pass
	 * resets that view's left margin to 0 and leaves only the 13dp right margin.
	 */
	private void adjustTabPadding(TabLayout tabLayout) {
		// remove default left/right padding and spacing; the outer tabs get a 13dp margin
		View view = tabLayout.getChildAt(0);

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;

			int tabCount = viewGroup.getChildCount();
			View view2 = viewGroup.getChildAt(0);
			// Zero minimum width and horizontal padding let the tab width follow its custom view.
			view2.setMinimumWidth(0);
			view2.setPadding(0, view2.getPaddingTop(), 0,
					view2.getPaddingBottom());
			if (view2.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				// 13dp is truncated to whole pixels, e.g. 26 px at density 2.0.
				setMargins(
						(ViewGroup.MarginLayoutParams) view2.getLayoutParams(),
						new Integer((int) dpToPx(
								Float.valueOf(13.0F),
								requireContext())), new Integer(0));
			}
			view2 = viewGroup.getChildAt(tabCount - 1);
			view2.setMinimumWidth(0);
			view2.setPadding(0, view2.getPaddingTop(), 0,
					view2.getPaddingBottom());
			if (view2.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				setMargins(
						(ViewGroup.MarginLayoutParams) view2.getLayoutParams(),
						new Integer(0), new Integer((int) dpToPx(
								Float.valueOf(13.0F),
								requireContext())));
			}

			// Re-lays out the tabs so the changed padding and margins take effect.
			tabLayout.requestLayout();
		}
	}

	/**
	 * applyDimension multiplies by the display density, e.g. 13 dp at density 3.0 gives 39.0 px.
	 */
	private float dpToPx(Float displayPx, Context context) {

		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				displayPx.floatValue(), context.getResources()
						.getDisplayMetrics());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// putFragment only accepts fragments attached to this manager, hence the isAdded checks.
		if (bloodPressureFragment.isAdded()) {
			getChildFragmentManager().putFragment(outState, "subBloodPressureFragment", bloodPressureFragment);
		}
        if (medicineFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, "subMedicineFragment", medicineFragment);
        }

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Reuses the fragments the manager recreated, under the same keys used when saving, so the
		// adapter does not get duplicate instances.
		if (savedInstanceState != null) {
            bloodPressureFragment = (BloodPressureReportFragment) getChildFragmentManager()
                    .getFragment(savedInstanceState, "subBloodPressureFragment");
            medicineFragment = (MedicineReportFragment) getChildFragmentManager()
                    .getFragment(savedInstanceState, "subMedicineFragment");

		} else {

            bloodPressureFragment = new BloodPressureReportFragment();
            medicineFragment = new MedicineReportFragment();

		}
		// Tabs must exist before the adapter reads their count and before their padding is
		// adjusted.
		setupTabs();
		setupViewPager();
		adjustTabPadding(tabLayout);
	}

	/**
	 * When called from the tab listener the tab is already selected, so select() only reports a
	 * reselect, whose callback is empty, and does not recurse.
	 */
	public void selectTab(int pos) {
		tabLayout.getTabAt(pos).select();

		// Resets every tab to plain grey text and unchecked background and icon before
		// highlighting the chosen one.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			((TextView) tab.getCustomView().findViewById(R.id.cube_name)).setTypeface(Typeface.DEFAULT);
			((TextView) tab.getCustomView().findViewById(R.id.cube_name)).setTextColor(Color.parseColor("#616161"));
			((CheckedTextView) tab.getCustomView().findViewById(R.id.cube_outer_layout)).setChecked(false);
			((CheckedTextView) tab.getCustomView().findViewById(R.id.cube_img)).setChecked(false);

		}
		Logger.log("index: %d", pos);
		TabLayout.Tab tab = tabLayout.getTabAt(pos);
		((TextView) tab.getCustomView().findViewById(R.id.cube_name)).setTypeface(Typeface.DEFAULT_BOLD);
		((TextView) tab.getCustomView().findViewById(R.id.cube_name)).setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
		((CheckedTextView) tab.getCustomView().findViewById(R.id.cube_outer_layout)).setChecked(true);
		((CheckedTextView) tab.getCustomView().findViewById(R.id.cube_img)).setChecked(true);

		// Keeps the pager page in step with the highlighted tab.
		viewPager.setCurrentItem(pos);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		super.onCreateView(inflater, container, savedInstanceState);
		inflateLayout(R.layout.fragment_main01);

		// Options menu participation is enabled, but onOptionsItemSelected only delegates to the
		// superclass.
		setHasOptionsMenu(true);

		tabLayout = (TabLayout)findViewById(R.id.report_tab_layout);
		viewPager = (ReportViewPager)findViewById(R.id.report_view_pager);

		return getRootView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		// isResumed guards against running before the views exist; becoming visible again resets
		// the screen to the first tab.
		if (isVisibleToUser && isResumed())
			selectTab(0);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The selected tab is not kept across resume: every resume returns to tab 0.
		selectTab(0);
		// Moves the tab indicator and scroll position to tab 0 and updates the selected state of
		// the tab views.
		tabLayout.setScrollPosition(0, 0f, true);
	}
}
