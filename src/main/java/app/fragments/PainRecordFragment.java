/*
 * Lets the user toggle any of ten pain buttons, each carrying a code in its view tag, and records
 * selections in a map owned by the hosting RecordPainActivity. A tap flips a button's selected
 * state and then adds or removes the map entry keyed by the button's view id. onResume redraws
 * every button from the map, so selections made on earlier views of this fragment show again.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ui.BaseFragment;
import kr.lorrolin.aftercare.stomachcancer.activities.RecordPainActivity;
import kr.lorrolin.efilcarem.doctoranswer.R;
import util.AppLog;

public class PainRecordFragment extends BaseFragment {

    /**
     * Holds the buttons of the current view only; onCreateView empties and refills it.
     */
    ArrayList<ImageButton> painButtons = new ArrayList<>();

    /**
     * Comes from the host activity, so entries written here are kept in the map that
     * getSelectedPains returns.
     */
    private HashMap<String, String> selectedCodes;

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLog.log("PAIN", "onClick v : " + v.getTag());
            AppLog.log("PAIN", "onClick isSelected : " + v.isSelected());
            // The state is flipped first and then read back. Example: an unselected button with id
            // 123 and tag "A" becomes selected and "123" -> "A" is put; a second tap deselects it
            // and removes "123".
            v.setSelected(!v.isSelected());

            if (v.isSelected()) {
                // Keying by the view id as a string gives each button at most one entry, so
                // repeated selections overwrite instead of piling up.
                selectedCodes.put(""+v.getId(), (String) v.getTag());
            } else {
                selectedCodes.remove(""+v.getId());
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inflateLayout(R.layout.fragment_record_pain01);
        {
            // The cast requires the host to be RecordPainActivity; any other host throws
            // ClassCastException here.
            selectedCodes = ((RecordPainActivity)getActivity()).getSelectedPains();

            // A recreated view brings its own ten buttons in place of the old ones.
            painButtons.clear();
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_01));
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_02));
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_03));
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_04));
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_05));
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_06));
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_07));
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_08));
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_09));
            painButtons.add((ImageButton)findViewById(R.id.btn_record_scorad_10));

            for (ImageButton painButton : painButtons) {
                painButton.setOnClickListener(buttonClickListener);
            }

        }

        return getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each button is first cleared, then selected if any stored code equals its tag ignoring
        // case; the inner loop stops at the first match.
        for (ImageView painButton : painButtons) {
            painButton.setSelected(false);

            for(Map.Entry<String, String> entry : selectedCodes.entrySet())  {
                String code = entry.getValue();
                AppLog.log("PAIN"," code : " + code);

                if (code.equalsIgnoreCase((String) painButton.getTag())) {
                    painButton.setSelected(true);
                    AppLog.log("PAIN","set code : " + code);
                    AppLog.log("PAIN","set isSelected : " + painButton.isSelected());
                    break;
                }
            }
        }

    }
}
