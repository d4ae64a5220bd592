/*
 * Keeps the logged-in patient's session data in static fields shared across the app. It also
 * stores that patient's birthday, weight, height and sex under the "PREF_SAVE_USER_INFO"
 * preference name through one PrefHelper. saveUserInfo writes the four values and clearUserInfo
 * overwrites them with empty strings. The getters read them back and substitute fixed defaults
 * where a value is missing, zero or unusable. Nothing in this class assigns patient, so isLoggedIn
 * reflects whatever other code has set.
 */
package kr.lorrolin.aftercare.stomachcancer.globals;

import android.content.Context;

import java.util.Calendar;

import kr.lorrolin.aftercare.common.network.response.GetTodoListResponse;
import kr.lorrolin.aftercare.common.network.response.LoginResult;
import kr.lorrolin.aftercare.common.network.response.PainLast;

import util.AppLog;
import util.PrefHelper;

public class UserInfo {

    public static LoginResult.Patient patient; // 로그인한 환자 정보

    public static GetTodoListResponse todoList;
    public static GetTodoListResponse.Schedule schedule;

    public static PainLast painLast;  // 환자의 가장 최신 통증기록
    public static String userId;

    /**
     * Single helper used by every read and write below, all under the same "PREF_SAVE_USER_INFO"
     * name.
     */
    private static PrefHelper storage = new PrefHelper();

    /**
     * key 값 - 수정금지
     */
    // 유저 생년 월일
    private static final String KEY_SAVE_USER_Birthday = "KEY_SAVE_USER_Birthday";
    // 유저 몸무게
    private static final String KEY_SAVE_USER_Weight = "KEY_SAVE_USER_Weight";
    // 유저 키
    private static final String KEY_SAVE_USER_Height = "KEY_SAVE_USER_Height";
    // 유저 성별
    private static final String KEY_SAVE_USER_Sex = "KEY_SAVE_USER_Sex";


    // 생년으로 나이 계산, 알 수 없거나 1 미만이면 41
    public static int getAge(Context ctx) {
        int age = 41;
        try {
            String strBirthday = getBirthday(ctx);

            if (strBirthday == null)
                return 41;

            // Only the first four characters are read as the year, so "1975-03-02" gives 1975. A
            // shorter or non-numeric string throws and is caught, returning 41.
            strBirthday = strBirthday.substring(0, 4);

            Calendar today = Calendar.getInstance();
            int currentYear = today.get(Calendar.YEAR);
            int birthYear = Integer.parseInt(strBirthday);

            // The result is a plain year difference that ignores month and day, so someone whose
            // birthday is still ahead this year is counted one year older. A birth year at or
            // after the current year gives an age below 1, which falls back to 41.
            age = currentYear - birthYear;
            if (age < 1)
                age = 41;

        } catch (Exception e) {
            age = 41;
        }
        return age;
    }

    // 높이 조회
    public static int getHeight(Context context) {

        return loadHeight(context);
    }

    //성별 조회 (남성 0, 그 외 1)
    public static int getGenderCode(Context context) {

        String sex = getSex(context);
        // The match is case-insensitive, so "m" also gives 0. Any other value, including the empty
        // string written by clearUserInfo, gives 1.
        if (sex.equalsIgnoreCase("M")) {
            return 0;
        }
        return 1;
    }

    // 체중 조회
    public static int getWeight(Context context) {

        return loadWeight(context);
    }


    /**
     * Only the in-memory patient field is checked; the stored preferences play no part.
     */
    public static boolean isLoggedIn() {
        if (patient == null)
            return false;
        return true;
    }

    // 유저 생년 월일 조회
    public static String getBirthday(Context ctx) {
        // Returns the stored string as is. After clearUserInfo it is empty, and getAge then fails
        // its substring and returns 41.
        String loadUserInfoBirthday = storage.getString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Birthday);
        AppLog.log(" loadUserInfoBirthday : " + loadUserInfoBirthday);
        return loadUserInfoBirthday;
    }


    // 유저 높이 로드
    public static int loadHeight(Context ctx) {
        ctx.getSharedPreferences("PREF_SAVE_USER_INFO", Context.MODE_PRIVATE);
        int loadUserInfoHeight = storage.getInt(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Height);
        // A stored 0 is treated as unknown and replaced with 165.
        if(loadUserInfoHeight == 0) {
            loadUserInfoHeight = 165;
        }
        AppLog.log(" loadUserInfoWeight : " + loadUserInfoHeight);
        return loadUserInfoHeight;
    }


    // 유저 성별 조회
    public static String getSex(Context ctx) {
        ctx.getSharedPreferences("PREF_SAVE_USER_INFO", Context.MODE_PRIVATE);
        String loadUserInfoSex = storage.getString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Sex);
        AppLog.log(" loadUserInfoSex : " + loadUserInfoSex);
        return loadUserInfoSex;
    }


    // 유저 몸무게 로드
    public static int loadWeight(Context ctx) {
        ctx.getSharedPreferences("PREF_SAVE_USER_INFO", Context.MODE_PRIVATE);
        int loadUserInfoWeight = storage.getInt(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Weight);
        // Same zero check as height, with 60 as the default.
        if(loadUserInfoWeight == 0) {
            loadUserInfoWeight = 60;
        }
        AppLog.log(" loadUserInfoWeight : " + loadUserInfoWeight);
        return loadUserInfoWeight;
    }

    // 유저 정보 지움
    public static void clearUserInfo(Context ctx) {
        // 유저 생년 월일
        storage.putString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Birthday, "");

        // 유저 몸무게
        storage.putString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Weight, "");

        // 유저 키
        storage.putString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Height, "");

        // 유저 성별
        storage.putString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Sex, "");
    }


    /**
     * Every value is written as a string. Weight and height go through Float.toString, so 62.5f is
     * stored as "62.5". The patient argument and its getters are dereferenced directly, so the
     * patient must be non-null.
     */
    public static void saveUserInfo(Context ctx, LoginResult.Patient patient) {
        // 유저 생년 월일
        AppLog.log(" patient.getBirthday() : " + patient.getBirthday());
        storage.putString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Birthday, patient.getBirthday());

        // 유저 몸무게
        storage.putString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Weight, Float.toString(patient.getWeight()));

        // 유저 키
        storage.putString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Height, Float.toString(patient.getHeight()));

        // 유저 성별
        storage.putString(ctx, "PREF_SAVE_USER_INFO", KEY_SAVE_USER_Sex, patient.getGender());
    }
}
