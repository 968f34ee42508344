/*
 * Holds the views of the fragment_help layout: a back button, three CardViews for call support,
 * common questions and email support, ten numbered question TextViews and two further TextViews,
 * all under a root ConstraintLayout. inflate creates the layout without attaching it, adds it to
 * the parent only on request and hands the root to bind. bind resolves sixteen ids in a fixed
 * sequence and returns a binding only when all of them exist. Otherwise it throws a
 * NullPointerException naming the first id it could not find, so every field of a returned binding
 * is non-null.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Instances exist only through bind, which calls the private constructor after every lookup has
 * succeeded, so the public final fields can be used without null checks.
 */
public final class FragmentHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final CardView cardViewCallSupport;

  @NonNull
  public final CardView cardViewCommonQuestions;

  @NonNull
  public final CardView cardViewEmailSupport;

  @NonNull
  public final TextView textViewCommonQuestion1;

  /**
   * Declared, passed and checked right after question 1 rather than after question 9, because
   * members follow name order, where "10" sorts before "2".
   */
  @NonNull
  public final TextView textViewCommonQuestion10;

  @NonNull
  public final TextView textViewCommonQuestion2;

  @NonNull
  public final TextView textViewCommonQuestion3;

  @NonNull
  public final TextView textViewCommonQuestion4;

  @NonNull
  public final TextView textViewCommonQuestion5;

  @NonNull
  public final TextView textViewCommonQuestion6;

  @NonNull
  public final TextView textViewCommonQuestion7;

  @NonNull
  public final TextView textViewCommonQuestion8;

  @NonNull
  public final TextView textViewCommonQuestion9;

  @NonNull
  public final TextView textViewCommonQuestionsFindMoreAnswers;

  @NonNull
  public final TextView textViewCommonQuestionsInstructions;

  /**
   * Plain field assignment; the argument order must match the call in bind exactly, since thirteen
   * of the parameters are TextViews and a swapped pair would still compile.
   */
  private FragmentHelpBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack, @NonNull CardView cardViewCallSupport, @NonNull CardView cardViewCommonQuestions, @NonNull CardView cardViewEmailSupport, @NonNull TextView textViewCommonQuestion1, @NonNull TextView textViewCommonQuestion10, @NonNull TextView textViewCommonQuestion2, @NonNull TextView textViewCommonQuestion3, @NonNull TextView textViewCommonQuestion4, @NonNull TextView textViewCommonQuestion5, @NonNull TextView textViewCommonQuestion6, @NonNull TextView textViewCommonQuestion7, @NonNull TextView textViewCommonQuestion8, @NonNull TextView textViewCommonQuestion9, @NonNull TextView textViewCommonQuestionsFindMoreAnswers, @NonNull TextView textViewCommonQuestionsInstructions) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.cardViewCallSupport = cardViewCallSupport;
    this.cardViewCommonQuestions = cardViewCommonQuestions;
    this.cardViewEmailSupport = cardViewEmailSupport;
    this.textViewCommonQuestion1 = textViewCommonQuestion1;
    this.textViewCommonQuestion10 = textViewCommonQuestion10;
    this.textViewCommonQuestion2 = textViewCommonQuestion2;
    this.textViewCommonQuestion3 = textViewCommonQuestion3;
    this.textViewCommonQuestion4 = textViewCommonQuestion4;
    this.textViewCommonQuestion5 = textViewCommonQuestion5;
    this.textViewCommonQuestion6 = textViewCommonQuestion6;
    this.textViewCommonQuestion7 = textViewCommonQuestion7;
    this.textViewCommonQuestion8 = textViewCommonQuestion8;
    this.textViewCommonQuestion9 = textViewCommonQuestion9;
    this.textViewCommonQuestionsFindMoreAnswers = textViewCommonQuestionsFindMoreAnswers;
    this.textViewCommonQuestionsInstructions = textViewCommonQuestionsInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller gets a detached root and must add getRoot()
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only provides layout parameters; the explicit
    // addView below attaches, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first stores its id, so a break leaves id naming the view that failed. Checks
    // stop at the first failure: with cardViewCallSupport and textViewCommonQuestion5 both absent,
    // only cardViewCallSupport is reported.
    missingId: {
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.cardViewCallSupport;
      CardView cardViewCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCallSupport == null) {
        break missingId;
      }

      id = R.id.cardViewCommonQuestions;
      CardView cardViewCommonQuestions = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCommonQuestions == null) {
        break missingId;
      }

      id = R.id.cardViewEmailSupport;
      CardView cardViewEmailSupport = ViewBindings.findChildViewById(rootView, id);
      if (cardViewEmailSupport == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestion1;
      TextView textViewCommonQuestion1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion1 == null) {
        break missingId;
      }

      // Because this check precedes question 2, a layout missing both textViewCommonQuestion10 and
      // textViewCommonQuestion2 reports textViewCommonQuestion10.
      id = R.id.textViewCommonQuestion10;
      TextView textViewCommonQuestion10 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion10 == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestion2;
      TextView textViewCommonQuestion2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion2 == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestion3;
      TextView textViewCommonQuestion3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion3 == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestion4;
      TextView textViewCommonQuestion4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion4 == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestion5;
      TextView textViewCommonQuestion5 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion5 == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestion6;
      TextView textViewCommonQuestion6 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion6 == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestion7;
      TextView textViewCommonQuestion7 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion7 == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestion8;
      TextView textViewCommonQuestion8 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion8 == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestion9;
      TextView textViewCommonQuestion9 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestion9 == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestionsFindMoreAnswers;
      TextView textViewCommonQuestionsFindMoreAnswers = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestionsFindMoreAnswers == null) {
        break missingId;
      }

      id = R.id.textViewCommonQuestionsInstructions;
      TextView textViewCommonQuestionsInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewCommonQuestionsInstructions == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all sixteen children are found; a
      // different root type then surfaces as ClassCastException.
      return new FragmentHelpBinding((ConstraintLayout) rootView, buttonBack, cardViewCallSupport, cardViewCommonQuestions, cardViewEmailSupport, textViewCommonQuestion1, textViewCommonQuestion10, textViewCommonQuestion2, textViewCommonQuestion3, textViewCommonQuestion4, textViewCommonQuestion5, textViewCommonQuestion6, textViewCommonQuestion7, textViewCommonQuestion8, textViewCommonQuestion9, textViewCommonQuestionsFindMoreAnswers, textViewCommonQuestionsInstructions);
    }
    // Only reachable through a break, so id is the unresolved id; its resource name becomes part
    // of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
