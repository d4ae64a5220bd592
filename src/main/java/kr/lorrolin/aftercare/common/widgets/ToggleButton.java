/*
 * Draws a switch from three bitmaps and turns touches into a checked state that it reports to a
 * listener. A press must start inside the on bitmap's bounds. Moves update thumbX, which onDraw
 * uses to pick the background and place the thumb. A release either flips the state (a tap) or
 * sets it from the side the thumb ended on (a drag). setBitmaps must be called before any touch,
 * and a listener must be set before any release that changes the state.
 */
package kr.lorrolin.aftercare.common.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ToggleButton extends View {
    private Bitmap onBitmap = null;
    private Bitmap offBitmap = null;
    private Bitmap thumbBitmap = null;

    private boolean pressed = false;
    private boolean checked = false;
    /**
     * Set once the finger moves more than 20 px from downX; a release with it still false counts
     * as a tap.
     */
    boolean dragging;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();

    private OnStateChangedListener listener = null;
    /**
     * Last touch x in view pixels, kept after release; it picks the first background drawn in
     * onDraw.
     */
    private float thumbX = 0f;
    private float thumbLeft = 0f;
    float downX;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnStateChangedListener {
        public void onStateChanged(boolean isOn);
    }

    public void setBitmaps(int onBitmapId, int offBitmapId, int thumbBitmapId) {
        onBitmap = BitmapFactory.decodeResource(getResources(), onBitmapId);
        offBitmap = BitmapFactory.decodeResource(getResources(), offBitmapId);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbBitmapId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (onBitmap == null) {
            return;
        }
        if (offBitmap == null) {
            return;
        }

        // When thumbX is exactly half the width, neither background is drawn here.
        if (thumbX > onBitmap.getWidth() / 2) {
            canvas.drawBitmap(onBitmap, matrix, paint);
        } else if (thumbX < onBitmap.getWidth() / 2) {
            canvas.drawBitmap(offBitmap, matrix, paint);
        }

        if (pressed) {
            // The thumb follows the finger but is clamped to the track. With a 100 px track and a
            // 40 px thumb, thumbX of 80 or more pins it at 60, 20 or less pins it at 0, and 50
            // gives 30.
            if (thumbX >= onBitmap.getWidth() - thumbBitmap.getWidth() / 2 || thumbX <= thumbBitmap.getWidth() / 2) {
                if (thumbX >= onBitmap.getWidth() - thumbBitmap.getWidth() / 2) {
                    thumbLeft = onBitmap.getWidth() - thumbBitmap.getWidth();
                } else {
                    thumbLeft = 0;
                }
            } else {
                thumbLeft = thumbX - thumbBitmap.getWidth() / 2;
            }
            canvas.drawBitmap(thumbBitmap, thumbLeft, 0, paint);
        } else {
            // When not pressed, the state decides the picture, drawn over the background chosen
            // above. Unchecked shows the on bitmap with the thumb at the right; checked shows the
            // off bitmap with the thumb at the left.
            if (!checked) {
                canvas.drawBitmap(onBitmap, matrix, paint);
                canvas.drawBitmap(thumbBitmap, onBitmap.getWidth() - thumbBitmap.getWidth(), 0, paint);
            } else {
                canvas.drawBitmap(offBitmap, matrix, paint);
                canvas.drawBitmap(thumbBitmap, 0, 0, paint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit test against the on bitmap's size. A press outside leaves pressed false, so
                // the rest of that gesture changes nothing.
                if (0 <= event.getX() && event.getX() <= onBitmap.getWidth() && 0 <= event.getY() && event.getY() <= onBitmap.getHeight()) {
                    thumbX = event.getX();
                    pressed = true;
                    dragging = false;
                    downX = event.getX();
                } else {
                    pressed = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    thumbX = event.getX();
                    if (Math.abs(thumbX - downX) > 20) {
                        dragging = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only a press that started inside the bitmap ends in a tap or drag.
                if (!pressed) {
                    break;
                }
                pressed = false;

                // A drag that ends left of the middle checks, one that ends right of it unchecks,
                // and one exactly at the middle keeps the state. The listener hears only real
                // changes, while a tap always flips the state and notifies.
                if (!dragging) {
                    if (!checked) {
                        listener.onStateChanged(true);
                        checked = true;
                    } else {
                        listener.onStateChanged(false);
                        checked = false;
                    }
                } else {
                    if (thumbX < onBitmap.getWidth() / 2) {
                        if (!checked) {
                            listener.onStateChanged(true);
                            checked = true;
                        }
                    } else if (thumbX > onBitmap.getWidth() / 2) {
                        if (checked) {
                            listener.onStateChanged(false);
                            checked = false;
                        }
                    }
                }

                downX = 0;
                dragging = false;

                break;

            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: the press ends without changing the state.
                pressed = false;
                dragging = false;
                break;
        }

        invalidate();
        // Consuming every event keeps MOVE and UP arriving after DOWN, and the view redraws after
        // each one.
        return true;
    }

    public void setInitState(boolean isChecked) {
        // Changes the state without calling the listener; the change appears on the next draw.
        this.checked = isChecked;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }
}
