/*
 * Models a browsable collection of content elements that is stored with ORMLite and updated from
 * the entity delivery service. An instance comes either from a CollectionDescriptor, applied in
 * the constructor and postConstruct, or from its table, in which case getLayout loads the layout
 * lazily. Elements live in chunks; handlers on the leading chunk and on the chunk list feed them
 * into a CardMatrix that the layout algorithm arranges into cards. updateWith merges a newer
 * descriptor and signals what changed, while refresh and the load methods start or reuse
 * background operations. Field access uses the base class's read and write locks, and matrix work
 * uses _matrixLock.
 */
package com.adobe.symposium2017.model;

import android.content.Context;

import com.adobe.symposium2017.browseview.LayoutAlgorithm;
import com.adobe.symposium2017.collectionview.controller.LoadAtTarget;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.Entitlement;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.LayoutCardTemplate;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.ElementsDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.LayoutDescriptor;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.collection.CollectionLoadElementsOperation;
import com.adobe.symposium2017.operation.collection.CollectionLoadMoreElementsOperation;
import com.adobe.symposium2017.operation.refresh.CollectionRefreshOperation;
import com.adobe.symposium2017.operation.refresh.EntityRefreshOperation;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Collections represent a scrollable browsable array of articles and similar content.
 */
@DatabaseTable
public class Collection extends ContentElement<Collection>
{
    /**
     * Whether reopening the collection keeps or resets the reader's place, parsed from the
     * descriptor's readingPosition string.
     */
    public enum ReadingPosition
    {
        RESET("reset"),
        RETAIN("retain");

        public final String parseValue;

        ReadingPosition(String parseValue)
        {
            this.parseValue = parseValue;
        }

        /**
         * Matches the exact, case-sensitive string. Null or any unknown value falls back to
         * RETAIN, so "Reset" gives RETAIN.
         */
        public static ReadingPosition parse(String parseValue)
        {
            for (ReadingPosition readingPosition : ReadingPosition.values())
            {
                if (readingPosition.parseValue.equals(parseValue))
                {
                    return readingPosition;
                }
            }

            // Default to returning "retain", otherwise the user might not see content.
            DpsLog.d(DpsLogCategory.PARSING, "Found invalid ReadingPosition value on Collection: %s", parseValue);
            return RETAIN;
        }

        /**
         * Returns the wire string, so toString and parse round-trip.
         */
        @Override
        public String toString()
        {
            return parseValue;
        }
    }

    /**
     * Whether opening the collection shows its content view or its browse page.
     */
    public enum OpenTo
    {
        CONTENT_VIEW("contentView"),
        BROWSE_PAGE("browsePage");

        public final String parseValue;

        OpenTo(String parseValue)
        {
            this.parseValue = parseValue;
        }

        /**
         * Same exact-match lookup as ReadingPosition.parse; null or an unknown string gives
         * BROWSE_PAGE and logs a warning.
         */
        public static OpenTo parse(String parseValue)
        {
            for (OpenTo openTo : OpenTo.values())
            {
                if (openTo.parseValue.equals(parseValue))
                {
                    return openTo;
                }
            }

            // Default to returning browsePage, otherwise the user might
            // not see content.
            DpsLog.w(DpsLogCategory.PARSING, "Found invalid OpenTo value on Collection: %s", parseValue);
            return BROWSE_PAGE;
        }

        @Override
        public String toString()
        {
            return parseValue;
        }
    }

    // Static dao accessor
    static Dao<Collection, String> _dao = null;

    /**
     * Set by Collection$$StaticInjection. getDao dereferences it, so static injection must run
     * before the first database access.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * Derives the id of the Collection that a FilteredCollection id belongs to.
     * @param filteredCollectionId the FilteredCollection id, may be null
     * @return the Collection id, or null if filteredCollectionId is null
     */
    public static String getCollectionIdFromFilteredCollectionId(String filteredCollectionId) 
    {
        String collectionId;
        
        if(filteredCollectionId == null)
        {
            collectionId = null;
        }
        else
        {
            //we only want the part after the separator from the filtered collection id
            String[] splitFilteredCollectionId = filteredCollectionId.split("::::");
             // Only the element after the first separator is kept: "FilteredCollection::::abc"
             // gives "Collection::::abc", and "a::::b::::c" gives "Collection::::b".
             String uuid = splitFilteredCollectionId[1];
            collectionId = "Collection::::"  + uuid;
        }
        
        return collectionId;

    }

    @Override
    protected Dao<Collection, String> getInternalDao()
            throws SQLException
    {
        return getDao();
    }

