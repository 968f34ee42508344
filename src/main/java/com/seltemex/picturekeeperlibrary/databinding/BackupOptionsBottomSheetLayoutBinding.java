/*
 * Inflates or wraps the backup-options bottom sheet layout and exposes its views as typed,
 * non-null fields. Either inflate overload creates the view tree and passes it to bind. Callers
 * can also call bind directly on a view inflated elsewhere. bind resolves every required child by
 * resource id and hands them all to the private constructor in one call. If any child is absent,
 * bind stops at that id and throws a NullPointerException naming it, so a returned binding always
 * has every field filled, and the instance only holds references into that hierarchy.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Each public field maps to one view in the layout. All are final and set once in the constructor,
 * so the binding reflects the hierarchy as it was at bind time and never looks views up again.
 */
public final class BackupOptionsBottomSheetLayoutBinding implements ViewBinding {
  /**
   * Top of the inflated hierarchy and the value returned by getRoot. bind obtains it by casting
   * the passed view, so it must be a NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button buttonAllowContacts;

  @NonNull
  public final Button buttonBackupFilesFromGooglePhotos;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final Button buttonConnectToGooglePhotos;

  @NonNull
  public final Button buttonDisconnectFromGooglePhotos;

  @NonNull
  public final Button buttonSelectFilesForBackup;

  @NonNull
  public final CardView cardViewFileTypes;

  @NonNull
  public final CardView cardViewGoogleServices;

  @NonNull
  public final FrameLayout frameLayoutSwitchContacts;

  /**
   * The separator views are held as plain View, so only general View operations such as visibility
   * changes are available on them without a cast.
   */
  @NonNull
  public final View horizontalLineBelowDocumentsSwitch;

  @NonNull
  public final View horizontalLineBelowMusicSwitch;

  @NonNull
  public final View horizontalLineBelowVideosSwitch;

  @NonNull
  public final ImageView imageViewGoogleServicesPhoto;

  @NonNull
  public final LinearLayout linearLayoutAllowContacts;

