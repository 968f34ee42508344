/*
 * Turns the photo editor layout into nineteen typed references under a ConstraintLayout root.
 * Seven controls are typed as TextView; the rest are the doodle container, the size-selector
 * group, a paint-mode and a text-mode selector each with its own SeekBar and value label, and a
 * progress overlay with its text. The inflate methods build the tree and hand it to bind, which
 * resolves every id in a fixed order and either returns a complete binding or throws. The binding
 * only holds references: it adds no listeners and keeps no state, so linking a seek bar to its
 * label or switching modes is up to the caller.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Binds fragment_photo_editor: the toolbar, the photo, the size selectors of both modes, the mode buttons and the progress overlay.
 */
public final class FragmentPhotoEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All seven button fields are TextView rather than Button, so the layout may use plain text
   * views or any subclass for them, and callers reach only the TextView API.
   */
  @NonNull
  public final TextView buttonAddText;

  @NonNull
  public final TextView buttonClose;

  @NonNull
  public final TextView buttonColor;

  @NonNull
  public final TextView buttonPaintMode;

  @NonNull
  public final TextView buttonSave;

  @NonNull
  public final TextView buttonTextMode;

  @NonNull
  public final TextView buttonUndo;

  /**
   * Lays out its children by FrameLayout rules; the binding itself adds nothing to it.
   */
  @NonNull
  public final FrameLayout doodleContainer;

  @NonNull
  public final FrameLayout frameLayoutSizeSelectors;

  @NonNull
  public final LinearLayout linearLayoutModes;

  @NonNull
  public final LinearLayout linearLayoutPaintModeSizeSelector;

  /**
   * The binding never changes this overlay's visibility, so it keeps whatever the layout declares
   * until a caller changes it.
   */
  @NonNull
  public final LinearLayout linearLayoutProgressView;

  @NonNull
  public final LinearLayout linearLayoutTextModeSizeSelector;

  @NonNull
  public final LinearLayout linearLayoutTopToolbar;

  /**
   * The two SeekBars are independent views, and the binding does not link either one to its value
   * TextView. A caller that changes progress must update the matching label itself.
   */
  @NonNull
  public final SeekBar seekBarPaintModeSize;

  @NonNull
  public final SeekBar seekBarTextModeSize;

  @NonNull
  public final TextView textViewPaintModeSizeSelectorValue;

  @NonNull
  public final TextView textViewProgressViewText;

  @NonNull
  public final TextView textViewTextModeSizeSelectorValue;

  /**
   * Takes twenty parameters in the same order as the fields. bind is the only caller and passes
   * the views in the order it looked them up.
   */
  private FragmentPhotoEditorBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonAddText, @NonNull TextView buttonClose, @NonNull TextView buttonColor, @NonNull TextView buttonPaintMode, @NonNull TextView buttonSave, @NonNull TextView buttonTextMode, @NonNull TextView buttonUndo, @NonNull FrameLayout doodleContainer, @NonNull FrameLayout frameLayoutSizeSelectors, @NonNull LinearLayout linearLayoutModes, @NonNull LinearLayout linearLayoutPaintModeSizeSelector, @NonNull LinearLayout linearLayoutProgressView, @NonNull LinearLayout linearLayoutTextModeSizeSelector, @NonNull LinearLayout linearLayoutTopToolbar, @NonNull SeekBar seekBarPaintModeSize, @NonNull SeekBar seekBarTextModeSize, @NonNull TextView textViewPaintModeSizeSelectorValue, @NonNull TextView textViewProgressViewText, @NonNull TextView textViewTextModeSizeSelectorValue) {
    this.rootView = rootView;
    this.buttonAddText = buttonAddText;
    this.buttonClose = buttonClose;
    this.buttonColor = buttonColor;
    this.buttonPaintMode = buttonPaintMode;
    this.buttonSave = buttonSave;
    this.buttonTextMode = buttonTextMode;
    this.buttonUndo = buttonUndo;
    this.doodleContainer = doodleContainer;
    this.frameLayoutSizeSelectors = frameLayoutSizeSelectors;
    this.linearLayoutModes = linearLayoutModes;
    this.linearLayoutPaintModeSizeSelector = linearLayoutPaintModeSizeSelector;
    this.linearLayoutProgressView = linearLayoutProgressView;
    this.linearLayoutTextModeSizeSelector = linearLayoutTextModeSizeSelector;
    this.linearLayoutTopToolbar = linearLayoutTopToolbar;
    this.seekBarPaintModeSize = seekBarPaintModeSize;
    this.seekBarTextModeSize = seekBarTextModeSize;
    this.textViewPaintModeSizeSelectorValue = textViewPaintModeSizeSelectorValue;
    this.textViewProgressViewText = textViewProgressViewText;
    this.textViewTextModeSizeSelectorValue = textViewTextModeSizeSelectorValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so the root has no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. The manual addView below does that, and it
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_photo_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is missing.
   */
  @NonNull
  public static FragmentPhotoEditorBinding bind(@NonNull View rootView) {
    int id;
    // If button_color is absent, buttonAddText and buttonClose are found, id is left at
    // R.id.button_color, and the remaining sixteen lookups never run. The exception names
    // button_color even if later views are also missing.
    missingId: {
      id = R.id.button_add_text;
      TextView buttonAddText = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddText == null) {
        break missingId;
      }

      id = R.id.button_close;
      TextView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_color;
      TextView buttonColor = ViewBindings.findChildViewById(rootView, id);
      if (buttonColor == null) {
        break missingId;
      }

      id = R.id.button_paint_mode;
      TextView buttonPaintMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaintMode == null) {
        break missingId;
      }

      id = R.id.button_save;
      TextView buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.button_text_mode;
      TextView buttonTextMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextMode == null) {
        break missingId;
      }

      id = R.id.button_undo;
      TextView buttonUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
        break missingId;
      }

      // The lookup's generic result is cast at assignment. A view of the wrong class under this id
      // therefore throws ClassCastException here rather than yielding null.
      id = R.id.doodle_container;
      FrameLayout doodleContainer = ViewBindings.findChildViewById(rootView, id);
      if (doodleContainer == null) {
        break missingId;
      }

      id = R.id.frameLayout_size_selectors;
      FrameLayout frameLayoutSizeSelectors = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutSizeSelectors == null) {
        break missingId;
      }

      id = R.id.linearLayout_modes;
      LinearLayout linearLayoutModes = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutModes == null) {
        break missingId;
      }

      id = R.id.linearLayout_paint_mode_size_selector;
      LinearLayout linearLayoutPaintModeSizeSelector = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutPaintModeSizeSelector == null) {
        break missingId;
      }

      // The progress overlay and its text are required like every other view. A layout without
      // them fails bind even if the overlay is never shown.
      id = R.id.linearLayout_progress_view;
      LinearLayout linearLayoutProgressView = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProgressView == null) {
        break missingId;
      }

      id = R.id.linearLayout_text_mode_size_selector;
      LinearLayout linearLayoutTextModeSizeSelector = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutTextModeSizeSelector == null) {
        break missingId;
      }

      id = R.id.linearLayout_top_toolbar;
      LinearLayout linearLayoutTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutTopToolbar == null) {
        break missingId;
      }

      id = R.id.seekBar_paint_mode_size;
      SeekBar seekBarPaintModeSize = ViewBindings.findChildViewById(rootView, id);
      if (seekBarPaintModeSize == null) {
        break missingId;
      }

      id = R.id.seekBar_text_mode_size;
      SeekBar seekBarTextModeSize = ViewBindings.findChildViewById(rootView, id);
      if (seekBarTextModeSize == null) {
        break missingId;
      }

      id = R.id.textView_paint_mode_size_selector_value;
      TextView textViewPaintModeSizeSelectorValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewPaintModeSizeSelectorValue == null) {
        break missingId;
      }

      id = R.id.textView_progress_view_text;
      TextView textViewProgressViewText = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgressViewText == null) {
        break missingId;
      }

      id = R.id.textView_text_mode_size_selector_value;
      TextView textViewTextModeSizeSelectorValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewTextModeSizeSelectorValue == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Any other root type throws
      // ClassCastException after every lookup has succeeded.
      return new FragmentPhotoEditorBinding((ConstraintLayout) rootView, buttonAddText, buttonClose, buttonColor, buttonPaintMode, buttonSave, buttonTextMode, buttonUndo, doodleContainer, frameLayoutSizeSelectors, linearLayoutModes, linearLayoutPaintModeSizeSelector, linearLayoutProgressView, linearLayoutTextModeSizeSelector, linearLayoutTopToolbar, seekBarPaintModeSize, seekBarTextModeSize, textViewPaintModeSizeSelectorValue, textViewProgressViewText, textViewTextModeSizeSelectorValue);
    }
    // id still holds the first view not found. getResourceName turns it into a package:type/entry
    // name, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

