/*
 * Room implementation of AppDatabase. It creates the item DAO lazily and supplies an open delegate
 * that creates, drops and validates the single items table and records its identity hash. It also
 * builds an invalidation tracker watching items. There are no auto-migrations, and the type
 * converter map holds one entry, for ItemDao.
 */
package com.telvavik.android.dashcamsdk.library.internal.data;

import androidx.room.InvalidationTracker;

import app.items.dao.ItemDao;
import app.items.dao.ItemDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.RoomOpenDelegate;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked read in itemDao() sees a fully constructed DAO.
   */
  private volatile ItemDao itemDao;

  @Override
  public ItemDao itemDao() {
    // The unlocked fast path serves every call after the first. The second check inside the lock
    // ensures that two racing threads still create only one ItemDaoImpl.
    if (itemDao != null) {
      return itemDao;
    } else {
      synchronized(this) {
        if(itemDao == null) {
          itemDao = new ItemDaoImpl(this);
        }
        return itemDao;
      }
    }
  }

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 1. The first hash string is the same value that createAllTables() writes into
    // room_master_table, so change both together.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(1, "35f79b4d1ca0645dde1c9218780d2009", "02b9f82436509dd12a5771fb67df5974") {
      // Creates the schema and records its identity hash
      @Override
      public void createAllTables(SQLiteConnection db) {
        // IF NOT EXISTS and INSERT OR REPLACE let createAllTables() run against an existing file without failing
        // or adding rows. The master table holds a single row with id 42.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `items` (`id` TEXT NOT NULL, `type` TEXT, `thumbnail_uri` TEXT, `file_uri` TEXT, `date_created` INTEGER, `duration` INTEGER, `file_size` INTEGER, `width_in_pixels` INTEGER NOT NULL, `height_in_pixels` INTEGER NOT NULL, `lock_state` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '35f79b4d1ca0645dde1c9218780d2009')");
      }

      // Drops all tables
      @Override
      public void dropAllTables(SQLiteConnection db) {
        // Drops only items; room_master_table is left in place.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `items`");
      }

      // No extra setup after the tables are created.
      @Override
      public void onCreate(SQLiteConnection db) {
      }

      // Called when the database is opened
      @Override
      public void onOpen(SQLiteConnection db) {
        // Starts change tracking for items on this connection; otherwise observers of the table
        // would not be notified.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
      }

      // No work is needed after a migration.
      @Override
      public void onPostMigrate(SQLiteConnection db) {
      }

      // Called after a migration
      @Override
      public void onPreMigrate(SQLiteConnection db) {
        // Removes full-text-search sync triggers so that migration steps can alter tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Checks that the existing `items` table matches the expected schema
      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection db) {
        // Each Column records the name, type affinity, not-null flag, primary key position,
        // default value and creation source. Only id has primary key position 1, and only id,
        // width_in_pixels and height_in_pixels are not null.
        final HashMap<String, TableInfo.Column> _columnsItems = new HashMap<String, TableInfo.Column>(10);
        _columnsItems.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsItems.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsItems.put("thumbnail_uri", new TableInfo.Column("thumbnail_uri", "TEXT", false, 0, null, 1));
        _columnsItems.put("file_uri", new TableInfo.Column("file_uri", "TEXT", false, 0, null, 1));
        _columnsItems.put("date_created", new TableInfo.Column("date_created", "INTEGER", false, 0, null, 1));
        _columnsItems.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
        _columnsItems.put("file_size", new TableInfo.Column("file_size", "INTEGER", false, 0, null, 1));
        _columnsItems.put("width_in_pixels", new TableInfo.Column("width_in_pixels", "INTEGER", true, 0, null, 1));
        _columnsItems.put("height_in_pixels", new TableInfo.Column("height_in_pixels", "INTEGER", true, 0, null, 1));
        _columnsItems.put("lock_state", new TableInfo.Column("lock_state", "TEXT", false, 0, null, 1));
        // The expected table has no foreign keys and no indices.
        final HashSet _foreignKeysItems = new HashSet<>(0);
        final HashSet _indicesItems = new HashSet<>(0);
        final TableInfo _infoItems = new TableInfo("items", _columnsItems, _foreignKeysItems, _indicesItems);
        // Reads the schema actually present in the opened database file.
        final TableInfo _existingItems = TableInfo.read(db, "items");
        // A false result carries the expected and found descriptions, so a column that differs in
        // type, nullability or key shows up in the message.
        if (! _infoItems.equals(_existingItems)) {
          return new RoomOpenDelegate.ValidationResult(false, "items(com.telvavik.android.dashcamsdk.library.internal.data.entities.ItemEntity).\n"
                  + " Expected:\n" + _infoItems + "\n"
                  + " Found:\n" + _existingItems);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  public void clearAllTables() {
    // Deletes every row of items; false because the table declares no foreign keys.
    super.performClear(false, "items");
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so only the items table itself is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "items");
  }

  @Override
  public List createAutoMigrations(Map autoMigrationSpecs) {
    // No auto-migrations exist, so every schema change beyond version 1 needs a manual migration.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecClasses() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // ItemDao's required converter classes are taken from ItemDaoImpl.emptyList().
    _typeConvertersMap.put(ItemDao.class, ItemDaoImpl.emptyList());
    return _typeConvertersMap;
  }
}
