package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;

import kr.lorrolin.efilcarem.doctoranswer.R;

/**
 * Asks how the finished workout felt. The choice (1 good, 2 normal, 3 hard) goes to the listener;
 * the dialog can't be cancelled, so a choice is always made.
 */
public class ExerciseResultDialog {

    public interface ResultChoiceListener {
        void onChoice(int choice) throws JSONException;
    }

    private final Context context;

    public ExerciseResultDialog(Context context) {
        this.context = context;
    }

    public AlertDialog show(final ResultChoiceListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.exerciseResultTitle)
                .setCancelable(false)
                .setItems(R.array.exerciseResultItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            listener.onChoice(which + 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }
}
