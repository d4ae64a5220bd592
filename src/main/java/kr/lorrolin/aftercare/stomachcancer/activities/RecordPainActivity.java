package kr.lorrolin.aftercare.stomachcancer.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import app.fragments.PainBackFragment;
import app.fragments.PainLevelFragment;
import app.fragments.PainRecordFragment;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonMapper;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.CodeValue;
import kr.lorrolin.aftercare.common.network.request.Pain;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import logging.Logger;

import app.ui.BaseActivity;
import app.ui.BaseFragment;

import util.AppLog;

public class RecordPainActivity extends BaseActivity {

    /**
     * Only the values are sent, as pain codes; the keys never reach the request. An empty map is
     * the one case that blocks saving.
     */
    private HashMap<String, String> selectedPains     = new HashMap<>();
    /**
     * Starts at 0 and is applied unchanged to every submitted entry, so a save made without
     * setPainLevel sends level 0 for each one.
     */
    private int painLevel = 0;


    protected ViewPager             pager;
    protected PainPagerAdapter              pagerAdapter;
    TextView pageIndicator;
    Button prevButton;
    Button nextButton;
    Button saveButton;

    /**
     * Built once with the activity, and the adapter hands back these same instances. Array order
     * fixes page indexes 0 to 2, and onPageSelected treats index 2 as the last page.
     */
    private BaseFragment[] fragments = {
            new PainRecordFragment(),
            new PainBackFragment(),
            new PainLevelFragment(),
    };


    private void onBackClick(View v) {
        finish();
    }

    /**
     * From page 0 the target becomes -1, so the pager does not move. The log prints the 1-based
     * target: moving back from page 1 logs "prev page : 1", and a press on page 0 logs 0.
     */
    private void onPrevClick(View v) {
        int page = pager.getCurrentItem();
        page -= 1;

        if (page >= 0) {
            pager.setCurrentItem(page, true);
        }

        AppLog.log("prev page : " + (page+1));
    }

    /**
     * On the last page (index 2) the target 3 equals getCount(), so nothing moves, but the log
     * still reports page 4.
     */
    private void onNextClick(View v) {
        int page = pager.getCurrentItem();
        page += 1;

        if (page < pagerAdapter.getCount()) {
            pager.setCurrentItem(page, true);
        }

        AppLog.log("next page : " + (page+1));
    }

    private void onSaveClick(View v) {
        AppLog.log("save");

        if (selectedPains.size() == 0) {
            AppLog.showToast(RecordPainActivity.this, R.string.recordPainNoSelect);
            return;
        }

        submitPain();
    }

    /**
     * Returns the live map, not a copy, so changes made by callers are what onSaveClick checks and
     * submitPain sends.
     */
    public HashMap<String, String> getSelectedPains() {
        return selectedPains;
    }

