/*
 * Writes audit log entries to the `log_data` table and reads them back through Room, each
 * operation acting as a Kotlin suspend function completed through its continuation. The
 * constructor builds an insert adapter that binds all twelve columns, turning the consent data
 * object into text with the codec. It also builds a delete adapter that matches rows by timestamp
 * alone. insert returns the new row id, delete removes rows by timestamp, and getAll rebuilds each
 * LogData from its row, decoding the consent data with the same codec. Timestamp is the only field
 * bound without a null check.
 */
package com.selmemex.mobilesdk.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selmemex.mobilesdk.database.TCStringDataRequestCodec;
import com.selmemex.mobilesdk.model.LogData;
import com.selmemex.mobilesdk.model.TCStringDataRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class LogDataDaoImpl implements LogDataDao {
  /**
   * Every adapter and query here runs against this database.
   */
  private final RoomDatabase database;

  /**
   * Used by insert; it binds the whole entity in the table's column order.
   */
  private final EntityInsertionAdapter<LogData> insertAdapter;

  /**
   * Encodes consent data when binding and decodes it in getAll; both sides share this instance, so
   * the stored text has to round-trip through it.
   */
  private final TCStringDataRequestCodec converter = new TCStringDataRequestCodec();

  /**
   * Used by delete; it matches rows on the entity's timestamp only.
   */
  private final EntityDeletionOrUpdateAdapter<LogData> deleteAdapter;

  public LogDataDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<LogData>(database) {
      @Override
      public String createQuery() {
        // The twelve placeholders are filled in order by bind indices one to twelve below. OR
        // REPLACE overwrites a row that collides on a unique or primary key instead of aborting.
        return "INSERT OR REPLACE INTO `log_data` (`auditId`,`deviceType`,`consentData`,`configVersion`,`osFamily`,`consentString`,`customConsentString`,`libraryVersion`,`eventOrigin`,`appId`,`eventName`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LogData value) {
        // Each nullable string is bound as SQL NULL when absent and as text otherwise; the same
        // pattern repeats for every string column through index eleven.
        if (value.getAuditId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getAuditId());
        }
        if (value.getDeviceType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getDeviceType());
        }
        final String _tmp;
        // If the codec returns null, the column is stored as SQL NULL.
        _tmp = converter.encodeRequest(value.getConsentData());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // configVersion is a nullable Integer. A value such as 3 is widened to the long 3 by
        // bindLong, and null becomes SQL NULL.
        if (value.getConfigVersion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getConfigVersion());
        }
        if (value.getOsFamily() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getOsFamily());
        }
        if (value.getConsentString() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getConsentString());
        }
        if (value.getCustomConsentString() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCustomConsentString());
        }
        if (value.getLibraryVersion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getLibraryVersion());
        }
        if (value.getEventOrigin() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getEventOrigin());
        }
        if (value.getAppId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getAppId());
        }
        if (value.getEventName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getEventName());
        }
        // timestamp is a primitive long, so it is always bound; it is also the key deleteAdapter
        // matches on.
        statement.bindLong(12, value.getTimestamp());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<LogData>(database) {
      @Override
      public String createQuery() {
        // Because only the timestamp is matched, every row sharing that value is removed. Deleting
        // an entry stamped 1000 also deletes any other row stamped 1000.
        return "DELETE FROM `log_data` WHERE `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LogData value) {
        // Only the timestamp is read from the entity, so its other fields play no part in which
        // rows match.
        statement.bindLong(1, value.getTimestamp());
      }
    };
    // Created but never kept or used.
    new EntityDeletionOrUpdateAdapter<LogData>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `log_data` SET `auditId` = ?,`deviceType` = ?,`consentData` = ?,`configVersion` = ?,`osFamily` = ?,`consentString` = ?,`customConsentString` = ?,`libraryVersion` = ?,`eventOrigin` = ?,`appId` = ?,`eventName` = ?,`timestamp` = ? WHERE `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LogData value) {
        if (value.getAuditId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getAuditId());
        }
        if (value.getDeviceType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getDeviceType());
        }
        final String _tmp;
        _tmp = converter.encodeRequest(value.getConsentData());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (value.getConfigVersion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getConfigVersion());
        }
        if (value.getOsFamily() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getOsFamily());
        }
        if (value.getConsentString() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getConsentString());
        }
        if (value.getCustomConsentString() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCustomConsentString());
        }
        if (value.getLibraryVersion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getLibraryVersion());
        }
        if (value.getEventOrigin() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getEventOrigin());
        }
        if (value.getAppId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getAppId());
        }
        if (value.getEventName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getEventName());
        }
        statement.bindLong(12, value.getTimestamp());
        statement.bindLong(13, value.getTimestamp());
      }
    };
    // Created but never kept or used.
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_data";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final LogData data, Continuation<? super Long> $completion) {
    // The row is written inside an explicit transaction. It commits only if
    // setTransactionSuccessful runs before endTransaction in finally.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // insertAndReturnId gives the SQLite row id of the written row, which is boxed to Long
          // for the continuation.
          long _result = insertAdapter.insertAndReturnId(data);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final LogData data, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle runs the DELETE for this entry and discards the affected-row count, so an entry
          // that matches no row still completes normally.
          deleteAdapter.handle(data);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(Continuation<? super List<LogData>> $completion) {
    final String _sql = "SELECT * FROM log_data";
    // The query has no bind arguments. The pooled query is released in the callable's finally,
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, false, new Callable<List<LogData>>() {
      @Override
      public List<LogData> call() throws Exception {
        // false asks for the cursor not to be copied into memory first, and null passes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Names are resolved to indices once, before iterating; a missing column throws rather
          // than misreading another column.
          final int _cursorIndexOfAuditId = CursorUtil.getColumnIndexOrThrow(_cursor, "auditId");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfConsentData = CursorUtil.getColumnIndexOrThrow(_cursor, "consentData");
          final int _cursorIndexOfConfigVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "configVersion");
          final int _cursorIndexOfOsFamily = CursorUtil.getColumnIndexOrThrow(_cursor, "osFamily");
          final int _cursorIndexOfConsentString = CursorUtil.getColumnIndexOrThrow(_cursor, "consentString");
          final int _cursorIndexOfCustomConsentString = CursorUtil.getColumnIndexOrThrow(_cursor, "customConsentString");
          final int _cursorIndexOfLibraryVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryVersion");
          final int _cursorIndexOfEventOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "eventOrigin");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // The list is sized to the row count, so an empty table gives an empty list.
          final List<LogData> _result = new ArrayList<LogData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LogData _item;
            final String _tmpAuditId;
            _tmpAuditId = _cursor.getString(_cursorIndexOfAuditId);
            final String _tmpDeviceType;
            _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            final TCStringDataRequest _tmpConsentData;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfConsentData);
            // For a NULL column the codec receives null, and whatever it returns is stored in the
            // entity as is.
            _tmpConsentData = converter.decodeRequest(_tmp);
            final Integer _tmpConfigVersion;
            // getInt cannot return null, so this check is what lets a NULL version come back as
            // null instead of a number.
            if (_cursor.isNull(_cursorIndexOfConfigVersion)) {
              _tmpConfigVersion = null;
            } else {
              _tmpConfigVersion = _cursor.getInt(_cursorIndexOfConfigVersion);
            }
            final String _tmpOsFamily;
            _tmpOsFamily = _cursor.getString(_cursorIndexOfOsFamily);
            final String _tmpConsentString;
            _tmpConsentString = _cursor.getString(_cursorIndexOfConsentString);
            final String _tmpCustomConsentString;
            _tmpCustomConsentString = _cursor.getString(_cursorIndexOfCustomConsentString);
            final String _tmpLibraryVersion;
            _tmpLibraryVersion = _cursor.getString(_cursorIndexOfLibraryVersion);
            final String _tmpEventOrigin;
            _tmpEventOrigin = _cursor.getString(_cursorIndexOfEventOrigin);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final String _tmpEventName;
            _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            final long _tmpTimestamp;
            // Reading a long, matching the long bound on insert, keeps values beyond int range
            // intact.
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // Arguments follow the table's column order, ending with the timestamp.
            _item = new LogData(_tmpAuditId,_tmpDeviceType,_tmpConsentData,_tmpConfigVersion,_tmpOsFamily,_tmpConsentString,_tmpCustomConsentString,_tmpLibraryVersion,_tmpEventOrigin,_tmpAppId,_tmpEventName,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
