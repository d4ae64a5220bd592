package z;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * On click, passes the third constructor value and a fresh Bundle carrying the first value as the
 * span id to the held object.
 */
public final class AccessibilityClickableSpanCompat extends ClickableSpan {
    private final int m;
    private final AccessibilityNodeInfoCompat n;
    private final int o;

    public AccessibilityClickableSpanCompat(int m, AccessibilityNodeInfoCompat n, int o) {
        this.m = m;
        this.n = n;
        this.o = o;
    }

    @Override
    public void onClick(View widget) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.m);
        this.n.performAction(this.o, arguments);
    }
}
