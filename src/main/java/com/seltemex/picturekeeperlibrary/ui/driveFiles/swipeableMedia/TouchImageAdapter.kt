/*
 * Builds each page on demand from its SwipeableAsset and uses the page view itself as the pager's
 * key object, so isViewFromObject is an identity check. Photo pages load their image at once
 * through Glide. Video pages are inflated empty, and the listener is told only when such a
 * ConstraintLayout page becomes primary, receiving that page's asset and layout.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ortiz.touchview.TouchImageView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.SwipeableVideoViewPagerItemBinding
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * The pages of the full-screen viewer: a zoomable TouchImageView for a photo, a
 * swipeable_video_view_pager_item (a ConstraintLayout holding the PlayerView) for a video. Each
 * page is tagged with its position, which is how SwipeableMediaFragment finds it again. The player
 * of the first video shown is built by the fragment when the pager reports that page as primary.
 */
class TouchImageAdapter(
    private val swipeableAssets: List<SwipeableAsset>,
    private val onPrimaryItemSetListener: (SwipeableAsset, ConstraintLayout) -> Unit
) : PagerAdapter() {

    override fun getCount() = swipeableAssets.size

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val swipeableAsset = swipeableAssets[position]
        val page: View = if (swipeableAsset.isVideo) {
            SwipeableVideoViewPagerItemBinding.inflate(LayoutInflater.from(container.context), container, false).root
        } else {
            // Loaded without a disk cache; a failed load shows the error placeholder.
            TouchImageView(container.context).also { touchImageView ->
                GlideApp.with(container.context)
                    .load(swipeableAsset.uriString)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.placeholder_error_icon)
                    .into(touchImageView)
            }
        }
        page.tag = position
        // Every page fills the pager in both directions.
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // ViewPager calls this repeatedly, not only when the page changes, so the listener can run
        // several times for the same page.
        super.setPrimaryItem(container, position, `object`)
        // Only video pages are ConstraintLayouts; a TouchImageView page never reaches the
        // listener.
        if (`object` is ConstraintLayout) {
            onPrimaryItemSetListener(swipeableAssets[position], `object`)
        }
    }
}
