/*
 * Declares the Room operations on two tables, print records and icons. Print rows with image_type
 * 1 are listed on their own in id order, while the other print rows come back newest first, each
 * paired with a related video row. Icons are read newest extraction first.
 */
package app.history.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import app.history.entity.IconEntity;
import app.history.entity.PrintHistory;
import app.history.entity.PrintHistoryEntitiesModel;

import java.util.List;

@Dao
public interface PrintDao {
    @Query("SELECT COUNT(id) FROM Icons")
    int countIcons();
    @Update
    void updatePrint(PrintHistory printHistory);

    @Query("SELECT * FROM PrintHistory WHERE image_type == 1 ORDER BY id asc")
    List<PrintHistory> getPrintHistoryImages();

    @Query("SELECT id,icon_path,extracted_at,is_white FROM Icons ORDER BY extracted_at desc")
    List<IconEntity> getIcons();


    @Query("SELECT COUNT(id) FROM PrintHistory")
    int countPrints();
    @Delete
    void deleteIcon(IconEntity icon);

    /**
     * A conflicting print insert throws instead of replacing the row, unlike insertIcon.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insertPrint(PrintHistory printHistory);

    /**
     * The transaction makes the print rows and their related video rows load as one read.
     */
    @Transaction
    @Query("SELECT * FROM PrintHistory WHERE image_type != 1 ORDER BY printed_at DESC")
    List<PrintHistoryEntitiesModel> getPrintHistory();

    @Delete
    void deletePrint(PrintHistory printHistory);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertIcon(IconEntity icon);

    @Query("SELECT * FROM PrintHistory WHERE image_type != 1 ORDER BY id desc LIMIT 1")
    PrintHistory getLatestPrint();

}
