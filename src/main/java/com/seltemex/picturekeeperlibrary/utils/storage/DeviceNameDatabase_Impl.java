/*
 * Opens and checks the SQLite file behind the device-name lookup. It creates the Device table and
 * the master table that stores the schema hash, checks an existing Device table column by column
 * against the expected layout, registers that table for change tracking, and hands out one shared
 * DAO per database instance. Room calls the delegate's callbacks while opening the file, and DAO
 * queries then run through this database.
 */
package com.seltemex.picturekeeperlibrary.utils.storage;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceNameDatabase_Impl extends DeviceNameDatabase {
  private volatile DeviceNameDao _deviceNameDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The schema version is 8, and the first hash must equal the one createAllTables inserts, so
    // the two strings have to change together.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(8, "69c155be42258657323980fb7c2404f7", "16ef0bb2f7276cb4984435f4d321c678") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Device` (`id` INTEGER NOT NULL, `retailBranding` TEXT, `marketingName` TEXT, `device` TEXT NOT NULL, `model` TEXT NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Storing the hash lets later opens compare the file's schema identity with this code's.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '69c155be42258657323980fb7c2404f7')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `Device`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Change tracking is set up on every open and uses the table list from
        // createInvalidationTracker.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // These columns must mirror the CREATE TABLE statement: id is not null and first in the
        // primary key (position 1), device and model are not null, and the other two are nullable.
        // Changing one side without the other makes every open fail validation.
        final Map<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(5);
        _columnsDevice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("retailBranding", new TableInfo.Column("retailBranding", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("marketingName", new TableInfo.Column("marketingName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("device", new TableInfo.Column("device", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevice = new TableInfo("Device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(connection, "Device");
        // The message prints the expected and found layouts so the differing column shows, and
        // returning false marks the schema as invalid.
        if (!_infoDevice.equals(_existingDevice)) {
          return new RoomOpenDelegate.ValidationResult(false, "Device(com.seltemex.picturekeeperlibrary.utils.storage.Device).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Only Device is observed; the empty maps mean no shadow tables and no views depend on it.
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, _viewTables, "Device");
  }

  @Override
  public void clearAllTables() {
    // false says there are no foreign keys, matching the empty foreign-key set used in validation.
    super.performClear(false, "Device");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // DeviceNameDao_Impl needs no type converters, so its entry maps to an empty list.
    _typeConvertersMap.put(DeviceNameDao.class, DeviceNameDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this set and the list below both stay empty.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public DeviceNameDao getDeviceNameDao() {
    // Double-checked locking: the volatile read skips the lock once the DAO exists, and the second
    // check inside the lock keeps two threads that both saw null from creating two instances.
    if (_deviceNameDao != null) {
      return _deviceNameDao;
    } else {
      synchronized(this) {
        if(_deviceNameDao == null) {
          _deviceNameDao = new DeviceNameDao_Impl(this);
        }
        return _deviceNameDao;
      }
    }
  }
}
