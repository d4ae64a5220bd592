/*
 * Opens DrugInfoActivity for a drug code against ApiServer, logging in before each test. It checks
 * the two tabs filled from the drug's details, and the image path and file name handed to
 * DrugImageShowActivity, which must then load a bitmap. It also checks that closing the screen
 * before its reply shows no alert, and that a drug without an image gets only a toast.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.efilcarem.doctoranswer.R;

@RunWith(RobolectricTestRunner.class)
public class DrugInfoActivityTest {

    /**
     * The drug code travels in the key_drug_cd extra. A non-empty name field marks that the
     * details have arrived.
     */
    private static DrugInfoActivity open(String code) throws InterruptedException {
        DrugInfoActivity activity = Robolectric.buildActivity(DrugInfoActivity.class,
                new Intent().putExtra("key_drug_cd", code)).setup().get();
        TextView name = activity.findViewById(R.id.txtTab01_name);
        RecordTestSupport.idleUntil(() -> name.getText().length() > 0);
        return activity;
    }

    private static String text(DrugInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The ImageView is the first child of DrugImageShowActivity's content root, so it is reached
     * by position rather than by id.
     */
    private static ImageView image(DrugImageShowActivity activity) {
        return (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Before
    public void setUp() throws Exception {
        RecordTestSupport.loginAs("patient01", "1234");
    }

    @Test
    public void showsTheDrugOnTwoTabsAndOpensItsImage() throws Exception {
        DrugInfoActivity activity = open("D002");
        assertEquals("가스모틴정 5mg", text(activity, R.id.txtTab01_name));
        assertEquals("위장운동촉진제", text(activity, R.id.txtTab01_type));
        assertEquals("위의 움직임을 도와 더부룩함과 구역을 줄입니다.", text(activity, R.id.txtTab01_effect));
        assertEquals("식전에 복용합니다.", text(activity, R.id.txtTab01_caution));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTab01).getVisibility());
        // The first tab starts visible and the second GONE. Each tab button shows its own layout
        // and hides the other.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutTab02).getVisibility());

        activity.findViewById(R.id.btnTab02).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutTab01).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTab02).getVisibility());
        assertEquals("설사, 복통, 입마름이 나타날 수 있습니다.", text(activity, R.id.txtTab02_side_effect));
        activity.findViewById(R.id.btnTab01).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTab01).getVisibility());

        activity.findViewById(R.id.imgShowPopupBtn).performClick();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrugImageShowActivity.class.getName(), shown.getComponent().getClassName());
        // The image screen gets the server's drug image folder and the file name separately, here
        // D002.png.
        assertEquals(Constant.SERVER_HOST_URL + "/drug/images/", shown.getStringExtra("getImgPath"));
        assertEquals("D002.png", shown.getStringExtra("getImg"));

        DrugImageShowActivity imageScreen = Robolectric.buildActivity(DrugImageShowActivity.class, shown).setup().get();
        // Waits for the drawable to be set, then checks that it holds a bitmap.
        RecordTestSupport.idleUntil(() -> image(imageScreen).getDrawable() != null);
        assertNotNull(((BitmapDrawable) image(imageScreen).getDrawable()).getBitmap());
    }

    @Test
    public void aFailureAfterTheScreenClosedShowsNoAlert() throws Exception {
        // The screen is created and destroyed inside the action handed to failNextRequest, with no
        // idling in between, so any reply reaches a closed screen. No alert may appear.
        RecordTestSupport.failNextRequest(() -> Robolectric.buildActivity(DrugInfoActivity.class,
                new Intent().putExtra("key_drug_cd", "D002")).create().destroy());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aDrugWithoutAnImageOnlyShowsTheToast() throws Exception {
        DrugInfoActivity activity = open("D003");
        activity.findViewById(R.id.imgShowPopupBtn).performClick();
        // No activity is started for D003; only a toast is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("약품 이미지가 존재하지 않습니다. 관리자에게 문의하세요.", ShadowToast.getTextOfLatestToast());
    }
}
