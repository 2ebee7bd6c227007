/*
 * Room migration from schema 5 to 6 that adds a nullable print_id text column to
 * WeldevikAirVideoEntity, leaving existing rows at NULL.
 */
package com.elsadex.instaxbod;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration5To6 extends Migration {
   Migration5To6() {
      super(5, 6);
   }

   @Override
   public void migrate(SupportSQLiteDatabase database) {
      database.execSQL("ALTER TABLE WeldevikAirVideoEntity ADD COLUMN print_id TEXT DEFAULT NULL");
   }
}
