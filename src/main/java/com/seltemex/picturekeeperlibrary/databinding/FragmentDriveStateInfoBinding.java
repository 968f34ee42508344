/*
 * Holds the views of the fragment_drive_state_info layout: a help button and three TextViews for
 * the message, the title and the version, under a root ConstraintLayout. inflate creates the
 * layout, attaches it only when asked and then calls bind. bind finds the four views in a fixed
 * order and builds the binding only when all are present, otherwise it throws a
 * NullPointerException that names the first missing id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentDriveStateInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonHelp;

  @NonNull
  public final TextView textViewDriveStateInfoMessage;

  @NonNull
  public final TextView textViewTitleDriveStateInfoFragment;

  @NonNull
  public final TextView textViewVersion;

  private FragmentDriveStateInfoBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonHelp, @NonNull TextView textViewDriveStateInfoMessage, @NonNull TextView textViewTitleDriveStateInfoFragment, @NonNull TextView textViewVersion) {
    this.rootView = rootView;
    this.buttonHelp = buttonHelp;
    this.textViewDriveStateInfoMessage = textViewDriveStateInfoMessage;
    this.textViewTitleDriveStateInfoFragment = textViewTitleDriveStateInfoFragment;
    this.textViewVersion = textViewVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriveStateInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriveStateInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached even when a parent is given; the parent then supplies only
    // layout parameters, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_drive_state_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriveStateInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before every lookup, so when a lookup returns null and breaks out, id
    // identifies that view; for example, a layout without textViewVersion passes the first three
    // checks and reports textViewVersion.
    missingId: {
      id = R.id.buttonHelp;
      Button buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      id = R.id.textViewDriveStateInfoMessage;
      TextView textViewDriveStateInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewDriveStateInfoMessage == null) {
        break missingId;
      }

      id = R.id.textViewTitleDriveStateInfoFragment;
      TextView textViewTitleDriveStateInfoFragment = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitleDriveStateInfoFragment == null) {
        break missingId;
      }

      id = R.id.textViewVersion;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all four children are found, so a
      // root of the wrong type throws ClassCastException rather than the missing-view error.
      return new FragmentDriveStateInfoBinding((ConstraintLayout) rootView, buttonHelp, textViewDriveStateInfoMessage, textViewTitleDriveStateInfoFragment, textViewVersion);
    }
    // Reached only via break; the id is turned into its resource name so the exception text
    // identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
