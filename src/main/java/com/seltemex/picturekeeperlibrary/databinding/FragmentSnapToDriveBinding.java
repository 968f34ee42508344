/*
 * Gives the photo and video capture screen typed access to its views, including a CameraView
 * preview, a photo/video switch and a recording-time label. inflate builds
 * R.layout.fragment_snap_to_drive and passes the root to bind, and bind can also be called on a
 * view that already exists. bind looks up all eight children by id in a fixed order and constructs
 * the object only when every lookup succeeds. As a result, every public field is non-null for the
 * life of the instance.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.otaliastudios.cameraview.CameraView;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentSnapToDriveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final ImageView buttonCapture;

  /**
   * CameraView belongs to the otaliastudios camera library. This class only stores the reference
   * and never configures or starts the camera.
   */
  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final FrameLayout switchContainer;

  @NonNull
  public final ImageView switchOptionPhoto;

  @NonNull
  public final ImageView switchOptionVideo;

  @NonNull
  public final SwitchCompat switchSelectPhotoOrVideo;

  @NonNull
  public final TextView textViewRecordingTimeElapsed;

  private FragmentSnapToDriveBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull ImageView buttonCapture, @NonNull CameraView cameraView, @NonNull FrameLayout switchContainer, @NonNull ImageView switchOptionPhoto, @NonNull ImageView switchOptionVideo, @NonNull SwitchCompat switchSelectPhotoOrVideo, @NonNull TextView textViewRecordingTimeElapsed) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonCapture = buttonCapture;
    this.cameraView = cameraView;
    this.switchContainer = switchContainer;
    this.switchOptionPhoto = switchOptionPhoto;
    this.switchOptionVideo = switchOptionVideo;
    this.switchSelectPhotoOrVideo = switchSelectPhotoOrVideo;
    this.textViewRecordingTimeElapsed = textViewRecordingTimeElapsed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSnapToDriveBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the root element are not turned into layout
    // params. A container that later adds the root applies its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSnapToDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; when it is true, the root is added with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_snap_to_drive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSnapToDriveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Example: if both cameraView and textViewRecordingTimeElapsed are absent, the break after the
    // cameraView lookup leaves id at R.id.cameraView, so that is the name in the exception.
    missingId: {
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonCapture;
      ImageView buttonCapture = ViewBindings.findChildViewById(rootView, id);
      if (buttonCapture == null) {
        break missingId;
      }

      id = R.id.cameraView;
      // findChildViewById returns its result as the declared type. A view with this id but of
      // another class therefore fails here with ClassCastException instead of the missing-view
      // error.
      CameraView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.switchContainer;
      FrameLayout switchContainer = ViewBindings.findChildViewById(rootView, id);
      if (switchContainer == null) {
        break missingId;
      }

      id = R.id.switchOptionPhoto;
      ImageView switchOptionPhoto = ViewBindings.findChildViewById(rootView, id);
      if (switchOptionPhoto == null) {
        break missingId;
      }

      id = R.id.switchOptionVideo;
      ImageView switchOptionVideo = ViewBindings.findChildViewById(rootView, id);
      if (switchOptionVideo == null) {
        break missingId;
      }

      id = R.id.switchSelectPhotoOrVideo;
      SwitchCompat switchSelectPhotoOrVideo = ViewBindings.findChildViewById(rootView, id);
      if (switchSelectPhotoOrVideo == null) {
        break missingId;
      }

      id = R.id.textViewRecordingTimeElapsed;
      TextView textViewRecordingTimeElapsed = ViewBindings.findChildViewById(rootView, id);
      if (textViewRecordingTimeElapsed == null) {
        break missingId;
      }

      return new FragmentSnapToDriveBinding((ConstraintLayout) rootView, buttonBack, buttonCapture, cameraView, switchContainer, switchOptionPhoto, switchOptionVideo, switchSelectPhotoOrVideo, textViewRecordingTimeElapsed);
    }
    // This line is reached only through a break, so id always holds the id of the first lookup
    // that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
