package com.elsadex.libs.spa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's status bar and progress overlay. The toolbar shows a back button, the status text
 * (the web app's screen title or progress message), a progress circle, the web app's custom
 * buttons and an exit button; their taps go to the activity through ActivityCallbacks. The overlay
 * covers the page below the toolbar (or the whole window in fullscreen mode) with a progress
 * circle, on a clear or dimmed background, while the web app is busy.
 */
public class ProgressOverlay {

    /** What the toolbar's buttons do, implemented by the SDK activity. */
    public interface ActivityCallbacks {
        void onToolbarBackPressed();

        void onToolbarExitPressed();

        /** Runs a custom button's JavaScript in the web app. */
        void evaluateToolbarActionJs(String jsAction);
    }

    private final Toolbar toolbar;
    private final ActivityCallbacks callbacks;
    private final Typeface typeface;
    private TextView titleView;
    private ProgressBar statusCircle;
    private LinearLayout customButtons;
    private FrameLayout overlay;
    private int barColor;
    private int textColor;
    private boolean fullscreen;

    public ProgressOverlay(Toolbar toolbar, ActivityCallbacks callbacks) {
        this(toolbar, callbacks, null);
    }

    public ProgressOverlay(Toolbar toolbar, ActivityCallbacks callbacks, Typeface typeface) {
        this.toolbar = toolbar;
        this.callbacks = callbacks;
        this.typeface = typeface;
    }

    /** Fills the toolbar and puts the (hidden) overlay over the activity's content. */
    public void setup(Activity activity, boolean titleCentered) {
        barColor = ContextCompat.getColor(activity, R.color.spa_status_bar);
        textColor = ContextCompat.getColor(activity, R.color.fuji_black);
        toolbar.setBackgroundColor(barColor);
        toolbar.setContentInsetsAbsolute(0, 0);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(textButton(activity, activity.getString(R.string.back_txt), v -> callbacks.onToolbarBackPressed()));
        titleView = new TextView(activity);
        titleView.setTextSize(18);
        titleView.setTextColor(textColor);
        titleView.setSingleLine(true);
        titleView.setGravity(titleCentered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        if (typeface != null)
            titleView.setTypeface(typeface);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        statusCircle = new ProgressBar(activity);
        statusCircle.setIndeterminate(true);
        statusCircle.setVisibility(View.GONE);
        int circle = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        bar.addView(statusCircle, new LinearLayout.LayoutParams(circle, circle));
        customButtons = new LinearLayout(activity);
        bar.addView(customButtons);
        bar.addView(textButton(activity, activity.getString(R.string.close_txt), v -> callbacks.onToolbarExitPressed()));
        toolbar.addView(bar, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        overlay.setVisibility(View.GONE);
        overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        clearBackground();
    }

    private TextView textButton(Context context, String text, View.OnClickListener onClick) {
        TextView button = new TextView(context);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(text);
        button.setTextColor(textColor);
        if (typeface != null)
            button.setTypeface(typeface);
        button.setOnClickListener(onClick);
        return button;
    }

    public void setMessage(String message) {
        titleView.setText(message);
    }

    public String getCurrentTitle() {
        return titleView.getText().toString();
    }

    public void show() {
        placeOverlay();
        overlay.setVisibility(View.VISIBLE);
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return overlay.getVisibility() == View.VISIBLE;
    }

    public void dimBackground() {
        overlay.setBackgroundColor(ContextCompat.getColor(overlay.getContext(), R.color.spa_overlay_dim));
    }

    public void clearBackground() {
        overlay.setBackgroundColor(Color.TRANSPARENT);
    }

    /** The overlay covers the toolbar too (the web app's full-screen progress). */
    public void enableFullscreen() {
        fullscreen = true;
        placeOverlay();
    }

    public void disableFullscreen() {
        fullscreen = false;
        placeOverlay();
    }

    private void placeOverlay() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        params.topMargin = fullscreen ? 0 : toolbar.getBottom();
        overlay.setLayoutParams(params);
    }

    /**
     * Applies the web app's status bar design: {"backgroundColor": "#RRGGBB", "textColor": "#RRGGBB",
     * "buttons": [{"title": "...", "action": "javascript"}]}; every key is optional.
     */
    public void setCustomButtonsAndColors(String viewJSON) {
        try {
            JSONObject view = new JSONObject(viewJSON);
            if (view.has("backgroundColor")) {
                barColor = Color.parseColor(view.getString("backgroundColor"));
                toolbar.setBackgroundColor(barColor);
            }
            if (view.has("textColor"))
                textColor = Color.parseColor(view.getString("textColor"));
            titleView.setTextColor(textColor);
            customButtons.removeAllViews();
            JSONArray buttons = view.optJSONArray("buttons");
            for (int i = 0; buttons != null && i < buttons.length(); i++) {
                final String action = buttons.getJSONObject(i).getString("action");
                customButtons.addView(textButton(toolbar.getContext(),
                        buttons.getJSONObject(i).getString("title"), v -> callbacks.evaluateToolbarActionJs(action)));
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.e("fujifilm.spa.sdk", "Bad status bar design: " + viewJSON, e);
        }
    }

    /** Drops the custom buttons; shows the progress circle or not; bar colour at the given opacity, or none. */
    public void resetStatusBar(boolean circleDisplaying, boolean hasBgColor, double bgOpacity) {
        customButtons.removeAllViews();
        statusCircle.setVisibility(circleDisplaying ? View.VISIBLE : View.GONE);
        int alpha = (int) Math.round(Math.max(0, Math.min(1, bgOpacity)) * 255);
        toolbar.setBackgroundColor(hasBgColor ? (barColor & 0x00FFFFFF) | (alpha << 24) : Color.TRANSPARENT);
    }
}
