/*
 * Owns everything the editing screens draw and touch: the picture bitmap, the item lists of each
 * page, the brush settings, the modes and the transform from picture to screen. The transform is
 * mCenterScale, which onSizeChanged and setNewBitmap recompute, times mScale, plus a translation.
 * onDraw applies it forward, and toX and toY invert it for touch points. Touches go to a
 * replaceable IDoodleTouchDetector, by default one wired to a gesture listener on this view. The
 * listener hears onReady once, after the first real size, and onSaved from save.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle;
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleItem;
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem;
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleShape;
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleTouchDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture with strokes, texts and photos over it, and saves them as one bitmap of the
 * picture's size. Items live in picture pixels. On screen the picture is fitted to the view
 * (unit size = picture pixels per screen pixel at that fit), then zoomed by the doodle scale and
 * moved by a translation; at translation 0 it is centred. Each page number keeps its own items.
 * In edit-and-pan mode one finger selects, moves items and pans; otherwise it draws strokes in the
 * current shape, colour and size. Two fingers zoom and pan in both modes.
 */
public class DoodleView extends View implements IDoodle {

    /**
     * Sizes in dp. onDraw multiplies them by density and divides by the total scale, so the shadow
     * and the frame keep their size on screen at any zoom.
     */
    private static final float SHADOW_RADIUS_DP = 8;
    private static final float SELECTION_WIDTH_DP = 2;

    private final IDoodleListener mListener;
    private final boolean mDrawableOutside;
    private final float mDoodleDefaultScale;
    /**
     * Item lists keyed by page number. items() creates each list on first use.
     */
    private final SparseArray<List<IDoodleItem>> mPages = new SparseArray<>();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private Bitmap mBitmap;
    private IDoodleTouchDetector mTouchDetector;
    /**
     * Stays 1 until the view has a size.
     */
    private float mCenterScale = 1;
    private float mScale;
    private float mTransX;
    private float mTransY;
    private float mSize = 10;
    private DoodleColor mColor = new DoodleColor(Color.RED);
    private IDoodleShape mShape = DoodleShape.HAND_WRITE;
    private int mCurrentPageNumber;
    /**
     * Only stored and returned here.
     */
    private int mIndexOfLastPage;
    private boolean mEditAndPanEnabled;
    private boolean mDrawDropShadow;
    private boolean mScrollingDoodle;
    /**
     * Makes onReady fire only once, on the first non-zero size.
     */
    private boolean mReady;

    /**
     * @param isDrawableOutside whether items show past the picture's edges on screen; when false
     *                          they are clipped to it, except an item set not to need clipping
     * @param doodleDefaultScale the zoom the picture starts at, 1 being fitted to the view
     */
    public DoodleView(Context context, Bitmap bitmap, boolean isDrawableOutside,
                      float doodleDefaultScale, IDoodleListener listener) {
        super(context);
        mBitmap = bitmap;
        mDrawableOutside = isDrawableOutside;
        mDoodleDefaultScale = doodleDefaultScale;
        mScale = doodleDefaultScale;
        mListener = listener;
        mDensity = context.getResources().getDisplayMetrics().density;
        mShadowPaint.setColor(Color.WHITE);
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // The default detector has no selection listener. setDefaultTouchDetector can replace it.
        mTouchDetector = new DoodleTouchDetector(context, new DoodleOnTouchGestureListener(this, null));
    }

