/*
 * Opens the first USB mass-storage device that libaums reports, mounts its first partition, and
 * makes that partition's root the drive's root directory. hasDrivePermissions asks UsbManager
 * about the device PKC_Drive already holds. Once permission is granted, permissionsGranted calls
 * setupDirectories. setupDirectoriesTask fills currentFs, volumeName and chunkSize and records the
 * drive's size and free space. Until it has run, the space getters return 0 and the name is empty.
 */
package com.seltemex.picturekeeperlibrary.drive;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect;
import com.seltemex.picturekeeperlibrary.utils.LogTools;
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData;
import com.seltemex.picturekeeperlibrary.utils.Tools;

public class PKC_OTG_FileSystem extends PKC_FileSystem {

    public static final String TAG = "PKC_OTG_FileSystem";

    /**
     * Stays null until setupDirectoriesTask mounts a partition, and the space getters report 0
     * while it is null.
     */
    private FileSystem currentFs;
    private UsbMassStorageDevice usbMassStorageDevice;
    private String volumeName = "";
    private int chunkSize = 0;

    @Override
    public boolean hasDrivePermissions(Activity activity) {
        LogTools.Companion.logMessage(TAG, "Checking USB (OTG) drive permission");
        boolean hasPermission = false;
        // Any exception, or a null device in PKC_Drive, leaves the answer false rather than
        // failing the permission check.
        try {
            UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
            UsbDevice deviceFound = PKC_Drive.Companion.getInstance().getDevice();
            if (deviceFound != null && usbManager.hasPermission(deviceFound)) {
                hasPermission = true;
            }
        } catch (Exception ex) {
        }
        return hasPermission ;
    }

    @Override
    public void permissionsGranted() {

        LogTools.Companion.logMessage(TAG, "OTG Permissions granted");
        setupDirectories();
    }

    @Override
    protected boolean setupDirectoriesTask() {

        try {
            // Indexing [0] throws when no mass-storage device is attached, which is caught below
            // and turned into false; init must run before getPartitions can be read.
            usbMassStorageDevice = UsbMassStorageDevice.getMassStorageDevices(PictureKeeperConnect.Companion.getMContext())[0];
            usbMassStorageDevice.init();
            Partition partition = usbMassStorageDevice.getPartitions().get(0);
            currentFs = partition.getFileSystem();
            volumeName = currentFs.getVolumeLabel();
            chunkSize = currentFs.getChunkSize();
            PKC_USBAsset asset = new PKC_USBAsset(currentFs.getRootDirectory(), null);
            PKC_Drive.Companion.getInstance().setRootDirectory(asset);
            // getTotalSpace and getFreeSpace give real values here because currentFs was assigned
            // just above.
            PhoneHomeData.getInstance().setFloatValue("drive_size", Tools.bytesToGB(getTotalSpace()));
            PictureKeeperConnect.Companion.getPrefs().setLastRecordedDriveSize(getTotalSpace());
            PictureKeeperConnect.Companion.getPrefs().setLastRecordedDriveFreeSpace(getFreeSpace());

        } catch (Exception e) {
            LogTools.Companion.logMessage(TAG, e.getMessage());
            e.printStackTrace();
            // False reports failure, but any fields assigned before the exception keep their new
            // values.
            return false;
        }
        return true;
    }

    /**
     * returns free space left on drive
     *
     * @return free space left on drive
     */
    @Override
    public long getFreeSpace() {
        if (currentFs == null) return 0;
        try {
            return currentFs.getFreeSpace();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns total space on drive
     *
     * @return total space on drive
     */
    @Override
    public long getTotalSpace() {
        if (currentFs == null) return 0;
        return currentFs.getCapacity();
    }

    @Override
    public String getVolumeName() {
        return volumeName;
    }

    public FileSystem getCurrentFs() { return currentFs; }

    @Override
    public int getChunkSize() { return chunkSize; }

}
