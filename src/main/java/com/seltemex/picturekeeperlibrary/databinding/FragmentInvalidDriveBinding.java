/*
 * Gives typed, non-null access to the seven views of the fragment_invalid_drive layout: three
 * buttons and four text views under a LinearLayout root. Either inflate overload builds the view
 * tree and hands its root to bind, and a caller that inflated the layout some other way can call
 * bind directly. bind resolves every view by ID and builds an instance only when all seven exist,
 * otherwise it throws. The fields are final and set once, so a binding always points at one tree.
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
 * Binds fragment_invalid_drive, shown while the attached drive is not an official one.
 */
public final class FragmentInvalidDriveBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to LinearLayout, so a layout with any other
   * root type fails with ClassCastException rather than the missing-view error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDriveHelp;

  @NonNull
  public final Button buttonGetDrive;

  @NonNull
  public final Button buttonRetry;

  @NonNull
  public final TextView textViewCopyright;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewVersion;

  /**
   * Private so that bind is the only way to get an instance, and bind calls it only after every
   * lookup has returned a view.
   */
  private FragmentInvalidDriveBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonDriveHelp, @NonNull Button buttonGetDrive, @NonNull Button buttonRetry,
      @NonNull TextView textViewCopyright, @NonNull TextView textViewMessage,
      @NonNull TextView textViewTitle, @NonNull TextView textViewVersion) {
    this.rootView = rootView;
    this.buttonDriveHelp = buttonDriveHelp;
    this.buttonGetDrive = buttonGetDrive;
    this.buttonRetry = buttonRetry;
    this.textViewCopyright = textViewCopyright;
    this.textViewMessage = textViewMessage;
    this.textViewTitle = textViewTitle;
    this.textViewVersion = textViewVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so layout_ attributes on the root are not turned into layout params; use the
   * three-argument overload when the container is known.
   */
  @NonNull
  public static FragmentInvalidDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInvalidDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because LayoutInflater would otherwise return the parent instead of
    // the new root that bind needs; parent still supplies layout params, and it must be non-null
    // when attachToParent is true since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_invalid_drive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInvalidDriveBinding bind(@NonNull View rootView) {
    // The variable will be named according to the ID of the missing view.
    int id;
    // Any failed lookup breaks out of this block past the return, leaving id on the ID that was
    // not found; lookups run in field order, so the first absent view is the one reported.
    missingId: {
      id = R.id.buttonDriveHelp;
      Button buttonDriveHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonDriveHelp == null) {
        break missingId;
      }

      id = R.id.buttonGetDrive;
      Button buttonGetDrive = ViewBindings.findChildViewById(rootView, id);
      if (buttonGetDrive == null) {
        break missingId;
      }

      id = R.id.buttonRetry;
      Button buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.textView_copyright;
      TextView textViewCopyright = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopyright == null) {
        break missingId;
      }

      id = R.id.textView_message;
      TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textView_version;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      return new FragmentInvalidDriveBinding((LinearLayout) rootView, buttonDriveHelp,
          buttonGetDrive, buttonRetry, textViewCopyright, textViewMessage, textViewTitle,
          textViewVersion);
    }
    // getResourceName turns the integer ID into its package:id/name form, so the message names the
    // resource instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
