/*
 * Gives typed access to the fragment_card_preview layout: three buttons and a zoomable
 * TouchImageView. The inflate methods and bind produce an instance only after all four child views
 * are found, so none of its public fields is null.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ortiz.touchview.TouchImageView;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Constructed only through bind.
 */
public final class FragmentCardPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonMakeChanges;

  @NonNull
  public final Button buttonSend;

  /**
   * A TouchImageView from the com.ortiz.touchview library, checked like the standard widgets. A
   * view of another class under this id makes bind throw ClassCastException.
   */
  @NonNull
  public final TouchImageView touchImageViewPreview;

  private FragmentCardPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonClose, @NonNull Button buttonMakeChanges, @NonNull Button buttonSend, @NonNull TouchImageView touchImageViewPreview) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonMakeChanges = buttonMakeChanges;
    this.buttonSend = buttonSend;
    this.touchImageViewPreview = touchImageViewPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always gets the layout root. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_card_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Leaving this block by break means the lookup just before it failed, and id still holds that
    // view's id.
    missingId: {
      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonMakeChanges;
      Button buttonMakeChanges = ViewBindings.findChildViewById(rootView, id);
      if (buttonMakeChanges == null) {
        break missingId;
      }

      id = R.id.buttonSend;
      Button buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.touchImageViewPreview;
      TouchImageView touchImageViewPreview = ViewBindings.findChildViewById(rootView, id);
      if (touchImageViewPreview == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a ConstraintLayout.
      return new FragmentCardPreviewBinding((ConstraintLayout) rootView, buttonClose, buttonMakeChanges, buttonSend, touchImageViewPreview);
    }
    // Builds the error from the resource name of the id, so the first missing view is named in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
