/*
 * Connects the fragment_product_selector layout to typed fields, following the same
 * inflate-then-bind path as the other bindings. Either inflate overload builds the view tree and
 * hands its root to bind. bind looks up seventeen child views by resource id in a fixed order,
 * then passes them with the root to the private constructor. Each view ends up in its own public
 * final field, assigned once and never reassigned. A returned binding always has every field set,
 * because a single failed lookup makes bind throw instead of returning.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentProductSelectorBinding implements ViewBinding {
  /**
   * The layout's root, the view bind received, kept private and handed out through getRoot as a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView buttonConfirmSelection;

  @NonNull
  public final ConstraintLayout constraintLayoutBottomSelection;

  @NonNull
  public final ConstraintLayout constraintLayoutTopSelection;

  @NonNull
  public final ImageView imageViewBottomSelection;

  @NonNull
  public final ImageView imageViewTopSelection;

  @NonNull
  public final LinearLayout linearLayoutShopProducts;

  @NonNull
  public final RadioButton radioButtonBottomSelection;

  @NonNull
  public final RadioButton radioButtonTopSelection;

  /**
   * A NestedScrollView found under the root like any other child. The binding does not treat it as
   * the root, so getRoot and this field are distinct views.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView textViewBottomSelectionColorMayVary;

  @NonNull
  public final TextView textViewBottomSelectionDriveName;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewShowNow;

  @NonNull
  public final TextView textViewTopInstructions;

  @NonNull
  public final TextView textViewTopSelectionDriveName;

  @NonNull
  public final TextView textViewTopSelectionStyleMayVary;

  /**
   * Private, so callers cannot assemble a binding from arbitrary views and bypass the null checks
   * in bind. The parameters line up one-to-one with the fields in declaration order.
   */
  private FragmentProductSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull TextView buttonConfirmSelection,
      @NonNull ConstraintLayout constraintLayoutBottomSelection,
      @NonNull ConstraintLayout constraintLayoutTopSelection,
      @NonNull ImageView imageViewBottomSelection, @NonNull ImageView imageViewTopSelection,
      @NonNull LinearLayout linearLayoutShopProducts,
      @NonNull RadioButton radioButtonBottomSelection, @NonNull RadioButton radioButtonTopSelection,
      @NonNull NestedScrollView scrollView, @NonNull TextView textViewBottomSelectionColorMayVary,
      @NonNull TextView textViewBottomSelectionDriveName, @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewShowNow, @NonNull TextView textViewTopInstructions,
      @NonNull TextView textViewTopSelectionDriveName,
      @NonNull TextView textViewTopSelectionStyleMayVary) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonConfirmSelection = buttonConfirmSelection;
    this.constraintLayoutBottomSelection = constraintLayoutBottomSelection;
    this.constraintLayoutTopSelection = constraintLayoutTopSelection;
    this.imageViewBottomSelection = imageViewBottomSelection;
    this.imageViewTopSelection = imageViewTopSelection;
    this.linearLayoutShopProducts = linearLayoutShopProducts;
    this.radioButtonBottomSelection = radioButtonBottomSelection;
    this.radioButtonTopSelection = radioButtonTopSelection;
    this.scrollView = scrollView;
    this.textViewBottomSelectionColorMayVary = textViewBottomSelectionColorMayVary;
    this.textViewBottomSelectionDriveName = textViewBottomSelectionDriveName;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewShowNow = textViewShowNow;
    this.textViewTopInstructions = textViewTopInstructions;
    this.textViewTopSelectionDriveName = textViewTopSelectionDriveName;
    this.textViewTopSelectionStyleMayVary = textViewTopSelectionStyleMayVary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view to add to the screen. Every public view field of this binding sits
    // somewhere inside it.
    return rootView;
  }

  @NonNull
  public static FragmentProductSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that supplies a null parent and false. The inflated root therefore receives
    // no layout params from any container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, even when the caller asks for it. Giving it parent
    // only affects which layout params the root receives, and attaching is done explicitly below.
    // With attachToParent true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_product_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root, not parent, so the id searches cover only this layout's
    // views.
    return bind(root);
  }

  @NonNull
  public static FragmentProductSelectorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // The first lookup failure ends the block, so the earlier a view appears in this sequence,
      // the more likely it is the one reported. For example, with textView_page_title and
      // textView_show_now both missing, id is R.id.textView_page_title when the break happens, and
      // textView_show_now is never searched for.
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_confirm_selection;
      TextView buttonConfirmSelection = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmSelection == null) {
        break missingId;
      }

      id = R.id.constraintLayout_bottom_selection;
      ConstraintLayout constraintLayoutBottomSelection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBottomSelection == null) {
        break missingId;
      }

      id = R.id.constraintLayout_top_selection;
      ConstraintLayout constraintLayoutTopSelection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopSelection == null) {
        break missingId;
      }

      id = R.id.imageView_bottom_selection;
      ImageView imageViewBottomSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottomSelection == null) {
        break missingId;
      }

      id = R.id.imageView_top_selection;
      ImageView imageViewTopSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTopSelection == null) {
        break missingId;
      }

      id = R.id.linearLayout_shop_products;
      LinearLayout linearLayoutShopProducts = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutShopProducts == null) {
        break missingId;
      }

      // The two radio buttons are found as separate views. Nothing in this binding links them, so
      // any mutual exclusion between them is not provided here.
      id = R.id.radioButton_bottom_selection;
      RadioButton radioButtonBottomSelection = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonBottomSelection == null) {
        break missingId;
      }

      id = R.id.radioButton_top_selection;
      RadioButton radioButtonTopSelection = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonTopSelection == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_bottom_selection_color_may_vary;
      TextView textViewBottomSelectionColorMayVary = ViewBindings.findChildViewById(rootView, id);
      if (textViewBottomSelectionColorMayVary == null) {
        break missingId;
      }

      id = R.id.textView_bottom_selection_drive_name;
      TextView textViewBottomSelectionDriveName = ViewBindings.findChildViewById(rootView, id);
      if (textViewBottomSelectionDriveName == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textView_show_now;
      TextView textViewShowNow = ViewBindings.findChildViewById(rootView, id);
      if (textViewShowNow == null) {
        break missingId;
      }

      id = R.id.textView_top_instructions;
      TextView textViewTopInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopInstructions == null) {
        break missingId;
      }

      id = R.id.textView_top_selection_drive_name;
      TextView textViewTopSelectionDriveName = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopSelectionDriveName == null) {
        break missingId;
      }

      id = R.id.textView_top_selection_style_may_vary;
      TextView textViewTopSelectionStyleMayVary = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopSelectionStyleMayVary == null) {
        break missingId;
      }

      // Reached only after all seventeen views were found. The cast relies on the root being a
      // ConstraintLayout, because the root is never checked by id; any other root type throws
      // ClassCastException here.
      return new FragmentProductSelectorBinding((ConstraintLayout) rootView, buttonBack,
          buttonConfirmSelection, constraintLayoutBottomSelection, constraintLayoutTopSelection,
          imageViewBottomSelection, imageViewTopSelection, linearLayoutShopProducts,
          radioButtonBottomSelection, radioButtonTopSelection, scrollView,
          textViewBottomSelectionColorMayVary, textViewBottomSelectionDriveName, textViewPageTitle,
          textViewShowNow, textViewTopInstructions, textViewTopSelectionDriveName,
          textViewTopSelectionStyleMayVary);
    }
    // Only a break reaches this line, so id holds the id of the first view that could not be
    // found. getResourceName converts it to a readable package:id/entry name, which is appended to
    // the message of the thrown NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
