/*
 * Shows the pictures and videos under a file path passed in the intent as swipeable pages,
 * starting at the index passed in the intent, and closes itself when the drive is gone. onCreate
 * checks the path with PKC_FileSystem and builds a PhotoPagerAdapter on the CustomViewPager. It
 * then adds a page listener that pauses the video of the page being dragged away from and plays
 * the video of the page that becomes selected. currentIndex is the state shared by that listener
 * and the Previous and Next buttons. The activity registers with PKC_Drive in onCreate and
 * onResume and unregisters in onPause, so it gets usbWasDisconnected while registered.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKCDriveInterface
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.getFileAtPath
import com.seltemex.picturekeeperlibrary.main.BaseActivity
import com.seltemex.picturekeeperlibrary.utils.CustomViewPager
import com.seltemex.picturekeeperlibrary.utils.Tools

class PhotoSliderActivity : BaseActivity(), PKCDriveInterface {

    private lateinit var pagerAdapter: PhotoPagerAdapter

    /**
     * Index of the page on screen: set from the intent, updated by onPageSelected, and read by the
     * drag handler and the Previous and Next buttons.
     */
    var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_slider)

        // Show the photo navigation buttons only on Chrome OS
        findViewById<LinearLayout>(R.id.linearLayoutPhotoNavigation).apply {
            visibility = if (Tools.isChromeOS()) View.VISIBLE else View.GONE
        }

        currentIndex = intent.getIntExtra("scrollToIndex", 0)
        val filepath = intent.getStringExtra("filepath") ?: ""
        if (filepath == "filepath") {
            finish()
        }
        // A path that does not resolve to a file ends the activity, and the return skips building
        // the pager.
        if (PKC_FileSystem.fileSystem.getFileAtPath(filepath, false) == null) { // Invalid filepath
            finish()
            return
        }
        currentIndex = intent.getIntExtra("scrollToIndex", 0)

        pagerAdapter = PhotoPagerAdapter(filepath, supportFragmentManager)
        findViewById<CustomViewPager>(R.id.viewPager).apply {
            adapter = pagerAdapter
        }

        findViewById<CustomViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                // The listener pauses the video when a drag starts, before onPageSelected runs, so
                // currentIndex still names the page being left. The as? cast skips any item that
                // is not a PhotoFragment.
                if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    (findViewById<CustomViewPager>(R.id.viewPager).adapter
                            ?.instantiateItem(findViewById<CustomViewPager>(R.id.viewPager), currentIndex) as? PhotoFragment)?.pauseVideo()
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // currentIndex is stored before the button checks below use it. With 5 pages,
                // position 0 hides Previous, position 4 hides Next, and position 2 shows both.
                currentIndex = position
                (findViewById<CustomViewPager>(R.id.viewPager).adapter?.instantiateItem(findViewById<CustomViewPager>(R.id.viewPager), position) as? PhotoFragment)?.playVideo()
                findViewById<Button>(R.id.buttonPhotoNavigationPrevious).apply {
                    visibility = if (currentIndex == 0) View.INVISIBLE else View.VISIBLE
                }
                findViewById<Button>(R.id.buttonPhotoNavigationNext).apply {
                    visibility = if (currentIndex == pagerAdapter.count - 1) View.INVISIBLE else View.VISIBLE
                }
            }

        })


        // The jump has no animation. The starting page's video is started explicitly on the next
        // line, because the listener only reports a change of page.
        findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(currentIndex, false)
        (findViewById<CustomViewPager>(R.id.viewPager).adapter?.instantiateItem(findViewById<CustomViewPager>(R.id.viewPager), currentIndex) as? PhotoFragment)?.playVideo()

        // Add as an PKCDrive Interface to keep an eye on the USB remaining connected
        PKC_Drive.instance.addInterface(this)

        findViewById<Button>(R.id.buttonPhotoNavigationDone).setOnClickListener {
            this.finish()
        }
        findViewById<Button>(R.id.buttonPhotoNavigationPrevious).setOnClickListener {
            // ViewPager clamps the target index to the page range, so stepping past either end
            // stays on the end page.
            findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(currentIndex-1, true)
        }
        findViewById<Button>(R.id.buttonPhotoNavigationNext).setOnClickListener {
            findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(currentIndex+1, true)
        }

    }

    override fun onResume() {
        super.onResume()
        // Add as an PKCDrive Interface to keep an eye on the USB remaining connected
        PKC_Drive.instance.addInterface(this)

        // A disconnect while paused gives no callback, so the connection is checked again here.
        if (!PKC_Drive.instance.isDriveConnected) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Remove this activity as an PKCDrive Interface
        PKC_Drive.instance.removeInterface(this)
    }


    /**
     * PKC_Drive calls this when the USB drive goes away, and the slider closes.
     */
    override fun usbWasDisconnected() {
        finish()
    }

}
