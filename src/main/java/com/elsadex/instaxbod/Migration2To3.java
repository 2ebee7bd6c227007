/*
 * Room migration from schema 2 to 3 that creates the Icons table; IF NOT EXISTS leaves the step
 * harmless if the table is already there.
 */
package com.elsadex.instaxbod;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration2To3 extends Migration {
   Migration2To3() {
      super(2, 3);
   }

   @Override
   public void migrate(SupportSQLiteDatabase database) {
      database.execSQL("CREATE TABLE IF NOT EXISTS `Icons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `icon_path` TEXT, `extracted_at` TEXT, `is_white` INTEGER NOT NULL)");
   }
}
