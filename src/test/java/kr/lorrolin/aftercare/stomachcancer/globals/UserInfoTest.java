/*
 * Parses a log-in answer with JsonMapper into a LoginResult, saves its patient through
 * UserInfo.saveUserInfo and reads the values back, then clears them and checks the defaults.
 */
package kr.lorrolin.aftercare.stomachcancer.globals;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import json.JsonMapper;
import kr.lorrolin.aftercare.common.network.response.LoginResult;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void loginAnswerIsReadAndItsPatientKept() {
        Context context = RuntimeEnvironment.getApplication();
        String json = "{\"responseStatus\":{\"code\":100,\"message\":\"OK\",\"count\":1},\"userkey\":\"u1\","
                + "\"patient\":{\"user_nm\":\"Kim\",\"birthday\":\"1960-05-01\",\"height\":171.5,"
                + "\"weight\":64.0,\"gender\":\"M\"},\"consent\":1}";

        // JsonMapper fills the nested responseStatus and patient objects from the same JSON.
        LoginResult result = new JsonMapper().fromJson(json, LoginResult.class);
        assertEquals(100, result.getResponseStatus().getCode());
        assertEquals(1, result.getConsent());

        UserInfo.saveUserInfo(context, result.getPatient());
        assertEquals("1960-05-01", UserInfo.getBirthday(context));
        assertEquals("M", UserInfo.getSex(context));
        // Height 171.5 reads back as 171 and weight 64.0 as 64: the fraction is dropped.
        assertEquals(171, UserInfo.loadHeight(context));
        assertEquals(64, UserInfo.loadWeight(context));

        // Cleared values read as unset, which gives the defaults.
        UserInfo.clearUserInfo(context);
        // After clearing, the birthday reads as an empty string, and height and weight fall back
        // to 165 and 60.
        assertEquals("", UserInfo.getBirthday(context));
        assertEquals(165, UserInfo.loadHeight(context));
        assertEquals(60, UserInfo.loadWeight(context));
    }
}
