/*
 * Binds progress_view_with_text_layout, whose top view is a ConstraintLayout, to a ViewBinding
 * object exposing its progress bar and message text view. inflate produces the view and passes it
 * to bind. bind finds both children by id and throws, naming the first one it cannot find. getRoot
 * and the root field return the same ConstraintLayout.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class ProgressViewWithTextLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressMessageTextView;

  @NonNull
  public final ConstraintLayout root;

  private ProgressViewWithTextLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView progressMessageTextView,
      @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressMessageTextView = progressMessageTextView;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressViewWithTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressViewWithTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true requires a non-null parent, since the view is added to it by
    // hand after inflation.
    View root = inflater.inflate(R.layout.progress_view_with_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressViewWithTextLayoutBinding bind(@NonNull View rootView) {
    int id;
    // progressBar is looked up first, so when both children are absent the exception names
    // progressBar.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressMessageTextView;
      TextView progressMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressMessageTextView == null) {
        break missingId;
      }

      // Throws ClassCastException if the top view passed to bind is not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new ProgressViewWithTextLayoutBinding((ConstraintLayout) rootView, progressBar,
          progressMessageTextView, root);
    }
    // id still holds the id of the failed lookup, which is resolved to its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
