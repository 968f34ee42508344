/*
 * Binds recently_added_item_layout, whose top view is a CardView, to a ViewBinding object exposing
 * a ConstraintLayout, a FrameLayout and two ImageViews found inside it. Both inflate overloads end
 * in bind, which finds the four children by id in order and throws on the first one missing.
 * Unlike the progress bindings, the top view is reachable only through getRoot, with no matching
 * public field.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class RecentlyAddedItemLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final FrameLayout frameLayoutDimmerRecent;

  @NonNull
  public final ImageView imageViewThumbnailRecent;

  @NonNull
  public final ImageView imageViewVideoIconRecent;

  private RecentlyAddedItemLayoutBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull FrameLayout frameLayoutDimmerRecent,
      @NonNull ImageView imageViewThumbnailRecent,
      @NonNull ImageView imageViewVideoIconRecent) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.frameLayoutDimmerRecent = frameLayoutDimmerRecent;
    this.imageViewThumbnailRecent = imageViewThumbnailRecent;
    this.imageViewVideoIconRecent = imageViewVideoIconRecent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentlyAddedItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentlyAddedItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false and added to parent afterwards. Passing
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.recently_added_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentlyAddedItemLayoutBinding bind(@NonNull View rootView) {
    // id tracks the current lookup, so the exception after the labelled block can name whichever
    // child was absent.
    int id;
    missingId: {
      // Lookups run in this order: constraintLayout, frameLayout_dimmer_recent,
      // imageView_thumbnail_recent, then imageView_video_icon_recent. The first null breaks out of
      // the block.
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout_dimmer_recent;
      FrameLayout frameLayoutDimmerRecent = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutDimmerRecent == null) {
        break missingId;
      }

      id = R.id.imageView_thumbnail_recent;
      ImageView imageViewThumbnailRecent = ViewBindings.findChildViewById(rootView, id);
      if (imageViewThumbnailRecent == null) {
        break missingId;
      }

      id = R.id.imageView_video_icon_recent;
      ImageView imageViewVideoIconRecent = ViewBindings.findChildViewById(rootView, id);
      if (imageViewVideoIconRecent == null) {
        break missingId;
      }

      // The CardView cast happens only after all four lookups succeed. A missing child is
      // therefore reported before a wrong top view type would throw ClassCastException.
      return new RecentlyAddedItemLayoutBinding((CardView) rootView, constraintLayout,
          frameLayoutDimmerRecent, imageViewThumbnailRecent, imageViewVideoIconRecent);
    }
    // For example, a layout lacking only imageView_video_icon_recent reaches here with id equal to
    // R.id.imageView_video_icon_recent, and the message carries that full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
