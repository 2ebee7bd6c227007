package dbhelper;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema steps shared by the Room migrations.
 */
public final class MigrationHelper {
   public static final MigrationHelper INSTANCE = new MigrationHelper();

   private MigrationHelper() {
   }

   /**
    * Adds one column. SQLite takes no bound values in a column definition, so the default is
    * written into the statement; every caller passes constants. NOT NULL needs the default so the
    * existing rows can be filled.
    */
   public final void addColumn(SupportSQLiteDatabase database, String table, String column, String type, String defaultValue, boolean notNull) {
      StringBuilder sql = new StringBuilder();
      sql.append("ALTER TABLE `").append(table).append("` ADD COLUMN `").append(column).append("` ").append(type);
      if (defaultValue != null) {
         sql.append(" DEFAULT ").append(defaultValue);
      }
      if (notNull) {
         sql.append(" NOT NULL");
      }
      database.execSQL(sql.toString());
   }
}
