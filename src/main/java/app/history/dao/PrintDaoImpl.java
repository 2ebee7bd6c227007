/*
 * Implements the print and icon data access on a RoomDatabase, using prepared adapters for writes
 * and hand-mapped cursors for reads. The constructor builds one insert, delete or update adapter
 * per write, each binding entity fields to positional parameters and turning dates into strings
 * through one shared DateConverter. Every write runs in its own transaction. getPrintHistory opens
 * one transaction across two queries: it reads the print rows, collects their ids, loads the
 * matching video rows through fillVideos, and then pairs each print with its video. The public
 * read methods close their cursor and release their query object in finally blocks.
 */
package app.history.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.history.converter.DateConverter;
import app.history.entity.IconEntity;
import app.history.entity.WeldevikAirVideoEntity;
import app.history.entity.PrintHistory;
import app.history.entity.PrintHistoryEntitiesModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PrintDaoImpl implements PrintDao {
    // The database that every adapter and query below runs against; each write is wrapped in one
    // of its transactions.
    private final RoomDatabase __db;

    // Inserts a print row; on a conflict SQLite aborts with a constraint error, which matches the
    // DAO's ABORT strategy.
    private final EntityInsertionAdapter __insertionAdapterOfPrintHistory;

    // Shared by every adapter and reader to turn Date values into the stored string form and back.
    private final DateConverter __dateConverter = new DateConverter();

    // Inserts an icon row; with INSERT OR REPLACE, a row that clashes on a unique key is deleted
    // and this one is written in its place.
    private final EntityInsertionAdapter __insertionAdapterOfIconEntity;

    // Deletes a print by its id only; the entity's other fields are ignored.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPrintHistory;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfIconEntity;

    // Rewrites all five columns of the print row whose id matches the entity's id.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfPrintHistory;

    // Every adapter is built once here and reused on each call, so each one's SQL text and bind
    // order must stay in step with its column list.
    public PrintDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPrintHistory = new EntityInsertionAdapter<PrintHistory>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so an entity whose id is still 0 is inserted
                // with a NULL id rather than the value 0.
                return "INSERT OR ABORT INTO `PrintHistory` (`id`,`image_path`,`printed_at`,`image_type`,`app_region`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PrintHistory value) {
                // Parameter positions follow the column order in createQuery: id, path, date,
                // type, region.
                stmt.bindLong(1, value.getId());
                if (value.getImagePath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getImagePath());
                }
                String _tmp;
                // The converter's string is bound as text, and a null result is bound as SQL NULL.
                _tmp = __dateConverter.fromDate(value.getPrintedAt());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindLong(4, value.getImageType());
                stmt.bindLong(5, value.getAppRegion());
            }
        };
        this.__insertionAdapterOfIconEntity = new EntityInsertionAdapter<IconEntity>(__db) {
            @Override
            public String createQuery() {
                // Same nullif handling of id 0 as the print insert; because of REPLACE, an icon
                // with an existing id overwrites that row.
                return "INSERT OR REPLACE INTO `Icons` (`id`,`icon_path`,`extracted_at`,`is_white`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IconEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getIconPath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getIconPath());
                }
                String _tmp;
                _tmp = __dateConverter.fromDate(value.getExtractedAt());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final int _tmp_1;
                // The boolean is stored as 1 or 0, and getIcons reads any nonzero value back as
                // true.
                _tmp_1 = value.isWhite() ? 1 : 0;
                stmt.bindLong(4, _tmp_1);
            }
        };
        this.__deletionAdapterOfPrintHistory = new EntityDeletionOrUpdateAdapter<PrintHistory>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `PrintHistory` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PrintHistory value) {
                // Only the id is bound, which matches the single placeholder in the WHERE clause.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__deletionAdapterOfIconEntity = new EntityDeletionOrUpdateAdapter<IconEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Icons` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IconEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfPrintHistory = new EntityDeletionOrUpdateAdapter<PrintHistory>(__db) {
            @Override
            public String createQuery() {
                // The id appears twice, once in SET and once in WHERE, and both get the same
                // value, so the row keeps its key.
                return "UPDATE OR ABORT `PrintHistory` SET `id` = ?,`image_path` = ?,`printed_at` = ?,`image_type` = ?,`app_region` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PrintHistory value) {
                stmt.bindLong(1, value.getId());
                if (value.getImagePath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getImagePath());
                }
                String _tmp;
                _tmp = __dateConverter.fromDate(value.getPrintedAt());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindLong(4, value.getImageType());
                stmt.bindLong(5, value.getAppRegion());
                // The sixth parameter fills the WHERE clause; when no row has this id, nothing
                // changes and no error is raised.
                stmt.bindLong(6, value.getId());
            }
        };
    }

    // Loads the video rows for the keys of the map, in chunks small enough for the bind limit.
    private void fillVideos(final LongSparseArray<WeldevikAirVideoEntity> _map) {
        // With no keys, no query runs and the map is left as it is.
        if (_map.isEmpty()) {
            return;
        }
        // A larger map is split into chunks of at most MAX_BIND_PARAMETER_CNT keys, and each chunk
        // is filled by a recursive call; with a limit of 999, 2,100 keys go out as 999, 999 and
        // 102.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            LongSparseArray<WeldevikAirVideoEntity> _tmpInnerMap = new LongSparseArray<WeldevikAirVideoEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // Each chunk starts with null values, the same form the caller uses, so the
                // recursive call sees only keys.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    fillVideos(_tmpInnerMap);
                    // Copies the chunk's filled values back into the caller's map; keys with no
                    // matching video keep null.
                    _map.putAll(_tmpInnerMap);
                    _tmpInnerMap = new LongSparseArray<WeldevikAirVideoEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Sends the last partial chunk when the key count is not a multiple of the limit.
            if (_tmpIndex > 0) {
                fillVideos(_tmpInnerMap);
                _map.putAll(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Selects every video column in a fixed order, which is why the cursor indexes below can
        // be the constants 0 to 17.
        _stringBuilder.append("SELECT `uid`,`video_uid`,`expiry_date`,`video_url`,`is_download_enabled`,`is_image_uploaded`,`is_video_uploaded`,`china_password`,`saved_video_path`,`image_path_without_qr_code`,`device_info`,`firmware_version`,`printer_color`,`qr_color`,`qr_position_x`,`qr_position_y`,`photo_id`,`print_id` FROM `WeldevikAirVideoEntity` WHERE `photo_id` IN (");
        final int _inputSize = _map.size();
        // Adds one placeholder per key, so the IN list has exactly as many slots as arguments
        // bound below.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binds the keys from index 1 in the map's key order; the placeholders are positional, so
        // only the count has to match.
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "photo_id");
            // If the result has no photo_id column, nothing is filled and every key keeps null.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These positions mirror the SELECT list above; adding or moving a column there means
            // shifting these numbers too.
            final int _cursorIndexOfUid = 0;
            final int _cursorIndexOfVideoUid = 1;
            final int _cursorIndexOfExpiryDate = 2;
            final int _cursorIndexOfVideoUrl = 3;
            final int _cursorIndexOfIsDownloadEnabled = 4;
            final int _cursorIndexOfIsImageUploaded = 5;
            final int _cursorIndexOfIsVideoUploaded = 6;
            final int _cursorIndexOfChinaPassword = 7;
            final int _cursorIndexOfSavedVideoPath = 8;
            final int _cursorIndexOfImagePathWithoutQrCode = 9;
            final int _cursorIndexOfDeviceInfo = 10;
            final int _cursorIndexOfFirmwareVersion = 11;
            final int _cursorIndexOfPrinterColor = 12;
            final int _cursorIndexOfQrColor = 13;
            final int _cursorIndexOfQrPositionX = 14;
            final int _cursorIndexOfQrPositionY = 15;
            final int _cursorIndexOfPhotoId = 16;
            final int _cursorIndexOfPrintId = 17;
            // Rows are matched to map entries by photo_id, so when several videos share a photo_id
            // the last one read replaces the earlier ones.
            while (_cursor.moveToNext()) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_itemKeyIndex);
                // Only rows whose photo_id is one of the map's keys are stored.
                if (_map.containsKey(_tmpKey)) {
                    final WeldevikAirVideoEntity _item_1;
                    final int _tmpUid;
                    _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                    final String _tmpVideoUid;
                    if (_cursor.isNull(_cursorIndexOfVideoUid)) {
                        _tmpVideoUid = null;
                    } else {
                        _tmpVideoUid = _cursor.getString(_cursorIndexOfVideoUid);
                    }
                    final String _tmpExpiryDate;
                    if (_cursor.isNull(_cursorIndexOfExpiryDate)) {
                        _tmpExpiryDate = null;
                    } else {
                        _tmpExpiryDate = _cursor.getString(_cursorIndexOfExpiryDate);
                    }
                    final String _tmpVideoUrl;
                    if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
                        _tmpVideoUrl = null;
                    } else {
                        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
                    }
                    final boolean _tmpIsDownloadEnabled;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsDownloadEnabled);
                    // Boolean flags are stored as integers, and any nonzero value reads as true.
                    _tmpIsDownloadEnabled = _tmp != 0;
                    final boolean _tmpIsImageUploaded;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsImageUploaded);
                    _tmpIsImageUploaded = _tmp_1 != 0;
                    final boolean _tmpIsVideoUploaded;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoUploaded);
                    _tmpIsVideoUploaded = _tmp_2 != 0;
                    final String _tmpChinaPassword;
                    if (_cursor.isNull(_cursorIndexOfChinaPassword)) {
                        _tmpChinaPassword = null;
                    } else {
                        _tmpChinaPassword = _cursor.getString(_cursorIndexOfChinaPassword);
                    }
                    final String _tmpSavedVideoPath;
                    if (_cursor.isNull(_cursorIndexOfSavedVideoPath)) {
                        _tmpSavedVideoPath = null;
                    } else {
                        _tmpSavedVideoPath = _cursor.getString(_cursorIndexOfSavedVideoPath);
                    }
                    final String _tmpImagePathWithoutQrCode;
                    if (_cursor.isNull(_cursorIndexOfImagePathWithoutQrCode)) {
                        _tmpImagePathWithoutQrCode = null;
                    } else {
                        _tmpImagePathWithoutQrCode = _cursor.getString(_cursorIndexOfImagePathWithoutQrCode);
                    }
                    final String _tmpDeviceInfo;
                    if (_cursor.isNull(_cursorIndexOfDeviceInfo)) {
                        _tmpDeviceInfo = null;
                    } else {
                        _tmpDeviceInfo = _cursor.getString(_cursorIndexOfDeviceInfo);
                    }
                    final String _tmpFirmwareVersion;
                    if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
                        _tmpFirmwareVersion = null;
                    } else {
                        _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
                    }
                    final String _tmpPrinterColor;
                    if (_cursor.isNull(_cursorIndexOfPrinterColor)) {
                        _tmpPrinterColor = null;
                    } else {
                        _tmpPrinterColor = _cursor.getString(_cursorIndexOfPrinterColor);
                    }
                    final int _tmpQrColor;
                    _tmpQrColor = _cursor.getInt(_cursorIndexOfQrColor);
                    final float _tmpQrPositionX;
                    _tmpQrPositionX = _cursor.getFloat(_cursorIndexOfQrPositionX);
                    final float _tmpQrPositionY;
                    _tmpQrPositionY = _cursor.getFloat(_cursorIndexOfQrPositionY);
                    final int _tmpPhotoId;
                    _tmpPhotoId = _cursor.getInt(_cursorIndexOfPhotoId);
                    final String _tmpPrintId;
                    if (_cursor.isNull(_cursorIndexOfPrintId)) {
                        _tmpPrintId = null;
                    } else {
                        _tmpPrintId = _cursor.getString(_cursorIndexOfPrintId);
                    }
                    // The argument order must match WeldevikAirVideoEntity's constructor; swapping
                    // two arguments of the same type would still compile but would map the wrong
                    // columns.
                    _item_1 = new WeldevikAirVideoEntity(_tmpUid,_tmpVideoUid,_tmpExpiryDate,_tmpVideoUrl,_tmpIsDownloadEnabled,_tmpIsImageUploaded,_tmpIsVideoUploaded,_tmpChinaPassword,_tmpSavedVideoPath,_tmpImagePathWithoutQrCode,_tmpDeviceInfo,_tmpFirmwareVersion,_tmpPrinterColor,_tmpQrColor,_tmpQrPositionX,_tmpQrPositionY,_tmpPhotoId,_tmpPrintId);
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    @Override
    public void updatePrint(final PrintHistory printHistory) {
        // Room throws here if the calling thread is inside a suspending transaction, instead of
        // blocking it.
        __db.assertNotSuspendingTransaction();
        // The update runs in its own transaction; if handle throws, success is never marked and
        // endTransaction rolls the change back.
        __db.beginTransaction();
        try {
            // The count of changed rows that handle returns is discarded, so updating an id that
            // no row has is silent.
            __updateAdapterOfPrintHistory.handle(printHistory);

            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PrintHistory> getPrintHistoryImages() {
        // Rows with image_type 1, lowest id first; this is the opposite of the filter in
        // getPrintHistory and getLatestPrint.
        final String _sql = "SELECT * FROM PrintHistory WHERE image_type == 1 ORDER BY id asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name because SELECT * leaves their order to the table
            // definition; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
            final int _cursorIndexOfPrintedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "printed_at");
            final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "image_type");
            final int _cursorIndexOfAppRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_region");
            // Sized to the row count; an empty result gives an empty list, never null.
            final List<PrintHistory> _result = new ArrayList<PrintHistory>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PrintHistory _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpImagePath;
                if (_cursor.isNull(_cursorIndexOfImagePath)) {
                    _tmpImagePath = null;
                } else {
                    _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfPrintedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfPrintedAt);
                }
                final Date _tmpPrintedAt;
                // The stored string goes through the shared converter, and a NULL column passes
                // null to it.
                _tmpPrintedAt = __dateConverter.toDate(_tmp);
                final int _tmpImageType;
                _tmpImageType = _cursor.getInt(_cursorIndexOfImageType);
                final int _tmpAppRegion;
                _tmpAppRegion = _cursor.getInt(_cursorIndexOfAppRegion);
                _item = new PrintHistory(_tmpId,_tmpImagePath,_tmpPrintedAt,_tmpImageType,_tmpAppRegion);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<IconEntity> getIcons() {
        // Columns are listed explicitly, so the loop below reads them by the fixed positions 0 to
        // 3.
        final String _sql = "SELECT id,icon_path,extracted_at,is_white FROM Icons ORDER BY extracted_at desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // With no icons the result is an empty list.
            final List<IconEntity> _result = new ArrayList<IconEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final IconEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(0);
                final String _tmpIconPath;
                if (_cursor.isNull(1)) {
                    _tmpIconPath = null;
                } else {
                    _tmpIconPath = _cursor.getString(1);
                }
                final String _tmp;
                if (_cursor.isNull(2)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(2);
                }
                final Date _tmpExtractedAt;
                _tmpExtractedAt = __dateConverter.toDate(_tmp);
                final boolean _tmpIsWhite;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(3);
                _tmpIsWhite = _tmp_1 != 0;
                _item = new IconEntity(_tmpId,_tmpIconPath,_tmpExtractedAt,_tmpIsWhite);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countPrints() {
        final String _sql = "SELECT COUNT(id) FROM PrintHistory";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT yields a single row; the else branch only covers an empty cursor, and then
            // returns 0.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countIcons() {
        final String _sql = "SELECT COUNT(id) FROM Icons";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insertPrint(PrintHistory printHistory) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId returns the new row's id; on an ABORT conflict it throws, success
            // is never marked, and the insert is rolled back.
            final long _result = __insertionAdapterOfPrintHistory.insertAndReturnId(printHistory);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PrintHistoryEntitiesModel> getPrintHistory() {
        // Leaves out image_type 1 rows and sorts by printed_at as stored text, so the order
        // follows the string form the converter writes.
        final String _sql = "SELECT * FROM PrintHistory WHERE image_type != 1 ORDER BY printed_at DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // One transaction covers both this query and the video query in fillVideos, so both read
        // the same state of the database.
        __db.beginTransaction();
        try {
            final Cursor _cursorIndexedLists = DBUtil.query(__db, _statement, true, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursorIndexedLists, "id");
                final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursorIndexedLists, "image_path");
                final int _cursorIndexOfPrintedAt = CursorUtil.getColumnIndexOrThrow(_cursorIndexedLists, "printed_at");
                final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursorIndexedLists, "image_type");
                final int _cursorIndexOfAppRegion = CursorUtil.getColumnIndexOrThrow(_cursorIndexedLists, "app_region");
                // Maps each print id to its video; it is first filled with nulls, then filled in
                // by fillVideos.
                final LongSparseArray<WeldevikAirVideoEntity> _collectionVideoEntities = new LongSparseArray<WeldevikAirVideoEntity>();
                while (_cursorIndexedLists.moveToNext()) {
                    final long _tmpKey;
                    _tmpKey = _cursorIndexedLists.getLong(_cursorIndexOfId);
                    // Keys are print ids, which fillVideos matches against each video's photo_id;
                    // a repeated id collapses to one key.
                    _collectionVideoEntities.put(_tmpKey, null);
                }
                // Rewinds to before the first row so the second loop visits every row again.
                _cursorIndexedLists.moveToPosition(-1);
                // Replaces the nulls with the loaded videos, splitting large id sets into chunks.
                fillVideos(_collectionVideoEntities);
                // Every print row yields one model, whether or not it has a video.
                final List<PrintHistoryEntitiesModel> _result = new ArrayList<PrintHistoryEntitiesModel>(_cursorIndexedLists.getCount());
                while (_cursorIndexedLists.moveToNext()) {
                    final PrintHistoryEntitiesModel _item;
                    final PrintHistory _tmpPrintHistory;
                    // The print is null only when all five columns are NULL; otherwise it is
                    // built, even if some fields are NULL.
                    if (! (_cursorIndexedLists.isNull(_cursorIndexOfId) && _cursorIndexedLists.isNull(_cursorIndexOfImagePath) && _cursorIndexedLists.isNull(_cursorIndexOfPrintedAt) && _cursorIndexedLists.isNull(_cursorIndexOfImageType) && _cursorIndexedLists.isNull(_cursorIndexOfAppRegion))) {
                        final int _tmpId;
                        _tmpId = _cursorIndexedLists.getInt(_cursorIndexOfId);
                        final String _tmpImagePath;
                        if (_cursorIndexedLists.isNull(_cursorIndexOfImagePath)) {
                            _tmpImagePath = null;
                        } else {
                            _tmpImagePath = _cursorIndexedLists.getString(_cursorIndexOfImagePath);
                        }
                        final String _tmp;
                        if (_cursorIndexedLists.isNull(_cursorIndexOfPrintedAt)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursorIndexedLists.getString(_cursorIndexOfPrintedAt);
                        }
                        final Date _tmpPrintedAt;
                        _tmpPrintedAt = __dateConverter.toDate(_tmp);
                        final int _tmpImageType;
                        _tmpImageType = _cursorIndexedLists.getInt(_cursorIndexOfImageType);
                        final int _tmpAppRegion;
                        _tmpAppRegion = _cursorIndexedLists.getInt(_cursorIndexOfAppRegion);
                        _tmpPrintHistory = new PrintHistory(_tmpId,_tmpImagePath,_tmpPrintedAt,_tmpImageType,_tmpAppRegion);
                    } else {
                        _tmpPrintHistory = null;
                    }
                    final WeldevikAirVideoEntity _tmpWeldevikAirVideoEntity;
                    final long _tmpKey_1;
                    // Looks up the video by this row's id; a print with no matching video gets a
                    // null video in its model.
                    _tmpKey_1 = _cursorIndexedLists.getLong(_cursorIndexOfId);
                    _tmpWeldevikAirVideoEntity = _collectionVideoEntities.get(_tmpKey_1);
                    _item = new PrintHistoryEntitiesModel(_tmpPrintHistory,_tmpWeldevikAirVideoEntity);
                    _result.add(_item);
                }
                // Marked successful only after both passes finish; an exception from either query
                // skips this line and propagates after endTransaction.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursorIndexedLists.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deletePrint(final PrintHistory printHistory) {
        // Deletes by id inside its own transaction; a print that is not in the table deletes
        // nothing and raises no error.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfPrintHistory.handle(printHistory);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteIcon(final IconEntity icon) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Icon deletion matches only on id, just as print deletion does.
            __deletionAdapterOfIconEntity.handle(icon);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Long insertIcon(IconEntity icon) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The returned value is the row id of the written row, including when REPLACE
            // overwrote an existing icon.
            final Long _result = __insertionAdapterOfIconEntity.insertAndReturnId(icon);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PrintHistory getLatestPrint() {
        // The print with the highest id among rows whose image_type is not 1.
        final String _sql = "SELECT * FROM PrintHistory WHERE image_type != 1 ORDER BY id desc LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path");
            final int _cursorIndexOfPrintedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "printed_at");
            final int _cursorIndexOfImageType = CursorUtil.getColumnIndexOrThrow(_cursor, "image_type");
            final int _cursorIndexOfAppRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_region");
            final PrintHistory _result;
            // moveToFirst is false on an empty result, which makes the method return null.
            if(_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpImagePath;
                if (_cursor.isNull(_cursorIndexOfImagePath)) {
                    _tmpImagePath = null;
                } else {
                    _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfPrintedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfPrintedAt);
                }
                final Date _tmpPrintedAt;
                _tmpPrintedAt = __dateConverter.toDate(_tmp);
                final int _tmpImageType;
                _tmpImageType = _cursor.getInt(_cursorIndexOfImageType);
                final int _tmpAppRegion;
                _tmpAppRegion = _cursor.getInt(_cursorIndexOfAppRegion);
                _result = new PrintHistory(_tmpId,_tmpImagePath,_tmpPrintedAt,_tmpImageType,_tmpAppRegion);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Reports no required type converters; dates use the DateConverter instance created in this
    // class.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
