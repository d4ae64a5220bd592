package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import analytics.AnalyticsConnector;

/**
 * Holds a crash reporting ("crash", "clx") listener: it hears of every logged event, as the trail
 * that led up to a crash.
 */
public class CrashListenerHolder {
    public CrashListenerHolder(AppMeasurementSdk sdk, AnalyticsConnector.AnalyticsConnectorListener listener) {
        sdk.registerOnMeasurementEventListener((origin, name, params, timestamp) -> listener.onEvent(name, params));
    }
}
