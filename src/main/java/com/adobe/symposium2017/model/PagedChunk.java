/*
 * PagedChunk holds one contiguous run of a collection's elements as an ORMLite row and grows
 * itself by fetching neighbouring pages over HTTP. loadMore checks the caller's modification key
 * and requests the stored next or prev link. It parses the response and hands the descriptor to
 * consumeDescriptor, which creates or reuses content entities and inserts CollectionElements at
 * the front or back, reindexing as needed. consumeDescriptor also persists the new rows, updates
 * the page links, asks the chunk list to merge overlaps and returns an updater. handleUpdate
 * passes that updater to the chunk list and signals listeners. A read/write lock guards the page
 * links, id and persistence flags, while _elementsLock guards both element lists.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.LayoutCardTemplate;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.model.vo.BannerDescriptor;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.ContentDescriptor;
import com.adobe.symposium2017.model.vo.DynamicBannerDescriptor;
import com.adobe.symposium2017.model.vo.ElementsDescriptor;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationOwnerDelegate;
import com.adobe.symposium2017.operation.VersionedEntityMimeTypes;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.ExceptionUtils;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import okhttp3.ResponseBody;

/**
 * PagedChunk is a chunk of a Collection, holding one or more pages of its elements.
 */
@DatabaseTable
public class PagedChunk implements Persistent, ISignalingPagedChunk, Iterable<CollectionElement> {
	@Inject
	SettingsService _settingsService;
	
	@Inject
	ExceptionUtils _exceptionUtils;

	@Inject
	EntityFactory _entityFactory;
	
	@Inject
	EntityDeliveryServiceParser _entityParser;
	
	@Inject
	BackgroundExecutor _executor;
	
	@Inject
	DatabaseUtils _databaseUtils;
	
	@Inject
	EntitlementService _entitlementService;
	
	@Inject
	EntitlementHelper _entitlementHelper;
	
	/**
	 * Generated row id, also used as the chunkId when querying and creating this chunk's
	 * CollectionElements.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	protected int _id;
	
	/**
	 * Delivery link for the following page; null means nothing more in that direction, and
	 * loadMore(NEXT) then does nothing.
	 */
	@DatabaseField(columnName = "nextPage")
	private String _nextPage;
	
	@DatabaseField(columnName = "prevPage")
	private String _prevPage;
	
	/**
	 * Count reported by the server, or Integer.MAX_VALUE when the response gave none.
	 */
	@DatabaseField(columnName = "totalSize")
	private int _totalSize;
	
	@DatabaseField(columnName = "pageSize")
	private int _pageSize;
	
	/**
	 * Guards the page links, id and persistence flags; element lists use _elementsLock instead.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();
	
	private final Object _elementsLock = new Object();

	private boolean _hasPostConstructed = false;
	
	/**
	 * True while the row has no pending changes; every setter and init clears it so the next
	 * persist writes.
	 */
	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	/**
	 * When true, persist never writes and unpersist never deletes again; set for chunks created as
	 * not persisted and after a delete.
	 */
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	/**
	 * Cached once true and never reset, even if links are later set.
	 */
	private boolean _isComplete = false;
	
	// Elements are loaded lazily
	private final LinkedList<CollectionElement> _elements = new LinkedList<CollectionElement>();
	/**
	 * Stays false only for chunks read from the database, until getElements queries their rows.
	 */
	private final AtomicBoolean _hasLoadedElements = new AtomicBoolean(false);
	/**
	 * Runs during construction, so the static _signalFactory must already be injected before any
	 * chunk is created, or this throws a NullPointerException.
	 */
	private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal = _signalFactory.createSignal();
	
	// Viewable elements.
	private final LinkedList<CollectionElement> _viewableElements = new LinkedList<CollectionElement>();
	/**
	 * Built on the first getViewableElements call and rebuilt after each page is added.
	 */
	private AtomicBoolean _hasLoadedViewableElements = new AtomicBoolean(false);
	
