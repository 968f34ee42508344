// Stand-in for the USB drive (a device), for runs and tests under Robolectric: it replaces the
// drive, the phone's USB host and the phone's external-storage documents provider. The drive is a
// USB mass-storage device in Robolectric's UsbManager, its removable volume in Robolectric's
// StorageManager, and the document tree that a phone serves for such a volume
// (com.android.externalstorage.documents, document ids "<UUID>:<path>") over a folder that the run
// chooses. Attach, the USB permission answer, mount, eject and detach reach the app as the
// system's broadcasts. Free space is read through the descriptor (Os.fstatvfs), as on a phone.
package com.seltemex.standins

import android.Manifest
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.FileUtils
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import android.os.storage.StorageVolume
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.system.StructStatVfs
import com.android.internal.content.FileSystemProvider
import libcore.io.ForwardingOs
import libcore.io.Libcore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStorageManager
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.util.Collections
import java.util.WeakHashMap

/**
 * One attached drive. Start it with [attach]; the defaults are ids and a label of a drive of the
 * kind the app's official-drive check lists. A drive it does not list needs other ids and a
 * label that is not listed, e.g. `attach(ctx, dir, 0x1234, 0x5678, "OTHERDRIVE")`.
 */
class DriveStandIn private constructor(
    private val context: Context,
    val folder: File,
    val label: String,
    val uuid: String,
    private val provider: DriveDocumentsProvider
) {
    lateinit var device: UsbDevice
        private set

    /** The free space the drive reports when the run sets one (a nearly full drive); else that of the folder's disk. */
    var freeSpace: Long? by provider::freeSpace

    /** The size the drive reports when the run sets one; else that of the folder's disk. */
    var capacity: Long? by provider::capacity

    /** The tree the user picks in the system picker: content://com.android.externalstorage.documents/tree/<UUID>%3A */
    val treeUri: Uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, provider.rootDocId)

    private val usbManager get() = context.getSystemService(Context.USB_SERVICE) as UsbManager

    /** What the system picker hands back when the user picks the drive: data for onActivityResult. */
    fun grantTree(): Intent = Intent().setData(treeUri).addFlags(
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
    )

    /**
     * The user's answer to the app's UsbManager.requestPermission: the system fires the app's
     * intent ([action]) with the device and the answer.
     */
    fun answerUsbPermission(action: String, granted: Boolean) {
        if (granted) shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        broadcast(Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))
    }

    /** The volume comes up (checking, then mounted), as a little after the drive is plugged in. */
    fun mount() {
        setVolumeState(Environment.MEDIA_CHECKING, Intent.ACTION_MEDIA_CHECKING)
        setVolumeState(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED)
    }

    /** The user ejects the drive from the phone's settings: the device stays plugged in. */
    fun eject() {
        setVolumeState(Environment.MEDIA_EJECTING, Intent.ACTION_MEDIA_EJECT)
        setVolumeState(Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED)
    }

    /** The drive is pulled out: its volume goes away, then the device. */
    fun detach() {
        if (volumes().any { it.uuid == uuid && it.state != Environment.MEDIA_UNMOUNTED }) {
            setVolumeState(Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED)
        }
        volumes().removeAll { it.uuid == uuid }
        shadowOf(usbManager).removeUsbDevice(device)
        broadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
    }

    private fun setVolumeState(state: String, action: String) {
        // Every drive gets the same volume id, public:8,1. A phone builds the id from the disk's
        // own device numbers, so two drives attached at once would have different ids there.
        val volume = StorageVolumeBuilder("public:8,1", folder, label, Process.myUserHandle(), state)
            .setIsPrimary(false).setIsRemovable(true).setFsUuid(uuid).build()
        volumes().removeAll { it.uuid == uuid }
        volumes().add(volume)
        provider.mounted = state == Environment.MEDIA_MOUNTED
        broadcast(Intent(action, Uri.fromFile(folder)).putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, volume))
    }

    private fun volumes(): MutableList<StorageVolume> =
        ReflectionHelpers.getStaticField(ShadowStorageManager::class.java, "storageVolumeList")

    private fun broadcast(intent: Intent) {
        context.sendBroadcast(intent)
        // A broadcast sent on the main thread is delivered before this returns, because the main
        // looper is run at once; a phone delivers broadcasts later, on their own.
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"
        const val DEFAULT_VENDOR_ID = 0x090C
        const val DEFAULT_PRODUCT_ID = 0x1000
        const val DEFAULT_LABEL = "PKBACKUP"
        const val DEFAULT_UUID = "1A2B-3C4D"
        const val DEFAULT_SERIAL = "0701A2B3C4D5E6F7"

        /**
         * Plugs the drive in over [folder]: the device (with USB permission or not) and its
         * attach broadcast, then, when [mount] is set, its mounted volume.
         */
        fun attach(
            context: Context,
            folder: File,
            vendorId: Int = DEFAULT_VENDOR_ID,
            productId: Int = DEFAULT_PRODUCT_ID,
            label: String = DEFAULT_LABEL,
            uuid: String = DEFAULT_UUID,
            serialNumber: String = DEFAULT_SERIAL,
            usbPermission: Boolean = true,
            mount: Boolean = true
        ): DriveStandIn {
            folder.mkdirs()
            DriveOs.install()
            val info = ProviderInfo().apply {
                authority = AUTHORITY
                packageName = context.packageName
                exported = true
                grantUriPermissions = true
                readPermission = Manifest.permission.MANAGE_DOCUMENTS
                writePermission = Manifest.permission.MANAGE_DOCUMENTS
            }
            val documents = Robolectric.buildContentProvider(DriveDocumentsProvider::class.java)
                .apply { get().folder = folder; get().uuid = uuid; get().label = label }.create(info).get()
            // registered last, so it is what the app's ContentResolver reaches under the authority
            Robolectric.buildContentProvider(DriveProviderTransport::class.java).apply { get().documents = documents }.create(info)
            val drive = DriveStandIn(context, folder, label, uuid, documents)
            drive.device = buildMassStorageDevice(vendorId, productId, serialNumber) { drive.usbManager.hasPermission(drive.device) }
            shadowOf(drive.usbManager).addOrUpdateUsbDevice(drive.device, usbPermission)
            drive.broadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, drive.device))
            if (mount) drive.mount()
            return drive
        }

        private fun buildMassStorageDevice(vendorId: Int, productId: Int, serial: String, hasPermission: () -> Boolean): UsbDevice {
            // one configuration with a bulk-only SCSI interface, as a USB flash drive has
            val massStorage = UsbInterface(0, 0, null, UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50)
            massStorage.setEndpoints(arrayOf(
                UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)
            ))
            val configuration = UsbConfiguration(1, null, 0x80, 50).apply { setInterfaces(arrayOf(massStorage)) }
            // as on a phone, the serial number is only readable with USB permission
            val serialReader = object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?): String =
                    if (hasPermission()) serial else throw SecurityException("User has not given permission to device")
            }
            // Every drive gets the same bus path, /dev/bus/usb/001/002, where a phone names each
            // attached device by its own bus and address.
            return UsbDevice.Builder(
                "/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "USB", "Flash Disk", "1.00",
                arrayOf(configuration), serial, false, false, false, false, false
            ).build(serialReader)
        }
    }
}

