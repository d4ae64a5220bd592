/*
 * Turns a tap on a cell of the side-effect grid into a single-choice dialog. The tapped position
 * picks one of four string-array option sets, and the cell's label supplies the dialog text. The
 * chosen option is then handed to a SubOptionClickListener bound to that position. The option set
 * is kept in a field so that later dialog click can read it back.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.SingleChoiceDialog;

import kr.lorrolin.efilcarem.doctoranswer.R;

class GridItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Set on each click and read later by SubOptionClickListener. It is null until the first
     * click. Positions 0 to 17 are all covered by the switch, so a position above 17 would keep
     * the previous click's set.
     */
    String[] subOptions;
    final RecordEffectActivity activity;

    GridItemClickListener(RecordEffectActivity activity){
        this.activity = activity;
        subOptions = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch ( position ) {

            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 13:
            case 14:
            case 16:
            case 17: {

                subOptions = activity.getResources().getStringArray(R.array.recordEffectGrid_sel01);

                break;

            }
            case 1:
            case 2:
            case 3:
            case 15: {
                subOptions = activity.getResources().getStringArray(R.array.recordEffectGrid_sel02);
                break;
            }
            case 8:
                subOptions = activity.getResources().getStringArray(R.array.recordEffectGrid_sel03);
                break;
            case 10:
            case 11:
            case 12: {
                subOptions = activity.getResources().getStringArray(R.array.recordEffectGrid_sel04);
                break;
            }

        }

        // 항목 텍스트는 "_split_" 로 제목과 내용이 구분됨
        String[] labels = activity.gridLabels[position].split("_split_");

        // The label is split on "_split_" and both halves are passed to the dialog. A label
        // without the separator gives a one-element array, and labels[1] throws
        // ArrayIndexOutOfBoundsException.
        new SingleChoiceDialog(activity)
                .showSingleChoice(labels[0], labels[1], subOptions, new SubOptionClickListener(this,
                position));
    }
}
