package kr.lorrolin.aftercare.common.network;

/**
 * 네트워크 관련 상수
 */

public class Constant {


    // 서비스 서버 url: the setting aftercare.api.url points it elsewhere (tests: 127.0.0.1)
    public static String SERVER_HOST_URL = System.getProperty("aftercare.api.url", "https://health-api.example/em");

    /**
     * Separate host for link previews; the SUB_ paths below are not relative to it.
     */
    public static final String   LINK_PREVIEW_SERVER_HOST_URL = "https://link-preview.example";  //회신 링크 미리보기 서버 url






    /****************************************************************************************
     *
     *	WEBURL
     *
     ***************************************************************************************/
    public static final String SUB_WEBURL_MEDICALRECODRDS_MAIN = "/medicalrecords/main?type=2";        //진료기록
    /**
     * SUB_WEBURL_ values carry no host, so a host must be prefixed before they are loaded.
     */
    public static final String SUB_WEBURL_RT                   = "/healthinfo/rt";                      // 설문이 없는 임의 링크(건강정보 서비스)
    public static final String SUB_WEBURL_ETC                  = "/healthinfo/etc";						// 건강정보

    public static final String SUB_WEBURL_NT                   = "/healthinfo/nt";						// 건강정보
    public static final String SUB_WEBURL_CS                   = "/healthinfo/cs";						// 건강정보
    public static final String SUB_WEBURL_SURVEY_AT            = "/survey/at";                      // 사후 설문지(연성공지 설문)
    public static final String SUB_WEBURL_SURVEY_CNT           = "/survey/cnt";                      // 지속적인 건강 모니터링 서비스
    public static final String SUB_WEBURL_SURVEY_RT            = "/survey/rt";                      // 지속적인 건강 모니터링 서비스 랜드 UI
    public static final String SUB_WEBURL_SURVEY_SNT           = "/survey/snt";                      // 사후 설문지(스마트시계 공지 설문)
    public static final String SUB_WEBURL_RECORD_BLOODPRESSURE = "/v1/report/bloodpressure";        //혈압기록지 보기
    /**
     * Graph paths already contain a query ("?type=2"), so any further parameter must be joined
     * with '&', not '?'.
     */
    public static final String SUB_WEBURL_GRAPH_PRESSURE       = "/graph/bloodpressure?type=2";     //혈압 그래프
    public static final String SUB_WEBURL_RECORD_BLOODSUGAR    = "/v1/report/glucose";              //혈당기록지 보기
    public static final String SUB_WEBURL_GRAPH_GLUCOSE        = "/graph/glucose?type=2";           // 혈당 기록지 그래프
    public static final String SUB_WEBURL_RECORD_TEMPERATURE   = "/v1/report/temperature";          //체온기록지 보기
    public static final String SUB_WEBURL_GRAPH_TEMPERATURE    = "/graph/temperature?type=2";       //체온 그래프
    public static final String SUB_WEBURL_RECORD_WEIGHT        = "/v1/report/weight";               //체중기록지 보기
    public static final String SUB_WEBURL_RECORD_OXYGEN        = "/v1/report/spo2";                 //산소기록지 보기
    public static final String SUB_WEBURL_GRAPH_WEIGHT         = "/graph/weight?type=2";            //체중 그래프
    public static final String SUB_WEBURL_GRAPH_WALK           = "/graph/walk?type=2";              //걸음수 그래프
    public static final String SUB_WEBURL_GRAPH_STEP           = "/graph/step?type=2";              //칼로리 그래프
    public static final String SUB_WEBURL_PAIN                 = "/graph/pain?type=2";              //통증관리 그래프

    /**
     * This is a full address with its own host and port 8443, so no host must be prefixed to it.
     * The setting aftercare.ontact.url replaces the whole address.
     */
    public static String SUB_WEBURL_ONTACT               = System.getProperty("aftercare.ontact.url", "https://203.0.113.10:8443/host_rtc8.html?rtcKey=YOUR_RTC_KEY");            //온택트

