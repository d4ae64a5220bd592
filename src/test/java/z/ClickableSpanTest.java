/*
 * Checks that clicking AccessibilityClickableSpanCompat performs an accessibility action on the
 * wrapped node, taking the action id from the third constructor argument and placing the first in
 * the bundle under ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package z;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickableSpanTest {

    @Test
    public void clickPerformsTheActionWithTheSpanId() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();

        // onClick gets a null View, so the span must act only through its stored node.
        new AccessibilityClickableSpanCompat(7, AccessibilityNodeInfoCompat.wrap(node), 42).onClick(null);

        Pair<Integer, Bundle> action = shadowOf(node).getPerformedActionsWithArgs().get(0);
        assertEquals(42, (int) action.first);
        assertEquals(7, action.second.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }
}
