/*
 * Creates the unversionedreference table if it is absent, then fills it with one row per distinct
 * entityId found in the publication and collection tables. For each entityId, upgradeTable queries
 * that table's rows ordered by published, newest first. It takes the first row's id as both
 * currentVersion and latestVersion.
 */
package com.adobe.symposium2017.persistence.upgrades;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.adobe.symposium2017.persistence.UpgradeHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Creates the UnversionedReference table.  This version picks the latest entity for each entity
 * ID and uses that as the current version.
 */
public class UnversionedReferenceUpgrade {

    public static void execute(SQLiteDatabase database) {
        SQLiteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS `unversionedreference` (`entityId` VARCHAR , `currentVersion` VARCHAR , `latestVersion` VARCHAR , PRIMARY KEY (`entityId`) );");

        // Publication is processed before collection. entityId is the primary key and each insert
        // is a plain INSERT, so an entityId that appears in both tables makes the second insert
        // throw.
        upgradeTable(database, "publication");
        upgradeTable(database, "collection");
    }

    private static void upgradeTable(SQLiteDatabase database, String tableName) {

        if (UpgradeHelper.tableExists(database, tableName)) {
            Cursor entityIds = null;
            try {
                String[] colArray = new String[1];
                colArray[0] = "entityId";
                // Passing true for distinct reads each entityId once, even when the table holds
                // several versions of it.
                entityIds = SQLiteInstrumentation.query(database, true, tableName, colArray,
                        null, null, null, null, null, null);
                while (entityIds.moveToNext()) {
                    String entityId = entityIds.getString(0);
                    Cursor entityResults = null;
                    try {
                        colArray = new String[2];
                        colArray[0] = "id";
                        colArray[1] = "published";
                        String[] selectionArgs = new String[1];
                        selectionArgs[0] = entityId;
                        entityResults = SQLiteInstrumentation.query(database, false, tableName, colArray,
                                "`entityId` = ?", selectionArgs, null, null, "published DESC", null);
                        // At least one row exists, because this entityId was just read from the
                        // same table.
                        entityResults.moveToFirst();
                        String id = entityResults.getString(0);
                        String sqlStr = "INSERT INTO  `unversionedreference` (`entityId`, `currentVersion`, `latestVersion`) VALUES (?, ?, ?);";
                        // Both version columns start as the id of the newest row.
                        SQLiteInstrumentation.execSQL(database, sqlStr, new Object[]{entityId, id, id});
                    }
                    finally {
                        // Closing in finally releases the inner cursor even if the insert throws.
                        // The outer cursor is closed the same way below.
                        if (entityResults != null) {
                            entityResults.close();
                        }
                    }
                }
            }
            finally {
                if (entityIds != null) {
                    entityIds.close();
                }
            }
        }
    }
}
