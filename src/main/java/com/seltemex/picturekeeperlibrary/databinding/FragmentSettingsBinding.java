/*
 * Binds the settings layout: a back button, a toolbar container, three divider views, eight
 * clickable row containers and three texts. The inflate overloads build the view tree and hand its
 * root to bind. bind looks up all sixteen children by id in a fixed order and constructs the
 * binding only if every lookup returns non-null. The first missing id ends the search and is
 * reported through a NullPointerException carrying its resource name. Any instance therefore has
 * every field set.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  /**
   * A ConstraintLayout nested inside the root, found by id like any other child. The root itself
   * is held separately in rootView.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutToolbar;

  /**
   * The three divider fields are typed as plain View, so only View members are available through
   * them.
   */
  @NonNull
  public final View horizontalLineBelowAdvancedOptions;

  @NonNull
  public final View horizontalLineBelowDriveOverview;

  @NonNull
  public final View horizontalLineBelowRestore;

  /**
   * The row containers are LinearLayouts, so any click or visibility handling is attached to the
   * whole row rather than to a single child.
   */
  @NonNull
  public final LinearLayout linearLayoutAccount;

  @NonNull
  public final LinearLayout linearLayoutAdvancedOptions;

  @NonNull
  public final LinearLayout linearLayoutBuyDrive;

  @NonNull
  public final LinearLayout linearLayoutDevConsole;

  @NonNull
  public final LinearLayout linearLayoutDriveOverview;

  @NonNull
  public final LinearLayout linearLayoutHelp;

  @NonNull
  public final LinearLayout linearLayoutProductSelector;

  @NonNull
  public final LinearLayout linearLayoutRestore;

  @NonNull
  public final TextView textViewBuyDrive;

  @NonNull
  public final TextView textViewTitleLarge;

  @NonNull
  public final TextView textViewVersionNumber;

  /**
   * Private, with all seventeen arguments non-null. Only bind builds an instance, after its
   * lookups succeed.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull ConstraintLayout constraintLayoutToolbar, @NonNull View horizontalLineBelowAdvancedOptions, @NonNull View horizontalLineBelowDriveOverview, @NonNull View horizontalLineBelowRestore, @NonNull LinearLayout linearLayoutAccount, @NonNull LinearLayout linearLayoutAdvancedOptions, @NonNull LinearLayout linearLayoutBuyDrive, @NonNull LinearLayout linearLayoutDevConsole, @NonNull LinearLayout linearLayoutDriveOverview, @NonNull LinearLayout linearLayoutHelp, @NonNull LinearLayout linearLayoutProductSelector, @NonNull LinearLayout linearLayoutRestore, @NonNull TextView textViewBuyDrive, @NonNull TextView textViewTitleLarge, @NonNull TextView textViewVersionNumber) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.constraintLayoutToolbar = constraintLayoutToolbar;
    this.horizontalLineBelowAdvancedOptions = horizontalLineBelowAdvancedOptions;
    this.horizontalLineBelowDriveOverview = horizontalLineBelowDriveOverview;
    this.horizontalLineBelowRestore = horizontalLineBelowRestore;
    this.linearLayoutAccount = linearLayoutAccount;
    this.linearLayoutAdvancedOptions = linearLayoutAdvancedOptions;
    this.linearLayoutBuyDrive = linearLayoutBuyDrive;
    this.linearLayoutDevConsole = linearLayoutDevConsole;
    this.linearLayoutDriveOverview = linearLayoutDriveOverview;
    this.linearLayoutHelp = linearLayoutHelp;
    this.linearLayoutProductSelector = linearLayoutProductSelector;
    this.linearLayoutRestore = linearLayoutRestore;
    this.textViewBuyDrive = textViewBuyDrive;
    this.textViewTitleLarge = textViewTitleLarge;
    this.textViewVersionNumber = textViewVersionNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form with no parent and no attaching, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false. parent only supplies layout params, and the branch below
    // adds the view when asked.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // With true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup breaks out of this labeled block on null, so the constructor runs only after all
    // sixteen lookups succeed, and id keeps the last id tried.
    missingId: {
      // Lookups follow field order. For example, if the first five views are found but
      // linearLayoutAccount is missing, id is R.id.linearLayoutAccount at the break and the
      // remaining ten are never looked up.
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // Found by id under the root like the leaf views. If it is absent, the error names the
      // toolbar itself, not any view inside it.
      id = R.id.constraintLayoutToolbar;
      ConstraintLayout constraintLayoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutToolbar == null) {
        break missingId;
      }

      // Typed lookup into a plain View, so whatever class the layout uses for this id is accepted.
      id = R.id.horizontalLineBelowAdvancedOptions;
      View horizontalLineBelowAdvancedOptions = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowAdvancedOptions == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowDriveOverview;
      View horizontalLineBelowDriveOverview = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowDriveOverview == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowRestore;
      View horizontalLineBelowRestore = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowRestore == null) {
        break missingId;
      }

      id = R.id.linearLayoutAccount;
      LinearLayout linearLayoutAccount = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAccount == null) {
        break missingId;
      }

      id = R.id.linearLayoutAdvancedOptions;
      LinearLayout linearLayoutAdvancedOptions = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAdvancedOptions == null) {
        break missingId;
      }

      id = R.id.linearLayoutBuyDrive;
      LinearLayout linearLayoutBuyDrive = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBuyDrive == null) {
        break missingId;
      }

      // Required like every other row. A layout variant without this row makes bind throw here
      // instead of returning a partial binding.
      id = R.id.linearLayoutDevConsole;
      LinearLayout linearLayoutDevConsole = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutDevConsole == null) {
        break missingId;
      }

      id = R.id.linearLayoutDriveOverview;
      LinearLayout linearLayoutDriveOverview = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutDriveOverview == null) {
        break missingId;
      }

      id = R.id.linearLayoutHelp;
      LinearLayout linearLayoutHelp = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutHelp == null) {
        break missingId;
      }

      id = R.id.linearLayoutProductSelector;
      LinearLayout linearLayoutProductSelector = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProductSelector == null) {
        break missingId;
      }

      id = R.id.linearLayoutRestore;
      LinearLayout linearLayoutRestore = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRestore == null) {
        break missingId;
      }

      id = R.id.textViewBuyDrive;
      TextView textViewBuyDrive = ViewBindings.findChildViewById(rootView, id);
      if (textViewBuyDrive == null) {
        break missingId;
      }

      id = R.id.textViewTitleLarge;
      TextView textViewTitleLarge = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitleLarge == null) {
        break missingId;
      }

      // The final required view; passing it means all sixteen children were found.
      id = R.id.textViewVersionNumber;
      TextView textViewVersionNumber = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersionNumber == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, so a root of another type throws ClassCastException
      // even though every child exists.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, buttonBack, constraintLayoutToolbar, horizontalLineBelowAdvancedOptions, horizontalLineBelowDriveOverview, horizontalLineBelowRestore, linearLayoutAccount, linearLayoutAdvancedOptions, linearLayoutBuyDrive, linearLayoutDevConsole, linearLayoutDriveOverview, linearLayoutHelp, linearLayoutProductSelector, linearLayoutRestore, textViewBuyDrive, textViewTitleLarge, textViewVersionNumber);
    }
    // Only reached through a break. getResourceName maps the failing numeric id to its name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
