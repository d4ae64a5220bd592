/*
 * Lets the user set a pain level with a SeekBar while a numeral image follows the thumb. The image
 * is picked from an eleven-entry drawable array indexed by progress. Each progress change also
 * goes to the host RecordPainActivity through setPainLevel. The effect button opens
 * RecordPainCopingActivity with the level in the "key_Pain_Lv" extra, but only when the level is
 * above zero. initViews must run after inflateLayout, since it looks up views in the inflated
 * layout.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import kr.lorrolin.aftercare.stomachcancer.activities.RecordPainActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.RecordPainCopingActivity;
import kr.lorrolin.efilcarem.doctoranswer.R;

import app.ui.BaseFragment;
import util.AppLog;

public class PainLevelFragment extends BaseFragment
{

    SeekBar painSeekBar;
    ImageView levelImage;

    private void openCopingActivity(View v)
    {
        // A level of 0 starts nothing and gives no feedback.
        int lvValue = painSeekBar.getProgress();
        if (lvValue > 0) {
            AppLog.info("lv : " + lvValue);
            Intent intent = new Intent(getActivity(), RecordPainCopingActivity.class);
            intent.putExtra("key_Pain_Lv", lvValue);
            startActivity(intent);
        }
    }

    /**
     * The index is the progress, so only progress values 0 through 10 have an image. A seek bar
     * max above 10 would index past the end of the array.
     */
    int[] levelDrawables = new int[]
      {R.drawable.record_progress_num_00,
      R.drawable.record_progress_num_01,
      R.drawable.record_progress_num_02,
      R.drawable.record_progress_num_03,
      R.drawable.record_progress_num_04,
      R.drawable.record_progress_num_05,
      R.drawable.record_progress_num_06,
      R.drawable.record_progress_num_07,
      R.drawable.record_progress_num_08,
      R.drawable.record_progress_num_09,
      R.drawable.record_progress_num_10
    };

    /**
     * Uses the progress captured when the callback was posted for the image. The x position is
     * read again from the seek bar at run time.
     */
    private void deferProgressUpdate(final int progress)
    {
      updateProgressImage(progress);
    }

    private void updateProgressImage(int progress)
    {
      levelImage.setImageResource(levelDrawables[progress]);
      int padding = painSeekBar.getPaddingLeft() + painSeekBar.getPaddingRight();
      // Places the image's centre over the thumb, with getMax required to be nonzero. Multiplying
      // before dividing keeps integer precision. Example: left 0, both paddings 20, width 240, max
      // 10, progress 5 and an image 40 wide give a track of 200, an offset of 100, and x =
      // 0+20+100-20 = 100.
      int x = painSeekBar.getLeft() + painSeekBar.getPaddingLeft() + ((painSeekBar.getWidth() - padding) * painSeekBar.getProgress() / painSeekBar.getMax()) - levelImage.getWidth()/2;
      levelImage.setX(x);
    }

    public void initViews()
    {
        painSeekBar = (SeekBar) findViewById(R.id.seekBar);
        levelImage = (ImageView) findViewById(R.id.imgNum);
        painSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
              // fromUser is not checked, so programmatic changes also move the image and report
              // the level.
              updateProgressImage(progress);
              ((RecordPainActivity)getActivity()).setPainLevel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    inflateLayout(R.layout.fragment_record_pain03);

    initViews();

    findViewById(R.id.btnEffectMgr).setOnClickListener(view ->openCopingActivity(view));

    int progress = painSeekBar.getProgress();
    painSeekBar.setProgress(progress);
    return getRootView();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    int progress = painSeekBar.getProgress();
    painSeekBar.setProgress(progress);

    // A nonzero level is placed after 100 ms rather than at once. Until the views are laid out,
    // the widths used for the x position read as zero.
    if (progress > 0)
    {
      new Handler().postDelayed(() -> deferProgressUpdate(progress), 100);
    } else
    {
      // At level 0, the image shows the zero numeral and is placed straight away.
      updateProgressImage(0);
    }
  }
}
