/*
 * Stores an ORMLite row that joins a Layout to a CardTemplate, and the pair is unique and indexed
 * together. A row loaded from the database holds only the ids of both ends. getLayout and
 * getCardTemplate each replace their reference with the full object on the first call, under that
 * class's own database lock. postConstruct subscribes to the card template's change signal, so a
 * width or height change invalidates the linked layout. persist writes the row at most once,
 * through a DAO created lazily and guarded by DATABASE_LOCK.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.Layout;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class LayoutCardTemplate
implements Persistent
{
    /**
     * This field is static, so static injection must have filled it before getDao first runs.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * The DAO is created on the first getDao call and then shared by every instance.
     */
    static Dao<LayoutCardTemplate, Integer> _dao = null;

    /**
     * Serializes this class's DAO writes across all instances.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<LayoutCardTemplate, Integer> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(LayoutCardTemplate.class, Integer.class);
        }
        return _dao;
    }

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * This is not persisted, so every instance starts false.
     */
    private boolean _hasPostConstructed = false;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * True means the reference already holds the full object. The public constructor sets both
     * flags true, and loaded rows start false.
     */
    private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);
    private AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);

    /**
     * This is true for rows rebuilt by the no-arg constructor, and false for rows built in code
     * until persist runs.
     */
    private AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    private Signal.Handler<List<PropertyChange<CardTemplate>>> _cardTemplateChangeHandler = new Signal.Handler<List<PropertyChange<CardTemplate>>>(){
        @Override
        public void onDispatch(List<PropertyChange<CardTemplate>> data)
        {
            // Only the width and height names count. A batch that holds both calls invalidate
            // twice, once for each change.
            for (PropertyChange<CardTemplate> change : data)
                if (change.getPropertyName().equals("width") || change.getPropertyName().equals("height"))
                {
                    // getLayout may trigger the lazy load, so rows read from the database also
                    // reach their full Layout.
                    getLayout().invalidate();
                }
        }
    };

    /**
     * Both foreign columns share queryIndex and are unique together, so a layout links a given
     * card template at most once.
     */
    @DatabaseField(
            columnName = "layoutId",
            foreign = true,
            indexName="queryIndex",
            uniqueCombo = true
            )
    private Layout _layout;

    @DatabaseField(
            columnName = "cardTemplateId",
            foreign = true,
            indexName="queryIndex",
            uniqueCombo=true
            )
    private CardTemplate _cardTemplate;

    /**
     * Rows read back from the database come through here and are marked persisted, so persist does
     * not write them again.
     */
    LayoutCardTemplate() {
        _persisted.set(true);
    }

    public LayoutCardTemplate(
            Layout layout,
            CardTemplate cardTemplate)
    {
        _layout = layout;
        _cardTemplate = cardTemplate;
        // Both ends are already full objects, so the lazy getters skip their database load.
        _hasLoadedLayout.set(true);
        _hasLoadedCardTemplate.set(true);
    }

    public Layout getLayout()
    {
        // A loaded row holds only the Layout id. The first call swaps in the full Layout; a
        // failed query clears the flag so a later call retries.
        synchronized (_hasLoadedLayout)
        {
            if (!_hasLoadedLayout.getAndSet(true))
                if (_layout!=null)
                    synchronized (com.adobe.symposium2017.model.Layout.DATABASE_LOCK)
                    {
                        try
                        {
                            // If the row is gone, queryForId returns null, and getLayout then
                            // returns that null.
                            _layout = Layout.getDao().queryForId(_layout.getId());
                        }
                        catch (SQLException e)
                        {
                            _hasLoadedLayout.set(false);
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
                        }
                    }
        }

        _readLock.lock();

        try
        {
            return _layout;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public CardTemplate getCardTemplate()
    {
        synchronized (_hasLoadedCardTemplate)
        {
            // This is the same one-time load as in getLayout, but it uses CardTemplate's DAO and
            // lock.
            if (!_hasLoadedCardTemplate.getAndSet(true))
                if (_cardTemplate!=null) {
                    synchronized (com.adobe.symposium2017.model.CardTemplate.DATABASE_LOCK) {
                        try {
                            _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                        } catch (SQLException e) {
                            _hasLoadedCardTemplate.set(false);
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");
                        }
                    }
                }
        }

        // The read lock is taken only after the load, so the query runs outside it.
        _readLock.lock();

        try
        {
            return _cardTemplate;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;

        // The handler is added to the signal of whatever getCardTemplate returns, which is the
        // loaded object once its load has succeeded.
        getCardTemplate().getChangedSignal().add(_cardTemplateChangeHandler);
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();

        try {
            // Writes at most once per instance. The flag is set even when the row is skipped as
            // unpersisted; a failed createOrUpdate clears it so a later call can try again.
            if (!_persisted.getAndSet(true)) {
                if (!_unpersisted.get()) {
                    synchronized (DATABASE_LOCK) {
                        try {
                            // createOrUpdate inserts a new row, or updates the one that matches
                            // this _id.
                            getDao().createOrUpdate(this);
                        } catch (SQLException e) {
                            _persisted.set(false);
                            throw e;
                        }
                    }
                }
            }
        } finally {
            _readLock.unlock();
        }
    }
}