    /**
     * Hands the base class the single static lock that all Collections share.
     */
    @Override
    protected Object getDatabaseLock()
    {
        return DATABASE_LOCK;
    }

    /**
     * Creates the DAO on first use and caches it in the static field, so every instance shares one
     * DAO.
     */
    public static Dao<Collection, String> getDao()
            throws SQLException
    {
        if (_dao == null)
        {
            _dao = _persistenceManager.createDao(Collection.class, "Collection");
        }

        return _dao;
    }

    // Lock object
    public static final Object DATABASE_LOCK = new Object();

    // Dependencies
    @Inject
    EntityDeliveryServiceParser _entityParser;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    FileUtils _fileUtils;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    EntitlementService _entitlementService;

    // Data
    private CollectionChunks _chunks;

    /**
     * Foreign reference. When a row is read from the table, only the layout id is filled in, and
     * getLayout replaces it with the full Layout.
     */
    @DatabaseField(columnName = "layoutId", foreign = true)
    private Layout _layout;

    /**
     * Null means the value was not given; isPinnable treats null as false.
     */
    @DatabaseField(columnName = "allowDownload")
    private Boolean _allowDownload = null;

    @DatabaseField(columnName = "horizontalNavigation")
    private Boolean _isHorizontalNavigationEnabled = null;

    /**
     * Stored serialized. The layout handlers at the end set it to null when cells per row change
     * or the layout is invalidated, and initializeMatrix rebuilds it.
     */
    @DatabaseField(columnName = "cardMatrix", dataType = DataType.SERIALIZABLE)
    private CardMatrix _matrix = null;

    @DatabaseField(columnName = "readingPosition")
    private ReadingPosition _readingPosition = null;

    @DatabaseField(columnName = "findElementHref")
    private String _findElementHref = null;

    @DatabaseField(columnName = "backgroundHref", dataType = DataType.SERIALIZABLE)
    private DynamicSizedImageHref _backgroundHref = null;

    /**
     * Counts the calls to incrementViewCount and starts at 0.
     */
    @DatabaseField(columnName = "openCount")
    private int _openCount = 0;

    @DatabaseField(columnName = "openTo")
    private OpenTo _openTo;

    @DatabaseField(columnName = "restrictedContentMetadataMap", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, String> _restrictedContentMetadataMap = null;

    @DatabaseField(columnName = "isIssue")
    protected Boolean _isIssue = null;

    /**
     * Holds one FilteredCollection per visibility hash, with "NO_HASH" for data that has none. It
     * lives in memory only and is not a column.
     */
    private Map<String, FilteredCollection> _filteredCollection = new HashMap<String, FilteredCollection>();

    /**
     * True once _layout no longer needs loading from the database. The descriptor constructor sets
     * it at once; rows read from the table leave it false.
     */
    private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);

    private Object _matrixLock = new Object();
    /**
     * Kept so that each handler is registered only once and can be moved from the old leading
     * chunk to the new one.
     */
    private Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = null;
    private Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = null;

    /**
     * Descriptor parts held by the constructor until postConstruct, which turns them into a Layout
     * and a paged chunk using _entityFactory and _entityParser.
     */
    private LinkDescriptor _layoutLink = null;
    private ElementsDescriptor _elementsDescriptor = null;
    private LayoutDescriptor _layoutDescriptor = null;

    /**
     * A search collection refreshes through a search operation, shows every Article and is never
     * persisted.
     */
    private boolean _isSearch = false;
    private String _searchKeyword = null;

    /**
     * Used by ORMLite and by the injection adapter; the fields are then filled from the row or by
     * injection, not from a descriptor.
     */
    public Collection()
    {
    }

