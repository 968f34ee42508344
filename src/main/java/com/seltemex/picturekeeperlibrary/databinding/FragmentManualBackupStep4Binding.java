/*
 * Turns an inflated view tree into five typed references, none of them null, under a LinearLayout
 * root. Both inflate methods end in bind, which looks up all five ids in order and either
 * constructs the binding or throws, naming the first absent one.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Binds fragment_manual_backup_step4, the last step of the manual backup instructions.
 */
public final class FragmentManualBackupStep4Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is typed as TextView, not Button, so callers get only TextView methods such as
   * setOnClickListener. The layout may declare any TextView subclass for this id.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final Button buttonNeedHelp;

  @NonNull
  public final TextView textViewFinishedInstructions;

  @NonNull
  public final TextView textViewStep4Instructions;

  /**
   * Reachable only through bind, which has null-checked each argument.
   */
  private FragmentManualBackupStep4Binding(@NonNull LinearLayout rootView,
      @NonNull TextView buttonBack, @NonNull Button buttonDone, @NonNull Button buttonNeedHelp,
      @NonNull TextView textViewFinishedInstructions, @NonNull TextView textViewStep4Instructions) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonDone = buttonDone;
    this.buttonNeedHelp = buttonNeedHelp;
    this.textViewFinishedInstructions = textViewFinishedInstructions;
    this.textViewStep4Instructions = textViewStep4Instructions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManualBackupStep4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupStep4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is left to the explicit addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_manual_backup_step4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManualBackupStep4Binding bind(@NonNull View rootView) {
    // The variable will be named according to the ID of the missing view.
    int id;
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.buttonNeedHelp;
      Button buttonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeedHelp == null) {
        break missingId;
      }

      // The last two lookups use ids written with underscores, textView_finished_instructions and
      // textView_step4_instructions. Renaming either id in the layout breaks this reference at
      // compile time.
      id = R.id.textView_finished_instructions;
      TextView textViewFinishedInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewFinishedInstructions == null) {
        break missingId;
      }

      id = R.id.textView_step4_instructions;
      TextView textViewStep4Instructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep4Instructions == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. Otherwise this throws
      // ClassCastException, even though all five lookups have succeeded.
      return new FragmentManualBackupStep4Binding((LinearLayout) rootView, buttonBack, buttonDone,
          buttonNeedHelp, textViewFinishedInstructions, textViewStep4Instructions);
    }
    // This line is reached only through a break, so id holds the first missing view.
    // getResourceName gives its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
