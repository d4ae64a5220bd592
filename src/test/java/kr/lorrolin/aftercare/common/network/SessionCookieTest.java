/*
 * Each request goes through ValleyMgr's queue, and send idles the main looper until the reply or
 * error lands. The test asks for today's schedule with no session and expects the session-timeout
 * code. It then posts the login form, copies the session into the WebView cookie store with
 * saveJsessionId, and asks again, this time expecting success.
 */
package kr.lorrolin.aftercare.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.net.ApiRequest;
import json.JsonMapper;
import kr.lorrolin.aftercare.ApiStandIn;
import kr.lorrolin.aftercare.common.network.response.GetTodoListResponse;
import kr.lorrolin.aftercare.common.network.response.LoginResult;

/**
 * Log-in through ValleyMgr keeps the session for the calls that follow, all on the one host
 * setting, and hands the session to the WebView cookie manager for that host.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionCookieTest {

    @Before
    public void setUp() throws Exception {
        // Starts ApiServer afresh with no session and points Constant.SERVER_HOST_URL at it.
        ApiStandIn.start();
    }

    private String send(ApiRequest request, AtomicReference<String> reply) throws InterruptedException {
        ValleyMgr.getInstant(RuntimeEnvironment.getApplication()).add(request);
        // Volley delivers replies on the main looper, so the looper is idled in 10 ms steps, up to
        // 500 times, about 5 seconds of sleeping in all. If nothing arrives, the method returns
        // null.
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply.get();
    }

    @Test
    public void loginSessionReachesLaterCallsAndWebPages() throws Exception {
        ValleyMgr mgr = ValleyMgr.getInstant(RuntimeEnvironment.getApplication());
        mgr.initCookieManager();

        AtomicReference<String> today = new AtomicReference<>();
        // The error listener writes "error", so the wait ends on a failed request too.
        String before = send(new ApiRequest(Request.Method.GET, Constant.SERVER_HOST_URL + Constant.SUB_URL_TODAY_SCHEDULE,
                today::set, e -> today.set("error")), today);
        assertEquals(Constant.ResponseSeesionTimeOver,
                new JsonMapper().fromJson(before, GetTodoListResponse.class).getResponseStatus().getCode());

        AtomicReference<String> login = new AtomicReference<>();
        // The anonymous subclass supplies the form fields through getParams, which Volley sends as
        // a form-encoded body for POST.
        String answer = send(new ApiRequest(Request.Method.POST, Constant.SERVER_HOST_URL + Constant.SUB_URL_LOGIN,
                login::set, e -> login.set("error")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("j_username", "patient01");
                params.put("j_password", "1234");
                return params;
            }
        }, login);
        LoginResult result = new JsonMapper().fromJson(answer, LoginResult.class);
        assertEquals(Constant.ResponseCodeSuccess, result.getResponseStatus().getCode());
        // patient01 is seeded with agreed terms, which the reply reports as consent 1.
        assertEquals("10001", result.getPatient().getUserNumber());
        assertEquals(1, result.getConsent());

        mgr.saveJsessionId();
        // After saveJsessionId, the WebView CookieManager holds the session cookie for the API
        // host, so pages loaded from it share the log-in.
        String webCookie = android.webkit.CookieManager.getInstance().getCookie(Constant.SERVER_HOST_URL);
        assertNotNull(webCookie);
        assertTrue(webCookie, webCookie.contains("JSESSIONID"));

        // The reference is cleared so send waits for the new reply instead of returning the
        // earlier one at once.
        today.set(null);
        String after = send(new ApiRequest(Request.Method.GET, Constant.SERVER_HOST_URL + Constant.SUB_URL_TODAY_SCHEDULE,
                today::set, e -> today.set("error")), today);
        GetTodoListResponse todo = new JsonMapper().fromJson(after, GetTodoListResponse.class);
        assertEquals(Constant.ResponseCodeSuccess, todo.getResponseStatus().getCode());
        assertEquals("meal", todo.getSchedule().get(0).getSub_type());
        assertEquals("N", todo.getSchedule().get(0).getComplete());
    }
}
