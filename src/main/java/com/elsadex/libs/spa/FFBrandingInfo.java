/*
 * Holds the colors and flags that theme buttons and the image picker. updateButtonStyling turns
 * the four colors into pressed and normal background drawables and text colors for an Android
 * Button. toJsonObject writes the same colors as hex strings, together with the font id. The
 * constructors default the highlight color to the primary background color, and
 * setImagePickerStyling later replaces it along with the picker flags. getDefault builds a flat
 * blue preset that is marked with IS_DEFAULT.
 */
package com.elsadex.libs.spa;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import androidx.core.graphics.ColorUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;

public class FFBrandingInfo implements Serializable {

    int primaryTextColor;
    int primaryBackgroundColor;
    int pressedTextColor;
    int pressedBackgroundColor;
    int highlightColor;
    /**
     * -1 means no font resource. Only the five-argument constructor replaces it, and toJsonObject
     * writes it out unchanged.
     */
    private int fontResourceId = -1;
    boolean flatButtons = false;
    boolean pillButtons = false;
    boolean checkmarkBorder = false;
    boolean shrinkSelected = true;
    boolean useThinCheckmark = false;
    /**
     * Only getDefault sets this to true, so callers can tell the built-in preset apart from
     * branding they supplied.
     */
    public boolean IS_DEFAULT = false;
    boolean replaceDropShadowWithLine = false;
    boolean titleCentered = false;

    public FFBrandingInfo(int primaryTextColor, int primaryBackgroundColor, int pressedTextColor, int pressedBackgroundColor) {
        this.primaryTextColor = primaryTextColor;
        this.primaryBackgroundColor = primaryBackgroundColor;
        this.pressedTextColor = pressedTextColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
        // The highlight color follows the primary background until setImagePickerStyling supplies
        // a checkmark highlight color.
        this.highlightColor = primaryBackgroundColor;
    }

    /**
     * Works like the four-color constructor but also records a font resource id, which
     * getFontResourceId and toJsonObject expose.
     */
    public FFBrandingInfo(int primaryTextColor, int primaryBackgroundColor, int pressedTextColor, int pressedBackgroundColor, int fontResourceId) {
        this.primaryTextColor = primaryTextColor;
        this.primaryBackgroundColor = primaryBackgroundColor;
        this.pressedTextColor = pressedTextColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
        this.fontResourceId = fontResourceId;
        this.highlightColor = primaryBackgroundColor;
    }

    public boolean isReplaceDropShadowWithLine() {
        return replaceDropShadowWithLine;
    }

    public boolean isTitleCentered() {
        return titleCentered;
    }

