/*
 * Lets a ClickableSpan trigger an accessibility action: a click performs the stored action on the
 * stored node, passing this span's id in the arguments bundle.
 */
package z;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpanCompat extends ClickableSpan {
    /**
     * Id of the span this one stands in for; it is sent on click so the action can tell which span
     * was chosen.
     */
    private final int originalClickableSpanId;
    private final AccessibilityNodeInfoCompat nodeInfoCompat;
    private final int clickableSpanActionId;

    public AccessibilityClickableSpanCompat(int originalClickableSpanId, AccessibilityNodeInfoCompat nodeInfoCompat, int clickableSpanActionId) {
        this.originalClickableSpanId = originalClickableSpanId;
        this.nodeInfoCompat = nodeInfoCompat;
        this.clickableSpanActionId = clickableSpanActionId;
    }

    @Override
    public void onClick(View widget) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.originalClickableSpanId);
        this.nodeInfoCompat.performAction(this.clickableSpanActionId, arguments);
    }
}
