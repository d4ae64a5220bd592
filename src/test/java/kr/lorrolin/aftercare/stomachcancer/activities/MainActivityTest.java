/*
 * Tests for MainActivity in Robolectric after an automatic log-in. setUp calls ApiStandIn.start()
 * and ValleyMgr.closeInstant(), then builds the activity from the intent that
 * LoginActivityTest.autoLogin returns. Each test then works the screen's views directly. The click
 * helper returns the intent of the activity the click started, or null when it started none. The
 * tests use that null to tell in-place actions, such as pager moves and closing the drawer, from
 * navigation to another screen. The drawer test steps the slide animation itself through idle. The
 * log-out test waits on the main looper with RecordTestSupport.idleUntil before checking what was
 * cleared.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import kr.lorrolin.aftercare.ApiStandIn;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

/**
 * The main screen after log-in as patient01: tabs, side menu, back, health info and log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ApiStandIn.start();
        ValleyMgr.closeInstant();
        Intent main = LoginActivityTest.autoLogin("patient01", "1234");
        // setup() runs the activity through create, start and resume, so its views and the
        // tabLayout and viewPager fields are ready when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * sees only what this click started, and null means the click opened nothing.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTitleDateUserAndTheThreeTabsWithIcons() {
        Calendar now = Calendar.getInstance();
        assertEquals(app.getString(R.string.lifeManager), text(R.id.topTxtTitle));
        assertEquals(Typeface.BOLD, ((TextView) activity.findViewById(R.id.topTxtTitle)).getTypeface().getStyle());
        // Calendar months count from zero, hence the +1: in March, MONTH is 2 and the expected
        // text starts with "3월".
        assertEquals((now.get(Calendar.MONTH) + 1) + "월 " + now.get(Calendar.DATE) + "일", text(R.id.topTxtTitleSub));
        assertEquals("patient01", text(R.id.tv_userid));
        assertEquals("홍길동", text(R.id.tv_username));

        String[] titles = app.getResources().getStringArray(R.array.mainTabMenu);
        // The loop checks each tab's label against the mainTabMenu array in order. The bold check
        // below is made only on tab 0, the tab that is selected when the screen opens.
        assertEquals(3, activity.tabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            CheckedTextView tab = (CheckedTextView) activity.tabLayout.getTabAt(i).getCustomView();
            assertEquals(titles[i], tab.getText().toString());
            assertNotNull(tab.getCheckMarkDrawable());
            assertTrue(tab.isShown());
        }
        assertEquals(Typeface.BOLD, ((CheckedTextView) activity.tabLayout.getTabAt(0).getCustomView()).getTypeface().getStyle());

        // Selecting a tab moves the pager to the same index, which shows that the tab layout and
        // the pager are linked.
        activity.tabLayout.getTabAt(2).select();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertNotNull(activity.tabLayout.getTabAt(2).getCustomView());
    }

    @Test
    public void everySideMenuEntryOpensItsPlace() {
        String host = Constant.SERVER_HOST_URL;
        // Each row pairs a side menu view id with the title string that its web page must receive;
        // urls[i] holds the expected URL for row i. The last URL is built from a literal path
        // rather than from a Constant.
        int[][] pages = {{R.id.side_menu_medicine_info, R.string.side_menu_05}, {R.id.side_menu_nutrition_info, R.string.side_menu_06},
                {R.id.side_menu_rehabilitation_info, R.string.side_menu_07}, {R.id.side_menu_etc_info, R.string.side_menu_08},
                {R.id.side_menu_noti_list, R.string.side_menu_09}};
        String[] urls = {host + Constant.SUB_WEBURL_CS, host + Constant.SUB_WEBURL_NT, host + Constant.SUB_WEBURL_RT,
                host + Constant.SUB_WEBURL_ETC, host + "/v1/report/feedback/10001"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = click(pages[i][0]);
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("key_webview_url"));
            assertEquals(app.getString(pages[i][1]), page.getStringExtra("key_webview_title"));
        }

        Intent telemedicine = click(R.id.side_menu_telemedicine);
        assertEquals(WebviewLandActivity.class.getName(), telemedicine.getComponent().getClassName());
        // Unlike the other pages, this expected URL is the bare constant with no server host in
        // front of it, and it opens the landscape web view.
        assertEquals(Constant.SUB_WEBURL_ONTACT, telemedicine.getStringExtra("key_webview_url"));
        assertEquals(ChangePasswordActivity.class.getName(), click(R.id.side_menu_password_change).getComponent().getClassName());

        // Report and today open no activity; they move the pager in place to pages 1 and 0.
        assertNull(click(R.id.side_menu_report));
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertNull(click(R.id.side_menu_today));
        assertEquals(0, activity.viewPager.getCurrentItem());
        // Report moves the pager to page 1 first, so the next assertion shows that next_date moves
        // it back to 0 rather than leaving it where it was.
        click(R.id.side_menu_report);
        assertNull(click(R.id.side_menu_next_date));
        assertEquals(0, activity.viewPager.getCurrentItem());
        // The close button opens nothing and must not finish the activity.
        assertNull(click(R.id.side_close_btn));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesTheOpenDrawerAndExitsOnlyOnASecondPress() {
        // The top left button opens the drawer. The slide only finishes once idle() has stepped
        // it, so the open check must come after that call.
        activity.findViewById(R.id.topBtnLeft).performClick();
        idle();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        idle();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, the first back press only shows the appEndMsg toast; the second
        // press finishes the activity.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.appEndMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Lets the drawer's slide run to its end (nothing draws here, so its scroller is stepped by hand). */
    private void idle() {
        // Three rounds of one simulated second each, with computeScroll after each round so that
        // the drawer's scroller moves forward.
        for (int i = 0; i < 3; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            activity.drawerLayout.computeScroll();
        }
    }

    @Test
    public void healthInfoTabListsItsRowsAndTheFirstOpensTheHealthPage() {
        // The list only exists once tab 2 is selected, so the lookup by R.id.listview comes after
        // the select call.
        activity.tabLayout.getTabAt(2).select();
        ListView list = activity.findViewById(R.id.listview);
        String[] rows = app.getResources().getStringArray(R.array.infoMenu);
        assertEquals(rows.length, list.getAdapter().getCount());
        assertEquals(rows[0], list.getAdapter().getItem(0));

        // performItemClick needs a row view, so the test builds one from the adapter for position
        // 0 and passes 0 as both position and id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_ETC, page.getStringExtra("key_webview_url"));
        assertEquals(app.getString(R.string.side_menu_08), page.getStringExtra("key_webview_title"));
    }

    @Test
    public void logOutClearsSessionAndSavedLogInAndReturnsToLogIn() throws Exception {
        // Log-out starts nothing at once. LoginActivity is started and the activity finishes only
        // after work on the main looper, so the test polls isFinishing.
        Intent login = click(R.id.side_menu_logout);
        assertNull(login);
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserInfo.patient);
        assertNull(UserInfo.userId);
        // Cleared log-in settings read back as false or as empty strings, not null.
        assertFalse(LoginActivity.isAutoLoginSetting(app));
        assertEquals("", LoginActivity.getLoginId(app));
        assertEquals("", LoginActivity.getLoginPassword(app));
        assertEquals("", LoginActivity.getUserNumber(app));
        assertEquals("", UserInfo.getBirthday(app));
        // The log-out test expects the default CookieHandler to be a java.net.CookieManager with
        // an empty store; the cast fails if any other handler is installed.
        assertTrue(((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());
    }
}