	/**
	 * Validates the modification key that loadMore requires.
	 */
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
	
	// Chunk list of the owning collection. Set by the constructor or in postConstruct.
	private IChunkList _chunks;

	@DatabaseField(columnName = "collectionId", foreign = true)
	private Collection _collection;
	
	/** For ORMLite */
	public PagedChunk() {
		// Chunks built by ORMLite come from a stored row, so persist skips writing until something
		// changes.
		_persisted.set(true);
	}
	
	/** Creates a new chunk belonging to the given chunk list. */
	public PagedChunk(CollectionChunks chunks, boolean persisted) {
		_chunks = chunks;
		_collection = chunks.getCollection();
		
		// With persisted false, persist never writes this chunk and unpersist never deletes it.
		_unpersisted.set(!persisted);
		
		// A new chunk starts with its elements loaded.
		_hasLoadedElements.set(true);
	}

	/**
	 * For initializing an empty chunk using a response descriptor
	 */
	public void init(ElementsDescriptor elementsDesc) {
		// INIT sets both page links from the response; handleUpdate sends no signal for INIT.
		PagedChunkUpdater chunkUpdater = consumeDescriptor(elementsDesc, LoadMoreOption.INIT);
		handleUpdate(chunkUpdater);
		if (elementsDesc.totalNumberOfItems != null) {
			// Unboxing an Integer count, e.g. 240, copies it as the total.
			_totalSize = elementsDesc.totalNumberOfItems;
		} else {
			// The total size is unknown.
			_totalSize = Integer.MAX_VALUE;
		}
		// Counts every descriptor in the response, including those later skipped for an unknown
		// type or a missing card template.
		_pageSize = elementsDesc.elements.size();
		// consumeDescriptor already persisted the row before the totals were set, so the flag is
		// cleared again to have the next persist write them.
		_persisted.set(false);
	}

	/**
	 * For initializing all elements for a read only ("All-at-once") collection
	 */
	public void init(List<CollectionElement> elements) {
		synchronized (_elementsLock) {
			// Marks the list as loaded so getElements never replaces it with a database query.
			_hasLoadedElements.set(true);
			this._elements.clear();
			this._elements.addAll(elements);
		}
		
		// Every element is present at once, so, for example, 12 elements give a total of 12 and a
		// page size of 12.
		_totalSize = this._elements.size();
		_pageSize = _totalSize;
		_persisted.set(false);
	}

	@Override
	public int getId() {
		_readLock.lock();
		try {
			return _id;
		} finally {
			_readLock.unlock();
		}
	}
	
	@Override
	public String getPrevPage() {
		_readLock.lock();
		try {
			return _prevPage;
		} finally {
			_readLock.unlock();
		}
	}
	
