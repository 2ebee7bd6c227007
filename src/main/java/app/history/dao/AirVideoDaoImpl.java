/*
 * Room data access for the WeldevikAirVideoEntity table: one insert, four single-column updates
 * keyed by uid, and two lookups. The constructor builds an insertion adapter and four
 * SharedSQLiteStatement objects against one RoomDatabase. Each write method acquires its
 * statement, binds the arguments, runs it inside a transaction and releases it in finally. The
 * reads acquire a pooled RoomSQLiteQuery, map the cursor, and close or release both in finally.
 * Every method except getRequiredConverters asserts that it is not running on the main thread.
 */
package app.history.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.history.entity.WeldevikAirVideoEntity;

import java.util.Collections;
import java.util.List;

public final class AirVideoDaoImpl implements VideoDao {
    /**
     * Every statement and transaction here runs against this database; each write opens and ends
     * its own transaction on it.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole entities; its column list and bind order must stay in step with the column
     * mapping and constructor call in findById.
     */
    private final EntityInsertionAdapter<WeldevikAirVideoEntity> __insertionAdapterOfWeldevikAirVideoEntity;

    /**
     * Compiled once and reused through acquire and release; all four update statements share the
     * same uid WHERE clause.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePrinterColor;

    private final SharedSQLiteStatement __preparedStmtOfUpdateVideoUploaded;

    private final SharedSQLiteStatement __preparedStmtOfUpdateImageUploaded;

    private final SharedSQLiteStatement __preparedStmtOfUpdateExpiryDate;

    public AirVideoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWeldevikAirVideoEntity = new EntityInsertionAdapter<WeldevikAirVideoEntity>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a constraint conflict fail the statement with an
                // exception, so insertVideo never marks its transaction successful and the insert
                // rolls back. nullif(?, 0) turns a uid of 0 into NULL, so an entity built with uid
                // 0 is inserted with no explicit key value.
                return "INSERT OR ABORT INTO `WeldevikAirVideoEntity` (`uid`,`video_uid`,`expiry_date`,`video_url`,`is_download_enabled`,`is_image_uploaded`,`is_video_uploaded`,`china_password`,`saved_video_path`,`image_path_without_qr_code`,`device_info`,`firmware_version`,`printer_color`,`qr_color`,`qr_position_x`,`qr_position_y`,`photo_id`,`print_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WeldevikAirVideoEntity value) {
                // Placeholder indexes are 1-based and follow the column list in createQuery: uid
                // is 1, video_uid is 2, and so on through print_id at 18.
                stmt.bindLong(1, (long)value.getUid());
                // Nullable strings bind SQL NULL rather than an empty string, so findById can hand
                // them back as null.
                if (value.getVideoUid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getVideoUid());
                }
                if (value.getExpiryDate() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getExpiryDate());
                }
                if (value.getVideoUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoUrl());
                }
                // Booleans are stored as 1 or 0; findById reads any nonzero value back as true.
                final int _tmp = value.isDownloadEnabled() ? 1 : 0;
                stmt.bindLong(5, (long)_tmp);
                final int _tmp_1 = value.isImageUploaded() ? 1 : 0;
                stmt.bindLong(6, (long)_tmp_1);
                final int _tmp_2 = value.isVideoUploaded() ? 1 : 0;
                stmt.bindLong(7, (long)_tmp_2);
                if (value.getChinaPassword() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getChinaPassword());
                }
                if (value.getSavedVideoPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getSavedVideoPath());
                }
                if (value.getImagePathWithoutQRCode() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImagePathWithoutQRCode());
                }
                if (value.getDeviceInfo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDeviceInfo());
                }
                if (value.getFirmwareVersion() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getFirmwareVersion());
                }
                if (value.getPrinterColor() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getPrinterColor());
                }
                // qr_color and photo_id are widened to long, and the QR coordinates to double,
                // because the statement binds only long, double, string, blob or null.
                stmt.bindLong(14, (long)value.getQrColor());
                stmt.bindDouble(15, (double)value.getQrPositionX());
                stmt.bindDouble(16, (double)value.getQrPositionY());
                stmt.bindLong(17, (long)value.getPhotoId());
                if (value.getPrintId() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getPrintId());
                }
            }
        };
        this.__preparedStmtOfUpdatePrinterColor = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE WeldevikAirVideoEntity SET printer_color =? WHERE uid =?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateVideoUploaded = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE WeldevikAirVideoEntity SET is_video_uploaded =? WHERE uid =?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateImageUploaded = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE WeldevikAirVideoEntity SET is_image_uploaded =? WHERE uid =?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateExpiryDate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE WeldevikAirVideoEntity SET expiry_date =? WHERE uid =?";
                return _query;
            }
        };
    }

    @Override
    public long insertVideo(final WeldevikAirVideoEntity video) {
        // Throws when called on the main thread, unless the database was built to allow that.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // Returns the row id of the new row; if the insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls the insert back.
            long _result = __insertionAdapterOfWeldevikAirVideoEntity.insertAndReturnId(video);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int setVideoUploaded(final int uid, final boolean videoUploaded) {
        __db.assertNotMainThread();
        // acquire hands out the shared compiled statement. The release in finally lets the next
        // caller reuse it, and it must run even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoUploaded.acquire();
        int _argIndex = 1;
        final int _tmp = videoUploaded ? 1 : 0;
        // Arguments are bound before the transaction starts: index 1 holds the new value and index
        // 2 the uid in the WHERE clause.
        _stmt.bindLong(_argIndex, (long)_tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, (long)uid);
        __db.beginTransaction();
        try {
            // Returns how many rows changed, which is 0 when no row has this uid, so a caller can
            // tell a missing row apart from a done update.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateVideoUploaded.release(_stmt);
        }
    }

    @Override
    public int setImageUploaded(final int uid, final boolean imageUploaded) {
        __db.assertNotMainThread();
        // Same steps as setVideoUploaded but on is_image_uploaded; true is stored as 1 and false
        // as 0.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImageUploaded.acquire();
        int _argIndex = 1;
        final int _tmp = imageUploaded ? 1 : 0;
        _stmt.bindLong(_argIndex, (long)_tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, (long)uid);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateImageUploaded.release(_stmt);
        }
    }

    @Override
    public int setExpiryDate(final int uid, final String expiryDate) {
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExpiryDate.acquire();
        int _argIndex = 1;
        // A null expiryDate sets the column to SQL NULL instead of failing.
        if (expiryDate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, expiryDate);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, (long)uid);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateExpiryDate.release(_stmt);
        }
    }

    @Override
    public int setPrinterColor(final int uid, final String printerColor) {
        __db.assertNotMainThread();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePrinterColor.acquire();
        int _argIndex = 1;
        // Null sets printer_color to NULL; any other string is stored as given.
        if (printerColor == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, printerColor);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, (long)uid);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePrinterColor.release(_stmt);
        }
    }

    @Override
    public WeldevikAirVideoEntity findById(final int uid) {
        // LIMIT 1 caps the result at one row, and the single placeholder takes the uid.
        final String _sql = "SELECT * FROM WeldevikAirVideoEntity WHERE uid =? LIMIT 1";
        // Pooled query sized for one argument; it is released in finally together with the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, (long)uid);
        __db.assertNotMainThread();
        // false skips copying the cursor into memory; the null cancellation signal means the query
        // cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so the column order of SELECT * does not matter here;
            // getColumnIndexOrThrow throws if the table lacks a column.
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfVideoUid = CursorUtil.getColumnIndexOrThrow(_cursor, "video_uid");
            final int _cursorIndexOfExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_date");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
            final int _cursorIndexOfIsDownloadEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_download_enabled");
            final int _cursorIndexOfIsImageUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_image_uploaded");
            final int _cursorIndexOfIsVideoUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video_uploaded");
            final int _cursorIndexOfChinaPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "china_password");
            final int _cursorIndexOfSavedVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_video_path");
            final int _cursorIndexOfImagePathWithoutQRCode = CursorUtil.getColumnIndexOrThrow(_cursor, "image_path_without_qr_code");
            final int _cursorIndexOfDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "device_info");
            final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
            final int _cursorIndexOfPrinterColor = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_color");
            final int _cursorIndexOfQrColor = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_color");
            final int _cursorIndexOfQrPositionX = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_position_x");
            final int _cursorIndexOfQrPositionY = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_position_y");
            final int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_id");
            final int _cursorIndexOfPrintId = CursorUtil.getColumnIndexOrThrow(_cursor, "print_id");
            final WeldevikAirVideoEntity _result;
            // When no row has the uid, the method returns null rather than throwing.
            if(_cursor.moveToFirst()) {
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
                // Any nonzero stored value reads as true: 1 or 2 give true, and 0 gives false.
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
                final String _tmpImagePathWithoutQRCode;
                if (_cursor.isNull(_cursorIndexOfImagePathWithoutQRCode)) {
                    _tmpImagePathWithoutQRCode = null;
                } else {
                    _tmpImagePathWithoutQRCode = _cursor.getString(_cursorIndexOfImagePathWithoutQRCode);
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
                // Columns bound without a null branch on insert are read here directly, with no
                // isNull check.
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
                // Arguments follow the column order. A new column needs this call, the insert
                // query and bind to change together.
                _result = new WeldevikAirVideoEntity(_tmpUid,_tmpVideoUid,_tmpExpiryDate,_tmpVideoUrl,_tmpIsDownloadEnabled,_tmpIsImageUploaded,_tmpIsVideoUploaded,_tmpChinaPassword,_tmpSavedVideoPath,_tmpImagePathWithoutQRCode,_tmpDeviceInfo,_tmpFirmwareVersion,_tmpPrinterColor,_tmpQrColor,_tmpQrPositionX,_tmpQrPositionY,_tmpPhotoId,_tmpPrintId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int findIdByVideoUid(final String videoUid) {
        // No LIMIT: only the first row is read, so when several rows share a video_uid, the uid
        // comes from whichever row the database returns first.
        final String _sql = "SELECT * FROM WeldevikAirVideoEntity WHERE video_uid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (videoUid == null) {
            // In SQL, video_uid = NULL is never true, so a null videoUid matches no row and the
            // method returns 0.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, videoUid);
        }
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                // first column of the row is uid
                _result = _cursor.getInt(0);
            } else {
                // 0 is the value returned when no row matches.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Empty because every mapped column is a primitive or a String, which Room binds without
        // any type converter.
        return Collections.emptyList();
    }
}
