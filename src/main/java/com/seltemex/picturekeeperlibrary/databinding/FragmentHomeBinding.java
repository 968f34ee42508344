/*
 * Holds the views of the fragment_home layout under a LinearLayout root. inflate creates the
 * layout without attaching, adds it to the parent when requested and passes the root to bind. bind
 * looks up the three buttons and four TextViews in a fixed order and builds the binding only when
 * all are found. Otherwise it throws a NullPointerException with the resource name of the first
 * missing id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Binds fragment_home, the home tab in USB mode: its title, last-backup line, the three backup
 * buttons and the version and copyright lines.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so getRoot returns that type and bind requires the inflated root to be
   * one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonSelectFiles;

  @NonNull
  public final Button buttonShowBackupOptions;

  @NonNull
  public final Button buttonStartBackup;

  @NonNull
  public final TextView textViewCopyright;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewVersion;

  /**
   * Assigns the seven views unchanged; the argument order must match the call in bind, since four
   * parameters are TextViews and swapping them would still compile.
   */
  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull Button buttonSelectFiles,
      @NonNull Button buttonShowBackupOptions, @NonNull Button buttonStartBackup,
      @NonNull TextView textViewCopyright, @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTitle, @NonNull TextView textViewVersion) {
    this.rootView = rootView;
    this.buttonSelectFiles = buttonSelectFiles;
    this.buttonShowBackupOptions = buttonShowBackupOptions;
    this.buttonStartBackup = buttonStartBackup;
    this.textViewCopyright = textViewCopyright;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
    this.textViewVersion = textViewVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached, so the caller is responsible for
    // adding getRoot() to the view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; parent contributes only layout parameters, and when
    // attachToParent is true the parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The variable will be named according to the ID of the missing view.
    int id;
    // id is set before each lookup, so after a break it names the view that came back null;
    // lookups stop at the first failure, so buttonSelectFiles is checked before the TextViews.
    missingId: {
      id = R.id.buttonSelectFiles;
      Button buttonSelectFiles = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectFiles == null) {
        break missingId;
      }

      id = R.id.buttonShowBackupOptions;
      Button buttonShowBackupOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowBackupOptions == null) {
        break missingId;
      }

      id = R.id.buttonStartBackup;
      Button buttonStartBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartBackup == null) {
        break missingId;
      }

      // The layout ids for the four TextViews contain underscores, such as textView_copyright,
      // while the fields use camelCase; renaming an id in the layout means changing the R.id
      // reference here too.
      id = R.id.textView_copyright;
      TextView textViewCopyright = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopyright == null) {
        break missingId;
      }

      id = R.id.textView_subtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textView_version;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all seven lookups succeed, so a root of another
      // type throws ClassCastException, not the missing-view message.
      return new FragmentHomeBinding((LinearLayout) rootView, buttonSelectFiles,
          buttonShowBackupOptions, buttonStartBackup, textViewCopyright, textViewSubtitle,
          textViewTitle, textViewVersion);
    }
    // Reached only by break; the unresolved id is converted to its full resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
