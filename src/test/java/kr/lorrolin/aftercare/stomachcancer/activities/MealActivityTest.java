/*
 * Tests for MealActivity. Each test first logs in with RecordTestSupport.loginAs and sets
 * UserInfo.schedule before the activity is built. The photo tests write a small PNG into the cache
 * directory, click the add-photo button and feed the file URI back as the document picker's
 * result. The first FileInfo in the imageHelper's LiveData is then polled with idleUntil until it
 * is COMPLETED or FAILED. Saving sends a meal record to the ApiServer, and the test reads that
 * body back with server.records("meal"). With NATIVE graphics mode, Robolectric decodes bitmaps
 * with real native code, so the picked image is truly loaded.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Calendar;

import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.FileInfos;
import kr.lorrolin.aftercare.common.network.response.GetTodoListResponse;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;
import model.FileStatus;
import standin.ApiServer;
import upload.FileUploader;

/**
 * The meal screen against the API stand-in: a picked photo is uploaded and its key saved with the
 * meal; a time too far ahead is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MealActivityTest {

    private ApiServer server;
    private MealActivity activity;

    @Before
    public void setUp() throws Exception {
        server = loginAs("patient01", "1234");
        // The schedule must exist before the activity is built. Its second constructor argument,
        // 1, is the s_no that the saved meal is later expected to carry.
        UserInfo.schedule = new GetTodoListResponse.Schedule("N", 1, "11", "meal", "");
        activity = Robolectric.buildActivity(MealActivity.class).setup().get();
    }

    @Test
    public void savesTheMealWithTheUploadedPhoto() throws Exception {
        File photo = new File(activity.getCacheDir(), "lunch.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Fixed image bytes, so that the picker result points at a file the activity can
            // actually read and upload.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        activity.binding.addPhotoButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        // receiveResult hands the activity RESULT_OK with the file URI, as if the user had picked
        // the file in the system picker.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The entry is read once, right after the pick. Its status changes in place while the
        // upload runs, which is why the lambda below can poll the same object.
        FileInfos.FileInfo uploaded = activity.imageHelper.getFileInfosLiveData().getValue().getFileInfos().get(0);
        idleUntil(() -> uploaded.getStatus() == FileStatus.COMPLETED);
        assertEquals("lunch.png", uploaded.getFileName());
        assertEquals(1, activity.binding.photoList.getAdapter().getItemCount());

        activity.binding.mealTypeGroup.check(R.id.rb_CD);
        // The memo ends with a space, and the assertion on the record expects it gone, so saving
        // trims the memo.
        activity.binding.memoEdit.setText("죽 반 그릇 ");
        activity.binding.saveButton.performClick();
        // The activity finishes only after the server has answered the save, so waiting for
        // isFinishing means the record has arrived.
        idleUntil(activity::isFinishing);

        JsonObject meal = server.records("meal").get(0);
        // The meal must carry the file key that the upload returned, not the file name.
        assertEquals(uploaded.getFileKey(), meal.getAsJsonArray("images").get(0).getAsString());
        assertEquals("CD", meal.getAsJsonObject("period").get("when").getAsString());
        assertEquals("죽 반 그릇", meal.get("memo").getAsString());
        assertEquals(1, meal.get("s_no").getAsInt());
    }

    @Test
    public void aFailureAfterTheScreenClosedShowsNoAlert() throws Exception {
        // The test builds its own controller so that it can destroy the screen inside the
        // runnable, right after the click and before the failed reply is handled.
        ActivityController<MealActivity> screen = Robolectric.buildActivity(MealActivity.class).setup();
        RecordTestSupport.failNextRequest(() -> {
            screen.get().binding.saveButton.performClick();
            screen.destroy();
        });
        // Once the screen is gone, the failure must not bring up an alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusesATimeMoreThanTenMinutesAhead() throws Exception {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 30);
        // The picker holds only an hour and a minute. If now plus 30 minutes falls on the next
        // day, the chosen time would be read as today, so the test is skipped then.
        assumeTrue(later.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

        activity.binding.timeText.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is already true skips the polling loop, so this call amounts to one
        // idle of the main looper, which lets the dialog's callback update the text.
        idleUntil(() -> true);
        // The hour and minute are not padded with zeros: 14:05 shows as "14시 5분".
        assertEquals(later.get(Calendar.HOUR_OF_DAY) + "시 " + later.get(Calendar.MINUTE) + "분",
                activity.binding.timeText.getText().toString());

        // Saving with a time more than ten minutes ahead shows the toast and sends no record, and
        // the screen stays open.
        activity.binding.saveButton.performClick();
        assertEquals("올바르지 않은 시간 설정.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("meal").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPhotoWhoseUploadFailsIsMarkedFailed() throws Exception {
        File photo = new File(activity.getCacheDir(), "dinner.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        Constant.SERVER_HOST_URL = "http://127.0.0.1:1"; // the network is down
        activity.binding.addPhotoButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        FileInfos.FileInfo picked = activity.imageHelper.getFileInfosLiveData().getValue().getFileInfos().get(0);
        // The upload cannot connect, so the entry moves to FAILED rather than staying in progress.
        idleUntil(() -> picked.getStatus() == FileStatus.FAILED);
        assertEquals(FileStatus.FAILED, picked.getStatus());
        // getFailedFiles reports the same FileInfo object that failed, so the assertion compares
        // the instances through equals.
        assertEquals(picked, FileUploader.getFailedFiles(activity.imageHelper).getValue());
    }
}
