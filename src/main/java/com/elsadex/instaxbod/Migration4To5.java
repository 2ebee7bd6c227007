/*
 * Room migration from schema 4 to 5 that adds three columns to WeldevikAirVideoEntity through
 * MigrationHelper, one for QR colour and two for QR position, each with a default.
 */
package com.elsadex.instaxbod;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import dbhelper.MigrationHelper;

public final class Migration4To5 extends Migration {
   Migration4To5() {
      super(4, 5);
   }

   @Override
   public void migrate(SupportSQLiteDatabase database) {
      MigrationHelper helper = MigrationHelper.INSTANCE;
      // Each call passes the table, the column, the SQL type and the default as text. Both
      // position columns start at 0.0.
      helper.addColumn(database, "WeldevikAirVideoEntity", "qr_color", "INTEGER", "-16777216", true);
      helper.addColumn(database, "WeldevikAirVideoEntity", "qr_position_x", "FLOAT", "0.0", true);
      helper.addColumn(database, "WeldevikAirVideoEntity", "qr_position_y", "FLOAT", "0.0", true);
   }
}
