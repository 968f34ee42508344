/*
 * Binds the bottom sheet layout whose NestedScrollView root holds a close ImageView, a title
 * TextView and an included tools layout. bind checks the close button first. It then hands the
 * included subtree to PhotoToolsLayoutBinding.bind and checks the title last, so a child holder is
 * built and kept inside this one. Any view missing here or inside the included layout ends in a
 * NullPointerException naming its id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class PhotoToolsBottomSheetLayoutBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final ImageView buttonClose;

    /**
     * The same object as rootView and as what getRoot returns: two names for one view.
     */
    @NonNull
    public final NestedScrollView nestedScrollView;

    /**
     * Holder for the included tools layout, built by PhotoToolsLayoutBinding.bind from the view
     * with id photo_tools_layout. Callers reach the tool rows through its fields.
     */
    @NonNull
    public final PhotoToolsLayoutBinding photoToolsLayout;

    @NonNull
    public final TextView textViewTitle;

    private PhotoToolsBottomSheetLayoutBinding(@NonNull NestedScrollView rootView,
                                               @NonNull ImageView buttonClose, @NonNull NestedScrollView nestedScrollView,
                                               @NonNull PhotoToolsLayoutBinding photoToolsLayout, @NonNull TextView textViewTitle) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.nestedScrollView = nestedScrollView;
        this.photoToolsLayout = photoToolsLayout;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static PhotoToolsBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhotoToolsBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params. A true attachToParent needs a non-null
        // parent, because addView is called on it below.
        View root = inflater.inflate(R.layout.photo_tools_bottom_sheet_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoToolsBottomSheetLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.button_close;
            ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
            if (buttonClose == null) {
                break missingId;
            }

            // The root view itself is the nested scroll view
            NestedScrollView nestedScrollView = (NestedScrollView) rootView;

            id = R.id.photo_tools_layout;
            // Kept as a plain View because it is only passed on to the nested bind, which does its
            // own lookups and casts.
            View photoToolsLayout = ViewBindings.findChildViewById(rootView, id);
            if (photoToolsLayout == null) {
                break missingId;
            }
            // If the included layout lacks any of its views, the nested bind throws its own
            // NullPointerException here, before textView_title is checked. In that case the
            // message names the inner id.
            PhotoToolsLayoutBinding binding_photoToolsLayout = PhotoToolsLayoutBinding.bind(photoToolsLayout);

            id = R.id.textView_title;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            // rootView is cast a second time here, so the holder exists only if the root really is
            // a NestedScrollView.
            return new PhotoToolsBottomSheetLayoutBinding((NestedScrollView) rootView, buttonClose,
                    nestedScrollView, binding_photoToolsLayout, textViewTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