	public void setPrevPage(String prevPage) {
		_writeLock.lock();
		try {
			_prevPage = prevPage;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}
	
	@Override
	public String getNextPage() {
		_readLock.lock();
		try {
			return _nextPage;
		} finally {
			_readLock.unlock();
		}
	}
	
	public void setNextPage(String nextPage) {
		_writeLock.lock();
		try {
			_nextPage = nextPage;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

    /**
     * Marks the chunk as post-constructed and, if no chunk list was given, takes it from the collection.
     */
	@Override
    public void postConstruct() {
    	_hasPostConstructed = true;
    	// Chunks read by ORMLite have only the collection, so the chunk list comes from it; this
    	// must happen before consumeDescriptor or handleUpdate, which both call _chunks.
    	if (_chunks == null && _collection != null) {
    		_chunks = _collection.getChunks();
    	}
    }
    
	@Override
    public boolean shouldPostConstruct() {
    	return !_hasPostConstructed;
    }
	
	/** Persists the chunk to DB. */
	@Override
	public void persist() throws SQLException {
		// Chunks of search collections are never written or deleted.
		if (_collection != null && !_collection.isSearch()) {
			_readLock.lock();
			try {
				// The read lock lets several threads enter, but getAndSet lets only one of them
				// write for each change.
				if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
			        // A single static monitor serializes writes through the shared chunk DAO.
			        synchronized (DATABASE_LOCK) {
						try {
							getDao().createOrUpdate(this);
						} catch (SQLException e) {
							// Restores the dirty flag so that a later persist call retries the
							// write.
							_persisted.set(false);
							throw e;
						}
					}
				}
			} finally {
				_readLock.unlock();
			}
		}
	}

    public void unpersist() throws SQLException {
		if (_collection != null && !_collection.isSearch()){
			_writeLock.lock();
			try {
				// Deletes at most once; a second call, or a chunk created as not persisted, skips
				// the delete.
				if (!_unpersisted.getAndSet(true)) {
			        synchronized (DATABASE_LOCK) {
						getDao().delete(this);
					}
					// Leaves no pending write after the delete.
					_persisted.set(true);
				}
			} finally {
				_writeLock.unlock();
			}
		}
    }
	
	@Override
	public LinkedList<CollectionElement> getElements() {
		synchronized (_elementsLock) {
			// The flag is set before the query runs. A failed query is logged and clears the
			// flag, so the list stays as it was until a later call tries again.
			if(!_hasLoadedElements.getAndSet(true)){
		        // Serializes with other CollectionElement database work through that class's
		        // shared monitor.
		        synchronized (CollectionElement.DATABASE_LOCK) {
					try {
						// Rows are ordered by ascending index and filtered by both collection and
						// this chunk's id.
						final List<CollectionElement> elements = CollectionElement.getDao().queryBuilder().orderBy("index", true).where()
								.eq("collectionId", _collection).and().eq("chunkId", _id).query();
						this._elements.clear();
						this._elements.addAll(elements);
					} catch (SQLException e) {
						_hasLoadedElements.set(false);
						DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CollectionElements for Collection: %s", _collection);
					}
		        }
			}
		}
		
		// Returns the live list rather than a copy; getElementsClone gives a snapshot taken under
		// the lock.
		return _elements;
	}

	@Override
	public List<CollectionElement> getElementsClone () {
		synchronized (_elementsLock) {
			LinkedList<CollectionElement> elements = getElements();
			return new ArrayList<CollectionElement>(elements);
		}
	}

	@Override
	public LinkedList<CollectionElement> getViewableElements() {
		synchronized (_elementsLock) {
			// Built only once here; later changes go through updateViewableElementsList.
			if (!_hasLoadedViewableElements.getAndSet(true)) {
				updateViewableElementsList();
			}
		}
		return _viewableElements;
	}

	void updateViewableElementsList() {
		// Rebuilds from scratch, keeping element order and dropping any element whose isViewable
		// is false.
		synchronized (_elementsLock) {
			_viewableElements.clear();
			for (CollectionElement ce : getElements()) {
				if (ce.isViewable()) {
					_viewableElements.add(ce);
				}
			}
		}
	}

	@Override
	public int currentSize() {
		return getElements().size();
	}

	@Override
	public int currentViewableSize() {
		return getViewableElements().size();
	}

	@Override
	public int totalSize() {
		return _totalSize;
	}

	@Override
	public int pageSize() {
		return _pageSize;
	}

	@Override
	public boolean isEmpty() {
		return getElements().isEmpty();
	}

	@Override
	public CollectionElement getViewableElement(int index) {
		return getViewableElements().get(index);
	}

	@Override
	public Signal<ChunkElementsAddedData> getElementsAddedSignal() {
		return _elementsAddedSignal;
	}

	@Override
	public Iterator<CollectionElement> iterator() {
		return getElements().iterator();
	}

	@Override
	public boolean isComplete() {
		if (!_isComplete) {
			// Becomes true only when both links are null, meaning the chunk spans the whole
			// collection.
			_isComplete = getPrevPage() == null && getNextPage() == null;
		}
		return _isComplete;
	}

	@Override
	public void loadMore(ModificationKey key, LoadMoreOption option) throws DistributionException {
		// Only the holder of the currently registered operation's key may load pages.
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		final String loadMore;
		// Any option other than NEXT, INIT included, reads the prev link.
		if (option == LoadMoreOption.NEXT) {
			loadMore = getNextPage();
		} else { // option == LoadMoreOption.PREV
			loadMore = getPrevPage();
		}
		// No link in the requested direction makes the call a silent no-op.
		if (loadMore != null) {
			DpsLog.d(DpsLogCategory.CHUNKS, "Attempting to load more chunks in direction %s for collection \"%s\"", 
					option, (_collection == null ? null : _collection.getName()));
			EntitlementHelper.TokenResponse tokenResponse = null;
			try {
				final String url = _settingsService.createDeliveryUrl(loadMore);
				final String mimeType;
				// The same link is requested with a different MIME type for search collections.
				if (_collection.isSearch()) {
					mimeType = VersionedEntityMimeTypes.SEARCH_ELEMENTS;
				} else {
					mimeType = VersionedEntityMimeTypes.VIEW_ELEMENTS;
				}
				tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, this._collection, mimeType);
				final ResponseBody body = tokenResponse.response.body();
				try {
					// A non-success status becomes BAD_RESPONSE carrying the request URL and the
					// HTTP code.
					if (!tokenResponse.response.isSuccessful()) {
						throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, 
								"There was a problem requesting a page from a paged collection", null, tokenResponse.requestUrl, tokenResponse.response.code());
					}
					final ElementsDescriptor elementsDesc = _entityParser.parseElements(body.byteStream());
					final PagedChunkUpdater chunkUpdater = consumeDescriptor(elementsDesc, option);
					handleUpdate(chunkUpdater);
				} finally {
					// The body is closed on success, bad status and parse failure alike.
					if (body != null) {
						body.close();
					}
				}
			} catch (IOException e) {
				throw _exceptionUtils.convertIOException(e);
			} catch (EntityDeliveryServiceParserException e) {
				// Parse failures have no HTTP status to report, so -1 is passed.
				throw new DistributionException(ViewerExceptionCode.PARSE_ERROR, 
						"EntityDeliveryServiceParserException when parsing a page from a paged collection", e, tokenResponse.requestUrl, -1);
			}
		}
	}

