/*
 * Serves two fragments built in advance to a view pager. Position 1 returns the medicine fragment,
 * and every other position returns the blood pressure fragment. The page count comes from the
 * constructor, not from the number of fragments. A count of 1 shows only the blood pressure page,
 * and a count above 2 returns the blood pressure fragment for each extra position.
 */
package app.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.bloodpressure.BloodPressureReportFragment;
import app.bloodpressure.MedicineReportFragment;

public final class ReportPagerAdapter extends FragmentPagerAdapter
{
 private final int pageCount;
  private final BloodPressureReportFragment bloodPressureFragment;
  private final MedicineReportFragment medicineFragment;
  public ReportPagerAdapter(FragmentManager fragmentManager, int subPageCount, BloodPressureReportFragment subBloodPressureFragment, MedicineReportFragment subMedicineFragment)
  {
    super(fragmentManager);
    pageCount = subPageCount;
    bloodPressureFragment = subBloodPressureFragment;
    medicineFragment = subMedicineFragment;
  }
  @Override
  public int getCount()
  {
    return pageCount;
  }
  @Override
  public Fragment getItem(int position)
  {
    switch (position)
    {
      case 1:
        return medicineFragment;
      // Position 0 and any unknown position fall out of the switch to the final return.
      case 0:
      default:

    }
    return bloodPressureFragment;
  }
}
