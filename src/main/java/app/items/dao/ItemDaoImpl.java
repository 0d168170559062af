/*
 * Implements the item table access on a Room database. Every method hands its work to
 * DBUtil.performBlocking: reads pass read-only true and no transaction, and writes pass read-only
 * false and ask for a transaction. Rows move between the ten columns of items and MediaItem. Uris
 * and Dates go through Converters2, the lock state is stored as its constant's name, and width and
 * height are plain integers. The constructor builds an update adapter for updateItem and an upsert
 * adapter for insertItem. The lock-state helpers serve both the writes and the reads.
 */
package app.items.dao;

import androidx.sqlite.SQLiteStatement;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.db.SupportSQLiteQuery;


import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import converters.Converters2;
import media.MediaItem;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemDaoImpl extends ItemDao {
  // The Room database that every query and write runs against; each method passes it to
  // DBUtil.performBlocking.
  private final RoomDatabase __db;

  // Update-only adapter used by updateItem. Its UPDATE OR ABORT makes SQLite abort the statement
  // and raise an error when the new values break a constraint.
  private final EntityDeleteOrUpdateAdapter<MediaItem> __updateAdapterOfMediaItem;

  // Insert-or-update adapter used by insertItem. Room first runs the INSERT and, when that fails
  // on a unique-key conflict, runs the UPDATE keyed by the same id instead.
  private final EntityUpsertAdapter<MediaItem> __upsertionAdapterOfMediaItem;

  // Builds both adapters once. They hold only SQL text and binding logic, and each write passes in
  // its own connection.
  public ItemDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfMediaItem = new EntityDeleteOrUpdateAdapter<MediaItem>() {
      @Override
      protected String createQuery() {
        // Parameters 1 and 11 both take entity.id, so the row is found by its id and its id is
        // rewritten to the same value. The row's key cannot be changed through this statement.
        return "UPDATE OR ABORT `items` SET `id` = ?,`type` = ?,`thumbnail_uri` = ?,`file_uri` = ?,`date_created` = ?,`duration` = ?,`file_size` = ?,`width_in_pixels` = ?,`height_in_pixels` = ?,`lock_state` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final MediaItem entity) {
        // Each nullable field is checked before binding, so a null becomes SQL NULL instead of
        // reaching bindText or bindLong.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.id);
        }
        if (entity.type == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.type);
        }
        // The Uri is stored as the text the converter returns; when that text is null the column
        // is NULL.
        final String _tmp = Converters2.uriToString(entity.thumbnailUri);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp);
        }
        final String _tmp_1 = Converters2.uriToString(entity.fileUri);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, _tmp_1);
        }
        // The creation date is stored as the Long the converter returns, and that is the value the
        // oldest-item queries sort on.
        final Long _tmp_2 = Converters2.dateToTimestamp(entity.dateCreated);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_2);
        }
        if (entity.duration == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.duration);
        }
        if (entity.fileSize == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.fileSize);
        }
        // Width and height are primitive ints, so they are always bound and have no NULL case.
        statement.bindLong(8, entity.widthInPixels);
        statement.bindLong(9, entity.heightInPixels);
        if (entity.lockState == null) {
          statement.bindNull(10);
        } else {
          // The lock state is stored as the constant's name, which is the same text the finder
          // queries compare against, such as 'UNLOCKED'.
          statement.bindText(10, __ItemLockState_enumToString(entity.lockState));
        }
        // Parameter 11 feeds WHERE id = ?. A null id binds NULL, which equals nothing in SQL, so
        // the update touches zero rows.
        if (entity.id == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.id);
        }
      }
    };
    // The first adapter is the insert Room tries first; the second is the update it falls back to.
    this.__upsertionAdapterOfMediaItem = new EntityUpsertAdapter<MediaItem>(new EntityInsertAdapter<MediaItem>() {
      @Override
      protected String createQuery() {
        // The ten parameters follow the order of the column list, and there is no trailing WHERE
        // parameter.
        return "INSERT INTO `items` (`id`,`type`,`thumbnail_uri`,`file_uri`,`date_created`,`duration`,`file_size`,`width_in_pixels`,`height_in_pixels`,`lock_state`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final MediaItem entity) {
        // Binds positions 1 to 10 the same way as the update adapter. When a column is added, all
        // three bind methods must stay in step with their column lists.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.id);
        }
        if (entity.type == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.type);
        }
        final String _tmp = Converters2.uriToString(entity.thumbnailUri);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp);
        }
        final String _tmp_1 = Converters2.uriToString(entity.fileUri);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, _tmp_1);
        }
        final Long _tmp_2 = Converters2.dateToTimestamp(entity.dateCreated);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_2);
        }
        if (entity.duration == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.duration);
        }
        if (entity.fileSize == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.fileSize);
        }
        statement.bindLong(8, entity.widthInPixels);
        statement.bindLong(9, entity.heightInPixels);
        if (entity.lockState == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, __ItemLockState_enumToString(entity.lockState));
        }
      }
    }, new EntityDeleteOrUpdateAdapter<MediaItem>() {
      @Override
      protected String createQuery() {
        // Plain UPDATE used as the upsert's fallback after an insert conflict. Positions 1 to 11
        // bind exactly as in the update-only adapter.
        return "UPDATE `items` SET `id` = ?,`type` = ?,`thumbnail_uri` = ?,`file_uri` = ?,`date_created` = ?,`duration` = ?,`file_size` = ?,`width_in_pixels` = ?,`height_in_pixels` = ?,`lock_state` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final MediaItem entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.id);
        }
        if (entity.type == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.type);
        }
        final String _tmp = Converters2.uriToString(entity.thumbnailUri);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp);
        }
        final String _tmp_1 = Converters2.uriToString(entity.fileUri);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, _tmp_1);
        }
        final Long _tmp_2 = Converters2.dateToTimestamp(entity.dateCreated);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_2);
        }
        if (entity.duration == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.duration);
        }
        if (entity.fileSize == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.fileSize);
        }
        statement.bindLong(8, entity.widthInPixels);
        statement.bindLong(9, entity.heightInPixels);
        if (entity.lockState == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, __ItemLockState_enumToString(entity.lockState));
        }
        // Position 11 binds the id again, so the fallback update hits the row whose id conflicted
        // on insert.
        if (entity.id == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.id);
        }
      }
    });
  }

  // Maps each of the three lock states to its own name for storage, and the default branch throws
  // for any other constant. A null value would fail in the switch itself, so every caller checks
  // for null first.
  private String __ItemLockState_enumToString(final LibraryItemLockState _value) {
    switch (_value) {
      case UNLOCKED: return "UNLOCKED";
      case LOCKED_MANUAL: return "LOCKED_MANUAL";
      case LOCKED_AUTOMATIC: return "LOCKED_AUTOMATIC";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Reverses the name mapping by an exact, case-sensitive match on the stored text. Any other
  // text, such as 'unlocked', throws, so a single bad lock_state value makes the whole read fail.
  private LibraryItemLockState __ItemLockState_stringToEnum(final String _value) {
    switch (_value) {
      case "UNLOCKED": return LibraryItemLockState.UNLOCKED;
      case "LOCKED_MANUAL": return LibraryItemLockState.LOCKED_MANUAL;
      case "LOCKED_AUTOMATIC": return LibraryItemLockState.LOCKED_AUTOMATIC;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Row reader used only by queryItems. It looks up each column by name, and when the caller's
  // SELECT leaves a column out, it sets that field to null, or 0 for width and height, instead of
  // failing. Example: SELECT id, file_uri FROM items gives items with those two fields set, width
  // and height 0, and every other field null.
  private MediaItem __entityCursorConverter_appItemsMediaItem(
      final SQLiteStatement cursor) {
    // getColumnIndex returns -1 for a column that is absent from the result, and each block below
    // tests for that before reading.
    final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndex(cursor, "type");
    final int _cursorIndexOfThumbnailUri = SQLiteStatementUtil.getColumnIndex(cursor, "thumbnail_uri");
    final int _cursorIndexOfFileUri = SQLiteStatementUtil.getColumnIndex(cursor, "file_uri");
    final int _cursorIndexOfDateCreated = SQLiteStatementUtil.getColumnIndex(cursor, "date_created");
    final int _cursorIndexOfDuration = SQLiteStatementUtil.getColumnIndex(cursor, "duration");
    final int _cursorIndexOfFileSize = SQLiteStatementUtil.getColumnIndex(cursor, "file_size");
    final int _cursorIndexOfWidthInPixels = SQLiteStatementUtil.getColumnIndex(cursor, "width_in_pixels");
    final int _cursorIndexOfHeightInPixels = SQLiteStatementUtil.getColumnIndex(cursor, "height_in_pixels");
    final int _cursorIndexOfLockState = SQLiteStatementUtil.getColumnIndex(cursor, "lock_state");
    final String _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = null;
    } else {
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getText(_cursorIndexOfId);
      }
    }
    final String _tmpType;
    if (_cursorIndexOfType == -1) {
      _tmpType = null;
    } else {
      if (cursor.isNull(_cursorIndexOfType)) {
        _tmpType = null;
      } else {
        _tmpType = cursor.getText(_cursorIndexOfType);
      }
    }
    final Uri _tmpThumbnailUri;
    if (_cursorIndexOfThumbnailUri == -1) {
      _tmpThumbnailUri = null;
    } else {
      final String _tmp;
      if (cursor.isNull(_cursorIndexOfThumbnailUri)) {
        _tmp = null;
      } else {
        _tmp = cursor.getText(_cursorIndexOfThumbnailUri);
      }
      // The converter is called even for a NULL column, with a null argument, and its result is
      // used as it is.
      _tmpThumbnailUri = Converters2.stringToUri(_tmp);
    }
    final Uri _tmpFileUri;
    if (_cursorIndexOfFileUri == -1) {
      _tmpFileUri = null;
    } else {
      final String _tmp_1;
      if (cursor.isNull(_cursorIndexOfFileUri)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getText(_cursorIndexOfFileUri);
      }
      _tmpFileUri = Converters2.stringToUri(_tmp_1);
    }
    final Date _tmpDateCreated;
    if (_cursorIndexOfDateCreated == -1) {
      _tmpDateCreated = null;
    } else {
      final Long _tmp_2;
      if (cursor.isNull(_cursorIndexOfDateCreated)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getLong(_cursorIndexOfDateCreated);
      }
      // A NULL date_created passes null to the converter, and the converter's result becomes
      // dateCreated.
      _tmpDateCreated = Converters2.timestampToDate(_tmp_2);
    }
    final Long _tmpDuration;
    if (_cursorIndexOfDuration == -1) {
      _tmpDuration = null;
    } else {
      if (cursor.isNull(_cursorIndexOfDuration)) {
        _tmpDuration = null;
      } else {
        _tmpDuration = cursor.getLong(_cursorIndexOfDuration);
      }
    }
    final Long _tmpFileSize;
    if (_cursorIndexOfFileSize == -1) {
      _tmpFileSize = null;
    } else {
      if (cursor.isNull(_cursorIndexOfFileSize)) {
        _tmpFileSize = null;
      } else {
        _tmpFileSize = cursor.getLong(_cursorIndexOfFileSize);
      }
    }
    // Primitive fields cannot be null, so a missing width column falls back to 0.
    final int _tmpWidthInPixels;
    if (_cursorIndexOfWidthInPixels == -1) {
      _tmpWidthInPixels = 0;
    } else {
      // The width is read with getLong and narrowed to int with no null check. A stored value
      // beyond int range wraps: for example, 4294967297 becomes 1.
      _tmpWidthInPixels = (int) (cursor.getLong(_cursorIndexOfWidthInPixels));
    }
    final int _tmpHeightInPixels;
    if (_cursorIndexOfHeightInPixels == -1) {
      _tmpHeightInPixels = 0;
    } else {
      _tmpHeightInPixels = (int) (cursor.getLong(_cursorIndexOfHeightInPixels));
    }
    final LibraryItemLockState _tmpLockState;
    if (_cursorIndexOfLockState == -1) {
      _tmpLockState = null;
    } else {
      if (cursor.isNull(_cursorIndexOfLockState)) {
        _tmpLockState = null;
      } else {
        _tmpLockState = __ItemLockState_stringToEnum(cursor.getText(_cursorIndexOfLockState));
      }
    }
    // The argument order must match the MediaItem constructor: id, type, thumbnail, file, date,
    // duration, size, width, height, lock state.
    final MediaItem _result = new MediaItem(_tmpId,_tmpType,_tmpThumbnailUri,_tmpFileUri,_tmpDateCreated,_tmpDuration,_tmpFileSize,_tmpWidthInPixels,_tmpHeightInPixels,_tmpLockState);
    return _result;
  }

  // Returns the shared, raw-typed immutable empty list from Collections; any attempt to add to it
  // throws UnsupportedOperationException.
  public static List emptyList() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public int deleteByUri(final Uri fileUri) {
    // Write path: not read-only and inside a transaction, so the delete and its changed-row count
    // come from the same connection.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM items WHERE items.file_uri=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The Uri becomes text through the converter used for inserts, so only rows stored from an
        // equal Uri string match. A null Uri binds NULL, and file_uri = NULL is never true, so
        // nothing is deleted.
        final String _tmp = Converters2.uriToString(fileUri);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        // step() runs the DELETE once. Its boolean result is not needed, because a DELETE returns
        // no rows.
        _stmt.step();
        // The row count is read from the same connection straight after the step, before the
        // statement is closed in finally.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        // Closing in finally releases the statement even when binding or stepping throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<Uri> getAllFileUris() {
    // Only file_uri is selected, so column 0 in the loop below is the Uri text.
    final String _sql = "SELECT items.file_uri FROM items";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<Uri> _result = new ArrayList<Uri>();
        // Adds one entry per row, with no promised order because the query has no ORDER BY. An
        // empty table yields an empty list.
        while (_stmt.step()) {
          final Uri _item;
          final String _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(0);
          }
          // A NULL file_uri still adds an entry, whatever the converter returns for null, so the
          // list size always equals the row count.
          _item = Converters2.stringToUri(_tmp);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<MediaItem> queryItems(final SupportSQLiteQuery query) {
    // Copies the caller's query into Room's raw form; its SQL text is taken once here, outside the
    // database block.
    final RoomRawQuery _adapter = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
    final String _sql = _adapter.getSql();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Applies the caller's bound arguments to the prepared statement before the first step.
        // Without this, every ? would stay unbound and read as NULL.
        _adapter.getBindingFunction().invoke(_stmt);
        final List<MediaItem> _result = new ArrayList<MediaItem>();
        while (_stmt.step()) {
          final MediaItem _item;
          // Each row goes through the column-tolerant reader, so the caller's SELECT may return
          // fewer than all ten columns.
          _item = __entityCursorConverter_appItemsMediaItem(_stmt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public MediaItem findOldestAutoLocked() {
    // Matches the stored name of the automatic lock state and sorts by the stored timestamp,
    // ascending, so LIMIT 1 keeps the earliest row. SQLite sorts NULL first in ascending order, so
    // a row with no date would be chosen.
    final String _sql = "SELECT * FROM items WHERE lock_state='LOCKED_AUTOMATIC' ORDER BY date_created ASC LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Unlike the tolerant reader, these lookups throw if the SELECT * result lacks a column.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfThumbnailUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnail_uri");
        final int _cursorIndexOfFileUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_uri");
        final int _cursorIndexOfDateCreated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date_created");
        final int _cursorIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cursorIndexOfFileSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_size");
        final int _cursorIndexOfWidthInPixels = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width_in_pixels");
        final int _cursorIndexOfHeightInPixels = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height_in_pixels");
        final int _cursorIndexOfLockState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lock_state");
        final MediaItem _result;
        // step() returns false when no row matched; the method then yields null instead of
        // throwing.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_cursorIndexOfId);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final Uri _tmpThumbnailUri;
          final String _tmp;
          if (_stmt.isNull(_cursorIndexOfThumbnailUri)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfThumbnailUri);
          }
          _tmpThumbnailUri = Converters2.stringToUri(_tmp);
          final Uri _tmpFileUri;
          final String _tmp_1;
          if (_stmt.isNull(_cursorIndexOfFileUri)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_cursorIndexOfFileUri);
          }
          _tmpFileUri = Converters2.stringToUri(_tmp_1);
          final Date _tmpDateCreated;
          final Long _tmp_2;
          if (_stmt.isNull(_cursorIndexOfDateCreated)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_cursorIndexOfDateCreated);
          }
          _tmpDateCreated = Converters2.timestampToDate(_tmp_2);
          final Long _tmpDuration;
          if (_stmt.isNull(_cursorIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _stmt.getLong(_cursorIndexOfDuration);
          }
          final Long _tmpFileSize;
          if (_stmt.isNull(_cursorIndexOfFileSize)) {
            _tmpFileSize = null;
          } else {
            _tmpFileSize = _stmt.getLong(_cursorIndexOfFileSize);
          }
          final int _tmpWidthInPixels;
          // Width and height are read without a null check and narrowed from long to int.
          _tmpWidthInPixels = (int) (_stmt.getLong(_cursorIndexOfWidthInPixels));
          final int _tmpHeightInPixels;
          _tmpHeightInPixels = (int) (_stmt.getLong(_cursorIndexOfHeightInPixels));
          final LibraryItemLockState _tmpLockState;
          if (_stmt.isNull(_cursorIndexOfLockState)) {
            _tmpLockState = null;
          } else {
            // Unknown lock-state text makes the helper throw IllegalArgumentException.
            _tmpLockState = __ItemLockState_stringToEnum(_stmt.getText(_cursorIndexOfLockState));
          }
          _result = new MediaItem(_tmpId,_tmpType,_tmpThumbnailUri,_tmpFileUri,_tmpDateCreated,_tmpDuration,_tmpFileSize,_tmpWidthInPixels,_tmpHeightInPixels,_tmpLockState);
        } else {
          // An empty result maps to null, which the base class's delete policy uses to move to its
          // next choice or to stop.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public MediaItem findOldestUnlocked() {
    // Same shape as the automatic-lock finder, but for the 'UNLOCKED' name; manually locked rows
    // match neither query.
    final String _sql = "SELECT * FROM items WHERE lock_state='UNLOCKED' ORDER BY date_created ASC LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfThumbnailUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnail_uri");
        final int _cursorIndexOfFileUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_uri");
        final int _cursorIndexOfDateCreated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date_created");
        final int _cursorIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cursorIndexOfFileSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_size");
        final int _cursorIndexOfWidthInPixels = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width_in_pixels");
        final int _cursorIndexOfHeightInPixels = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height_in_pixels");
        final int _cursorIndexOfLockState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lock_state");
        final MediaItem _result;
        // LIMIT 1 returns at most one row. When two rows share the earliest date, which one is
        // returned is not defined.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_cursorIndexOfId);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final Uri _tmpThumbnailUri;
          final String _tmp;
          if (_stmt.isNull(_cursorIndexOfThumbnailUri)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfThumbnailUri);
          }
          _tmpThumbnailUri = Converters2.stringToUri(_tmp);
          final Uri _tmpFileUri;
          final String _tmp_1;
          if (_stmt.isNull(_cursorIndexOfFileUri)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_cursorIndexOfFileUri);
          }
          _tmpFileUri = Converters2.stringToUri(_tmp_1);
          final Date _tmpDateCreated;
          final Long _tmp_2;
          if (_stmt.isNull(_cursorIndexOfDateCreated)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_cursorIndexOfDateCreated);
          }
          _tmpDateCreated = Converters2.timestampToDate(_tmp_2);
          final Long _tmpDuration;
          if (_stmt.isNull(_cursorIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _stmt.getLong(_cursorIndexOfDuration);
          }
          final Long _tmpFileSize;
          if (_stmt.isNull(_cursorIndexOfFileSize)) {
            _tmpFileSize = null;
          } else {
            _tmpFileSize = _stmt.getLong(_cursorIndexOfFileSize);
          }
          final int _tmpWidthInPixels;
          _tmpWidthInPixels = (int) (_stmt.getLong(_cursorIndexOfWidthInPixels));
          final int _tmpHeightInPixels;
          _tmpHeightInPixels = (int) (_stmt.getLong(_cursorIndexOfHeightInPixels));
          final LibraryItemLockState _tmpLockState;
          if (_stmt.isNull(_cursorIndexOfLockState)) {
            _tmpLockState = null;
          } else {
            _tmpLockState = __ItemLockState_stringToEnum(_stmt.getText(_cursorIndexOfLockState));
          }
          _result = new MediaItem(_tmpId,_tmpType,_tmpThumbnailUri,_tmpFileUri,_tmpDateCreated,_tmpDuration,_tmpFileSize,_tmpWidthInPixels,_tmpHeightInPixels,_tmpLockState);
        } else {
          // A null result makes the base class's findNextToDelete fall back to the automatically
          // locked query.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void insertItem(final MediaItem item) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The upsert inserts a new row or, on a key conflict, overwrites the existing one, so
      // calling it twice with the same item leaves one row. The lambda returns null only because
      // performBlocking needs a value.
      __upsertionAdapterOfMediaItem.upsert(_connection, item);
      return null;
    });
  }

  @Override
  public MediaItem findNextToDelete() {
    // The base class's two lookups and its delete run inside one DBUtil.performBlocking call, with the same
    // flags the other writing methods pass.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> super.findNextToDelete());
  }

  @Override
  public int updateItem(final MediaItem item) {
    // Returns the number of rows the update adapter changed, which is 0 when no row has the item's
    // id.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> __updateAdapterOfMediaItem.handle(_connection, item));
  }

  @Override
  public int deleteById(final String uuid) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM items WHERE id=?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null uuid binds NULL, which matches no row, so the delete removes nothing.
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uuid);
        }
        _stmt.step();
        // This is the same row count that the base class ignores when it deletes the oldest item.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public MediaItem findByFileUri(final String fileUri) {
    // Takes the Uri as a String and binds it unchanged, so the caller must pass the exact text the
    // converter stored or no row matches. LIMIT 1 keeps the first row when several share that
    // text.
    final String _sql = "SELECT * FROM items WHERE file_uri=? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // null binds NULL, and file_uri = NULL is never true, so a null argument always yields
        // null.
        if (fileUri == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, fileUri);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfThumbnailUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnail_uri");
        final int _cursorIndexOfFileUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_uri");
        final int _cursorIndexOfDateCreated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date_created");
        final int _cursorIndexOfDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cursorIndexOfFileSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_size");
        final int _cursorIndexOfWidthInPixels = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width_in_pixels");
        final int _cursorIndexOfHeightInPixels = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height_in_pixels");
        final int _cursorIndexOfLockState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lock_state");
        final MediaItem _result;
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_cursorIndexOfId);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final Uri _tmpThumbnailUri;
          final String _tmp;
          if (_stmt.isNull(_cursorIndexOfThumbnailUri)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfThumbnailUri);
          }
          _tmpThumbnailUri = Converters2.stringToUri(_tmp);
          final Uri _tmpFileUri;
          final String _tmp_1;
          if (_stmt.isNull(_cursorIndexOfFileUri)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_cursorIndexOfFileUri);
          }
          _tmpFileUri = Converters2.stringToUri(_tmp_1);
          final Date _tmpDateCreated;
          final Long _tmp_2;
          if (_stmt.isNull(_cursorIndexOfDateCreated)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_cursorIndexOfDateCreated);
          }
          _tmpDateCreated = Converters2.timestampToDate(_tmp_2);
          final Long _tmpDuration;
          if (_stmt.isNull(_cursorIndexOfDuration)) {
            _tmpDuration = null;
          } else {
            _tmpDuration = _stmt.getLong(_cursorIndexOfDuration);
          }
          final Long _tmpFileSize;
          if (_stmt.isNull(_cursorIndexOfFileSize)) {
            _tmpFileSize = null;
          } else {
            _tmpFileSize = _stmt.getLong(_cursorIndexOfFileSize);
          }
          final int _tmpWidthInPixels;
          _tmpWidthInPixels = (int) (_stmt.getLong(_cursorIndexOfWidthInPixels));
          final int _tmpHeightInPixels;
          _tmpHeightInPixels = (int) (_stmt.getLong(_cursorIndexOfHeightInPixels));
          final LibraryItemLockState _tmpLockState;
          if (_stmt.isNull(_cursorIndexOfLockState)) {
            _tmpLockState = null;
          } else {
            _tmpLockState = __ItemLockState_stringToEnum(_stmt.getText(_cursorIndexOfLockState));
          }
          _result = new MediaItem(_tmpId,_tmpType,_tmpThumbnailUri,_tmpFileUri,_tmpDateCreated,_tmpDuration,_tmpFileSize,_tmpWidthInPixels,_tmpHeightInPixels,_tmpLockState);
        } else {
          // null means that no row stored exactly this text.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }
}
