/*
 * Collects a session's device facts, counters and yes/no usage flags into four key-value maps held
 * by one shared instance, and delivers them in two ways. The setters store values by key, and for
 * string and boolean keys listed in a fixed reporting set they also log a Flurry event right away
 * (booleans only when set to true). send() later flattens all four maps into one URL-encoded form
 * body and POSTs it on a single background thread to an address read from a string resource.
 * Construction seeds every map with defaults, derives a session ID from the device ID and the
 * current time, and bumps a launch counter kept in shared preferences. For that reason the first
 * getInstance call needs the companion's context and prefs to be ready.
 */
package com.seltemex.picturekeeperlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect;
import com.seltemex.picturekeeperlibrary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhoneHomeData {

    /**
     * Created lazily by getInstance; because the constructor is private, this is the only
     * instance.
     */
    private static PhoneHomeData _phone_home_data;
    /**
     * One map per value type. initializeValues in the constructor replaces these with fresh maps,
     * and send() serializes each of them in turn.
     */
    private Map<String, Boolean> _boolDataEntries = new HashMap<String, Boolean>();
    private Map<String, String> _stringDataEntries = new HashMap<String, String>();
    private Map<String, Float> _floatDataEntries = new HashMap<String, Float>();
    private Map<String, Integer> _integerDataEntries = new HashMap<String, Integer>();
    /**
     * A single worker thread, so queued send() calls run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * The first call runs the whole constructor, including preference reads and writes and
     * possibly Flurry events; every later call returns the same object.
     */
    public static PhoneHomeData getInstance() {
        if(_phone_home_data == null) {
            _phone_home_data = new PhoneHomeData();
        }
        return _phone_home_data;
    }

    // string keys
    public static final String kPhoneHomeUdidKey = "device_udid";
    /**
     * The string values, not the constant names, become the map keys, the Flurry event names and
     * the POST field names. Renaming a constant changes nothing outside, but changing its value
     * changes what the server and Flurry receive.
     */
    public static final String kPhoneHomeSessionIDKey = "session_id";
    public static final String kPhoneHomeOSKey = "device_os";
    public static final String kPhoneHomeOSVersionKey = "device_os_version";
    public static final String kPhoneHomeDeviceTimestampKey = "device_timestamp";
    public static final String kPhoneHomeDeviceIPKey = "device_ip";
    public static final String kPhoneHomeDeviceMakeKey = "device_make";
    public static final String kPhoneHomeDeviceModelKey = "device_model";
    public static final String kPhoneHomeAppVersionNumberKey = "app_version_number";
    public static final String kPhoneHomeEmailAddressKey = "email_address";

    // float keys
    public static final String kPhoneHomeTotalCollectionSizeKey = "total_backup_size";
    /**
     * Float and integer keys never reach Flurry, because their setters do no logging; they travel
     * only in the send() body.
     */
    public static final String kPhoneHomePhotoCollectionSizeKey = "photo_collection_size";
    public static final String kPhoneHomeVideoCollectionSizeKey = "video_collection_size";
    public static final String kPhoneHomeDriveSizeKey = "drive_size";

    // int keys
    public static final String kPhoneHomePhotoCollectionCountKey = "photo_collection_count";
    public static final String kPhoneHomeVideoCollectionCountKey = "video_collection_count";
    public static final String kPhoneHomeContactsCountKey = "contact_collection_count";
    public static final String kPhoneHomeNumberOfAppLaunchesKey = "number_of_app_launches";
    public static final String kPhoneHomeDrivesBackedUpToKey = "drives_backed_up_to";
    public static final String kPhoneHomeDevicesBackedUpToDriveKey = "devices_backed_up_to_drive";
    public static final String kPhoneHomeDevicesRestoredKey = "devices_restored";

    // bool keys
    public static final String kPhoneHomeIsFirstLaunchKey = "is_first_launch";
    public static final String kPhoneHomeIsConnectedToWiFi = "is_connected_to_wifi";
    public static final String kPhoneHomeIsCreateAccountClickedKey = "is_create_account_clicked";
    public static final String kPhoneHomeIsAccountCreatedKey = "is_account_created";
    public static final String kPhoneHomeIsSignInClickedKey = "is_sign_in_clicked";
    public static final String kPHoneHomeIsSignInSuccessfulKey = "is_sign_in_successful";
    public static final String kPhoneHomeIsUserSignedInKey = "is_user_signed_in";
    public static final String kPhoneHomeIsOptionsClickedKey = "is_options_clicked";
    public static final String kPhoneHomeIsHomeClickedKey = "is_home_clicked";
    public static final String kPhoneHomeIsBuyConnectDriveClickedKey = "is_buy_connect_drive_clicked";
    public static final String kPhoneHomeIsDownloadHelperClickedKey = "is_download_helper_clicked";
    public static final String kPhoneHomeIsBackupOptionsClickedKey = "is_backup_options_clicked";
    public static final String kPhoneHomeIsHelpClickedKey = "is_help_clicked";
    public static final String kPhoneHomeIsResetClickedKey = "is_reset_clicked";
    public static final String kPhoneHomeIsSignOutClickedKey = "is_sign_out_clicked";
    public static final String kPhoneHomeIsDriveBackupSelectedKey = "is_drive_backup_selected";
    public static final String kPhoneHomeIsDriveStartBackupClickedKey = "is_drive_start_backup_clicked";
    public static final String kPhoneHomeIsPKDriveConnectedKey = "is_drive_connected";
    public static final String kPhoneIsDriveSwitchLocationClickedKey = "is_drive_switch_location_clicked";
    public static final String kPhoneHomeIsDriveRemovedBeforeBackupCompleteKey = "is_drive_removed_before_completing_backup";
    public static final String kPhoneHomeIsDriveResetSuccessfulKey = "is_drive_reset_successful";
    public static final String kPhoneHomeIsRestoreClickedKey = "is_restore_clicked";
    public static final String kPhoneHomeIsRestorePhotosEnabledKey = "is_restore_photos_enabled";
    public static final String kPhoneHomeIsRestoreVideosEnabledKey = "is_restore_videos_enabled";
    public static final String kPhoneHomeIsRestoreContactsEnabledKey = "is_restore_contacts_enabled";
    public static final String kPhoneHomeIsRestoreFileTypesOKClikedKey = "is_restore_file_types_ok_clicked";
    public static final String kPhoneHomeIsRestoreDeviceOKClikedKey = "is_restore_devices_ok_clicked";
    public static final String kPhoneHomeIsDriveFullKey = "is_drive_full";
    public static final String kPhoneHomeIsHelperRequestedKey = "is_wifi_mobile_helper_requested";
    public static final String kPhoneHomeIsHelperResendClickedKey = "is_wifi_mobile_helper_resend_clicked";
    public static final String kPhoneHomeIsHelperMoreInfoClickedKey = "is_wifi_mobile_helper_more_info_clicked";
    public static final String kPhoneHomeIsHelperGotItClickedKey = "is_wifi_mobile_helper_got_it_clicked";
    public static final String kPhoneHomeIsWifiStartBackupClickedKey = "is_wifi_start_backup_clicked";
    public static final String kPhoneHomeIsWifiResetSuccessfulKey = "is_wifi_reset_successful";
    public static final String kPhoneHomeIsWifiSwitchLocationClickedKey = "is_wifi_switch_location_clicked";
    public static final String kPhoneHomeIsVideoBackupEnabledKey = "is_video_backup_enabled";
    public static final String kPhoneHomeIsPhotoLibraryEnabledKey = "is_photo_library_enabled";
    public static final String kPhoneHomeIsFullBackupEnabledKey = "is_full_backup_enabled";
    public static final String kPhoneHomeIsContactsEnabledKey = "is_backup_contacts_enabled";
    public static final String kPhoneHomeIsBackupCanceledKey = "is_backup_canceled";
    public static final String kPhoneHomeIsBackupCompleteKey = "is_backup_complete";
    public static final String kPhoneHomeIsGoHomeClickedKey = "is_go_home_clicked";
    public static final String kPhoneHomeIsDoneSwitchLocationClickedKey = "is_done_switch_location_clicked";
    public static final String kPhoneHomeIsSetBackupReminderClickedKey = "is_set_backup_reminder_clicked";
    public static final String kPhoneHomeIsReferFriendClickedKey = "is_refer_friend_clicked";
    public static final String kPhoneHomeIsDownloadMobileHelperClickedKey = "is_download_mobile_helper_clicked";
    public static final String kPhoneHomeUnsupportedDevice = "is_otg_incompatible";

    /**
     * These keys are stored and posted as booleans but are absent from saveForReporting, so
     * setting them true logs no Flurry event.
     */
    public static final String is_view_files_clicked = "is_view_files_clicked";
    public static final String is_select_all_clicked = "is_select_all_clicked";
    public static final String is_unselect_all_clicked = "is_unselect_all_clicked";
    public static final String is_copy_to_phone_clicked = "is_copy_to_phone_clicked";
    public static final String is_print_clicked = "is_print_clicked";
    public static final String is_view_drive_info_clicked = "is_view_drive_info_clicked";
    public static final String is_delete_clicked = "is_delete_clicked";

    public static final String is_selected_files_button_clicked = "is_selected_files_button_clicked";
    public static final String is_clear_selection_clicked = "is_clear_selection_clicked";
    public static final String is_view_selected_items_clicked = "is_view_selected_items_clicked";
    public static final String is_view_selected_items_unselect_all_clicked = "is_view_selected_items_unselect_all_clicked";
    public static final String is_view_selected_items_print_clicked = "is_view_selected_items_print_clicked";
    public static final String is_view_selected_items_copy_to_phone_clicked = "is_view_selected_items_copy_to_phone_clicked";
    public static final String is_view_selected_items_delete_clicked = "is_view_selected_items_delete_clicked";

    // Backup Options
    public static final String number_of_files_selected_to_backup = "number_of_files_selected_to_backup";
    /**
     * Like the other backup-option flags, this key is not in saveForReporting and is sent only
     * through send().
     */
    public static final String is_full_backup_unhidden = "is_full_backup_unhidden";
    public static final String is_full_backup_started = "is_full_backup_started";
    public static final String is_backup_new_files_started = "is_backup_new_files_started";
    public static final String is_select_files_to_backup_clicked = "is_select_files_to_backup_clicked";
    public static final String is_select_files_backup_started = "is_select_files_backup_started";
    public static final String is_wifi_backup_enabled = "is_wifi_backup_enabled";

    // Backup Complete
    public static final String backup_complete_is_remove_from_phone_clicked = "backup_complete_is_remove_from_phone_clicked";
    public static final String backup_complete_is_remove_successful = "backup_complete_is_remove_successful";
    public static final String backup_complete_is_view_files_clicked = "backup_complete_is_view_files_clicked";

    /**
     * Keys whose updates are forwarded to Flurry at the moment they are set; only the string and
     * boolean setters consult this set.
     */
    private Set<String> saveForReporting;

    private PhoneHomeData() {
        // This set must be built before initializeValues runs below, because every setter it calls
        // looks it up.
        saveForReporting = new HashSet<>(Arrays.asList(kPhoneHomeUdidKey, kPhoneHomeDeviceIPKey, kPhoneHomeAppVersionNumberKey,
                kPhoneHomeEmailAddressKey,
                kPhoneHomeIsConnectedToWiFi,
                kPhoneHomeIsCreateAccountClickedKey,
                kPhoneHomeIsAccountCreatedKey,
                kPhoneHomeIsSignInClickedKey,
                kPHoneHomeIsSignInSuccessfulKey,
                kPhoneHomeIsUserSignedInKey,
                kPhoneHomeIsOptionsClickedKey,
                kPhoneHomeIsHomeClickedKey,
                kPhoneHomeIsBuyConnectDriveClickedKey,
                kPhoneHomeIsDownloadHelperClickedKey,
                kPhoneHomeIsBackupOptionsClickedKey,
                kPhoneHomeIsHelpClickedKey,
                kPhoneHomeIsResetClickedKey,
                kPhoneHomeIsSignOutClickedKey,
                kPhoneHomeIsDriveBackupSelectedKey,
                kPhoneHomeIsDriveStartBackupClickedKey,
                kPhoneHomeIsPKDriveConnectedKey,
                kPhoneIsDriveSwitchLocationClickedKey,
                kPhoneHomeIsDriveRemovedBeforeBackupCompleteKey,
                kPhoneHomeIsDriveResetSuccessfulKey,
                kPhoneHomeIsRestoreClickedKey,
                kPhoneHomeIsRestoreDeviceOKClikedKey,
                kPhoneHomeIsDriveFullKey,
                kPhoneHomeIsHelperRequestedKey,
                kPhoneHomeIsHelperResendClickedKey,
                kPhoneHomeIsHelperMoreInfoClickedKey,
                kPhoneHomeIsHelperGotItClickedKey,
                kPhoneHomeIsWifiStartBackupClickedKey,
                kPhoneHomeIsWifiResetSuccessfulKey,
                kPhoneHomeIsWifiSwitchLocationClickedKey,
                kPhoneHomeIsBackupCanceledKey,
                kPhoneHomeIsBackupCompleteKey,
                kPhoneHomeIsGoHomeClickedKey,
                kPhoneHomeIsDoneSwitchLocationClickedKey,
                kPhoneHomeIsSetBackupReminderClickedKey,
                kPhoneHomeIsReferFriendClickedKey,
                kPhoneHomeIsDownloadMobileHelperClickedKey,
                kPhoneHomeUnsupportedDevice));

        // Seeds the maps with defaults and the current device state, then increments the stored
        // launch count.
        initializeValues();
    }

    /**
     * Stores or replaces the value. For a reported key it logs the event "String_Data" with the
     * entire string map as parameters, not only the changed entry. During construction, for
     * example, setting device_udid sends a map that already holds session_id and device_udid.
     */
    public void setStringValue(String key, String value) {
        // make sure we aren't null
        if (_stringDataEntries == null)
            _stringDataEntries = new HashMap<String, String>();

        // add to dictionary
        _stringDataEntries.put(key, value);

        if (saveForReporting.contains(key)) {
            FlurryAgent.logEvent("String_Data", _stringDataEntries);
        }
    }

    /**
     * The value must be non-null, because comparing it with true unboxes it. For a reported key,
     * each set to true logs an event named after the key, repeats included. Setting false never
     * logs, so the false defaults in initializeValues produce no events.
     */
    public void setBoolValue(String key, Boolean value) {
        // make sure we aren't null
        if (_boolDataEntries == null)
            _boolDataEntries = new HashMap<String, Boolean>();

        // add to dictionary
        _boolDataEntries.put(key, value);

        if (value == true) {
            if (saveForReporting.contains(key)) {
                FlurryAgent.logEvent(key);
            }
        }
    }

    /**
     * Only stores the value; unlike the string and boolean setters, this one sends nothing to
     * Flurry.
     */
    public void setFloatValue(String key, Float value) {
        // make sure we aren't null
        if (_floatDataEntries == null)
            _floatDataEntries = new HashMap<String, Float>();

        // add to dictionary
        _floatDataEntries.put(key, value);
    }

    /**
     * Only stores the value; integer counters reach the server only through send().
     */
    public void setIntegerValue(String key, Integer value) {
        // make sure we aren't null
        if (_integerDataEntries == null)
            _integerDataEntries = new HashMap<String, Integer>();

        // add to dictionary
        _integerDataEntries.put(key, value);
    }

    /**
     * Order matters here. The launch count is read for the counter and the first-launch flag
     * before incrementNumberOfAppLaunches runs at the end, and the session ID is built before the
     * string entries that the reported keys log.
     */
    private void initializeValues() {
        _boolDataEntries = new HashMap<String, Boolean>();
        _stringDataEntries = new HashMap<String, String>();
        _floatDataEntries = new HashMap<String, Float>();
        _integerDataEntries = new HashMap<String, Integer>();

        // This pattern yields 15 digits: a two-digit month, day, year, 24-hour hour, minute and
        // second, then three digits of milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyHHmmssSSS", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        String udid = getUdid();
        // Takes the first four characters of the device ID, so the ID needs at least four. The
        // "unknown" fallback gives the prefix "unkn", and the session ID is that prefix plus the
        // 15-digit timestamp, 19 characters in all.
        String sessionID = udid.substring(0, 4) + currentDateandTime;

        // string objects
        setStringValue(kPhoneHomeSessionIDKey, sessionID);

        // This is a reported key, as are the IP, app version and email keys below, so each of
        // these calls logs a String_Data event carrying the string map built up so far.
        setStringValue(kPhoneHomeUdidKey, udid);
        setStringValue(kPhoneHomeOSKey, "Android");
        setStringValue(kPhoneHomeOSVersionKey, Build.VERSION.RELEASE);
        setStringValue(kPhoneHomeDeviceMakeKey, Build.MANUFACTURER);
        setStringValue(kPhoneHomeDeviceModelKey, Build.MODEL);
        setStringValue(kPhoneHomeDeviceTimestampKey, currentDateandTime);
        setStringValue(kPhoneHomeDeviceIPKey, Tools.wifiIpAddress());
        setStringValue(kPhoneHomeAppVersionNumberKey, "4.3.15");
        // Needs the prefs user object to be present when the instance is first created.
        setStringValue(kPhoneHomeEmailAddressKey, PictureKeeperConnect.Companion.getPrefs().getUser().getEmail());

        // float objects
        setFloatValue(kPhoneHomePhotoCollectionSizeKey, 0.0f);
        setFloatValue(kPhoneHomeVideoCollectionSizeKey, 0.0f);
        setFloatValue(kPhoneHomeTotalCollectionSizeKey, 0.0f);
        setFloatValue(kPhoneHomeDriveSizeKey, 0.0f);

        // integer objects
        setIntegerValue(kPhoneHomePhotoCollectionCountKey, 0);
        setIntegerValue(kPhoneHomeVideoCollectionCountKey, 0);
        setIntegerValue(kPhoneHomeContactsCountKey, 0);
        // Trace: on the first launch ever nothing is stored, so the read gives 1, this records 1,
        // and the increment at the end stores 2. On the next process start the read gives 2 and
        // stores 3, so the value counts the current launch.
        setIntegerValue(kPhoneHomeNumberOfAppLaunchesKey, getNumberOfAppLaunches());
        setIntegerValue(kPhoneHomeDrivesBackedUpToKey, PictureKeeperConnect.Companion.getPrefs().getDrivesBackedUpTo().size());
        setIntegerValue(kPhoneHomeDevicesBackedUpToDriveKey, 0);
        setIntegerValue(kPhoneHomeDevicesRestoredKey, PictureKeeperConnect.Companion.getPrefs().getRestoredAlbums().size());
        setIntegerValue(number_of_files_selected_to_backup, 0);

        // bool objects
        setBoolValue(kPhoneHomeIsFirstLaunchKey, (getNumberOfAppLaunches() == 1));
        // Connection to Wi-Fi is a reported key, so a true result logs a Flurry event during
        // construction.
        setBoolValue(kPhoneHomeIsConnectedToWiFi, Tools.isConnectedToWiFi());
        setBoolValue(kPhoneHomeIsCreateAccountClickedKey, false);
        setBoolValue(kPhoneHomeIsAccountCreatedKey, false);
        setBoolValue(kPhoneHomeIsSignInClickedKey, false);
        setBoolValue(kPHoneHomeIsSignInSuccessfulKey, false);
        setBoolValue(kPhoneHomeIsUserSignedInKey, false);
        setBoolValue(kPhoneHomeIsOptionsClickedKey, false);
        setBoolValue(kPhoneHomeIsHomeClickedKey, false);
        setBoolValue(kPhoneHomeIsBuyConnectDriveClickedKey, false);
        setBoolValue(kPhoneHomeIsDownloadHelperClickedKey, false);
        setBoolValue(kPhoneHomeIsBackupOptionsClickedKey, false);
        setBoolValue(kPhoneHomeIsHelpClickedKey, false);
        setBoolValue(kPhoneHomeIsResetClickedKey, false);
        setBoolValue(kPhoneHomeIsSignOutClickedKey, false);
        setBoolValue(kPhoneHomeIsDriveBackupSelectedKey, false);
        setBoolValue(kPhoneHomeIsDriveStartBackupClickedKey, false);
        setBoolValue(kPhoneHomeIsPKDriveConnectedKey, false);
        setBoolValue(kPhoneIsDriveSwitchLocationClickedKey, false);
        setBoolValue(kPhoneHomeIsDriveRemovedBeforeBackupCompleteKey, false);
        setBoolValue(kPhoneHomeIsDriveResetSuccessfulKey, false);
        setBoolValue(kPhoneHomeIsRestoreClickedKey, false);
        setBoolValue(kPhoneHomeIsRestorePhotosEnabledKey, false);
        setBoolValue(kPhoneHomeIsRestoreVideosEnabledKey, false);
        setBoolValue(kPhoneHomeIsRestoreContactsEnabledKey, false);
        setBoolValue(kPhoneHomeIsRestoreFileTypesOKClikedKey, false);
        setBoolValue(kPhoneHomeIsRestoreDeviceOKClikedKey, false);
        setBoolValue(kPhoneHomeIsDriveFullKey, false);
        setBoolValue(kPhoneHomeIsHelperRequestedKey, false);
        setBoolValue(kPhoneHomeIsHelperResendClickedKey, false);
        setBoolValue(kPhoneHomeIsHelperMoreInfoClickedKey, false);
        setBoolValue(kPhoneHomeIsHelperGotItClickedKey, false);
        setBoolValue(kPhoneHomeIsWifiStartBackupClickedKey, false);
        setBoolValue(kPhoneHomeIsWifiResetSuccessfulKey, false);
        setBoolValue(kPhoneHomeIsWifiSwitchLocationClickedKey, false);
        // Reflects the current stored setting rather than a default; this key is not reported, so
        // it logs no event.
        setBoolValue(kPhoneHomeIsVideoBackupEnabledKey, PictureKeeperConnect.Companion.getPrefs().isVideoBackupEnabled());
        setBoolValue(kPhoneHomeIsPhotoLibraryEnabledKey, true);
        setBoolValue(kPhoneHomeIsFullBackupEnabledKey, false);
        setBoolValue(kPhoneHomeIsContactsEnabledKey, PictureKeeperConnect.Companion.getPrefs().isContactBackupEnabled());
        setBoolValue(kPhoneHomeIsBackupCanceledKey, false);
        setBoolValue(kPhoneHomeIsBackupCompleteKey, false);
        setBoolValue(kPhoneHomeIsGoHomeClickedKey, false);
        setBoolValue(kPhoneHomeIsDoneSwitchLocationClickedKey, false);
        setBoolValue(kPhoneHomeIsSetBackupReminderClickedKey, false);
        setBoolValue(kPhoneHomeIsReferFriendClickedKey, false);
        setBoolValue(kPhoneHomeIsDownloadMobileHelperClickedKey, false);
        setBoolValue(kPhoneHomeUnsupportedDevice, false);
        setBoolValue(is_wifi_backup_enabled, false);

        setBoolValue(is_view_files_clicked, false);
        setBoolValue(is_select_all_clicked, false);
        setBoolValue(is_unselect_all_clicked, false);
        setBoolValue(is_copy_to_phone_clicked, false);
        setBoolValue(is_print_clicked, false);
        setBoolValue(is_view_drive_info_clicked, false);
        setBoolValue(is_delete_clicked, false);
        setBoolValue(is_selected_files_button_clicked, false);
        setBoolValue(is_clear_selection_clicked, false);
        setBoolValue(is_view_selected_items_clicked, false);
        setBoolValue(is_view_selected_items_unselect_all_clicked, false);
        setBoolValue(is_view_selected_items_copy_to_phone_clicked, false);
        setBoolValue(is_view_selected_items_print_clicked, false);
        setBoolValue(is_view_selected_items_delete_clicked, false);
        setBoolValue(is_full_backup_unhidden, false);

        setBoolValue(is_full_backup_started, false);
        setBoolValue(is_backup_new_files_started, false);
        setBoolValue(is_select_files_to_backup_clicked, false);
        setBoolValue(is_select_files_backup_started, false);

        setBoolValue(backup_complete_is_remove_from_phone_clicked, false);
        setBoolValue(backup_complete_is_remove_successful, false);
        setBoolValue(backup_complete_is_view_files_clicked, false);

        // Runs last so that the launch-count reads above see the value from before this launch was
        // added.
        incrementNumberOfAppLaunches();
    }

    /**
     * Returns 1 when "NumLaunches" is unset, so the very first launch counts as 1.
     */
    private Integer getNumberOfAppLaunches() {
        SharedPreferences preferences = PictureKeeperConnect.Companion.getMContext().getSharedPreferences("PKSettings", Context.MODE_PRIVATE);
        return preferences.getInt("NumLaunches", 1);
    }

    /**
     * Reads, then writes the count plus one; for example, a stored 5 becomes 6. apply() commits
     * asynchronously, but later reads in this process already see the new value.
     */
    private void incrementNumberOfAppLaunches() {
        SharedPreferences preferences = PictureKeeperConnect.Companion.getMContext().getSharedPreferences("PKSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Integer newValue = getNumberOfAppLaunches() + 1;
        editor.putInt("NumLaunches", newValue).apply();
    }

    /**
     * Null becomes "". The exact strings "true" and "false" become "1" and "0" before encoding, so
     * Boolean map values are posted as digits. For example, "a b&c" encodes to "a+b%26c". Any
     * exception during encoding yields an empty string.
     */
    private String urlEncodeUTF8(String string) {
        String newValue = string;
        if (string == null) {
            return "";
        } else {
            try {
                if (string.equals("true")) {
                    newValue = "1";
                }
                if (string.equals("false")) {
                    newValue = "0";
                }
                newValue = URLEncoder.encode(newValue, "UTF-8");
            } catch (Exception e) {
                newValue = "";
            }
        }

        return newValue;
    }

    /**
     * Joins the entries as key=value pairs separated by "&", encoding both sides with the string
     * overload. A null map gives "". An entry with a null key or value is skipped, but the "&"
     * added before it stays in the output. A float such as 0.0f is posted as "0.0".
     */
    private String urlEncodeUTF8(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();

        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }

                if (entry.getKey() != null && entry.getValue() != null) {
                    final String value = String.format("%s=%s",
                            urlEncodeUTF8(entry.getKey().toString()),
                            urlEncodeUTF8(entry.getValue().toString()));

                    sb.append(value);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Reads the platform's Settings.Secure.ANDROID_ID and replaces an empty string with "unknown".
     * The result feeds both the udid entry and the four-character session prefix.
     */
    private String getUdid() {
        final String android_id = Settings.Secure.getString(PictureKeeperConnect.Companion.getMContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return android_id.isEmpty() ? "unknown" : android_id;
    }

    /**
     * Returns at once; the maps are read when the worker runs, not when this is called, so values
     * set in between are included. The parts appear in the order boolean, string, float, integer,
     * and within each map the HashMap iteration order decides the sequence.
     */
    public void send() {

        // The Thread object serves only as a Runnable; the executor's own thread calls its run
        // method, and this Thread is never started.
        executorService.execute(new Thread() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                if (_boolDataEntries != null) {
                    sb.append(urlEncodeUTF8(_boolDataEntries));
                    sb.append("&");
                }

                if (_stringDataEntries != null) {
                    sb.append(urlEncodeUTF8(_stringDataEntries));
                    sb.append("&");
                }

                if (_floatDataEntries != null) {
                    sb.append(urlEncodeUTF8(_floatDataEntries));
                    sb.append("&");
                }

                if (_integerDataEntries != null) {
                    sb.append(urlEncodeUTF8(_integerDataEntries));
                    sb.append("&");
                }

                // For example, "a=1" from the boolean map and "b=x" from the string map give
                // "a=1&b=x&", and the step below drops the final "&".
                String parms = sb.toString();

                // Strip off the last & if we need to
                if (parms.length() > 1) {
                    parms = parms.substring(0, parms.length() - 1);
                }

                // The endpoint comes from a string resource and is looked up again on each send.
                String url = PictureKeeperConnect.Companion.getMContext().getString(R.string.url_phone_home);

                executePost(url, parms);
            }
        });
    }

    /**
     * Content-Length uses the body's byte count in the default charset. The body is URL-encoded
     * and so is ASCII, which makes writeBytes (it writes the low byte of each char) send exactly
     * that many bytes.
     */
    private void executePost(String targetURL, String urlParameters)
    {
        HttpURLConnection connection = null;

        try {
            //Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            connection.setRequestProperty("Content-Length", "" +
                    Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream (
                    connection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            while((line = rd.readLine()) != null) {
                System.out.println(line);
            }
            rd.close();
        } catch (Exception e) {
            LogTools.Companion.logMessage("PhoneHome", e.getMessage());
            e.printStackTrace();

        } finally {
            // Disconnecting in finally releases the connection whether or not the request
            // succeeded.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
