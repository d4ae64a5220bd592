package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log lines, the log file, the app's toasts and alert dialogs, the date strings sent to the server
 * and view look-up by id name.
 */
public class AppLog {

    private static final String TAG = "AppLog";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Appends the message with its time as one line to log.txt in the app's files directory. */
    public static synchronized void writeToFile(Context context, String msg) {
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "log.txt"), true)) {
            out.write(getCurrentDateTime() + " " + msg + "\n");
        } catch (Exception e) {
            Log.e(TAG, "writeToFile : " + e);
        }
    }

    public static void showToast(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertDialog(Context context, int msgId, int buttonId) {
        new AlertDialog.Builder(context).setMessage(msgId).setCancelable(false)
                .setPositiveButton(buttonId, null).show();
    }

    /** An alert whose button opens the given activity (e.g. the log-in screen when the session is over). */
    public static void showMoveDialog(final Context context, final Class<?> target, int msgId, int buttonId) {
        new AlertDialog.Builder(context).setMessage(msgId).setCancelable(false)
                .setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, target));
                    }
                }).show();
    }

    /** An alert that shows the server's code and message under the given text. */
    public static void showErrorCodeDialog(Context context, int msgId, int buttonId, int code, String message) {
        new AlertDialog.Builder(context).setCancelable(false)
                .setMessage(context.getString(msgId) + "\n(" + code + ") " + message)
                .setPositiveButton(buttonId, null).show();
    }

    /** "yyyy-MM-dd HH:mm:ss" of the given time in milliseconds. */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentDateTime() {
        return formatDateTime(System.currentTimeMillis());
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return getCurrentDateTime().substring(0, 10);
    }

    /** The view whose id resource is named name, or null when there is none. */
    public static View findViewByName(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }
}
