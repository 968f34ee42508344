/*
 * Binds the file-search layout: cancel and skip buttons, a LottieAnimationView and title and
 * subtitle texts. Both inflate overloads end in bind, which looks up these five children by id in
 * order. bind returns a binding only if all five are present, and otherwise throws
 * NullPointerException naming the first missing id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentSelectFilesSearcherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSkipToNextStep;

  /**
   * Typed as the Lottie library's animation view, so the layout's view with this id must be of
   * that class for the typed lookup in bind to hold.
   */
  @NonNull
  public final LottieAnimationView lottieAnimationViewSearching;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private, so every instance comes from bind after all five views were found.
   */
  private FragmentSelectFilesSearcherBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCancel, @NonNull Button buttonSkipToNextStep, @NonNull LottieAnimationView lottieAnimationViewSearching, @NonNull TextView textViewSubtitle, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSkipToNextStep = buttonSkipToNextStep;
    this.lottieAnimationViewSearching = lottieAnimationViewSearching;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectFilesSearcherBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form: no parent and no attaching, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectFilesSearcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params only. Attaching is decided by the branch below, which
    // calls addView and so needs a non-null parent when true.
    View root = inflater.inflate(R.layout.fragment_select_files_searcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectFilesSearcherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out of this block, skipping the constructor, with id holding that
    // lookup's id.
    missingId: {
      // Lookups run in field order. If buttonCancel is present and buttonSkipToNextStep is
      // missing, the exception names buttonSkipToNextStep and the later views are never checked.
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSkipToNextStep;
      Button buttonSkipToNextStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkipToNextStep == null) {
        break missingId;
      }

      id = R.id.lottieAnimationViewSearching;
      LottieAnimationView lottieAnimationViewSearching = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationViewSearching == null) {
        break missingId;
      }

      id = R.id.textViewSubtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      // The last check; once it passes, all five required children exist.
      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Assumes a ConstraintLayout root, and throws ClassCastException if the layout root is of
      // another type.
      return new FragmentSelectFilesSearcherBinding((ConstraintLayout) rootView, buttonCancel, buttonSkipToNextStep, lottieAnimationViewSearching, textViewSubtitle, textViewTitle);
    }
    // Converts the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
