/*
 * Binds the camera options screen: two CardView choices, one for a photo scanner and one for
 * snapping to Drive, plus an instructions text view, all held as typed final fields over a private
 * ConstraintLayout root. The inflate overloads create fragment_camera_options and delegate to
 * bind. bind checks the three ids in order and throws a NullPointerException naming the first one
 * that is absent.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentCameraOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as CardView, so the card itself is the click target and the view the layout must declare
   * under this id.
   */
  @NonNull
  public final CardView cardViewPhotoScanner;

  @NonNull
  public final CardView cardViewSnapToDrive;

  @NonNull
  public final TextView textViewSnapToDriveInstructions;

  /**
   * Private constructor, reached only from bind once all three children have been found.
   */
  private FragmentCameraOptionsBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardViewPhotoScanner, @NonNull CardView cardViewSnapToDrive, @NonNull TextView textViewSnapToDriveInstructions) {
    this.rootView = rootView;
    this.cardViewPhotoScanner = cardViewPhotoScanner;
    this.cardViewSnapToDrive = cardViewSnapToDrive;
    this.textViewSnapToDriveInstructions = textViewSnapToDriveInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching leave the returned root standalone until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so root is the layout's own top view. When attachToParent is
    // true, the following addView needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_camera_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraOptionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the lookup in progress, so after a break it identifies which required card or text
    // was missing. For example, if only cardViewSnapToDrive is absent, the photo scanner card is
    // found and then the break happens with id set to R.id.cardViewSnapToDrive.
    missingId: {
      id = R.id.cardViewPhotoScanner;
      CardView cardViewPhotoScanner = ViewBindings.findChildViewById(rootView, id);
      if (cardViewPhotoScanner == null) {
        break missingId;
      }

      id = R.id.cardViewSnapToDrive;
      CardView cardViewSnapToDrive = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSnapToDrive == null) {
        break missingId;
      }

      id = R.id.textViewSnapToDriveInstructions;
      TextView textViewSnapToDriveInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewSnapToDriveInstructions == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout throws
      // ClassCastException after all three lookups have succeeded.
      return new FragmentCameraOptionsBinding((ConstraintLayout) rootView, cardViewPhotoScanner, cardViewSnapToDrive, textViewSnapToDriveInstructions);
    }
    // Reached only by a break. The resource name for the failing id is added to the end of the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
