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

import u0.x_2;

import z0.m_2;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * The volatile field plus a second check inside synchronized build exactly one ItemDaoImpl and
   * publish it fully to other threads.
   */
  private volatile ItemDao itemDao;

  @Override
  public ItemDao itemDao() {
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
  protected x_2 j() {
    // Schema version 1. The first hash string is the same value that a() writes into
    // room_master_table, so change both together.
    final x_2 _openCallback = new x_2(1, "35f79b4d1ca0645dde1c9218780d2009", "02aba3e60d4f2226b67bd22d7cc7180a") {
      // Creates the schema and records its identity hash
      @Override
      public void a(D0.b_2 db) {
        // IF NOT EXISTS and INSERT OR REPLACE let a() run against an existing file without failing
        // or adding rows. The master table holds a single row with id 42.
        D0.a_2.a(db, "CREATE TABLE IF NOT EXISTS `items` (`id` TEXT NOT NULL, `type` TEXT, `thumbnail_uri` TEXT, `file_uri` TEXT, `date_created` INTEGER, `duration` INTEGER, `file_size` INTEGER, `width_in_pixels` INTEGER NOT NULL, `height_in_pixels` INTEGER NOT NULL, `lock_state` TEXT, PRIMARY KEY(`id`))");
        D0.a_2.a(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        D0.a_2.a(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '35f79b4d1ca0645dde1c9218780d2009')");
      }

      // Drops all tables
      @Override
      public void b(D0.b_2 db) {
        D0.a_2.a(db, "DROP TABLE IF EXISTS `items`");
      }

      @Override
      public void f(D0.b_2 db) {
      }

      // Called when the database is opened
      @Override
      public void g(D0.b_2 db) {
        AppDatabase_Impl.this.z(db);
      }

      @Override
      public void h(D0.b_2 db) {
      }

      // Called after a migration
      @Override
      public void i(D0.b_2 db) {
        z0.a_2.a(db);
      }

      // Checks that the existing `items` table matches the expected schema
      @Override
      public x_2.a_2 j(D0.b_2 db) {
        final HashMap<String, m_2.a_2> _columnsItems = new HashMap<String, m_2.a_2>(10);
        // Each entry must match the CREATE TABLE above in type, NOT NULL and primary key position,
        // or the comparison below reports a mismatch.
        _columnsItems.put("id", new m_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsItems.put("type", new m_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsItems.put("thumbnail_uri", new m_2.a_2("thumbnail_uri", "TEXT", false, 0, null, 1));
        _columnsItems.put("file_uri", new m_2.a_2("file_uri", "TEXT", false, 0, null, 1));
        _columnsItems.put("date_created", new m_2.a_2("date_created", "INTEGER", false, 0, null, 1));
        _columnsItems.put("duration", new m_2.a_2("duration", "INTEGER", false, 0, null, 1));
        _columnsItems.put("file_size", new m_2.a_2("file_size", "INTEGER", false, 0, null, 1));
        _columnsItems.put("width_in_pixels", new m_2.a_2("width_in_pixels", "INTEGER", true, 0, null, 1));
        _columnsItems.put("height_in_pixels", new m_2.a_2("height_in_pixels", "INTEGER", true, 0, null, 1));
        _columnsItems.put("lock_state", new m_2.a_2("lock_state", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysItems = new HashSet<>(0);
        final HashSet _indicesItems = new HashSet<>(0);
        final m_2 _infoItems = new m_2("items", _columnsItems, _foreignKeysItems, _indicesItems);
        final m_2 _existingItems = m_2.a(db, "items");
        // On mismatch this returns false with both the expected and the found schema in the
        // message.
        if (! _infoItems.equals(_existingItems)) {
          return new x_2.a_2(false, "items(com.telvavik.android.dashcamsdk.library.internal.data.entities.ItemEntity).\n"
                  + " Expected:\n" + _infoItems + "\n"
                  + " Found:\n" + _existingItems);
        }
        return new x_2.a_2(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  protected InvalidationTracker i() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only "items" is tracked, so a new table must be listed here too.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "items");
  }

  @Override
  public List l(Map autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public Set r() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> u() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ItemDao.class, ItemDaoImpl.emptyList());
    return _typeConvertersMap;
  }
}
