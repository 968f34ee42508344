/*
 * Lays text out with a StaticLayout at the fixed box width, and the layout's height is the item's
 * height. Every change that can alter line breaks rebuilds the layout through relayout. Colour is
 * read from the shared paint at draw time, so a colour change only needs a redraw.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle;
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.TypefaceOption;

/**
 * A text box of fixed width: the text wraps inside it and the box is as tall as its lines. A
 * change of text, size or typeface keeps the box's centre where it was.
 */
public class DoodleText extends DoodleSelectableItemBase {

    private final int mWidth;
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String mText;
    private Layout.Alignment mTextAlignment;
    private TypefaceOption mTypefaceOption;
    private StaticLayout mLayout;

    /** (x, y) is the centre of the box; all values are in picture pixels. */
    public DoodleText(IDoodle doodle, boolean isLocked, int x, int y, int width, float rotation,
                      String text, int textSize, int textColor, Layout.Alignment textAlignment,
                      TypefaceOption typefaceOption) {
        super(doodle, isLocked, rotation);
        mWidth = width;
        mText = text;
        mTextAlignment = textAlignment;
        mTypefaceOption = typefaceOption;
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);
        mPaint.setTypeface(typefaceOption.getTypeface());
        // The layout must exist before setCenter, because the height comes from it.
        mLayout = buildLayout();
        setCenter(x, y);
    }

    private StaticLayout buildLayout() {
        // The fixed width sets where lines wrap, and the number of lines sets the height.
        return StaticLayout.Builder.obtain(mText, 0, mText.length(), mPaint, mWidth)
                .setAlignment(mTextAlignment)
                .build();
    }

    /** Lays the text out again after a change, keeping the centre. */
    private void relayout() {
        // The centre is read with the old layout's height before rebuilding. Example: centre y 500
        // with height 100, growing to 160, moves the top from 450 to 420.
        float centerX = getCenterX();
        float centerY = getCenterY();
        mLayout = buildLayout();
        setCenter(centerX, centerY);
        mDoodle.refresh();
    }

    @Override
    protected float getItemWidth() {
        return mWidth;
    }

    @Override
    protected float getItemHeight() {
        return mLayout.getHeight();
    }

    @Override
    protected void drawItem(Canvas canvas) {
        mLayout.draw(canvas);
    }

    @Override
    public float getSize() {
        return mPaint.getTextSize();
    }

    @Override
    public void setSize(float size) {
        mPaint.setTextSize(size);
        relayout();
    }

    public float getTextSize() {
        return getSize();
    }

    public void setTextSize(float textSize) {
        setSize(textSize);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        relayout();
    }

    public int getTextColor() {
        return mPaint.getColor();
    }

    public void setTextColor(int textColor) {
        mPaint.setColor(textColor);
        // The layout draws with mPaint, so the new colour shows without laying the text out again.
        mDoodle.refresh();
    }

    public Layout.Alignment getTextAlignment() {
        return mTextAlignment;
    }

    public void setTextAlignment(Layout.Alignment textAlignment) {
        mTextAlignment = textAlignment;
        relayout();
    }

    public TypefaceOption getTypefaceOption() {
        return mTypefaceOption;
    }

    public void setTypefaceOption(TypefaceOption typefaceOption) {
        mTypefaceOption = typefaceOption;
        // A new typeface changes glyph widths and so line breaks, which is why it is followed by a
        // relayout.
        mPaint.setTypeface(typefaceOption.getTypeface());
        relayout();
    }
}
