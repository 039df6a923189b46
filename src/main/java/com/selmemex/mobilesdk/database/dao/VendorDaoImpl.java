/*
 * Manages Vendor rows in the vendors table, flattening six integer-list properties to text with
 * IntListCodec on write and restoring them on read. insertAll binds nine columns per vendor
 * through an INSERT OR REPLACE adapter inside a single transaction. getAll rebuilds each Vendor
 * with its no-argument constructor and setters. getVendorIdsBelow10000 returns only the id column
 * filtered by a numeric bound. deleteAll clears the table through a reusable shared statement.
 * Each method returns Room's suspend result from CoroutinesRoom.execute and completes the given
 * Continuation.
 */
package com.selmemex.mobilesdk.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selmemex.mobilesdk.database.IntListCodec;
import com.selmemex.mobilesdk.model.Vendor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "cast", "unused"})
public final class VendorDaoImpl implements VendorDao {
  // The database is used by the adapter, the shared delete statement and every query below.
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Vendor> insertionAdapter;

  // This single codec encodes all six list fields on insert and decodes them in getAll, so both
  // directions share one format.
  private final IntListCodec intListCodec = new IntListCodec();

  // The DELETE statement is compiled once and handed out by acquire/release on each deleteAll.
  private final SharedSQLiteStatement deleteAllStatement;

  public VendorDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Vendor>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders match nine columns. A row whose key conflicts with an existing one
        // replaces it, so a vendor seen again is updated rather than rejected.
        return "INSERT OR REPLACE INTO `vendors` (`id`,`name`,`purposes`,`legIntPurposes`,`flexiblePurposes`,`specialPurposes`,`features`,`specialFeatures`,`policyUrl`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vendor value) {
        // Indices 1 to 9 follow the column list in createQuery in order, so adding or moving a
        // column requires shifting every later index.
        stmt.bindLong(1, value.getId());
        // Null text goes through bindNull because bindString rejects null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        String _tmp;
        // Each list field becomes one string column, and a null encoding is stored as SQL NULL.
        // The same pattern repeats for parameters 3 through 8.
        _tmp = intListCodec.encodeIntList(value.getPurposes());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        String _tmp_1;
        // legIntPurposes goes to parameter 4, right after purposes.
        _tmp_1 = intListCodec.encodeIntList(value.getLegIntPurposes());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        String _tmp_2;
        _tmp_2 = intListCodec.encodeIntList(value.getFlexiblePurposes());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        String _tmp_3;
        // specialPurposes is written to column 6.
        _tmp_3 = intListCodec.encodeIntList(value.getSpecialPurposes());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        String _tmp_4;
        _tmp_4 = intListCodec.encodeIntList(value.getFeatures());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        String _tmp_5;
        // specialFeatures takes parameter 8, the last list column before policyUrl.
        _tmp_5 = intListCodec.encodeIntList(value.getSpecialFeatures());
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_5);
        }
        // policyUrl is plain nullable text and fills the ninth and final parameter.
        if (value.getPolicyUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPolicyUrl());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vendors";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<Vendor> vendors, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction covers the whole list. If any vendor fails to insert,
        // setTransactionSuccessful is skipped and endTransaction rolls back the entire batch.
        database.beginTransaction();
        try {
          // The adapter executes its statement once per Vendor in the list.
          insertionAdapter.insert(vendors);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(Continuation<? super List<Vendor>> $completion) {
    final String _sql = "SELECT * FROM vendors";
    // The pooled query has no arguments; the finally block in the callable gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, false, new Callable<List<Vendor>>() {
      @Override
      public List<Vendor> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // All nine column positions are resolved by name before the loop; a missing column
          // throws at once.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPurposes = CursorUtil.getColumnIndexOrThrow(_cursor, "purposes");
          final int _cursorIndexOfLegIntPurposes = CursorUtil.getColumnIndexOrThrow(_cursor, "legIntPurposes");
          final int _cursorIndexOfFlexiblePurposes = CursorUtil.getColumnIndexOrThrow(_cursor, "flexiblePurposes");
          final int _cursorIndexOfSpecialPurposes = CursorUtil.getColumnIndexOrThrow(_cursor, "specialPurposes");
          final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
          final int _cursorIndexOfSpecialFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "specialFeatures");
          final int _cursorIndexOfPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "policyUrl");
          final List<Vendor> _result = new ArrayList<Vendor>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Vendor _item;
            // Unlike the other entities here, Vendor is built empty and then filled through
            // setters, one per column.
            _item = new Vendor();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final List<Integer> _tmpPurposes;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPurposes);
            // The six list columns are decoded identically: a stored string, or null for SQL NULL,
            // goes to decodeIntList and the result is set on the vendor.
            _tmpPurposes = intListCodec.decodeIntList(_tmp);
            _item.setPurposes(_tmpPurposes);
            final List<Integer> _tmpLegIntPurposes;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLegIntPurposes);
            _tmpLegIntPurposes = intListCodec.decodeIntList(_tmp_1);
            _item.setLegIntPurposes(_tmpLegIntPurposes);
            final List<Integer> _tmpFlexiblePurposes;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfFlexiblePurposes);
            _tmpFlexiblePurposes = intListCodec.decodeIntList(_tmp_2);
            _item.setFlexiblePurposes(_tmpFlexiblePurposes);
            final List<Integer> _tmpSpecialPurposes;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfSpecialPurposes);
            _tmpSpecialPurposes = intListCodec.decodeIntList(_tmp_3);
            _item.setSpecialPurposes(_tmpSpecialPurposes);
            final List<Integer> _tmpFeatures;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfFeatures);
            _tmpFeatures = intListCodec.decodeIntList(_tmp_4);
            _item.setFeatures(_tmpFeatures);
            final List<Integer> _tmpSpecialFeatures;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfSpecialFeatures);
            _tmpSpecialFeatures = intListCodec.decodeIntList(_tmp_5);
            _item.setSpecialFeatures(_tmpSpecialFeatures);
            final String _tmpPolicyUrl;
            _tmpPolicyUrl = _cursor.getString(_cursorIndexOfPolicyUrl);
            _item.setPolicyUrl(_tmpPolicyUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the query released whether or not reading succeeded.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getVendorIdsBelow10000(Continuation<? super List<Integer>> $completion) {
    // Only the id column is selected, filtered by a strict bound. For stored ids 5, 9999 and
    // 12000, the result holds 5 and 9999. With no ORDER BY, the list order is whatever SQLite
    // returns.
    final String _sql = "SELECT vendors.id FROM vendors WHERE vendors.id < 10000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, false, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // An empty match yields an empty list rather than null.
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // The single result column is index 0; a NULL id is added as a null element instead of
            // being converted to a number.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup matches getAll: close the cursor, then return the query to the pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction begins and released in finally
        // after it ends, so it can be reused.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          // No WHERE clause, so every vendor row is deleted.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAllStatement.release(_stmt);
        }
      }
    }, $completion);
  }
}
