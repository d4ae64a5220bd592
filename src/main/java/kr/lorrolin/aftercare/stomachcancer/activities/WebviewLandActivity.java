package kr.lorrolin.aftercare.stomachcancer.activities;

/**
 * WebviewActivity in landscape (the manifest fixes the orientation), for graphs and telemedicine.
 */
public class WebviewLandActivity extends WebviewActivity {
}
