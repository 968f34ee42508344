/*
 * Stand-in for TouchImageView (com.ortiz.touchview), which the registry does not serve. Only the
 * members the app calls: an ImageView that fits its image, then zooms it with a matrix (pinch to
 * zoom, drag to move, or setZoom in code). A zoom of 1 is the fitted image; the scroll position is
 * the point of the image at the view's centre, as fractions of the image's width and height.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 3f;

    private float currentZoom = 1f;
    private float minZoom = 1f;
    /** The image point shown at the view's centre, as fractions of the image's size. */
    private PointF focus = new PointF(0.5f, 0.5f);
    private Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector dragDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(minZoom, Math.min(MAX_ZOOM, currentZoom * detector.getScaleFactor()));
                zoomAround(zoom, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Only drags are handled here. A double tap does not zoom and a fling does not carry the
        // image on, unlike the library, which does both.
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                float scale = fittedScale() * currentZoom;
                Drawable d = getDrawable();
                focus.offset(dx / (scale * d.getIntrinsicWidth()), dy / (scale * d.getIntrinsicHeight()));
                applyZoom();
                return true;
            }
        });
        applyZoom();
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public PointF getScrollPosition() {
        return new PointF(focus.x, focus.y);
    }

    public void setZoom(float scale) {
        setZoom(scale, 0.5f, 0.5f);
    }

    /** Zooms to [scale] with the image point ([focusX], [focusY]) (fractions) at the centre. */
    public void setZoom(float scale, float focusX, float focusY) {
        currentZoom = scale;
        focus.set(focusX, focusY);
        applyZoom();
    }

    /** Takes the zoom and scroll position of [img]. */
    public void setZoom(TouchImageView img) {
        PointF position = img.getScrollPosition();
        setZoom(img.getCurrentZoom(), position.x, position.y);
    }

    public void resetZoom() {
        setZoom(1f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasImage()) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) dragDetector.onTouchEvent(event);
        return true;
    }

    /** Lets a pager swipe away only once the image's edge is reached. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!hasImage()) return false;
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        float imageWidth = values[Matrix.MSCALE_X] * getDrawable().getIntrinsicWidth();
        float left = values[Matrix.MTRANS_X];
        if (imageWidth <= getWidth()) return false;
        return direction < 0 ? left < -0.5f : left + imageWidth > getWidth() + 0.5f;
    }

    private boolean hasImage() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    private float fittedScale() {
        Drawable d = getDrawable();
        return Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    }

    /** Zooms to [zoom] keeping the image point under the view point ([x], [y]) in place. */
    private void zoomAround(float zoom, float x, float y) {
        Drawable d = getDrawable();
        float oldScale = fittedScale() * currentZoom;
        float newScale = fittedScale() * zoom;
        float dx = (x - getWidth() / 2f) / d.getIntrinsicWidth();
        float dy = (y - getHeight() / 2f) / d.getIntrinsicHeight();
        focus.offset(dx / oldScale - dx / newScale, dy / oldScale - dy / newScale);
        currentZoom = zoom;
        applyZoom();
    }

    /** Builds the matrix from the zoom and focus; an image larger than the view leaves no gap. */
    private void applyZoom() {
        // The super constructor sets the image before this class's fields exist.
        if (zoomMatrix == null || !hasImage() || getWidth() == 0 || getHeight() == 0) return;
        Drawable d = getDrawable();
        float scale = fittedScale() * currentZoom;
        float imageWidth = scale * d.getIntrinsicWidth();
        float imageHeight = scale * d.getIntrinsicHeight();
        float left = clampOffset(getWidth() / 2f - focus.x * imageWidth, imageWidth, getWidth());
        float top = clampOffset(getHeight() / 2f - focus.y * imageHeight, imageHeight, getHeight());
        focus.set((getWidth() / 2f - left) / imageWidth, (getHeight() / 2f - top) / imageHeight);
        zoomMatrix.setScale(scale, scale);
        zoomMatrix.postTranslate(left, top);
        setImageMatrix(zoomMatrix);
    }

    private static float clampOffset(float offset, float imageSize, float viewSize) {
        if (imageSize <= viewSize) return (viewSize - imageSize) / 2f;
        return Math.max(viewSize - imageSize, Math.min(0f, offset));
    }
}
