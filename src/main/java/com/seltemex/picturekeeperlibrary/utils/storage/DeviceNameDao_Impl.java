/*
 * Looks up a marketing name in the Device table for one device and model pair, running a single
 * read on the database passed in and returning the first matching row's text, or null.
 */
package com.seltemex.picturekeeperlibrary.utils.storage;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceNameDao_Impl implements DeviceNameDao {
  private final RoomDatabase __db;

  public DeviceNameDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public String fetchMarketingName(final String device, final String model) {
    final String _sql = "SELECT Device.marketingName FROM Device WHERE Device.device = ? AND Device.model = ? LIMIT 1 COLLATE NOCASE";
    // The flags ask for a read-only connection with no transaction; whatever the lambda returns
    // becomes the method's result.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null argument is bound as SQL NULL, and device = NULL is never true, so a null device
        // or model always yields null.
        if (device == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, device);
        }
        _argIndex = 2;
        if (model == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, model);
        }
        final String _result;
        // Null comes back both when no row matches and when the row's marketingName is NULL, so
        // callers cannot tell the two apart.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
