/*
 * Holds typed references to the file-details screen: a thumbnail, several text fields and a back
 * control. The root is a LinearLayout, so getRoot returns that type and bind casts the root to it.
 * inflate builds R.layout.fragment_view_file_info and passes the root to bind. bind checks all
 * nine children in a fixed order and constructs the object only when none is missing.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Binds fragment_view_file_info; the details of a single file sit in linearLayoutSingleFileDetails.
 */
public final class FragmentViewFileInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * buttonBack is typed as TextView, so callers get only the TextView API. A Button in the layout
   * would still match, since Button extends TextView.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final ImageView imageViewThumbnail;

  @NonNull
  public final LinearLayout linearLayoutSingleFileDetails;

  @NonNull
  public final TextView textViewCreationDate;

  @NonNull
  public final TextView textViewFileName;

  @NonNull
  public final TextView textViewFilePath;

  @NonNull
  public final TextView textViewFileSize;

  @NonNull
  public final TextView textViewFileType;

  @NonNull
  public final TextView textViewModificationDate;

  /**
   * The ten parameters are positional, and eight of them share the TextView type. Reordering them
   * here without matching the call in bind still compiles but assigns the wrong views to the
   * fields.
   */
  private FragmentViewFileInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonBack,
      @NonNull ImageView imageViewThumbnail, @NonNull LinearLayout linearLayoutSingleFileDetails,
      @NonNull TextView textViewCreationDate, @NonNull TextView textViewFileName,
      @NonNull TextView textViewFilePath, @NonNull TextView textViewFileSize,
      @NonNull TextView textViewFileType, @NonNull TextView textViewModificationDate) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.imageViewThumbnail = imageViewThumbnail;
    this.linearLayoutSingleFileDetails = linearLayoutSingleFileDetails;
    this.textViewCreationDate = textViewCreationDate;
    this.textViewFileName = textViewFileName;
    this.textViewFilePath = textViewFilePath;
    this.textViewFileSize = textViewFileSize;
    this.textViewFileType = textViewFileType;
    this.textViewModificationDate = textViewModificationDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewFileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added with addView only when attachToParent is true. That
    // case requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_view_file_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewFileInfoBinding bind(@NonNull View rootView) {
    // The variable will be named according to the ID of the missing view.
    int id;
    // id is set before each lookup, so after a break it still holds the id of the first view that
    // was not found.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // Ids with underscores map to camel-case fields, for example R.id.imageView_thumbnail
      // becomes imageViewThumbnail. A failure reports the underscore form from the resource table.
      id = R.id.imageView_thumbnail;
      ImageView imageViewThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewThumbnail == null) {
        break missingId;
      }

      // findChildViewById searches only the children of rootView and their subtrees, so this
      // container is found only if it sits below the root, not if it is the root.
      id = R.id.linearLayout_single_file_details;
      LinearLayout linearLayoutSingleFileDetails = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSingleFileDetails == null) {
        break missingId;
      }

      id = R.id.textView_creation_date;
      TextView textViewCreationDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewCreationDate == null) {
        break missingId;
      }

      id = R.id.textView_file_name;
      TextView textViewFileName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileName == null) {
        break missingId;
      }

      id = R.id.textView_file_path;
      TextView textViewFilePath = ViewBindings.findChildViewById(rootView, id);
      if (textViewFilePath == null) {
        break missingId;
      }

      id = R.id.textView_file_size;
      TextView textViewFileSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileSize == null) {
        break missingId;
      }

      id = R.id.textView_file_type;
      TextView textViewFileType = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileType == null) {
        break missingId;
      }

      id = R.id.textView_modification_date;
      TextView textViewModificationDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewModificationDate == null) {
        break missingId;
      }

      // This cast needs a LinearLayout root. Any other root type throws ClassCastException here,
      // after all nine lookups have succeeded.
      return new FragmentViewFileInfoBinding((LinearLayout) rootView, buttonBack,
          imageViewThumbnail, linearLayoutSingleFileDetails, textViewCreationDate, textViewFileName,
          textViewFilePath, textViewFileSize, textViewFileType, textViewModificationDate);
    }
    // The message carries the full resource name, such as package:id/textView_file_size, rather
    // than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
