/*
 * Holds the library's shared constants: SDK-level aliases for comparing against
 * Build.VERSION.SDK_INT, byte and millisecond units, file and folder names, activity request
 * codes, progress and timeout thresholds, and the USB drive identification tables. Size constants
 * mix decimal (1000-based) and binary (1024-based) units, so the MB/GB versus KIB/MIB/GIB part of
 * each name decides which unit a caller gets. The drive tables are read-only Lists of Triples
 * grouped by product family, and the combined ALL lists at the end are built from them when the
 * file's top-level properties are initialised. Nothing here is mutable.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.os.Build

// Note: These ANDROID_SDK versions deal with Build.VERSION! They are unrelated to the targetSdkVersion & minSdkVersion we use in Gradle
const val ANDROID_6_SDK_23 = Build.VERSION_CODES.M
const val ANDROID_7_SDK_24 = Build.VERSION_CODES.N
const val ANDROID_7_1_SDK_25 = Build.VERSION_CODES.N_MR1
const val ANDROID_8_SDK_26 = Build.VERSION_CODES.O
const val ANDROID_8_1_SDK_27 = Build.VERSION_CODES.O_MR1
const val ANDROID_9_SDK_28 = Build.VERSION_CODES.P
const val ANDROID_10_SDK_29 = Build.VERSION_CODES.Q
const val ANDROID_11_SDK_30 = Build.VERSION_CODES.R
const val ANDROID_12_SDK_31 = Build.VERSION_CODES.S
const val ANDROID_12L_SDK_32 = Build.VERSION_CODES.S_V2
const val ANDROID_13_SDK_33 = Build.VERSION_CODES.TIRAMISU
const val ANDROID_15_SDK_35 = Build.VERSION_CODES.VANILLA_ICE_CREAM
/**
 * Written as the literal 36 rather than a Build.VERSION_CODES field, so it compares against
 * SDK_INT the same way as the aliases above.
 */
const val ANDROID_16_SDK_36 = 36

// 1000 mb = 1gb (marketing), 1000 kb = 1mb
const val BYTES_PER_KIB = 1024
/**
 * Binary units: BYTES_PER_MIB is 1,048,576 and BYTES_PER_GIB is 1,073,741,824, which still fits in
 * Int (max 2,147,483,647).
 */
const val BYTES_PER_MIB = BYTES_PER_KIB * BYTES_PER_KIB
const val BYTES_PER_GIB = BYTES_PER_MIB * BYTES_PER_KIB
/**
 * Decimal units: 100,000,000 bytes, which is 4,857,600 fewer than 100 MiB.
 */
const val ONE_HUNDRED_MB_IN_BYTES = 100 * 1000 * 1000
const val BYTES_PER_MB = 1000 * 1000
/**
 * 1,000,000,000 fits in Int; one more factor of 1000 would overflow, which is why the
 * four-gibibyte value below is built from Long operands.
 */
const val BYTES_PER_GB = BYTES_PER_MB * 1000
const val ONE_MB_IN_BYTES = 1000 * 1000
const val FIVE_MB_IN_BYTES = 5 * ONE_MB_IN_BYTES
const val TWENTY_FIVE_MB_IN_BYTES = 25 * ONE_MB_IN_BYTES
/**
 * 4,294,967,296 is above Int's maximum, so the 4L makes every multiplication happen in Long; plain
 * Int literals would overflow to 0.
 */
const val FOUR_GIBIBYTES_IN_BYTES = 4L * 1024L * 1024L * 1024L
const val MILLIS_PER_SECOND = 1000
const val MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND
const val MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE
/**
 * 86,400,000 ms, still within Int.
 */
const val MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR

const val BROADCAST_PK_UNMOUNTED_CHROMEBOOK = "BROADCAST_PK_UNMOUNTED"

const val DRIVE_IDENTIFIER_FILE = "DriveIdentifier.json"
const val BACKUPS_DIR = "Backups"
const val CAMERA_DIR = "Camera"
const val SCAN_DIR = "Scanned Photos"
const val GOOGLE_PHOTOS_DIR = "Google Photos"
const val NO_MEDIA_FILE_NAME = ".nomedia"
const val PKC_CONTACTS_DIR = "PK_Contacts"
const val PKC_RESTORE_ALL_CONTACTS_CONCATENATED_FILE = "Your restored contacts.VCF"
const val GREETING_CARD_DIR = "Greeting Cards"
const val DUMMY_FILE_FOR_DESKTOP_APP = ".ReservedForDesktopApp"
/**
 * 100 MiB, that is 104,857,600 bytes, not the decimal ONE_HUNDRED_MB_IN_BYTES.
 */
