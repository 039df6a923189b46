/*
 * Stores and reads SpecialFeature rows in the special_features table through suspend-style calls:
 * CoroutinesRoom.execute runs each body away from the caller and reports the result through the
 * Continuation. The constructor builds two reusable helpers on the same RoomDatabase, an insertion
 * adapter that writes one entity per statement execution and a shared DELETE statement. insertAll
 * and deleteAll wrap their writes in an explicit transaction. getAll rebuilds entities from a
 * full-table cursor. The languageMap field passes through TranslationMapCodec in both directions,
 * so a round trip is only faithful if decodeTranslations reverses encodeTranslations.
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

import com.selmemex.mobilesdk.database.TranslationMapCodec;
import com.selmemex.mobilesdk.model.SpecialFeature;
import com.selmemex.mobilesdk.model.Translation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "cast", "unused"})
public final class SpecialFeatureDaoImpl implements SpecialFeatureDao {
  // Every write, query and shared statement in this DAO runs against this single database
  // instance.
  private final RoomDatabase database;

  private final EntityInsertionAdapter<SpecialFeature> insertionAdapter;

  // A single codec instance serves both bind and getAll, so the encoding of languageMap and its
  // decoding stay paired.
  private final TranslationMapCodec translationCodec = new TranslationMapCodec();

  // This statement is compiled once and reused. Each deleteAll call must acquire it and then
  // release it so that later calls can take it again.
  private final SharedSQLiteStatement deleteAllStatement;

  public SpecialFeatureDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<SpecialFeature>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose key conflicts with an existing row overwrite that row
        // instead of failing. Inserting the same id twice therefore leaves one refreshed row.
        return "INSERT OR REPLACE INTO `special_features` (`id`,`name`,`description`,`descriptionLegal`,`languageMap`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpecialFeature value) {
        // Parameter indices 1 to 5 follow the column order in createQuery, so changing one without
        // the other writes values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // Nullable text is bound with bindNull because bindString rejects a null argument.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getDescriptionLegal() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescriptionLegal());
        }
        String _tmp;
        // The whole map is stored in one text column, and a null result from the codec is written
        // as SQL NULL.
        _tmp = translationCodec.encodeTranslations(value.getLanguageMap());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM special_features";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<SpecialFeature> features,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the list all-or-nothing. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written.
        database.beginTransaction();
        try {
          // The adapter runs its statement once per element, so an empty list writes nothing but
          // still opens and commits a transaction.
          insertionAdapter.insert(features);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(Continuation<? super List<SpecialFeature>> $completion) {
    final String _sql = "SELECT * FROM special_features";
    // This query has zero bind arguments and is taken from Room's pool; the finally block returns
    // it after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, false, new Callable<List<SpecialFeature>>() {
      @Override
      public List<SpecialFeature> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. If a column is missing,
          // this throws rather than reading wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDescriptionLegal = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptionLegal");
          final int _cursorIndexOfLanguageMap = CursorUtil.getColumnIndexOrThrow(_cursor, "languageMap");
          // An empty table yields an empty list, never null.
          final List<SpecialFeature> _result = new ArrayList<SpecialFeature>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpecialFeature _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpDescriptionLegal;
            _tmpDescriptionLegal = _cursor.getString(_cursorIndexOfDescriptionLegal);
            final Map<String, Translation> _tmpLanguageMap;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfLanguageMap);
            // A NULL column comes back from getString as null and is passed to the codec
            // unchanged.
            _tmpLanguageMap = translationCodec.decodeTranslations(_tmp);
            _item = new SpecialFeature(_tmpId,_tmpName,_tmpDescription,_tmpDescriptionLegal,_tmpLanguageMap);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and then the query is released, and both happen even if mapping a
          // row throws.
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
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          // With no WHERE clause this removes every row; on an empty table it simply affects zero
          // rows.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // The statement is released only after the transaction has ended, so the next deleteAll
          // can acquire it again.
          deleteAllStatement.release(_stmt);
        }
      }
    }, $completion);
  }
}