    /**
     * Masks off the alpha byte and prints six uppercase hex digits. For example, 0xFF1B69F9 gives
     * "#1B69F9", and 0x801B69F9 gives the same string, so transparency does not reach the JSON.
     */
    private String formatHexColor(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public boolean isUseThinCheckmark() {
        return this.useThinCheckmark;
    }

    /**
     * Replaces all eight picker settings in one call, so a caller changing one flag must pass the
     * current values of the others.
     */
    public void setImagePickerStyling(boolean isFlat, boolean isPill, boolean shrinkSelectedImage, boolean addCheckmarkBorder, int checkmarkHighlightColor, boolean thinCheckmark, boolean replaceDropShadowWithLine, boolean titleCentered) {
        this.flatButtons = isFlat;
        this.pillButtons = isPill;
        this.shrinkSelected = shrinkSelectedImage;
        this.checkmarkBorder = addCheckmarkBorder;
        this.highlightColor = checkmarkHighlightColor;
        this.useThinCheckmark = thinCheckmark;
        this.replaceDropShadowWithLine = replaceDropShadowWithLine;
        this.titleCentered = titleCentered;
    }

    public int getPrimaryBackgroundColor() {
        return primaryBackgroundColor;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public int getFontResourceId() {
        return this.fontResourceId;
    }

    public int getHighlightColor() {
        return this.highlightColor;
    }

    public boolean isCheckmarkBorder() {
        return this.checkmarkBorder;
    }

    public boolean isFlatButtons() {
        return this.flatButtons;
    }

    public boolean isPillButtons() {
        return this.pillButtons;
    }

    public boolean isShrinkSelected() {
        return this.shrinkSelected;
    }

    /**
     * Converts to HSL, lowers lightness by 0.1 with a floor of 0, and converts back. For example,
     * lightness 0.55 becomes 0.45, and 0.05 becomes 0.
     */
    private int darkenColor(int color) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = Math.max(hsl[2] - 0.1f, 0);
        return ColorUtils.HSLToColor(hsl);
    }

    /**
     * Builds new drawables on every call, so calling it again after the fields change restyles the
     * button.
     */
    public void updateButtonStyling(Button button, Context context) {
        float radius;
        if (this.pillButtons) {
            // Half the button height makes the ends fully round. The other branch is 4dp in
            // pixels, for example 4 × density 2.0 = 8px.
            radius = context.getResources().getDimension(R.dimen.image_picker_button_height) / 2f;
        } else {
            radius = 4 * context.getResources().getDisplayMetrics().density;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        PaintDrawable paintDrawable = new PaintDrawable(pressedBackgroundColor);
        paintDrawable.setCornerRadius(radius);
        // A StateListDrawable uses the first state that matches, so the pressed entry must be
        // added before the empty catch-all entry; otherwise the default would win every time.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, paintDrawable);
        if (!this.flatButtons) {
            // Raised buttons fade vertically from the primary background color at the top to a
            // 10%-darker shade at the bottom.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{primaryBackgroundColor, darkenColor(primaryBackgroundColor)});
            gradientDrawable.setCornerRadius(radius);
            stateListDrawable.addState(new int[]{}, gradientDrawable);
        } else {
            PaintDrawable paintDrawableNonPressed = new PaintDrawable(primaryBackgroundColor);
            paintDrawableNonPressed.setCornerRadius(radius);
            stateListDrawable.addState(new int[]{}, paintDrawableNonPressed);
        }
        // The same rule of first match wins applies here: the pressed entry comes first and the
        // empty default comes last.
        ColorStateList colorStates = new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{} // default
            },
            new int[]{
                pressedTextColor,
                primaryTextColor
            }
        );
        button.setBackground(stateListDrawable);
        button.setTextColor(colorStates);
    }

    /**
     * Produces
     * {"fontFamily":{"fontFamily":id},"buttonStyles":{"normalState":{...},"pressedState":{...}}},
     * where each state holds textColor and backgroundColor as hex strings. The highlight color and
     * the picker flags are not included.
     */
    JsonObject toJsonObject() {

        // set the pressed state first
        JsonObject pressedState = new JsonObject();
        pressedState.add("textColor", new JsonPrimitive(formatHexColor(pressedTextColor)));
        pressedState.add("backgroundColor", new JsonPrimitive(formatHexColor(pressedBackgroundColor)));

        // set the normal state
        JsonObject normalState = new JsonObject();
        normalState.add("textColor", new JsonPrimitive(formatHexColor(primaryTextColor)));
        normalState.add("backgroundColor", new JsonPrimitive(formatHexColor(primaryBackgroundColor)));

        // combine the two into the button styles
        JsonObject buttonStyles = new JsonObject();
        buttonStyles.add("normalState", normalState);
        buttonStyles.add("pressedState", pressedState);

        JsonObject fontFamilyObject = new JsonObject();
        // Writes -1 when neither constructor received a font resource.
        fontFamilyObject.add("fontFamily", new JsonPrimitive(this.fontResourceId));

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("fontFamily", fontFamilyObject);
        jsonObject.add("buttonStyles", buttonStyles);

        return jsonObject;
    }

    /**
     * Uses white text on #1B69F9, with a #0D47A1 background when pressed. Only flatButtons and
     * IS_DEFAULT differ from the field defaults.
     */
    public static FFBrandingInfo getDefault() {
        FFBrandingInfo info = new FFBrandingInfo(
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#1B69F9"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#0D47A1"));
        info.flatButtons = true;
        info.IS_DEFAULT = true;
        return info;
    }
}
