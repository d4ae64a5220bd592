/*
 * Wraps a constraint-solver Barrier in a helper view that is made GONE at construction. init
 * creates the Barrier, applies the barrier type and gone-widget flag read from XML, and hands it
 * to the inherited mHelperWidget field. setType turns the direction-relative types 5 and 6 into 0
 * or 1 before passing them to the Barrier.
 */
package app.barrier;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintHelper;

import androidx.constraintlayout.solver.widgets.Barrier;

public class BarrierView extends ConstraintHelper {
    /**
     * Holds the raw value given to setType, which getType returns. resolvedType holds what the
     * Barrier actually received.
     */
    private int type;
    private int resolvedType;
    private Barrier helper;

    public BarrierView(Context context) {
        super(context);
        super.setVisibility(View.GONE);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        // helper exists only after init has run, and both setType and setAllowsGoneWidget
        // dereference it.
        helper = new Barrier();

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, BarrierAttrs.styleableIds);

            int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                // getIndex yields positions in styleableIds only for attributes present in the
                // XML, so the loop visits only what was set.
                int attr = typedArray.getIndex(i);
                if (attr == BarrierAttrs.barrierTypeIndex) {
                    setType(typedArray.getInt(attr, 0));
                } else if (attr == BarrierAttrs.allowsGoneWidgetsIndex) {
                    helper.setAllowsGoneWidget(typedArray.getBoolean(attr, true));
                }
            }
            typedArray.recycle();
        }
        mHelperWidget = helper;
        validateParams();
    }

    public int getType() {
        return type;
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        helper.setAllowsGoneWidget(allowsGoneWidget);
    }

    public void setType(int type) {
        this.type = type;
        this.resolvedType = type;

        // Types 5 and 6 resolve to 0 or 1 depending on the layout direction
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (type == 5) {
                resolvedType = 0;
            }
            else if (type == 6) {
                resolvedType = 1;
            }
        }
        else {
            // The direction is read only when setType runs, so a later direction change does not
            // re-resolve an already set type. For example, type 5 under RTL gives resolvedType 1
            // while getType still returns 5. Types other than 5 and 6 pass through unchanged.
            boolean isRtl = (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection());

            if (isRtl) {
                if (this.type == 5) {
                    resolvedType = 1;
                }
                else if (this.type == 6) {
                    resolvedType = 0;
                }
            }
            else {
                if (this.type == 5) {
                    resolvedType = 0;
                }
                else if (this.type == 6) {
                    resolvedType = 1;
                }
            }
        }

        helper.setBarrierType(resolvedType);
    }
}
