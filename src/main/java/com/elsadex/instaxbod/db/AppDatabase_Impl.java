/*
 * Concrete Room database that keeps one shared instance per DAO, builds the SQLite open helper,
 * and keeps a three-table schema (PrintHistory, Icons, WeldevikAirVideoEntity) in step with what
 * the code expects. Room calls createOpenHelper once to get the helper. Its delegate creates the
 * tables on a new file, drops them on destructive migration, switches on foreign keys and starts
 * change tracking on every open, and compares the file's real schema with the expected one during
 * validation. createInvalidationTracker names the same three tables so observers are told when any
 * of them changes. clearAllTables empties every table in one transaction and then compacts the
 * file.
 */
package com.elsadex.instaxbod.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.history.dao.AirVideoDaoImpl;
import app.history.dao.PrintDao;
import app.history.dao.PrintDaoImpl;
import app.history.dao.VideoDao;

import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a thread which reads a non-null value without taking the lock also sees the
  // fully built DAO.
  private volatile PrintDao _printDao;

  private volatile VideoDao _videoDao;

  // Double-checked lazy creation: the fast path reads the field without locking, and the locked
  // re-check ensures only one PrintDaoImpl is built when two threads arrive while it is still
  // null.
  @Override
  public PrintDao printHistoryDao() {
    if (_printDao != null) {
      return _printDao;
    } else {
      synchronized(this) {
        if(_printDao == null) {
          _printDao = new PrintDaoImpl(this);
        }
        return _printDao;
      }
    }
  }

  // Same lazy, lock-on-this creation as printHistoryDao, but building an AirVideoDaoImpl; both
  // accessors share the same monitor.
  @Override
  public VideoDao iconDao() {
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new AirVideoDaoImpl(this);
        }
        return _videoDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming can block for a long time, so Room's check rejects calls made on the
    // main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign-key checks are postponed to commit, so the delete order below cannot fail halfway;
      // deleting PrintHistory first also cascades to the WeldevikAirVideoEntity rows that point at
      // it.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `PrintHistory`");
      _db.execSQL("DELETE FROM `Icons`");
      _db.execSQL("DELETE FROM `WeldevikAirVideoEntity`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws; without setTransactionSuccessful having been reached, the
      // deletes are rolled back.
      super.endTransaction();
      // Copies the write-ahead log back into the main file so the emptied pages can be reclaimed;
      // the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is refused by SQLite inside a transaction, so it is skipped when a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created in createAllTables, or changes to a missing one
    // are never reported.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PrintHistory","Icons","WeldevikAirVideoEntity");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 is the schema version Room compares with the file's stored version to choose
    // migrations; the two hash strings passed after the delegate are the identity hash, which must
    // equal the one written into room_master_table, and a legacy hash Room falls back to for older
    // files.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PrintHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `image_path` TEXT, `printed_at` TEXT, `image_type` INTEGER NOT NULL, `app_region` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Icons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `icon_path` TEXT, `extracted_at` TEXT, `is_white` INTEGER NOT NULL)");
        // photo_id must reference an existing PrintHistory id, and deleting that print row removes
        // its video rows, but only on connections where foreign_keys is on, as onOpen sets it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WeldevikAirVideoEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `video_uid` TEXT, `expiry_date` TEXT, `video_url` TEXT, `is_download_enabled` INTEGER NOT NULL, `is_image_uploaded` INTEGER NOT NULL, `is_video_uploaded` INTEGER NOT NULL, `china_password` TEXT, `saved_video_path` TEXT, `image_path_without_qr_code` TEXT, `device_info` TEXT, `firmware_version` TEXT, `printer_color` TEXT NOT NULL, `qr_color` INTEGER NOT NULL, `qr_position_x` REAL NOT NULL, `qr_position_y` REAL NOT NULL, `photo_id` INTEGER NOT NULL, `print_id` TEXT, FOREIGN KEY(`photo_id`) REFERENCES `PrintHistory`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash; on each open Room reads it back and compares it with
        // the expected hash to detect a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55b15a3d71ff8080eaf530d6e5eab592')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops all three tables and then tells every registered callback, so app code can react
        // to data lost in a destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `PrintHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `Icons`");
        _db.execSQL("DROP TABLE IF EXISTS `WeldevikAirVideoEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables has built the schema, so callbacks may already insert rows.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first so that the base class's own work on this connection, including the tracker
        // setup below, uses it.
        mDatabase = _db;
        // SQLite leaves foreign keys off for each new connection, so without this the CASCADE on
        // photo_id would never run.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking for the tables named in createInvalidationTracker on this
        // connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are removed before migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected description of each table, reads the real one from the file, and
      // returns a failure for the first table that differs, with both descriptions in the message;
      // success comes only after all three match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPrintHistory = new HashMap<String, TableInfo.Column>(5);
        // Arguments are name, type, not-null, position in the primary key (1 for the only key
        // column, 0 for the rest), default value and origin; for example image_path is TEXT,
        // nullable, and not part of the key.
        _columnsPrintHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintHistory.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintHistory.put("printed_at", new TableInfo.Column("printed_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintHistory.put("image_type", new TableInfo.Column("image_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintHistory.put("app_region", new TableInfo.Column("app_region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrintHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrintHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrintHistory = new TableInfo("PrintHistory", _columnsPrintHistory, _foreignKeysPrintHistory, _indicesPrintHistory);
        // Reads the table's real columns, foreign keys and indices from the open file for
        // comparison.
        final TableInfo _existingPrintHistory = TableInfo.read(_db, "PrintHistory");
        if (!_infoPrintHistory.equals(_existingPrintHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "PrintHistory(com.elsadex.instaxbod.db.entity.PrintHistory).\n"
                  + " Expected:\n" + _infoPrintHistory + "\n"
                  + " Found:\n" + _existingPrintHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsIcons = new HashMap<String, TableInfo.Column>(4);
        _columnsIcons.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcons.put("icon_path", new TableInfo.Column("icon_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcons.put("extracted_at", new TableInfo.Column("extracted_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcons.put("is_white", new TableInfo.Column("is_white", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIcons = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIcons = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIcons = new TableInfo("Icons", _columnsIcons, _foreignKeysIcons, _indicesIcons);
        final TableInfo _existingIcons = TableInfo.read(_db, "Icons");
        if (!_infoIcons.equals(_existingIcons)) {
          return new RoomOpenHelper.ValidationResult(false, "Icons(com.elsadex.instaxbod.db.entity.Icons).\n"
                  + " Expected:\n" + _infoIcons + "\n"
                  + " Found:\n" + _existingIcons);
        }
        final HashMap<String, TableInfo.Column> _columnsWeldevikAirVideoEntity = new HashMap<String, TableInfo.Column>(18);
        _columnsWeldevikAirVideoEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("video_uid", new TableInfo.Column("video_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("expiry_date", new TableInfo.Column("expiry_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("is_download_enabled", new TableInfo.Column("is_download_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("is_image_uploaded", new TableInfo.Column("is_image_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("is_video_uploaded", new TableInfo.Column("is_video_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("china_password", new TableInfo.Column("china_password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("saved_video_path", new TableInfo.Column("saved_video_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("image_path_without_qr_code", new TableInfo.Column("image_path_without_qr_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("device_info", new TableInfo.Column("device_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("firmware_version", new TableInfo.Column("firmware_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // printer_color is the only TEXT column here marked not-null, matching the NOT NULL in its
        // CREATE TABLE statement; if the two disagree, validation fails.
        _columnsWeldevikAirVideoEntity.put("printer_color", new TableInfo.Column("printer_color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("qr_color", new TableInfo.Column("qr_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("qr_position_x", new TableInfo.Column("qr_position_x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("qr_position_y", new TableInfo.Column("qr_position_y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("photo_id", new TableInfo.Column("photo_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeldevikAirVideoEntity.put("print_id", new TableInfo.Column("print_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeldevikAirVideoEntity = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the parent table, ON DELETE CASCADE, ON UPDATE NO ACTION, the child column
        // and the parent column, and they must mirror the FOREIGN KEY clause in createAllTables
        // exactly.
        _foreignKeysWeldevikAirVideoEntity.add(new TableInfo.ForeignKey("PrintHistory", "CASCADE", "NO ACTION", Arrays.<String>asList("photo_id"), Arrays.<String>asList("id")));
        final HashSet<TableInfo.Index> _indicesWeldevikAirVideoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeldevikAirVideoEntity = new TableInfo("WeldevikAirVideoEntity", _columnsWeldevikAirVideoEntity, _foreignKeysWeldevikAirVideoEntity, _indicesWeldevikAirVideoEntity);
        final TableInfo _existingWeldevikAirVideoEntity = TableInfo.read(_db, "WeldevikAirVideoEntity");
        if (!_infoWeldevikAirVideoEntity.equals(_existingWeldevikAirVideoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "WeldevikAirVideoEntity(com.elsadex.instaxbod.db.entity.WeldevikAirVideoEntity).\n"
                  + " Expected:\n" + _infoWeldevikAirVideoEntity + "\n"
                  + " Found:\n" + _existingWeldevikAirVideoEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "55b15a3d71ff8080eaf530d6e5eab592", "94fc6a92f4afdf5a2b845b1d866efc48");
    // The database file name comes from the configuration, and the open callback attached here
    // drives creation, migration and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from whatever factory the configuration supplies, so this class does not
    // depend on one SQLite implementation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map autoMigrationSpecs) {
    // No automatic migrations are declared, so upgrades rely only on migrations supplied through
    // the builder.
    return Arrays.asList();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the type converters its implementation needs, so Room can check
    // they were supplied when building the database.
    _typeConvertersMap.put(PrintDao.class, PrintDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VideoDao.class, AirVideoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // Empty because no automatic migrations exist that would need specs.
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }
}
