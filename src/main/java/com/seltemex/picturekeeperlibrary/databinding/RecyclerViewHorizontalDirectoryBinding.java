/*
 * Binds recycler_view_horizontal_directory, whose top view is a CardView, to a ViewBinding object
 * with a Button, an ImageView and two TextViews found inside it. Both inflate overloads end in
 * bind. bind looks up the four children by id in order and throws, naming the first absent one.
 * The CardView is reachable only through getRoot.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class RecyclerViewHorizontalDirectoryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button buttonSelect;

  @NonNull
  public final ImageView imageViewArrow;

  @NonNull
  public final TextView textViewFileCount;

  @NonNull
  public final TextView textViewFileName;

  private RecyclerViewHorizontalDirectoryBinding(@NonNull CardView rootView,
      @NonNull Button buttonSelect, @NonNull ImageView imageViewArrow,
      @NonNull TextView textViewFileCount, @NonNull TextView textViewFileName) {
    this.rootView = rootView;
    this.buttonSelect = buttonSelect;
    this.imageViewArrow = imageViewArrow;
    this.textViewFileCount = textViewFileCount;
    this.textViewFileName = textViewFileName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewHorizontalDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewHorizontalDirectoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflation, and the addView below does any attaching. Passing
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.recycler_view_horizontal_directory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewHorizontalDirectoryBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out here with id still set to the id that was being searched for.
    missingId: {
      // buttonSelect is checked first, so when several children are absent the message names
      // buttonSelect before any of the others.
      id = R.id.buttonSelect;
      Button buttonSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelect == null) {
        break missingId;
      }

      id = R.id.imageViewArrow;
      ImageView imageViewArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewArrow == null) {
        break missingId;
      }

      id = R.id.textViewFileCount;
      TextView textViewFileCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileCount == null) {
        break missingId;
      }

      id = R.id.textViewFileName;
      TextView textViewFileName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileName == null) {
        break missingId;
      }

      // Runs only when all four lookups returned views. The cast throws ClassCastException if the
      // top view is not a CardView.
      return new RecyclerViewHorizontalDirectoryBinding((CardView) rootView, buttonSelect,
          imageViewArrow, textViewFileCount, textViewFileName);
    }
    // For example, missing only textViewFileName gives a message ending in the full resource name
    // of R.id.textViewFileName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
