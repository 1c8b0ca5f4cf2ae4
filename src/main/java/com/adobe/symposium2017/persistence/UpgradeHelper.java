/*
 * Upgrades the SQLite schema, choosing its path from the old version. A database that is too old
 * is emptied and its content folders are deleted. Otherwise the versioned steps run in order, and
 * the ORMLite table configuration from the raw resource then supplies any columns the tables lack.
 * The content deletion uses _backgroundExecutor and _fileUtils, so those fields must be set before
 * an upgrade from a version below 29.
 */
package com.adobe.symposium2017.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.AnalyticsAppEvents;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.persistence.upgrades.TypedIdsUpgrade;
import com.adobe.symposium2017.persistence.upgrades.UnversionedReferenceUpgrade;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.SharedPreferencesFactory;
import com.adobe.symposium2017.utils.StorageUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.DatabaseTableConfigLoader;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings a database written by an older version of the app up to the current schema.
 * <ul>
 * <li>below {@link #OLDEST_UPGRADABLE_VERSION}: every table is dropped and the downloaded content
 * deleted, so everything is fetched again;</li>
 * <li>to 30: ids get their type prefix ({@link TypedIdsUpgrade});</li>
 * <li>to 31: publications and collections get unversioned references ({@link UnversionedReferenceUpgrade});</li>
 * <li>then every stored table gains the columns the current table configuration has and it lacks.</li>
 * </ul>
 * Tables that don't exist yet are created when their DAO is first made.
 */
@Singleton
public class UpgradeHelper {

    static final int OLDEST_UPGRADABLE_VERSION = 29;
    private static final int TYPED_IDS_VERSION = 30;
    private static final int UNVERSIONED_REFERENCE_VERSION = 31;

    SharedPreferencesFactory _sharedPreferencesFactory;
    EntitlementService _entitlementService;
    FileUtils _fileUtils;
    BackgroundExecutor _backgroundExecutor;
    StorageUtils _storageUtils;
    SettingsService _settingsService;
    AnalyticsAppEvents _appEvents;

    @Inject
    public UpgradeHelper() {
    }

    /**
     * Matches the table name case-insensitively; the cursor is closed even when moveToFirst
     * throws.
     */
    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE",
                new String[]{tableName});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * newVersion is only logged. For example, old version 28 drops everything, 29 runs both steps
     * and the column pass, 30 runs the unversioned step and the column pass, and 31 runs only the
     * column pass.
     */
    public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
        DpsLog.i(DpsLogCategory.DATABASE, "Upgrading database from version %d to %d", oldVersion, newVersion);
        // The early return skips the versioned steps and the column pass, because no tables
        // remain.
        if (oldVersion < OLDEST_UPGRADABLE_VERSION) {
            dropAllTables(database);
            deleteDownloadedContent();
            return;
        }
        // The steps are cumulative and run in version order, typed ids before unversioned
        // references.
        if (oldVersion < TYPED_IDS_VERSION) {
            TypedIdsUpgrade.execute(database);
        }
        if (oldVersion < UNVERSIONED_REFERENCE_VERSION) {
            UnversionedReferenceUpgrade.execute(database);
        }
        addMissingColumns(database);
    }

    private static void dropAllTables(SQLiteDatabase database) {
        List<String> tables = new ArrayList<>();
        // The names are collected and the cursor closed before any DROP runs. SQLite's internal
        // sqlite_sequence table and Android's android_metadata table are kept out of the list.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN (?, ?)",
                new String[]{"android_metadata", "sqlite_sequence"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            // Doubling the backticks keeps a name that contains one correctly quoted.
            database.execSQL("DROP TABLE IF EXISTS `" + table.replace("`", "``") + "`");
        }
    }

    /**
     * The content folders belong to rows that no longer exist.
     */
    private void deleteDownloadedContent() {
        // If external storage is unavailable the directory is null and nothing is deleted.
        // Otherwise each child of the root is deleted on the executor, so the upgrade does not
        // wait, and the root itself is kept.
        final File contentRoot = MainApplication.getAppContext().getExternalFilesDir(null);
        if (contentRoot != null) {
            _backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (File child : contentRoot.listFiles() == null ? new File[0] : contentRoot.listFiles()) {
                        _fileUtils.recursiveDelete(child, null);
                    }
                }
            });
        }
    }

    /**
     * Adds to each stored table the columns of its current configuration that it lacks, with the
     * column types ORMLite would create them with.
     */
    private static void addMissingColumns(SQLiteDatabase database) {
        // Any failure is logged and swallowed, so the upgrade finishes with the affected columns
        // still absent.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    MainApplication.getAppContext().getResources().openRawResource(R.raw.ormlite_config), "UTF-8"));
            List<DatabaseTableConfig<?>> configs;
            try {
                configs = DatabaseTableConfigLoader.loadDatabaseConfigFromReader(reader);
            } finally {
                reader.close();
            }
            // Wraps the database being upgraded, so the generated create statements match how
            // ORMLite builds tables on it.
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(database);
            for (DatabaseTableConfig<?> config : configs) {
                addMissingColumns(database, connectionSource, config);
            }
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add the new columns to the database");
        }
    }

    private static <T> void addMissingColumns(SQLiteDatabase database, AndroidConnectionSource connectionSource,
                                              DatabaseTableConfig<T> config) throws Exception {
        String table = config.getTableName();
        // Tables not yet created are skipped.
        if (!tableExists(database, table)) {
            return;
        }
        Set<String> columns = new HashSet<>();
        Cursor cursor = database.rawQuery("PRAGMA table_info(`" + table + "`)", null);
        try {
            while (cursor.moveToNext()) {
                // Names are lower-cased because SQLite compares column names case-insensitively.
                columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        String create = null;
        for (DatabaseFieldConfig field : config.getFieldConfigs()) {
            // The field name is used when no column name is configured.
            String column = field.getColumnName() != null ? field.getColumnName() : field.getFieldName();
            if (columns.contains(column.toLowerCase())) {
                continue;
            }
            // Built at most once per table, and only when a column is missing.
            if (create == null) {
                create = String.valueOf(TableUtils.getCreateTableStatements(connectionSource, config));
            }
            // Finds the backtick-quoted column followed by an upper-case type word; for example,
            // "`title` VARCHAR" yields VARCHAR, and the fallback when nothing matches is also
            // VARCHAR.
            Matcher matcher = Pattern.compile("`" + Pattern.quote(column) + "` ([A-Z]+)").matcher(create);
            String type = matcher.find() ? matcher.group(1) : "VARCHAR";
            DpsLog.d(DpsLogCategory.DATABASE, "Adding column %s.%s %s", table, column, type);
            // Existing rows get NULL in the new column, since no default is given.
            database.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + column + "` " + type);
        }
    }
}
