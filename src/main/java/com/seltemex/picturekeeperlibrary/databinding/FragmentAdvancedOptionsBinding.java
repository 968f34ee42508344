/*
 * Gives typed access to the fragment_advanced_options layout, a ConstraintLayout holding five row
 * containers, three SwitchCompat toggles, ten TextView texts, four plain View separators, a back
 * text view, a reset image, a card and a scroll view. Both inflate overloads end in bind, which
 * looks up all 26 children by id in a fixed order and throws on the first one that is absent. As a
 * result, a binding either holds every view or is never created. Callers read the views from the
 * public final fields, which stay fixed for the binding's lifetime.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentAdvancedOptionsBinding implements ViewBinding {
    /**
     * Private and returned through getRoot, whose return type narrows the ViewBinding contract to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Declared as TextView, so bind accepts any TextView under this id; nothing in this class
     * makes it clickable or handles its presses.
     */
    @NonNull
    public final TextView buttonBack;

    /**
     * Found by the same descendant search as the other children, so a card with this id anywhere
     * below the root satisfies bind, not only a direct child.
     */
    @NonNull
    public final CardView cardView;

    /**
     * The row containers are each found on their own; bind does not check that the switch and
     * texts named after a row actually sit inside that row's container.
     */
    @NonNull
    public final ConstraintLayout constraintLayoutAlternateFilePicker;

    @NonNull
    public final ConstraintLayout constraintLayoutCloneBackup;

    /**
     * Found through the same root-level search as every other view; because that search walks all
     * descendants, how deeply this container is nested does not affect bind.
     */
    @NonNull
    public final ConstraintLayout constraintLayoutInsideScrollViewSettings;

    @NonNull
    public final ConstraintLayout constraintLayoutManualBackupMode;

    @NonNull
    public final ConstraintLayout constraintLayoutReset;

    /**
     * The four separators are typed as plain View, so any view class with these ids passes the
     * lookup.
     */
    @NonNull
    public final View horizontalLine;

    @NonNull
    public final View horizontalLineBelowAlternateFileViewer;

    @NonNull
    public final View horizontalLineBelowCloneBackup;

    @NonNull
    public final View horizontalLineBelowManualBackupMode;

    /**
     * Typed as ImageView; ImageButton extends ImageView, so either class under this id passes the
     * lookup.
     */
    @NonNull
    public final ImageView imageButtonReset;

    /**
     * A child found by id, distinct from the root ConstraintLayout, so its absence makes bind
     * throw like any other missing view.
     */
    @NonNull
    public final ScrollView scrollViewSettings;

    /**
     * The three toggles are typed as SwitchCompat; a platform Switch under the same id is not a
     * SwitchCompat and fails in bind with ClassCastException.
     */
    @NonNull
    public final SwitchCompat switchAlternateFilePicker;

    @NonNull
    public final SwitchCompat switchCloneBackup;

    @NonNull
    public final SwitchCompat switchManualBackupMode;

    /**
     * Title and subtitle texts are looked up one by one, so a layout that keeps only one text of a
     * pair still makes bind throw for the other.
     */
    @NonNull
    public final TextView textViewAlternateFilePickerSubtitle;

    @NonNull
    public final TextView textViewAlternateFilePickerTitle;

    @NonNull
    public final TextView textViewCloneBackupSubtitle;

    @NonNull
    public final TextView textViewCloneBackupTitle;

    @NonNull
    public final TextView textViewManualBackupModeSubtitle;

    @NonNull
    public final TextView textViewManualBackupModeTitle;

    @NonNull
    public final TextView textViewPageTitle;

    @NonNull
    public final TextView textViewResetSubtitle;

    @NonNull
    public final TextView textViewResetTitle;

    /**
     * Only bind calls this, with the root plus 26 children; many parameters share a type, so two
     * swapped TextView arguments would still compile and bind the wrong view to a field.
     */
    private FragmentAdvancedOptionsBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView buttonBack, @NonNull CardView cardView,
            @NonNull ConstraintLayout constraintLayoutAlternateFilePicker,
            @NonNull ConstraintLayout constraintLayoutCloneBackup,
            @NonNull ConstraintLayout constraintLayoutInsideScrollViewSettings,
            @NonNull ConstraintLayout constraintLayoutManualBackupMode,
            @NonNull ConstraintLayout constraintLayoutReset, @NonNull View horizontalLine,
            @NonNull View horizontalLineBelowAlternateFileViewer,
            @NonNull View horizontalLineBelowCloneBackup,
            @NonNull View horizontalLineBelowManualBackupMode,
            @NonNull ImageView imageButtonReset, @NonNull ScrollView scrollViewSettings,
            @NonNull SwitchCompat switchAlternateFilePicker,
            @NonNull SwitchCompat switchCloneBackup,
            @NonNull SwitchCompat switchManualBackupMode,
            @NonNull TextView textViewAlternateFilePickerSubtitle,
            @NonNull TextView textViewAlternateFilePickerTitle,
            @NonNull TextView textViewCloneBackupSubtitle,
            @NonNull TextView textViewCloneBackupTitle,
            @NonNull TextView textViewManualBackupModeSubtitle,
            @NonNull TextView textViewManualBackupModeTitle, @NonNull TextView textViewPageTitle,
            @NonNull TextView textViewResetSubtitle, @NonNull TextView textViewResetTitle) {
        this.rootView = rootView;
        this.buttonBack = buttonBack;
        this.cardView = cardView;
        this.constraintLayoutAlternateFilePicker = constraintLayoutAlternateFilePicker;
        this.constraintLayoutCloneBackup = constraintLayoutCloneBackup;
        this.constraintLayoutInsideScrollViewSettings = constraintLayoutInsideScrollViewSettings;
        this.constraintLayoutManualBackupMode = constraintLayoutManualBackupMode;
        this.constraintLayoutReset = constraintLayoutReset;
        this.horizontalLine = horizontalLine;
        this.horizontalLineBelowAlternateFileViewer = horizontalLineBelowAlternateFileViewer;
        this.horizontalLineBelowCloneBackup = horizontalLineBelowCloneBackup;
        this.horizontalLineBelowManualBackupMode = horizontalLineBelowManualBackupMode;
        this.imageButtonReset = imageButtonReset;
        this.scrollViewSettings = scrollViewSettings;
        this.switchAlternateFilePicker = switchAlternateFilePicker;
        this.switchCloneBackup = switchCloneBackup;
        this.switchManualBackupMode = switchManualBackupMode;
        this.textViewAlternateFilePickerSubtitle = textViewAlternateFilePickerSubtitle;
        this.textViewAlternateFilePickerTitle = textViewAlternateFilePickerTitle;
        this.textViewCloneBackupSubtitle = textViewCloneBackupSubtitle;
        this.textViewCloneBackupTitle = textViewCloneBackupTitle;
        this.textViewManualBackupModeSubtitle = textViewManualBackupModeSubtitle;
        this.textViewManualBackupModeTitle = textViewManualBackupModeTitle;
        this.textViewPageTitle = textViewPageTitle;
        this.textViewResetSubtitle = textViewResetSubtitle;
        this.textViewResetTitle = textViewResetTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAdvancedOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, leaving the root detached and without container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAdvancedOptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent only for layout params and attaches by hand afterwards, so parent must be
        // non-null when attachToParent is true; bind then runs on the new root either way.
        View root = inflater.inflate(R.layout.fragment_advanced_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAdvancedOptionsBinding bind(@NonNull View rootView) {
        // Updated before every lookup so that, after a break, it names the view whose search came
        // back null.
        int id;
        // Lookups run in the order below and the first null breaks out, so when several ids are
        // missing only the earliest in this sequence is reported.
        missingId:
        {
            id = R.id.buttonBack;
            TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
            if (buttonBack == null) {
                break missingId;
            }

            id = R.id.cardView;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.constraintLayout_alternate_file_picker;
            // A view that exists under this id but is not a ConstraintLayout throws
            // ClassCastException at this assignment, not the missing-view error.
            ConstraintLayout constraintLayoutAlternateFilePicker = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutAlternateFilePicker == null) {
                break missingId;
            }

            id = R.id.constraintLayout_clone_backup;
            ConstraintLayout constraintLayoutCloneBackup = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutCloneBackup == null) {
                break missingId;
            }

            id = R.id.constraintLayoutInsideScrollViewSettings;
            ConstraintLayout constraintLayoutInsideScrollViewSettings = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutInsideScrollViewSettings == null) {
                break missingId;
            }

            id = R.id.constraintLayout_manual_backup_mode;
            ConstraintLayout constraintLayoutManualBackupMode = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutManualBackupMode == null) {
                break missingId;
            }

            id = R.id.constraintLayout_reset;
            ConstraintLayout constraintLayoutReset = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutReset == null) {
                break missingId;
            }

            id = R.id.horizontalLine;
            // Lookups typed as View accept any view class, so these four separators can fail only
            // by being absent.
            View horizontalLine = ViewBindings.findChildViewById(rootView, id);
            if (horizontalLine == null) {
                break missingId;
            }

            id = R.id.horizontalLineBelowAlternateFileViewer;
            View horizontalLineBelowAlternateFileViewer = ViewBindings.findChildViewById(rootView, id);
            if (horizontalLineBelowAlternateFileViewer == null) {
                break missingId;
            }

            id = R.id.horizontal_line_below_clone_backup;
            View horizontalLineBelowCloneBackup = ViewBindings.findChildViewById(rootView, id);
            if (horizontalLineBelowCloneBackup == null) {
                break missingId;
            }

            id = R.id.horizontal_line_below_manual_backup_mode;
            View horizontalLineBelowManualBackupMode = ViewBindings.findChildViewById(rootView, id);
            if (horizontalLineBelowManualBackupMode == null) {
                break missingId;
            }

            id = R.id.imageButton_reset;
            ImageView imageButtonReset = ViewBindings.findChildViewById(rootView, id);
            if (imageButtonReset == null) {
                break missingId;
            }

            id = R.id.scrollViewSettings;
            // A view under this id must be a ScrollView or a subclass; a NestedScrollView does not
            // extend ScrollView and would fail the cast here.
            ScrollView scrollViewSettings = ViewBindings.findChildViewById(rootView, id);
            if (scrollViewSettings == null) {
                break missingId;
            }

            id = R.id.switch_alternate_file_picker;
            SwitchCompat switchAlternateFilePicker = ViewBindings.findChildViewById(rootView, id);
            if (switchAlternateFilePicker == null) {
                break missingId;
            }

            id = R.id.switch_clone_backup;
            SwitchCompat switchCloneBackup = ViewBindings.findChildViewById(rootView, id);
            if (switchCloneBackup == null) {
                break missingId;
            }

            id = R.id.switch_manual_backup_mode;
            SwitchCompat switchManualBackupMode = ViewBindings.findChildViewById(rootView, id);
            if (switchManualBackupMode == null) {
                break missingId;
            }

            id = R.id.textView_alternate_file_picker_subtitle;
            // The ten text lookups run in alphabetical order of their field names, which is also
            // the order in which a missing text would be reported.
            TextView textViewAlternateFilePickerSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewAlternateFilePickerSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_alternate_file_picker_title;
            TextView textViewAlternateFilePickerTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewAlternateFilePickerTitle == null) {
                break missingId;
            }

            id = R.id.textView_clone_backup_subtitle;
            TextView textViewCloneBackupSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewCloneBackupSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_clone_backup_title;
            TextView textViewCloneBackupTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewCloneBackupTitle == null) {
                break missingId;
            }

            id = R.id.textView_manual_backup_mode_subtitle;
            TextView textViewManualBackupModeSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewManualBackupModeSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_manual_backup_mode_title;
            TextView textViewManualBackupModeTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewManualBackupModeTitle == null) {
                break missingId;
            }

            id = R.id.textView_page_title;
            TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewPageTitle == null) {
                break missingId;
            }

            id = R.id.textView_reset_subtitle;
            TextView textViewResetSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewResetSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_reset_title;
            TextView textViewResetTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewResetTitle == null) {
                break missingId;
            }

            // Reached only after all 26 lookups succeeded; the root cast happens last, so a wrong
            // root type surfaces only once every child was found.
            return new FragmentAdvancedOptionsBinding((ConstraintLayout) rootView, buttonBack,
                    cardView, constraintLayoutAlternateFilePicker, constraintLayoutCloneBackup,
                    constraintLayoutInsideScrollViewSettings, constraintLayoutManualBackupMode,
                    constraintLayoutReset, horizontalLine, horizontalLineBelowAlternateFileViewer,
                    horizontalLineBelowCloneBackup, horizontalLineBelowManualBackupMode,
                    imageButtonReset, scrollViewSettings, switchAlternateFilePicker,
                    switchCloneBackup, switchManualBackupMode,
                    textViewAlternateFilePickerSubtitle, textViewAlternateFilePickerTitle,
                    textViewCloneBackupSubtitle, textViewCloneBackupTitle,
                    textViewManualBackupModeSubtitle, textViewManualBackupModeTitle,
                    textViewPageTitle, textViewResetSubtitle, textViewResetTitle);
        }
        // getResourceName yields the package:type/entry form appended to the message; the thrown
        // type is NullPointerException even though nothing null was dereferenced.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