	/**
	 * Turns one response into new CollectionElements and returns an updater whose elementsAdded is
	 * set only when at least one element was inserted.
	 */
	private PagedChunkUpdater consumeDescriptor(ElementsDescriptor elementsDesc, LoadMoreOption option) {
		DpsLog.d(DpsLogCategory.CHUNKS, "Consuming elements descriptor containing %d elements and using option %s", elementsDesc.elements.size(), option);
		final PagedChunkUpdater chunkUpdater = new PagedChunkUpdater(this, option);

		final LinkedList<CollectionElement> collectionElementsAdded = new LinkedList<CollectionElement>();
		final List<ContentElement> pagedElementsAdded = new ArrayList<ContentElement>();
		final Map<ContentElement, ContentDescriptor> elementsAddedMap = new HashMap<ContentElement, ContentDescriptor>();
		
		// Go through the descriptor's elements, check for validity
		for (ContentDescriptor descriptor : elementsDesc.elements) {
			final ContentElement<?> elementToAdd;
			// Each known descriptor type maps to a factory getOrCreate call; any other type is
			// dropped.
			if (descriptor instanceof ArticleDescriptor) {
				elementToAdd = _entityFactory.getOrCreateArticle((ArticleDescriptor)descriptor);
			} else if (descriptor instanceof CollectionDescriptor) {
				elementToAdd = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor)descriptor);
				// Filtered collections also have their unversioned reference refreshed.
				_entityFactory.getAndUpdateUnversionedReference(elementToAdd);
			} else if (descriptor instanceof BannerDescriptor) {
				elementToAdd = _entityFactory.getOrCreateBanner((BannerDescriptor)descriptor);
			} else if (descriptor instanceof DynamicBannerDescriptor) {
				elementToAdd = _entityFactory.getOrCreateDynamicBanner((DynamicBannerDescriptor)descriptor);
			} else {
				// NO-OP AS WE CANNOT HANDLE THIS ENTITY
				elementToAdd = null;
			}
			if (elementToAdd != null) {
				// Elements without a cardTemplate link are skipped
				final LinkDescriptor cardLink = descriptor.links.get("cardTemplate");
				if (cardLink != null) {
					pagedElementsAdded.add(elementToAdd);
					// Keyed by entity, so if one entity comes back for two descriptors it is
					// inserted twice, both times using the later descriptor.
					elementsAddedMap.put(elementToAdd, descriptor);
				}
			}
		}
		// With nothing valid, neither the elements nor the page links change.
		if (pagedElementsAdded.isEmpty()) {
			DpsLog.d(DpsLogCategory.CHUNKS, "No valid elements were found in the descriptor. Not adding anything.");
		} else {
			// First and last are captured before insertion; their indexes later mark where the new
			// run sits.
			CollectionElement firstElement = null;
			CollectionElement lastElement = null;
			LinkedList<CollectionElement> elements = getElements();
			if (elements != null && !elements.isEmpty()) {
				firstElement = elements.getFirst();
				lastElement = elements.getLast();	
			}
			// Maps template names from the collection layout; a name in the response missing from
			// the layout yields a null template.
			final Map<String, CardTemplate> cardMap = new HashMap<String, CardTemplate>();
			
			for (LayoutCardTemplate layoutTemplate : this._collection.getLayout().getCardTemplates()) {
				final CardTemplate template = layoutTemplate.getCardTemplate();
				cardMap.put(template.getName(), template);
			}
			int startIndex = 0;
			synchronized (_elementsLock) {
			// For a previous page, existing indexes shift up by the count of new elements before
			// insertion at 0; for example, indexes 0 to 4 with 3 new become 3 to 7, and the new
			// ones take 0, 1, 2.
			if (LoadMoreOption.PREV == option) {
				final int offset = pagedElementsAdded.size();
				for (CollectionElement element: getElements()) {
					final int index = element.getIndex();
					element.setIndex(index + offset);
				}
				_databaseUtils.persistCollectionElementsInBatch(getElements());
			} else {
				// For a next page, new elements append after the current ones; 5 existing give new
				// indexes 5, 6, and so on.
				startIndex = getElements().size();
			}
			for (ContentElement element : pagedElementsAdded) {
				final ContentDescriptor descriptor = elementsAddedMap.get(element);
				final LinkDescriptor cardLink = descriptor.links.get("cardTemplate");
				final CardTemplate cardTemplate = cardMap.get(cardLink.otherData.get("entityName"));
				final CollectionElement collectionElement = _entityFactory.createCollectionElement(_collection, element, _id, startIndex, descriptor.sortValue,
						cardTemplate);
				// Inserting at each new element's own index keeps the list in index order.
				getElements().add(startIndex, collectionElement);
				startIndex++;
				collectionElementsAdded.add(collectionElement);
			}
			}

			// Content entities are persisted before the CollectionElements that refer to them.
			_databaseUtils.persistContentElementsInBatch(pagedElementsAdded);
			_databaseUtils.persistCollectionElementsInBatch(collectionElementsAdded);
			
			// Only update the next link if we're initializing or processing a next page
			if (LoadMoreOption.NEXT == option || LoadMoreOption.INIT == option) {
				LinkDescriptor next = null;
				if (elementsDesc.links != null && elementsDesc.links.containsKey("next")) {
					next = elementsDesc.links.get("next");
				}
				// A missing link stores null, ending paging in that direction.
				setNextPage(next != null ? next.href : null);
			}
			// Only update the prev link if we're initializing or processing a previous page
			if (LoadMoreOption.PREV == option || LoadMoreOption.INIT == option) {
				LinkDescriptor prev = null;
				if (elementsDesc.links != null && elementsDesc.links.containsKey("prev")) {
					prev = elementsDesc.links.get("prev");
				}
				setPrevPage(prev != null ? prev.href : null);
			}
			
			// handle the possibility of an overlap
			_chunks.mergeChunkIfOverlapped(chunkUpdater);
			try {
				// A failed chunk write is only logged, so the added elements are still reported.
				persist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "persist chunk failed");
			}
			final List<CollectionElement> elementsAdded;
			// Finds the inserted run from the captured indexes: with PREV, the old first element
			// now reads 3, giving subList(0, 3); with NEXT, an old last element at 4 gives
			// subList(5, size).
			if (LoadMoreOption.PREV == option) {
				if (firstElement == null) {
					// An empty chunk before the update means every element is new.
					elementsAdded = elements;
				} else {
					elementsAdded = elements.subList(0, firstElement.getIndex());
				}
			} else {
				if (lastElement == null) {
					elementsAdded = elements;
				} else {
					elementsAdded = elements.subList(lastElement.getIndex() + 1, elements.size());
				}
			}

			// Entitlements for the product ids of any added collections are prefetched in the
			// background, and failures are only logged.
			if (elementsAdded.size() > 0) {
				updateViewableElementsList();
				chunkUpdater.elementsAdded = elementsAdded;
				final List<String> productIds = new ArrayList<String>();
				for (CollectionElement collectionElement: elementsAdded) {
					final ContentElement<?> contentElement = collectionElement.getContentElement();
					if (contentElement instanceof Collection) {
						productIds.addAll(contentElement.getProductIds());
					}
				}
				_executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							_entitlementService.prefetchEntitlements(productIds);
						} catch (IOException e) {
							DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Failed to prefetch entitlements for new page");
						}
					}
				});
			}
		}
		return chunkUpdater;
	}
	
	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation) {
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}
	
	@Override
	public String toString() {
		// Reads _elements directly, so it never triggers a database load.
		return '[' + this.getClass().getSimpleName() + ':' + hashCode() 
				+ ", collection=" + (_collection == null ? null : _collection.getName()) 
				+ ", id=" + _id 
				+ ", size:" + _elements.size()
				+ ']';
	}
	
	private void handleUpdate(PagedChunkUpdater updater) {
		// The chunk list is updated first, then listeners get a signal only for NEXT or PREV pages
		// that added elements: FRONT for PREV and BACK for NEXT.
		_chunks.handleUpdate(updater);
		if (LoadMoreOption.INIT != updater.loadOption && updater.elementsAdded != null) {
			final ChunkElementsAddedData addedData = new ChunkElementsAddedData(this, updater.elementsAdded, 
					(updater.loadOption == LoadMoreOption.PREV ? ChunkElementsAddedData.LocationAdded.FRONT : ChunkElementsAddedData.LocationAdded.BACK));
			_elementsAddedSignal.dispatch(addedData);
		}
	}

	static Dao<PagedChunk, String> _dao = null;
	/**
	 * Created from the static persistence manager on first use and then reused by every chunk.
	 */
	public static Dao<PagedChunk, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(PagedChunk.class);
		}
		return _dao;
	}
	
	/**
	 * Shared by all chunks to serialize their DAO writes and deletes.
	 */
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Static injection must happen before getDao or any constructor runs, since both use these
	 * fields.
	 */
	@Inject
	static PersistenceManager _persistenceManager;
	@Inject
	static SignalFactory _signalFactory;
}
