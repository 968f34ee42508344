/*
 * Gives typed access to the folder-access screen's layout, which has one button and a list.
 * inflate builds the view tree and passes it to bind, which looks up both children by id and
 * throws NullPointerException naming the first one not found. An instance exists only when both
 * views are present.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentSafPermissionAndroid10Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonOpenDrivePicker;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so instances come only from bind, after both lookups have succeeded.
   */
  private FragmentSafPermissionAndroid10Binding(@NonNull ConstraintLayout rootView, @NonNull Button buttonOpenDrivePicker, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.buttonOpenDrivePicker = buttonOpenDrivePicker;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSafPermissionAndroid10Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root gets no container layout params and is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSafPermissionAndroid10Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params. Attaching is left to the explicit addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_saf_permission_android10, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSafPermissionAndroid10Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A null from either lookup breaks out of the block with id naming that view, skipping
    // construction.
    missingId: {
      id = R.id.buttonOpenDrivePicker;
      Button buttonOpenDrivePicker = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenDrivePicker == null) {
        break missingId;
      }

      // Checked after the button, so if both views are absent the message names
      // buttonOpenDrivePicker, the first one tried.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Assumes the root is a ConstraintLayout, and throws ClassCastException if it is not.
      return new FragmentSafPermissionAndroid10Binding((ConstraintLayout) rootView, buttonOpenDrivePicker, recyclerView);
    }
    // Maps the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
