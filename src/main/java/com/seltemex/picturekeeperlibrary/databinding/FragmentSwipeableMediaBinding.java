/*
 * Binds the swipeable media viewer: a ViewPager, several action controls, and a nested photo-tools
 * panel exposed as its own PhotoToolsLayoutBinding. inflate builds
 * R.layout.fragment_swipeable_media and defers to bind. bind resolves each child by id in order
 * and throws NullPointerException that names the first one missing. Callers reach the panel's
 * inner views through photoToolsLayout, not through fields of this class.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentSwipeableMediaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonDelete;

  @NonNull
  public final Button buttonFileInfo;

  @NonNull
  public final ImageView buttonPhotoTools;

  @NonNull
  public final ImageView buttonShare;

  /**
   * This holds a separate binding object rather than a View, so the panel's own children are
   * reached through its fields.
   */
  @NonNull
  public final PhotoToolsLayoutBinding photoToolsLayout;

  @NonNull
  public final ViewPager viewPager;

  private FragmentSwipeableMediaBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonClose, @NonNull Button buttonDelete, @NonNull Button buttonFileInfo, @NonNull ImageView buttonPhotoTools, @NonNull ImageView buttonShare, @NonNull PhotoToolsLayoutBinding photoToolsLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonDelete = buttonDelete;
    this.buttonFileInfo = buttonFileInfo;
    this.buttonPhotoTools = buttonPhotoTools;
    this.buttonShare = buttonShare;
    this.photoToolsLayout = photoToolsLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSwipeableMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSwipeableMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build layout params. Adding the root happens below, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_swipeable_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSwipeableMediaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookup order fixes which id is reported. If buttonDelete and viewPager are both missing,
    // id still holds R.id.buttonDelete when the block exits.
    missingId: {
      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      Button buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonFileInfo;
      Button buttonFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonFileInfo == null) {
        break missingId;
      }

      id = R.id.buttonPhotoTools;
      ImageView buttonPhotoTools = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhotoTools == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      ImageView buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      // The included layout is found as a plain View and handed to PhotoToolsLayoutBinding.bind.
      // Anything that call throws escapes directly rather than through the missingId path, and it
      // happens before viewPager is checked.
      id = R.id.photoToolsLayout;
      View photoToolsLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (photoToolsLayoutView == null) {
        break missingId;
      }
      PhotoToolsLayoutBinding binding_photoToolsLayout = PhotoToolsLayoutBinding.bind(photoToolsLayoutView);

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // If rootView is not a ConstraintLayout, the cast throws ClassCastException, and the
      // missing-id message is never built.
      return new FragmentSwipeableMediaBinding((ConstraintLayout) rootView, buttonClose, buttonDelete, buttonFileInfo, buttonPhotoTools, buttonShare, binding_photoToolsLayout, viewPager);
    }
    // getResourceName gives the package-qualified name of the id left by the last lookup before
    // the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
