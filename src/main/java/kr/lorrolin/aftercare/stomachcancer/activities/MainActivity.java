/*
 * Runs the app's main screen: bottom tabs backed by a ViewPager of three fragments, a side drawer,
 * a header with today's date, and logout. onCreate builds the tabs and pager through setupTabs,
 * fills the user rows from UserInfo, wires the drawer and its menu entries, selects tab 0, and
 * requests an FCM token whose result is only logged. Drawer entries switch tabs, open web pages in
 * WebviewActivity or WebviewLandActivity, or start a logout. A logout request clears the stored
 * session and returns to LoginActivity on success and on error alike. Selecting any page but the
 * first starts a FragmentStateThread, which posts timed messages to the main-thread handler, with
 * fragmentStateRunning allowing one run at a time.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.BaseActivity;
import app.ui.BaseFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import app.fragments.HealthInfoFragment;
import app.fragments.ReportTabsFragment;
import app.fragments.TodayFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;

import logging.Logger;

import app.net.ApiRequest;

public class MainActivity extends BaseActivity
{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Page order here must match the titles in R.array.mainTabMenu and the three tab images in
     * setupTabs, because all three are indexed by the same tab position. onCreate passes this
     * array to setupTabs, so the reselect listener there works on these same instances.
     */
    private BaseFragment[] fragments =
    {
        new TodayFragment(), new ReportTabsFragment(), new HealthInfoFragment()
    };

    public static boolean isHomeTabSelected;

    /**
     * Set to 1 while a FragmentStateThread is posting its messages and back to 0 when it ends;
     * every thread started by this activity shares it.
     */
    public final AtomicInteger fragmentStateRunning = new AtomicInteger(0);
    protected DrawerLayout drawerLayout;

    protected View drawerView;

    protected ExpandableListView sideMenuList;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    protected MainPagerAdapter pagerAdapter;

    /**
     * Filled at the start of setupTabs and read by MainPagerAdapter.getPageTitle, so it must be
     * set before setupWithViewPager asks the adapter for titles.
     */
    String[] tabTitles;

    /**
     * Starts at 0, so the first back press always lands in the toast branch, because the current
     * time is far past 0 + 2000 ms.
     */
    private long lastBackPressTime = 0;

    /**
     * Kept so that the closing back press can cancel the toast still showing. That branch can only
     * be reached after the toast branch has run, so the field is set by then.
     */
    private Toast toast;

    /**
     * Created on the thread that builds the activity, which is the main thread, so it handles
     * FragmentStateThread's messages there rather than on the worker thread.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.arg1 == 1)
            {
                // arg2 holds the loop counter 0–19 from FragmentStateThread, so only the first
                // message of a run (i = 0) is logged and the other 19 do nothing.
                if (msg.arg2 < 1)
                {
                    logFragmentStateHidden();
                }
            }
        }
    };
    /**
     * -1 means no side menu group is expanded; collapseSideMenuGroup resets it to -1 after any
     * collapse.
     */
    int expandedGroupIndex = -1;

    private void collapseSideMenuGroup()
    {
        // The guard skips the call while the index is -1, so a drawer closing with no group open
        // never touches the list.
        if (expandedGroupIndex >= 0) sideMenuList.collapseGroup(expandedGroupIndex);
        expandedGroupIndex = -1;
    }

    private void logFragmentStateHidden()
    {
        Log.e("app.debug", "HideSetFragmentStateServiceBind..");
    }

    private void onTodayClick(View view)
    {
        moveTab(0);
        drawerLayout.closeDrawers();
    }

    /**
     * Behaves exactly like onTodayClick: it moves to the first tab and closes the drawer.
     */
    private void onNextDateClick(View view)
    {
        moveTab(0);
        drawerLayout.closeDrawers();
    }

    /**
     * The drawer closes as soon as the request is queued. Clearing the session and leaving this
     * screen happen later, in the request's callbacks.
     */
    private void onLogoutClick(View view)
    {
        requestLogout();
        drawerLayout.closeDrawers();
    }

    private void onSideCloseClick(View view)
    {
        drawerLayout.closeDrawers();
    }

    private void onReportClick(View view)
    {
        moveTab(1);
        drawerLayout.closeDrawers();
    }

    /**
     * Unlike the other web entries, this URL constant is passed without SERVER_HOST_URL in front
     * and without a title extra, and it opens WebviewLandActivity.
     */
    private void onTelemedicineClick(View view)
    {
        Intent intent = new Intent(MainActivity.this, WebviewLandActivity.class);
        intent.putExtra("key_webview_url", Constant.SUB_WEBURL_ONTACT);
        startActivity(intent);
        drawerLayout.closeDrawers();
    }

    /**
     * This handler and the next three follow one pattern: the host is joined with a sub-path, and
     * the menu's string resource becomes the page title.
     */
    private void onMedicineInfoClick(View view)
    {
        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
        intent.putExtra("key_webview_url", Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_CS);
        intent.putExtra("key_webview_title", getString(R.string.side_menu_05));
        startActivity(intent);
        drawerLayout.closeDrawers();
    }

    private void onNutritionInfoClick(View view)
    {
        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
        intent.putExtra("key_webview_url", Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_NT);
        intent.putExtra("key_webview_title", getString(R.string.side_menu_06));
        startActivity(intent);
        drawerLayout.closeDrawers();
    }

    private void onRehabilitationInfoClick(View view)
    {
        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
        intent.putExtra("key_webview_url", Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_RT);
        intent.putExtra("key_webview_title", getString(R.string.side_menu_07));
        startActivity(intent);
        drawerLayout.closeDrawers();
    }

    private void onEtcInfoClick(View view)
    {
        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
        intent.putExtra("key_webview_url", Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_ETC);
        intent.putExtra("key_webview_title", getString(R.string.side_menu_08));
        startActivity(intent);
        drawerLayout.closeDrawers();
    }

    /**
     * Builds a per-user URL; for example, user number "123" gives SERVER_HOST_URL +
     * "/v1/report/feedback/123". The first tab is selected behind the web page, so closing that
     * page lands on the home tab.
     */
    private void onNotiListClick(View view)
    {
        String userNo = LoginActivity.getUserNumber(getApplicationContext());

        Log.e("#debug", "userNo:" + userNo);

        String webUrl = Constant.SERVER_HOST_URL + "/v1/report/feedback/" + userNo;
        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
        intent.putExtra("key_webview_url", webUrl);
        intent.putExtra("key_webview_title", getString(R.string.side_menu_09));
        startActivity(intent);

        moveTab(0);
        drawerLayout.closeDrawers();
    }

    private void onPasswordChangeClick(View view)
    {
        startActivity(new Intent(MainActivity.this, ChangePasswordActivity.class));
        drawerLayout.closeDrawers();
    }

    /**
     * Inflates with no parent, so the root's own layout params are not resolved against a
     * container; TabLayout sizes the view when setCustomView adds it. The tab image goes in as the
     * check-mark drawable next to the title.
     */
    private CheckedTextView createTabView(int imageResId, String title)
    {
        CheckedTextView checkedTextView = (CheckedTextView) LayoutInflater.from(MainActivity.this).inflate(R.layout.btn_bottom_tab, null);
        checkedTextView.setText(title);
        checkedTextView.setCheckMarkDrawable(imageResId);

        return checkedTextView;
    }

    /**
     * Every id must exist in activity_main, or findViewById returns null and setOnClickListener
     * throws. It runs after setupDrawer because most handlers call drawerLayout.closeDrawers().
     */
    private void setupSideMenuListeners()
    {
        findViewById(R.id.side_menu_today).setOnClickListener((v) -> onTodayClick(v));
        findViewById(R.id.side_menu_next_date).setOnClickListener((v) -> onNextDateClick(v));
        findViewById(R.id.side_menu_report).setOnClickListener((v) -> onReportClick(v));
        findViewById(R.id.side_menu_telemedicine).setOnClickListener((v) -> onTelemedicineClick(v));
        findViewById(R.id.side_menu_medicine_info).setOnClickListener((v) -> onMedicineInfoClick(v));
        findViewById(R.id.side_menu_nutrition_info).setOnClickListener((v) -> onNutritionInfoClick(v));
        findViewById(R.id.side_menu_rehabilitation_info).setOnClickListener((v) -> onRehabilitationInfoClick(v));
        findViewById(R.id.side_menu_etc_info).setOnClickListener((v) -> onEtcInfoClick(v));
        findViewById(R.id.side_menu_noti_list).setOnClickListener((v) -> onNotiListClick(v));
        findViewById(R.id.side_menu_password_change).setOnClickListener((v) -> onPasswordChangeClick(v));
        findViewById(R.id.side_menu_logout).setOnClickListener((v) -> onLogoutClick(v));
        findViewById(R.id.side_close_btn).setOnClickListener((v) -> onSideCloseClick(v));
    }

    /**
     * Sends a GET to the logout path through ValleyMgr, which also shows a wait dialog in the
     * BlankDialog style. Both the response listener and the error listener end in
     * clearSessionAndGoToLogin, so the local logout happens whatever the server answers.
     */
    private void requestLogout()
    {
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_LOGOUT;
        Logger.log("NETWORK, request url : " + url);

        final ApiRequest apiRequest = new ApiRequest( Request.Method.GET
                                                    , url
                                                    , new Response.Listener<String>()
                                                    {
                                                        @Override
                                                        public void onResponse(String response)
                                                        {
                                                            Logger.log("NETWORK, response : " + response);
                                                            try
                                                            {
                                                                // The dialog is hidden only while the activity is
                                                                // still alive. The finally block still clears the
                                                                // session and opens login if hiding throws.
                                                                if (isDestroyed() == false) ValleyMgr.getInstant().hideWaitDialog();
                                                            }
                                                            catch (Exception e)
                                                            {
                                                                e.printStackTrace();
                                                            }
                                                            finally
                                                            {
                                                                clearSessionAndGoToLogin();
                                                            }
                                                        }
                                                    }
                                                    , new Response.ErrorListener()
                                                    {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error)
                                                        {
                                                            error.printStackTrace();
                                                            // The error path hides the dialog without checking
                                                            // isDestroyed before moving on to the same session
                                                            // clearing.
                                                            ValleyMgr.getInstant().hideWaitDialog();

                                                            clearSessionAndGoToLogin();
                                                        }
                                                    }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        ValleyMgr.getInstant().addAndShowWaitDialog(apiRequest, MainActivity.this, R.style.BlankDialog);
    }

    /**
     * Clears the in-memory UserInfo fields, the stored user info, the saved id and password, the
     * user number and name, and the auto-login flag, then resets the cookie manager. Calling
     * finish() after starting LoginActivity removes this screen, so pressing back from login does
     * not return here.
     */
    private void clearSessionAndGoToLogin()
    {
        UserInfo.userId = null;
        UserInfo.patient = null;
        UserInfo.clearUserInfo(getApplicationContext());

        LoginActivity.saveLoginId(getApplicationContext(), "");
        LoginActivity.saveLoginPassword(getApplicationContext(), "");

        LoginActivity.setUserNumber(getApplicationContext(), "");
        LoginActivity.setUserName(getApplicationContext(), "");

        LoginActivity.setAutoLoginSetting(MainActivity.this, false);

        ValleyMgr.getInstant().initCookieManager();

        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Must run before any drawer menu click or header button press, since they all use
     * drawerLayout; only the closed event has work to do.
     */
    private void setupDrawer()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.drawerView);

        drawerLayout.addDrawerListener(
                new DrawerLayout.DrawerListener()
                {

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset)
                    {
                    }

                    @Override
                    public void onDrawerOpened(View drawerView)
                    {
                    }

                    @Override
                    public void onDrawerClosed(View drawerView)
                    {
                        // 드로어가 닫히면 펼쳐진 메뉴 그룹을 접는다
                        collapseSideMenuGroup();
                    }

                    @Override
                    public void onDrawerStateChanged(int newState)
                    {
                    }
                }
        );
    }

    /**
     * Worked example: a press at t = 10,000 ms passes 10,000 > 2,000, shows the toast and records
     * 10,000. A press at 11,500 is not past 12,000, so the activity finishes. A press at 12,500
     * instead shows the toast again and restarts the window. The last condition is the exact
     * complement of the one before, so an open drawer is the only case that doesn't exit or warn.
     */
    @Override
    public void onBackPressed()
    {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawers();
        }
        else if (System.currentTimeMillis() > lastBackPressTime + 2000L)
        {
            lastBackPressTime = System.currentTimeMillis();
            toast = Toast.makeText(this, R.string.appEndMsg, Toast.LENGTH_SHORT);
            toast.show();
        }
        else if (System.currentTimeMillis() <= lastBackPressTime + 2000L)
        {
            Log.e("app.debug", ">>> onBackPressed MQTT Stop");
            finish();
            toast.cancel();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Calendar cal     = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the +1 turns March's value 2 into 3 for a subtitle such
        // as "3월 14일".
        int month   = cal.get(Calendar.MONTH) + 1;
        int dayOfMonth = cal.get(Calendar.DATE);

        setBoldTitleResId(R.string.lifeManager);
        setSubtitleText(month+"월 "+dayOfMonth+"일");

        // The header's left button opens the drawer from the start edge, the same edge
        // onBackPressed checks.
        setLeftClickListener(R.drawable.top_btn_sandwich, new View.OnClickListener()
        {
            public void onClick(View v)
            {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        ((TextView) findViewById(R.id.tv_app_version)).setText("Ver: 1.0.6");

        // This local array shadows the tabTitles field; setupTabs stores it there. It may hold at
        // most three entries, one per tab image, and its order must line up with fragments.
        String[] tabTitles        = getResources().getStringArray(R.array.mainTabMenu);
        setupTabs(tabTitles, fragments);

        // If UserInfo.patient is null, getUserName throws and both rows are hidden, including the id
        // row even when the log-in id (UserInfo.userId) was set.
        try
        {
            ((TextView) findViewById(R.id.tv_userid)).setText(UserInfo.userId);
            ((TextView) findViewById(R.id.tv_username)).setText(UserInfo.patient.getUserName());
        }
        catch (Exception e)
        {
            ((LinearLayout) findViewById(R.id.ll_userid)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.ll_username)).setVisibility(View.GONE);

            e.printStackTrace();
        }

        setupDrawer();
        setupSideMenuListeners();

        // Needs setupTabs to have run first, because moveTab reads tabLayout. Tab 0 is already
        // selected at this point.
        moveTab(0);

        // The token is fetched asynchronously; the listener only logs whether the fetch failed or
        // succeeded.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
        {
            if (!task.isSuccessful())
            {
                Log.e("#debug", "Fetching FCM registration token failed", task.getException());
                return;
            }

            Log.d("#debug", "FCM token received");
        });
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected void onResume()
    {
        super.onResume();
        Log.e("app.debug", "MainActivity onResume ..");
        AppLog.log(TAG, "onResume");
    }

    /**
     * getTabAt returns null for an index outside 0 to tab count − 1, so such an index throws a
     * NullPointerException at select().
     */
    public void moveTab(int index)
    {
        Log.e("app.debug", "moveTab Set idx >>> " + index);
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        tab.select();
    }

    /**
     * Builds the custom tabs first and sets their fonts, then creates the adapter with every
     * fragment before it is attached to the pager. setupWithViewPager rebuilds the tabs from page
     * titles, so the custom views are saved and put back around that call. The reselect listener
     * is registered last.
     */
    protected void setupTabs(String[] texts, BaseFragment[] fragments)
    {
        this.tabTitles = texts;

        // Indexed by the loop counter below, so texts.length must not exceed these three images.
        int[] image = {R.drawable.btn_bottom_navi_home, R.drawable.btn_bottom_navi_report, R.drawable.btn_bottom_navi_note};

        tabLayout = findViewById(R.id.tabLayout);

        for (int i = 0; i < texts.length; i++)
        {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(createTabView(image[i], texts[i]));
            tabLayout.addTab(tab);
        }

        //탭 폰트 변경
        for(int i=0; i < tabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab  = tabLayout.getTabAt(i);
            CheckedTextView chk = (CheckedTextView) tab.getCustomView();
            chk.setTypeface(Typeface.DEFAULT);
        }

        //첫 번째 탭은 굵은 폰트
        TabLayout.Tab tab  = tabLayout.getTabAt(0);
        CheckedTextView chk = (CheckedTextView) tab.getCustomView();
        chk.setTypeface(Typeface.DEFAULT_BOLD);

        viewPager = findViewById(R.id.viewPager);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        for (Fragment fragment : fragments)
        {
            pagerAdapter.addFragment(fragment);
        }

        viewPager.setAdapter(pagerAdapter);
        // The pager opens on the home page, which fires no page-selected event.
        isHomeTabSelected = true;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int index, float percent, int pxPercent)
            {
            }

            @Override
            public void onPageSelected(int index)
            {
                Log.e("app.debug", "현재 선택된 페이지 : " + (index + 1) + "/" + pagerAdapter.getCount());
                // isHomeTabSelected is static, so it can be read without a reference to this
                // activity. After the pager's setup it changes only when a page is selected.
                if (index == 0)
                {
                    isHomeTabSelected = true;
                }
                else
                {
                    isHomeTabSelected = false;
                    FragmentStateThread showThread = new FragmentStateThread();
                    showThread.start();
                }

                // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and
                // re-instantiate every live page on each selection. FragmentPagerAdapter detaches
                // and reattaches those fragments, so their views are rebuilt.
                pagerAdapter.notifyDataSetChanged();
            }
        });
        // The limit of 5 is more than the three pages, so once created, no page is destroyed for
        // being off screen.
        viewPager.setOffscreenPageLimit(5);

        // setupWithViewPager makes its own tabs from the page titles: the custom tabs go onto them,
        // and without auto-refresh the pages' notifyDataSetChanged keeps them.
        View[] tabViews = new View[tabLayout.getTabCount()];
        for (int i = 0; i < tabViews.length; i++) tabViews[i] = tabLayout.getTabAt(i).getCustomView();
        tabLayout.setupWithViewPager(viewPager, false);
        for (int i = 0; i < tabViews.length; i++) tabLayout.getTabAt(i).setCustomView(tabViews[i]);

        // onTabSelected is overridden empty, so this listener does not move the pager itself.
        // Switching pages on a tab tap comes from the listener that setupWithViewPager registered.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
        {
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                // Indexes the fragments passed to setupTabs, so tab order and fragment order must
                // match. The fragment's onResume is called directly on reselection; this is not a
                // lifecycle event, so only a fragment already in the activity gets it (at start the
                // first tab is reselected before the pager has made its pages).
                if (fragments[tab.getPosition()].isAdded()) fragments[tab.getPosition()].onResume();
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab)
            {
            }
        });
    }

    /**
     * Holds pages in a list in the order added. FragmentPagerAdapter calls getItem only when the
     * FragmentManager has no fragment tagged for that position, so the same instances from the
     * fragments array are reused.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter
    {
        private ArrayList<Fragment> fragments = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * setupTabs adds every page before setAdapter, so getCount already has its final value
         * when the pager first reads it.
         */
        public void addFragment(Fragment fragment)
        {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int index)
        {
            return fragments.get(index);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        // 데이터 변경 시 모든 페이지를 다시 만들도록 한다
        @Override
        public int getItemPosition(Object object)
        {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int pos)
        {
            return tabTitles[pos];
        }
    }

    // 50ms 간격으로 20개의 메시지를 핸들러에 보낸다 (동시에 하나만 실행)
    public class FragmentStateThread extends Thread
    {
        /**
         * A new thread is started on each selection of a non-home page. One that starts within
         * about a second of a running one finds the flag at 1 and posts nothing.
         */
        public void run()
        {
            try
            {
                // 0 means idle and 1 means running; a thread that finds 1 returns at once. Checking
                // and setting are one step, so two threads can't both find 0. One run takes about
                // 20 × 50 ms = 1 second.
                if (fragmentStateRunning.compareAndSet(0, 1))
                {
                    for (int i = 0; i < 20; i++)
                    {
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.arg2 = i;
                        // The message is queued for the handler on the main thread while this
                        // thread sleeps between sends; only the i = 0 message leads to any action
                        // there.
                        handler.sendMessage(msg);
                        Thread.sleep(50);
                    }
                    // The flag is released only after all 20 messages are sent, so the next
                    // non-home selection can start a new run.
                    fragmentStateRunning.set(0);
                }
            }
            catch (Exception e)
            {
                // Only the running thread gets here (an interrupted sleep), so it frees the flag.
                fragmentStateRunning.set(0);
                Log.e("app.debug", "mqttFragmentStateThread run Exception: " + e.toString());
            }
        }
    }
}
