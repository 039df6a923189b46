/*
 * Carries out VendorListDao's three suspend calls on a RoomDatabase by handing blocking Callables
 * to CoroutinesRoom.execute, which resumes the caller through the Continuation. The constructor
 * prepares one insertion adapter and one shared delete statement, and every call reuses them;
 * reads build a fresh query each time. Nullable Integer columns pass through bindInteger on the
 * way in and getInteger on the way out, so a null survives a round trip instead of turning into 0.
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

import com.selmemex.mobilesdk.model.VendorList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class VendorListDaoImpl implements VendorListDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<VendorList> insertAdapter;

  /**
   * One prepared DELETE, borrowed with acquire and handed back with release in deleteAll.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public VendorListDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<VendorList>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `vendor_list` (`id`,`gvlSpecificationVersion`,`vendorListVersion`,`tcfPolicyVersion`,`lastUpdated`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VendorList value) {
        bindInteger(statement, 1, value.getId());
        bindInteger(statement, 2, value.getGvlSpecificationVersion());
        bindInteger(statement, 3, value.getVendorListVersion());
        bindInteger(statement, 4, value.getTcfPolicyVersion());
        // A null timestamp is stored as SQL NULL rather than being passed to bindString.
        if (value.getLastUpdated() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getLastUpdated());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM vendor_list";
      }
    };
  }

  /**
   * Null becomes SQL NULL; any other value is widened to long, so 42 binds as 42L.
   */
  private static void bindInteger(SupportSQLiteStatement statement, int index, Integer value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindLong(index, value);
    }
  }

  /**
   * isNull is checked first because getInt alone cannot tell a stored NULL from 0.
   */
  private static Integer getInteger(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getInt(index);
  }

  @Override
  public Object insert(final VendorList vendorList, Continuation<? super Unit> $completion) {
    // The true flag runs the callable on Room's transaction executor.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(vendorList);
          // Marking success before endTransaction commits the row; if insert throws, this is
          // skipped and endTransaction rolls back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired outside the try and released in finally, so the shared statement goes back even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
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

  @Override
  public Object getVendorLists(Continuation<? super List<VendorList>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vendor_list", 0);
    return CoroutinesRoom.execute(database, false, new Callable<List<VendorList>>() {
      @Override
      public List<VendorList> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes are looked up once by name before the loop; a missing column throws here,
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGvlSpecificationVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "gvlSpecificationVersion");
          final int _cursorIndexOfVendorListVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vendorListVersion");
          final int _cursorIndexOfTcfPolicyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "tcfPolicyVersion");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          // Sized to the row count; rows come in SQLite's order because the query has no ORDER BY.
          final List<VendorList> _result = new ArrayList<VendorList>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(new VendorList(getInteger(_cursor, _cursorIndexOfId),
                getInteger(_cursor, _cursorIndexOfGvlSpecificationVersion),
                getInteger(_cursor, _cursorIndexOfVendorListVersion),
                getInteger(_cursor, _cursorIndexOfTcfPolicyVersion),
                _cursor.getString(_cursorIndexOfLastUpdated)));
          }
          return _result;
        } finally {
          // The cursor is closed and the query released even when mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
