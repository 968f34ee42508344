/*
 * Stores touch points in picture pixels and rebuilds the whole Path from them through its shape on
 * every new point, so drawing is a single drawPath call. The paint is a stroke with round caps and
 * joins, which lets a one-point path show as a dot.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleItem;
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleShape;

import java.util.ArrayList;
import java.util.List;

/** A brush stroke: the touch points of one drag, drawn in the shape, colour and size it began with. */
class DoodlePath implements IDoodleItem {

    private final List<PointF> mPoints = new ArrayList<>();
    private final Path mPath = new Path();
    private final IDoodleShape mShape;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    DoodlePath(IDoodleShape shape, DoodleColor color, float size, float x, float y) {
        mShape = shape;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(color.getColor());
        // Width in picture pixels, because DoodleView draws items under its picture-to-screen
        // scale.
        mPaint.setStrokeWidth(size);
        addPoint(x, y);
    }

    void addPoint(float x, float y) {
        mPoints.add(new PointF(x, y));
        // Each new point rebuilds the path from all points, so the work per point grows with the
        // stroke's length.
        mShape.buildPath(mPoints, mPath);
    }

    @Override
    public float getSize() {
        return mPaint.getStrokeWidth();
    }

    @Override
    public void setSize(float size) {
        // Changes only the width. The points and the path stay as they are.
        mPaint.setStrokeWidth(size);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }
}
