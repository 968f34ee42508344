/*
 * Binds recycler_view_header_asset_item, a layout made of a single TextView, to a ViewBinding
 * object. bind needs no child lookups because the top view itself is the header. getRoot and
 * textViewHeader return the same TextView.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seltemex.picturekeeperlibrary.R;

public final class RecyclerViewHeaderAssetItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textViewHeader;

  private RecyclerViewHeaderAssetItemBinding(@NonNull TextView rootView,
      @NonNull TextView textViewHeader) {
    this.rootView = rootView;
    this.textViewHeader = textViewHeader;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewHeaderAssetItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewHeaderAssetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true requires a non-null parent, as the view is added to it after
    // inflating.
    View root = inflater.inflate(R.layout.recycler_view_header_asset_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewHeaderAssetItemBinding bind(@NonNull View rootView) {
    // This explicit check is needed because casting null succeeds and would otherwise store null
    // in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a TextView.
    TextView textViewHeader = (TextView) rootView;

    return new RecyclerViewHeaderAssetItemBinding((TextView) rootView, textViewHeader);
  }
}
