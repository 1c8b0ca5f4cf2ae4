/*
 * Rewrites the IDs already stored in a database so that each one carries a prefix naming its
 * entity type, such as 'Layout::::', and adds 'urn:' to the front of the publicationId column of
 * each entity table. Each block first checks that its table exists, so tables missing from this
 * database are skipped. It then runs one UPDATE with no WHERE clause, which changes every row of
 * that table. The first group rewrites columns that point at other entities, and the second group
 * rewrites each entity table's own id together with its publicationId. The prefix is added to the
 * old value rather than replacing it, so the method must run once per database: a second run would
 * stack a second prefix.
 */
package com.adobe.symposium2017.persistence.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.adobe.symposium2017.persistence.UpgradeHelper;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Prefixes all stored IDs with the type of the entity they refer to.  Tables also have the
 * publication ID column updated.
 */
public class TypedIdsUpgrade {

    /**
     * @param database the database
     */
    public static void execute(SQLiteDatabase database) {
        // This pass covers only layoutId. The collection table's own id and publicationId are
        // rewritten by a second block further down, so its rows are updated twice.
        if (UpgradeHelper.tableExists(database, "collection")) {
            // Worked example: a layoutId of 'abc' becomes 'Layout::::abc'. In SQLite, || with a
            // NULL operand yields NULL, so a row with no layoutId keeps NULL.
            SQLiteInstrumentation.execSQL(database, "UPDATE `collection` SET " +
                    "`layoutId` = 'Layout::::' || `layoutId`;");
        }
        if (UpgradeHelper.tableExists(database, "collectionelement")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `collectionelement` SET " +
                    "`collectionId` = 'Collection::::' || `collectionId`, " +
                    "`cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }
        if (UpgradeHelper.tableExists(database, "layoutcardtemplate")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `layoutcardtemplate` SET " +
                    "`layoutId` = 'Layout::::' || `layoutId`, " +
                    "`cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }
        if (UpgradeHelper.tableExists(database, "pagedchunk")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `pagedchunk` SET " +
                    "`collectionId` = 'Collection::::' || `collectionId`;");
        }
        if (UpgradeHelper.tableExists(database, "tile")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `tile` SET " +
                    "`articleId` = 'Article::::' || `articleId`;");
        }
        // These columns have no Id suffix, but they still take the same prefixes as the ids they
        // point to.
        if (UpgradeHelper.tableExists(database, "articlesharedresource")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `articlesharedresource` SET " +
                    "`article` = 'Article::::' || `article`, " +
                    "`sharedResource` = 'SharedResource::::' || `sharedResource`;");
        }

        if (UpgradeHelper.tableExists(database, "publication")) {
            // For example, publicationId 'xyz' becomes 'urn:xyz', and an id of 'p1' becomes
            // 'Publication::::p1'.
            SQLiteInstrumentation.execSQL(database, "UPDATE `publication` SET " +
                    "`id` = 'Publication::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }

        // After this block, collection ids match the 'Collection::::' values already written into
        // collectionelement and pagedchunk above.
        if (UpgradeHelper.tableExists(database, "collection")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `collection` SET " +
                    "`id` = 'Collection::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }
        if (UpgradeHelper.tableExists(database, "layout")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `layout` SET " +
                    "`id` = 'Layout::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }
        if (UpgradeHelper.tableExists(database, "cardtemplate")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `cardtemplate` SET " +
                    "`id` = 'CardTemplate::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }
        if (UpgradeHelper.tableExists(database, "article")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `article` SET " +
                    "`id` = 'Article::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }
        if (UpgradeHelper.tableExists(database, "banner")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `banner` SET " +
                    "`id` = 'Banner::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }
        if (UpgradeHelper.tableExists(database, "sharedresource")) {
            SQLiteInstrumentation.execSQL(database, "UPDATE `sharedresource` SET " +
                    "`id` = 'SharedResource::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }

    }
}
