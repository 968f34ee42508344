/*
 * Binds recycler_view_large_thumbnail_item, whose top view is a ConstraintLayout, to a ViewBinding
 * object. The object exposes a CutoutView, a FrameLayout, three ImageViews and an inner
 * ConstraintLayout. inflate creates the view and passes it to bind, which resolves the six
 * children by id in a fixed order and throws, naming the first missing one. The top view is stored
 * twice, as the private rootView returned by getRoot and as the public rootLayout field, and both
 * point at the same object.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.utils.CutoutView;

public final class RecyclerViewLargeThumbnailItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view under R.id.cutoutView must be a CutoutView; otherwise the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final CutoutView cutoutView;

  @NonNull
  public final FrameLayout frameLayoutDimmer;

  @NonNull
  public final ImageView imageViewLargeThumbnail;

  @NonNull
  public final ImageView imageViewSelection;

  @NonNull
  public final ImageView imageViewVideo;

  /**
   * A ConstraintLayout nested inside the top view, distinct from rootLayout.
   */
  @NonNull
  public final ConstraintLayout recyclerViewLargeThumbnailPercentLayout;

  @NonNull
  public final ConstraintLayout rootLayout;

  private RecyclerViewLargeThumbnailItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CutoutView cutoutView, @NonNull FrameLayout frameLayoutDimmer,
      @NonNull ImageView imageViewLargeThumbnail, @NonNull ImageView imageViewSelection,
      @NonNull ImageView imageViewVideo,
      @NonNull ConstraintLayout recyclerViewLargeThumbnailPercentLayout,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.cutoutView = cutoutView;
    this.frameLayoutDimmer = frameLayoutDimmer;
    this.imageViewLargeThumbnail = imageViewLargeThumbnail;
    this.imageViewSelection = imageViewSelection;
    this.imageViewVideo = imageViewVideo;
    this.recyclerViewLargeThumbnailPercentLayout = recyclerViewLargeThumbnailPercentLayout;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewLargeThumbnailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewLargeThumbnailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true requires a non-null parent, since addView is called on it after
    // inflation.
    View root = inflater.inflate(R.layout.recycler_view_large_thumbnail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewLargeThumbnailItemBinding bind(@NonNull View rootView) {
    int id;
    // The six lookups run in this order: cutoutView, frameLayout_dimmer, imageViewLargeThumbnail,
    // imageView_selection, imageView_video, then recyclerView_largeThumbnail_percentLayout. Any
    // null breaks out to the exception.
    missingId: {
      id = R.id.cutoutView;
      CutoutView cutoutView = ViewBindings.findChildViewById(rootView, id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.frameLayout_dimmer;
      FrameLayout frameLayoutDimmer = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutDimmer == null) {
        break missingId;
      }

      id = R.id.imageViewLargeThumbnail;
      ImageView imageViewLargeThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLargeThumbnail == null) {
        break missingId;
      }

      // The resource id imageView_selection is also used by the directory item binding. Lookups
      // are scoped to this view's own children, so the two do not clash.
      id = R.id.imageView_selection;
      ImageView imageViewSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSelection == null) {
        break missingId;
      }

      id = R.id.imageView_video;
      ImageView imageViewVideo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewVideo == null) {
        break missingId;
      }

      id = R.id.recyclerView_largeThumbnail_percentLayout;
      ConstraintLayout recyclerViewLargeThumbnailPercentLayout = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewLargeThumbnailPercentLayout == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds. Throws ClassCastException if the top view is not
      // a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new RecyclerViewLargeThumbnailItemBinding((ConstraintLayout) rootView, cutoutView,
          frameLayoutDimmer, imageViewLargeThumbnail, imageViewSelection, imageViewVideo,
          recyclerViewLargeThumbnailPercentLayout, rootLayout);
    }
    // For example, if only imageView_video is absent, the four earlier lookups pass and id holds
    // R.id.imageView_video, whose resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
