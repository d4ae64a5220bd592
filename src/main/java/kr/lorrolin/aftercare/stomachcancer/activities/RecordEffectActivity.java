/*
 * Side-effect recording screen. A grid shows one icon per recordEffectGrid label, and the icons
 * and side-effect codes come from parallel arrays indexed by the same position. A tap goes through
 * GridItemClickListener and SubOptionClickListener to saveEffect, which posts a one-element Effect
 * list holding that position's code and the chosen index. Only a server success stores the index
 * in selectedValues, and the refreshed grid then draws that cell as selected. The code and icon
 * arrays must have at least as many entries as the labels.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.ui.BaseActivity;

import json.JsonMapper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonRequest;

import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.List;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.CodeValue;
import kr.lorrolin.aftercare.common.network.request.Effect;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;

import logging.Logger;

/*
    부작용 기록화면
 */
public class RecordEffectActivity extends BaseActivity {

    private GridView gridView;

    // 드로어블 아이콘 리소스에 대한 배열
    private TypedArray gridIcons;

    // 각 항목에 대한 부작용 코드
    private String[] gridCodes;

    // 항목에 대한 선택된 값
    private int[] selectedValues;

    // 항목에 대한 선택된 텍스트
    private String[] selectedLabels;

    // 그리드 텍스트
    String[] gridLabels;

    private GridAdapter gridAdapter;

    /**
     * Sized by gridLabels, and reads gridIcons and selectedValues each time a cell is drawn. It
     * must therefore be attached only after onCreate has filled all three.
     */
    public class GridAdapter extends BaseAdapter {
        LayoutInflater inflater;
        GridAdapter(){
            inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return gridLabels.length;
        }

        @Override
        public String getItem(int position) {
            return gridLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder tag to skip repeated findViewById calls on recycled views. Every
         * call sets both the icon and the selected state, because a recycled view still carries
         * the previous position's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // 신규로 생성되는 경우
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_record_effect_grid, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.iconView = convertView.findViewById(R.id.imgIcon);

                convertView.setTag(viewHolder);
            }
            // 재사용의 경우
            else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // getResourceId returns 0 when the typed array has no resource at this index.
            viewHolder.iconView.setImageResource(gridIcons.getResourceId(position, 0));

            // 선택된 항목의 경우
            if ( selectedValues[position] >= 0 ) {
                // A value of 0 or more means a save succeeded for this cell, since only the
                // success branch of saveEffect writes it.
                viewHolder.iconView.setSelected(true);
            }
            // 선택되지 않은 경우
            else{
                viewHolder.iconView.setSelected(false);
            }

            return convertView;
        }

        private class ViewHolder {

