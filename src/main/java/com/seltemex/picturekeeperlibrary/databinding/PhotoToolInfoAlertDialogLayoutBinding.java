/*
 * Wires the info dialog layout, R.layout.photo_tool_info_alert_dialog_layout, to typed references
 * under a ScrollView root: two TextViews named as buttons, an ImageView, a title and a message.
 * inflate creates the tree and passes its root to bind. bind looks the five children up in a fixed
 * order and builds the holder only once every one is found; otherwise it throws naming the first
 * id that failed.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class PhotoToolInfoAlertDialogLayoutBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView buttonCancel;

    @NonNull
    public final TextView buttonGetStarted;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textViewMessage;

    @NonNull
    public final TextView textViewTitle;

    private PhotoToolInfoAlertDialogLayoutBinding(@NonNull ScrollView rootView,
                                                  @NonNull TextView buttonCancel, @NonNull TextView buttonGetStarted, @NonNull ImageView imageView,
                                                  @NonNull TextView textViewMessage, @NonNull TextView textViewTitle) {
        this.rootView = rootView;
        this.buttonCancel = buttonCancel;
        this.buttonGetStarted = buttonGetStarted;
        this.imageView = imageView;
        this.textViewMessage = textViewMessage;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static PhotoToolInfoAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached, so
        // the caller must place getRoot() in a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhotoToolInfoAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params. Attaching happens below, so a true
        // attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.photo_tool_info_alert_dialog_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoToolInfoAlertDialogLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block, which skips the return and falls through to
        // the throw. The cancel button is checked first, so a layout missing several views reports
        // the earliest one in this order.
        missingId: {
            id = R.id.button_cancel;
            TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
            if (buttonCancel == null) {
                break missingId;
            }

            id = R.id.button_get_started;
            TextView buttonGetStarted = ViewBindings.findChildViewById(rootView, id);
            if (buttonGetStarted == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.textView_message;
            TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
            if (textViewMessage == null) {
                break missingId;
            }

            // Example: if every view but textView_title is present, the four earlier checks pass
            // and id is left at R.id.textView_title. The exception message then ends with that
            // view's full resource name.
            id = R.id.textView_title;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the bound view is not a ScrollView, even
            // when all five children were found.
            return new PhotoToolInfoAlertDialogLayoutBinding((ScrollView) rootView, buttonCancel,
                    buttonGetStarted, imageView, textViewMessage, textViewTitle);
        }
        // getResourceName turns the saved int id back into its package:type/entry name, so the
        // error shows a readable view name rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
