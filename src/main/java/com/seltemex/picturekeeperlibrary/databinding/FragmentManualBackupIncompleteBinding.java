/*
 * Gives typed, non-null access to the fragment_manual_backup_incomplete layout: three buttons and
 * a subtitle text view under a ConstraintLayout root. inflate creates the tree and passes its root
 * to bind, and bind can also be called on a root inflated elsewhere. bind finds the four views by
 * ID and throws on the first one that is missing, so a returned binding never holds a null view.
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

public final class FragmentManualBackupIncompleteBinding implements ViewBinding {
  /**
   * Same object as the view given to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonNeedHelp;

  @NonNull
  public final Button buttonResumeManualBackup;

  @NonNull
  public final Button buttonSkipToNextStep;

  @NonNull
  public final TextView textViewSubtitle;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after all four
   * lookups returned views.
   */
  private FragmentManualBackupIncompleteBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonNeedHelp, @NonNull Button buttonResumeManualBackup, @NonNull Button buttonSkipToNextStep, @NonNull TextView textViewSubtitle) {
    this.rootView = rootView;
    this.buttonNeedHelp = buttonNeedHelp;
    this.buttonResumeManualBackup = buttonResumeManualBackup;
    this.buttonSkipToNextStep = buttonSkipToNextStep;
    this.textViewSubtitle = textViewSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManualBackupIncompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupIncompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root instead of the parent; parent
    // must be non-null when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_manual_backup_incomplete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManualBackupIncompleteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If, for example, buttonSkipToNextStep is absent, the third lookup returns null, the break
    // leaves id on that ID, and textViewSubtitle is never looked up.
    missingId: {
      id = R.id.buttonNeedHelp;
      Button buttonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeedHelp == null) {
        break missingId;
      }

      id = R.id.buttonResumeManualBackup;
      Button buttonResumeManualBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonResumeManualBackup == null) {
        break missingId;
      }

      id = R.id.buttonSkipToNextStep;
      Button buttonSkipToNextStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkipToNextStep == null) {
        break missingId;
      }

      id = R.id.textViewSubtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout, even though
      // all four views were found.
      return new FragmentManualBackupIncompleteBinding((ConstraintLayout) rootView, buttonNeedHelp, buttonResumeManualBackup, buttonSkipToNextStep, textViewSubtitle);
    }
    // getResourceName gives the package:id/name form, so the message names the missing view
    // instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