            ImageView iconView;
        }

    }

    /*
    화면 생성
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_effect);

        setTitleResId(R.string.effectTitle);
        setLeftClickListener(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 항목에 대한 매핑 코드 로딩
        gridCodes = getResources().getStringArray(R.array.recordEffectGridCode);

        // 항목 배열을 읽어들임
        gridLabels = getResources().getStringArray(R.array.recordEffectGrid);

        // 아이콘 배열 읽어들임
        gridIcons = getResources().obtainTypedArray(R.array.record_btn_effect);

        // 항목에 대한 선택값 초기화 진행
        selectedValues = new int[gridLabels.length];
        // Both arrays are sized by the label count, so one position indexes the labels, codes,
        // icons and selections alike.
        selectedLabels = new String[gridLabels.length];

        // -1 marks a cell that was never saved. 0 is a real option index, so it cannot serve as
        // the default.
        for ( int i = 0; i < selectedValues.length; i++ ) {
            selectedValues[i] = -1;
        }

        // 그리드 선언
        gridView = findViewById(R.id.gridViewTodayTodo);

        // 그리드 어댑터 생성
        gridAdapter = new GridAdapter();

        // 그리드 어댑터 연결
        gridView.setAdapter(gridAdapter);

        // 항목이 클릭된 경우
        gridView.setOnItemClickListener(new GridItemClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // The icons are read until the grid goes with the screen.
        gridIcons.recycle();
        super.onDestroy();
    }

    /*
        부작용 저장
     */
    public void saveEffect(final int position, final int value, final String[] labels) {

        // Called with the grid position, the option index picked in the dialog, and the option
        // array that dialog showed. The index itself is sent as the value: picking the third
        // option sends 2 with that position's code. labels is used only on success, to record the
        // chosen text.
        final JsonMapper mapper = new JsonMapper();

        final String code = gridCodes[position];
        // The date is taken from AppLog.getCurrentDate at request time; this screen offers no date
        // choice.
        final String date = AppLog.getCurrentDate();

        // 부작용 오브젝트 생성
        List<Effect> effects = new ArrayList<>();
        Effect effect = new Effect();

        CodeValue sideEffect = new CodeValue();
        sideEffect.setCode(code);
        sideEffect.setValue(value);

        effect.setDate(date);
        effect.setSideEffect(sideEffect);

        effects.add(effect);

        String json = mapper.toJson(effects);

        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_SIDE_EFFECT;

        Logger.info("request url : " + url);
        Logger.info("request json : " + json);

        // JsonRequest is subclassed so the prepared JSON string is sent as the body and the reply
        // arrives as raw text for the mapper to parse.
        JsonRequest<String> request = new JsonRequest<String>(Request.Method.POST,
                url,
                json,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Logger.debug(response);

                        // The wait dialog is closed before parsing, so it is gone whatever the
                        // status turns out to be.
                        ValleyMgr.getInstant().hideWaitDialog();

                        // 응답 파싱
                        ResponseResult responseResult = mapper.fromJson(response.toString(), ResponseResult.class);

                        // 성공 요청
                        if ( responseResult.getResponseStatus().getCode() == Constant.ResponseCodeSuccess ) {

                            // 메시지 출력
                            AppLog.showToast(RecordEffectActivity.this, R.string.data_save_success);

                            // 데이터 저장 성공의 경우 TodoList 정보를 Clear 한다
                            UserInfo.todoList = null;

                            // 값 업데이트
                            selectedValues[position] = value;
                            // The chosen text comes from the same option array the dialog showed,
                            // indexed by the picked option.
                            selectedLabels[position] = labels[value];

                            // Redraws the grid so getView marks this cell as selected.
                            gridAdapter.notifyDataSetChanged();

                        }
                        // 타임아웃 발생
                        else if ( responseResult.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver ) {

                            AppLog.showMoveDialog(RecordEffectActivity.this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);

                        }
                        // 그 밖의 경우
                        else {

                            AppLog.showErrorCodeDialog(RecordEffectActivity.this, R.string.network_access_fail, R.string.text_Confirm
                                    , responseResult.getResponseStatus().getCode(), responseResult.getResponseStatus().getMessage());

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // 예외상황 로그 저장
                        Logger.debug(error.getMessage());

                        // On a network failure the selection is left unchanged, and only a generic
                        // alert is shown.
                        ValleyMgr.getInstant().hideWaitDialog();

                        AppLog.showAlertDialog(RecordEffectActivity.this, R.string.network_access_fail, R.string.text_Confirm);
                    }
                }
        ) {
            // Decodes the body with the charset named in the headers and keeps the cache headers.
            // Any failure becomes a ParseError, which Volley delivers to the error listener.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                // 응답 로그 출력 후 문자열로 변환
                try {
                    Logger.debug(response.toString());
                    return Response.success( new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers)),
                            HttpHeaderParser.parseCacheHeaders(response) );
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Queues the request behind a wait dialog that both listeners close.
        ValleyMgr.getInstant().addAndShowWaitDialog(request, RecordEffectActivity.this, R.style.BlankDialog);

    }


}
