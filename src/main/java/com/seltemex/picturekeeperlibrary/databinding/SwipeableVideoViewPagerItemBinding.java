/*
 * Binds swipeable_video_view_pager_item: a ConstraintLayout root holding one media3 PlayerView.
 * Both inflate overloads inflate the layout and hand it to bind. bind's single lookup either
 * succeeds and builds the binding or throws, naming exoPlayerVideoView.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class SwipeableVideoViewPagerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayerView exoPlayerVideoView;

  private SwipeableVideoViewPagerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull PlayerView exoPlayerVideoView) {
    this.rootView = rootView;
    this.exoPlayerVideoView = exoPlayerVideoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeableVideoViewPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeableVideoViewPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.swipeable_video_view_pager_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent, since it runs only for attachToParent true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeableVideoViewPagerItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      // This is the only required child, so when the throw below runs, id always holds this value.
      id = R.id.exoPlayerVideoView;
      PlayerView exoPlayerVideoView = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayerVideoView == null) {
        break missingId;
      }

      // The root is cast, not searched, so it must be a ConstraintLayout.
      return new SwipeableVideoViewPagerItemBinding((ConstraintLayout) rootView,
          exoPlayerVideoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
