/*
 * Gives a fragment typed access to the views of the fragment_explore_drive layout. Either inflate
 * overload builds the view tree from that layout and hands its root to bind. bind looks up sixteen
 * views below the root by ID and passes them, together with the root, to the private constructor.
 * Callers may also call bind directly on a tree they inflated themselves. The resulting object
 * holds only final references and no other state. If any required ID is absent, bind throws
 * instead of returning a partly filled binding.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentExploreDriveBinding implements ViewBinding {
  /**
   * Root of the inflated layout. The same object is also exposed as the public constraintLayout
   * field and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final ImageView buttonDelete;

  @NonNull
  public final ImageView buttonExitSelectMode;

  @NonNull
  public final ImageView buttonFileInfo;

  @NonNull
  public final Button buttonRatingNegative;

  @NonNull
  public final Button buttonRatingPositive;

  @NonNull
  public final TextView buttonSelect;

  @NonNull
  public final ImageView buttonShare;

  /**
   * Not looked up by ID: bind fills it by casting rootView, so it refers to the very same object
   * as rootView rather than to a nested layout.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintLayoutRatingPrompt;

  @NonNull
  public final ConstraintLayout constraintLayoutTopToolbar;

  @NonNull
  public final View horizontalLineBelowToolbar;

  @NonNull
  public final RecyclerView recyclerViewFiles;

  @NonNull
  public final RecyclerView recyclerViewPathComponents;

  @NonNull
  public final AppCompatTextView textViewPageTitle;

  @NonNull
  public final TextView textViewRatingPrompt;

  @NonNull
  public final AppCompatTextView textViewSelectedCount;

  /**
   * Private so that bind is the only way to build an instance, which means every argument has
   * already passed its null check; the constructor itself only stores them.
   */
  private FragmentExploreDriveBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull ImageView buttonDelete,
      @NonNull ImageView buttonExitSelectMode, @NonNull ImageView buttonFileInfo,
      @NonNull Button buttonRatingNegative, @NonNull Button buttonRatingPositive,
      @NonNull TextView buttonSelect, @NonNull ImageView buttonShare,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull ConstraintLayout constraintLayoutRatingPrompt,
      @NonNull ConstraintLayout constraintLayoutTopToolbar,
      @NonNull View horizontalLineBelowToolbar, @NonNull RecyclerView recyclerViewFiles,
      @NonNull RecyclerView recyclerViewPathComponents,
      @NonNull AppCompatTextView textViewPageTitle, @NonNull TextView textViewRatingPrompt,
      @NonNull AppCompatTextView textViewSelectedCount) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonDelete = buttonDelete;
    this.buttonExitSelectMode = buttonExitSelectMode;
    this.buttonFileInfo = buttonFileInfo;
    this.buttonRatingNegative = buttonRatingNegative;
    this.buttonRatingPositive = buttonRatingPositive;
    this.buttonSelect = buttonSelect;
    this.buttonShare = buttonShare;
    this.constraintLayout = constraintLayout;
    this.constraintLayoutRatingPrompt = constraintLayoutRatingPrompt;
    this.constraintLayoutTopToolbar = constraintLayoutTopToolbar;
    this.horizontalLineBelowToolbar = horizontalLineBelowToolbar;
    this.recyclerViewFiles = recyclerViewFiles;
    this.recyclerViewPathComponents = recyclerViewPathComponents;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewRatingPrompt = textViewRatingPrompt;
    this.textViewSelectedCount = textViewSelectedCount;
  }

  /**
   * Returns the root of the bound tree, with the return type narrowed from the interface's View to
   * ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout parameters from the XML are not resolved
   * against any container and nothing is attached.
   */
  @NonNull
  public static FragmentExploreDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent needs a non-null parent, because the tree is added to it with
   * addView after inflation.
   */
  @NonNull
  public static FragmentExploreDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than parent, and bind receives the view it expects; parent still supplies layout parameters
    // for that root.
    View root = inflater.inflate(R.layout.fragment_explore_drive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree that contains these IDs, not only one produced by inflate.
   * ViewBindings.findChildViewById searches below rootView, not rootView itself.
   */
  @NonNull
  public static FragmentExploreDriveBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // id is reassigned just before each lookup so that, when a break leaves this block, it still
    // holds the ID that failed. The success path returns from inside the block, so the lines after
    // it run only on failure.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_delete;
      ImageView buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_exit_select_mode;
      ImageView buttonExitSelectMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonExitSelectMode == null) {
        break missingId;
      }

      id = R.id.button_file_info;
      ImageView buttonFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonFileInfo == null) {
        break missingId;
      }

      id = R.id.buttonRatingNegative;
      Button buttonRatingNegative = ViewBindings.findChildViewById(rootView, id);
      if (buttonRatingNegative == null) {
        break missingId;
      }

      id = R.id.buttonRatingPositive;
      Button buttonRatingPositive = ViewBindings.findChildViewById(rootView, id);
      if (buttonRatingPositive == null) {
        break missingId;
      }

      id = R.id.button_select;
      TextView buttonSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelect == null) {
        break missingId;
      }

      id = R.id.button_share;
      ImageView buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      // This cast comes after eight lookups, so a tree missing one of them fails with the
      // missing-ID exception first, while a root that is not a ConstraintLayout fails here with a
      // ClassCastException.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.constraintLayoutRatingPrompt;
      ConstraintLayout constraintLayoutRatingPrompt = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutRatingPrompt == null) {
        break missingId;
      }

      id = R.id.constraintLayout_top_toolbar;
      ConstraintLayout constraintLayoutTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopToolbar == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_toolbar;
      View horizontalLineBelowToolbar = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowToolbar == null) {
        break missingId;
      }

      id = R.id.recyclerView_files;
      RecyclerView recyclerViewFiles = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFiles == null) {
        break missingId;
      }

      id = R.id.recyclerView_path_components;
      RecyclerView recyclerViewPathComponents = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPathComponents == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      AppCompatTextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textViewRatingPrompt;
      TextView textViewRatingPrompt = ViewBindings.findChildViewById(rootView, id);
      if (textViewRatingPrompt == null) {
        break missingId;
      }

      id = R.id.textView_selected_count;
      AppCompatTextView textViewSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewSelectedCount == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so rootView and constraintLayout end up
      // referring to the same object.
      return new FragmentExploreDriveBinding((ConstraintLayout) rootView, buttonBack, buttonDelete,
          buttonExitSelectMode, buttonFileInfo, buttonRatingNegative, buttonRatingPositive,
          buttonSelect, buttonShare, constraintLayout, constraintLayoutRatingPrompt,
          constraintLayoutTopToolbar, horizontalLineBelowToolbar, recyclerViewFiles,
          recyclerViewPathComponents, textViewPageTitle, textViewRatingPrompt,
          textViewSelectedCount);
    }
    // Example: if buttonBack is found but button_delete is not, id still equals R.id.button_delete
    // here, and getResourceName turns it into a full resource name ending in id/button_delete for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, which keeps the @NonNull
    // contract of bind and of both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
