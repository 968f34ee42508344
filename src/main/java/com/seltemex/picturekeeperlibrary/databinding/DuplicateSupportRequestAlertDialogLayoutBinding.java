/*
 * Gives typed access to the duplicate_support_request_alert_dialog_layout, whose root is a
 * ScrollView holding four TextView children. Both inflate overloads finish by calling bind, which
 * finds every child by id and refuses to build a binding unless all four exist. Callers then read
 * the views through the public final fields and the root through getRoot.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class DuplicateSupportRequestAlertDialogLayoutBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    /**
     * Both button fields are typed as TextView, so any TextView subclass under these ids satisfies
     * bind; nothing here wires up their click handling.
     */
    @NonNull
    public final TextView buttonGoBack;

    @NonNull
    public final TextView buttonSendAnotherRequest;

    @NonNull
    public final TextView textViewMessage;

    @NonNull
    public final TextView textViewTitle;

    private DuplicateSupportRequestAlertDialogLayoutBinding(@NonNull ScrollView rootView,
            @NonNull TextView buttonGoBack, @NonNull TextView buttonSendAnotherRequest,
            @NonNull TextView textViewMessage, @NonNull TextView textViewTitle) {
        this.rootView = rootView;
        this.buttonGoBack = buttonGoBack;
        this.buttonSendAnotherRequest = buttonSendAnotherRequest;
        this.textViewMessage = textViewMessage;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DuplicateSupportRequestAlertDialogLayoutBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Inflates without a parent, leaving the root detached and without container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DuplicateSupportRequestAlertDialogLayoutBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can create layout params; attaching is done by
        // hand below, so attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.duplicate_support_request_alert_dialog_layout,
                parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DuplicateSupportRequestAlertDialogLayoutBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it holds the id whose search returned null.
        int id;
        // The first null lookup breaks out of this block, so when several views are absent only
        // the earliest in this order is reported.
        missingId:
        {
            id = R.id.button_go_back;
            TextView buttonGoBack = ViewBindings.findChildViewById(rootView, id);
            if (buttonGoBack == null) {
                break missingId;
            }

            id = R.id.button_send_another_request;
            TextView buttonSendAnotherRequest = ViewBindings.findChildViewById(rootView, id);
            if (buttonSendAnotherRequest == null) {
                break missingId;
            }

            id = R.id.textView_message;
            TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
            if (textViewMessage == null) {
                break missingId;
            }

            id = R.id.textView_title;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            // The root is cast last; a root that is not a ScrollView throws ClassCastException
            // only after all four children were found.
            return new DuplicateSupportRequestAlertDialogLayoutBinding((ScrollView) rootView,
                    buttonGoBack, buttonSendAnotherRequest, textViewMessage, textViewTitle);
        }
        // Builds the error message from the resource name of the failing id, in package:type/entry
        // form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
