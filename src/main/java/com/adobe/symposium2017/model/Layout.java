/*
 * Holds a layout's rendering settings and its links to card templates, stored as an ORMLite table
 * row. A Layout is built either empty, for the database layer, or from a LayoutDescriptor. Then
 * postConstruct registers it in the object cache and, if it is not yet persisted, creates its
 * template joins and persists them on the executor. updateWith applies descriptor changes under
 * the write lock and dispatches one combined change list, while the getters read under the read
 * lock. Card templates are loaded from the database lazily on first request, unless a descriptor
 * already supplied them.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.LayoutCardTemplate;
import com.adobe.symposium2017.model.vo.CardTemplateDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.LayoutDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.refresh.EntityRefreshOperation;
import com.adobe.symposium2017.operation.refresh.LayoutRefreshOperation;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Rendering settings (cells per row, margins, gutter, background) and the card templates of a layout.
 */
@DatabaseTable
public class Layout extends Entity<Layout> implements Persistent {

    /**
     * Created on the first getDao call and then shared by every Layout.
     */
    static Dao<Layout, String> _dao = null;

    /**
     * Handed out by getDatabaseLock as this table's lock.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject
    EntityFactory _entityFactory;
    @Inject
    EntityDeliveryServiceParser _entityParser;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    static PersistenceManager _persistenceManager;


    /**
     * Needs the static _persistenceManager to be injected first, or the first call dereferences
     * null.
     */
    public static Dao<Layout, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Layout.class, "Layout");
        }
        return _dao;
    }

    /**
     * The framework requires that you have an empty constructor for all entities.
     */
    public Layout() {
    }

    /**
     * Both load flags are set at the end, because the templates come from the descriptor and are
     * built in postConstruct. This way getCardTemplates does not replace them with a database
     * query.
     */
    public Layout(LayoutDescriptor desc) {
        super(desc);
        _layoutType = desc.layoutType;
        _cellsPerRow = PrimitiveUtils.safeAssign(desc.cellsPerLine);
        _lateralMargin = desc.lateralMargin;
        _topMargin = desc.topMargin;
        _gutter = desc.gutter;
        _cellAspectRatio = PrimitiveUtils.safeAssign(desc.cellAspectRatio);
        // A missing background color becomes 0; the other boxed values go through
        // PrimitiveUtils.safeAssign.
        _backgroundColor = (desc.backgroundColor != null) ? desc.backgroundColor : 0;
        _useBackgroundImage = PrimitiveUtils.safeAssign(desc.useBackgroundImage);
        // Inline descriptors take precedence. Otherwise the list comes from the cardTemplates
        // link's otherData. If neither exists, the field stays null and postConstruct makes no
        // joins.
        if (desc.cardTemplates != null) {
            _cardTemplateDescriptors = desc.cardTemplates;
        } else if (desc.links.get("cardTemplates") != null) {
            _cardTemplateDescriptors =
                (List<CardTemplateDescriptor>) desc.links.get("cardTemplates").otherData.get("cardTemplates");
        }
        _hasLoadedTemplates.set(true);
        _hasLoadedPublication.set(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Uses the injected _signalFactory; invalidate() dispatches on this signal, so it must not
        // be called before postConstruct.
        _invalidateSignal = _signalFactory.createSignal();

        try {
            ModelObjectCache cache = (ModelObjectCache) getDao().getObjectCache();
            // Places this instance in the DAO's object cache under its id. A failure is only
            // logged, and setup continues.
            cache.silentPut(Layout.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Layout to the ModelObjectCache");
        }

        // Joins are built here only when the Layout is not persisted and descriptors were
        // supplied; otherwise _templates is left unchanged.
        if (!_persisted.get() && _cardTemplateDescriptors != null) {
            for (CardTemplateDescriptor ctd : _cardTemplateDescriptors) {
                CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
                LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);
                _templates.add(join);
            }

            // The background task loops over a snapshot, not the live list that updateWith may
            // clear and refill.
            final List<LayoutCardTemplate> joins = new ArrayList<>(_templates);
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (LayoutCardTemplate join : joins) {
                        try {
                            // Each join is persisted before its template. A failure on one pair is
                            // logged, and the loop moves on to the next pair.
                            join.persist();
                            join.getCardTemplate().persist();
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                        }
                    }
                }
            });
        }

    }

    @Override
    public String getType() {
        return "Layout";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(final InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseLayout(json);
    }

    @Override
    public List<PropertyChange<Layout>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc,
                                                    boolean suppressChangeSignal) {

        // Any other descriptor type, including null, is rejected with IllegalArgumentException.
        if (!(desc instanceof LayoutDescriptor)) {
            throw new IllegalArgumentException("You must provide a LayoutDescriptor to update a Layout");
        }

        LayoutDescriptor layoutDescriptor = (LayoutDescriptor) desc;

        _writeLock.lock();
        // The superclass is told not to signal, so its changes and this class's are sent together
        // as one list from the finally block.
        List<PropertyChange<Layout>> changeList = super.updateWith(key, caller, desc, true); //suppress the superclass change signal.

        try {
            // Every setting follows the same rule. A null descriptor value means unchanged. A
            // different value records a PropertyChange with the old and new values, then assigns
            // it. For example, cellsPerLine 3 over a stored 2 adds a cellsPerRow change from 2 to
            // 3.
            if (layoutDescriptor.layoutType != null && !layoutDescriptor.layoutType.equals(_layoutType)) {
                changeList.add(new PropertyChange<Layout>(this, "layoutType", _layoutType, layoutDescriptor.layoutType,
                    caller));
                _layoutType = layoutDescriptor.layoutType;
            }

            // The stored int is boxed for equals, so an Integer 3 against a stored 3 records
            // nothing.
            if (layoutDescriptor.cellsPerLine != null && !layoutDescriptor.cellsPerLine.equals(_cellsPerRow)) {
                changeList.add(new PropertyChange<Layout>(this, "cellsPerRow", _cellsPerRow, layoutDescriptor.cellsPerLine,
                    caller));
                _cellsPerRow = layoutDescriptor.cellsPerLine;
            }

            if (layoutDescriptor.lateralMargin != null && !layoutDescriptor.lateralMargin.equals(_lateralMargin)) {
                changeList.add(new PropertyChange<Layout>(this, "lateralMargin", _lateralMargin, layoutDescriptor
                    .lateralMargin, caller));
                _lateralMargin = layoutDescriptor.lateralMargin;
            }

            if (layoutDescriptor.topMargin != null && !layoutDescriptor.topMargin.equals(_topMargin)) {
                changeList.add(new PropertyChange<Layout>(this, "topMargin", _topMargin, layoutDescriptor.topMargin,
                    caller));
                _topMargin = layoutDescriptor.topMargin;
            }

            if (layoutDescriptor.gutter != null && !layoutDescriptor.gutter.equals(_gutter)) {
                changeList.add(new PropertyChange<Layout>(this, "gutter", _gutter, layoutDescriptor.gutter, caller));
                _gutter = layoutDescriptor.gutter;
            }

            if (layoutDescriptor.cellAspectRatio != null && !layoutDescriptor.cellAspectRatio.equals(_cellAspectRatio)) {
                changeList.add(new PropertyChange<Layout>(this, "cellAspectRatio", _cellAspectRatio,
                                                                    layoutDescriptor.cellAspectRatio, caller));
                _cellAspectRatio = layoutDescriptor.cellAspectRatio;
            }

            if (layoutDescriptor.backgroundColor != null &&
                    !layoutDescriptor.backgroundColor.equals(_backgroundColor)) {
                changeList.add(new PropertyChange<Layout>(this, "backgroundColor", _backgroundColor,
                    layoutDescriptor.backgroundColor, caller));
                _backgroundColor = layoutDescriptor.backgroundColor;
            }

            if (layoutDescriptor.useBackgroundImage != null &&
                !layoutDescriptor.useBackgroundImage.equals(_useBackgroundImage)) {
                changeList.add(new PropertyChange<Layout>(this, "useBackgroundImage", _useBackgroundImage,
                                                                layoutDescriptor.useBackgroundImage, caller));
                _useBackgroundImage = layoutDescriptor.useBackgroundImage;
            }

            // A cardTemplates link replaces the whole join list, persisting each template and join
            // synchronously while the write lock is held. A pair that fails to persist is logged
            // and left out. These changes add nothing to changeList, so on their own they neither
            // mark the Layout unpersisted nor fire the signal.
            if (desc.links.get("cardTemplates") != null) {
                List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>)
                    desc.links.get("cardTemplates").otherData.get("cardTemplates");
                _templates.clear();
                for (CardTemplateDescriptor ctd : cardTemplateDescriptors) {
                    try {
                        CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
                        LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);
                        template.persist();
                        join.persist();
                        _templates.add(join);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
                    }

                }
            }

            if (!changeList.isEmpty()) {
                // Any recorded change marks the Layout as needing to be saved again.
                _persisted.set(false);
            }
        } finally {
            // Unlocking before the dispatch means listeners run without the write lock held.
            _writeLock.unlock();
            if (!changeList.isEmpty() && !suppressChangeSignal) {
                _changedSignal.dispatch(changeList);
            }
        }
        return changeList;
    }

    @Override
    public EntityRefreshOperation refresh() {
        // An already current LayoutRefreshOperation is returned instead of starting another one. A
        // current operation of any other kind does not block a new refresh.
        synchronized (_refreshLock) {
            // Try to get the current updating operation
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof LayoutRefreshOperation) {
                // An operation already exists
                return (LayoutRefreshOperation) op;
            }

            // Create a refresh operation
            op = _operationFactory.createLayoutRefreshOperation(this);

            // Start the operation
            try {
                // A DoubleStartException is only logged, and the operation is still returned.
                op.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }

            // return the refresh operation
            return (EntityRefreshOperation) op;
        }
    }

    public int getBackgroundColor() {
        _readLock.lock();
        try {
            return _backgroundColor;
        }
        finally {
            _readLock.unlock();
        }
    }

    public boolean useBackgroundImage() {
        _readLock.lock();
        try {
            return _useBackgroundImage;
        }
        finally {
            _readLock.unlock();
        }
    }

    public int getCellsPerRow() {
        _readLock.lock();
        try {
            return _cellsPerRow;
        }
        finally {
            _readLock.unlock();
        }
    }

    public String getLateralMargin() {
        _readLock.lock();
        try {
            return _lateralMargin;
        }
        finally {
            _readLock.unlock();
        }
    }

    public String getTopMargin() {
        _readLock.lock();
        try {
            return _topMargin;
        }
        finally {
            _readLock.unlock();
        }
    }

    public String getGutter() {
        _readLock.lock();
        try {
            return _gutter;
        }
        finally {
            _readLock.unlock();
        }
    }

    public float getCellAspectRatio() {
        _readLock.lock();
        try {
            return _cellAspectRatio;
        }
        finally {
            _readLock.unlock();
        }
    }

    /**
     * Runs the lazy load on first use. It then returns the internal list itself, not a copy, so
     * callers see later refills made by updateWith or a retried load.
     */
    public List<LayoutCardTemplate> getCardTemplates() {
        synchronized (_hasLoadedTemplates) {
            // The flag is set before the query; a failed load is logged and clears it so a later
            // call retries. The list is left empty because it was cleared first.
            if (!_hasLoadedTemplates.getAndSet(true)) {
                // LayoutCardTemplate's table lock is always taken inside this flag's monitor here.
                synchronized(LayoutCardTemplate.DATABASE_LOCK) {
                    try {
                        _templates.clear();
                        _templates.addAll(LayoutCardTemplate.getDao().queryForEq("layoutId", this));
                    } catch (SQLException e) {
                        _hasLoadedTemplates.set(false);
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load LayoutCardTemplates from Database for: "
                            + this);
                    }
                }
            }
        }

        _readLock.lock();
        try {
            return _templates;
        }
        finally {
            _readLock.unlock();
        }
    }

    public boolean hasTemplate(CardTemplate template) {
        // Loads the templates if needed, then compares each join's card template with equals; an
        // empty list gives false.
        for (LayoutCardTemplate lct : getCardTemplates()) {
            if (lct.getCardTemplate().equals(template)) {
                return true;
            }
        }
        return false;
    }

    public Signal<Void> getInvalidateSignal() {
        return _invalidateSignal;
    }

    public void invalidate() {
        // The payload is null; listeners receive only the notification.
        _invalidateSignal.dispatch(null);
    }

    @Override
    protected Dao<Layout, String> getInternalDao() throws SQLException {
        return Layout.getDao();
    }

    /**
     * Hands the Entity base class the shared table lock declared above.
     */
    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    /**
     * Persisted columns, filled by ORMLite when it reads a row, or by the descriptor constructor
     * and updateWith otherwise.
     */
    @DatabaseField(columnName = "layoutType")
    private String _layoutType; // Layout type

    @DatabaseField(columnName = "cellsPerRow")
    private int _cellsPerRow;

    @DatabaseField(columnName = "lateralMargin")
    private String _lateralMargin;

    @DatabaseField(columnName = "topMargin")
    private String _topMargin;

    @DatabaseField(columnName = "gutter")
    private String _gutter;

    @DatabaseField(columnName = "cellAspectRatio")
    private float _cellAspectRatio;

    @DatabaseField(columnName = "backgroundColor")
    private int _backgroundColor;

    @DatabaseField(columnName = "useBackgroundImage")
    private boolean _useBackgroundImage;

    /**
     * Null until postConstruct creates it.
     */
    private SignalFactory.SignalImpl<Void> _invalidateSignal;

    /**
     * Final, so the reference returned by getCardTemplates stays the one that updateWith and the
     * lazy load clear and refill.
     */
    private final List<LayoutCardTemplate> _templates = new ArrayList<>();

    /**
     * Not a database column. It is set only by the descriptor constructor and read by
     * postConstruct.
     */
    private List<CardTemplateDescriptor> _cardTemplateDescriptors = null;

    private final AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);
    /**
     * Used both as the monitor and as the once-only guard for the lazy template load in
     * getCardTemplates.
     */
    private final AtomicBoolean _hasLoadedTemplates = new AtomicBoolean(false);


}