const val DUMMY_FILE_SIZE_IN_BYTES = 100 * BYTES_PER_MIB

const val LOCAL_FILE_BUFFER_SIZE_IN_BYTES = BYTES_PER_MIB // 1mb
/**
 * 8 × 1024 = 8,192 bytes, compared with 1,048,576 bytes for the local buffer.
 */
const val GOOGLE_PHOTOS_FILE_BUFFER_SIZE_IN_BYTES = BYTES_PER_KIB * 8 // 8kb

/**
 * Codes run from 405 to 413 with no repeats, so a result handler that compares the code can tell
 * each flow apart; a new code must not reuse one of these.
 */
const val REQUEST_CODE_SAF_PERMISSION = 405
const val REQUEST_CODE_ALTERNATE_PHOTO_PICKER = 406
const val REQUEST_CODE_INCREMENTAL_BACKUP = 407
const val REQUEST_CODE_SELECT_FILES_BACKUP = 408
const val REQUEST_CODE_RESTORE = 409
const val REQUEST_CODE_READ_CONTACTS_PERMISSION = 410
const val REQUEST_CODE_SNAP_TO_DRIVE = 411
const val REQUEST_CODE_SCAN_PHOTO = 412
const val REQUEST_CODE_PHOTO_TOOLS_PHOTO_PICKER = 413

/**
 * At 50 ms, progress is refreshed at most about 20 times per second.
 */
const val TIME_BETWEEN_PROGRESS_UPDATES_IN_MILLIS = 50

// All files below this size will transfer without showing incremental updates
const val MANUAL_BACKUP_FILE_SIZE_TO_SHOW_PROGRESS_IN_BYTES = 1 * 1024 * 1024
/**
 * Like the manual-backup threshold above, these use 1024-based multiples: 14 MiB is 14,680,064
 * bytes and 6 MiB is 6,291,456 bytes.
 */
const val LOCAL_FILE_SIZE_TO_SHOW_PROGRESS_IN_BYTES = 14 * 1024 * 1024
const val GOOGLE_PHOTOS_BACKUP_FILE_SIZE_TO_SHOW_PROGRESS_IN_BYTES = 6 * 1024 * 1024

/**
 * 1.5 seconds.
 */
const val TIME_TO_SHOW_FIRST_PROGRESS_UPDATE_IN_MILLIS = 1500

/**
 * 20 × 60,000 = 1,200,000 ms.
 */
const val GOOGLE_PHOTOS_BACKUP_SEARCHER_TIMEOUT_IN_MILLIS = 20 * MILLIS_PER_MINUTE

const val SUPPORT_NUMBER = "(555)010-0100"

// Picture Keeper drive check
const val ACTION_USB_ACCESS_PERMISSION = "com.seltemex.picturekeeper.USB_PERMISSION"

val moduleIdentifiers = listOf(
    "Picture Keeper Connect",
    "Picture Keeper Connect Amazon",
    "Picture Keeper Pro SSD",
    "Photo Stick Pro",
    "Ultimate Backup",
    "Ultimate Backup Chromebook"
)

const val LORI_EMAIL = "host.two@mail.example"
const val SARAH_EMAIL = "host.one@mail.example"
val HOST_EMAIL_ARRAY = listOf(SARAH_EMAIL, LORI_EMAIL)

/**
 * 8 minutes is 480,000 ms; the poll timeout below is 30,000 ms.
 */
const val BACKUP_COPIER_CURRENT_ASSET_TIMEOUT_IN_MILLIS = 8 * MILLIS_PER_MINUTE
const val MAGIC_ERASE_POLL_REQUEST_TIMEOUT_IN_MILLIS = 30 * MILLIS_PER_SECOND

const val PHOTO_TOOL_API_DAILY_QUOTA = 50

const val NO_DRIVE_FRAGMENT_TIMEOUT_IN_MILLIS = MILLIS_PER_MINUTE
/**
 * 120,000 ms, twice the 60,000 ms no-drive timeout above.
 */
const val PREMATURE_DRIVE_DISCONNECT_TIME_IN_MILLIS = 2 * MILLIS_PER_MINUTE

// Google photos limited access
const val googlePhotosPickerScope = "https://www.googleapis.com/auth/photospicker.mediaitems.readonly"

