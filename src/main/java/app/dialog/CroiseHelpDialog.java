package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import kr.lorrolin.efilcarem.doctoranswer.R;

/**
 * Explains how to pair and wear the Croise band; its button closes it.
 */
public class CroiseHelpDialog extends Dialog {

    public CroiseHelpDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_croise_help);
        findViewById(R.id.btnHelpClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