    // HTTP URL
    public static final String URL_REPORT            = SERVER_HOST_URL + "/v/0.9/page/summary/main";                // 건강관리
    /**
     * URL_ values build on SERVER_HOST_URL as it stands when this class loads.
     */
    public static final String URL_CHAT              = SERVER_HOST_URL + "/v/0.9/chat";                             // 채팅 관련
    public static final String URL_GRAPH_BLOODPRESSURE              = SERVER_HOST_URL + "/v/0.9/page/summary/bloodpressure";    //혈압
    public static final String URL_GRAPH_PAIN              = SERVER_HOST_URL + "/v/0.9/page/summary/pain";    //통증
    public static final String URL_GRAPH_BLOODGLUCOSE              = SERVER_HOST_URL + "/v/0.9/page/summary/glucose";    //혈당
    public static final String URL_GRAPH_TEMPERATURE              = SERVER_HOST_URL + "/v/0.9/page/summary/temperature";    //체온
    public static final String URL_GRAPH_WEIGHT              = SERVER_HOST_URL + "/v/0.9/page/summary/weight";    //체중
    public static final String URL_GRAPH_SPO2              = SERVER_HOST_URL + "/v/0.9/page/summary/spo2";    //산소포화도
    public static final String URL_GRAPH_MEAL              = SERVER_HOST_URL + "/v/0.9/page/summary/meal";    //밥
    public static final String URL_GRAPH_WORKOUT              = SERVER_HOST_URL + "/v/0.9/page/summary/workout";    //운동
    public static final String URL_GRAPH_MEDICATION              = SERVER_HOST_URL + "/v/0.9/page/summary/medication";    //복약
    public static final String URL_GRAPH_ACTIVITY              = SERVER_HOST_URL + "/v/0.9/page/summary/activity";    //걸음수
    public static final String URL_GRAPH_ALLERGY              = SERVER_HOST_URL + "/v/0.9/page/summary/allergy";    //알러지

    /****************************************************************************************
     *
     *	공통 URLs
     *
     ***************************************************************************************/
    public static final String SUB_URL_LOGIN                 = "/j_spring_security_check";    //로그인
    /**
     * These are Spring Security's legacy default login and logout processing paths.
     */
    public static final String SUB_URL_LOGOUT                = "/j_spring_security_logout";   //로그아웃
    public static final String SUB_URL_APP_INFO               = "/v1/app/info";    //앱 정보
    /**
     * The query string is fixed (type=A, app=smc), so extra parameters must be joined with '&'.
     */
    public static final String SUB_URL_APP_VER               = "/v1/app/ver?type=A&app=smc";    //어플버젼
    public static final String SUB_URL_PUSH_TOKEN  			 = "/v1/app/refresh/pushToken";	  // 푸시 토큰
    public static final String SUB_URL_CHANGE_PASSWORD       = "/v1/patient/pwd";   //비밀번호변경
    /**
     * The version segment differs per path (/v1, /v/0.9, /v/0.91, /v2.1), so a version change
     * applies only to the paths edited.
     */
    public static final String SUB_URL_TERMS_REQUEST         = "/v/0.91/consents";    //약관 동의
    public static final String SUB_URL_TERMS_CONTENT         = "/v/0.91/consents/content";    //약관 내용
    public static final String SUB_URL_MEDICATION_STATEMENTS = "/v/0.9/clinics/medication/statements";    // 복용 알림 리스트
    public static final String SUB_URL_MEDICATION_REPORTS    = "/v/0.9/clinics/medication/reports";

    public static final String SUB_URL_INPUT_ACTIVITY           = "/v1/input/activity"; //활동(걸음/운동)
    /**
     * Same value as SUB_URL_INPUT_ACTIVITY, but the two are separate constants, so editing one
     * leaves the other unchanged.
     */
    public static final String SUB_URL_ACTIVITY       = "/v1/input/activity";    //활동(걸음/운동)
    public static final String SUB_URL_TODAY_SCHEDULE         = "/v/0.91/todo/list";    // 오늘의 할일

    /****************************************************************************************
     *
     *	혈압, 혈당, 체온, 통증, 복약, 체중
     *
     ***************************************************************************************/
    public static final String SUB_URL_REQ_MEDICATION_GRAPH          = "/v2.1/clinics/medication/graph";    // 복약 그래프
    /**
     * The v2.1 "reports" paths are separate from the v1 "/v1/input/..." paths below, so each set
     * is changed on its own.
     */
    public static final String SUB_URL_REQ_MEDICATION       = "/v2.1/clinics/medication/reports";    //복약 요청결과
    public static final String SUB_URL_REQ_BLOODSUGAR       = "/v2.1/vitalsigns/glucose/reports";    //혈당입력
    public static final String SUB_URL_REQ_TEMPERATURE      = "/v2.1/vitalsigns/temperature/reports";    //체온입력
    public static final String SUB_URL_REQ_PAIN             = "/v2.1/clinics/pain/reports";    //통증입력
    public static final String SUB_URL_REQ_SIDE_EFFECT      = "/v2.1/clinics/allergy/reports";    //부작용(알러지)입력
    public static final String SUB_URL_REQ_WEIGHT           = "/v2.1/vitalsigns/weight/reports";    //체중입력
    public static final String SUB_URL_REQ_SPO2             = "/v2.1/vitalsigns/spo2/reports";    //산소포화도
    public static final String SUB_URL_REQ_BLOODPRESSURE    = "/v2.1/vitalsigns/bloodpressure/reports";    //혈압입력(혈압측정 결과(레포트)
    public static final String SUB_URL_REQ_MEAL             = "/v2.1/lifelogs/meal/reports";    //식사 요청결과
    public static final String SUB_URL_REQ_WORKOUT          = "/v2.1/lifelogs/workout/reports";    //운동 요청결과
    public static final String SUB_URL_REQ_ACITIVITY        = "/v2.1/lifelogs/activity/reports";    //걸음수요청결과
    public static final String SUB_URL_REQ_DELETE_BLOODPRESSURE     = "/v2.1/vitalsigns/bloodpressures";    //혈압 데이터 삭제
    public static final String SUB_URL_REQ_BLOODPRESSURE_GRAPH              = "/v2.1/vitalsigns/bloodpressure/graph";    //혈압그래프