// Google photos limited access test
const val ANDROID_TEST_EMAIL = "android_test@mail.example"
const val PASSWORD_FOR_TEST_EMAIL = "TEST_PASSWORD_PLACEHOLDER"

/**
 * Index 0 is January, so a 1-based month number must have 1 subtracted before indexing; this
 * matches the zero-based MONTH field of java.util.Calendar.
 */
val MONTHS = arrayOf(
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December"
)

/**
 * USB vendor and product IDs of the supported drives, each with a description.
 */
val VALID_VID_FOR_PK_DRIVES = listOf(
    Triple(
        0x090C, 0x090C,
        "PK USB 2.0 and PKCON USB 3.0 TopDisk. Also used for PPS."
    ),
    Triple(0x1B8F, 0x1B8F, "PK USB 3.0, PKCON USB 3.0, and PK Pro USB 3.0"),
    Triple(
        0x1BBF,
        0x1BBF,
        "Possibly part of a small batch of PK USB 3.0 where we incorrectly changed VID"
    ),
    Triple(
        0x1E3D,
        0x1E3D,
        "Possibly part of a small batch of PK USB 3.0 where we incorrectly changed VID"
    ),
    Triple(0x1BCF, 0x1BCF, "PK PRO HDD"),
    Triple(0x152D, 0x152D, "PK PRO SSD/UB SSD"),
    Triple(
        0x174C,
        0x174C,
        "PK PRO HDD/UB SSD"
    ),
    Triple(
        0x152D,
        0x152D,
        "PK PRO HDD/UB SSD"
    ),
    Triple(
        0x05DC,
        0x05DC,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"
    ),
    Triple(
        0x05C6,
        0x05C6,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"
    ),
    Triple(
        0x1D6B,
        0x1D6B,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"
    ),
    Triple(
        0x2537, 0x2537, "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"
    ),
    Triple(0x3000, 0x3000, "I4Season (W901) UBDRIVE"),
    Triple(0x4000, 0x4000, "Norelsys (ID401) UBDRIVE"),
    Triple(0x2537, 0x2537, "New UBDRIVE VID reported on 12/21/23"),
    Triple(0x152D, 0x152D, "New UBDRIVE VID reported on 2/25/24"),
    Triple(0x4001, 0x4001, "Norelsys PKC 4-in-1 drive"),
)

/**
 * Each Triple here and in the other drive tables repeats the same ID in its first two slots. The
 * PID list is independent of the VID list: the PK VID list has 17 entries and this one has 23, so
 * entries are not paired by position.
 */
val VALID_PID_FOR_PK_DRIVES = listOf(
    Triple(0x1000, 0x1000, "PK USB 2.0"),
    Triple(0x0332, 0x0332, "PK USB 3.0"),
    Triple(0x0416, 0x0416, "PK PRO USB 3.0"),
    Triple(0x0714, 0x0714, "PKCON USB 3.0"),
    Triple(0x0333, 0x0333, "PK USB 3.0"),
    Triple(
        0x11C1,
        0x11C1,
        "This only showed up in PPS code base. Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID."
    ),
    Triple(
        0x198A,
        0x198A,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID."
    ),
    Triple(0x4545, 0x4545, "PKCON USB 3.0 TopDisk"),
    Triple(0x4646, 0x4646, "PPS only drive"),
    Triple(0x0357, 0x0357, "PK USB 3.0"),
    Triple(
        0x2329,
        0x2329,
        "PK PRO HDD/UB SSD"
    ),
    Triple(
        0x0562,
        0x0562,
        "PK PRO HDD/UB SSD"
    ),
    Triple(0x55AA, 0x55AA, "PK PRO HDD/UB SSD"),
    Triple(0xA580, 0xA580, "PK PRO HDD/UB SSD"),
    Triple(
        0x4747,
        0x4747,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change PID"
    ),
    Triple(
        0x1081,
        0x1081,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change PID"
    ),
    Triple(
        0x3267,
        0x3267,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change PID"
    ),
    Triple(0x3002, 0x3002, "I4Season (W901) UBDRIVE"),
    Triple(0x4001, 0x4001, "Norelsys (ID401) UBDRIVE"),
    Triple(0x9901, 0x9901, "New UBDRIVE PID reported on 12/21/23"),
    Triple(0xB580, 0xB580, "New UBDRIVE PID reported on 2/25/24"),
    Triple(0x4002, 0x4002, "Norelsys PKC 4-in-1 drive"),
    Triple(0xA581, 0xA581, "New PK Pro SSD drive reported on 4/25/25"),
)
/**
 * Names are upper-case, and a check with contains() matches only exact strings.
 */
