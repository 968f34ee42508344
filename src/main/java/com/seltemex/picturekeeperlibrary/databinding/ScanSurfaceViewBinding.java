/*
 * Inflates the scan_surface_view layout, or wraps an existing tree of it, and exposes its
 * ConstraintLayout root with an ImageView, a CameraX PreviewView and a ScanOverlayView from that
 * tree. Calls go from either inflate overload into bind. bind looks the three children up in that
 * order and builds the immutable binding only when all are present.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.components.ScanOverlayView;

public final class ScanSurfaceViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewTest;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ScanOverlayView scanOverlayView;

  private ScanSurfaceViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewTest, @NonNull PreviewView previewView,
      @NonNull ScanOverlayView scanOverlayView) {
    this.rootView = rootView;
    this.imageViewTest = imageViewTest;
    this.previewView = previewView;
    this.scanOverlayView = scanOverlayView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanSurfaceViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so the root is created without a container's layout
    // params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanSurfaceViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attaching, because attachment happens through
    // addView below. With true, inflate would return the parent instead of the layout root, and
    // bind would then search the wrong view.
    View root = inflater.inflate(R.layout.scan_surface_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanSurfaceViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      id = R.id.imageView_test;
      ImageView imageViewTest = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTest == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.scanOverlayView;
      ScanOverlayView scanOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (scanOverlayView == null) {
        break missingId;
      }

      // Only reached after all three lookups succeed. rootView must itself be a ConstraintLayout
      // or this cast fails.
      return new ScanSurfaceViewBinding((ConstraintLayout) rootView, imageViewTest, previewView,
          scanOverlayView);
    }
    // Turns the failed id into its full resource name, so a missing previewView produces a
    // readable message instead of a bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
