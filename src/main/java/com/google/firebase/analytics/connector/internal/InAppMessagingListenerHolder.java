package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import analytics.AnalyticsConnector;

/**
 * Holds the in-app messaging ("fiam") listener: it hears of the events other origins log, not of
 * its own, so a message it logs cannot trigger itself.
 */
public class InAppMessagingListenerHolder {
    public InAppMessagingListenerHolder(AppMeasurementSdk sdk, AnalyticsConnector.AnalyticsConnectorListener listener) {
        sdk.registerOnMeasurementEventListener((origin, name, params, timestamp) -> {
            if (!"fiam".equals(origin)) {
                listener.onEvent(name, params);
            }
        });
    }
}
