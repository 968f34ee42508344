/*
 * Feeds a ViewPager one PhotoFragment per file in a directory. The directory is resolved once from
 * its path, and the page count equals its file count, or zero when it can't be resolved. Each
 * page's fragment gets that file's path and its position.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.getFileAtPath
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset

class PhotoPagerAdapter(directoryPath: String, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    private val currentDirectory : PKC_USBAsset?
    init {
        currentDirectory = getFileAtPath(PKC_FileSystem.fileSystem, directoryPath,false)
    }
    override fun getCount(): Int {
       return currentDirectory?.listFiles()?.count() ?: 0
    }

    override fun getItem(position: Int): Fragment {
        val filePath = currentDirectory!!.listFiles()[position].filePath
        return PhotoFragment.newInstance(filePath,position)
    }
}
