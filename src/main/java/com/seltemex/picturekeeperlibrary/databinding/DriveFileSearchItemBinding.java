/*
 * Gives typed access to the views of the drive_file_search_item layout, whose root is a CardView.
 * Callers either inflate the layout through one of the two inflate methods or hand an already
 * inflated root to bind, and both routes end in bind. It looks up each of the six required
 * children by resource id and builds the binding only when all of them are present. The resulting
 * object holds fixed references to the root and its children, so callers read them as fields
 * instead of searching the view tree again.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class DriveFileSearchItemBinding implements ViewBinding {
    /**
     * Kept private and returned through getRoot, whose return type narrows the ViewBinding
     * contract to CardView.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final FrameLayout frameLayoutDimmer;

    @NonNull
    public final ImageView imageViewSelection;

    @NonNull
    public final ImageView imageViewSmallThumbnail;

    @NonNull
    public final ImageView imageViewVideoIcon;

    @NonNull
    public final TextView textViewSubtitle;

    /**
     * Declared as AppCompatTextView rather than TextView, so bind throws ClassCastException if the
     * view under this id is a plain TextView.
     */
    @NonNull
    public final AppCompatTextView textViewTitle;

    private DriveFileSearchItemBinding(@NonNull CardView rootView,
            @NonNull FrameLayout frameLayoutDimmer, @NonNull ImageView imageViewSelection,
            @NonNull ImageView imageViewSmallThumbnail,
            @NonNull ImageView imageViewVideoIcon, @NonNull TextView textViewSubtitle,
            @NonNull AppCompatTextView textViewTitle) {
        this.rootView = rootView;
        this.frameLayoutDimmer = frameLayoutDimmer;
        this.imageViewSelection = imageViewSelection;
        this.imageViewSmallThumbnail = imageViewSmallThumbnail;
        this.imageViewVideoIcon = imageViewVideoIcon;
        this.textViewSubtitle = textViewSubtitle;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static DriveFileSearchItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DriveFileSearchItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached but still passes parent so the inflater can build the root's
        // layout params from it; attaching is then done by hand, so parent must be non-null
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.drive_file_search_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DriveFileSearchItemBinding bind(@NonNull View rootView) {
        // Each lookup writes its resource id here before searching, so when a lookup fails and the
        // block is left, id names exactly the view that was missing.
        int id;
        // Breaking out of this labeled block skips the return and falls through to the error path;
        // lookups run in a fixed order and stop at the first missing view.
        missingId:
        {
            id = R.id.frameLayout_dimmer;
            FrameLayout frameLayoutDimmer = ViewBindings.findChildViewById(rootView, id);
            if (frameLayoutDimmer == null) {
                break missingId;
            }

            id = R.id.imageView_selection;
            ImageView imageViewSelection = ViewBindings.findChildViewById(rootView, id);
            if (imageViewSelection == null) {
                break missingId;
            }

            id = R.id.imageViewSmallThumbnail;
            ImageView imageViewSmallThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (imageViewSmallThumbnail == null) {
                break missingId;
            }

            id = R.id.imageView_video_icon;
            ImageView imageViewVideoIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewVideoIcon == null) {
                break missingId;
            }

            id = R.id.textView_subtitle;
            TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_title;
            AppCompatTextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            // The cast runs only after every child was found, so a root that is not a CardView
            // throws ClassCastException here rather than the missing-view error.
            return new DriveFileSearchItemBinding((CardView) rootView, frameLayoutDimmer,
                    imageViewSelection, imageViewSmallThumbnail, imageViewVideoIcon,
                    textViewSubtitle, textViewTitle);
        }
        // Turns the numeric id into its resource name in package:type/entry form, so the message
        // names the missing view instead of showing a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
