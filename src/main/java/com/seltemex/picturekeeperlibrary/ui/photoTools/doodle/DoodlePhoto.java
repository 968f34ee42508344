/*
 * Keeps a photo's box as a width and a height in picture pixels and draws the bitmap cropped from
 * its centre to fill that box. The base class handles location, rotation and hit testing, and each
 * size or bitmap change re-centres the box on the same centre before asking the view to redraw.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle;

/**
 * A photo on the picture. A free photo is as tall as its bitmap's proportions make it at its
 * width. A locked photo is a template's placeholder slot: it keeps the box its first bitmap (the
 * placeholder art) gave it, and a photo put in it is cropped from the centre to fill that box.
 */
public class DoodlePhoto extends DoodleSelectableItemBase {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private float mWidth;
    private float mHeight;
    private boolean mPlaceholderShowing;

    /** (x, y) is the centre of the photo; all values are in picture pixels. */
    public DoodlePhoto(IDoodle doodle, boolean isLocked, int x, int y, int width, float rotation,
                       Bitmap bitmap) {
        super(doodle, isLocked, rotation);
        mBitmap = bitmap;
        mWidth = width;
        // Example: width 300 with an 800x600 bitmap gives 300 * 600 / 800 = 225.
        mHeight = heightForWidth(width);
        mPlaceholderShowing = isLocked;
        // The width and height must be known before this call, because setCenter turns the centre
        // into the top-left location.
        setCenter(x, y);
    }

    private float heightForWidth(float width) {
        // A null bitmap gives height 0, and drawItem then draws nothing.
        return mBitmap == null ? 0 : width * mBitmap.getHeight() / mBitmap.getWidth();
    }

    /** Whether a locked slot still shows the placeholder art instead of a chosen photo. */
    public boolean isPlaceholderShowing() {
        return mPlaceholderShowing;
    }

    public void setBitmap(Bitmap bitmap) {
        // The centre is read before the height changes, since getCenterY depends on the height.
        float centerX = getCenterX();
        float centerY = getCenterY();
        mBitmap = bitmap;
        // A locked slot keeps its box, so a photo put into it is cropped to fill the box by
        // drawItem.
        if (!isLocked()) mHeight = heightForWidth(mWidth);
        mPlaceholderShowing = false;
        setCenter(centerX, centerY);
        mDoodle.refresh();
    }

    @Override
    protected float getItemWidth() {
        return mWidth;
    }

    @Override
    protected float getItemHeight() {
        return mHeight;
    }

    @Override
    protected void drawItem(Canvas canvas) {
        if (mBitmap == null || mWidth <= 0 || mHeight <= 0) return;
        // The largest part of the bitmap with the box's proportions, taken from its centre.
        float scale = Math.min(mBitmap.getWidth() / mWidth, mBitmap.getHeight() / mHeight);
        int cropWidth = Math.round(mWidth * scale);
        int cropHeight = Math.round(mHeight * scale);
        int left = (mBitmap.getWidth() - cropWidth) / 2;
        int top = (mBitmap.getHeight() - cropHeight) / 2;
        canvas.drawBitmap(mBitmap, new Rect(left, top, left + cropWidth, top + cropHeight),
                new RectF(0, 0, mWidth, mHeight), mPaint);
    }

    /** The photo's width; the height follows in proportion and the centre stays. */
    @Override
    public float getSize() {
        return mWidth;
    }

    @Override
    public void setSize(float size) {
        float centerX = getCenterX();
        float centerY = getCenterY();
        // Height keeps its ratio to width. Example: 300x225 set to 600 becomes 600x450. A zero
        // width gives height 0.
        mHeight = mWidth > 0 ? mHeight * size / mWidth : 0;
        mWidth = size;
        setCenter(centerX, centerY);
        mDoodle.refresh();
    }
}
