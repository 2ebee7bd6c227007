/*
 * Room migration from schema 1 to 2 that adds a non-null image_type column to PrintHistory,
 * setting existing rows to 0.
 */
package com.elsadex.instaxbod;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration1To2 extends Migration {
   Migration1To2() {
      super(1, 2);
   }

   @Override
   public void migrate(SupportSQLiteDatabase database) {
      database.execSQL("ALTER TABLE PrintHistory ADD COLUMN image_type INTEGER DEFAULT 0 NOT NULL");
   }
}
