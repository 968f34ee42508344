/*
 * Gives typed access to the font_picker_bottom_sheet_layout, whose root is a NestedScrollView
 * containing a close image, a RecyclerView and a title text. Both inflate overloads end in bind,
 * which looks up the three children by id and throws on the first one that is absent. The
 * nestedScrollView field is filled from the root itself, so this binding exposes the same object
 * twice, through getRoot and through that field.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FontPickerBottomSheetLayoutBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final ImageView buttonClose;

    /**
     * Refers to the same object as rootView, not to a separate child view.
     */
    @NonNull
    public final NestedScrollView nestedScrollView;

    @NonNull
    public final RecyclerView recyclerViewTypeface;

    @NonNull
    public final TextView textViewTitle;

    private FontPickerBottomSheetLayoutBinding(@NonNull NestedScrollView rootView,
            @NonNull ImageView buttonClose, @NonNull NestedScrollView nestedScrollView,
            @NonNull RecyclerView recyclerViewTypeface, @NonNull TextView textViewTitle) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.nestedScrollView = nestedScrollView;
        this.recyclerViewTypeface = recyclerViewTypeface;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FontPickerBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is detached and receives no container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FontPickerBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent only for layout params and attaches manually afterwards, which requires a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.font_picker_bottom_sheet_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FontPickerBottomSheetLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run top to bottom and break out at the first null, leaving id set to the
        // resource id that was not found.
        missingId:
        {
            id = R.id.button_close;
            ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
            if (buttonClose == null) {
                break missingId;
            }

            // Takes the root itself instead of searching for it, so this entry can never be the
            // missing view; the cast throws ClassCastException if the root is not a
            // NestedScrollView.
            NestedScrollView nestedScrollView = (NestedScrollView) rootView;

            id = R.id.recyclerView_typeface;
            // A view under this id that is not a RecyclerView throws ClassCastException at this
            // assignment rather than the missing-view error.
            RecyclerView recyclerViewTypeface = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewTypeface == null) {
                break missingId;
            }

            id = R.id.textView_title;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            return new FontPickerBottomSheetLayoutBinding((NestedScrollView) rootView, buttonClose,
                    nestedScrollView, recyclerViewTypeface, textViewTitle);
        }
        // Converts the failing id into its package:type/entry resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