/** The phone's documents provider for the drive's volume, over the run's folder. */
class DriveDocumentsProvider : FileSystemProvider() {
    lateinit var folder: File
    lateinit var uuid: String
    lateinit var label: String
    var mounted = false
    var freeSpace: Long? = null
    var capacity: Long? = null
    val rootDocId get() = "$uuid:"
    val usableSpace get() = freeSpace ?: folder.usableSpace
    val totalSpace get() = capacity ?: folder.totalSpace

    override fun onCreate(): Boolean {
        super.onCreate(DOCUMENT_COLUMNS)
        return true
    }

    override fun queryRoots(projection: Array<out String>?): Cursor = MatrixCursor(projection ?: ROOT_COLUMNS).apply {
        if (mounted) newRow().add(Root.COLUMN_ROOT_ID, uuid).add(Root.COLUMN_DOCUMENT_ID, rootDocId)
            .add(Root.COLUMN_TITLE, label).add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY or Root.FLAG_SUPPORTS_CREATE or Root.FLAG_SUPPORTS_IS_CHILD)
            .add(Root.COLUMN_AVAILABLE_BYTES, usableSpace).add(Root.COLUMN_CAPACITY_BYTES, totalSpace)
    }

    // no "visible" path: the phone's media store is not told of changes on the drive
    override fun getFileForDocId(docId: String, visible: Boolean): File? {
        if (visible) return null
        if (!mounted || !docId.startsWith(rootDocId)) throw FileNotFoundException("No document $docId on a mounted drive")
        val file = File(folder, docId.substring(rootDocId.length))
        if (!file.exists()) throw FileNotFoundException("Missing file for $docId at $file")
        return file
    }

    override fun getDocIdForFile(file: File): String {
        val root = folder.canonicalPath
        val path = file.canonicalPath
        if (path == root) return rootDocId
        if (!path.startsWith("$root/")) throw FileNotFoundException("$file is not on the drive")
        return rootDocId + path.substring(root.length + 1)
    }

    override fun buildNotificationUri(docId: String): Uri = DocumentsContract.buildChildDocumentsUri(DriveStandIn.AUTHORITY, docId)

    // the volume's root is named by its uuid, as /storage/<UUID> is on a phone
    override fun includeFile(result: MatrixCursor, docId: String?, file: File?): MatrixCursor.RowBuilder? {
        val row = super.includeFile(result, docId, file)
        if ((docId ?: getDocIdForFile(file!!)) == rootDocId) row?.add(Document.COLUMN_DISPLAY_NAME, uuid)
        return row
    }

    // a plain cursor of the folder's files: FileSystemProvider's own cursor watches the folder, and
    // under Robolectric each watch holds an inotify instance until the process ends
    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(projection ?: DOCUMENT_COLUMNS).apply {
            // This cursor has no notification URI, so an observer registered through it hears of
            // no changes to the folder. FileSystemProvider's own cursor would report them.
            getFileForDocId(parentDocumentId, false)!!.listFiles()?.forEach { includeFile(this, null, it) }
        }

    // as FileSystemProvider does it, less the phone's media-store scan
    override fun createDocument(parentDocId: String, mimeType: String, displayName: String): String {
        val parent = getFileForDocId(parentDocId, false)!!
        if (!parent.isDirectory) throw IllegalArgumentException("Parent document isn't a directory")
        val file = FileUtils.buildUniqueFile(parent, mimeType, FileUtils.buildValidFatFilename(displayName))
        val created = if (mimeType == Document.MIME_TYPE_DIR) file.mkdir() else file.createNewFile()
        if (!created) throw IllegalStateException("Failed to create $file")
        return getDocIdForFile(file)
    }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor {
        val file = getFileForDocId(documentId, false)!!
        val pfd = if (file.isDirectory) {
            // the JVM can't open a directory: an empty file stands for its descriptor
            if (mode != "r") throw FileNotFoundException("$file is a directory")
            ParcelFileDescriptor.open(directoryDescriptorFile, ParcelFileDescriptor.MODE_READ_ONLY)
        } else {
            super.openDocument(documentId, mode, signal)
        }
        DriveOs.openedFiles[pfd.fileDescriptor] = this
        return pfd
    }

    private val directoryDescriptorFile by lazy { File.createTempFile("drive-directory", null).apply { deleteOnExit() } }

    companion object {
        private val ROOT_COLUMNS = arrayOf(
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID,
            Root.COLUMN_AVAILABLE_BYTES, Root.COLUMN_CAPACITY_BYTES
        )
        private val DOCUMENT_COLUMNS = arrayOf(
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE
        )
    }
}

