/*
 * Draws a ring-shaped progress arc that starts at the top and sweeps clockwise, painted with a
 * sweep gradient. setProgress converts a value against maxProgress into degrees and animates the
 * stored angle toward it, and each animation frame writes that angle and invalidates, so onDraw
 * redraws the arc at the new angle.
 */
package kr.lorrolin.aftercare.common.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircularProgressBarMc extends View {

    /**
     * Current sweep in degrees, not in progress units: 0 to totalAngle when values stay between 0
     * and maxProgress.
     */
    private float progress = 0;
    private float totalAngle = 360;

    private float strokeWidth = 33;
    private int animationDuration = 400;
    private int maxProgress = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Scales a value to degrees: with totalAngle 360 and maxProgress 100, a value of 25 gives 90.
     * This needs a non-zero maxProgress.
     */
    private float progressToAngle(int progress){
        return totalAngle / maxProgress * progress;
    }
    private float dpToPx(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bounds are inset by half the stroke from the padded edges because a stroke is
        // centred on its path. With width 200, no padding and stroke 20, the rect spans 10 to 190.
        float xPos = getPaddingLeft() + strokeWidth/2;
        float yPos = getPaddingTop() + strokeWidth/2;

        float right = getWidth() - strokeWidth/2 - getPaddingRight();
        float bottom = getHeight() - strokeWidth/2 - getPaddingBottom();


        RectF rect = new RectF(xPos, yPos, right, bottom);

        int w = getWidth();
        int h = getHeight();

        int[] color_list = new int[]{
                0xFFFC980D, 0xFFFD5F00, 0xFFF62D1D, 0xFFF50023,
                0xFFF50023, 0xFFFEC109, 0xFFFEC109, 0xFFFC980D
        };

        SweepGradient sweep_gradient = new SweepGradient(w/2, h/2, color_list,
                new float[]{0, 0.17f, 0.34f, 0.51f, 0.68f, 0.749f, 0.85f, 1
                });
        paint.setShader(sweep_gradient);

        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // A start of -90 puts the arc at 12 o'clock, and a positive sweep runs clockwise. With
        // useCenter false, only the stroke is drawn, with no lines to the centre.
        canvas.drawArc(rect, -90, progress, false, paint);
        paint.setShader(null);
    }

    public void setMaxProgress(int maxProgress){
        this.maxProgress = maxProgress;
    }
    public void setProgress(int progress){
        // Starts from the angle currently shown and runs for animationDuration ms, slowing toward
        // the target.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(
                this.progress, progressToAngle(progress)
        );

        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(animationDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircularProgressBarMc.this.progress=(float)animation.getAnimatedValue();
                CircularProgressBarMc.this.invalidate();
            }
        });
        valueAnimator.start();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
    public void setStrokeWidthDpi(float strokeWidthDpi) {
        this.strokeWidth = dpToPx(strokeWidthDpi);
    }

    public CircularProgressBarMc(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public CircularProgressBarMc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = dpToPx(8);
    }
}