val VALID_DRIVE_NAMES_FOR_PK_DRIVES =
    listOf("PKBACKUP", "PKPRO", "PKSSD", "SSD")

// ub
val VALID_VID_FOR_UB_4IN1_DRIVES = listOf(
    Triple(0x3000, 0x3000, "I4Season (W901) UBDRIVE"),
    Triple(0x4000, 0x4000, "Norelsys (ID401) UBDRIVE"),
    Triple(0x2537, 0x2537, "New UBDRIVE VID reported on 12/21/23"),
    Triple(0x152D, 0x152D, "New UBDRIVE VID reported on 2/25/24"),

)
/**
 * Every VID and PID in these UB lists also appears in the PK lists.
 */
val VALID_PID_FOR_UB_4IN1_DRIVES = listOf(
    Triple(0x3002, 0x3002, "I4Season (W901) UBDRIVE"),
    Triple(0x4001, 0x4001, "Norelsys (ID401) UBDRIVE"),
    Triple(0x9901, 0x9901, "New UBDRIVE PID reported on 12/21/23"),
    Triple(0xB580, 0xB580, "New UBDRIVE PID reported on 2/25/24"),
)
val VALID_DRIVE_NAMES_FOR_UB_DRIVES = listOf("UBDRIVE", "UBSSD")

// pps
val VALID_VID_FOR_PPS_DRIVES = listOf(
    Triple(0x090C, 0x090C, "PK USB 2.0 and PKCON USB 3.0 TopDisk. Also used for PPS."),
    Triple(0x1B8F, 0x1B8F, "PK USB 3.0, PKCON USB 3.0, and PK Pro USB 3.0"),
    Triple(
        0x05DC,
        0x05DC,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"
    ),
    Triple(
        0x05C6,
        0x05C6,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"
    ),
    Triple(
        0x1D6B,
        0x1D6B,
        "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"
    ),
)
/**
 * Every VID and PID in these PPS lists also appears in the PK lists.
 */
val VALID_PID_FOR_PPS_DRIVES = listOf(
    Triple(0x1000, 0x1000, "PK USB 2.0"),
    Triple(0x0332, 0x0332, "PK USB 3.0"),
    Triple(0x0416, 0x0416, "PK PRO USB 3.0"),
    Triple(0x0714, 0x0714, "PKCON USB 3.0"),
    Triple(0x0333, 0x0333, "PK USB 3.0"),
    Triple(
        0x11C1,
        0x11C1,
        "This only showed up in PPS code base. Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"
    ),
    Triple(0x4545, 0x4545, "PKCON USB 3.0 TopDisk"),
    Triple(0x4646, 0x4646, "PPS only drive"),
)
val VALID_DRIVE_NAMES_FOR_PPS_DRIVES = listOf("PETSAVER")

/**
 * List plus keeps every element, including repeats such as 0x152D. Because the UB and PPS IDs
 * already appear in the PK lists, this combined list holds no ID that is not in the PK list, so a
 * membership test gives the same answer as testing the PK list alone.
 */
val VALID_VID_FOR_ALL_DRIVES =
    VALID_VID_FOR_PK_DRIVES + VALID_VID_FOR_UB_4IN1_DRIVES + VALID_VID_FOR_PPS_DRIVES
/**
 * Same concatenation rule as the VID list: repeats are kept, and every ID here is already in the
 * PK PID list.
 */
val VALID_PID_FOR_ALL_DRIVES =
    VALID_PID_FOR_PK_DRIVES + VALID_PID_FOR_UB_4IN1_DRIVES + VALID_PID_FOR_PPS_DRIVES
/**
 * Unlike the ID lists, each family adds names the others lack, such as UBDRIVE or PETSAVER, so
 * this list is the only one accepting every family's drive names.
 */
val VALID_DRIVE_NAMES_FOR_ALL_DRIVES =
    VALID_DRIVE_NAMES_FOR_PK_DRIVES + VALID_DRIVE_NAMES_FOR_UB_DRIVES + VALID_DRIVE_NAMES_FOR_PPS_DRIVES

// Folders on the drive that are reserved for other uses
val foldersToIgnoreOnUsbDrive =
    listOf("Backups", "Picture Keeper", "Program Files", "Support", "Quick Start Guide", "LOST.DIR")
