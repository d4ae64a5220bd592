/*
 * Shared helpers for the record screen tests. loginAs starts the ApiServer through ApiStandIn,
 * calls ValleyMgr.closeInstant, gets a ValleyMgr, sets up its cookie manager, posts the log-in
 * form and waits for the reply. failNextRequest points the host at a port where nothing listens,
 * runs the caller's action, and waits until ValleyMgr's Volley queue reports a finished request.
 * idleUntil is the wait both helpers and the tests use. Volley posts its results to the main
 * looper, and Robolectric runs that looper only when the tests idle it.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.net.ApiRequest;
import kr.lorrolin.aftercare.ApiStandIn;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import standin.ApiServer;

/**
 * For the Today and record screen tests: a fresh stand-in with a logged-in session, and idling the
 * main looper until Volley's reply has been handled.
 */
public final class RecordTestSupport {

    private RecordTestSupport() {
    }

    public static ApiServer loginAs(String user, String password) throws Exception {
        ApiServer server = ApiStandIn.start();
        ValleyMgr.closeInstant();
        ValleyMgr mgr = ValleyMgr.getInstant(RuntimeEnvironment.getApplication());
        mgr.initCookieManager();
        AtomicReference<String> reply = new AtomicReference<>();
        mgr.add(new ApiRequest(Request.Method.POST, Constant.SERVER_HOST_URL + Constant.SUB_URL_LOGIN,
                reply::set, error -> reply.set("error")) {
            @Override
            protected Map<String, String> getParams() {
                // The log-in is sent as form fields through getParams, not as a JSON body.
                Map<String, String> params = new HashMap<>();
                params.put("j_username", user);
                params.put("j_password", password);
                return params;
            }
        });
        idleUntil(() -> reply.get() != null);
        return server;
    }

    /** Makes the screen's next request fail (nothing listens there) and idles until its error is handled. */
    public static void failNextRequest(Runnable send) throws Exception {
        Constant.SERVER_HOST_URL = "http://127.0.0.1:1/em";
        // requestQueue is private, so it is reached through reflection to attach a listener.
        Field queue = ValleyMgr.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        AtomicBoolean done = new AtomicBoolean();
        ((RequestQueue) queue.get(ValleyMgr.getInstant())).addRequestFinishedListener(request -> done.set(true));
        send.run();
        idleUntil(done::get);
        // Fails the test with "no reply" if nothing finished before idleUntil gave up.
        org.junit.Assert.assertTrue("no reply", done.get());
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of an idle and a 10 ms sleep, so roughly five seconds. The sleep
        // gives Volley's background threads time to work. It does not fail on timeout; callers
        // check afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs whatever was posted after the last check, and it still idles once when
        // the condition was already true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
