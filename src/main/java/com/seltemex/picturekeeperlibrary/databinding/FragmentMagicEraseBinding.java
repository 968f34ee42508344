/*
 * Gives typed, non-null access to thirteen views of the fragment_magic_erase layout under a
 * ConstraintLayout root: a doodle container, a shimmer layout, a progress group with image, Lottie
 * animation and text, a button row, and several controls. inflate creates the tree and passes its
 * root to bind, and bind can also be called on a root inflated elsewhere. bind resolves the views
 * by ID in declaration order and builds the binding only when every one is found. All fields are
 * final, so the binding stays tied to the tree it was made from.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Binds fragment_magic_erase: the photo with its strokes under a shimmer, the progress line and the buttons.
 */
public final class FragmentMagicEraseBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView despite its name, as are buttonRedo and buttonUndo, so callers get only
   * TextView members on these three.
   */
  @NonNull
  public final TextView buttonBrushSize;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonDiscard;

  @NonNull
  public final Button buttonEraseRetryOrSave;

  @NonNull
  public final TextView buttonRedo;

  @NonNull
  public final TextView buttonUndo;

  @NonNull
  public final FrameLayout doodleContainer;

  @NonNull
  public final ImageView imageViewProgress;

  @NonNull
  public final LinearLayout linearLayoutButtons;

  @NonNull
  public final LinearLayout linearLayoutProgress;

  /**
   * This field and shimmerFrameLayout use the Lottie and Shimmer library classes, so both
   * libraries must be on the classpath for the layout to inflate and for this class to load.
   */
  @NonNull
  public final LottieAnimationView lottieAnimationViewProgress;

  @NonNull
  public final ShimmerFrameLayout shimmerFrameLayout;

  @NonNull
  public final TextView textViewProgress;

  /**
   * Private, so bind is the only way to get an instance, and it passes only views that were
   * actually found.
   */
  private FragmentMagicEraseBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonBrushSize, @NonNull Button buttonCancel, @NonNull Button buttonDiscard, @NonNull Button buttonEraseRetryOrSave, @NonNull TextView buttonRedo, @NonNull TextView buttonUndo, @NonNull FrameLayout doodleContainer, @NonNull ImageView imageViewProgress, @NonNull LinearLayout linearLayoutButtons, @NonNull LinearLayout linearLayoutProgress, @NonNull LottieAnimationView lottieAnimationViewProgress, @NonNull ShimmerFrameLayout shimmerFrameLayout, @NonNull TextView textViewProgress) {
    this.rootView = rootView;
    this.buttonBrushSize = buttonBrushSize;
    this.buttonCancel = buttonCancel;
    this.buttonDiscard = buttonDiscard;
    this.buttonEraseRetryOrSave = buttonEraseRetryOrSave;
    this.buttonRedo = buttonRedo;
    this.buttonUndo = buttonUndo;
    this.doodleContainer = doodleContainer;
    this.imageViewProgress = imageViewProgress;
    this.linearLayoutButtons = linearLayoutButtons;
    this.linearLayoutProgress = linearLayoutProgress;
    this.lottieAnimationViewProgress = lottieAnimationViewProgress;
    this.shimmerFrameLayout = shimmerFrameLayout;
    this.textViewProgress = textViewProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMagicEraseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout_ attributes are not applied as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMagicEraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false because LayoutInflater would otherwise return the parent and
    // not the new root; parent still supplies layout params, and it must be non-null when
    // attachToParent is true because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_magic_erase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static FragmentMagicEraseBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still holds the ID that failed, which
    // the message below reports.
    int id;
    // The block never ends normally, because its last statement returns; the only way out to the
    // throw below is a break.
    missingId: {
      // findChildViewById searches the root's descendants and returns null when nothing matches;
      // its generic return type lets the result be assigned without a cast, so a view of the wrong
      // class under this ID throws ClassCastException here.
      id = R.id.button_brush_size;
      TextView buttonBrushSize = ViewBindings.findChildViewById(rootView, id);
      if (buttonBrushSize == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_discard;
      Button buttonDiscard = ViewBindings.findChildViewById(rootView, id);
      if (buttonDiscard == null) {
        break missingId;
      }

      id = R.id.button_erase_retry_or_save;
      Button buttonEraseRetryOrSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonEraseRetryOrSave == null) {
        break missingId;
      }

      id = R.id.button_redo;
      TextView buttonRedo = ViewBindings.findChildViewById(rootView, id);
      if (buttonRedo == null) {
        break missingId;
      }

      id = R.id.button_undo;
      TextView buttonUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
        break missingId;
      }

      id = R.id.doodle_container;
      FrameLayout doodleContainer = ViewBindings.findChildViewById(rootView, id);
      if (doodleContainer == null) {
        break missingId;
      }

      id = R.id.imageView_progress;
      ImageView imageViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (imageViewProgress == null) {
        break missingId;
      }

      id = R.id.linearLayout_buttons;
      LinearLayout linearLayoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButtons == null) {
        break missingId;
      }

      id = R.id.linearLayout_progress;
      LinearLayout linearLayoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProgress == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView_progress;
      LottieAnimationView lottieAnimationViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationViewProgress == null) {
        break missingId;
      }

      id = R.id.shimmerFrameLayout;
      ShimmerFrameLayout shimmerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerFrameLayout == null) {
        break missingId;
      }

      id = R.id.textView_progress;
      TextView textViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgress == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, otherwise ClassCastException
      // is thrown after all thirteen lookups have succeeded.
      return new FragmentMagicEraseBinding((ConstraintLayout) rootView, buttonBrushSize, buttonCancel, buttonDiscard, buttonEraseRetryOrSave, buttonRedo, buttonUndo, doodleContainer, imageViewProgress, linearLayoutButtons, linearLayoutProgress, lottieAnimationViewProgress, shimmerFrameLayout, textViewProgress);
    }
    // For example, if doodle_container is absent, the six earlier lookups succeed, id stays
    // R.id.doodle_container, and that entry's full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

