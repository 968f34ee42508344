/*
 * Shows the list of photo tools and walks the user from a tapped tool to the screen that uses it.
 * Each click listener first stores the chosen tool in photoToolOperation. Every tool except the
 * greeting card maker then asks for media permissions, and the info dialog appears only if every
 * requested permission is granted. The greeting card maker opens the info dialog straight away.
 * The dialog's Get Started button either pushes the card template screen through the shared
 * MainViewModel, or posts the operation as a fragment result and then pushes the album picker.
 * Back press switches the main activity to its first tab.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoToolsListBinding
import com.seltemex.picturekeeperlibrary.databinding.PhotoToolInfoAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.CardTemplateFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumFragment
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_PHOTO_TOOLS_PHOTO_PICKER
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.setMargins

class PhotoToolsListFragment : BaseFragment() {

    private var _binding: FragmentPhotoToolsListBinding? = null
    /**
     * Valid only after onCreateView has inflated _binding; any access before that throws a
     * NullPointerException from the !! operator.
     */
    private val binding get() = _binding!!

    /**
     * Shared state between the click listeners, the permission callback and the dialog. It must be
     * set before requestStoragePermission or showPhotoToolInfoAlertDialog runs, because reading a
     * lateinit before assignment throws.
     */
    private lateinit var photoToolOperation: PhotoToolOperation

    /**
     * Scoped to the activity, so this is the same MainViewModel instance the activity and its
     * other fragments get; here it is only used to push the next fragment.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPhotoToolsListBinding.inflate(inflater, container, false)

        // Only the first tool row gets this 24dp top margin, converted to pixels for the current
        // display.
        binding.photoToolsLayout.constraintLayoutMagicErase.setMargins(0, dpToPx(24f, requireActivity()), 0, 0)

        //Magic Erase
        binding.photoToolsLayout.constraintLayoutMagicErase.setOnClickListener {
            // Every tool follows this same pattern: record the operation first, then request
            // permissions. The permission result carries no tool identity, so the callback relies
            // on this field.
            photoToolOperation = PhotoToolOperation.MAGIC_ERASE
            requestStoragePermission()
        }

        //Greeting Card Maker
        binding.photoToolsLayout.constraintLayoutGreetingCardMaker.setOnClickListener {
            photoToolOperation = PhotoToolOperation.GREETING_CARD_MAKER
            // No permission request here, so the greeting card dialog opens even if media access
            // was never granted.
            showPhotoToolInfoAlertDialog()
        }

        //Retouch
        binding.photoToolsLayout.constraintLayoutRetouch.setOnClickListener {
            photoToolOperation = PhotoToolOperation.RETOUCH
            requestStoragePermission()
        }

        //Colorize
        binding.photoToolsLayout.constraintLayoutColorize.setOnClickListener {
            photoToolOperation = PhotoToolOperation.COLORIZE
            requestStoragePermission()
        }

        //Renaissance Style
        binding.photoToolsLayout.constraintLayoutRenaissance.setOnClickListener {
            photoToolOperation = PhotoToolOperation.RENAISSANCE
            requestStoragePermission()
        }

        //Caricature Style
        binding.photoToolsLayout.constraintLayoutCaricature.setOnClickListener {
            photoToolOperation = PhotoToolOperation.CARICATURE
            requestStoragePermission()
        }

        //Cartoon Style
        binding.photoToolsLayout.constraintLayoutCartoon.setOnClickListener {
            photoToolOperation = PhotoToolOperation.CARTOON
            requestStoragePermission()
        }

        //Photo Editor
        binding.photoToolsLayout.constraintLayoutPhotoEditor.setOnClickListener {
            photoToolOperation = PhotoToolOperation.PHOTO_EDITOR
            requestStoragePermission()
        }


        //Back press returns to the first bottom navigation tab
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Registered with viewLifecycleOwner, so it is removed when this view is
                // destroyed. Because it is created enabled, it consumes back presses instead of
                // letting the default back handling run.
                override fun handleOnBackPressed() {
                    (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
                }
            })

        return binding.root
    }

    /**
     * Builds the permission set from the API level. On 33 and above it asks for READ_MEDIA_IMAGES
     * plus ACCESS_MEDIA_LOCATION. From 29 to 32 it asks for WRITE_EXTERNAL_STORAGE plus
     * ACCESS_MEDIA_LOCATION. Below 29 it asks for WRITE_EXTERNAL_STORAGE alone. For example, a
     * device on API 30 takes the middle branch and requests two permissions.
     */
    private fun requestStoragePermission() {
        val permissions = arrayListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION) //get exif gps data
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES) //read existing media
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION) //get exif gps data
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // Uses the fragment's own request, so the answer comes back through this fragment's
        // onRequestPermissionsResult with the same request code.
        requestPermissions(permissions.toTypedArray(), REQUEST_CODE_PHOTO_TOOLS_PHOTO_PICKER)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Empty arrays mean the request was interrupted; in that case it returns without showing
        // the dialog.
        if (grantResults.size==0) return
        if (permissions.size==0) return

        // All-or-nothing check: a single denial aborts. For example, if READ_MEDIA_IMAGES is
        // granted but ACCESS_MEDIA_LOCATION is denied, no dialog appears.
        for (permissionResult in grantResults) {
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                //Permission denied, nothing to do
                return
            }
        }

        // Only the photo picker code is expected here; any other request code reaching this
        // fragment throws.
        when (requestCode) {
            REQUEST_CODE_PHOTO_TOOLS_PHOTO_PICKER -> {
                showPhotoToolInfoAlertDialog()
            }
            else -> throw RuntimeException("Invalid requestCode")
        }
    }

    private fun showPhotoToolInfoAlertDialog() {
        // Closes whatever dialog alertDialog currently holds before a new one replaces it at the
        // end of this method, so repeated taps do not stack dialogs.
        alertDialog?.dismiss()
        val alertDialogBinding = PhotoToolInfoAlertDialogLayoutBinding.inflate(LayoutInflater.from(requireActivity()))

        // Picks the icon, title and message for the tool stored in photoToolOperation; each enum
        // constant the click listeners assign has a branch here.
        when (photoToolOperation) {
            PhotoToolOperation.RENAISSANCE -> {
                alertDialogBinding.imageView.setImageResource(R.drawable.ic_renaissance)
                alertDialogBinding.textViewTitle.text = "Renaissance Style"
                alertDialogBinding.textViewMessage.text = "Choose a photo turn into a Renaissance painting. For best results, choose a simple photo with a single subject."
            }

            PhotoToolOperation.CARICATURE -> {
                alertDialogBinding.imageView.setImageResource(R.drawable.ic_caricature_woman)
                alertDialogBinding.textViewTitle.text = "Caricature Style"
                alertDialogBinding.textViewMessage.text = "Choose a photo turn into caricature art. For best results, choose a simple photo with a single subject."
            }

            PhotoToolOperation.CARTOON -> {
                alertDialogBinding.imageView.setImageResource(R.drawable.ic_cartoon)
                alertDialogBinding.textViewTitle.text = "Cartoon Style"
                alertDialogBinding.textViewMessage.text = "Choose a photo turn into a cartoon. For best results, choose a simple photo with a single subject."
            }

            PhotoToolOperation.COLORIZE -> {
                alertDialogBinding.imageView.setImageResource(R.drawable.ic_colorize_portrait)
                alertDialogBinding.textViewTitle.text = "Colorize"
                alertDialogBinding.textViewMessage.text = "Choose a black-and-white photo to colorize."
            }

            PhotoToolOperation.GREETING_CARD_MAKER -> {
                alertDialogBinding.imageView.setImageResource(R.drawable.ic_greeting_card_maker)
                alertDialogBinding.textViewTitle.text = "Holiday Card Maker"
                alertDialogBinding.textViewMessage.text = "Create a greeting card by choosing a template and then adding custom images and text. Easily share the finished product with friends and family."
                // Only the greeting card branch relabels the button; the other tools keep whatever
                // text the dialog layout defines.
                alertDialogBinding.buttonGetStarted.text = "Get Started"
            }

            PhotoToolOperation.RETOUCH -> {
                alertDialogBinding.imageView.setImageResource(R.drawable.ic_retouch)
                alertDialogBinding.textViewTitle.text = "Retouch"
                alertDialogBinding.textViewMessage.text = "Effectively reduces blur and minor skin imperfections. Choose a photo to get started."
            }

            PhotoToolOperation.MAGIC_ERASE -> {
                alertDialogBinding.imageView.setImageResource(R.drawable.ic_magic_erase_final)
                alertDialogBinding.textViewTitle.text = "Magic Erase"
                alertDialogBinding.textViewMessage.text = "Remove unwanted elements by simply brushing over them. Choose a photo to get started."
            }

            PhotoToolOperation.PHOTO_EDITOR -> {
                alertDialogBinding.imageView.setImageResource(R.drawable.ic_photo_editor)
                alertDialogBinding.textViewTitle.text = "Photo Editor"
                alertDialogBinding.textViewMessage.text = "Edit your photo in various ways. Choose a photo to get started."
            }
        }

        alertDialogBinding.buttonGetStarted.setOnClickListener {
            alertDialog?.dismiss()

            // The greeting card path goes straight to the template screen and posts no fragment
            // result.
            if (photoToolOperation == PhotoToolOperation.GREETING_CARD_MAKER) {
                //Special operation for Greeting Card Maker
                mainViewModel.addFragment(CardTemplateFragment())
            } else {
                // The result is posted before the picker is added. A listener registered later for
                // this key in the same FragmentManager still receives it, because the
                // FragmentManager keeps the latest result per key until a listener consumes it.
                // The enum travels in the bundle as a Serializable.
                setFragmentResult("dateForPhotoPickerAlbumFragment", bundleOf(
                    "photoToolOperation" to photoToolOperation
                ))

                mainViewModel.addFragment(PhotoPickerAlbumFragment())
            }
        }

        // Cancel only dismisses the dialog; photoToolOperation keeps its value until the next tap
        // overwrites it.
        alertDialogBinding.buttonCancel.setOnClickListener {
            alertDialog?.dismiss()
        }

        //Create AlertDialog with custom layout
        val alertDialogBuilder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide)
        alertDialogBuilder.setView(alertDialogBinding.getRoot()) //show photo_tool_info_alert_dialog_layout.xml
        alertDialog = alertDialogBuilder.create()
        // The full-width adjustment is applied after create() and before show(), on the dialog
        // that this method just stored in alertDialog.
        alertDialog!!.setAlertDialogWidthToFull(requireActivity())
        alertDialog!!.show()
    }

}
