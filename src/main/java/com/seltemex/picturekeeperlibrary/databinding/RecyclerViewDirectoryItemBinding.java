/*
 * Binds recycler_view_directory_item, whose top view is a ConstraintLayout, to a ViewBinding
 * object holding two ImageViews and two TextViews from inside it. inflate creates the view and
 * passes it to bind. bind resolves each child by id in turn and either builds the object from all
 * four or throws, naming the first missing id. The top view is available only through getRoot.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class RecyclerViewDirectoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewFolder;

  @NonNull
  public final ImageView imageViewSelection;

  @NonNull
  public final TextView textViewDirectoryFileCount;

  @NonNull
  public final TextView textViewFolderName;

  private RecyclerViewDirectoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewFolder, @NonNull ImageView imageViewSelection,
      @NonNull TextView textViewDirectoryFileCount, @NonNull TextView textViewFolderName) {
    this.rootView = rootView;
    this.imageViewFolder = imageViewFolder;
    this.imageViewSelection = imageViewSelection;
    this.textViewDirectoryFileCount = textViewDirectoryFileCount;
    this.textViewFolderName = textViewFolderName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewDirectoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewDirectoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent separately from inflation, so passing attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.recycler_view_directory_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewDirectoryItemBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block means one lookup returned null. Control then skips the constructor
    // and reaches the exception.
    missingId: {
      id = R.id.imageViewFolder;
      ImageView imageViewFolder = ViewBindings.findChildViewById(rootView, id);
      if (imageViewFolder == null) {
        break missingId;
      }

      // The id resource is imageView_selection, which is spelled differently from the field
      // imageViewSelection that it fills.
      id = R.id.imageView_selection;
      ImageView imageViewSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSelection == null) {
        break missingId;
      }

      id = R.id.textViewDirectoryFileCount;
      TextView textViewDirectoryFileCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewDirectoryFileCount == null) {
        break missingId;
      }

      id = R.id.textViewFolderName;
      TextView textViewFolderName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFolderName == null) {
        break missingId;
      }

      // Reached only when all four children are non-null. The cast throws ClassCastException if
      // the top view is not a ConstraintLayout.
      return new RecyclerViewDirectoryItemBinding((ConstraintLayout) rootView, imageViewFolder,
          imageViewSelection, textViewDirectoryFileCount, textViewFolderName);
    }
    // id is the last one assigned before the break, so the message names exactly the child that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
