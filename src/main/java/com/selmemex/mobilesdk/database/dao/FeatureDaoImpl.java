/*
 * Stores feature records in the `features` table and reads them back through Room. Each public
 * operation acts as a Kotlin suspend function, and its result arrives through the continuation.
 * The constructor builds two reusable objects tied to the one database: an insert adapter that
 * binds every Feature field, and a compiled delete-all statement. The adapter turns the
 * translation map into text with the codec. insert and clear write inside a transaction, while
 * getAll runs a read query and rebuilds each Feature, decoding the map with the same codec.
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
import com.selmemex.mobilesdk.model.Feature;
import com.selmemex.mobilesdk.model.Translation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class FeatureDaoImpl implements FeatureDao {
  /**
   * Every adapter, statement and query in this class runs against this database.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Feature> insertAdapter;

  /**
   * One codec instance handles both directions, encoding in the insert adapter and decoding in
   * getAll, so stored text must round-trip through it.
   */
  private final TranslationMapCodec converter = new TranslationMapCodec();

  private final SharedSQLiteStatement clearStatement;

  public FeatureDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Feature>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides on a unique or primary key is rewritten rather than
        // failing, so inserting the same features again overwrites them.
        return "INSERT OR REPLACE INTO `features` (`id`,`name`,`description`,`descriptionLegal`,`languageMap`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Feature value) {
        // Bind indices follow the column order of the query above, so adding or reordering a
        // column means changing both together.
        statement.bindLong(1, value.getId());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDescription());
        }
        if (value.getDescriptionLegal() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getDescriptionLegal());
        }
        final String _tmp;
        // If the codec returns null, the column is stored as SQL NULL rather than as text.
        _tmp = converter.encodeTranslations(value.getLanguageMap());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM features";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final List<Feature> features, Continuation<? super Unit> $completion) {
    // The whole list is written inside one explicit transaction. If any row throws, endTransaction
    // rolls back every row written so far.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(features);
          // Without this mark, endTransaction rolls the writes back even when nothing threw.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The compiled DELETE is taken from the shared statement before the transaction and handed
        // back in finally, so later calls reuse it.
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          clearStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(Continuation<? super List<Feature>> $completion) {
    final String _sql = "SELECT * FROM features";
    // The query has zero bind arguments. The pooled query is acquired on the caller's side and
    // released only in the callable's finally, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, false, new Callable<List<Feature>>() {
      @Override
      public List<Feature> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column names are turned into indices once, before the loop; a missing column throws
          // instead of reading the wrong slot.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDescriptionLegal = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptionLegal");
          final int _cursorIndexOfLanguageMap = CursorUtil.getColumnIndexOrThrow(_cursor, "languageMap");
          // The list is sized to the row count, so an empty table yields an empty list, not null.
          final List<Feature> _result = new ArrayList<Feature>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Feature _item;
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
            // A NULL column reaches the codec as null, and whatever it returns becomes the map.
            _tmpLanguageMap = converter.decodeTranslations(_tmp);
            _item = new Feature(_tmpId,_tmpName,_tmpDescription,_tmpDescriptionLegal,_tmpLanguageMap);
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
