package kr.lorrolin.aftercare;

import java.io.File;
import java.io.IOException;

import kr.lorrolin.aftercare.common.network.Constant;
import standin.ApiServer;

/**
 * Starts the API server stand-in (stubs/server/standin/ApiServer.java) on a free loopback port and
 * points the app's host settings at it: Constant.SERVER_HOST_URL (setting aftercare.api.url) and
 * Constant.SUB_WEBURL_ONTACT (setting aftercare.ontact.url).
 *
 * <pre>
 * private ApiServer server;
 *
 * &#64;Before
 * public void setUp() throws Exception {
 *     server = ApiStandIn.start();   // fresh state: seeded users, nothing posted, no session
 * }
 * </pre>
 * Call it in {@code @Before}, before the app sends anything. The server runs until the JVM ends;
 * each call forgets sessions and posted records and reads users.properties, drugs.properties and
 * site.properties (stubs/server) again. Seeded users: patient01 / 1234 (terms agreed) and
 * patient02 / 5678 (terms not agreed). Log in through the app (LoginActivity, or the form post to
 * Constant.SUB_URL_LOGIN after ValleyMgr.initCookieManager()), then idle the main looper until
 * Volley's reply arrives. {@code server.records("meal")} shows what the app posted (kinds: meal,
 * sideeffect, pain, bloodpressure, exercise, workout, pulse, activity, statement, medication);
 * {@code server.expireSessions()} makes the next call answer 980; {@code server.publishApp(v, bytes)}
 * offers a newer build to the version check.
 */
public final class ApiStandIn {
    private static ApiServer server;

    private ApiStandIn() {
    }

    public static synchronized ApiServer start() throws IOException {
        if (server == null) {
            server = new ApiServer(new File("stubs/server"));
            server.start(0);
        } else {
            server.reset();
        }
        System.setProperty("aftercare.api.url", server.baseUrl());
        System.setProperty("aftercare.ontact.url", server.ontactUrl());
        Constant.SERVER_HOST_URL = server.baseUrl();
        Constant.SUB_WEBURL_ONTACT = server.ontactUrl();
        return server;
    }
}
