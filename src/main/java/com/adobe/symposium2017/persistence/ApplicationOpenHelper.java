/*
 * Opens the app's SQLite database through ORMLite, using a table config read from a raw resource,
 * and hands schema migration to an injected upgrade helper. A static counter rejects any second
 * construction, so the Dagger singleton must be the only instance. onCreate is empty, so the only
 * schema work shown here happens in onUpgrade.
 */
package com.adobe.symposium2017.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.adobe.symposium2017.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The Class ApplicationOpenHelper.
 */
@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Static so that a second construction, even one made outside Dagger, sees that the first
     * instance already exists.
     */
    private static final AtomicInteger _instanceCount = new AtomicInteger(0);

    @Inject
    UpgradeHelper _upgradeHelper;

    private static final String DATABASE_NAME = "com.adobe.symposium2017.db";
    /**
     * Raising this number makes Android call onUpgrade with the stored and new versions the next
     * time the database is opened.
     */
    private static final int DATABASE_VERSION = 33;

    /**
     * Instantiates a new application open helper.
     * 
     * @param context the context
     */
    @Inject
    public ApplicationOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        // only a single instance is allowed; it must come from Dagger
        if (_instanceCount.incrementAndGet() != 1) {
            // Undoes this failed construction's increment, so the counter still reads 1 for the
            // surviving instance.
            _instanceCount.decrementAndGet();
            throw new IllegalStateException(
                    "Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onCreate(android.database.sqlite.
     * SQLiteDatabase, com.j256.ormlite.support.ConnectionSource)
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onUpgrade(android.database.sqlite
     * .SQLiteDatabase, com.j256.ormlite.support.ConnectionSource, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Field injection must finish before the database is first opened; otherwise
        // _upgradeHelper is still null here.
        _upgradeHelper.upgradeDatabase(db, oldVersion, newVersion);
    }

}