  /**
   * Same object as rootView: bind fills it from a cast of the root rather than a child lookup, so
   * a change made through one field shows through the other.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final SwitchCompat switchContacts;

  @NonNull
  public final SwitchCompat switchDocuments;

  @NonNull
  public final SwitchCompat switchMusic;

  @NonNull
  public final SwitchCompat switchPhotos;

  @NonNull
  public final SwitchCompat switchVideos;

  @NonNull
  public final TextView textViewAdditionalOptionsTitle;

  @NonNull
  public final TextView textViewFileTypesTitle;

  @NonNull
  public final TextView textViewGoogleServicesUserEmail;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private BackupOptionsBottomSheetLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull Button buttonAllowContacts, @NonNull Button buttonBackupFilesFromGooglePhotos,
      @NonNull ImageView buttonClose, @NonNull Button buttonConnectToGooglePhotos,
      @NonNull Button buttonDisconnectFromGooglePhotos, @NonNull Button buttonSelectFilesForBackup,
      @NonNull CardView cardViewFileTypes, @NonNull CardView cardViewGoogleServices,
      @NonNull FrameLayout frameLayoutSwitchContacts,
      @NonNull View horizontalLineBelowDocumentsSwitch,
      @NonNull View horizontalLineBelowMusicSwitch, @NonNull View horizontalLineBelowVideosSwitch,
      @NonNull ImageView imageViewGoogleServicesPhoto, @NonNull LinearLayout linearLayoutAllowContacts,
      @NonNull NestedScrollView nestedScrollView, @NonNull SwitchCompat switchContacts,
      @NonNull SwitchCompat switchDocuments, @NonNull SwitchCompat switchMusic,
      @NonNull SwitchCompat switchPhotos, @NonNull SwitchCompat switchVideos,
      @NonNull TextView textViewAdditionalOptionsTitle, @NonNull TextView textViewFileTypesTitle,
      @NonNull TextView textViewGoogleServicesUserEmail, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonAllowContacts = buttonAllowContacts;
    this.buttonBackupFilesFromGooglePhotos = buttonBackupFilesFromGooglePhotos;
    this.buttonClose = buttonClose;
    this.buttonConnectToGooglePhotos = buttonConnectToGooglePhotos;
    this.buttonDisconnectFromGooglePhotos = buttonDisconnectFromGooglePhotos;
    this.buttonSelectFilesForBackup = buttonSelectFilesForBackup;
    this.cardViewFileTypes = cardViewFileTypes;
    this.cardViewGoogleServices = cardViewGoogleServices;
    this.frameLayoutSwitchContacts = frameLayoutSwitchContacts;
    this.horizontalLineBelowDocumentsSwitch = horizontalLineBelowDocumentsSwitch;
    this.horizontalLineBelowMusicSwitch = horizontalLineBelowMusicSwitch;
    this.horizontalLineBelowVideosSwitch = horizontalLineBelowVideosSwitch;
    this.imageViewGoogleServicesPhoto = imageViewGoogleServicesPhoto;
    this.linearLayoutAllowContacts = linearLayoutAllowContacts;
    this.nestedScrollView = nestedScrollView;
    this.switchContacts = switchContacts;
    this.switchDocuments = switchDocuments;
    this.switchMusic = switchMusic;
    this.switchPhotos = switchPhotos;
    this.switchVideos = switchVideos;
    this.textViewAdditionalOptionsTitle = textViewAdditionalOptionsTitle;
    this.textViewFileTypesTitle = textViewFileTypesTitle;
    this.textViewGoogleServicesUserEmail = textViewGoogleServicesUserEmail;
    this.textViewTitle = textViewTitle;
  }

  /**
   * Returns the root passed to bind, narrowed to NestedScrollView, which satisfies the ViewBinding
   * contract.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root gets no layout parameters from a container, and the caller
   * must attach it wherever it is shown.
   */
  @NonNull
  public static BackupOptionsBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupOptionsBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, the inflater uses it to build layout parameters for the root even
    // though attaching is deferred.
    View root = inflater.inflate(R.layout.backup_options_bottom_sheet_layout, parent, false);
    // Attaching after inflation keeps the inflater's return value as the layout's own root, which
    // bind expects. When attachToParent is true, parent must be non-null, since addView is called
    // on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks required children in a fixed order and stores each id in id before its lookup. When a
   * lookup returns null, the labelled block is left with id still naming the missing view. For
   * example, if buttonAllowContacts and the Google Photos backup button exist but button_close
   * does not, the break happens at the third check. The message then names button_close, and later
   * views are not examined.
   */
  @NonNull
  public static BackupOptionsBottomSheetLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: every break jumps past the return to the error path below, so reaching the
    // end of the block means all views were found.
    missingId: {
      id = R.id.buttonAllowContacts;
      Button buttonAllowContacts = ViewBindings.findChildViewById(rootView, id);
      if (buttonAllowContacts == null) {
        break missingId;
      }

      // Ids mix naming styles (button_backup_files_from_google_photos here, buttonAllowContacts
      // above). Each constant must match the id declared in the layout exactly, or this check
      // fails.
      id = R.id.button_backup_files_from_google_photos;
      Button buttonBackupFilesFromGooglePhotos = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackupFilesFromGooglePhotos == null) {
        break missingId;
      }

      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonConnectToGooglePhotos;
      Button buttonConnectToGooglePhotos = ViewBindings.findChildViewById(rootView, id);
      if (buttonConnectToGooglePhotos == null) {
        break missingId;
      }

      id = R.id.buttonDisconnectFromGooglePhotos;
      Button buttonDisconnectFromGooglePhotos = ViewBindings.findChildViewById(rootView, id);
      if (buttonDisconnectFromGooglePhotos == null) {
        break missingId;
      }