    /**
     * The timestamp is read once before the loop, so all entries in one save carry identical
     * dates. For example, two selected codes at level 5 give two Pain objects, each with value 5
     * and the same date.
     */
    public void submitPain() {
        String date = AppLog.getCurrentDateTime();
        List<Pain> list = new ArrayList<>();

        // HashMap iteration order is unspecified, so the order of entries in the JSON array can
        // differ from the order the user selected them in.
        for(Map.Entry<String, String> entry : selectedPains.entrySet()) {
            Pain pain = new Pain();
            CodeValue codeValue = new CodeValue();
            codeValue.setCode(entry.getValue());
            codeValue.setValue(painLevel);

            pain.setDate(date);
            pain.setPain(codeValue);

            list.add(pain);
        }

        JsonMapper jsonMapper = new JsonMapper();
        String jsonParam = jsonMapper.toJson(list);

        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_PAIN;
        Logger.info("request url : " + url);
        Logger.info("request json : " + jsonParam);

        // The JSON list is the request body, and the override below makes the response a raw
        // string that onResponse parses itself.
        JsonRequest<String> request = new JsonRequest<String>(
                Request.Method.POST,
                url,
                jsonParam,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.error(response);
                        try {
                            // A reply that arrives after the screen is gone returns early, before
                            // it touches dialogs or toasts tied to this activity.
                            if(isDestroyed()) {
                                return;
                            }

                            // Closes the wait dialog opened by addAndShowWaitDialog at the end of
                            // submitPain.
                            ValleyMgr.getInstant().hideWaitDialog();
                            JsonMapper jsonMapper = new JsonMapper();
                            ResponseResult responseResult = jsonMapper.fromJson(response.toString(), ResponseResult.class);
                            Logger.info("response code : " + responseResult.getResponseStatus().getCode() + " , msg : " + responseResult.getResponseStatus().getMessage());
                            // On success, the cached last-pain result is dropped, and
                            // ReportPainActivity's onResume then fetches a fresh one instead of
                            // showing the old one.
                            if (responseResult.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                                AppLog.showToast(RecordPainActivity.this, R.string.data_save_success);
                                UserInfo.painLast = null;
                                Log.e("dev.log", "RecordPainActivity, reqSaveValue reqGetList ...");
                                UserInfo.todoList = null;
                                RecordPainActivity.this.finish();
                            } else {
                                // An expired session offers a move to LoginActivity. Any other
                                // non-success code is shown together with the server's code and
                                // message.
                                if (responseResult.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                                    AppLog.showMoveDialog(RecordPainActivity.this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
                                } else {
                                    AppLog.showErrorCodeDialog(RecordPainActivity.this, R.string.network_access_fail, R.string.text_Confirm, responseResult.getResponseStatus().getCode(), responseResult.getResponseStatus().getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from parsing or from a missing response status falls
                            // back to a generic failure dialog.
                            e.printStackTrace();
                            AppLog.showAlertDialog(RecordPainActivity.this, R.string.network_access_fail, R.string.text_Confirm);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(error.getMessage());
                        // Like the response, a late error leaves a closed screen alone.
                        if (isDestroyed()) return;
                        // Hides the wait dialog on failures too, so it never stays open after a
                        // network or parse error.
                        ValleyMgr.getInstant().hideWaitDialog();
                        AppLog.showAlertDialog(RecordPainActivity.this, R.string.network_access_fail, R.string.text_Confirm);
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body with the charset named in the response headers and keeps the
                // cache headers. Any exception here becomes a ParseError, which Volley sends to
                // the error listener.
                try {
                    Logger.error(response.toString());
                    return Response.success(
                            new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Queues the request and shows the wait dialog. Both listeners hide the dialog again
        // unless the activity has been destroyed.
        ValleyMgr.getInstant().addAndShowWaitDialog(request, this, R.style.BlankDialog);
    }

    /**
     * Overwrites the one level that submitPain applies to every selected code.
     */
    public void setPainLevel(int level) {
        painLevel = level;
    }


    //------------------------------------------------------------------------------
    // View Pager
    //------------------------------------------------------------------------------
    public class PainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Private, so only this activity creates the adapter.
         */
        private PainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }


        @Override
        public Fragment getItem(int position) {
            // Hands back the array's instance for that position rather than creating a new
            // fragment.
            return fragments[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as removed, so each
            // notifyDataSetChanged (called on every page selection) detaches and re-adds the live
            // fragments and rebuilds their views.
            return POSITION_NONE;
        }
    }

    //------------------------------------------------------------------------------
    // Life Cycle
    //------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_pain);

        setTitleResId(R.string.recordPainInput);
        setLeftClickListener(R.drawable.title_back, v -> onBackClick(v));

        pager = findViewById(R.id.viewPager);
        pagerAdapter = new PainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The listener uses pageIndicator and the buttons, which are only assigned further down.
        // onPageSelected reports only later page changes, so the first page's indicator and button
        // state come from the layout.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shows the 1-based page over the total; selecting index 1 shows "2/3".
                pageIndicator.setText((position+1) + "/" + pagerAdapter.getCount());
                // Index 2 is the last of the three fragments and the only page where save is
                // visible and next is hidden. Index 0 hides prev.
                if(position == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.INVISIBLE);
                }
                else if(position == 2) {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                }
                else {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.INVISIBLE);
                }

                // Together with POSITION_NONE, this rebuilds the visible fragments each time the
                // page changes.
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pageIndicator = findViewById(R.id.txtPage);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);
        saveButton = findViewById(R.id.btnSave);

        // Each button delegates to its handler above. Visibility alone controls which buttons can
        // be pressed on each page.
        prevButton.setOnClickListener(v -> onPrevClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
        saveButton.setOnClickListener(v -> onSaveClick(v));
    }




}
