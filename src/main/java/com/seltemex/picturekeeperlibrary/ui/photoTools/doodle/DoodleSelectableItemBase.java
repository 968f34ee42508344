/*
 * Keeps a selectable item as a top-left location plus a width and height that subclasses supply.
 * The centre is always derived from them, and drawing and hit testing both rotate around that
 * centre. Subclasses change their size and then call setCenter with the centre they read
 * beforehand, so the item grows around its centre. Location, selection and rotation are stored
 * here, and only setLocation and setNeedClipOutside redraw on their own.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle;
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem;

/**
 * A text or photo placed on the picture: a box of the item's width and height whose top-left
 * corner is its location, turned by its rotation around the box's centre.
 */
public abstract class DoodleSelectableItemBase implements IDoodleSelectableItem {

    protected final IDoodle mDoodle;
    private final boolean mLocked;
    private final float mRotation;
    private float mLocationX;
    private float mLocationY;
    private boolean mSelected;
    /**
     * True by default, so the item is clipped to the picture unless the view allows drawing
     * outside.
     */
    private boolean mNeedClipOutside = true;

    protected DoodleSelectableItemBase(IDoodle doodle, boolean isLocked, float rotation) {
        mDoodle = doodle;
        mLocked = isLocked;
        mRotation = rotation;
    }

    protected abstract float getItemWidth();

    protected abstract float getItemHeight();

    /** Draws the content into the box (0, 0, width, height). */
    protected abstract void drawItem(Canvas canvas);

    /** Places the box so that its centre is at (centerX, centerY). */
    protected void setCenter(float centerX, float centerY) {
        // Uses the current width and height, so a subclass must set its size before calling this.
        mLocationX = centerX - getItemWidth() / 2;
        mLocationY = centerY - getItemHeight() / 2;
    }

    protected float getCenterX() {
        // The centre is derived from the location, so a size change alone keeps the top-left
        // corner and moves the centre.
        return mLocationX + getItemWidth() / 2;
    }

    protected float getCenterY() {
        return mLocationY + getItemHeight() / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Move to the centre, rotate, then step back by half the size, so the rotation turns
        // around the centre while drawItem works in (0, 0, width, height).
        canvas.translate(getCenterX(), getCenterY());
        canvas.rotate(mRotation);
        canvas.translate(-getItemWidth() / 2, -getItemHeight() / 2);
        drawItem(canvas);
        canvas.restore();
    }

    @Override
    public boolean contains(float x, float y) {
        // Turns the point back by the item's rotation, then tests it against the unrotated box.
        float[] point = {x, y};
        Matrix matrix = new Matrix();
        // The inverse rotation around the same centre maps a point on the turned item into the
        // unturned box.
        matrix.setRotate(-mRotation, getCenterX(), getCenterY());
        matrix.mapPoints(point);
        return point[0] >= mLocationX && point[0] <= mLocationX + getItemWidth()
                && point[1] >= mLocationY && point[1] <= mLocationY + getItemHeight();
    }

    @Override
    public Rect getBounds() {
        // The unturned box, rounded. DoodleView rotates it by getRotation to draw the selection
        // frame.
        return new Rect(Math.round(mLocationX), Math.round(mLocationY),
                Math.round(mLocationX + getItemWidth()), Math.round(mLocationY + getItemHeight()));
    }

    @Override
    public void setLocation(float x, float y) {
        mLocationX = x;
        mLocationY = y;
        // Redraws at once, so dragging an item updates it on every move.
        mDoodle.refresh();
    }

    @Override
    public float getRotation() {
        return mRotation;
    }

    @Override
    public boolean isLocked() {
        return mLocked;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Does not redraw. The listener's select method refreshes after changing selection.
        mSelected = selected;
    }

    @Override
    public boolean isNeedClipOutside() {
        return mNeedClipOutside;
    }

    @Override
    public void setNeedClipOutside(boolean needClipOutside) {
        mNeedClipOutside = needClipOutside;
        mDoodle.refresh();
    }
}
