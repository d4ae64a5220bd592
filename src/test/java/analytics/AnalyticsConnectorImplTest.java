/*
 * Checks the analytics connector under Robolectric: instances are reused, listener registration is
 * limited per origin, and event logging marks only accepted events.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {

    @Test
    public void connectorRegistersListenersAndPassesOnlyCheckedEvents() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp app = FirebaseApp.getInstance();
        Subscriber subscriber = app.get(Subscriber.class);
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(app, context, subscriber);
        // getInstance with the same arguments must return the same instance.
        assertSame(connector, AnalyticsConnectorImpl.getInstance(app, context, subscriber));

        AnalyticsConnector.AnalyticsConnectorListener listener = (name, params) -> { };
        assertNotNull(connector.registerListener("fiam", listener));
        // A second registration for the same origin returns null.
        assertNull(connector.registerListener("fiam", listener));
        assertNotNull(connector.registerListener("clx", listener));
        // The origins "fdl" and "app" are refused here, while "clx" is accepted.
        assertNull(connector.registerListener("fdl", listener));
        assertNull(connector.registerListener("app", listener));

        Bundle shown = new Bundle();
        shown.putLong("count", 1);
        connector.logEvent("fiam", "message_shown", shown);
        // An accepted event gets its origin written into the caller's bundle under "_o".
        assertEquals("fiam", shown.getString("_o"));
        Bundle reserved = new Bundle();
        // A name with the "firebase_" prefix is rejected, so the bundle stays untouched.
        connector.logEvent("fiam", "firebase_shown", reserved);
        assertFalse(reserved.containsKey("_o"));
        Bundle badValue = new Bundle();
        badValue.putIntArray("ids", new int[] {1});
        // An int array parameter makes the event rejected, so no "_o" is added.
        connector.logEvent("fiam", "message_shown", badValue);
        assertFalse(badValue.containsKey("_o"));

        // These last two calls make no assertions and only run the code paths.
        connector.setUserProperty("fiam", "level", 3L);
        app.setDataCollectionDefaultEnabled(false);
    }
}
