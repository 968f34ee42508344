/*
 * Binds the views of the fragment_eject_from_notification_instructions layout to typed final
 * fields, so callers do not repeat id lookups. Both inflate overloads end in bind: the
 * one-argument form delegates to the three-argument form, which inflates the layout and hands its
 * root to bind. bind resolves all thirteen child views and builds the instance through the private
 * constructor only when every lookup succeeds. Otherwise it throws a NullPointerException naming
 * the first absent id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentEjectFromNotificationInstructionsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which is what the ViewBinding interface
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a TextView, the same type bind requests for R.id.buttonBack. Changing this view's type
   * in the layout means changing this field and that lookup together.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final Button buttonHelp;

  /**
   * The three divider references are plain View, so any view type carrying these ids in the layout
   * satisfies them.
   */
  @NonNull
  public final View horizontalLineAboveStep1;

  @NonNull
  public final View horizontalLineAboveStep2;

  @NonNull
  public final View horizontalLineAboveStep3;

  @NonNull
  public final ImageView imageViewStep2;

  @NonNull
  public final ImageView imageViewStep3;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final TextView textViewStep3;

  @NonNull
  public final TextView textViewTopInstructions;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentEjectFromNotificationInstructionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull Button buttonHelp,
      @NonNull View horizontalLineAboveStep1, @NonNull View horizontalLineAboveStep2,
      @NonNull View horizontalLineAboveStep3, @NonNull ImageView imageViewStep2,
      @NonNull ImageView imageViewStep3, @NonNull ScrollView scrollView,
      @NonNull TextView textViewPageTitle, @NonNull TextView textViewStep1,
      @NonNull TextView textViewStep2, @NonNull TextView textViewStep3,
      @NonNull TextView textViewTopInstructions) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonHelp = buttonHelp;
    this.horizontalLineAboveStep1 = horizontalLineAboveStep1;
    this.horizontalLineAboveStep2 = horizontalLineAboveStep2;
    this.horizontalLineAboveStep3 = horizontalLineAboveStep3;
    this.imageViewStep2 = imageViewStep2;
    this.imageViewStep3 = imageViewStep3;
    this.scrollView = scrollView;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewStep3 = textViewStep3;
    this.textViewTopInstructions = textViewTopInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater ignores the root element's layout_ attributes; use the
   * three-argument form when the container is known.
   */
  @NonNull
  public static FragmentEjectFromNotificationInstructionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEjectFromNotificationInstructionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without
    // attaching, so the attach below happens only after inflation has finished.
    View root = inflater.inflate(R.layout.fragment_eject_from_notification_instructions, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws after the root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentEjectFromNotificationInstructionsBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out with its id.
    int id;
    // The check order decides which id is reported. If both button_help and scrollView are absent,
    // only button_help appears in the message, because the block exits at the first failure.
    missingId: {
      id = R.id.buttonBack;
      // findChildViewById searches the children of rootView and casts the match to the declared
      // type. A view with this id but another type fails here with ClassCastException, not with
      // the missing-view error.
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_help;
      Button buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      id = R.id.horizontalLineAboveStep1;
      View horizontalLineAboveStep1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineAboveStep1 == null) {
        break missingId;
      }

      id = R.id.horizontalLineAboveStep2;
      View horizontalLineAboveStep2 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineAboveStep2 == null) {
        break missingId;
      }

      id = R.id.horizontalLineAboveStep3;
      View horizontalLineAboveStep3 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineAboveStep3 == null) {
        break missingId;
      }

      id = R.id.imageView_step_2;
      ImageView imageViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStep2 == null) {
        break missingId;
      }

      id = R.id.imageView_step_3;
      ImageView imageViewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStep3 == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textViewStep1;
      TextView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1 == null) {
        break missingId;
      }

      id = R.id.textViewStep2;
      TextView textViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2 == null) {
        break missingId;
      }

      id = R.id.textViewStep3;
      TextView textViewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep3 == null) {
        break missingId;
      }

      id = R.id.textView_top_instructions;
      TextView textViewTopInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopInstructions == null) {
        break missingId;
      }

      // The root cast happens only here, so a root that is not a ConstraintLayout throws
      // ClassCastException after all children were found.
      return new FragmentEjectFromNotificationInstructionsBinding((ConstraintLayout) rootView,
          buttonBack, buttonHelp, horizontalLineAboveStep1, horizontalLineAboveStep2,
          horizontalLineAboveStep3, imageViewStep2, imageViewStep3, scrollView, textViewPageTitle,
          textViewStep1, textViewStep2, textViewStep3, textViewTopInstructions);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. It
    // throws Resources.NotFoundException itself if the id is unknown to rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so code that guards against layout
    // mismatches must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