      id = R.id.button_select_files_for_backup;
      Button buttonSelectFilesForBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectFilesForBackup == null) {
        break missingId;
      }

      id = R.id.cardViewFileTypes;
      CardView cardViewFileTypes = ViewBindings.findChildViewById(rootView, id);
      if (cardViewFileTypes == null) {
        break missingId;
      }

      id = R.id.cardViewGoogleServices;
      CardView cardViewGoogleServices = ViewBindings.findChildViewById(rootView, id);
      if (cardViewGoogleServices == null) {
        break missingId;
      }

      id = R.id.frameLayoutSwitchContacts;
      FrameLayout frameLayoutSwitchContacts = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutSwitchContacts == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowDocumentsSwitch;
      View horizontalLineBelowDocumentsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowDocumentsSwitch == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowMusicSwitch;
      View horizontalLineBelowMusicSwitch = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowMusicSwitch == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowVideosSwitch;
      View horizontalLineBelowVideosSwitch = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowVideosSwitch == null) {
        break missingId;
      }

      id = R.id.imageViewGoogleServicesPhoto;
      ImageView imageViewGoogleServicesPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imageViewGoogleServicesPhoto == null) {
        break missingId;
      }

      id = R.id.linearLayoutAllowContacts;
      LinearLayout linearLayoutAllowContacts = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAllowContacts == null) {
        break missingId;
      }

      // The scroll view is the root itself rather than one of its children, so it comes from a
      // cast instead of a lookup. A root of another type throws ClassCastException here, after the
      // earlier lookups succeed.
      NestedScrollView nestedScrollView = (NestedScrollView) rootView;

      id = R.id.switchContacts;
      SwitchCompat switchContacts = ViewBindings.findChildViewById(rootView, id);
      if (switchContacts == null) {
        break missingId;
      }

      id = R.id.switchDocuments;
      SwitchCompat switchDocuments = ViewBindings.findChildViewById(rootView, id);
      if (switchDocuments == null) {
        break missingId;
      }

      id = R.id.switchMusic;
      SwitchCompat switchMusic = ViewBindings.findChildViewById(rootView, id);
      if (switchMusic == null) {
        break missingId;
      }

      id = R.id.switchPhotos;
      SwitchCompat switchPhotos = ViewBindings.findChildViewById(rootView, id);
      if (switchPhotos == null) {
        break missingId;
      }

      id = R.id.switchVideos;
      SwitchCompat switchVideos = ViewBindings.findChildViewById(rootView, id);
      if (switchVideos == null) {
        break missingId;
      }

      id = R.id.textViewAdditionalOptionsTitle;
      TextView textViewAdditionalOptionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewAdditionalOptionsTitle == null) {
        break missingId;
      }

      id = R.id.textViewFileTypesTitle;
      TextView textViewFileTypesTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileTypesTitle == null) {
        break missingId;
      }

      id = R.id.textViewGoogleServicesUserEmail;
      TextView textViewGoogleServicesUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (textViewGoogleServicesUserEmail == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as nestedScrollView, so both fields hold
      // the same object.
      return new BackupOptionsBottomSheetLayoutBinding((NestedScrollView) rootView,
          buttonAllowContacts, buttonBackupFilesFromGooglePhotos, buttonClose,
          buttonConnectToGooglePhotos, buttonDisconnectFromGooglePhotos, buttonSelectFilesForBackup,
          cardViewFileTypes, cardViewGoogleServices, frameLayoutSwitchContacts,
          horizontalLineBelowDocumentsSwitch, horizontalLineBelowMusicSwitch,
          horizontalLineBelowVideosSwitch, imageViewGoogleServicesPhoto, linearLayoutAllowContacts,
          nestedScrollView, switchContacts, switchDocuments, switchMusic, switchPhotos,
          switchVideos, textViewAdditionalOptionsTitle, textViewFileTypesTitle,
          textViewGoogleServicesUserEmail, textViewTitle);
    }
    // Only reached through a break. getResourceName turns the numeric id left in id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown rather than null being returned, so callers of bind or inflate never
    // see a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