    // 기저질환
    public static final String SUB_URL_PRESSURE    = "/v1/input/bloodpressure";    //혈압입력
    /**
     * SUB_URL_PRESSURE and SUB_URL_SBT_NIBP hold the same "/v1/input/bloodpressure" value, and
     * SUB_URL_TEMPERATURE and SUB_URL_SBT_TEMP also match.
     */
    public static final String SUB_URL_GLUCOSE     = "/v1/input/glucose";    //혈당입력
    public static final String SUB_URL_TEMPERATURE = "/v1/input/temperature";    //체온입력
    public static final String SUB_URL_PAIN        = "/v1/input/pain";    //통증입력
    public static final String SUB_URL_PAIN_LAST   = "/v1/input/pain/last";    //마지막 입력한 통증
    public static final String SUB_URL_MEDICATION  = "/v1/input/medication";    //복약입력
    public static final String SUB_URL_WEIGHT      = "/v1/input/weight";    //체중입력
    public static final String SUB_URL_SIDE_EFFECT = "/v1/input/sideEffect";    // 부작용입력

    // 고위험 환자
    public static final String SUB_URL_BLOODPRESSURE = "/v/0.91/input/bloodpressure";    // 혈압
    public static final String SUB_URL_EXERCISE      = "/v1/input/exercise";    // 운동 활동량
    public static final String SUB_URL_MEAL          = "/v1/input/meal";    // 식사
    public static final String SUB_URL_SBT           = "/v1/input/sbt";

    // 포커스 회복 훈련
    public static final String SUB_URL_DRUG_INFO   = "/v1/drug/info/";
    public static final String SUB_URL_WALKING     = "/v1/input/walk";
    public static final String SUB_URL_PULSE       = "/v1/input/pulse";
    /**
     * This repeats the SUB_URL_TEMPERATURE value, so both constants must be edited to move that
     * endpoint.
     */
    public static final String SUB_URL_SBT_TEMP    = "/v1/input/temperature";
    public static final String SUB_URL_SBT_SPO2    = "/v1/input/spo2";
    public static final String SUB_URL_SBT_NIBP    = "/v1/input/bloodpressure";
    public static final String SUB_URL_WALKOUT     = "/v1/input/workout";
    public static final String SUB_URL_WALKOUT_DAY = "/v1/todo/workout";

    /****************************************************************************************
     *
     *	* 응답 코드
     *
     ***************************************************************************************/
    // 성공 응답 코드
    public static final int ResponseCodeSuccess = 100;    // 성공

    // 응답 에러 코드
    public static final int ResponseCodeNoResult        = 900;    // 데이터 없음
    /**
     * 900, 901 and 902 all mean "no data"; only 100 means success.
     */
    public static final int ResponseCodeNoUserData      = 901;    // 데이터 없음
    public static final int ResponseCodeNoRecord        = 902;    // 데이터 없음
    public static final int ResponseCodeNoParameter     = 910;    // 필수 파라미터 누락
    public static final int ResponseCodeFalseData       = 920;    // 유효하지 않은 값
    public static final int ResponseCodeErrorCallback   = 950;    // 서버 에러
    public static final int ResponseCodeErrorDateFormat = 960;    // 날짜 형식 에러
    public static final int ResponseCodeFailure         = 990;    // 응답 없음
    /**
     * 980 (session timeout) is out of numeric order and is different from 990 (no response).
     */
    public static final int ResponseSeesionTimeOver     = 980;                          // 세션 타임 아웃

}
