// Stand-in for the Sketch image library (not served): an ImageView that can be zoomed by pinching, double-tapping, dragging or from code.
package me.panpf.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The zoom is drawn on top of the scale type: the picture as the scale type lays it out is
 * magnified around a focus point and can be moved. Taps still reach the click listeners.
 */
public class SketchImageView extends ImageView {

    private static final float MAX_SCALE = 8f;

    private final Zoomer zoomer = new Zoomer();
    private boolean zoomEnabled;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public SketchImageView(Context context) {
        this(context, null);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomer.scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomer.zoom(zoomer.scale > 1f ? 1f : 2f, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoomer.scale > 1f) {
                    zoomer.moveBy(-distanceX, -distanceY);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        if (!enabled) {
            zoomer.reset();
        }
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public Zoomer getZoomer() {
        return zoomer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (zoomer.scale == 1f) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.translate(zoomer.dx, zoomer.dy);
        canvas.scale(zoomer.scale, zoomer.scale);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /** The zoom state: the picture is drawn at (x * scale + dx, y * scale + dy). */
    public final class Zoomer {
        private float scale = 1f;
        private float dx;
        private float dy;

        /**
         * Zooms to scale (1 to 8) keeping the view point (focalX, focalY) still. Works only while
         * zooming is enabled and a picture is shown; returns whether it zoomed. The change is
         * immediate whether or not animate is asked for.
         */
        public boolean zoom(float scale, float focalX, float focalY, boolean animate) {
            if (!zoomEnabled || getDrawable() == null) {
                return false;
            }
            scaleBy(scale / this.scale, focalX, focalY);
            return true;
        }

        public float getZoomScale() {
            return scale;
        }

        void scaleBy(float factor, float focalX, float focalY) {
            float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
            float real = target / scale;
            dx = focalX - (focalX - dx) * real;
            dy = focalY - (focalY - dy) * real;
            scale = target;
            clamp();
        }

        void moveBy(float x, float y) {
            dx += x;
            dy += y;
            clamp();
        }

        void reset() {
            scale = 1f;
            dx = 0;
            dy = 0;
            invalidate();
        }

        /** Keeps the magnified view covering the whole view, so no empty border shows. */
        private void clamp() {
            dx = Math.min(0, Math.max(getWidth() * (1 - scale), dx));
            dy = Math.min(0, Math.max(getHeight() * (1 - scale), dy));
            invalidate();
        }
    }
}
