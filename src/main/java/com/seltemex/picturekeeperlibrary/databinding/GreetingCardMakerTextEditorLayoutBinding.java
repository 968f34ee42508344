/*
 * Binds the text editor panel of the greeting-card maker. The panel has an EditText for the card
 * text, a confirm button, a font-options section, and a smart-text section with its own progress
 * container. inflate builds R.layout.greeting_card_maker_text_editor_layout and defers to bind.
 * bind looks up nineteen children by id in a fixed order and takes the root itself as
 * constraintLayoutRoot. It constructs the object only when every lookup succeeds, and otherwise
 * throws NullPointerException naming the first missing id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class GreetingCardMakerTextEditorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonConfirmText;

  @NonNull
  public final Button buttonFontOptions;

  @NonNull
  public final Button buttonHideFontOptions;

  @NonNull
  public final Button buttonHideSmartText;

  @NonNull
  public final Button buttonSmartText;

  @NonNull
  public final Button buttonSmartTextLonger;

  @NonNull
  public final Button buttonSmartTextRewrite;

  @NonNull
  public final Button buttonSmartTextShorter;

  @NonNull
  public final Button buttonSmartTextUndo;

  /**
   * Both section containers are plain ConstraintLayouts. Changing the visibility of one affects
   * every view inside it, including the buttons bound separately below.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutFontOptions;

  /**
   * This is the same object that getRoot returns, because bind assigns both fields from rootView.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutRoot;

  @NonNull
  public final ConstraintLayout constraintLayoutSmartText;

  @NonNull
  public final ConstraintLayout constraintLayoutSmartTextProgressBarContainer;

  @NonNull
  public final EditText editTextChangeText;

  @NonNull
  public final ImageView imageViewTextAlign;

  @NonNull
  public final ImageView imageViewTextColor;

  /**
   * spinnerTextAlign and spinnerTextColor are LinearLayouts, and spinnerTextSize and
   * spinnerTypeface are TextViews. None of them offers an adapter or a selected-item API.
   */
  @NonNull
  public final LinearLayout spinnerTextAlign;

  @NonNull
  public final LinearLayout spinnerTextColor;

  @NonNull
  public final TextView spinnerTextSize;

  @NonNull
  public final TextView spinnerTypeface;

  /**
   * The twenty-one parameters are positional, and runs of them share a type: nine Buttons and four
   * ConstraintLayouts. Swapping two of the same type here or in the call in bind compiles but
   * binds the wrong views.
   */
  private GreetingCardMakerTextEditorLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonConfirmText, @NonNull Button buttonFontOptions, @NonNull Button buttonHideFontOptions, @NonNull Button buttonHideSmartText, @NonNull Button buttonSmartText, @NonNull Button buttonSmartTextLonger, @NonNull Button buttonSmartTextRewrite, @NonNull Button buttonSmartTextShorter, @NonNull Button buttonSmartTextUndo, @NonNull ConstraintLayout constraintLayoutFontOptions, @NonNull ConstraintLayout constraintLayoutRoot, @NonNull ConstraintLayout constraintLayoutSmartText, @NonNull ConstraintLayout constraintLayoutSmartTextProgressBarContainer, @NonNull EditText editTextChangeText, @NonNull ImageView imageViewTextAlign, @NonNull ImageView imageViewTextColor, @NonNull LinearLayout spinnerTextAlign, @NonNull LinearLayout spinnerTextColor, @NonNull TextView spinnerTextSize, @NonNull TextView spinnerTypeface) {
    this.rootView = rootView;
    this.buttonConfirmText = buttonConfirmText;
    this.buttonFontOptions = buttonFontOptions;
    this.buttonHideFontOptions = buttonHideFontOptions;
    this.buttonHideSmartText = buttonHideSmartText;
    this.buttonSmartText = buttonSmartText;
    this.buttonSmartTextLonger = buttonSmartTextLonger;
    this.buttonSmartTextRewrite = buttonSmartTextRewrite;
    this.buttonSmartTextShorter = buttonSmartTextShorter;
    this.buttonSmartTextUndo = buttonSmartTextUndo;
    this.constraintLayoutFontOptions = constraintLayoutFontOptions;
    this.constraintLayoutRoot = constraintLayoutRoot;
    this.constraintLayoutSmartText = constraintLayoutSmartText;
    this.constraintLayoutSmartTextProgressBarContainer = constraintLayoutSmartTextProgressBarContainer;
    this.editTextChangeText = editTextChangeText;
    this.imageViewTextAlign = imageViewTextAlign;
    this.imageViewTextColor = imageViewTextColor;
    this.spinnerTextAlign = spinnerTextAlign;
    this.spinnerTextColor = spinnerTextColor;
    this.spinnerTextSize = spinnerTextSize;
    this.spinnerTypeface = spinnerTypeface;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The result is the root ConstraintLayout, the same reference as constraintLayoutRoot.
    return rootView;
  }

  @NonNull
  public static GreetingCardMakerTextEditorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GreetingCardMakerTextEditorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and, when attachToParent is true, added with addView, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.greeting_card_maker_text_editor_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GreetingCardMakerTextEditorLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If rootView is not a ViewGroup, findChildViewById returns null on the first lookup, so the
    // error names buttonConfirmText. With duplicate ids, the match in the earliest child subtree
    // wins.
    missingId: {
      id = R.id.buttonConfirmText;
      Button buttonConfirmText = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmText == null) {
        break missingId;
      }

      id = R.id.buttonFontOptions;
      Button buttonFontOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonFontOptions == null) {
        break missingId;
      }

      id = R.id.buttonHideFontOptions;
      Button buttonHideFontOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonHideFontOptions == null) {
        break missingId;
      }

      id = R.id.buttonHideSmartText;
      Button buttonHideSmartText = ViewBindings.findChildViewById(rootView, id);
      if (buttonHideSmartText == null) {
        break missingId;
      }

      id = R.id.buttonSmartText;
      Button buttonSmartText = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartText == null) {
        break missingId;
      }

      id = R.id.buttonSmartTextLonger;
      Button buttonSmartTextLonger = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartTextLonger == null) {
        break missingId;
      }

      id = R.id.buttonSmartTextRewrite;
      Button buttonSmartTextRewrite = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartTextRewrite == null) {
        break missingId;
      }

      id = R.id.buttonSmartTextShorter;
      Button buttonSmartTextShorter = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartTextShorter == null) {
        break missingId;
      }

      id = R.id.buttonSmartTextUndo;
      Button buttonSmartTextUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartTextUndo == null) {
        break missingId;
      }

      id = R.id.constraintLayoutFontOptions;
      ConstraintLayout constraintLayoutFontOptions = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFontOptions == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById searches only the
      // descendants of rootView and would not find an id on the root itself. id is not updated
      // here, so a root of another type fails with ClassCastException, not a missing-view message.
      ConstraintLayout constraintLayoutRoot = (ConstraintLayout) rootView;

      id = R.id.constraintLayoutSmartText;
      ConstraintLayout constraintLayoutSmartText = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSmartText == null) {
        break missingId;
      }

      // If this container holds views without ids of their own, they get no fields, so callers
      // reach them through this reference.
      id = R.id.constraintLayoutSmartTextProgressBarContainer;
      ConstraintLayout constraintLayoutSmartTextProgressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSmartTextProgressBarContainer == null) {
        break missingId;
      }

      id = R.id.editTextChangeText;
      EditText editTextChangeText = ViewBindings.findChildViewById(rootView, id);
      if (editTextChangeText == null) {
        break missingId;
      }

      id = R.id.imageViewTextAlign;
      ImageView imageViewTextAlign = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTextAlign == null) {
        break missingId;
      }

      id = R.id.imageViewTextColor;
      ImageView imageViewTextColor = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTextColor == null) {
        break missingId;
      }

      id = R.id.spinnerTextAlign;
      LinearLayout spinnerTextAlign = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTextAlign == null) {
        break missingId;
      }

      id = R.id.spinnerTextColor;
      LinearLayout spinnerTextColor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTextColor == null) {
        break missingId;
      }

      id = R.id.spinnerTextSize;
      TextView spinnerTextSize = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTextSize == null) {
        break missingId;
      }

      id = R.id.spinnerTypeface;
      TextView spinnerTypeface = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTypeface == null) {
        break missingId;
      }

      // rootView is cast a second time here; it is the same object already stored as
      // constraintLayoutRoot.
      return new GreetingCardMakerTextEditorLayoutBinding((ConstraintLayout) rootView, buttonConfirmText, buttonFontOptions, buttonHideFontOptions, buttonHideSmartText, buttonSmartText, buttonSmartTextLonger, buttonSmartTextRewrite, buttonSmartTextShorter, buttonSmartTextUndo, constraintLayoutFontOptions, constraintLayoutRoot, constraintLayoutSmartText, constraintLayoutSmartTextProgressBarContainer, editTextChangeText, imageViewTextAlign, imageViewTextColor, spinnerTextAlign, spinnerTextColor, spinnerTextSize, spinnerTypeface);
    }
    // This is reached only by a break, so the message always names the last id assigned before the
    // failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
