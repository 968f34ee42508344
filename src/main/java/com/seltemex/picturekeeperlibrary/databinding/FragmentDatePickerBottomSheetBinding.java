/*
 * Wraps the view tree of the fragment_date_picker_bottom_sheet layout in an object whose final
 * fields point straight at its two buttons and its NumberPicker. Both inflate overloads end in
 * bind, which looks up each required child once. It then either builds the object or throws an
 * exception naming the first ID it could not find, so callers do the lookups one time and
 * afterwards just read the fields.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentDatePickerBottomSheetBinding implements ViewBinding {
  /**
   * Held privately and handed out only through getRoot, which returns it typed as a
   * ConstraintLayout, the type the cast in bind requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonConfirmBirthday;

  @NonNull
  public final Button buttonGoBack;

  @NonNull
  public final NumberPicker monthPicker;

  private FragmentDatePickerBottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonConfirmBirthday, @NonNull Button buttonGoBack, @NonNull NumberPicker monthPicker) {
    this.rootView = rootView;
    this.buttonConfirmBirthday = buttonConfirmBirthday;
    this.buttonGoBack = buttonGoBack;
    this.monthPicker = monthPicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDatePickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDatePickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the parent only supplies layout parameters. Attaching happens in the
    // next step, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_date_picker_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDatePickerBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.buttonConfirmBirthday;
      Button buttonConfirmBirthday = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmBirthday == null) {
        break missingId;
      }

      id = R.id.buttonGoBack;
      Button buttonGoBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoBack == null) {
        break missingId;
      }

      id = R.id.monthPicker;
      NumberPicker monthPicker = ViewBindings.findChildViewById(rootView, id);
      if (monthPicker == null) {
        break missingId;
      }

      return new FragmentDatePickerBottomSheetBinding((ConstraintLayout) rootView, buttonConfirmBirthday, buttonGoBack, monthPicker);
    }
    // id still holds the value set just before the failed lookup, so the message names that view.
    // For example, when both buttons are found but the picker is not, it ends with the monthPicker
    // entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
