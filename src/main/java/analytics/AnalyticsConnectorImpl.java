/*
 * Provides one process-wide connector that routes analytics calls from a few fixed origins into an
 * AppMeasurementSdk. getInstance builds the SDK once under a class lock. For the default app only,
 * it also subscribes to data-collection default changes, so each later change reaches that same
 * SDK. registerListener, setUserProperty and logEvent first check the origin through
 * AnalyticsChecks. When a check fails they return quietly, with null or nothing, so the null
 * handle is the only sign of a rejected registration.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.internal.AnalyticsChecks;
import com.google.firebase.analytics.connector.internal.CrashListenerHolder;
import com.google.firebase.analytics.connector.internal.InAppMessagingListenerHolder;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Implementation of the {@link AnalyticsConnector}.
 *
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built connector
     * published by another thread.
     */
    private static volatile AnalyticsConnector instance;

    final Map<String, Object> listenerMap;
    final AppMeasurementSdk measurementSdk;

    /**
     * Obtain a non-null instance of the {@link AnalyticsConnector}.
     *
     * @param firebaseApp the app that owns the instance.
     * @param context     Activity context or the Application context.
     * @param subscriber  subscriber for data collection changes.
     * @return a non-null instance of AnalyticsConnector.
     */
    public static AnalyticsConnector getInstance(
            FirebaseApp firebaseApp, Context context,
            Subscriber subscriber) {
        // All three arguments and the application context must be non-null; a null fails here,
        // before any lock is taken.
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the outer check skips the lock once the connector exists, and
        // the inner one stops two racing threads from each creating an SDK.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle options = new Bundle(1);
                    // The subscription and the default-enabled flag in options are set only when
                    // firebaseApp.isDefaultApp() holds.
                    if (firebaseApp.isDefaultApp()) {
                        subscriber.subscribe(
                                DataCollectionDefaultChange.class,
                                // Runs in the same thread.
                                Runnable::run,
                                event -> {
                                    boolean isEnabled =
                                            ((DataCollectionDefaultChange) event.getPayload())
                                                    .enabled;
                                    // Locks the same monitor that getInstance builds under, so an
                                    // event delivered from another thread is applied only after
                                    // construction has finished; it then calls zza with the new
                                    // flag.
                                    synchronized (AnalyticsConnectorImpl.class) {
                                        ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance))
                                                .measurementSdk
                                                .zza(isEnabled);
                                    }
                                });
                        // The current default travels in the options bundle so the SDK starts with
                        // it, and later changes arrive through the subscription above.
                        options.putBoolean(
                                "dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }

                    // Built here once per process; later calls with a different app or context get
                    // this same connector back.
                    instance =
                            new AnalyticsConnectorImpl(
                                    zzef.zzg(context, null, null, null, options).zzd());
                }
            }
        }
        return instance;
    }

    AnalyticsConnectorImpl(AppMeasurementSdk measurementSdk) {
        Preconditions.checkNotNull(measurementSdk);
        this.measurementSdk = measurementSdk;
        // Keyed by origin; holds at most one listener holder per origin and is filled only by
        // registerListener.
        this.listenerMap = new ConcurrentHashMap<>();
    }

    // Checks if analytics-connector has a listener registered for the given origin.
    private boolean isRegistered(String origin) {
        // An empty origin returns false at once, without touching the map.
        return !origin.isEmpty()
                && listenerMap.containsKey(origin)
                && listenerMap.get(origin) != null;
    }

    @Override
    public AnalyticsConnector.AnalyticsConnectorHandle registerListener(
            String origin, AnalyticsConnectorListener listener) {
        Preconditions.checkNotNull(listener);
        if (!AnalyticsChecks.isValidOrigin(origin)) {
            return null;
        }

        // A second registration for the same origin returns null and leaves the first holder in
        // place.
        if (isRegistered(origin)) {
            return null;
        }

        Object listenerObj;

        // Only "fiam", "crash" and "clx" get holders. "crash" and "clx" use the same holder type
        // but are stored under separate keys, so each can be registered once. Any other origin
        // that passes isValidOrigin gets null and nothing is stored.
        if ("fiam".equals(origin)) {
            listenerObj =
                    new InAppMessagingListenerHolder(measurementSdk, listener);
        } else if ("crash".equals(origin) || "clx".equals(origin)) {
            listenerObj =
                    new CrashListenerHolder(measurementSdk, listener);
        } else {
            listenerObj = null;
        }

        // Returns null handle if no valid listener is found for the origin.
        if (listenerObj != null) {
            listenerMap.put(origin, listenerObj);
            // The handle is an empty object; a non-null value alone signals that the holder was
            // stored.
            return new AnalyticsConnector.AnalyticsConnectorHandle() {
            };
        }

        return null;
    }

    @Override
    public void setUserProperty(
            String origin,
            String name,
            Object value) {
        // An invalid origin or property name drops the call without any error.
        if (!AnalyticsChecks.isValidOrigin(origin)) {
            return;
        }
        if (!AnalyticsChecks.isValidUserProperty(origin, name)) {
            return;
        }

        measurementSdk.setUserProperty(origin, name, value);
    }

    @Override
    public void logEvent(
            String origin,
            String name,
            Bundle extras) {
        // A missing bundle is replaced by an empty one, so the checks and putOrigin always get a
        // non-null bundle.
        if (extras == null) {
            extras = new Bundle();
        }
        if (!AnalyticsChecks.isValidOrigin(origin)) {
            return;
        }
        if (!AnalyticsChecks.isValidEvent(name, extras)) {
            return;
        }
        if (!AnalyticsChecks.areValidParams(origin, name, extras)) {
            return;
        }
        // Runs only after all three checks pass, on the same extras later handed to the SDK.
        AnalyticsChecks.putOrigin(origin, name, extras);
        measurementSdk.logEvent(origin, name, extras);
    }

}
