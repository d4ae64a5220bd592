/*
 * Forwards a dialog choice to RecordEffectActivity.saveEffect. It passes the grid position fixed
 * at construction, the picked index, and the grid listener's current option array.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.content.DialogInterface;

class SubOptionClickListener implements DialogInterface.OnClickListener {

    final GridItemClickListener gridItemClickListener;
    final int position;

    SubOptionClickListener(GridItemClickListener gridItemClickListener, int position) {
        this.gridItemClickListener = gridItemClickListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        gridItemClickListener.activity.saveEffect(position, which, gridItemClickListener.subOptions);
    }
}
