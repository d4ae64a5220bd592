package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with a title, a message and a list of items; tapping an item closes the dialog and
 * passes the item's index to the listener.
 */
public class SingleChoiceDialog {

    private final Context context;

    public SingleChoiceDialog(Context context) {
        this.context = context;
    }

    public AlertDialog showSingleChoice(String title, String message, String[] items, DialogInterface.OnClickListener listener) {
        // AlertDialog shows either a message or a list, so the title and message go in the header.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(padding, padding, padding, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        header.addView(titleView);
        header.addView(messageView);

        return new AlertDialog.Builder(context)
                .setCustomTitle(header)
                .setSingleChoiceItems(items, -1, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onClick(dialog, which);
                })
                .show();
    }
}
