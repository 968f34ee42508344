/*
 * Binds fragment_drive_file_root, a ConstraintLayout screen with a search button, a device
 * Spinner, category tiles, titles and seven recently added entries. Plain children become fields
 * directly. Each of the seven entries is first found as a View and then wrapped by
 * RecentlyAddedItemLayoutBinding.bind, so the outer object holds nested bindings rather than raw
 * views. All construction goes through bind, reached directly or through the inflate overloads,
 * and it checks the twenty-four children in field order before building the object. The result has
 * only final fields, so it reflects one inflated tree for its whole life.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentDriveFileRootBinding implements ViewBinding {
  /**
   * Private, and reachable only through getRoot, which returns it typed as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonSearch;

  @NonNull
  public final CardView cardViewViewAllRecents;

  /**
   * Five of the six ConstraintLayout fields have a matching subtitle TextView.
   * constraintLayoutLoadingNewDevice has none.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutContacts;

  @NonNull
  public final ConstraintLayout constraintLayoutExploreDrive;

  @NonNull
  public final ConstraintLayout constraintLayoutLoadingNewDevice;

  @NonNull
  public final ConstraintLayout constraintLayoutMusic;

  @NonNull
  public final ConstraintLayout constraintLayoutPhotos;

  @NonNull
  public final ConstraintLayout constraintLayoutVideos;

  /**
   * The seven recents fields are declared in the word order Five, Four, One, Seven, Six, Three,
   * Two rather than numeric order. Constructor parameters and the lookups in bind follow the same
   * order, so keep all three aligned when adding an entry.
   */
  @NonNull
  public final RecentlyAddedItemLayoutBinding recentsFive;

  @NonNull
  public final RecentlyAddedItemLayoutBinding recentsFour;

  @NonNull
  public final RecentlyAddedItemLayoutBinding recentsOne;

  @NonNull
  public final RecentlyAddedItemLayoutBinding recentsSeven;

  @NonNull
  public final RecentlyAddedItemLayoutBinding recentsSix;

  @NonNull
  public final RecentlyAddedItemLayoutBinding recentsThree;

  @NonNull
  public final RecentlyAddedItemLayoutBinding recentsTwo;

  @NonNull
  public final Spinner spinnerDeviceSelector;

  @NonNull
  public final TextView textViewCategoriesTitle;

  @NonNull
  public final TextView textViewContactsSubtitle;

  @NonNull
  public final TextView textViewExploreDriveSubtitle;

  @NonNull
  public final TextView textViewMusicSubtitle;

  @NonNull
  public final TextView textViewPhotosSubtitle;

  @NonNull
  public final TextView textViewRecentlyAddedTitle;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewVideosSubtitle;

  /**
   * Parameters arrive in the same order bind resolves them. Many share a type, so swapping two
   * ConstraintLayout, TextView or nested-binding arguments would still compile but bind the wrong
   * views.
   */
  private FragmentDriveFileRootBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonSearch, @NonNull CardView cardViewViewAllRecents, @NonNull ConstraintLayout constraintLayoutContacts, @NonNull ConstraintLayout constraintLayoutExploreDrive, @NonNull ConstraintLayout constraintLayoutLoadingNewDevice, @NonNull ConstraintLayout constraintLayoutMusic, @NonNull ConstraintLayout constraintLayoutPhotos, @NonNull ConstraintLayout constraintLayoutVideos, @NonNull RecentlyAddedItemLayoutBinding recentsFive, @NonNull RecentlyAddedItemLayoutBinding recentsFour, @NonNull RecentlyAddedItemLayoutBinding recentsOne, @NonNull RecentlyAddedItemLayoutBinding recentsSeven, @NonNull RecentlyAddedItemLayoutBinding recentsSix, @NonNull RecentlyAddedItemLayoutBinding recentsThree, @NonNull RecentlyAddedItemLayoutBinding recentsTwo, @NonNull Spinner spinnerDeviceSelector, @NonNull TextView textViewCategoriesTitle, @NonNull TextView textViewContactsSubtitle, @NonNull TextView textViewExploreDriveSubtitle, @NonNull TextView textViewMusicSubtitle, @NonNull TextView textViewPhotosSubtitle, @NonNull TextView textViewRecentlyAddedTitle, @NonNull TextView textViewTitle, @NonNull TextView textViewVideosSubtitle) {
    this.rootView = rootView;
    this.buttonSearch = buttonSearch;
    this.cardViewViewAllRecents = cardViewViewAllRecents;
    this.constraintLayoutContacts = constraintLayoutContacts;
    this.constraintLayoutExploreDrive = constraintLayoutExploreDrive;
    this.constraintLayoutLoadingNewDevice = constraintLayoutLoadingNewDevice;
    this.constraintLayoutMusic = constraintLayoutMusic;
    this.constraintLayoutPhotos = constraintLayoutPhotos;
    this.constraintLayoutVideos = constraintLayoutVideos;
    this.recentsFive = recentsFive;
    this.recentsFour = recentsFour;
    this.recentsOne = recentsOne;
    this.recentsSeven = recentsSeven;
    this.recentsSix = recentsSix;
    this.recentsThree = recentsThree;
    this.recentsTwo = recentsTwo;
    this.spinnerDeviceSelector = spinnerDeviceSelector;
    this.textViewCategoriesTitle = textViewCategoriesTitle;
    this.textViewContactsSubtitle = textViewContactsSubtitle;
    this.textViewExploreDriveSubtitle = textViewExploreDriveSubtitle;
    this.textViewMusicSubtitle = textViewMusicSubtitle;
    this.textViewPhotosSubtitle = textViewPhotosSubtitle;
    this.textViewRecentlyAddedTitle = textViewRecentlyAddedTitle;
    this.textViewTitle = textViewTitle;
    this.textViewVideosSubtitle = textViewVideosSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriveFileRootBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root gets no parent layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriveFileRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the parent only lends layout parameters. Attaching
    // happens through addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_drive_file_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriveFileRootBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step sets id before its lookup, so a break out of this labelled block leaves id naming
    // the view that was absent. Reaching the return means all twenty-four were found.
    missingId: {
      id = R.id.buttonSearch;
      // findChildViewById searches below rootView and returns null when no view has the ID.
      // Because the result is typed by this variable, a view of another class with the same ID
      // throws ClassCastException here instead of taking the missing-ID path.
      Button buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.cardViewViewAllRecents;
      CardView cardViewViewAllRecents = ViewBindings.findChildViewById(rootView, id);
      if (cardViewViewAllRecents == null) {
        break missingId;
      }

      id = R.id.constraintLayoutContacts;
      ConstraintLayout constraintLayoutContacts = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutContacts == null) {
        break missingId;
      }

      id = R.id.constraintLayoutExploreDrive;
      ConstraintLayout constraintLayoutExploreDrive = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutExploreDrive == null) {
        break missingId;
      }

      id = R.id.constraintLayoutLoadingNewDevice;
      ConstraintLayout constraintLayoutLoadingNewDevice = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutLoadingNewDevice == null) {
        break missingId;
      }

      id = R.id.constraintLayoutMusic;
      ConstraintLayout constraintLayoutMusic = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutMusic == null) {
        break missingId;
      }

      id = R.id.constraintLayoutPhotos;
      ConstraintLayout constraintLayoutPhotos = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutPhotos == null) {
        break missingId;
      }

      id = R.id.constraintLayoutVideos;
      ConstraintLayout constraintLayoutVideos = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutVideos == null) {
        break missingId;
      }

      // Unlike the plain lookups, this one is typed as View, because the found view is only a
      // container that is passed to the nested bind call below.
      id = R.id.recentsFive;
      View recentsFiveView = ViewBindings.findChildViewById(rootView, id);
      if (recentsFiveView == null) {
        break missingId;
      }
      // RecentlyAddedItemLayoutBinding.bind resolves the entry's own children. Anything it throws
      // passes straight out of this method, so a failure inside an entry is not reported through
      // the missingId path below.
      RecentlyAddedItemLayoutBinding binding_recentsFive = RecentlyAddedItemLayoutBinding.bind(recentsFiveView);

      id = R.id.recentsFour;
      View recentsFourView = ViewBindings.findChildViewById(rootView, id);
      if (recentsFourView == null) {
        break missingId;
      }
      RecentlyAddedItemLayoutBinding binding_recentsFour = RecentlyAddedItemLayoutBinding.bind(recentsFourView);

      id = R.id.recentsOne;
      View recentsOneView = ViewBindings.findChildViewById(rootView, id);
      if (recentsOneView == null) {
        break missingId;
      }
      RecentlyAddedItemLayoutBinding binding_recentsOne = RecentlyAddedItemLayoutBinding.bind(recentsOneView);

      // Order example: if recentsOne is present but recentsSeven is missing, recentsSeven is the
      // one reported, even when recentsTwo is also missing, because Seven is checked before Two.
      id = R.id.recentsSeven;
      View recentsSevenView = ViewBindings.findChildViewById(rootView, id);
      if (recentsSevenView == null) {
        break missingId;
      }
      RecentlyAddedItemLayoutBinding binding_recentsSeven = RecentlyAddedItemLayoutBinding.bind(recentsSevenView);

      id = R.id.recentsSix;
      View recentsSixView = ViewBindings.findChildViewById(rootView, id);
      if (recentsSixView == null) {
        break missingId;
      }
      RecentlyAddedItemLayoutBinding binding_recentsSix = RecentlyAddedItemLayoutBinding.bind(recentsSixView);

      id = R.id.recentsThree;
      View recentsThreeView = ViewBindings.findChildViewById(rootView, id);
      if (recentsThreeView == null) {
        break missingId;
      }
      RecentlyAddedItemLayoutBinding binding_recentsThree = RecentlyAddedItemLayoutBinding.bind(recentsThreeView);

      id = R.id.recentsTwo;
      View recentsTwoView = ViewBindings.findChildViewById(rootView, id);
      if (recentsTwoView == null) {
        break missingId;
      }
      // Last of the nested bindings. It is built only after the six before it have succeeded, and
      // any nested bindings already made are simply discarded when a later lookup breaks out.
      RecentlyAddedItemLayoutBinding binding_recentsTwo = RecentlyAddedItemLayoutBinding.bind(recentsTwoView);

      // Plain lookups resume here. A missing spinnerDeviceSelector is reported only once all seven
      // entries have been found and bound.
      id = R.id.spinnerDeviceSelector;
      Spinner spinnerDeviceSelector = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDeviceSelector == null) {
        break missingId;
      }

      id = R.id.textViewCategoriesTitle;
      TextView textViewCategoriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCategoriesTitle == null) {
        break missingId;
      }

      id = R.id.textViewContactsSubtitle;
      TextView textViewContactsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewContactsSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewExploreDriveSubtitle;
      TextView textViewExploreDriveSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewExploreDriveSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewMusicSubtitle;
      TextView textViewMusicSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewMusicSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewPhotosSubtitle;
      TextView textViewPhotosSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotosSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewRecentlyAddedTitle;
      TextView textViewRecentlyAddedTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewRecentlyAddedTitle == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textViewVideosSubtitle;
      TextView textViewVideosSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewVideosSubtitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here after every child has been found.
      return new FragmentDriveFileRootBinding((ConstraintLayout) rootView, buttonSearch, cardViewViewAllRecents, constraintLayoutContacts, constraintLayoutExploreDrive, constraintLayoutLoadingNewDevice, constraintLayoutMusic, constraintLayoutPhotos, constraintLayoutVideos, binding_recentsFive, binding_recentsFour, binding_recentsOne, binding_recentsSeven, binding_recentsSix, binding_recentsThree, binding_recentsTwo, spinnerDeviceSelector, textViewCategoriesTitle, textViewContactsSubtitle, textViewExploreDriveSubtitle, textViewMusicSubtitle, textViewPhotosSubtitle, textViewRecentlyAddedTitle, textViewTitle, textViewVideosSubtitle);
    }
    // getResourceName maps id back to its package:type/entry name. For example, with all earlier
    // lookups successful and textViewTitle absent, the name ends in id/textViewTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so inflate and bind callers are not forced to handle it. Only the
    // first missing view appears in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