    // ---- the picture and its place on screen

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Shows another picture; the current page keeps its items. */
    public void setNewBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // A new picture can have another size, so the fit is recomputed. The zoom and translation
        // are kept.
        updateCenterScale();
        refresh();
    }

    /** Shows another picture and removes the current page's items. */
    public void setNewBitmapAndClearItems(Bitmap bitmap) {
        // Clears before swapping, so only the current page loses its items.
        items().clear();
        setNewBitmap(bitmap);
    }

    @Override
    public float getUnitSize() {
        // Example: a 2160-pixel-wide picture in a 1080-pixel-wide view fits at 0.5, so one screen
        // pixel covers 2 picture pixels.
        return 1 / mCenterScale;
    }

    public float getDoodleDefaultScale() {
        return mDoodleDefaultScale;
    }

    public float getDoodleScale() {
        return mScale;
    }

    /** Zooms to scale, keeping the picture point under the screen point (pivotX, pivotY) there. */
    public void setDoodleScale(float scale, float pivotX, float pivotY) {
        // The pivot's picture point is taken at the old scale. The translation is then solved from
        // screen = left + x * allScale, where left = (width - pictureWidth * allScale) / 2 +
        // translation, so that point lands back on the pivot.
        float x = toX(pivotX);
        float y = toY(pivotY);
        mScale = scale;
        float allScale = getAllScale();
        setDoodleTranslation(pivotX - x * allScale - (getWidth() - mBitmap.getWidth() * allScale) / 2,
                pivotY - y * allScale - (getHeight() - mBitmap.getHeight() * allScale) / 2);
    }

    float getDoodleTranslationX() {
        return mTransX;
    }

    float getDoodleTranslationY() {
        return mTransY;
    }

    void setDoodleTranslation(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        refresh();
    }

    /**
     * Keeps the picture on screen: along each axis, a picture no larger than the view is centred,
     * and a larger one leaves no gap at the view's edges.
     */
    void limitTranslation() {
        // Example: a 2000-pixel-wide picture at total scale 1 in a 1000-pixel view gives maxX 500,
        // so the translation stays between -500 and 500. A narrower picture gives 0, which centres
        // it.
        float maxX = Math.max(0, (mBitmap.getWidth() * getAllScale() - getWidth()) / 2);
        float maxY = Math.max(0, (mBitmap.getHeight() * getAllScale() - getHeight()) / 2);
        setDoodleTranslation(Math.max(-maxX, Math.min(maxX, mTransX)),
                Math.max(-maxY, Math.min(maxY, mTransY)));
    }

    float getAllScale() {
        return mCenterScale * mScale;
    }

    private float getPictureLeft() {
        // The centring offset plus the translation, matching the first translate in onDraw.
        return (getWidth() - mBitmap.getWidth() * getAllScale()) / 2 + mTransX;
    }

    private float getPictureTop() {
        return (getHeight() - mBitmap.getHeight() * getAllScale()) / 2 + mTransY;
    }

    /** The picture x of a point on the view. */
    float toX(float touchX) {
        // Undoes onDraw's translate and scale.
        return (touchX - getPictureLeft()) / getAllScale();
    }

    /** The picture y of a point on the view. */
    float toY(float touchY) {
        return (touchY - getPictureTop()) / getAllScale();
    }

    private void updateCenterScale() {
        // Before layout the width is 0, so the previous fit is kept instead of becoming zero.
        if (getWidth() > 0 && getHeight() > 0) {
            // The smaller ratio fits the whole picture. Example: a 1000x2000 view and a 2000x2000
            // picture give min(0.5, 1) = 0.5.
            mCenterScale = Math.min(getWidth() / (float) mBitmap.getWidth(),
                    getHeight() / (float) mBitmap.getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCenterScale();
        // onReady waits for a real size, because the fit and toX need it.
        if (!mReady && w > 0 && h > 0) {
            mReady = true;
            mListener.onReady(this);
        }
    }

    // ---- pages and items

    public int getCurrentPageNumber() {
        return mCurrentPageNumber;
    }

    /** Shows the items of another page; the picture is set separately. */
    public void setCurrentPageNumber(int currentPageNumber) {
        // The page's list is looked up on the next access, so a new number starts empty.
        mCurrentPageNumber = currentPageNumber;
        refresh();
    }

    public int getIndexOfLastPage() {
        return mIndexOfLastPage;
    }

    public void setIndexOfLastPage(int indexOfLastPage) {
        mIndexOfLastPage = indexOfLastPage;
    }

    private List<IDoodleItem> items() {
        List<IDoodleItem> items = mPages.get(mCurrentPageNumber);
        if (items == null) {
            items = new ArrayList<>();
            mPages.put(mCurrentPageNumber, items);
        }
        return items;
    }

    /** The current page's items, bottom first. */
    public List<IDoodleItem> getAllItems() {
        // A copy, so callers can iterate it while items are added or removed.
        return new ArrayList<>(items());
    }

    /** Puts the item on top of the current page. */
    public void addItem(IDoodleItem item) {
        items().add(item);
        refresh();
    }

    public void removeItem(IDoodleItem item) {
        items().remove(item);
        refresh();
    }

    /** Removes the item added last to the current page; false when the page has none. */
    public boolean undo() {
        List<IDoodleItem> items = items();
        if (items.isEmpty()) return false;
        // Removes whatever item is on top, whether it is a stroke, a text or a photo.
        items.remove(items.size() - 1);
        refresh();
        return true;
    }

    /** Called when an item has been finished or changed, to show it. */
    public void notifyItemFinishedDrawing(IDoodleItem item) {
        refresh();
    }

    @Override
    public void refresh() {
        // Only schedules onDraw, so many calls in one frame draw once.
        invalidate();
    }

    // ---- the brush and the modes

    /** The width of new strokes, in picture pixels. */
    public float getSize() {
        return mSize;
    }

    public void setSize(float size) {
        // No redraw is needed, since only new strokes use the size. The same holds for the colour
        // and shape setters.
        mSize = size;
    }

    public DoodleColor getColor() {
        return mColor;
    }

    /** The colour of new strokes; a transparent colour draws nothing. */
    public void setColor(DoodleColor color) {
        mColor = color;
    }

    public IDoodleShape getShape() {
        return mShape;
    }

    public void setShape(IDoodleShape shape) {
        mShape = shape;
    }

    boolean isEditAndPanEnabled() {
        return mEditAndPanEnabled;
    }

    /** On: one finger selects and moves items and pans the picture. Off: one finger draws. */
    public void setEditAndPanEnabled(boolean editAndPanEnabled) {
        mEditAndPanEnabled = editAndPanEnabled;
    }

    /** Whether an item is being dragged. */
    public boolean isScrollingDoodle() {
        return mScrollingDoodle;
    }

    void setScrollingDoodle(boolean scrollingDoodle) {
        mScrollingDoodle = scrollingDoodle;
    }

    /** Draws a soft shadow around the picture, so it stands out as a page. */
    public void setDrawDropShadow(boolean drawDropShadow) {
        mDrawDropShadow = drawDropShadow;
        // A shadow on a shape needs software drawing before Android 9.
        if (drawDropShadow && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        refresh();
    }

    public void setDefaultTouchDetector(IDoodleTouchDetector touchDetector) {
        mTouchDetector = touchDetector;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is handed to the current detector, whose return value is passed on.
        return mTouchDetector.onTouchEvent(event);
    }

    // ---- drawing and saving

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float allScale = getAllScale();
        canvas.save();
        // Translate first, then scale, so the picture and the items draw in picture pixels.
        canvas.translate(getPictureLeft(), getPictureTop());
        canvas.scale(allScale, allScale);
        if (mDrawDropShadow) {
            // The radius is divided by the total scale to stay 8 dp on screen, and the shadow is
            // offset downward by half the radius.
            float radius = SHADOW_RADIUS_DP * mDensity / allScale;
            mShadowPaint.setShadowLayer(radius, 0, radius / 2, Color.argb(0x66, 0, 0, 0));
            canvas.drawRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mShadowPaint);
        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        mSelectionPaint.setStrokeWidth(SELECTION_WIDTH_DP * mDensity / allScale);
        // Items draw in list order, so later items cover earlier ones.
        for (IDoodleItem item : items()) {
            IDoodleSelectableItem selectable =
                    item instanceof IDoodleSelectableItem ? (IDoodleSelectableItem) item : null;
            canvas.save();
            // The clip is set inside this item's save and restore, so it doesn't carry over to the
            // next item.
            if (!mDrawableOutside && (selectable == null || selectable.isNeedClipOutside())) {
                canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            }
            item.draw(canvas);
            if (selectable != null && selectable.isSelected()) {
                Rect bounds = selectable.getBounds();
                // The rotation comes after the item is drawn, so only the frame is turned to match
                // the item.
                canvas.rotate(selectable.getRotation(), bounds.exactCenterX(), bounds.exactCenterY());
                canvas.drawRect(bounds, mSelectionPaint);
            }
            canvas.restore();
        }
        canvas.restore();
    }

    /** Saves the current page without a follow-up. */
    public void save() {
        save(null);
    }

    /**
     * Draws the picture and the current page's items, without the selection frame, into a new
     * bitmap of the picture's size, hands it to the listener's onSaved, then runs afterSaved.
     */
    public void save(Runnable afterSaved) {
        // A mutable ARGB copy, so the shown picture stays unchanged. Items are drawn at picture
        // scale with no shadow or frame, and the bitmap's own edges cut anything outside it.
        Bitmap saved = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(saved);
        for (IDoodleItem item : items()) {
            item.draw(canvas);
        }
        // onSaved runs before afterSaved, in the same call.
        mListener.onSaved(this, saved);
        if (afterSaved != null) afterSaved.run();
    }
}
