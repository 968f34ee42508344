/*
 * Resolves a slash-separated path from the drive root one segment at a time, creating missing
 * folders and the final entry when createIfNotExists is true and returning null otherwise.
 */
package com.seltemex.picturekeeperlibrary.drive

import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.TAG

fun PKC_FileSystem.getFileAtPath(path: String, createIfNotExists: Boolean): PKC_USBAsset? {
	LogTools.logMessage(this.TAG, "Getting files at path $path")

	val splitPath = path.split("/").toMutableList()
	// A last segment containing a dot is created as a file, any other as a folder:
	// "Data/PKCONNECT.DAT" yields a file, "Backups/Album" a folder.
	val isDirectory = !splitPath.last().contains(".")

	var currentDirectory = PKC_Drive.instance.rootDirectory

	if (currentDirectory == null)
		return null

	while (splitPath.size > 0) {
		val subDirectory = currentDirectory?.findFile(splitPath.first())

		// At the final segment, an existing entry is returned as is, whether it is a file or a
		// folder.
		if (splitPath.size == 1) {
			//If there is a directory, return it
			//Else create it if necessary and return the new one
			return if (subDirectory == null && isDirectory) {
				if (createIfNotExists)
					currentDirectory!!.createDirectory(splitPath.first())
				else null
			} else if (subDirectory == null && !isDirectory) {
				if (createIfNotExists)
					currentDirectory!!.createFile(splitPath.first())
				else null
			} else subDirectory
		} else if (subDirectory == null) {
			// Without createIfNotExists, a missing folder in the middle ends the walk with null.
			if (createIfNotExists) {
				currentDirectory = currentDirectory!!.createDirectory(splitPath.first())
			} else return null
		} else currentDirectory = subDirectory

		splitPath.removeAt(0)
	}

	return null
}
