/*
 * Base activity that finds the top bar views once a layout is set and offers helpers to fill the
 * title, subtitle and left and right buttons. It shows and dismisses a single tracked progress
 * dialog and adds a slide transition after every activity start. The progress methods post their
 * work with runOnUiThread, so they can be called from worker threads, and progressDialog is read
 * and replaced only inside those posted runnables. The top bar helpers do nothing until
 * setContentView(int) has run, because their view fields stay null until then.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate; null before it.
     */
    protected FragmentManager controller = null;

    /**
     * The one dialog this activity tracks. Showing a new one dismisses the previous one, and
     * dismissProgress resets this field to null.
     */
    Dialog progressDialog = null;

    protected LinearLayout leftButtonArea;
    protected ImageButton rightButton;
    protected TextView titleView;
    protected TextView subtitleView;

    public void hideLeftButton() {
        if (leftButtonArea != null) {
            leftButtonArea.setVisibility(View.INVISIBLE);
        }
    }

    public void dismissProgress() {
        // Skips posting after destruction, so no dialog work is queued for a dead activity.
        if (isDestroyed()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                } catch(Exception e) {}
            }
        });
    }

    /**
     * The listener goes on the whole left area layout, not on a single button.
     */
    public void setLeftClickListener(int id, View.OnClickListener listener) {
        if (leftButtonArea != null) {
            leftButtonArea.setOnClickListener(listener);
        }
    }

    /**
     * id is a drawable resource set as the button background, and the call also makes the button
     * visible.
     */
    public void setRightButton(int id, View.OnClickListener listener) {
        if (rightButton != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(id);
            rightButton.setOnClickListener(listener);
        }
    }

    public void setTitleResId(int id) {
        if (titleView != null) {
            String title = getResources().getString(id);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT);
        }
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * The plain title setters reset the typeface to DEFAULT, so a bold title set here does not
     * carry over to a later plain one.
     */
    public void setBoldTitleResId(int id) {
        if (titleView != null) {
            String title = getResources().getString(id);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * The view is made visible here, and nothing in this class hides it again.
     */
    public void setSubtitleText(String subtitle) {
        if (subtitleView != null) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void showProgress(int id) {
        showProgressDialog(id, null);
    }

    public void showProgressDialog(int id, DialogInterface.OnCancelListener listener) {
        if (isDestroyed()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous dialog is dismissed before the reference is replaced, so it is
                    // not left showing with nothing pointing to it.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // A positive id is used as the dialog theme; otherwise a plain ProgressDialog is shown
                    if (id > 0) {
                        progressDialog = new Dialog(BaseActivity.this, id);
                        progressDialog.addContentView(new ProgressBar(BaseActivity.this),
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        progressDialog.show();
                    }
                    else {
                        // An id of 0 or below gives the platform ProgressDialog with its default
                        // look.
                        progressDialog = new ProgressDialog(BaseActivity.this);
                        progressDialog.show();
                    }

                    // The listener fires on cancellation, such as a back press, not when
                    // dismissProgress dismisses the dialog.
                    if (listener != null) {
                        progressDialog.setOnCancelListener(listener);
                    }
                } catch(Exception e) {}
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = getSupportFragmentManager();
        // Runs any already queued fragment transactions immediately instead of later.
        controller.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog is not left attached to the window of a
        // destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int res) {
        super.setContentView(res);

        // Top bar views are looked up by their resource names
        leftButtonArea = (LinearLayout)AppLog.findViewByName(this, "topBtnLeft");
        // If a lookup returns null, the field is null and the matching setter does nothing. A
        // found view of a different class fails the cast with ClassCastException.
        rightButton = (ImageButton)AppLog.findViewByName(this, "topBtnRight");
        titleView = (TextView)AppLog.findViewByName(this, "topTxtTitle");
        subtitleView = (TextView)AppLog.findViewByName(this, "topTxtTitleSub");
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition only affects the transition when called right after the start
        // call, and all four start overloads do the same.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
