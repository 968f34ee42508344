/*
 * Connects the fragment_photo_tools_result layout to typed fields. The inflate overloads build the
 * view tree from that layout and pass its root to bind. bind finds each of the fourteen child
 * views by resource id and gives them, with the root, to the private constructor. The result holds
 * one final reference per widget plus the root, so callers reach the widgets without their own
 * findViewById calls. bind either returns a binding with every field set or throws, so no field of
 * a returned binding is null.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.ortiz.touchview.TouchImageView;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentPhotoToolsResultBinding implements ViewBinding {
  /**
   * Root of the inflated layout, reachable only through getRoot. It is the same object that was
   * passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonCancelOrRetry;

  @NonNull
  public final TextView buttonDiscard;

  @NonNull
  public final TextView buttonSavePhoto;

  @NonNull
  public final ConstraintLayout constraintLayoutBottomSection;

  @NonNull
  public final View horizontalLineBottom;

  @NonNull
  public final ImageView imageViewProgress;

  @NonNull
  public final ShimmerFrameLayout shimmerFrameLayoutForOriginal;

  @NonNull
  public final RelativeLayout switchContainer;

  @NonNull
  public final TextView switchOptionNew;

  @NonNull
  public final TextView switchOptionOriginal;

  @NonNull
  public final SwitchCompat switchTop;

  @NonNull
  public final TextView textViewProgress;

  @NonNull
  public final TouchImageView touchImageViewNew;

  @NonNull
  public final TouchImageView touchImageViewOriginal;

  /**
   * Private, so instances come only from bind, which has already checked that each argument is
   * non-null.
   */
  private FragmentPhotoToolsResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonCancelOrRetry, @NonNull TextView buttonDiscard,
      @NonNull TextView buttonSavePhoto, @NonNull ConstraintLayout constraintLayoutBottomSection,
      @NonNull View horizontalLineBottom, @NonNull ImageView imageViewProgress,
      @NonNull ShimmerFrameLayout shimmerFrameLayoutForOriginal,
      @NonNull RelativeLayout switchContainer, @NonNull TextView switchOptionNew,
      @NonNull TextView switchOptionOriginal, @NonNull SwitchCompat switchTop,
      @NonNull TextView textViewProgress, @NonNull TouchImageView touchImageViewNew,
      @NonNull TouchImageView touchImageViewOriginal) {
    this.rootView = rootView;
    this.buttonCancelOrRetry = buttonCancelOrRetry;
    this.buttonDiscard = buttonDiscard;
    this.buttonSavePhoto = buttonSavePhoto;
    this.constraintLayoutBottomSection = constraintLayoutBottomSection;
    this.horizontalLineBottom = horizontalLineBottom;
    this.imageViewProgress = imageViewProgress;
    this.shimmerFrameLayoutForOriginal = shimmerFrameLayoutForOriginal;
    this.switchContainer = switchContainer;
    this.switchOptionNew = switchOptionNew;
    this.switchOptionOriginal = switchOptionOriginal;
    this.switchTop = switchTop;
    this.textViewProgress = textViewProgress;
    this.touchImageViewNew = touchImageViewNew;
    this.touchImageViewOriginal = touchImageViewOriginal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Every public view field of this binding is a descendant of this root, so this is the one
    // view to place on screen.
    return rootView;
  }

  @NonNull
  public static FragmentPhotoToolsResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and false. The root gets no
    // parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoToolsResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and attached afterwards by hand. Passing parent still
    // lets the inflater build layout params of the parent's type. When attachToParent is true,
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_photo_tools_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs against the new root rather than parent, so lookups stay inside this layout
    // even after it is attached.
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoToolsResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first failure. If both button_discard and
      // switch_top were absent, id would still hold R.id.button_discard at the break, and only
      // that name would be reported.
      id = R.id.button_cancel_or_retry;
      TextView buttonCancelOrRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelOrRetry == null) {
        break missingId;
      }

      id = R.id.button_discard;
      TextView buttonDiscard = ViewBindings.findChildViewById(rootView, id);
      if (buttonDiscard == null) {
        break missingId;
      }

      id = R.id.button_save_photo;
      TextView buttonSavePhoto = ViewBindings.findChildViewById(rootView, id);
      if (buttonSavePhoto == null) {
        break missingId;
      }

      id = R.id.constraintLayout_bottom_section;
      ConstraintLayout constraintLayoutBottomSection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBottomSection == null) {
        break missingId;
      }

      id = R.id.horizontal_line_bottom;
      View horizontalLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBottom == null) {
        break missingId;
      }

      id = R.id.imageView_progress;
      ImageView imageViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (imageViewProgress == null) {
        break missingId;
      }

      id = R.id.shimmerFrameLayout_for_original;
      ShimmerFrameLayout shimmerFrameLayoutForOriginal = ViewBindings.findChildViewById(rootView, id);
      if (shimmerFrameLayoutForOriginal == null) {
        break missingId;
      }

      id = R.id.switch_container;
      RelativeLayout switchContainer = ViewBindings.findChildViewById(rootView, id);
      if (switchContainer == null) {
        break missingId;
      }

      id = R.id.switch_option_new;
      TextView switchOptionNew = ViewBindings.findChildViewById(rootView, id);
      if (switchOptionNew == null) {
        break missingId;
      }

      id = R.id.switch_option_original;
      TextView switchOptionOriginal = ViewBindings.findChildViewById(rootView, id);
      if (switchOptionOriginal == null) {
        break missingId;
      }

      id = R.id.switch_top;
      SwitchCompat switchTop = ViewBindings.findChildViewById(rootView, id);
      if (switchTop == null) {
        break missingId;
      }

      id = R.id.textView_progress;
      TextView textViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgress == null) {
        break missingId;
      }

      id = R.id.touchImageView_new;
      TouchImageView touchImageViewNew = ViewBindings.findChildViewById(rootView, id);
      if (touchImageViewNew == null) {
        break missingId;
      }

      id = R.id.touchImageView_original;
      TouchImageView touchImageViewOriginal = ViewBindings.findChildViewById(rootView, id);
      if (touchImageViewOriginal == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The root itself is never looked up by
      // id, so this cast throws ClassCastException if the view given to bind is not a
      // ConstraintLayout.
      return new FragmentPhotoToolsResultBinding((ConstraintLayout) rootView, buttonCancelOrRetry,
          buttonDiscard, buttonSavePhoto, constraintLayoutBottomSection, horizontalLineBottom,
          imageViewProgress, shimmerFrameLayoutForOriginal, switchContainer, switchOptionNew,
          switchOptionOriginal, switchTop, textViewProgress, touchImageViewNew,
          touchImageViewOriginal);
    }
    // Reached only through a break, so id is the first missing view's id. getResourceName turns it
    // into a readable name of the form package:id/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
