/*
 * Gives typed access to the font_picker_item_layout, whose root is a LinearLayout with a separator
 * view and a TextView. Both inflate overloads end in bind, which looks up the two children by id
 * and throws on the first missing one. The fontPickerItemLayoutRoot field holds the root itself,
 * so it and getRoot return the same object.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FontPickerItemLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Held as a plain View, so any view type under this id satisfies bind; it can only fail by
     * being absent.
     */
    @NonNull
    public final View bottomHorizontalLine;

    /**
     * Same object as rootView, filled in bind by casting the root rather than by a lookup.
     */
    @NonNull
    public final LinearLayout fontPickerItemLayoutRoot;

    @NonNull
    public final TextView textViewDropdown;

    private FontPickerItemLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull View bottomHorizontalLine, @NonNull LinearLayout fontPickerItemLayoutRoot,
            @NonNull TextView textViewDropdown) {
        this.rootView = rootView;
        this.bottomHorizontalLine = bottomHorizontalLine;
        this.fontPickerItemLayoutRoot = fontPickerItemLayoutRoot;
        this.textViewDropdown = textViewDropdown;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FontPickerItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is left detached and without container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FontPickerItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; the root is added by hand afterwards, so parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.font_picker_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FontPickerItemLayoutBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out with id still set to the failing resource id, which the code
        // after the block turns into the error message.
        missingId:
        {
            id = R.id.bottom_horizontal_line;
            View bottomHorizontalLine = ViewBindings.findChildViewById(rootView, id);
            if (bottomHorizontalLine == null) {
                break missingId;
            }

            // Cannot be missing because it is the root itself, but it throws ClassCastException if
            // the root is not a LinearLayout.
            LinearLayout fontPickerItemLayoutRoot = (LinearLayout) rootView;

            id = R.id.textView_dropdown;
            TextView textViewDropdown = ViewBindings.findChildViewById(rootView, id);
            if (textViewDropdown == null) {
                break missingId;
            }

            return new FontPickerItemLayoutBinding((LinearLayout) rootView, bottomHorizontalLine,
                    fontPickerItemLayoutRoot, textViewDropdown);
        }
        // Reports the missing view by its package:type/entry resource name rather than its numeric
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
