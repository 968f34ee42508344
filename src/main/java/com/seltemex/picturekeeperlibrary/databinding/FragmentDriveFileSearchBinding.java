/*
 * Binds fragment_drive_file_search, a ConstraintLayout screen with a top toolbar, a search
 * EditText, a result RecyclerView and an empty-state LinearLayout. The toolbar controls mix types:
 * back and select are TextViews, while delete, exit-select, file info and share are ImageViews.
 * Code written for the flat file list's all-TextView toolbar therefore does not fit these fields
 * without change. inflate leads to bind, which resolves the thirteen children in order and either
 * builds the binding or throws for the first one missing.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentDriveFileSearchBinding implements ViewBinding {
  /**
   * Private, and reachable only through getRoot, which returns it typed as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  /**
   * Named as a button but typed as an ImageView, as are buttonExitSelectMode, buttonFileInfo and
   * buttonShare. Only View and ImageView methods apply to them, not TextView text.
   */
  @NonNull
  public final ImageView buttonDelete;

  @NonNull
  public final ImageView buttonExitSelectMode;

  @NonNull
  public final ImageView buttonFileInfo;

  @NonNull
  public final TextView buttonSelect;

  @NonNull
  public final ImageView buttonShare;

  @NonNull
  public final ConstraintLayout constraintLayoutTopToolbar;

  @NonNull
  public final EditText editTextSearch;

  /**
   * Typed as a plain View, so only View methods such as visibility apply, and bind accepts a view
   * of any class for this ID.
   */
  @NonNull
  public final View horizontalLineBelowToolbar;

  @NonNull
  public final ImageView imageViewSearchIcon;

  @NonNull
  public final LinearLayout linearLayoutEmptyView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewSelectedCount;

  private FragmentDriveFileSearchBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonBack, @NonNull ImageView buttonDelete, @NonNull ImageView buttonExitSelectMode, @NonNull ImageView buttonFileInfo, @NonNull TextView buttonSelect, @NonNull ImageView buttonShare, @NonNull ConstraintLayout constraintLayoutTopToolbar, @NonNull EditText editTextSearch, @NonNull View horizontalLineBelowToolbar, @NonNull ImageView imageViewSearchIcon, @NonNull LinearLayout linearLayoutEmptyView, @NonNull RecyclerView recyclerView, @NonNull TextView textViewSelectedCount) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonDelete = buttonDelete;
    this.buttonExitSelectMode = buttonExitSelectMode;
    this.buttonFileInfo = buttonFileInfo;
    this.buttonSelect = buttonSelect;
    this.buttonShare = buttonShare;
    this.constraintLayoutTopToolbar = constraintLayoutTopToolbar;
    this.editTextSearch = editTextSearch;
    this.horizontalLineBelowToolbar = horizontalLineBelowToolbar;
    this.imageViewSearchIcon = imageViewSearchIcon;
    this.linearLayoutEmptyView = linearLayoutEmptyView;
    this.recyclerView = recyclerView;
    this.textViewSelectedCount = textViewSelectedCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriveFileSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriveFileSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the parent only supplies layout parameters. Attaching
    // is done by addView below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_drive_file_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriveFileSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before every lookup, so breaking out of this labelled block leaves it holding the
    // first missing view's ID. Reaching the return means all thirteen were found.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      ImageView buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonExitSelectMode;
      ImageView buttonExitSelectMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonExitSelectMode == null) {
        break missingId;
      }

      id = R.id.buttonFileInfo;
      ImageView buttonFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonFileInfo == null) {
        break missingId;
      }

      id = R.id.buttonSelect;
      TextView buttonSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelect == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      ImageView buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.constraintLayoutTopToolbar;
      ConstraintLayout constraintLayoutTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopToolbar == null) {
        break missingId;
      }

      id = R.id.editTextSearch;
      EditText editTextSearch = ViewBindings.findChildViewById(rootView, id);
      if (editTextSearch == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowToolbar;
      // No type narrower than View is asked for here, so this lookup fails only when the ID is
      // absent, never through a class mismatch.
      View horizontalLineBelowToolbar = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowToolbar == null) {
        break missingId;
      }

      id = R.id.imageViewSearchIcon;
      ImageView imageViewSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSearchIcon == null) {
        break missingId;
      }

      id = R.id.linearLayoutEmptyView;
      LinearLayout linearLayoutEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutEmptyView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Unlike the flat list layout, this ID is spelled textViewSelectedCount in camelCase, so the
      // two layouts do not share one resource ID name for the count.
      id = R.id.textViewSelectedCount;
      TextView textViewSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewSelectedCount == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here even after all lookups succeed.
      return new FragmentDriveFileSearchBinding((ConstraintLayout) rootView, buttonBack, buttonDelete, buttonExitSelectMode, buttonFileInfo, buttonSelect, buttonShare, constraintLayoutTopToolbar, editTextSearch, horizontalLineBelowToolbar, imageViewSearchIcon, linearLayoutEmptyView, recyclerView, textViewSelectedCount);
    }
    // If the seven lookups before editTextSearch succeed and it is missing, id holds its ID and
    // the thrown message ends with the package:id/editTextSearch name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
