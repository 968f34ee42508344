/*
 * Wraps one card template list item, a ConstraintLayout with a thumbnail image and a template-type
 * image, as a typed binding. Either inflate overload builds the view tree and hands it to bind,
 * which resolves both images by id. A missing image ends bind with a NullPointerException naming
 * its id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class CardTemplateListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewTemplateType;

  @NonNull
  public final ImageView imageViewThumbnail;

  private CardTemplateListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewTemplateType, @NonNull ImageView imageViewThumbnail) {
    this.rootView = rootView;
    this.imageViewTemplateType = imageViewTemplateType;
    this.imageViewThumbnail = imageViewThumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardTemplateListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout parameters declared on the root are not turned into LayoutParams
    // until the caller attaches it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardTemplateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_template_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardTemplateListItemBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id being checked, so after a break it still names the image that was not found.
    // imageView_template_type is checked before imageView_thumbnail.
    missingId: {
      id = R.id.imageView_template_type;
      ImageView imageViewTemplateType = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTemplateType == null) {
        break missingId;
      }

      id = R.id.imageView_thumbnail;
      ImageView imageViewThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewThumbnail == null) {
        break missingId;
      }

      return new CardTemplateListItemBinding((ConstraintLayout) rootView, imageViewTemplateType,
          imageViewThumbnail);
    }
    // getResourceName converts the numeric id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
