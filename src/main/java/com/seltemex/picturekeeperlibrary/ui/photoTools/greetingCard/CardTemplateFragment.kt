/*
 * Shows the template picker: a two-column grid whose content follows the selected occasion tab,
 * and opens the designer for the template tapped. templatesByOccasion pairs each tab title with
 * its templates, so a tab's position indexes that list directly. showTemplatesOfTab copies the
 * chosen list into templatesToDisplay, the only list the adapter reads. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.CardTemplateListItemBinding
import com.seltemex.picturekeeperlibrary.databinding.FragmentCardTemplateBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

/**
 * The first screen of the greeting card maker: the card templates of each occasion, one tab per
 * occasion. A tap opens the template in CardDesignerFragment; this screen stays beneath it, so
 * leaving the designer or the preview comes back here.
 */
class CardTemplateFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window throws
     * a NullPointerException.
     */
    private var _binding: FragmentCardTemplateBinding? = null
    private val binding get() = _binding!!

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE
    /**
     * Scoped to the activity, so this is the same MainViewModel instance the activity's other
     * screens use to add and remove screens.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /** The tabs, in order: each occasion's title and its templates. */
    private val templatesByOccasion by lazy {
        // Lazy because getString needs the fragment attached; the first read happens in
        // onCreateView.
        listOf(
            getString(R.string.card_template_tab_mothers_day) to MOTHERS_DAY_CARD_TEMPLATES,
            getString(R.string.card_template_tab_holidays) to HAPPY_HOLIDAYS_CARD_TEMPLATES
        )
    }

    /**
     * Filled in place by showTemplatesOfTab, so the adapter keeps reading one list object for the
     * fragment's whole life.
     */
    private val templatesToDisplay = ArrayList<CardTemplate>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCardTemplateBinding.inflate(inflater, container, false)

        // Back removes this screen through MainViewModel.
        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }

        val adapter = CardTemplateAdapter()
        binding.recyclerView.layoutManager = GridLayoutManager(context, 2)
        binding.recyclerView.adapter = adapter

        // Tabs are added in templatesByOccasion order, so the tab at position i shows
        // templatesByOccasion[i].
        templatesByOccasion.forEach { (title, _) ->
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(title))
        }
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTemplatesOfTab(tab.position, adapter)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Reselecting the current tab leaves the grid and its scroll position as they are.
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Adding the first tab selected it before the listener existed, so the first grid is
        // filled here; coerceAtLeast(0) turns a -1, meaning no tab selected, into the first tab.
        showTemplatesOfTab(binding.tabLayout.selectedTabPosition.coerceAtLeast(0), adapter)

        return binding.root
    }

    /**
     * Swaps the grid to the templates of the given tab, e.g. position 1 shows
     * HAPPY_HOLIDAYS_CARD_TEMPLATES; notifyDataSetChanged redraws every row because the whole list
     * changed, and the scroll goes back to the top so a new tab never opens part-way down.
     */
    private fun showTemplatesOfTab(position: Int, adapter: CardTemplateAdapter) {
        templatesToDisplay.clear()
        templatesToDisplay.addAll(templatesByOccasion[position].second)
        adapter.notifyDataSetChanged()
        binding.recyclerView.scrollToPosition(0)
    }

    /**
     * Pushes the designer on top; this screen stays beneath, and so do templatesToDisplay and the
     * selected tab.
     */
    private fun templateWasPicked(cardTemplate: CardTemplate) {
        logMessage(TAG, "User picked greeting card template with id ${cardTemplate.id}")
        mainViewModel.addFragment(CardDesignerFragment.newInstance(cardTemplate))
    }

    /**
     * Drops the binding so the view hierarchy can be freed while the fragment lives on beneath the
     * designer.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Inner, so it reads the enclosing fragment's templatesToDisplay and calls its
     * templateWasPicked.
     */
    private inner class CardTemplateAdapter : RecyclerView.Adapter<CardTemplateAdapter.TemplateViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TemplateViewHolder(CardTemplateListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
            holder.bindTemplate(templatesToDisplay[position])
        }

        override fun getItemCount() = templatesToDisplay.size

        inner class TemplateViewHolder(private val itemBinding: CardTemplateListItemBinding) :
            RecyclerView.ViewHolder(itemBinding.root) {

            fun bindTemplate(cardTemplate: CardTemplate) {
                itemBinding.imageViewThumbnail.setImageResource(cardTemplate.thumbnailDrawableId)
                // A single page card is sent as one picture, any other is folded with inside pages.
                itemBinding.imageViewTemplateType.setImageResource(
                    if (cardTemplate.isSinglePageTemplate) R.drawable.ic_card_template_single_page
                    else R.drawable.ic_card_template_folded
                )
                // The click captures this row's template, so binding a recycled row replaces the
                // listener with one for its new template.
                itemBinding.root.setOnClickListener { templateWasPicked(cardTemplate) }
            }
        }
    }
}
