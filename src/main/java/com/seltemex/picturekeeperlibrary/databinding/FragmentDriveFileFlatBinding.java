/*
 * Gives typed access to the views of fragment_drive_file_flat, whose root is a LinearLayout. The
 * inflate overloads inflate that layout and pass its root to bind. bind looks up the ten children
 * in field order and either builds the binding or throws for the first one that is absent. Every
 * toolbar control, including the ones named as buttons, is held as a TextView, so callers set
 * listeners and text through that type.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Binds fragment_drive_file_flat: the toolbar, whose buttons change while files are selected, above
 * the list of files.
 */
public final class FragmentDriveFileFlatBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot as a LinearLayout, the type the cast in bind requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView buttonDelete;

  @NonNull
  public final TextView buttonExitSelectMode;

  @NonNull
  public final TextView buttonFileInfo;

  @NonNull
  public final TextView buttonSelect;

  @NonNull
  public final TextView buttonShare;

  /**
   * Bound as its own field, so the bar as a whole can be reached in addition to the individual
   * controls held in the other fields.
   */
  @NonNull
  public final LinearLayout linearLayoutTopToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewSelectedCount;

  private FragmentDriveFileFlatBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonBack,
      @NonNull TextView buttonDelete, @NonNull TextView buttonExitSelectMode,
      @NonNull TextView buttonFileInfo, @NonNull TextView buttonSelect,
      @NonNull TextView buttonShare, @NonNull LinearLayout linearLayoutTopToolbar,
      @NonNull RecyclerView recyclerView, @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewSelectedCount) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonDelete = buttonDelete;
    this.buttonExitSelectMode = buttonExitSelectMode;
    this.buttonFileInfo = buttonFileInfo;
    this.buttonSelect = buttonSelect;
    this.buttonShare = buttonShare;
    this.linearLayoutTopToolbar = linearLayoutTopToolbar;
    this.recyclerView = recyclerView;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewSelectedCount = textViewSelectedCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriveFileFlatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriveFileFlatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the parent only lends layout parameters. A true
    // attachToParent is honoured by addView below and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_drive_file_flat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriveFileFlatBinding bind(@NonNull View rootView) {
    // The variable will be named according to the ID of the missing view.
    int id;
    // id is reassigned before every lookup, so a break out of this labelled block leaves it
    // holding the ID of the first view that was not found. Falling through to the return means all
    // ten were found.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      TextView buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonExitSelectMode;
      TextView buttonExitSelectMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonExitSelectMode == null) {
        break missingId;
      }

      id = R.id.buttonFileInfo;
      TextView buttonFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonFileInfo == null) {
        break missingId;
      }

      id = R.id.buttonSelect;
      TextView buttonSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelect == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      TextView buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.linearLayoutTopToolbar;
      LinearLayout linearLayoutTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutTopToolbar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The resource ID is spelled textView_page_title with underscores while the field is
      // camelCase. Renaming the ID in the layout means changing this R.id reference, not the field
      // name.
      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      // Same underscore spelling: the ID textView_selected_count backs the field
      // textViewSelectedCount.
      id = R.id.textView_selected_count;
      TextView textViewSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewSelectedCount == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout. Any other root type throws
      // ClassCastException here even after all ten lookups succeed.
      return new FragmentDriveFileFlatBinding((LinearLayout) rootView, buttonBack, buttonDelete,
          buttonExitSelectMode, buttonFileInfo, buttonSelect, buttonShare, linearLayoutTopToolbar,
          recyclerView, textViewPageTitle, textViewSelectedCount);
    }
    // If buttonSelect is found but buttonShare is not, id holds the buttonShare ID and the message
    // ends with its package:id/buttonShare name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
