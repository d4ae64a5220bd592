/*
 * Shows six back-region buttons that toggle on tap and keeps their selection in a map supplied by
 * the host RecordPainActivity. Each selected button stores its tag as the value, keyed by its view
 * id as a string. onCreateView wires the buttons to one shared listener. onResume rebuilds every
 * button's selected state from the map's values, so codes stored there while this fragment was off
 * screen show up again. The host must be a RecordPainActivity, or the cast throws
 * ClassCastException.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.lorrolin.aftercare.stomachcancer.activities.RecordPainActivity;
import kr.lorrolin.efilcarem.doctoranswer.R;

import app.ui.BaseFragment;
import util.AppLog;

public class PainBackFragment extends BaseFragment
{
  ArrayList<ImageButton> scoradButtons = new ArrayList<>();
  private HashMap<String, String> selectedCodes;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    inflateLayout(R.layout.fragment_record_pain02);

    // Every later put, remove and read in this fragment goes to the map returned here. Nothing
    // else in this fragment holds the selection.
    selectedCodes = ((RecordPainActivity) getActivity()).getSelectedPains();

    // Each button's tag must be a String, because onResume and the listener cast it. List order
    // only sets the order onResume visits the buttons.
    scoradButtons.add((ImageButton) findViewById(R.id.btn_record_scorad_back_02));
    scoradButtons.add((ImageButton) findViewById(R.id.btn_record_scorad_back_03));
    scoradButtons.add((ImageButton) findViewById(R.id.btn_record_scorad_back_05));
    scoradButtons.add((ImageButton) findViewById(R.id.btn_record_scorad_back_06));
    scoradButtons.add((ImageButton) findViewById(R.id.btn_record_scorad_back_07));
    scoradButtons.add((ImageButton) findViewById(R.id.btn_record_scorad_back_08));

    for (ImageButton button : scoradButtons)
    {
      button.setOnClickListener(buttonListener);
    }

    return getRootView();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    for (ImageView button : scoradButtons)
    {
      button.setSelected(false);
      // Matching is done by value, ignoring case, not by key. So a code stored under any id
      // selects this button: a map {"77":"B02"} and a button tagged "b02" ends up selected.
      for (Map.Entry<String, String> item : selectedCodes.entrySet())
      {
        String code = item.getValue();
        AppLog.debug("PAIN", " code : " + code);
        if (code.equalsIgnoreCase((String) button.getTag()))
        {
          button.setSelected(true);
          AppLog.debug("PAIN", "set code : " + code);
          AppLog.debug("PAIN", "set isSelected : " + button.isSelected());
          break;
        }
      }
    }
  }

  View.OnClickListener buttonListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The state is flipped first, so the check that follows sees the new state.
      v.setSelected(!v.isSelected());
      if (v.isSelected())
      {
        // The key is the view id turned into text; for example, an id of 2131230800 becomes
        // "2131230800". Removing with the same key undoes exactly this button's entry.
        selectedCodes.put("" + v.getId(), (String) v.getTag());
      } else
      {
        selectedCodes.remove("" + v.getId());
      }
    }
  };
}
