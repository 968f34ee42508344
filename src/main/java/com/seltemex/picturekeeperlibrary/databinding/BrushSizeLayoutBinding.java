/*
 * Wraps the brush size layout, a ConstraintLayout holding a seek bar and its title, as a typed
 * binding. inflate creates the hierarchy and passes it to bind, which looks up both children by
 * id. If a child is missing, bind throws a NullPointerException naming the first one absent, so a
 * returned binding never has a null field.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class BrushSizeLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar seekBarSize;

  @NonNull
  public final TextView textViewSizeTitle;

  private BrushSizeLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull SeekBar seekBarSize,
      @NonNull TextView textViewSizeTitle) {
    this.rootView = rootView;
    this.seekBarSize = seekBarSize;
    this.textViewSizeTitle = textViewSizeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrushSizeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrushSizeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so root is the layout's own root when it reaches bind. An
    // attachToParent of true then needs a non-null parent.
    View root = inflater.inflate(R.layout.brush_size_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrushSizeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // seekBar_size is checked first, so if both children are missing the error names it.
    missingId: {
      id = R.id.seekBar_size;
      SeekBar seekBarSize = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSize == null) {
        break missingId;
      }

      id = R.id.textView_size_title;
      TextView textViewSizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSizeTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new BrushSizeLayoutBinding((ConstraintLayout) rootView, seekBarSize, textViewSizeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