    public Collection(CollectionDescriptor desc)
    {
        super(desc);

        _isSearch = PrimitiveUtils.safeAssign(desc.isSearch);
        _searchKeyword = desc.searchKeyword;

        _allowDownload = desc.allowDownload;
        _openTo = OpenTo.parse(desc.openTo);
        _readingPosition = ReadingPosition.parse(desc.readingPosition);
        // An absent horizontalNavigation means enabled: null gives true and false gives false.
        _isHorizontalNavigationEnabled = desc.horizontalNavigation == null || desc.horizontalNavigation;

        // The layout comes from the descriptor here, so getLayout must not replace it with a
        // database query.
        _hasLoadedLayout.set(true);

        // If the caller provided elements
        _layoutDescriptor = desc.layout;
        if (desc.elements != null)
        {
            _elementsDescriptor = desc.elements;
        }

        // Handle collection links
        if (desc.links != null)
        {
            Map<String, LinkDescriptor> links = desc.links;

            if (links.containsKey("findElement"))
            {
                _findElementHref = links.get("findElement").href;
            }

            if (links.containsKey("background"))
            {
                _backgroundHref = new DynamicSizedImageHref(links.get("background"));
            }

            if (links.containsKey("layout"))
            {
                _layoutLink = links.get("layout");
            }

            // The base class may already have set _latestVersionHref, so the browsePage link is
            // used only as a fallback.
            if (_latestVersionHref == null && desc.links.containsKey("browsePage"))
            {
                _latestVersionHref = desc.links.get("browsePage").href;
            }
        }

        _restrictedContentMetadataMap = desc.restrictedCollectionMap;
    }

    /**
     * Must run after construction and injection, because it uses _entityFactory and _entityParser
     * to finish setup from the descriptor parts the constructor held.
     */
    @Override
    public void postConstruct()
    {
        super.postConstruct();

        // Put this collection in the ORMLite cache that the foreign fields reference
        try
        {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(Collection.class, getId(),
                                                                     this);
        }
        catch (SQLException e)
        {
            // A failed put is only logged, and setup continues.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Collection to the ModelObjectCache");
        }

        // Setup the chunks
        _chunks = _entityFactory.createCollectionChunks(this);

        // Load up the layout
        if (_layout == null)
        {
            // A full, non-shell layout descriptor is preferred; otherwise the layout link is
            // turned into a descriptor. With neither, _layout stays null.
            if (_layoutDescriptor != null && !_layoutDescriptor.isShell)
            {
                _layout = _entityFactory.getOrCreateLayout(_layoutDescriptor);
            }
            else if (_layoutLink != null)
            {
                _layout = _entityFactory.getOrCreateLayout(_entityParser.linkToLayoutDescriptor(_layoutLink));
            }
        }

        // Only a descriptor that actually carries elements seeds the first paged chunk.
        if (_elementsDescriptor != null && _elementsDescriptor.elements != null)
        {
            _chunks.createPagedChunk(_elementsDescriptor);
        }

        // Registered after the chunk exists, because the elements-added handler attaches to the
        // leading chunk.
        createElementAddedSignal();
    }

    /**
     * Shell collections get no handlers. Each handler is created only once. The elements-added
     * handler waits until a leading chunk exists, so initializeMatrix and the merge handler call
     * this method again to retry.
     */
    protected void createElementAddedSignal()
    {
        if (!isShell())
        {
            if (_elementsAddedHandler == null && getLeadingChunk() != null)
            {
                _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>()
                {
                    @Override
                    public void onDispatch(ChunkElementsAddedData data)
                    {
                        loadCardsIntoMatrix(data);
                    }
                };

                getLeadingChunk().getElementsAddedSignal().add(_elementsAddedHandler);
            }

            // create hander to add the new chunk when one has merged

            if (_chunkMergedHandler == null && getChunks() != null)
            {
                _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
                {
                    @Override
                    public void onDispatch(PropertyChange<IChunkList> data)
                    {
                        updateElementsAddedSignalToNewChunk(data);
                    }
                };

                getChunks().getChunkMergedSignal().add(_chunkMergedHandler);

            }
        }
    }
    
    
    @Override
    public String getType()
    {
        return "Collection";
    }

