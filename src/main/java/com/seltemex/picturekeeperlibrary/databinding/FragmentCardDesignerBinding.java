/*
 * Gives typed access to the fragment_card_designer layout: six buttons, three ConstraintLayout
 * sections, a FrameLayout, an instruction TextView and a nested binding for an included editor
 * layout. Both inflate methods end in bind, which looks up each view in a fixed order. bind stops
 * at the first one missing and reports it, so a built instance always has every field set. The
 * nested textEditorLayout binding is built inside bind from the view found under its id, so its
 * own views are reached through that field rather than directly from this class.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Instances come only from bind, because the constructor is private, and all references are final.
 */
public final class FragmentCardDesignerBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot and typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonAddItem;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonDelete;

  @NonNull
  public final Button buttonEditItem;

  @NonNull
  public final Button buttonNextStep;

  @NonNull
  public final Button buttonPreviousStep;

  @NonNull
  public final ConstraintLayout constraintLayoutBottomSection;

  @NonNull
  public final ConstraintLayout constraintLayoutProgressView;

  @NonNull
  public final ConstraintLayout constraintLayoutTopToolbar;

  @NonNull
  public final FrameLayout doodleContainer;

  /**
   * Holds a binding object rather than a view. It wraps the view found under
   * R.id.textEditorLayout, and that view's children are reached through it.
   */
  @NonNull
  public final GreetingCardMakerTextEditorLayoutBinding textEditorLayout;

  @NonNull
  public final TextView textViewInstructions;

  private FragmentCardDesignerBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonAddItem, @NonNull Button buttonClose, @NonNull Button buttonDelete, @NonNull Button buttonEditItem, @NonNull Button buttonNextStep, @NonNull Button buttonPreviousStep, @NonNull ConstraintLayout constraintLayoutBottomSection, @NonNull ConstraintLayout constraintLayoutProgressView, @NonNull ConstraintLayout constraintLayoutTopToolbar, @NonNull FrameLayout doodleContainer, @NonNull GreetingCardMakerTextEditorLayoutBinding textEditorLayout, @NonNull TextView textViewInstructions) {
    this.rootView = rootView;
    this.buttonAddItem = buttonAddItem;
    this.buttonClose = buttonClose;
    this.buttonDelete = buttonDelete;
    this.buttonEditItem = buttonEditItem;
    this.buttonNextStep = buttonNextStep;
    this.buttonPreviousStep = buttonPreviousStep;
    this.constraintLayoutBottomSection = constraintLayoutBottomSection;
    this.constraintLayoutProgressView = constraintLayoutProgressView;
    this.constraintLayoutTopToolbar = constraintLayoutTopToolbar;
    this.doodleContainer = doodleContainer;
    this.textEditorLayout = textEditorLayout;
    this.textViewInstructions = textViewInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardDesignerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardDesignerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the returned view is always the layout root that
    // bind expects. Attaching is done separately, and passing true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_card_designer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardDesignerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step writes id before searching, so when a break exits this block, id identifies the
    // view that was not found. Only the first missing view in this order is reported.
    missingId: {
      id = R.id.buttonAddItem;
      Button buttonAddItem = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddItem == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      Button buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonEditItem;
      Button buttonEditItem = ViewBindings.findChildViewById(rootView, id);
      if (buttonEditItem == null) {
        break missingId;
      }

      id = R.id.buttonNextStep;
      Button buttonNextStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonNextStep == null) {
        break missingId;
      }

      id = R.id.buttonPreviousStep;
      Button buttonPreviousStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonPreviousStep == null) {
        break missingId;
      }

      id = R.id.constraintLayoutBottomSection;
      ConstraintLayout constraintLayoutBottomSection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBottomSection == null) {
        break missingId;
      }

      id = R.id.constraintLayoutProgressView;
      ConstraintLayout constraintLayoutProgressView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutProgressView == null) {
        break missingId;
      }

      id = R.id.constraintLayoutTopToolbar;
      ConstraintLayout constraintLayoutTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopToolbar == null) {
        break missingId;
      }

      id = R.id.doodleContainer;
      FrameLayout doodleContainer = ViewBindings.findChildViewById(rootView, id);
      if (doodleContainer == null) {
        break missingId;
      }

      id = R.id.textEditorLayout;
      // Looked up as a plain View because the included layout is represented by its own binding
      // class rather than by a widget field.
      View textEditorLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (textEditorLayoutView == null) {
        break missingId;
      }
      // Wraps the included view before the last lookup. If textViewInstructions is missing
      // afterwards, this nested binding is discarded along with the others.
      GreetingCardMakerTextEditorLayoutBinding binding_textEditorLayout = GreetingCardMakerTextEditorLayoutBinding.bind(textEditorLayoutView);

      id = R.id.textViewInstructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      // Runs only when all twelve lookups succeed. The cast requires the inflated root to be a
      // ConstraintLayout, otherwise ClassCastException is thrown.
      return new FragmentCardDesignerBinding((ConstraintLayout) rootView, buttonAddItem, buttonClose, buttonDelete, buttonEditItem, buttonNextStep, buttonPreviousStep, constraintLayoutBottomSection, constraintLayoutProgressView, constraintLayoutTopToolbar, doodleContainer, binding_textEditorLayout, textViewInstructions);
    }
    // Converts the id left by the last lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
