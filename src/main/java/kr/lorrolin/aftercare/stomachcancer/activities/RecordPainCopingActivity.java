/*
 * Shows coping advice for the pain level passed in the "key_Pain_Lv" extra. The level picks one of
 * three HTML strings by band, and a level below 1 closes the screen at once.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import kr.lorrolin.efilcarem.doctoranswer.R;

import app.ui.BaseActivity;

public class RecordPainCopingActivity extends BaseActivity {


    TextView subtitleView;
    TextView contentsView;

    private void onBackClick(View v) {
        finish();
    }


    //------------------------------------------------------------------------------
    // Life Cycle
    //------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_pain_coping);

        setTitleResId(R.string.recordPainCoping);
        setLeftClickListener(R.drawable.title_back, v -> onBackClick(v));

        Intent intent = getIntent();
        // With no extra, the level defaults to 1, which falls in the lowest advice band.
        int level = intent.getIntExtra("key_Pain_Lv", 1);

        subtitleView = findViewById(R.id.txtTitleSub);
        // The subtitle shows the level number after a label; level 5 shows the label followed by "
        // 5".
        subtitleView.setText(getText(R.string.recordPainTxtLv) + " " + level);

        contentsView = findViewById(R.id.txtContents);
        // Bands are 1–3, 4–6 and 7 or more, so level 5 shows the second text and level 10 the
        // third. The string resources hold HTML, which is rendered through Html.fromHtml.
        if (level >= 1 && level <= 3) {
            contentsView.setText(Html.fromHtml(getResources().getString(R.string.recordPainCoping1)));
        }
        else if (level >= 4 && level <= 6) {
            contentsView.setText(Html.fromHtml(getResources().getString(R.string.recordPainCoping2)));
        }
        else if (level >= 7) {
            contentsView.setText(Html.fromHtml(getResources().getString(R.string.recordPainCoping3)));
        }
        else {
            // Only a level of 0 or below reaches this branch: the text is cleared and the activity
            // finishes without showing anything.
            contentsView.setText("");
            finish();
        }
    }
}
