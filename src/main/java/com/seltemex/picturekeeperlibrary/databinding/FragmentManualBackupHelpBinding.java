/*
 * Gives typed, non-null access to the fragment_manual_backup_help layout: a button, four
 * LinearLayout groups and its FrameLayout root. inflate builds the tree and passes the root to
 * bind, and bind can also be used on a root inflated elsewhere. bind finds the five child views by
 * ID and throws on the first one that is absent. The root is exposed twice, through getRoot and
 * through rootManualBackupHelpFragment, both being the same object.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentManualBackupHelpBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same reference as rootManualBackupHelpFragment.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonNeedHelp;

  @NonNull
  public final LinearLayout linearLayoutCallSupport;

  @NonNull
  public final LinearLayout linearLayoutEmailSupport;

  @NonNull
  public final LinearLayout linearLayoutMainContentManualBackupHelpFragment;

  @NonNull
  public final LinearLayout linearLayoutQuestions;

  /**
   * Set by casting the root in bind, not by a lookup, so it can never trigger the missing-view
   * error.
   */
  @NonNull
  public final FrameLayout rootManualBackupHelpFragment;

  private FragmentManualBackupHelpBinding(@NonNull FrameLayout rootView, @NonNull Button buttonNeedHelp, @NonNull LinearLayout linearLayoutCallSupport, @NonNull LinearLayout linearLayoutEmailSupport, @NonNull LinearLayout linearLayoutMainContentManualBackupHelpFragment, @NonNull LinearLayout linearLayoutQuestions, @NonNull FrameLayout rootManualBackupHelpFragment) {
    this.rootView = rootView;
    this.buttonNeedHelp = buttonNeedHelp;
    this.linearLayoutCallSupport = linearLayoutCallSupport;
    this.linearLayoutEmailSupport = linearLayoutEmailSupport;
    this.linearLayoutMainContentManualBackupHelpFragment = linearLayoutMainContentManualBackupHelpFragment;
    this.linearLayoutQuestions = linearLayoutQuestions;
    this.rootManualBackupHelpFragment = rootManualBackupHelpFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManualBackupHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent, so its layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root and not the parent; when
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_manual_backup_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManualBackupHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break from any null check skips the return and leaves id on the ID that was not found,
    // which the throw below reports.
    missingId: {
      id = R.id.buttonNeedHelp;
      Button buttonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeedHelp == null) {
        break missingId;
      }

      id = R.id.linearLayoutCallSupport;
      LinearLayout linearLayoutCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutCallSupport == null) {
        break missingId;
      }

      id = R.id.linearLayoutEmailSupport;
      LinearLayout linearLayoutEmailSupport = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutEmailSupport == null) {
        break missingId;
      }

      id = R.id.linearLayoutMainContentManualBackupHelpFragment;
      LinearLayout linearLayoutMainContentManualBackupHelpFragment = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMainContentManualBackupHelpFragment == null) {
        break missingId;
      }

      id = R.id.linearLayoutQuestions;
      LinearLayout linearLayoutQuestions = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutQuestions == null) {
        break missingId;
      }

      // The root is cast here rather than looked up, because findChildViewById searches only below
      // the view it is given and would never return the root itself; this step fails only with
      // ClassCastException, when the root is not a FrameLayout.
      FrameLayout rootManualBackupHelpFragment = (FrameLayout) rootView;

      return new FragmentManualBackupHelpBinding((FrameLayout) rootView, buttonNeedHelp, linearLayoutCallSupport, linearLayoutEmailSupport, linearLayoutMainContentManualBackupHelpFragment, linearLayoutQuestions, rootManualBackupHelpFragment);
    }
    // For example, if linearLayoutEmailSupport is absent, the first two lookups succeed and the
    // message ends with that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
