/*
 * Checks the two web page screens through the shadow WebView behind each activity's webView field.
 * WebviewActivity loads the URL from the key_webview_url extra and shows key_webview_title as its
 * title. WebviewLandActivity loads its URL exactly as given, and its manifest entry declares
 * landscape orientation.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.lorrolin.aftercare.ApiStandIn;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.efilcarem.doctoranswer.R;

/**
 * The web page screens the side menu and the graphs open.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsTheGivenPageUnderItsTitleAndTheLandOneTurnsSideways() throws Exception {
        ApiStandIn.start(); // points the host and telemedicine settings at this machine
        // The URL is built after start(), because start changes the host value it is built from.
        String url = Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_NT;
        Intent intent = new Intent(app, WebviewActivity.class).putExtra("key_webview_url", url)
                .putExtra("key_webview_title", "영양 정보");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("영양 정보", ((TextView) page.findViewById(R.id.topTxtTitle)).getText().toString());

        // The land screen is given the SUB_WEBURL_ONTACT constant on its own, without the host,
        // and the assert below shows it loads that value unchanged.
        Intent land = new Intent(app, WebviewLandActivity.class).putExtra("key_webview_url", Constant.SUB_WEBURL_ONTACT);
        WebviewLandActivity landPage = Robolectric.buildActivity(WebviewLandActivity.class, land).setup().get();
        assertEquals(Constant.SUB_WEBURL_ONTACT, shadowOf(landPage.webView).getLastLoadedUrl());
        // Reads the orientation declared for the activity from the package manager, not from the
        // running screen.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, WebviewLandActivity.class), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
    }
}
