/*
 * Describes a phone file for the backup and carries the Select Files tree between components as a
 * Parcel. writeToParcel writes depth first, each entry led by a directory flag and its name; a
 * folder then adds only its child count and its children, while a file adds all its fields.
 * readFromParcel reads in exactly the same order and rebuilds the links to parents as it goes.
 */
package com.seltemex.picturekeeperlibrary.assets;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file on the phone (or one the app made) that a backup copies. relativeOrFullPath is the path
 * the phone reports for it: relative to its storage volume from Android 10 on, absolute before;
 * for a file the app made for the drive it is the path the copy takes on the drive.
 * A folder of the Select Files tree ({@link DirectoryPhoneAsset}) is parcelled with all its
 * children.
 */
public class PhoneAsset extends PKAsset implements Parcelable {

    protected String relativeOrFullPath;
    /**
     * Null when the nine-argument constructor is used, which makes getRelativePathWithVolume
     * return the bare path.
     */
    protected String volumeName;
    /**
     * Set by DirectoryPhoneAsset's init or by readFromParcel; null otherwise.
     */
    protected PKAsset parentAsset;
    private boolean assetAlreadyBackedUp;

    public PhoneAsset(Uri uri, String relativeOrFullPath, String assetName, String albumName, PKAssetType assetType,
                      long fileSize, boolean isDirectory, long creationTimestamp, long modificationTimestamp,
                      String volumeName) {
        super(uri, assetName, albumName, assetType, fileSize, isDirectory, creationTimestamp, modificationTimestamp);
        this.relativeOrFullPath = relativeOrFullPath;
        this.volumeName = volumeName;
    }

    public PhoneAsset(Uri uri, String relativeOrFullPath, String assetName, String albumName, PKAssetType assetType,
                      long fileSize, boolean isDirectory, long creationTimestamp, long modificationTimestamp) {
        this(uri, relativeOrFullPath, assetName, albumName, assetType, fileSize, isDirectory, creationTimestamp,
                modificationTimestamp, null);
    }

    public String getRelativeOrFullPath() { return relativeOrFullPath; }

    public String getVolumeName() { return volumeName; }

    /** The path with its storage volume in front, which tells apart the same path on two volumes. */
    public String getRelativePathWithVolume() {
        // For example, volume "vol" and path "DCIM/a.jpg" give "vol/DCIM/a.jpg".
        return volumeName == null ? relativeOrFullPath : volumeName + "/" + relativeOrFullPath;
    }

    @Override
    public PKAsset getParentAsset() { return parentAsset; }

    public boolean isAssetAlreadyBackedUp() { return assetAlreadyBackedUp; }

    public boolean getAssetAlreadyBackedUp() { return assetAlreadyBackedUp; }

    public void setAssetAlreadyBackedUp(boolean assetAlreadyBackedUp) { this.assetAlreadyBackedUp = assetAlreadyBackedUp; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(directory ? 1 : 0);
        dest.writeString(assetName);
        if (directory) {
            dest.writeInt(getFiles().size());
            // Every child of a folder must be a PhoneAsset for this cast. A folder's uri, path and
            // times are not written, and its selection comes back from its files' flags.
            for (PKAsset child : getFiles()) ((PhoneAsset) child).writeToParcel(dest, flags);
            return;
        }
        dest.writeParcelable(uri, flags);
        dest.writeString(relativeOrFullPath);
        dest.writeString(albumName);
        dest.writeString(assetType.name());
        dest.writeLong(fileSize);
        dest.writeLong(creationTimestamp);
        dest.writeLong(modificationTimestamp);
        dest.writeString(volumeName);
        dest.writeInt(isSelected() ? 1 : 0);
        dest.writeInt(assetAlreadyBackedUp ? 1 : 0);
    }

    private static PhoneAsset readFromParcel(Parcel source, DirectoryPhoneAsset parent) {
        boolean isDirectory = source.readInt() == 1;
        String name = source.readString();
        if (isDirectory) {
            DirectoryPhoneAsset directory = new DirectoryPhoneAsset(name, parent);
            int childCount = source.readInt();
            for (int i = 0; i < childCount; i++) {
                PhoneAsset child = readFromParcel(source, directory);
                // A folder's constructor has already added it to this folder's files, so only
                // files are added here; adding folders as well would list them twice.
                if (!child.isDirectory()) directory.getFiles().add(child);
            }
            return directory;
        }
        Uri uri = source.readParcelable(Uri.class.getClassLoader());
        // Java evaluates arguments left to right, so the reads follow the write order: path,
        // album, type, size, creation, modification, volume.
        PhoneAsset asset = new PhoneAsset(uri, source.readString(), name, source.readString(),
                PKAssetType.valueOf(source.readString()), source.readLong(), false, source.readLong(),
                source.readLong(), source.readString());
        asset.setSelected(source.readInt() == 1);
        asset.setAssetAlreadyBackedUp(source.readInt() == 1);
        // Files are linked to their folder here; folders are linked by their constructor.
        asset.parentAsset = parent;
        return asset;
    }

    public static final Creator<PhoneAsset> CREATOR = new Creator<PhoneAsset>() {
        @Override
        public PhoneAsset createFromParcel(Parcel source) { return readFromParcel(source, null); }

        @Override
        public PhoneAsset[] newArray(int size) { return new PhoneAsset[size]; }
    };
}
