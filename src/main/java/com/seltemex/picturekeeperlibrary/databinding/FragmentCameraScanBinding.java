/*
 * Gives typed access to the views in the fragment_camera_scan layout, so callers do not look each
 * one up by id. Both inflate methods end in bind, and a caller that already holds the inflated
 * view can call bind directly. bind builds an instance only when all seven child views are found,
 * so every public field is non-null once an instance exists.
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
import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.components.ScanSurfaceView;

/**
 * Every instance comes from bind, because the constructor is private, and its references never
 * change afterwards.
 */
public final class FragmentCameraScanBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the same layout root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button adjustInferenceSettingsButton;

  @NonNull
  public final ImageView cameraCaptureButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button changeInferenceViewModeButton;

  @NonNull
  public final ImageView flashButton;

  /**
   * The generic result of findChildViewById is cast to ScanSurfaceView on assignment, so a view of
   * another class under this id makes bind throw ClassCastException.
   */
  @NonNull
  public final ScanSurfaceView scanSurfaceView;

  @NonNull
  public final Button scanningTipsButton;

  private FragmentCameraScanBinding(@NonNull ConstraintLayout rootView, @NonNull Button adjustInferenceSettingsButton, @NonNull ImageView cameraCaptureButton, @NonNull Button cancelButton, @NonNull Button changeInferenceViewModeButton, @NonNull ImageView flashButton, @NonNull ScanSurfaceView scanSurfaceView, @NonNull Button scanningTipsButton) {
    this.rootView = rootView;
    this.adjustInferenceSettingsButton = adjustInferenceSettingsButton;
    this.cameraCaptureButton = cameraCaptureButton;
    this.cancelButton = cancelButton;
    this.changeInferenceViewModeButton = changeInferenceViewModeButton;
    this.flashButton = flashButton;
    this.scanSurfaceView = scanSurfaceView;
    this.scanningTipsButton = scanningTipsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is created without parent layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, and the view is added by hand afterwards, so the parent can still
    // supply layout params while bind always receives the layout root. Passing true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_camera_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each search, so after a break it still holds the id of the first missing
    // view. Lookups run in field order and stop at the first gap.
    missingId: {
      id = R.id.adjustInferenceSettingsButton;
      Button adjustInferenceSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (adjustInferenceSettingsButton == null) {
        break missingId;
      }

      id = R.id.cameraCaptureButton;
      ImageView cameraCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.changeInferenceViewModeButton;
      Button changeInferenceViewModeButton = ViewBindings.findChildViewById(rootView, id);
      if (changeInferenceViewModeButton == null) {
        break missingId;
      }

      id = R.id.flashButton;
      ImageView flashButton = ViewBindings.findChildViewById(rootView, id);
      if (flashButton == null) {
        break missingId;
      }

      id = R.id.scanSurfaceView;
      ScanSurfaceView scanSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (scanSurfaceView == null) {
        break missingId;
      }

      id = R.id.scanningTipsButton;
      Button scanningTipsButton = ViewBindings.findChildViewById(rootView, id);
      if (scanningTipsButton == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast requires the layout root to be a
      // ConstraintLayout.
      return new FragmentCameraScanBinding((ConstraintLayout) rootView, adjustInferenceSettingsButton, cameraCaptureButton, cancelButton, changeInferenceViewModeButton, flashButton, scanSurfaceView, scanningTipsButton);
    }
    // Turns the numeric id into its full resource name, so the exception message names the view
    // rather than showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
