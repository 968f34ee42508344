/*
 * Holds typed references to the views of the activity_main layout so callers reach them without
 * repeated id lookups. Either inflate overload builds the view tree and passes its root to bind.
 * bind finds each required child by id, wraps the progressViewWithText child in its own
 * ProgressViewWithTextLayoutBinding, and only then builds the instance. bind can also be called
 * directly on a tree that is already inflated. Every reference is final and set once, so an
 * instance stays tied to the one tree it was built from.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seltemex.picturekeeperlibrary.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, typed as the ConstraintLayout that bind casts the
   * root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  @NonNull
  public final View dividerAboveBottomBar;

  @NonNull
  public final FrameLayout fragmentContainerView;

  @NonNull
  public final LinearLayout linearLayoutNavigation;

  /**
   * A nested binding rather than a plain View, so the children of the included layout are reached
   * through its own fields.
   */
  @NonNull
  public final ProgressViewWithTextLayoutBinding progressViewWithText;

  /**
   * Private, so instances only come from bind, after every argument has been checked for null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull BottomNavigationView bottomNavigationView, @NonNull View dividerAboveBottomBar, @NonNull FrameLayout fragmentContainerView, @NonNull LinearLayout linearLayoutNavigation, @NonNull ProgressViewWithTextLayoutBinding progressViewWithText) {
    this.rootView = rootView;
    this.bottomNavigationView = bottomNavigationView;
    this.dividerAboveBottomBar = dividerAboveBottomBar;
    this.fragmentContainerView = fragmentContainerView;
    this.linearLayoutNavigation = linearLayoutNavigation;
    this.progressViewWithText = progressViewWithText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always given false so that it returns the new root rather than parent, while
   * parent still supplies layout params. The root is then added by hand. If attachToParent is
   * true, parent must be non-null or addView throws NullPointerException.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup writes its id before the null test, so a break leaves id naming the first
    // missing view in this order, and later views are never looked up.
    missingId: {
      id = R.id.bottomNavigationView;
      BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      id = R.id.dividerAboveBottomBar;
      View dividerAboveBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (dividerAboveBottomBar == null) {
        break missingId;
      }

      id = R.id.fragmentContainerView;
      FrameLayout fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      id = R.id.linearLayoutNavigation;
      LinearLayout linearLayoutNavigation = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutNavigation == null) {
        break missingId;
      }

      id = R.id.progressViewWithText;
      View progressViewWithTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressViewWithTextView == null) {
        break missingId;
      }
      // Binding the included view runs that binding's own required-view checks, which can throw
      // before this binding exists.
      ProgressViewWithTextLayoutBinding binding_progressViewWithText = ProgressViewWithTextLayoutBinding.bind(progressViewWithTextView);

      // The cast comes last, so a root that is not a ConstraintLayout throws ClassCastException
      // only after all five children were found.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNavigationView, dividerAboveBottomBar, fragmentContainerView, linearLayoutNavigation, binding_progressViewWithText);
    }
    // Reached only through a break. getResourceName turns the stored id into its package:id/name
    // form, so a missing divider reports the dividerAboveBottomBar entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
