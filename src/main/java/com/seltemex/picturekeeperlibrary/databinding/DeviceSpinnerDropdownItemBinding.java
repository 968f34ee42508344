/*
 * Wraps a dropdown item layout whose root is itself a single TextView, so bind performs no child
 * lookups. inflate creates the view and passes it to bind, which checks it for null and casts it.
 * rootView and textViewDropdown end up as the same object.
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

public final class DeviceSpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Alias of rootView, giving callers a named field for the dropdown text.
   */
  @NonNull
  public final TextView textViewDropdown;

  private DeviceSpinnerDropdownItemBinding(@NonNull TextView rootView,
      @NonNull TextView textViewDropdown) {
    this.rootView = rootView;
    this.textViewDropdown = textViewDropdown;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.device_spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException with the message rootView. A root that is not a
    // TextView throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView textViewDropdown = (TextView) rootView;

    return new DeviceSpinnerDropdownItemBinding((TextView) rootView, textViewDropdown);
  }
}