/**
 * Stands for the binder transport between the app and the provider: Robolectric's ContentResolver
 * hands a query to the provider in the old five-argument form, which a DocumentsProvider refuses,
 * where a phone hands it the Bundle form. Everything else goes through unchanged.
 */
class DriveProviderTransport : ContentProvider() {
    lateinit var documents: DriveDocumentsProvider

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        documents.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null)

    override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor? =
        documents.query(uri, projection, queryArgs, signal)

    override fun getType(uri: Uri): String? = documents.getType(uri)

    override fun openAssetFile(uri: Uri, mode: String, signal: CancellationSignal?) = documents.openAssetFile(uri, mode, signal)

    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?, signal: CancellationSignal?) =
        documents.openTypedAssetFile(uri, mimeTypeFilter, opts, signal)

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = documents.call(method, arg, extras)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = documents.insert(uri, values)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        documents.update(uri, values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = documents.delete(uri, selection, selectionArgs)
}

/** Answers Os.fstatvfs for descriptors that the drive's provider opened (Robolectric has no native one). */
private class DriveOs(os: libcore.io.Os) : ForwardingOs(os) {
    override fun fstatvfs(fd: FileDescriptor): StructStatVfs? {
        val drive = openedFiles[fd] ?: return super.fstatvfs(fd)
        val block = 4096L
        val free = drive.usableSpace / block
        // The block size is fixed at 4096, and free and available blocks are one count. A real
        // filesystem reports its own block size and may hold blocks back, so that available is
        // less than free. Sizes are rounded down to whole blocks: a capacity of 10,000 bytes reads
        // back as 2 blocks, 8192 bytes. The file counts are always zero here.
        return StructStatVfs(block, block, drive.totalSpace / block, free, free, 0, 0, 0, 0, 0, 255)
    }

    companion object {
        val openedFiles: MutableMap<FileDescriptor, DriveDocumentsProvider> = Collections.synchronizedMap(WeakHashMap())

        fun install() {
            val os = Libcore.getOs()
            if (os !is DriveOs) Libcore.compareAndSetOs(os, DriveOs(os))
        }
    }
}
