/*
 * Declares operations on video records: insert, lookup by numeric id or by video uid, and
 * single-field setters by id that return an int.
 */
package app.history.dao;

import app.history.entity.WeldevikAirVideoEntity;

public interface VideoDao {
    long insertVideo(WeldevikAirVideoEntity video);

    WeldevikAirVideoEntity findById(int id);

    int setExpiryDate(int id, String expiryDate);

    int setVideoUploaded(int id, boolean value);

    int setPrinterColor(int id, String value);

    int setImageUploaded(int id, boolean value);

    int findIdByVideoUid(String videoUid);
}
