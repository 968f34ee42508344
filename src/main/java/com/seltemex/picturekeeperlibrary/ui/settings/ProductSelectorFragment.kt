/*
 * Lets the user say which of two drive models they own; isAnyPkModule() decides which product
 * family's two models, names and images appear. onCreateView restores the saved choice from prefs,
 * wires the listeners, and reshapes text and images for the family. Tapping a card only changes
 * userSelectedProduct and the visible selection through topProductWasSelected or
 * bottomProductWasSelected. Nothing reaches prefs until confirm is pressed, which also sets the
 * manual-backup flag and leaves the screen in a way that depends on the host activity.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentProductSelectorBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.deviceDefaultsToSsdDirectBackupMode
import com.seltemex.picturekeeperlibrary.utils.isAnyPkModule
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.isPictureKeeperConnect
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

class ProductSelectorFragment : BaseFragment() {

    private var _binding: FragmentProductSelectorBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity; here it is used only by the back button, to remove this
     * fragment.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Pending choice, first assigned in onCreateView before any listener can fire, and written to
     * prefs only on confirm.
     */
    private lateinit var userSelectedProduct: Prefs.UserSelectedProduct

    /**
     * GONE, so the bottom navigation stays hidden while this screen is open.
     */
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentProductSelectorBinding.inflate(inflater, container, false)

        userSelectedProduct = prefs.userSelectedProduct
        // The saved value is mapped to a card position, and the card handler re-derives the value
        // from the current family, so a saved UB_SSD shown under a PK module becomes PKC. With
        // nothing saved, confirm stays hidden until a card is tapped.
        when (userSelectedProduct) {
            Prefs.UserSelectedProduct.PKC, Prefs.UserSelectedProduct.UB_SSD -> topProductWasSelected()
            Prefs.UserSelectedProduct.PK_PRO_SSD, Prefs.UserSelectedProduct.UB_4_IN_1 -> bottomProductWasSelected()
            Prefs.UserSelectedProduct.NONE_SELECTED -> binding.buttonConfirmSelection.visibility = View.GONE
        }
        binding.constraintLayoutTopSelection.setOnClickListener { topProductWasSelected() }
        binding.constraintLayoutBottomSelection.setOnClickListener { bottomProductWasSelected() }

        binding.linearLayoutShopProducts.setOnClickListener {
            // The shop link picks its URL from isPictureKeeperConnect(), a separate check from the
            // isAnyPkModule() family test used elsewhere.
            requireActivity().openWebPage(
                if (isPictureKeeperConnect()) {
                    "https://shop-one.example/collections/shop-all"
                } else {
                    "https://shop-two.example/collections/frontpage"
                }
            )
        }
        binding.buttonConfirmSelection.setOnClickListener {
            prefs.userSelectedProduct = userSelectedProduct
            // Confirming a product is what marks the user as logged in.
            prefs.userLoggedIn = true
            logMessage(TAG, "User selected product: ${userSelectedProduct.name}")

            // Manual backup only for the SSD products, and only when the device doesn't default to SSD direct backup mode
            val manualBackup = (!deviceDefaultsToSsdDirectBackupMode && (userSelectedProduct == Prefs.UserSelectedProduct.PK_PRO_SSD || userSelectedProduct == Prefs.UserSelectedProduct.UB_SSD))
            App.isManualBackup = manualBackup
            // Keeps the in-memory App flag and the persisted preference equal.
            prefs.performBackupsManually = App.isManualBackup

            // During onboarding this moves on to the main activity. From settings it selects the
            // first bottom tab, recreates MainActivity so the new product takes effect, then
            // resets drive state with false.
            if (activity is IntroActivity) {
                (activity as IntroActivity).navigateToMainActivity()
            } else {
                (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
                (requireActivity() as MainActivity).recreate()
                PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity, false)
            }
        }
        // Outside IntroActivity, the back button removes this fragment through the shared view
        // model.
        if (activity is IntroActivity) binding.buttonBack.visibility = View.GONE
        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }

        binding.textViewTopInstructions.text = "Please select your $shortDriveName drive from the options below:"
        binding.textViewTopSelectionDriveName.text = if (isAnyPkModule()) "Picture Keeper Connect" else "Ultimate Backup SSD"
        binding.textViewBottomSelectionDriveName.text = if (isAnyPkModule()) "Picture Keeper Pro SSD" else "Ultimate Backup 4-in-1"
        binding.textViewShowNow.text = "Shop $shortDriveName products now"
        binding.imageViewTopSelection.setImageResource(if (isAnyPkModule()) R.drawable.product_pkc_4in1 else R.drawable.product_ub_ssd)
        binding.imageViewBottomSelection.setImageResource(if (isAnyPkModule()) R.drawable.product_pk_pro_ssd else R.drawable.product_ub_4in1)

        // Each card's image is resized per family by cloning its layout's constraints, editing
        // them and reapplying them. The square product gets 130dp wide at 1:1 with an 18dp top
        // margin. The wide one gets 145dp at 571:365, about 92.7dp tall (145×365/571), with a 28dp
        // margin.
        ConstraintSet().also {
            it.clone(binding.constraintLayoutTopSelection)
            it.constrainWidth(binding.imageViewTopSelection.id, dpToPx(if (isAnyPkModule()) 130F else 145F, requireActivity()))
            it.setDimensionRatio(binding.imageViewTopSelection.id, if (isAnyPkModule()) "1:1" else "571:365")
            it.setMargin(binding.imageViewTopSelection.id, ConstraintSet.TOP, dpToPx(if (isAnyPkModule()) 18F else 28F, requireActivity()))
            it.applyTo(binding.constraintLayoutTopSelection)
        }
        // Mirror of the top card, because the square product sits at the bottom in the UB family
        // and the wide one sits at the top.
        ConstraintSet().also {
            it.clone(binding.constraintLayoutBottomSelection)
            it.constrainWidth(binding.imageViewBottomSelection.id, dpToPx(if (isAnyPkModule()) 145F else 130F, requireActivity()))
            it.setDimensionRatio(binding.imageViewBottomSelection.id, if (isAnyPkModule()) "571:365" else "1:1")
            it.setMargin(binding.imageViewBottomSelection.id, ConstraintSet.TOP, dpToPx(if (isAnyPkModule()) 28F else 18F, requireActivity()))
            it.applyTo(binding.constraintLayoutBottomSelection)
        }

        // The top card shows its style note only for the PK family, and the bottom card shows its
        // colour note only for the UB family.
        binding.textViewTopSelectionStyleMayVary.visibility = if (isAnyPkModule()) View.VISIBLE else View.GONE
        binding.textViewBottomSelectionColorMayVary.visibility = if (isAnyUbModule()) View.VISIBLE else View.GONE

        return binding.root
    }

    /**
     * Top card choice: PKC for the PK family, UB_SSD otherwise. Each radio button is set
     * explicitly, and jumpDrawablesToCurrentState skips the check animation so a restored choice
     * appears already selected. The two card borders are swapped to match.
     */
    private fun topProductWasSelected() {
        userSelectedProduct = if (isAnyPkModule()) Prefs.UserSelectedProduct.PKC else Prefs.UserSelectedProduct.UB_SSD
        binding.buttonConfirmSelection.visibility = View.VISIBLE
        binding.radioButtonBottomSelection.isChecked = false
        binding.radioButtonBottomSelection.jumpDrawablesToCurrentState()
        binding.radioButtonTopSelection.isChecked = true
        binding.radioButtonTopSelection.jumpDrawablesToCurrentState()
        binding.constraintLayoutTopSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_selected_border)
        binding.constraintLayoutBottomSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)
    }

    /**
     * Bottom card choice: PK_PRO_SSD or UB_4_IN_1, applied with the same steps as
     * topProductWasSelected but with the radio and border states reversed.
     */
    private fun bottomProductWasSelected() {
        userSelectedProduct = if (isAnyPkModule()) Prefs.UserSelectedProduct.PK_PRO_SSD else Prefs.UserSelectedProduct.UB_4_IN_1
        binding.buttonConfirmSelection.visibility = View.VISIBLE
        binding.radioButtonTopSelection.isChecked = false
        binding.radioButtonTopSelection.jumpDrawablesToCurrentState()
        binding.radioButtonBottomSelection.isChecked = true
        binding.radioButtonBottomSelection.jumpDrawablesToCurrentState()
        binding.constraintLayoutTopSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)
        binding.constraintLayoutBottomSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_selected_border)
    }

}
