/*
 * Inflates the recycler_view_small_thumbnail_item layout, or wraps a tree already inflated from
 * it, and keeps its CardView root plus two ImageViews and a TextView found inside it by id. Both
 * inflate overloads end in bind, which does every lookup. A binding object therefore exists only
 * once all three children are found, and bind throws before construction otherwise. Instances hold
 * nothing else and never look views up again.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class RecyclerViewSmallThumbnailItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageViewSelection;

  @NonNull
  public final ImageView imageViewSmallThumbnail;

  @NonNull
  public final TextView textViewTitle;

  private RecyclerViewSmallThumbnailItemBinding(@NonNull CardView rootView,
      @NonNull ImageView imageViewSelection, @NonNull ImageView imageViewSmallThumbnail,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewSelection = imageViewSelection;
    this.imageViewSmallThumbnail = imageViewSmallThumbnail;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewSmallThumbnailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewSmallThumbnailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always using false lets the inflater build layout params for the root
    // from parent without attaching it. Attachment happens on the next lines, and only when
    // requested.
    View root = inflater.inflate(R.layout.recycler_view_small_thumbnail_item, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and that case needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewSmallThumbnailItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      id = R.id.imageView_selection;
      ImageView imageViewSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSelection == null) {
        break missingId;
      }

      id = R.id.imageViewSmallThumbnail;
      ImageView imageViewSmallThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSmallThumbnail == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; any other root type makes bind throw
      // ClassCastException at this point.
      return new RecyclerViewSmallThumbnailItemBinding((CardView) rootView, imageViewSelection,
          imageViewSmallThumbnail, textViewTitle);
    }
    // Example: if imageView_selection is found but imageViewSmallThumbnail is not, id still holds
    // R.id.imageViewSmallThumbnail here, and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
