/*
 * Keeps Stack rows in the stacks table, where two integer lists and a translation map are
 * flattened to text columns. IntListCodec handles purposes and specialFeatures, and
 * TranslationMapCodec handles languageMap. The same codecs turn the text back into lists and maps
 * when getAll reads. insertAll writes a batch through an INSERT OR REPLACE adapter inside one
 * transaction. deleteAll empties the table through a reusable statement, also transactionally.
 * Every call is suspend-style: CoroutinesRoom.execute runs the body and completes the Continuation
 * with the result.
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
import com.selmemex.mobilesdk.database.TranslationMapCodec;
import com.selmemex.mobilesdk.model.Stack;
import com.selmemex.mobilesdk.model.Translation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "cast", "unused"})
public final class StackDaoImpl implements StackDao {
  // This database is shared by the insertion adapter, the delete statement and the query in
  // getAll.
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Stack> insertionAdapter;

  // This codec converts purposes and specialFeatures between List of Integer and a stored string;
  // the same instance is used for writing and reading.
  private final IntListCodec intListCodec = new IntListCodec();

  // This codec encodes languageMap on insert and decodes it in getAll.
  private final TranslationMapCodec translationCodec = new TranslationMapCodec();

  private final SharedSQLiteStatement deleteAllStatement;

  public StackDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Stack>(__db) {
      @Override
      public String createQuery() {
        // Six placeholders line up with six columns. OR REPLACE overwrites any existing row whose
        // key conflicts instead of raising a constraint error.
        return "INSERT OR REPLACE INTO `stacks` (`id`,`purposes`,`specialFeatures`,`name`,`description`,`languageMap`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Stack value) {
        // Binding order must match the column list: id, the two encoded lists, name, description,
        // then the encoded map.
        stmt.bindLong(1, value.getId());
        String _tmp;
        // The purposes list is stored as one string; a null encoding becomes SQL NULL.
        _tmp = intListCodec.encodeIntList(value.getPurposes());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        String _tmp_1;
        // The specialFeatures list is encoded the same way as purposes but into parameter 3.
        _tmp_1 = intListCodec.encodeIntList(value.getSpecialFeatures());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // bindString cannot take null, so missing text goes through bindNull.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        String _tmp_2;
        // The last parameter holds the encoded translation map.
        _tmp_2 = translationCodec.encodeTranslations(value.getLanguageMap());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stacks";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<Stack> stacks, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // All elements are inserted in one transaction. A failure on any row skips
        // setTransactionSuccessful, so endTransaction rolls back the whole batch.
        database.beginTransaction();
        try {
          // insert iterates the list and executes the compiled statement once per Stack.
          insertionAdapter.insert(stacks);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(Continuation<? super List<Stack>> $completion) {
    final String _sql = "SELECT * FROM stacks";
    // The zero-argument query is drawn from Room's pool and must be released, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, false, new Callable<List<Stack>>() {
      @Override
      public List<Stack> call() throws Exception {
        // Reading runs outside a transaction because execute was given false.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Name lookups happen once per query; a schema missing any of these six columns throws
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPurposes = CursorUtil.getColumnIndexOrThrow(_cursor, "purposes");
          final int _cursorIndexOfSpecialFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "specialFeatures");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLanguageMap = CursorUtil.getColumnIndexOrThrow(_cursor, "languageMap");
          final List<Stack> _result = new ArrayList<Stack>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Stack _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final List<Integer> _tmpPurposes;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPurposes);
            // Each list column is decoded back to a List of Integer; stored NULL is passed to the
            // codec as a null string.
            _tmpPurposes = intListCodec.decodeIntList(_tmp);
            final List<Integer> _tmpSpecialFeatures;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSpecialFeatures);
            _tmpSpecialFeatures = intListCodec.decodeIntList(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Map<String, Translation> _tmpLanguageMap;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfLanguageMap);
            _tmpLanguageMap = translationCodec.decodeTranslations(_tmp_2);
            // Constructor arguments follow the Stack parameter order, which differs from the
            // column order only in where the lists sit.
            _item = new Stack(_tmpId,_tmpPurposes,_tmpSpecialFeatures,_tmpName,_tmpDescription,_tmpLanguageMap);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is always closed and the pooled query released, even if decoding throws.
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
        // The shared DELETE statement is acquired outside the transaction and released after it
        // ends.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          // No WHERE clause, so every stack row is removed.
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
