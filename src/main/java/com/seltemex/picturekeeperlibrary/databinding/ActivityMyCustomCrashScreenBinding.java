/*
 * Binds the crash screen layout's restart button and stack-trace text view to typed fields, either
 * inflating the layout or wrapping an existing tree. If any required view is missing, it fails
 * with a NullPointerException whose message names the first missing id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class ActivityMyCustomCrashScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonRestartApp;

  @NonNull
  public final TextView textViewStackTrace;

  /**
   * Only bind calls this, after both views have been found, so the public fields are never null.
   */
  private ActivityMyCustomCrashScreenBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonRestartApp, @NonNull TextView textViewStackTrace) {
    this.rootView = rootView;
    this.buttonRestartApp = buttonRestartApp;
    this.textViewStackTrace = textViewStackTrace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyCustomCrashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyCustomCrashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes the inflater return the layout's own root. Attaching is then done
    // by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_my_custom_crash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyCustomCrashScreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // buttonRestartApp is checked before textViewStackTrace. If both are absent, only the button's
    // id ends up in the message.
    missingId: {
      id = R.id.buttonRestartApp;
      Button buttonRestartApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonRestartApp == null) {
        break missingId;
      }

      id = R.id.textViewStackTrace;
      TextView textViewStackTrace = ViewBindings.findChildViewById(rootView, id);
      if (textViewStackTrace == null) {
        break missingId;
      }

      // Casting the root here throws ClassCastException if the tree's top view is not a
      // ConstraintLayout.
      return new ActivityMyCustomCrashScreenBinding((ConstraintLayout) rootView, buttonRestartApp, textViewStackTrace);
    }
    // id still holds the id whose lookup returned null. getResourceName converts it into readable
    // text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
