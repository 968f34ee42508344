/*
 * Turns detector callbacks into changes on one DoodleView: selection, item location, strokes, zoom
 * and translation. State carries over between callbacks. onDown saves the first touch point,
 * onScrollBegin decides once per drag whether to draw, move an item or pan, onScroll applies each
 * step, and onScrollEnd finishes the drag. The view's scrolling flag records the move-an-item
 * decision, and mScaling keeps the one-finger methods out of the way from onScaleBegin to
 * onScaleEnd. Screen points go through the view's toX and toY before any item is tested.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle;
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleItem;
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem;

import java.util.List;

/**
 * What the gestures on a DoodleView do. In edit-and-pan mode: a tap selects the item under the
 * finger (or clears the selection), a drag that starts on an unlocked item selects and moves it,
 * any other drag pans the picture. Otherwise a drag or a tap draws a stroke. In both modes a pinch
 * zooms around the fingers and moving them pans. A DoodleTouchDetector calls these methods.
 */
public class DoodleOnTouchGestureListener extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Zoom bounds relative to the fitted picture, where 1 is fitted. Example: at scale 4, a pinch
     * factor of 1.5 gives 6, which onScale clamps to 5.
     */
    private static final float MIN_SCALE = 0.25f;
    private static final float MAX_SCALE = 5f;

    public interface ISelectionListener {
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean isSelected);
    }

    private final DoodleView mDoodle;
    /**
     * Can be null, as it is when DoodleView builds its default listener, so each call is guarded.
     */
    private ISelectionListener mSelectionListener;
    private IDoodleSelectableItem mSelectedItem;
    private DoodlePath mCurrentPath;
    /**
     * True from onScaleBegin to onScaleEnd. While it is set, no drag begins and onScroll does
     * nothing.
     */
    private boolean mScaling;
    /**
     * Screen point of the first touch. onScrollBegin only receives a point past the touch slop, so
     * it starts strokes and hit tests from this point instead.
     */
    private float mDownX;
    private float mDownY;
    /**
     * The item's top-left corner when the drag began. Each move adds the finger's total offset to
     * it instead of adding up per-event distances.
     */
    private float mItemStartX;
    private float mItemStartY;
    /**
     * Focus from the previous scale event; how far it has moved becomes a pan.
     */
    private float mLastFocusX;
    private float mLastFocusY;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener selectionListener) {
        mDoodle = doodle;
        mSelectionListener = selectionListener;
    }

    public void setSelectionListener(ISelectionListener selectionListener) {
        mSelectionListener = selectionListener;
    }

    public IDoodleSelectableItem getSelectedItem() {
        return mSelectedItem;
    }

    /** Selects the item (null clears the selection), telling the selection listener of each change. */
    public void setSelectedItem(IDoodleSelectableItem selectedItem) {
        select(selectedItem, true);
    }

    public void setSelectedItemWithoutCallingListener(IDoodleSelectableItem selectedItem) {
        select(selectedItem, false);
    }

    private void select(IDoodleSelectableItem item, boolean callListener) {
        // Re-selecting the current item, or clearing an empty selection, does nothing: no listener
        // call and no redraw.
        if (item == mSelectedItem) return;
        IDoodleSelectableItem previous = mSelectedItem;
        // The old item is deselected and reported as false before the new one is reported as true.
        // mSelectedItem is cleared before that first call, so the listener never sees the old item
        // still selected.
        if (previous != null) {
            previous.setSelected(false);
            mSelectedItem = null;
            if (callListener && mSelectionListener != null) {
                mSelectionListener.onSelectedItem(mDoodle, previous, false);
            }
        }
        if (item != null) {
            item.setSelected(true);
            mSelectedItem = item;
            if (callListener && mSelectionListener != null) {
                mSelectionListener.onSelectedItem(mDoodle, item, true);
            }
        }
        // Redraws because DoodleView draws the selection frame from each item's isSelected.
        mDoodle.refresh();
    }

    /** The topmost selectable item at the picture point (x, y), or null. */
    private IDoodleSelectableItem findItemAt(float x, float y) {
        List<IDoodleItem> items = mDoodle.getAllItems();
        // getAllItems lists items bottom first, so searching from the end finds the topmost item.
        // x and y are picture coordinates.
        for (int i = items.size() - 1; i >= 0; i--) {
            IDoodleItem item = items.get(i);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).contains(x, y)) {
                return (IDoodleSelectableItem) item;
            }
        }
        return null;
    }

    /** Shows the whole picture centred, at the given zoom. */
    public void centerAndSetScale(float scale) {
        mDoodle.setDoodleScale(scale, mDoodle.getWidth() / 2f, mDoodle.getHeight() / 2f);
        // Zeroing the translation after setDoodleScale overrides the pivot's offset and centres
        // the picture.
        mDoodle.setDoodleTranslation(0, 0);
    }

    /**
     * Pulls the selected unlocked item back inside the picture (centring it where it is larger)
     * and keeps the picture on screen. Callers pass anim = false; the change is always immediate.
     */
    public void limitBound(boolean anim) {
        IDoodleSelectableItem item = mSelectedItem;
        // Locked items are never moved. Either way, the picture is then held on screen.
        if (item != null && !item.isLocked()) {
            Rect bounds = item.getBounds();
            item.setLocation(limit(bounds.left, bounds.width(), mDoodle.getBitmap().getWidth()),
                    limit(bounds.top, bounds.height(), mDoodle.getBitmap().getHeight()));
        }
        mDoodle.limitTranslation();
    }

    private static float limit(float start, float length, float pageLength) {
        // Example with page 1000: an item 400 long starting at 800 gives min(600, 800) = 600, so
        // it ends at the edge. An item 1200 long starts at -100 and overhangs 100 on each side.
        if (length >= pageLength) return (pageLength - length) / 2;
        return Math.max(0, Math.min(pageLength - length, start));
    }

    private DoodlePath startPath(float touchX, float touchY) {
        // The brush's shape, colour and size are taken now, so changing them later leaves this
        // stroke as it is.
        DoodlePath path = new DoodlePath(mDoodle.getShape(), mDoodle.getColor(), mDoodle.getSize(),
                mDoodle.toX(touchX), mDoodle.toY(touchY));
        // Added at once so the stroke shows while it is being drawn.
        mDoodle.addItem(path);
        return path;
    }

    // ---- one finger

    @Override
    public boolean onDown(MotionEvent e) {
        // Saved in screen pixels for onScrollBegin.
        mDownX = e.getX();
        mDownY = e.getY();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mDoodle.isEditAndPanEnabled()) {
            // Tapping empty space finds null and clears the selection. A tap can select a locked
            // item even though a drag never moves it.
            IDoodleSelectableItem item = findItemAt(mDoodle.toX(e.getX()), mDoodle.toY(e.getY()));
            if (item != mSelectedItem) setSelectedItem(item);
        } else {
            // A tap in draw mode is a one-point stroke, finished at once.
            mDoodle.notifyItemFinishedDrawing(startPath(e.getX(), e.getY()));
        }
        return true;
    }

    /** A drag has begun (the finger went past the touch slop); event is its latest point. */
    public void onScrollBegin(MotionEvent event) {
        if (mScaling) return;
        if (!mDoodle.isEditAndPanEnabled()) {
            mCurrentPath = startPath(mDownX, mDownY);
            return;
        }
        float x = mDoodle.toX(mDownX);
        float y = mDoodle.toY(mDownY);
        // A drag that starts on the selected unlocked item keeps it. Otherwise the topmost item
        // under the finger is chosen, but only if it is unlocked. A locked item on top therefore
        // hides unlocked items beneath it, and the drag pans instead.
        if (mSelectedItem == null || mSelectedItem.isLocked() || !mSelectedItem.contains(x, y)) {
            IDoodleSelectableItem item = findItemAt(x, y);
            if (item != null && !item.isLocked()) setSelectedItem(item);
        }
        boolean moveItem = mSelectedItem != null && !mSelectedItem.isLocked()
                && mSelectedItem.contains(x, y);
        if (moveItem) {
            // Taken from getBounds, so these are rounded to whole pixels.
            mItemStartX = mSelectedItem.getBounds().left;
            mItemStartY = mSelectedItem.getBounds().top;
        }
        // The flag on the view tells each onScroll whether to move the item or pan the picture.
        mDoodle.setScrollingDoodle(moveItem);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mScaling) return false;
        if (mDoodle.isScrollingDoodle()) {
            // The item follows the finger from where the drag began.
            float scale = mDoodle.getAllScale();
            // Example: at a total scale of 2, a finger 100 screen pixels from where it went down
            // moves the item 50 picture pixels.
            mSelectedItem.setLocation(mItemStartX + (e2.getX() - mDownX) / scale,
                    mItemStartY + (e2.getY() - mDownY) / scale);
        } else if (mDoodle.isEditAndPanEnabled()) {
            // distanceX is the previous point minus the current one, so subtracting it moves the
            // picture with the finger.
            mDoodle.setDoodleTranslation(mDoodle.getDoodleTranslationX() - distanceX,
                    mDoodle.getDoodleTranslationY() - distanceY);
        } else if (mCurrentPath != null) {
            // The point is converted to picture pixels. The whole path is rebuilt, then redrawn.
            mCurrentPath.addPoint(mDoodle.toX(e2.getX()), mDoodle.toY(e2.getY()));
            mDoodle.refresh();
        }
        return true;
    }

    /** The finger that dragged was lifted; event is where. */
    public void onScrollEnd(MotionEvent event) {
        // Only a drawing drag has a path. Here it is kept, unlike at onScaleBegin.
        if (mCurrentPath != null) {
            mDoodle.notifyItemFinishedDrawing(mCurrentPath);
            mCurrentPath = null;
        }
        mDoodle.setScrollingDoodle(false);
        // Only the picture is pulled back on screen here. A moved item is pulled inside the
        // picture only by limitBound, which runs after a pinch.
        mDoodle.limitTranslation();
    }

    // ---- two fingers

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaling = true;
        // A second finger ends a drag: a stroke begun by the first finger is dropped.
        if (mCurrentPath != null) {
            mDoodle.removeItem(mCurrentPath);
            mCurrentPath = null;
        }
        mDoodle.setScrollingDoodle(false);
        mLastFocusX = detector.getFocusX();
        mLastFocusY = detector.getFocusY();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Clamped to the range MIN_SCALE to MAX_SCALE before it is applied.
        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE,
                mDoodle.getDoodleScale() * detector.getScaleFactor()));
        // setDoodleScale keeps the picture point under the focus fixed. The focus's movement since
        // the last event is then added as a pan, so two fingers zoom and drag together.
        mDoodle.setDoodleScale(scale, detector.getFocusX(), detector.getFocusY());
        mDoodle.setDoodleTranslation(
                mDoodle.getDoodleTranslationX() + detector.getFocusX() - mLastFocusX,
                mDoodle.getDoodleTranslationY() + detector.getFocusY() - mLastFocusY);
        mLastFocusX = detector.getFocusX();
        mLastFocusY = detector.getFocusY();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;
        // After the pinch, the selected item and the picture are pulled back into bounds.
        limitBound(false);
    }
}
