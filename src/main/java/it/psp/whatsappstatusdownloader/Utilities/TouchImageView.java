/*
 * ImageView that zooms itself by pinch, scaling the whole view between 1x and 4x about the
 * fingers' focus point. One-finger touches keep the normal ImageView handling, such as clicks.
 * Every event goes to the scale detector first. Once a second finger appears, the base handler
 * gets a single cancel and the rest of the gesture is consumed, so a pinch never ends as a click.
 */
package it.psp.whatsappstatusdownloader.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    static final float MIN_ZOOM = 1f;
    static final float MAX_ZOOM = 4f;

    ScaleGestureDetector scaleDetector;

    // Whether the current touch has more than one finger: then it zooms and is no click
    boolean pinching;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product: at scale 3 with factor 1.5, the raw 4.5 becomes 4; at scale
                // 1 with factor 0.8, it stays 1.
                float zoom = Math.max(MIN_ZOOM, Math.min(getScaleX() * detector.getScaleFactor(), MAX_ZOOM));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The flag is cleared only when a new gesture starts, so it stays set after fingers lift
        // until the next down.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pinching = false;
        }
        if (event.getPointerCount() > 1 && !pinching) {
            pinching = true;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return pinching || super.onTouchEvent(event);
    }
}
