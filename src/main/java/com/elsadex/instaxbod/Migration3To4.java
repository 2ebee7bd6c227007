/*
 * Room migration from schema 3 to 4 that adds a region column to PrintHistory and creates the
 * table of video records, each tied to one printed photo.
 */
package com.elsadex.instaxbod;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.image.Region2;

public final class Migration3To4 extends Migration {
   Migration3To4() {
      super(3, 4);
   }

   @Override
   public void migrate(SupportSQLiteDatabase database) {
      // Rows printed before this version are tagged Region2.OTHER.
      database.execSQL("ALTER TABLE PrintHistory ADD COLUMN app_region INTEGER DEFAULT " + Region2.OTHER.getId() + " NOT NULL");
      // Each video row holds a photo_id that points at a PrintHistory id, and ON DELETE CASCADE
      // removes a print's video rows when that print row is deleted. printer_color is the text
      // "-1" unless set.
      database.execSQL("CREATE TABLE IF NOT EXISTS `WeldevikAirVideoEntity`(`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `video_uid` TEXT, `expiry_date` TEXT, `video_url` TEXT,`is_download_enabled` INTEGER NOT NULL, `is_image_uploaded` INTEGER NOT NULL, `is_video_uploaded` INTEGER NOT NULL, `china_password` TEXT, `saved_video_path` TEXT, `image_path_without_qr_code` TEXT, `device_info` TEXT, `firmware_version` TEXT, `printer_color` TEXT NOT NULL DEFAULT \"-1\" , `photo_id` INTEGER NOT NULL, FOREIGN KEY(`photo_id`) REFERENCES `PrintHistory`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
   }
}
