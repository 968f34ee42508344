/*
 * Binds the photo tools layout: a ConstraintLayout root holding eight tool entries (caricature,
 * cartoon, colorize, greeting card maker, magic erase, photo editor, renaissance, retouch). Each
 * entry has a ConstraintLayout container, an icon ImageView, a title TextView and a subtitle
 * TextView. inflate creates the tree and passes its root to bind. The bottom sheet holder also
 * calls bind directly on an included subtree. bind resolves all 32 children in a fixed order and
 * either returns a holder with every field set or throws naming the first view it failed to find.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class PhotoToolsLayoutBinding implements ViewBinding {
    /**
     * Private root returned by getRoot. When bound from the bottom sheet holder, this is the
     * included view found there, not that sheet's root.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * First of eight per-tool containers. With the icon, title and subtitle fields below, it forms
     * one tool's group of four, and every group follows the same naming. Adding a tool means one
     * field of each kind here, a constructor parameter, a lookup in bind and a matching argument
     * at the constructor call.
     */
    @NonNull
    public final ConstraintLayout constraintLayoutCaricature;

    @NonNull
    public final ConstraintLayout constraintLayoutCartoon;

    @NonNull
    public final ConstraintLayout constraintLayoutColorize;

    @NonNull
    public final ConstraintLayout constraintLayoutGreetingCardMaker;

    @NonNull
    public final ConstraintLayout constraintLayoutMagicErase;

    @NonNull
    public final ConstraintLayout constraintLayoutPhotoEditor;

    @NonNull
    public final ConstraintLayout constraintLayoutRenaissance;

    @NonNull
    public final ConstraintLayout constraintLayoutRetouch;

    /**
     * Icons are held only as ImageView references. bind looks them up and sets nothing on them.
     */
    @NonNull
    public final ImageView imageViewCaricatureIcon;

    @NonNull
    public final ImageView imageViewCartoonIcon;

    @NonNull
    public final ImageView imageViewColorizeIcon;

    @NonNull
    public final ImageView imageViewGreetingCardMakerIcon;

    @NonNull
    public final ImageView imageViewMagicEraseIcon;

    @NonNull
    public final ImageView imageViewPhotoEditorIcon;

    @NonNull
    public final ImageView imageViewRenaissanceIcon;

    @NonNull
    public final ImageView imageViewRetouchIcon;

    /**
     * Text fields come in subtitle/title pairs per tool. bind looks each subtitle up before its
     * title, which decides which id the error names when both are missing.
     */
    @NonNull
    public final TextView textViewCaricatureSubtitle;

    @NonNull
    public final TextView textViewCaricatureTitle;

    @NonNull
    public final TextView textViewCartoonSubtitle;

    @NonNull
    public final TextView textViewCartoonTitle;

    @NonNull
    public final TextView textViewColorizeSubtitle;

    @NonNull
    public final TextView textViewColorizeTitle;

    @NonNull
    public final TextView textViewGreetingCardMakerSubtitle;

    @NonNull
    public final TextView textViewGreetingCardMakerTitle;

    @NonNull
    public final TextView textViewMagicEraseSubtitle;

    @NonNull
    public final TextView textViewMagicEraseTitle;

    @NonNull
    public final TextView textViewPhotoEditorSubtitle;

    @NonNull
    public final TextView textViewPhotoEditorTitle;

    @NonNull
    public final TextView textViewRenaissanceSubtitle;

    @NonNull
    public final TextView textViewRenaissanceTitle;

    @NonNull
    public final TextView textViewRetouchSubtitle;

    @NonNull
    public final TextView textViewRetouchTitle;

    /**
     * Private, so a holder exists only through bind, which ensures every one of the 33 arguments
     * is a found, non-null view. The order is positional and must match the call in bind exactly:
     * many neighbouring parameters share a type, so a swap would compile without error.
     */
    private PhotoToolsLayoutBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull ConstraintLayout constraintLayoutCaricature,
                                    @NonNull ConstraintLayout constraintLayoutCartoon, @NonNull ConstraintLayout constraintLayoutColorize,
                                    @NonNull ConstraintLayout constraintLayoutGreetingCardMaker, @NonNull ConstraintLayout constraintLayoutMagicErase,
                                    @NonNull ConstraintLayout constraintLayoutPhotoEditor, @NonNull ConstraintLayout constraintLayoutRenaissance,
                                    @NonNull ConstraintLayout constraintLayoutRetouch, @NonNull ImageView imageViewCaricatureIcon,
                                    @NonNull ImageView imageViewCartoonIcon, @NonNull ImageView imageViewColorizeIcon,
                                    @NonNull ImageView imageViewGreetingCardMakerIcon, @NonNull ImageView imageViewMagicEraseIcon,
                                    @NonNull ImageView imageViewPhotoEditorIcon, @NonNull ImageView imageViewRenaissanceIcon,
                                    @NonNull ImageView imageViewRetouchIcon, @NonNull TextView textViewCaricatureSubtitle,
                                    @NonNull TextView textViewCaricatureTitle, @NonNull TextView textViewCartoonSubtitle,
                                    @NonNull TextView textViewCartoonTitle, @NonNull TextView textViewColorizeSubtitle,
                                    @NonNull TextView textViewColorizeTitle, @NonNull TextView textViewGreetingCardMakerSubtitle,
                                    @NonNull TextView textViewGreetingCardMakerTitle, @NonNull TextView textViewMagicEraseSubtitle,
                                    @NonNull TextView textViewMagicEraseTitle, @NonNull TextView textViewPhotoEditorSubtitle,
                                    @NonNull TextView textViewPhotoEditorTitle, @NonNull TextView textViewRenaissanceSubtitle,
                                    @NonNull TextView textViewRenaissanceTitle, @NonNull TextView textViewRetouchSubtitle,
                                    @NonNull TextView textViewRetouchTitle) {
        this.rootView = rootView;
        this.constraintLayoutCaricature = constraintLayoutCaricature;
        this.constraintLayoutCartoon = constraintLayoutCartoon;
        this.constraintLayoutColorize = constraintLayoutColorize;
        this.constraintLayoutGreetingCardMaker = constraintLayoutGreetingCardMaker;
        this.constraintLayoutMagicErase = constraintLayoutMagicErase;
        this.constraintLayoutPhotoEditor = constraintLayoutPhotoEditor;
        this.constraintLayoutRenaissance = constraintLayoutRenaissance;
        this.constraintLayoutRetouch = constraintLayoutRetouch;
        this.imageViewCaricatureIcon = imageViewCaricatureIcon;
        this.imageViewCartoonIcon = imageViewCartoonIcon;
        this.imageViewColorizeIcon = imageViewColorizeIcon;
        this.imageViewGreetingCardMakerIcon = imageViewGreetingCardMakerIcon;
        this.imageViewMagicEraseIcon = imageViewMagicEraseIcon;
        this.imageViewPhotoEditorIcon = imageViewPhotoEditorIcon;
        this.imageViewRenaissanceIcon = imageViewRenaissanceIcon;
        this.imageViewRetouchIcon = imageViewRetouchIcon;
        this.textViewCaricatureSubtitle = textViewCaricatureSubtitle;
        this.textViewCaricatureTitle = textViewCaricatureTitle;
        this.textViewCartoonSubtitle = textViewCartoonSubtitle;
        this.textViewCartoonTitle = textViewCartoonTitle;
        this.textViewColorizeSubtitle = textViewColorizeSubtitle;
        this.textViewColorizeTitle = textViewColorizeTitle;
        this.textViewGreetingCardMakerSubtitle = textViewGreetingCardMakerSubtitle;
        this.textViewGreetingCardMakerTitle = textViewGreetingCardMakerTitle;
        this.textViewMagicEraseSubtitle = textViewMagicEraseSubtitle;
        this.textViewMagicEraseTitle = textViewMagicEraseTitle;
        this.textViewPhotoEditorSubtitle = textViewPhotoEditorSubtitle;
        this.textViewPhotoEditorTitle = textViewPhotoEditorTitle;
        this.textViewRenaissanceSubtitle = textViewRenaissanceSubtitle;
        this.textViewRenaissanceTitle = textViewRenaissanceTitle;
        this.textViewRetouchSubtitle = textViewRetouchSubtitle;
        this.textViewRetouchTitle = textViewRetouchTitle;
    }

    /**
     * Returns the root passed to bind, typed as ConstraintLayout because bind casts it when the
     * holder is created.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form with no parent: the root gets no layout params from a container and is not
     * attached, so the caller must add getRoot() to a hierarchy itself.
     */
    @NonNull
    public static PhotoToolsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhotoToolsLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params, and attaching is done by the next step. A true
        // attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.photo_tools_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Inflation and binding are split so bind can also be used on views inflated by other
        // means, such as the included subtree in the bottom sheet holder.
        return bind(root);
    }

    @NonNull
    public static PhotoToolsLayoutBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress. It is declared outside the labeled block so the
        // error path can still read the id that failed.
        int id;
        // Every failed lookup breaks out of this block, skipping the return at its end and falling
        // through to the throw. Only a run where all 32 lookups succeed reaches the constructor.
        missingId: {
            id = R.id.constraintLayout_caricature;
            // findChildViewById searches the root's children and their subtrees, not the root
            // itself. The generic result is cast to the declared type on assignment, so a view
            // with the right id but a different class throws ClassCastException instead of the
            // missing-view error.
            ConstraintLayout constraintLayoutCaricature = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutCaricature == null) {
                break missingId;
            }

            // Containers are checked in tool order. A layout missing both the caricature and
            // cartoon containers reports only caricature, since the first break ends the search.
            id = R.id.constraintLayout_cartoon;
            ConstraintLayout constraintLayoutCartoon = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutCartoon == null) {
                break missingId;
            }

            id = R.id.constraintLayout_colorize;
            ConstraintLayout constraintLayoutColorize = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutColorize == null) {
                break missingId;
            }

            id = R.id.constraintLayout_greeting_card_maker;
            ConstraintLayout constraintLayoutGreetingCardMaker = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutGreetingCardMaker == null) {
                break missingId;
            }

            id = R.id.constraintLayout_magic_erase;
            ConstraintLayout constraintLayoutMagicErase = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutMagicErase == null) {
                break missingId;
            }

            id = R.id.constraintLayout_photo_editor;
            ConstraintLayout constraintLayoutPhotoEditor = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutPhotoEditor == null) {
                break missingId;
            }

            id = R.id.constraintLayout_renaissance;
            ConstraintLayout constraintLayoutRenaissance = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutRenaissance == null) {
                break missingId;
            }

            id = R.id.constraintLayout_retouch;
            ConstraintLayout constraintLayoutRetouch = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutRetouch == null) {
                break missingId;
            }

            // Icons are checked only after all eight containers were found, so a missing icon is
            // reported only when every container is present.
            id = R.id.imageView_caricature_icon;
            ImageView imageViewCaricatureIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewCaricatureIcon == null) {
                break missingId;
            }

            id = R.id.imageView_cartoon_icon;
            ImageView imageViewCartoonIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewCartoonIcon == null) {
                break missingId;
            }

            id = R.id.imageView_colorize_icon;
            ImageView imageViewColorizeIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewColorizeIcon == null) {
                break missingId;
            }

            id = R.id.imageView_greeting_card_maker_icon;
            ImageView imageViewGreetingCardMakerIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewGreetingCardMakerIcon == null) {
                break missingId;
            }

            id = R.id.imageView_magic_erase_icon;
            ImageView imageViewMagicEraseIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewMagicEraseIcon == null) {
                break missingId;
            }

            id = R.id.imageView_photo_editor_icon;
            ImageView imageViewPhotoEditorIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewPhotoEditorIcon == null) {
                break missingId;
            }

            id = R.id.imageView_renaissance_icon;
            ImageView imageViewRenaissanceIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewRenaissanceIcon == null) {
                break missingId;
            }

            id = R.id.imageView_retouch_icon;
            ImageView imageViewRetouchIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewRetouchIcon == null) {
                break missingId;
            }

            // From here each tool's subtitle is looked up before its title. Example: a layout
            // lacking only textView_colorize_title passes the first 21 checks (16 containers and
            // icons, then five text views) and fails on the 22nd, leaving id at
            // R.id.textView_colorize_title.
            id = R.id.textView_caricature_subtitle;
            TextView textViewCaricatureSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewCaricatureSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_caricature_title;
            TextView textViewCaricatureTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewCaricatureTitle == null) {
                break missingId;
            }

            id = R.id.textView_cartoon_subtitle;
            TextView textViewCartoonSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewCartoonSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_cartoon_title;
            TextView textViewCartoonTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewCartoonTitle == null) {
                break missingId;
            }

            id = R.id.textView_colorize_subtitle;
            TextView textViewColorizeSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewColorizeSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_colorize_title;
            TextView textViewColorizeTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewColorizeTitle == null) {
                break missingId;
            }

            id = R.id.textView_greeting_card_maker_subtitle;
            TextView textViewGreetingCardMakerSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewGreetingCardMakerSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_greeting_card_maker_title;
            TextView textViewGreetingCardMakerTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewGreetingCardMakerTitle == null) {
                break missingId;
            }

            id = R.id.textView_magic_erase_subtitle;
            TextView textViewMagicEraseSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewMagicEraseSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_magic_erase_title;
            TextView textViewMagicEraseTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewMagicEraseTitle == null) {
                break missingId;
            }

            id = R.id.textView_photo_editor_subtitle;
            TextView textViewPhotoEditorSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewPhotoEditorSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_photo_editor_title;
            TextView textViewPhotoEditorTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewPhotoEditorTitle == null) {
                break missingId;
            }

            id = R.id.textView_renaissance_subtitle;
            TextView textViewRenaissanceSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewRenaissanceSubtitle == null) {
                break missingId;
            }

            id = R.id.textView_renaissance_title;
            TextView textViewRenaissanceTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewRenaissanceTitle == null) {
                break missingId;
            }

            id = R.id.textView_retouch_subtitle;
            TextView textViewRetouchSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewRetouchSubtitle == null) {
                break missingId;
            }

            // Last lookup. Once it succeeds, all 32 views are known and control reaches the return
            // below.
            id = R.id.textView_retouch_title;
            TextView textViewRetouchTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewRetouchTitle == null) {
                break missingId;
            }

            // The argument order mirrors the constructor's parameter list. The root cast throws
            // ClassCastException if the bound view is not a ConstraintLayout; for the bottom
            // sheet, that depends on which view carries id photo_tools_layout.
            return new PhotoToolsLayoutBinding((ConstraintLayout) rootView, constraintLayoutCaricature,
                    constraintLayoutCartoon, constraintLayoutColorize, constraintLayoutGreetingCardMaker,
                    constraintLayoutMagicErase, constraintLayoutPhotoEditor, constraintLayoutRenaissance,
                    constraintLayoutRetouch, imageViewCaricatureIcon, imageViewCartoonIcon, imageViewColorizeIcon,
                    imageViewGreetingCardMakerIcon, imageViewMagicEraseIcon, imageViewPhotoEditorIcon,
                    imageViewRenaissanceIcon, imageViewRetouchIcon, textViewCaricatureSubtitle,
                    textViewCaricatureTitle, textViewCartoonSubtitle, textViewCartoonTitle, textViewColorizeSubtitle,
                    textViewColorizeTitle, textViewGreetingCardMakerSubtitle, textViewGreetingCardMakerTitle,
                    textViewMagicEraseSubtitle, textViewMagicEraseTitle, textViewPhotoEditorSubtitle,
                    textViewPhotoEditorTitle, textViewRenaissanceSubtitle, textViewRenaissanceTitle,
                    textViewRetouchSubtitle, textViewRetouchTitle);
        }
        // Reached only through a break. getResourceName maps the saved id back to its
        // package:type/entry form, so the message names the view rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers get either a complete holder or an
        // exception. The bottom sheet's bind does not catch it, so it reaches that caller
        // unchanged.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