    /**
     * Takes the write lock and lets the base class diff its own fields. It then compares each
     * Collection field the descriptor carries and records a PropertyChange (old value, new value,
     * caller) only when the value differs. Null descriptor fields leave the current value alone.
     * Any change marks the object unpersisted and builds the matrix if it is missing. The change
     * list is dispatched unless suppressChangeSignal is set, and is returned either way.
     */
    @Override
    public List<PropertyChange<Collection>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal)
    {
        // Also rejects null, since instanceof is false for null.
        if ( ! (desc instanceof CollectionDescriptor) )
        {
            throw new IllegalArgumentException("You must provide an CollectionDescriptor to update a Collection");
        }

        CollectionDescriptor collectionDescriptor = (CollectionDescriptor) desc;

        _writeLock.lock();

        List<PropertyChange<Collection>> changedProperties = super.updateWith(key, caller, desc, suppressChangeSignal);

        try
        {
            if (collectionDescriptor.openTo != null)
            {
                OpenTo newValue = OpenTo.parse(collectionDescriptor.openTo);

                if (newValue != null && ! newValue.equals(_openTo))
                {
                    changedProperties.add(new PropertyChange<Collection>(this, "openTo", _openTo, newValue, caller));

                    _openTo = newValue;
                }
            }

            // Example: with true stored and false in the descriptor, one change is recorded and
            // false is stored; a null in the descriptor is skipped.
            if (collectionDescriptor.allowDownload != null && _allowDownload != collectionDescriptor.allowDownload)
            {
                changedProperties.add(new PropertyChange<Collection>(this, "allowDownload", _allowDownload, collectionDescriptor.allowDownload, caller));

                _allowDownload = collectionDescriptor.allowDownload;
            }

            if (collectionDescriptor.horizontalNavigation != null)
            {
                boolean newIsHorizontalNavEnabled = collectionDescriptor.horizontalNavigation;

                if (newIsHorizontalNavEnabled != _isHorizontalNavigationEnabled) {
                    changedProperties.add(new PropertyChange<Collection>(this,
                            "horizontalNavigation",
                            _isHorizontalNavigationEnabled,
                            newIsHorizontalNavEnabled, caller));

                    _isHorizontalNavigationEnabled = newIsHorizontalNavEnabled;
                }
            }

            if (collectionDescriptor.readingPosition != null)
            {
                ReadingPosition newValue = ReadingPosition.parse(collectionDescriptor.readingPosition);

                if (newValue != null && ! newValue.equals(_readingPosition))
                {
                    changedProperties.add(new PropertyChange<Collection>(this, "readingPosition", _readingPosition, newValue, caller));

                    _readingPosition = newValue;
                }
            }

            // The descriptor's layout is resolved through the factory and compared with equals
            // against the current one.
            if (collectionDescriptor.layout != null)
            {
                Layout newLayout = _entityFactory.getOrCreateLayout(collectionDescriptor.layout);

                if (newLayout != null && ! newLayout.equals(_layout))
                {
                    changedProperties.add(new PropertyChange<Collection>(this, "layoutId", _layout, newLayout, caller));

                    _layout = newLayout;
                }
            }

            // New elements start a paged chunk but add no PropertyChange, so on their own they
            // neither mark the object unpersisted nor build the matrix.
            if (collectionDescriptor.elements != null)
            {
                _chunks.createPagedChunk(collectionDescriptor.elements);
            }

            // Handle collection links
            if (collectionDescriptor.links != null)
            {
                Map<String, LinkDescriptor> links = collectionDescriptor.links;

                if (links.containsKey("findElement"))
                {
                    String newValue =  links.get("findElement").href;

                    if ( ! newValue.equals(_findElementHref))
                    {
                        changedProperties.add(new PropertyChange<Collection>(this, "findElementHref", _findElementHref, newValue, caller));

                        _findElementHref = newValue;
                    }
                }

                if (links.containsKey("background"))
                {
                    DynamicSizedImageHref newValue = new DynamicSizedImageHref(links.get("background"));

                    if ( ! newValue.equals(_backgroundHref))
                    {
                        changedProperties.add(new PropertyChange<Collection>(this, "backgroundHref", _backgroundHref, newValue, caller));

                        _backgroundHref = newValue;
                    }
                }
            }

            // Handle collection layout
            LayoutDescriptor layoutDesc = null;

            // A layout in the descriptor wins over the layout link. The resolved Layout is
            // compared by reference with the current one.
            if (collectionDescriptor.layout != null)
            {
                layoutDesc = collectionDescriptor.layout;
            }
            else if (collectionDescriptor.links != null && collectionDescriptor.links.containsKey("layout"))
            {
                layoutDesc = _entityParser.linkToLayoutDescriptor(collectionDescriptor.links.get("layout"));
            }

            if (layoutDesc != null)
            {
                Layout newLayout = _entityFactory.getOrCreateLayout(layoutDesc);

                if (newLayout != _layout)
                {
                    changedProperties.add(new PropertyChange<Collection>(this, "layoutId", _layout, newLayout, caller));

                    _layout = newLayout;
                }
            }

            // Building the matrix here covers a collection that had no layout or leading chunk
            // when the matrix was first requested.
            if (!changedProperties.isEmpty())
            {
                _persisted.set(false);

                if (_matrix == null)
                {
                    initializeMatrix();
                }
            }

            if (!suppressChangeSignal)
            {
                _changedSignal.dispatch(changedProperties);
            }
        }
        finally
        {
            _writeLock.unlock();
        }

        return changedProperties;
    }

    /**
     * Under _refreshLock, an in-flight CollectionRefreshOperation is returned instead of starting
     * a second one. Otherwise a search or collection refresh operation is created, started on
     * _executor and returned.
     */
    @Override
    public EntityRefreshOperation refresh()
    {
        synchronized (_refreshLock)
        {
            Operation op = getCurrentStateChangingOperation();

            EntityRefreshOperation ret;

            if (op instanceof CollectionRefreshOperation)
            {
                ret = (CollectionRefreshOperation) op;
            }
            else
            {
                if(isSearch())
                {
                    op = _operationFactory.createSearchRefreshOperation(this);
                }
                else
                {
                    op = _operationFactory.createCollectionRefreshOperation(this);
                }

                try
                {
                    // A DoubleStartException is only logged, and the operation is still returned.
                    op.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }

                ret = (EntityRefreshOperation) op;
            }

            return ret;
        }
    }

    /**
     * getChunks creates the chunk list if needed; the result is null when that list has no leading
     * chunk.
     */
    public ISignalingPagedChunk getLeadingChunk()
    {
        return (getChunks() != null ) ? getChunks().getLeadingChunk() : null;
    }

    /**
     * Initialize the CardMatrix for this Collection.
     * May be called from multiple threads at once during the same time as _chunkMergedHandler callbacks happening so do this inside 
     * _matrixLock
     */
    public void initializeMatrix()
    {
        synchronized (_matrixLock)
        {
            if (_matrix == null)
            {
                ISignalingPagedChunk leadingChunk = getLeadingChunk();
    
                // Without a leading chunk or a layout the matrix stays null, and callers such as
                // getMatrix then return null.
                if (leadingChunk != null && getLayout() != null)
                {
                    // The matrix is sized by the layout's cells per row.
                    _matrix = new CardMatrix(getLayout().getCellsPerRow());
    
                    LinkedList<CollectionElement> elements = leadingChunk.getElements();
    
                    if (elements != null)
                    {
                        // Existing elements are fed in as if appended. _matrix is already set, so
                        // loadCardsIntoMatrix does not call back into this method.
                        ChunkElementsAddedData addedData = new ChunkElementsAddedData(leadingChunk, elements, ChunkElementsAddedData.LocationAdded.BACK);
                        loadCardsIntoMatrix(addedData);
                    }
    
                    // Announces the new matrix with an old value of null.
                    _changedSignal.dispatch(PropertyChange.createList(this, "cardMatrix", null, _matrix));
                }
    
                // when there an no elements posted on an empty collection we need to add the signal here.
                // if this collection previously had data we have to prevent this from being called twice
                createElementAddedSignal();
            }
        }
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json)
            throws EntityDeliveryServiceParserException
    {
        return _entityParser.parseCollection(json);
    }

    /**
     * Reuses a running load-more operation, otherwise creates one for the given chunk and option
     * and starts it on _executor.
     */
    public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption option)
    {
        Operation op = getCurrentStateChangingOperation();

        CollectionLoadMoreElementsOperation ret;

        if (op instanceof CollectionLoadMoreElementsOperation)
        {
            DpsLog.d(DpsLogCategory.CHUNKS, "getCurrentStateChangingOperation already is CollectionLoadMoreElementsOperation");
            ret = (CollectionLoadMoreElementsOperation) op;
        }
        else
        {
            op = _operationFactory.createCollectionLoadMoreElementsOperation(elements, option);

            // If the factory gives no operation, nothing is started and null is returned.
            if (op != null)
            {
                try
                {
                    op.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.CHUNKS, e, "Unexpected DoubleStartException");
                }
            }

            ret = (CollectionLoadMoreElementsOperation) op;
        }

        return ret;
    }

    /**
     * Switch the leading chunk handler if needed when chunk clearing/adding occurs
     */
    private void updateElementsAddedSignalToNewChunk(PropertyChange<IChunkList> data)
    {
        // likely only need to protect critical section in loadCardsIntoMatrix, but for now keep entire method locked
        synchronized (_matrixLock)
        {
            // The change carries the chunk that was replaced and the chunk that replaced it; both
            // are used as paged chunks.
            ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) data.getOldValue();
            ISignalingPagedChunk newChunk = (ISignalingPagedChunk) data.getNewValue();

            ISignalingPagedChunk leadingChunk = getLeadingChunk();

            DpsLog.d(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - oldChunk:%s, newChunk:%s, leadingChunk:%s", oldChunk, newChunk, leadingChunk);

            //check that this change is not old news and the merged chunk is the leading chunk
            if (newChunk == leadingChunk)
            {
                // If no elements-added handler exists yet, createElementAddedSignal attaches one
                // to the current leading chunk. Otherwise the existing handler is moved, so that
                // only one chunk drives the matrix.
                if (_elementsAddedHandler == null)
                {
                    createElementAddedSignal();
                }
                else
                {
                    newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
                    oldChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
                }

                // The whole new chunk is loaded as FRONT, which clears the matrix and lays out
                // every element again.
                ChunkElementsAddedData addedData = new ChunkElementsAddedData(newChunk, newChunk.getElements(), ChunkElementsAddedData.LocationAdded.FRONT);
                loadCardsIntoMatrix(addedData);
            }
        }

    }

    /**
     * Adds new cards to the existing card matrix.
     */
    private void loadCardsIntoMatrix(ChunkElementsAddedData addedData)
    {
        // May build the matrix first. If that fails for lack of a layout or leading chunk, nothing
        // is added.
        if (_matrix == null)
        {
            initializeMatrix();
        }

        // Read once into a local, so that a layout handler setting _matrix to null midway does not
        // change the object being filled.
        CardMatrix matrix = _matrix;

        if (matrix == null)
        {
            return;
        }

        synchronized (matrix)
        {

            // Elements from any chunk other than the current leading chunk are ignored.
            if (addedData.chunk == getLeadingChunk())
            {
                List<CollectionElement> chunkElements = addedData.chunk.getElements();

                // Example: a matrix of 20 cards and a chunk of 20 elements means nothing is new,
                // so nothing is done. The check runs before a FRONT clear, so a refresh that keeps
                // the count also changes nothing.
                if (chunkElements.size() <= matrix.getCount())
                {
                    DpsLog.w(DpsLogCategory.CHUNKS, "loadCardsIntoMatrix - Doing nothing. Chunk element count must be greater than the matrix card count. \"%s\"", getName());
                    // Do nothing
                }
                else
                {
                    List<CollectionElement> itemsToAdd;

                    if (addedData.locationAdded.equals(ChunkElementsAddedData.LocationAdded.FRONT))
                    {
                        // Clear out the old cards since its a refresh
                        matrix.clear();
                        // if the items are being added to the front, add them all
                        itemsToAdd = addedData.chunk.getElements();
                    }
                    else
                    {
                        itemsToAdd = addedData.elementsAdded;
                    }

                    List<Card> cards = new ArrayList<Card>();

                    for (CollectionElement element : itemsToAdd)
                    {
                        boolean shouldShow = true;

                        ContentElement<?> content = element.getContentElement();
                        Collection parent = element.getCollection();
                        Layout layout = null;
                        CardTemplate template = element.getCardTemplate();

                        if (parent != null)
                        {
                            layout = parent.getLayout();
                        }

                        // Articles show unless they are hidden from the browse page, and always
                        // show in a search. Other content needs a card template that its parent
                        // collection's layout contains.
                        if (content instanceof Article)
                        {
                            shouldShow = isSearch() || !((Article) content).hideFromBrowsePage();
                        }
                        else
                        {
                            if (template == null || layout == null || (!layout.hasTemplate(template)))
                            {
                                shouldShow = false;
                                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Hiding item from BrowseView because of content problems: %s", content);
                            }
                        }

                        if (shouldShow)
                        {
                            cards.add(new Card(element));
                        }
                    }

                    DpsLog.d(DpsLogCategory.CHUNKS, "Added %d elements to the cards list for \"%s\".", cards.size(), getName());

                    // Only a non-empty batch is laid out and triggers a background save.
                    if (cards.size() > 0)
                    {
                        LayoutAlgorithm.apply(matrix, cards, null); // No existing ID's to preserve...

                        _persisted.set(false);
                        backgroundPersist();
                    }
                }
            }
        }
    }

    /**
     * Same reuse-or-start pattern as loadMoreElements, for loading elements at a target. The
     * collection argument goes to the operation as given and is not taken from this object.
     */
    public CollectionLoadElementsOperation loadAtAsync(Collection collection, LoadAtTarget loadAtTarget)
    {
        Operation op = getCurrentStateChangingOperation();

        CollectionLoadElementsOperation ret;

        if (op instanceof CollectionLoadElementsOperation)
        {
            DpsLog.d(DpsLogCategory.MODEL, "getCurrentStateChangingOperation already is CollectionLoadElementsOperation");
            ret = (CollectionLoadElementsOperation) op;
        }
        else
        {
            op = _operationFactory.createCollectionLoadElementsOperation(collection, loadAtTarget);

            if (op != null)
            {
                try
                {
                    op.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
            }

            ret = (CollectionLoadElementsOperation) op;
        }

        return ret;
    }

    /**
     * Runs on the calling thread and lets any error from the chunk list propagate.
     */
    public void loadAtSync(LoadAtTarget loadAtTarget)
            throws Throwable
    {
        getChunks().loadAt(loadAtTarget);
    }

    /**
     * Replaces the chunk list outright, dropping earlier chunks, and seeds the new list with the
     * given elements.
     */
    public void setSideloadedCollectionElements(List<CollectionElement> elements)
    {
        _chunks = _entityFactory.createCollectionChunks(this);
        _chunks.createPagedChunk(elements);
    }

    /**
     * Creates the chunk list on first use.
     */
    public IChunkList getChunks()
    {
        _readLock.lock();

        try
        {
            if (_chunks == null)
            {
                _chunks = _entityFactory.createCollectionChunks(this);
            }

            return _chunks;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * May build the matrix; returns null while there is no leading chunk or layout.
     */
    public CardMatrix getMatrix()
    {
        _readLock.lock();

        try
        {
            if (_matrix == null)
            {
                initializeMatrix();
            }

            return _matrix;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Like the other getters below, reads under the read lock so that a concurrent updateWith is
     * never seen half done.
     */
    public OpenTo getOpenTo()
    {
        _readLock.lock();

        try
        {
            return _openTo;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Downloads are allowed only when allowDownload is explicitly true.
     */
    public boolean isPinnable()
    {
        _readLock.lock();

        try
        {
            return _allowDownload != null && _allowDownload;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public boolean isHorizontalNavigationEnabled()
    {
        _readLock.lock();

        try
        {
            return _isHorizontalNavigationEnabled;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public ReadingPosition getReadingPosition()
    {
        _readLock.lock();

        try
        {
            return _readingPosition;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public String getFindElementHref()
    {
        _readLock.lock();

        try
        {
            return _findElementHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public DynamicSizedImageHref getDynamicBackgroundHref()
    {
        _readLock.lock();

        try
        {
            return _backgroundHref;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Returns the default href of the dynamic background, or null when none was given.
     */
    public String getBackgroundHref()
    {
        _readLock.lock();

        try
        {
            return _backgroundHref == null ? null : _backgroundHref.getDefaultHref();
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public Layout getLayout()
    {
        // getAndSet makes the first caller the only one that loads the Layout; a load that fails
        // with SQLException clears the flag so a later call retries.
        synchronized (_hasLoadedLayout)
        {
            // With _layout null there is nothing to load, but the flag is still set, so later
            // calls skip this block.
            if (!_hasLoadedLayout.getAndSet(true) && _layout != null)
            {
                try
                {
                    synchronized (Layout.DATABASE_LOCK)
                    {
                        // Load the full Layout from the database by the id of the stored reference.
                        _layout = Layout.getDao().queryForId(_layout.getId());
                    }

                    // Handle layout updates since we made this reference.
                    _layout.getChangedSignal().add(_layoutChangeHandler);
                    _layout.getInvalidateSignal().add(_layoutInvalidateHandler);
                }
                catch (SQLException e)
                {
                    _hasLoadedLayout.set(false);
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
                }
            }
        }

        // The read lock is taken after the load, so the returned reference is read under the same
        // lock as the other fields.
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

    public boolean isIssue()
    {
        _readLock.lock();

        try
        {
            // A null value is read as false.
            return _isIssue == null ? false : _isIssue;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Need to determine if all the items on the collection are distilled or not.
     *
     * @return true if all children are distilled, false otherwise
     */
    public boolean isDistilled(Context context)
    {
        // True only when the collection and its layout are non-shell, a matrix exists, and every
        // card template reports distilled for that matrix at the current usable screen size. A
        // layout with no templates gives true. _matrix is read directly, so this method never
        // builds it.
        boolean isDistilled = false;

        if (!isShell() && _matrix != null && getLayout() != null && !getLayout().isShell())
        {
            isDistilled = true;

            for (LayoutCardTemplate layoutTemplate : getLayout().getCardTemplates())
            {
                if (!layoutTemplate.getCardTemplate().hasDistilled(_matrix, _deviceUtils.getUsableScreenDimensions(context)))
                {
                    isDistilled = false;
                    break;
                }
            }
        }

        return isDistilled;
    }

    /**
     * Not locked; the value is set only by the descriptor constructor.
     */
    public boolean isSearch()
    {
        return _isSearch;
    }

    public String getSearchKeyword()
    {
        return _searchKeyword;
    }

    public HashMap<String,String> getRestrictedContentMetadataMap()
    {
        return _restrictedContentMetadataMap;
    }

    /**
     * Increment the number of times this Collection has been viewed. This is only non-zero after it has been opened previously.
     *
     * @return The view count after incrementing it. This should always be greater than 0.
     */
    public int incrementViewCount()
    {
        _writeLock.lock();

        try
        {
            // Pre-increment under the write lock: a count of 0 becomes 1, and 1 is returned.
            return ++_openCount;
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * A null hash is looked up as "NO_HASH", the same key getOrCreateFilteredCollection uses for
     * data without a hash.
     */
    public boolean hasFilteredCollection(String hash)
    {
        _readLock.lock();

        try
        {
            return _filteredCollection.containsKey(hash == null ? "NO_HASH" : hash);
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Loads the FilteredCollectionData row by id. Returns null when id is null, no row exists or
     * the query fails; otherwise returns the in-memory FilteredCollection for the row's visibility
     * hash.
     */
    public FilteredCollection getOrCreateFilteredCollection(String id)
    {
        FilteredCollection ret = null;

        _readLock.lock();

        try
        {
            if (id != null)
            {
                FilteredCollectionData data = null;

                synchronized (FilteredCollectionData.DATABASE_LOCK)
                {
                    try
                    {
                        data = FilteredCollectionData.getDao().queryForId(id);
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load FilteredCollectionData from database");
                    }
                }

                ret = data == null ? null : getOrCreateFilteredCollection(data);
            }
        }
        finally
        {
            _readLock.unlock();
        }

        return ret;
    }

    /**
     * Gets or creates the data through the factory, then the per-hash FilteredCollection; the
     * result is null only for a null descriptor.
     */
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor desc)
    {
        FilteredCollection ret = null;

        _readLock.lock();

        try
        {
            if (desc != null)
            {
                FilteredCollectionData data = _entityFactory.getOrCreateFilteredCollectionData(desc);
                ret = getOrCreateFilteredCollection(data);
            }
        }
        finally
        {
            _readLock.unlock();
        }

        return ret;
    }

    public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData data)
    {
        _readLock.lock();

        try
        {
            FilteredCollection fc;

            // Synchronized because several readers can hold the read lock at once while this
            // get-or-put runs.
            synchronized (_filteredCollection)
            {
                // Filtered collections are kept per visibility hash
                String visibilityHashKey;

                if(data == null || data.getVisibilityHash() == null)
                {
                    // No visibility expression, use the generic key
                    visibilityHashKey = "NO_HASH";
                }
                else
                {
                    visibilityHashKey = data.getVisibilityHash();
                }

                fc = _filteredCollection.get(visibilityHashKey);

                if (fc == null)
                {
                    // No filtered collection for this hash so lets make one.
                    fc = _entityFactory.createFilteredCollection(this, data);
                    _filteredCollection.put(visibilityHashKey, fc);
                }
            }

            return fc;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @Override
    public void persist() throws SQLException
    {
        // Search results are never written to the database.
        if(!isSearch())
        {
            super.persist();
        }
    }

    /**
     * This just looks for an existing entitlement for the product ids of this collection.
     *
     * @return The entitlement for this collection or null if there is not one.
     */
    public Entitlement getEntitlement()
    {
        // An existing entitlement that does not report itself as an entitlement is treated as
        // none.
        Entitlement entitlement = _entitlementService.getExistingEntitlement(getProductIds(), true);

        if (entitlement == null || !entitlement.isEntitlement())
        {
            entitlement = null;
        }

        return entitlement;
    }

    // Layout change handler
    private Signal.Handler<List<PropertyChange<Layout>>> _layoutChangeHandler = new Signal.Handler<List<PropertyChange<Layout>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Layout>> data)
        {
            for (PropertyChange<Layout> c : data)
            {
                // A change in cells per row makes the matrix width stale, so the matrix is dropped
                // and rebuilt by the next getMatrix or initializeMatrix.
                if ("cellsPerRow".equals(c.getPropertyName()))
                {
                    _matrix = null;
                }
            }
        }
    };

    // Layout invalidate handler
    private Signal.Handler<Void> _layoutInvalidateHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void data)
        {
            // An invalidated layout likewise drops the matrix, and the next getMatrix or
            // initializeMatrix rebuilds it.
            _matrix = null;
        }
    };
}
