/*
 * Builds a database by hand at an old schema version and writes it where the app's open helper
 * keeps its file. The helper then opens it and must bring it to version 33. A version 29 file
 * keeps its rows but gains typed ids, unversioned references and new columns, while a version 28
 * file loses its tables. Queries go through rows, which flattens every column of every row into
 * one list string, so a whole result compares in one assertion. tearDown ends the test process
 * after each test.
 */
package com.adobe.symposium2017.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.utils.CoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A database written by an older version is brought up to date when the app's open helper opens
 * it: {@link ApplicationOpenHelper#onUpgrade} hands it to {@link UpgradeHelper}.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    @After
    public void tearDown() throws Exception {
        CoreTestSupport.endProcess();
    }

    @Test
    public void aVersion29DatabaseGetsTypedIdsReferencesAndNewColumns() {
        // The two collection rows share an entity id but carry different published values, so the
        // upgrade has to pick the later one's version as current.
        SQLiteDatabase db = reopenWith(29,
                "CREATE TABLE `publication` (`id` VARCHAR PRIMARY KEY, `entityId` VARCHAR, `publicationId` VARCHAR, `published` VARCHAR)",
                "INSERT INTO `publication` VALUES ('/publication/demo', 'urn:demo', 'demo', '2017-03-01')",
                "CREATE TABLE `collection` (`id` VARCHAR PRIMARY KEY, `entityId` VARCHAR, `publicationId` VARCHAR, `layoutId` VARCHAR, `published` VARCHAR)",
                "INSERT INTO `collection` VALUES ('/view/home;version=1', 'urn:demo:view:home', 'demo', '/layout/grid', '2017-01-01')",
                "INSERT INTO `collection` VALUES ('/view/home;version=2', 'urn:demo:view:home', 'demo', '/layout/grid', '2017-02-01')");

        // Ids gain a type prefix such as Publication::::, and publicationId now holds the entity
        // id urn:demo instead of demo.
        assertEquals("[Publication::::/publication/demo, urn:demo]", rows(db, "SELECT `id`, `publicationId` FROM `publication`"));
        assertEquals("[Layout::::/layout/grid]", rows(db, "SELECT DISTINCT `layoutId` FROM `collection`"));
        // The newest published version becomes the current one.
        assertEquals("[urn:demo, Publication::::/publication/demo, urn:demo:view:home, Collection::::/view/home;version=2]",
                rows(db, "SELECT `entityId`, `currentVersion` FROM `unversionedreference` ORDER BY `entityId`"));
        // Columns of the current configuration that the old tables lack are added.
        assertEquals("[0]", rows(db, "SELECT COUNT(`tryAutoUpdate`) FROM `unversionedreference`"));
        // COUNT of a column counts non-null values, so 0 means the column exists with null in
        // every row; a missing column would make the query fail instead.
        assertEquals("[0]", rows(db, "SELECT COUNT(`title`) FROM `publication`"));
    }

    @Test
    public void aDatabaseOlderThanVersion29IsDropped() {
        SQLiteDatabase db = reopenWith(28,
                "CREATE TABLE `publication` (`id` VARCHAR PRIMARY KEY)",
                "INSERT INTO `publication` VALUES ('demo')");

        // An empty result from sqlite_master shows that the publication table itself is gone, not
        // just its rows.
        assertEquals("[]", rows(db, "SELECT `name` FROM `sqlite_master` WHERE `type` = 'table' AND `name` = 'publication'"));
    }

    /**
     * Writes a database of the given version in place of the app's and lets its open helper open it.
     */
    private static SQLiteDatabase reopenWith(int version, String... statements) {
        ApplicationOpenHelper helper = MainApplication.getApplication().getApplicationGraph().get(ApplicationOpenHelper.class);
        // Closing the helper drops its open database, so getWritableDatabase below opens the
        // rewritten file instead of the one from the app's start.
        helper.close();
        File file = MainApplication.getAppContext().getDatabasePath(helper.getDatabaseName());
        // Deleting first means only the given statements make up the old database.
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : statements) {
            old.execSQL(statement);
        }
        // setVersion stores the version that the helper compares with its own when it decides
        // whether to upgrade.
        old.setVersion(version);
        old.close();
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(33, db.getVersion());
        return db;
    }

    private static String rows(SQLiteDatabase db, String query) {
        List<String> values = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // getString reads every column as text, so a count comes back as a string like "0".
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.add(cursor.getString(i));
                }
            }
        } finally {
            cursor.close();
        }
        return values.toString();
    }
}
