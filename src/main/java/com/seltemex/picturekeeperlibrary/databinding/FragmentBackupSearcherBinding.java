/*
 * Gives typed access to the sixteen views of the backup search screen, backed by a private root.
 * The views are two buttons, progression containers, document and music rows, a Lottie animation,
 * and count texts for contacts, documents, music, photos, videos and skipped items. Either inflate
 * overload creates fragment_backup_searcher and passes the root to bind. bind resolves each id in
 * the order the fields are declared and constructs the binding only when all are present. A single
 * missing view makes the whole bind fail with a NullPointerException naming that view's id.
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
import com.airbnb.lottie.LottieAnimationView;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentBackupSearcherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  /**
   * A required button like buttonCancel. A layout without it cannot be bound at all.
   */
  @NonNull
  public final Button buttonShowBackupOptions;

  @NonNull
  public final ConstraintLayout constraintLayoutManualBackupProgression;

  @NonNull
  public final LinearLayout linearLayoutBackupProgression;

  /**
   * The documents and music rows are held as containers separately from their count texts, so a
   * whole row can be shown or hidden without touching its text.
   */
  @NonNull
  public final LinearLayout linearLayoutDocuments;

  @NonNull
  public final LinearLayout linearLayoutMusic;

  /**
   * Typed as LottieAnimationView, so the view declared under this id must be that class for the
   * assignment to work.
   */
  @NonNull
  public final LottieAnimationView lottieAnimationViewSearching;

  /**
   * The five found-count texts are independent fields. Each one is updated on its own, and nothing
   * here keeps their values in step.
   */
  @NonNull
  public final TextView textViewContactsFoundCount;

  @NonNull
  public final TextView textViewDocumentsFoundCount;

  @NonNull
  public final TextView textViewMusicFoundCount;

  @NonNull
  public final TextView textViewPhotosFoundCount;

  @NonNull
  public final TextView textViewSearchingSubtitle;

  @NonNull
  public final TextView textViewSearchingTitle;

  /**
   * Paired with textViewSkippedLabel as two separate views, so the count and its label can each be
   * changed without the other.
   */
  @NonNull
  public final TextView textViewSkippedCount;

  @NonNull
  public final TextView textViewSkippedLabel;

  @NonNull
  public final TextView textViewVideosFoundCount;

  /**
   * Private, so bind is the only producer. It passes the cast root plus sixteen views that have
   * all been null-checked.
   */
  private FragmentBackupSearcherBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCancel, @NonNull Button buttonShowBackupOptions, @NonNull ConstraintLayout constraintLayoutManualBackupProgression, @NonNull LinearLayout linearLayoutBackupProgression, @NonNull LinearLayout linearLayoutDocuments, @NonNull LinearLayout linearLayoutMusic, @NonNull LottieAnimationView lottieAnimationViewSearching, @NonNull TextView textViewContactsFoundCount, @NonNull TextView textViewDocumentsFoundCount, @NonNull TextView textViewMusicFoundCount, @NonNull TextView textViewPhotosFoundCount, @NonNull TextView textViewSearchingSubtitle, @NonNull TextView textViewSearchingTitle, @NonNull TextView textViewSkippedCount, @NonNull TextView textViewSkippedLabel, @NonNull TextView textViewVideosFoundCount) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonShowBackupOptions = buttonShowBackupOptions;
    this.constraintLayoutManualBackupProgression = constraintLayoutManualBackupProgression;
    this.linearLayoutBackupProgression = linearLayoutBackupProgression;
    this.linearLayoutDocuments = linearLayoutDocuments;
    this.linearLayoutMusic = linearLayoutMusic;
    this.lottieAnimationViewSearching = lottieAnimationViewSearching;
    this.textViewContactsFoundCount = textViewContactsFoundCount;
    this.textViewDocumentsFoundCount = textViewDocumentsFoundCount;
    this.textViewMusicFoundCount = textViewMusicFoundCount;
    this.textViewPhotosFoundCount = textViewPhotosFoundCount;
    this.textViewSearchingSubtitle = textViewSearchingSubtitle;
    this.textViewSearchingTitle = textViewSearchingTitle;
    this.textViewSkippedCount = textViewSkippedCount;
    this.textViewSkippedLabel = textViewSkippedLabel;
    this.textViewVideosFoundCount = textViewVideosFoundCount;
  }

  /**
   * Returns the root that bind cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupSearcherBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupSearcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater so that root is the inflated layout and not parent.
    // Attaching then goes through addView, which needs parent to be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_backup_searcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupSearcherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every lookup first writes its id, so breaking out leaves id pointing at the first missing
    // view. For example, if linearLayoutMusic and textViewSkippedLabel are both absent, only
    // linearLayoutMusic is reported because its check runs first.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonShowBackupOptions;
      Button buttonShowBackupOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowBackupOptions == null) {
        break missingId;
      }

      id = R.id.constraintLayoutManualBackupProgression;
      ConstraintLayout constraintLayoutManualBackupProgression = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutManualBackupProgression == null) {
        break missingId;
      }

      id = R.id.linearLayoutBackupProgression;
      LinearLayout linearLayoutBackupProgression = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBackupProgression == null) {
        break missingId;
      }

      id = R.id.linearLayoutDocuments;
      LinearLayout linearLayoutDocuments = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutDocuments == null) {
        break missingId;
      }

      id = R.id.linearLayoutMusic;
      LinearLayout linearLayoutMusic = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMusic == null) {
        break missingId;
      }

      // The animation view is looked up like any other child. Nothing here starts or stops it.
      id = R.id.lottieAnimationViewSearching;
      LottieAnimationView lottieAnimationViewSearching = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationViewSearching == null) {
        break missingId;
      }

      id = R.id.textViewContactsFoundCount;
      TextView textViewContactsFoundCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewContactsFoundCount == null) {
        break missingId;
      }

      id = R.id.textViewDocumentsFoundCount;
      TextView textViewDocumentsFoundCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewDocumentsFoundCount == null) {
        break missingId;
      }

      id = R.id.textViewMusicFoundCount;
      TextView textViewMusicFoundCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewMusicFoundCount == null) {
        break missingId;
      }

      // The count texts are checked one after another in field order. Any one of them missing
      // aborts the bind.
      id = R.id.textViewPhotosFoundCount;
      TextView textViewPhotosFoundCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotosFoundCount == null) {
        break missingId;
      }

      id = R.id.textViewSearchingSubtitle;
      TextView textViewSearchingSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSearchingSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewSearchingTitle;
      TextView textViewSearchingTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSearchingTitle == null) {
        break missingId;
      }

      id = R.id.textViewSkippedCount;
      TextView textViewSkippedCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewSkippedCount == null) {
        break missingId;
      }

      id = R.id.textViewSkippedLabel;
      TextView textViewSkippedLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewSkippedLabel == null) {
        break missingId;
      }

      // The final lookup. Passing it means all sixteen children exist under rootView.
      id = R.id.textViewVideosFoundCount;
      TextView textViewVideosFoundCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewVideosFoundCount == null) {
        break missingId;
      }

      // The root cast is last, so a root that is not a ConstraintLayout throws ClassCastException
      // only after every child was found.
      return new FragmentBackupSearcherBinding((ConstraintLayout) rootView, buttonCancel, buttonShowBackupOptions, constraintLayoutManualBackupProgression, linearLayoutBackupProgression, linearLayoutDocuments, linearLayoutMusic, lottieAnimationViewSearching, textViewContactsFoundCount, textViewDocumentsFoundCount, textViewMusicFoundCount, textViewPhotosFoundCount, textViewSearchingSubtitle, textViewSearchingTitle, textViewSkippedCount, textViewSkippedLabel, textViewVideosFoundCount);
    }
    // Runs only after a break. getResourceName renders the failing id as text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
