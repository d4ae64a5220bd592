package analytics;

import android.os.Bundle;

/**
 * What SDKs inside the app use to log analytics events and user properties under their own
 * origin, and to hear of logged events.
 */
public interface AnalyticsConnector {

    AnalyticsConnectorHandle registerListener(String origin, AnalyticsConnectorListener listener);

    void setUserProperty(String origin, String name, Object value);

    void logEvent(String origin, String name, Bundle extras);

    /**
     * Given back for a registered listener.
     */
    interface AnalyticsConnectorHandle {
    }

    /**
     * Hears of analytics events by name, with their parameters.
     */
    interface AnalyticsConnectorListener {
        void onEvent(String name, Bundle params);
    }
}
