package kr.lorrolin.aftercare.stomachcancer.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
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
                Map<String, String> params = new HashMap<>();
                params.put("j_username", user);
                params.put("j_password", password);
                return params;
            }
        });
        idleUntil(() -> reply.get() != null);
        return server;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
