/*
 * Stand-in for the CafeBar library (com.danimahardhika.android:cafebar), which the registry does
 * not serve. Only the members the app calls: a bar that shows a custom layout at the bottom of a
 * view and goes away after its duration, unless auto-dismiss is off. Material's Snackbar does the
 * showing, timing and swipe-away.
 */
package com.danimahardhika.cafebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

public class CafeBar {
    private final Snackbar snackbar;
    private final View view;

    private CafeBar(Builder builder) {
        View target = builder.to;
        if (target == null) {
            target = ((Activity) builder.context).findViewById(android.R.id.content);
        }
        int duration = builder.autoDismiss ? builder.duration : Snackbar.LENGTH_INDEFINITE;
        snackbar = Snackbar.make(target, "", duration);

        // The custom layout takes the place of the Snackbar's own text and button.
        ViewGroup barLayout = (ViewGroup) snackbar.getView();
        barLayout.removeAllViews();
        barLayout.setPadding(0, 0, 0, 0);
        barLayout.setBackgroundColor(Color.TRANSPARENT);
        view = LayoutInflater.from(builder.context).inflate(builder.customViewRes, barLayout, false);
        barLayout.addView(view);
    }

    /** The inflated custom layout. */
    @NonNull
    public View getView() {
        return view;
    }

    public void show() {
        snackbar.show();
    }

    public void dismiss() {
        snackbar.dismiss();
    }

    public static class Builder {
        private final Context context;
        @LayoutRes private int customViewRes;
        private boolean autoDismiss = true;
        private int duration = 2000;
        private View to;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder customView(@LayoutRes int layoutRes) {
            customViewRes = layoutRes;
            return this;
        }

        /** With false the bar stays until dismiss() is called. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** How long the bar shows, in milliseconds. */
        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /** The view the bar is shown over; null means the activity's content view. */
        public Builder to(@Nullable View view) {
            to = view;
            return this;
        }

        public CafeBar build() {
            return new CafeBar(this);
        }
    }
}
