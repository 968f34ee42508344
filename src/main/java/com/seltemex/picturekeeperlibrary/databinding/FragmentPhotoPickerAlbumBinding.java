/*
 * Holds typed references to the views of the fragment_photo_picker_album layout, a screen with a
 * tab bar, a pager, and two parallel list areas, each with its own empty-state text. The inflate
 * overloads build the tree and delegate to bind. bind finds all twelve required children by ID,
 * casts the root to ConstraintLayout, and passes everything to the private constructor. If any ID
 * is not found, bind throws an exception naming the first one that failed, and no instance is
 * created.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentPhotoPickerAlbumBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind obtains it by casting, so the layout's root must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final FrameLayout frameLayoutDrive;

  @NonNull
  public final FrameLayout frameLayoutPhone;

  @NonNull
  public final RecyclerView recyclerViewDrive;

  @NonNull
  public final RecyclerView recyclerViewPhone;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView textViewDriveEmptyView;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewPhoneEmptyView;

  /**
   * toolbar and topDivider are bound as plain View, so widget-specific methods need a cast by the
   * caller.
   */
  @NonNull
  public final View toolbar;

  @NonNull
  public final View topDivider;

  /**
   * This is the androidx.viewpager ViewPager, not ViewPager2, so it takes a PagerAdapter rather
   * than a RecyclerView adapter.
   */
  @NonNull
  public final ViewPager viewPager;

  /**
   * Private so that every instance passes through bind's null checks first.
   */
  private FragmentPhotoPickerAlbumBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull FrameLayout frameLayoutDrive,
      @NonNull FrameLayout frameLayoutPhone, @NonNull RecyclerView recyclerViewDrive,
      @NonNull RecyclerView recyclerViewPhone, @NonNull TabLayout tabLayout,
      @NonNull TextView textViewDriveEmptyView, @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewPhoneEmptyView, @NonNull View toolbar, @NonNull View topDivider,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.frameLayoutDrive = frameLayoutDrive;
    this.frameLayoutPhone = frameLayoutPhone;
    this.recyclerViewDrive = recyclerViewDrive;
    this.recyclerViewPhone = recyclerViewPhone;
    this.tabLayout = tabLayout;
    this.textViewDriveEmptyView = textViewDriveEmptyView;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewPhoneEmptyView = textViewPhoneEmptyView;
    this.toolbar = toolbar;
    this.topDivider = topDivider;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoPickerAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not resolved against any container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoPickerAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root instead of parent. Attaching,
    // if asked for, happens separately on the next lines.
    View root = inflater.inflate(R.layout.fragment_photo_picker_album, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in a fixed order, and id is overwritten before each one. This is how the
   * exception message knows which view was absent.
   */
  @NonNull
  public static FragmentPhotoPickerAlbumBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be named in the exception.
    int id;
    // A break anywhere inside skips the return and lands on the exception code below with id set
    // to the failing ID.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.frameLayout_drive;
      FrameLayout frameLayoutDrive = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutDrive == null) {
        break missingId;
      }

      id = R.id.frameLayout_phone;
      FrameLayout frameLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutPhone == null) {
        break missingId;
      }

      id = R.id.recyclerView_drive;
      RecyclerView recyclerViewDrive = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDrive == null) {
        break missingId;
      }

      id = R.id.recyclerView_phone;
      RecyclerView recyclerViewPhone = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPhone == null) {
        break missingId;
      }

      // Example: with both frame layouts and both recycler views present but no tabLayout, the
      // first five lookups pass, id becomes R.id.tabLayout, and the message reports id/tabLayout.
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textView_drive_empty_view;
      TextView textViewDriveEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (textViewDriveEmptyView == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textView_phone_empty_view;
      TextView textViewPhoneEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhoneEmptyView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeeded. The cast fails with ClassCastException if
      // the root is not a ConstraintLayout.
      return new FragmentPhotoPickerAlbumBinding((ConstraintLayout) rootView, buttonBack,
          frameLayoutDrive, frameLayoutPhone, recyclerViewDrive, recyclerViewPhone, tabLayout,
          textViewDriveEmptyView, textViewPageTitle, textViewPhoneEmptyView, toolbar, topDivider,
          viewPager);
    }
    // Turns the numeric ID into its full resource name, in the form package:id/entry, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
