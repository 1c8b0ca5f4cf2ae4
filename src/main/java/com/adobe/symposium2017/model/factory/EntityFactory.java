/*
 * Returns model objects for descriptors, names and join pairs, reusing a stored row where one
 * exists and otherwise building a new object. Most lookups use the DAO id "<Type>::::<selfHref>".
 * Each kind has its own factory lock that wraps the lookup and the create, and that lock is always
 * taken before the model class's DATABASE_LOCK. Every new model object receives
 * _applicationGraph.inject before postConstruct runs, so postConstruct sees injected fields.
 * Name-based paths build a shell descriptor from an href and a "urn:" id made from templates using
 * the settings' segment name and project id.
 */
package com.adobe.symposium2017.model.factory;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.Entitlement;
import com.adobe.symposium2017.entitlement.EntitlementDescriptor;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Banner;
import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.CollectionChunks;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.FilteredCollectionChunks;
import com.adobe.symposium2017.model.FilteredCollectionData;
import com.adobe.symposium2017.model.Layout;
import com.adobe.symposium2017.model.PagedChunk;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.enums.EntityType;
import com.adobe.symposium2017.model.joins.ArticleSharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicBannerSharedResource;
import com.adobe.symposium2017.model.joins.LayoutCardTemplate;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.preflight.MasterAccount;
import com.adobe.symposium2017.model.preflight.PreflightPublication;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.model.vo.BannerDescriptor;
import com.adobe.symposium2017.model.vo.CardTemplateDescriptor;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.DynamicBannerDescriptor;
import com.adobe.symposium2017.model.vo.ElementsDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.LayoutDescriptor;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.model.vo.PublicationDescriptor;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.model.vo.SharedResourceDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.collection.CollectionShellInPlaceUpdateOperation;
import com.adobe.symposium2017.operation.refresh.EntityRefreshOperation;
import com.adobe.symposium2017.operation.update.EntityUpdateCheckOperation;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.HttpUtils;

import dagger.ObjectGraph;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EntityFactory {
  @Inject
  ObjectGraph _applicationGraph;

  @Inject
  OperationFactory _operationFactory;

  @Inject
  SettingsService _settingsService;

  @Inject
  HttpUtils _httpUtils;

  /**
   * Each lock covers the check-then-create sequence for one kind of object. Callers that hold it
   * are serialized, so two of them asking for the same key cannot both miss the stored row and
   * both build a new object.
   */
  private final Object _articleLock = new Object();
  private final Object _bannerLock = new Object();
  private final Object _dynamicBannerLock = new Object();
  private final Object _cardLock = new Object();
  private final Object _layoutCardTemplateLock = new Object();
  private final Object _collectionLock = new Object();
  private final Object _filteredCollectionDataLock = new Object();
  private final Object _filteredCollectionLock = new Object();
  private final Object _collectionElementLock = new Object();
  private final Object _layoutLock = new Object();
  private final Object _publicationLock = new Object();
  private final Object _preflightMasterAccountsLock = new Object();
  private final Object _sharedResourceLock = new Object();
  private final Object _articleSharedResourceLock = new Object();

  /**
   * Leaves all injected fields null; they are set by members injection after construction.
   */
  @Inject
  public EntityFactory() {
  }

  /**
   * The checks run in the order written, and the first matching descriptor type wins. A
   * CollectionDescriptor yields a FilteredCollection, not the Collection behind it. Any other
   * descriptor type yields null.
   */
  public Entity<?> getOrCreateEntity(final EntityDescriptor desc) {
    return desc instanceof PublicationDescriptor ? getOrCreatePublication((PublicationDescriptor)desc) :
        desc instanceof ArticleDescriptor ? getOrCreateArticle((ArticleDescriptor)desc) :
            desc instanceof BannerDescriptor ? getOrCreateBanner((BannerDescriptor)desc) :
                desc instanceof DynamicBannerDescriptor ? getOrCreateDynamicBanner((DynamicBannerDescriptor)desc) :
                    desc instanceof CollectionDescriptor ? getOrCreateFilteredCollection((CollectionDescriptor)desc) :
                        desc instanceof LayoutDescriptor ? getOrCreateLayout((LayoutDescriptor)desc) :
                            desc instanceof CardTemplateDescriptor ? getOrCreateCardTemplate((CardTemplateDescriptor)desc) :
                                /*DEFAULT*/ null;
  }

  /**
   * Only reports whether a stored row with the id "<Type>::::<selfHref>" exists and never creates
   * anything. Descriptor types not listed below return false. A SQLException is logged and also
   * reported as false, so a database failure looks the same as a missing entity.
   */
  public boolean hasEntity(final EntityDescriptor desc) {
    try {
      boolean exists = false;
      if (desc instanceof PublicationDescriptor) {
        synchronized (Publication.DATABASE_LOCK) {
          exists = Publication.getDao().idExists("Publication::::" + desc.selfHref);
        }
      } else if (desc instanceof ArticleDescriptor) {
        synchronized (Article.DATABASE_LOCK) {
          exists = Article.getDao().idExists("Article::::" + desc.selfHref);
        }
      } else if(desc instanceof CollectionDescriptor) {
        synchronized(Collection.DATABASE_LOCK) {
          exists = Collection.getDao().idExists("Collection::::" + desc.selfHref);
        }
      } else if(desc instanceof LayoutDescriptor) {
        synchronized(Layout.DATABASE_LOCK) {
          exists = Layout.getDao().idExists("Layout::::" + desc.selfHref);
        }
      } else if(desc instanceof CardTemplateDescriptor) {
        synchronized(CardTemplate.DATABASE_LOCK) {
          exists = CardTemplate.getDao().idExists("CardTemplate::::" + desc.selfHref);
        }
      } else if (desc instanceof BannerDescriptor) {
        synchronized(Banner.DATABASE_LOCK) {
          exists = Banner.getDao().idExists("Banner::::" + desc.selfHref);
        }
      }  else if (desc instanceof DynamicBannerDescriptor) {
        synchronized(DynamicBanner.DATABASE_LOCK) {
          exists = DynamicBanner.getDao().idExists("DynamicBanner::::" + desc.selfHref);
        }
      }
      return exists;
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Entity for the database");
      return false;
    }
  }

  /**
   * The unfiltered Collection is loaded first, and a missing one gives false. A filterable
   * descriptor is matched by the hash of its content-visibility response, and any other descriptor
   * by null. SQLException is logged and gives false.
   */
  public boolean hasFilteredCollection(final CollectionDescriptor desc) {
    try {
      synchronized(Collection.DATABASE_LOCK) {
        final Collection unfilteredCollection = Collection.getDao().queryForId("Collection::::" + desc.selfHref);
        return unfilteredCollection != null ? unfilteredCollection.hasFilteredCollection(
            desc.isFilterable() ? desc.contentVisibilityResponse.hash : null) : false;
      }
    } catch(SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to request Collection for the database");
      return false;
    }
  }

  /**
   * Always creates a new shell Publication and never looks in the database. For example, projectId
   * "p1" gives the name and publicationId "p1" and the entityId "urn:p1", and selfHref is stored
   * both as the "self" link and as selfHref.
   */
  public Publication createPublication(final String projectId, final String selfHref) {
    final PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();
    shellPublicationDescriptor.links = new HashMap<String, LinkDescriptor>();
    final LinkDescriptor ld = new LinkDescriptor();
    ld.name = "self";
    ld.href = selfHref;
    shellPublicationDescriptor.links.put(ld.name, ld);
    shellPublicationDescriptor.isShell = true;
    shellPublicationDescriptor.name = projectId;
    shellPublicationDescriptor.entityId = "urn:" + projectId;
    shellPublicationDescriptor.publicationId = projectId;
    shellPublicationDescriptor.selfHref = selfHref;
    return createPublication(shellPublicationDescriptor);
  }

  /**
   * A SQLException is swallowed and treated as a miss, so a database error leads to a new
   * Publication being built from the descriptor.
   */
  public Publication getOrCreatePublication(final PublicationDescriptor desc) {
    Publication publication = null;
    synchronized (Publication.DATABASE_LOCK) {
      try {
        publication = Publication.getDao().queryForId("Publication::::" + desc.selfHref);
      } catch (SQLException e) {
      }
    }
    return publication != null ? publication : createPublication(desc);
  }

  /**
   * Injection is done before postConstruct so that postConstruct can use the injected fields.
   */
  private Publication createPublication(final PublicationDescriptor publicationDescriptor) {
    synchronized (_publicationLock) {
      final Publication newPublication = new Publication(publicationDescriptor);
      _applicationGraph.inject(newPublication);
      newPublication.postConstruct();
      return newPublication;
    }
  }

  /**
   * Builds a shell descriptor whose selfHref comes from the article href template for the current
   * segment. The same href is used by getOrCreateArticle(String) as the lookup key. Re-entering
   * _articleLock is allowed because Java monitors are reentrant, and the caller already holds that
   * lock.
   */
  private Article createArticle(final String entityName) {
    synchronized (_articleLock) {
      final ArticleDescriptor descriptor = new ArticleDescriptor();
      descriptor.isShell = true;
      descriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.ARTICLE, entityName, _settingsService.getSegmentName());
      descriptor.entityId = generateEntityId(EntityType.ARTICLE, entityName);
      descriptor.name = entityName;
      return createArticle(descriptor);
    }
  }

  /**
   * A null name skips the lookup and goes straight to createArticle(null), where generateEntityId
   * returns null, so the shell has no entityId.
   */
  public Article getOrCreateArticle(final String entityName) {
    synchronized (_articleLock) {
      Article article = null;
      if (entityName != null) {
        synchronized (Article.DATABASE_LOCK) {
          try {
            // The key matches the selfHref that createArticle(String) would put into a new shell
            // descriptor.
            final String id = "Article::::"
                + _httpUtils.createGetEntityHref(EntityType.ARTICLE, entityName, _settingsService.getSegmentName());
            article = Article.getDao().queryForId(id);
          } catch (SQLException e) {
          }
        }
      }
      return article != null ? article : createArticle(entityName);
    }
  }

  /**
   * Takes no lock itself; both callers hold _articleLock while calling it.
   */
  private Article createArticle(final ArticleDescriptor articleDescriptor) {
    final Article newArticle = new Article(articleDescriptor);
    _applicationGraph.inject(newArticle);
    newArticle.postConstruct();
    return newArticle;
  }

  /**
   * A sideloaded descriptor skips the lookup, so each call builds a fresh Article even if a stored
   * one shares its href.
   */
  public Article getOrCreateArticle(final ArticleDescriptor desc) {
    synchronized (_articleLock) {
      Article article = null;
      if (!desc.isSideloaded) {
        synchronized (Article.DATABASE_LOCK) {
          try {
            article = Article.getDao().queryForId("Article::::" + desc.selfHref);
          } catch (SQLException e) {
          }
        }
      }
      return article != null ? article : createArticle(desc);
    }
  }

  private Collection createCollection(final CollectionDescriptor collectionDescriptor) {
    final Collection newCollection = new Collection(collectionDescriptor);
    _applicationGraph.inject(newCollection);
    newCollection.postConstruct();
    return newCollection;
  }

  public FilteredCollection createFilteredCollection(final Collection unfilteredCollection,
                                                     final FilteredCollectionData data) {
    final FilteredCollection newCollection = new FilteredCollection(unfilteredCollection, data);
    _applicationGraph.inject(newCollection);
    newCollection.postConstruct();
    return newCollection;
  }

  /**
   * If no stored collection is found, or the descriptor is sideloaded, a new one is built. If a
   * stored one is found, it may be brought up to date in place before it is returned. That update
   * starts an operation and blocks on waitForCompletion while _collectionLock is held, so other
   * collection lookups wait for it to finish.
   */
  public Collection getOrCreateCollection(final CollectionDescriptor desc) {
    synchronized (_collectionLock) {
      Collection collection = null;
      if (!desc.isSideloaded) {
        synchronized (Collection.DATABASE_LOCK) {
          try {
            collection = Collection.getDao().queryForId("Collection::::" + desc.selfHref);
          } catch (SQLException e) {
          }
        }
      }
      if (collection != null) {
        final Operation<?> currentStateChangingOperation = collection.getCurrentStateChangingOperation();
        // The in-place update runs only when the stored collection and the descriptor are both
        // shells, their versions differ, and no refresh or update-check operation is in progress.
        // For example, stored version "3" and descriptor version "4" trigger it. Two null versions
        // count as equal under Objects.equals and do not.
        if (collection.isShell() && desc.isShell && !Objects.equals(desc.version, collection.getVersion()) &&
            !(currentStateChangingOperation instanceof EntityRefreshOperation) &&
            !(currentStateChangingOperation instanceof EntityUpdateCheckOperation)) {
          try {
            final CollectionShellInPlaceUpdateOperation op =
                _operationFactory.createCollectionShellInPlaceUpdateOperation(collection, desc);
            op.start();
            op.waitForCompletion();
          } catch (final Exception e) {
            DpsLog.e(DpsLogCategory.OPERATIONS, e);
          }
        }
      } else {
        collection =  createCollection(desc);
      }
      return collection;
    }
  }

  /**
   * _filteredCollectionLock is taken before getOrCreateCollection takes _collectionLock, which
   * fixes the order between the two locks.
   */
  public FilteredCollection getOrCreateFilteredCollection(final CollectionDescriptor desc) {
    synchronized (_filteredCollectionLock) {
      return getOrCreateCollection(desc).getOrCreateFilteredCollection(desc);
    }
  }

  /**
   * The href and entityId use the VIEW entity type, so named collections resolve like views.
   */
  public FilteredCollection getOrCreateFilteredCollection(final String entityName) {
    final CollectionDescriptor descriptor = new CollectionDescriptor();
    descriptor.isShell = true;
    descriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.VIEW, entityName, _settingsService.getSegmentName());
    descriptor.entityId = generateEntityId(EntityType.VIEW, entityName);
    descriptor.name = entityName;
    return getOrCreateFilteredCollection(descriptor);
  }

  /**
   * Always builds a new Collection with no database lookup, so each search gets its own
   * collection, even for a descriptor already seen.
   */
  public FilteredCollection createSearch(final CollectionDescriptor desc) {
    synchronized (_filteredCollectionLock) {
      return createCollection(desc).getOrCreateFilteredCollection(desc);
    }
  }

  private FilteredCollectionData createFilteredCollectionData(final CollectionDescriptor collectionDescriptor) {
    final FilteredCollectionData filteredCollectionData = new FilteredCollectionData(collectionDescriptor);
    _applicationGraph.inject(filteredCollectionData);
    filteredCollectionData.postConstruct();
    return filteredCollectionData;
  }

  /**
   * Unlike the other lookups, the key comes from FilteredCollection.generateId(desc) rather than
   * the "<Type>::::<selfHref>" form.
   */
  public FilteredCollectionData getOrCreateFilteredCollectionData(final CollectionDescriptor desc) {
    synchronized (_filteredCollectionDataLock) {
      FilteredCollectionData data = null;
      if (!desc.isSideloaded) {
        synchronized (FilteredCollectionData.DATABASE_LOCK) {
          try {
            data = FilteredCollectionData.getDao().queryForId(FilteredCollection.generateId(desc));
          } catch (SQLException e) {
          }
        }
      }
      return data != null ? data : createFilteredCollectionData(desc);
    }
  }

  private Banner createBanner(final BannerDescriptor bannerDescriptor) {
    final Banner newBanner = new Banner(bannerDescriptor);
    _applicationGraph.inject(newBanner);
    newBanner.postConstruct();
    return newBanner;
  }

  /**
   * The database is always checked, whatever the descriptor's isSideloaded flag, unlike the
   * article and collection paths.
   */
  public Banner getOrCreateBanner(final BannerDescriptor desc) {
    synchronized(_bannerLock) {
      Banner banner = null;
      synchronized (Banner.DATABASE_LOCK) {
        try {
          banner = Banner.getDao().queryForId("Banner::::" + desc.selfHref);
        } catch (SQLException e) {
        }
      }
      return banner != null ? banner : createBanner(desc);
    }
  }

  /**
   * Builds a shell descriptor from the BANNER href template, matching the key used by
   * getOrCreateBanner(String).
   */
  private Banner createBanner(final String entityName) {
    synchronized (_bannerLock) {
      final BannerDescriptor descriptor = new BannerDescriptor();
      descriptor.isShell = true;
      descriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.BANNER, entityName, _settingsService.getSegmentName());
      descriptor.entityId = generateEntityId(EntityType.BANNER, entityName);
      descriptor.name = entityName;
      return createBanner(descriptor);
    }
  }

  /**
   * A null name skips the lookup, and the new shell's entityId is null because generateEntityId
   * returns null for a null name.
   */
  public Banner getOrCreateBanner(final String entityName) {
    synchronized (_bannerLock) {
      Banner banner = null;
      if (entityName != null) {
        synchronized (Banner.DATABASE_LOCK) {
          try {
            final String id = "Banner::::"
                + _httpUtils.createGetEntityHref(EntityType.BANNER, entityName, _settingsService.getSegmentName());
            banner = Banner.getDao().queryForId(id);
          } catch (SQLException e) {
          }
        }
      }
      return banner != null ? banner : createBanner(entityName);
    }
  }

  /**
   * Builds a shell descriptor from the DYNAMIC_BANNER href template, matching the key used by
   * getOrCreateDynamicBanner(String).
   */
  private DynamicBanner createDynamicBanner(final String entityName) {
    synchronized (_dynamicBannerLock) {
      final DynamicBannerDescriptor descriptor = new DynamicBannerDescriptor();
      descriptor.isShell = true;
      descriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.DYNAMIC_BANNER, entityName, _settingsService.getSegmentName());
      descriptor.entityId = generateEntityId(EntityType.DYNAMIC_BANNER, entityName);
      descriptor.name = entityName;
      return createDynamicBanner(descriptor);
    }
  }

  /**
   * A null name skips the lookup, as in the banner path.
   */
  public DynamicBanner getOrCreateDynamicBanner(final String entityName) {
    synchronized (_dynamicBannerLock) {
      DynamicBanner dynamicBanner = null;
      if (entityName != null) {
        synchronized (DynamicBanner.DATABASE_LOCK) {
          try {
            final String id = "DynamicBanner::::"
                + _httpUtils.createGetEntityHref(EntityType.DYNAMIC_BANNER, entityName, _settingsService.getSegmentName());
            dynamicBanner = DynamicBanner.getDao().queryForId(id);
          } catch (SQLException e) {
          }
        }
      }
      return dynamicBanner != null ? dynamicBanner : createDynamicBanner(entityName);
    }
  }

  private DynamicBanner createDynamicBanner(final DynamicBannerDescriptor dynamicBannerDescriptor) {
    final DynamicBanner newDynamicBanner = new DynamicBanner(dynamicBannerDescriptor);
    _applicationGraph.inject(newDynamicBanner);
    newDynamicBanner.postConstruct();
    return newDynamicBanner;
  }

  /**
   * Sideloaded descriptors skip the lookup and always get a new DynamicBanner.
   */
  public DynamicBanner getOrCreateDynamicBanner(final DynamicBannerDescriptor desc) {
    synchronized(_dynamicBannerLock) {
      DynamicBanner dynamicBanner = null;
      if (!desc.isSideloaded) {
        synchronized (DynamicBanner.DATABASE_LOCK) {
          try {
            dynamicBanner = DynamicBanner.getDao().queryForId("DynamicBanner::::" + desc.selfHref);
          } catch (SQLException e) {
          }
        }
      }
      return dynamicBanner != null ? dynamicBanner : createDynamicBanner(desc);
    }
  }

  private Layout createLayout(final LayoutDescriptor layoutDescriptor) {
    final Layout newLayout = new Layout(layoutDescriptor);
    _applicationGraph.inject(newLayout);
    newLayout.postConstruct();
    return newLayout;
  }

  /**
   * Looks up by "Layout::::" plus selfHref; a miss or a SQLException builds a new Layout from the
   * descriptor.
   */
  public Layout getOrCreateLayout(final LayoutDescriptor layoutDescriptor) {
    synchronized(_layoutLock) {
      Layout layout = null;
      synchronized (Layout.DATABASE_LOCK) {
        try {
          layout = Layout.getDao().queryForId("Layout::::" + layoutDescriptor.selfHref);
        } catch (final SQLException e) {
        }
      }
      return layout != null ? layout : createLayout(layoutDescriptor);
    }
  }

  /**
   * A stored SharedResource with no entityId gets the descriptor's entityId and is saved through
   * backgroundPersist. The resource is returned right away, whether or not that save has finished.
   * The warning names the descriptor's entityId.
   */
  public SharedResource getOrCreateSharedResource(final SharedResourceDescriptor sharedResourceDescriptor) {
    synchronized(_sharedResourceLock) {
      SharedResource sharedResource = null;
      synchronized (SharedResource.DATABASE_LOCK) {
        try {
          sharedResource = SharedResource.getDao().queryForId("SharedResource::::" + sharedResourceDescriptor.selfHref);
        } catch (final SQLException e) {
        }
      }
      if (sharedResource != null) {
        if (sharedResource.getEntityId() == null) {
          DpsLog.w(DpsLogCategory.SHARED_RESOURCE,
                   "Updating entityId on shared resource that was missing an entityId. This should only happen after updating the database to version 31. %s",
                   sharedResourceDescriptor.entityId);
          sharedResource.setEntityId(sharedResourceDescriptor.entityId);
          sharedResource.backgroundPersist();
        }
      } else {
        sharedResource = createSharedResource(sharedResourceDescriptor);
      }
      return sharedResource;
    }
  }

  private SharedResource createSharedResource(final SharedResourceDescriptor shareableResourceDescriptor) {
    final SharedResource newSharedResource = new SharedResource(shareableResourceDescriptor);
    _applicationGraph.inject(newSharedResource);
    newSharedResource.postConstruct();
    return newSharedResource;
  }

  public ArticleSharedResource createArticleSharedResource(final Article article, final Resource resource,
      final UnversionedReference<SharedResource> sharedResourceReference) {
    final ArticleSharedResource articleSharedResource =
        new ArticleSharedResource(article, resource, sharedResourceReference);
    _applicationGraph.inject(articleSharedResource);
    articleSharedResource.postConstruct();
    return articleSharedResource;
  }

  public DynamicBannerSharedResource createDynamicBannerSharedResource(final DynamicBanner dynamicBanner, final Resource resource,
                                                                       final UnversionedReference<SharedResource> sharedResourceReference) {
    final DynamicBannerSharedResource dynamicBannerSharedResource =
        new DynamicBannerSharedResource(dynamicBanner, resource, sharedResourceReference);
    _applicationGraph.inject(dynamicBannerSharedResource);
    dynamicBannerSharedResource.postConstruct();
    return dynamicBannerSharedResource;
  }

  /**
   * Always creates a new CollectionElement and passes true as the last constructor argument.
   * Unlike the sideloading variant, it takes no lock.
   */
  public CollectionElement createCollectionElement(final Collection collection, final ContentElement<?> contentElement,
                                                   final int chunkId, final int chunkIndex, final String sortValue,
                                                   final CardTemplate cardTemplate) {
    final CollectionElement collectionElement = new CollectionElement(collection, contentElement, chunkId, chunkIndex,
                                                                      sortValue, cardTemplate, true);
    _applicationGraph.inject(collectionElement);
    collectionElement.postConstruct();
    return collectionElement;
  }

  /**
   * Passes null for both the sort value and the card template, and false as the last constructor
   * argument, under _collectionElementLock.
   */
  public CollectionElement createCollectionElementForSideloading(final Collection collection,
                                                                 final ContentElement<?> contentElement,
                                                                 final int chunkId, final int chunkIndex) {
    synchronized(_collectionElementLock) {
      final CollectionElement collectionElement = new CollectionElement(collection, contentElement, chunkId, chunkIndex, null , null, false);
      _applicationGraph.inject(collectionElement);
      collectionElement.postConstruct();
      return collectionElement;
    }
  }

  private CardTemplate createCardTemplate(final CardTemplateDescriptor desc) {
    final CardTemplate cardTemplate = new CardTemplate(desc);
    _applicationGraph.inject(cardTemplate);
    cardTemplate.postConstruct();
    return cardTemplate;
  }

  public CardTemplate getOrCreateCardTemplate(final CardTemplateDescriptor desc) {
    synchronized(_cardLock) {
      CardTemplate cardTemplate = null;
      synchronized (CardTemplate.DATABASE_LOCK) {
        try {
          cardTemplate = CardTemplate.getDao().queryForId("CardTemplate::::" + desc.selfHref);
        } catch (SQLException e) {
        }
      }
      return cardTemplate != null ? cardTemplate : createCardTemplate(desc);
    }
  }

  private LayoutCardTemplate createLayoutCardTemplate(final Layout layout, final CardTemplate cardTemplate) {
    final LayoutCardTemplate newLayoutCardTemplate = new LayoutCardTemplate(layout, cardTemplate);
    _applicationGraph.inject(newLayoutCardTemplate);
    newLayoutCardTemplate.postConstruct();
    return newLayoutCardTemplate;
  }

  /**
   * Finds the first join row whose layoutId and cardTemplateId columns match the given pair. A
   * miss or a SQLException builds a new join object, so a database error can lead to a second row
   * for the same pair.
   */
  public LayoutCardTemplate getOrCreateLayoutCardTemplate(final Layout layout, final CardTemplate cardTemplate) {
    synchronized(_layoutCardTemplateLock) {
      LayoutCardTemplate layoutCardTemplate = null;
      synchronized (LayoutCardTemplate.DATABASE_LOCK) {
        try {
          layoutCardTemplate = LayoutCardTemplate.getDao().queryBuilder()
              .where().eq("layoutId", layout).and()
              .eq("cardTemplateId", cardTemplate).queryForFirst();
        } catch (SQLException e) {
        }
      }
      return layoutCardTemplate != null ? layoutCardTemplate : createLayoutCardTemplate(layout, cardTemplate);
    }
  }

  /**
   * Returns the object with no graph injection and no postConstruct, unlike most create methods
   * here.
   */
  public FilteredCollectionChunks createFilteredCollectionChunks(final CollectionChunks unfilteredCollectionChunks,
                                                                 final Map<String, Boolean> visibilityMap,
                                                                 final SignalFactory signalFactory) {
    return new FilteredCollectionChunks(unfilteredCollectionChunks, visibilityMap, signalFactory);
  }

  /**
   * Injects the chunks but never calls postConstruct on them.
   */
  public CollectionChunks createCollectionChunks(final Collection collection)  {
    final CollectionChunks chunks = new CollectionChunks(collection);
    _applicationGraph.inject(chunks);
    return chunks;
  }

  /**
   * Builds a PagedChunk with a true flag, injects it and calls postConstruct, then saves it once
   * before any data is set. A failed save is only logged, and the chunk is still returned.
   */
  private PagedChunk createSignalingChunk(final CollectionChunks chunks) {
    final PagedChunk chunk = new PagedChunk(chunks, true);
    _applicationGraph.inject(chunk);
    chunk.postConstruct();
    try {
      chunk.persist();
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Persist PagedChunk failed.");
    }
    return chunk;
  }

  /**
   * The chunk is saved twice: once empty inside the private overload, and again here after init
   * fills it from the descriptor.
   */
  public PagedChunk createSignalingChunk(final CollectionChunks chunks, final ElementsDescriptor desc) {
    final PagedChunk chunk = createSignalingChunk(chunks);
    chunk.init(desc);
    try {
      chunk.persist();
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Persist PagedChunk failed.");
    }
    return chunk;
  }

  /**
   * Same sequence as the descriptor overload, but init takes ready-made elements; the second save
   * stores them.
   */
  public PagedChunk createSignalingChunk(final CollectionChunks chunks, final List<CollectionElement> elements) {
    final PagedChunk chunk = createSignalingChunk(chunks);
    chunk.init(elements);
    try {
      chunk.persist();
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Persist PagedChunk failed.");
    }
    return chunk;
  }

  public Entitlement createEntitlement(final EntitlementDescriptor entitlementDescriptor) {
    final Entitlement entitlement = new Entitlement(entitlementDescriptor);
    _applicationGraph.inject(entitlement);
    entitlement.postConstruct();
    return entitlement;
  }

  /**
   * Builds an Entitlement with a null descriptor and injects it, but skips postConstruct.
   */
  public Entitlement createNonEntitlement() {
    final Entitlement entitlement = new Entitlement(null);
    _applicationGraph.inject(entitlement);
    return entitlement;
  }

  public <T extends Entity> UnversionedReference<T> createUnversionedReference(final String entityId,
                                                                               final T latest) {
    final UnversionedReference<T> ref = new UnversionedReference<>(entityId, latest);
    _applicationGraph.inject(ref);
    ref.postConstruct();
    return ref;
  }

  /**
   * The id is the raw entityId, with no type prefix. A stored reference is returned even when
   * latest is given. A miss with a null latest returns null, and so does any SQLException.
   */
  public <T extends Entity> UnversionedReference<T> getOrCreateUnversionedReference(final String entityId,
                                                                                   final T latest) {
    synchronized (UnversionedReference.DATABASE_LOCK) {
      try {
        UnversionedReference ref = UnversionedReference.getDao().queryForId(entityId);
        if (ref != null) {
          return ref;
        } else if (latest == null) {
          return null;
        } else {
          return createUnversionedReference(entityId, latest);
        }
      } catch (final SQLException e) {
        return null;
      }
    }
  }

  /**
   * Looks up the reference by the entity's id. If the stored latest version differs from the
   * entity's version, the entity becomes the new latest and update(true) runs outside
   * DATABASE_LOCK. A missing reference, or a SQLException (which is logged), returns null with
   * nothing updated.
   */
  public <T extends Entity> UnversionedReference<T> getAndUpdateUnversionedReference(final Entity entity) {
    UnversionedReference ref = null;
    synchronized (UnversionedReference.DATABASE_LOCK) {
      try {
        ref = UnversionedReference.getDao().queryForId(entity.getEntityId());
      } catch (final SQLException e) {
        DpsLog.e(DpsLogCategory.DATABASE, e);
      }
    }
    if (ref != null && !Objects.equals(entity.getVersion(), ref.getLatest().getVersion())) {
      ref.setLatest(entity);
      ref.update(true);
    }
    return ref;
  }

  public MasterAccount createMasterAccount(final String id, final String title, final ArrayList<String> permissions,
                                           final ArrayList<PreflightPublication> publications) {
    final MasterAccount newMasterAccount = new MasterAccount(id, title, permissions, publications);
    _applicationGraph.inject(newMasterAccount);
    newMasterAccount.postConstruct();
    return newMasterAccount;
  }

  public PreflightPublication createPreflightPublication(final String id, final String title,
                                                         final String name, final String publicationLink,
                                                         final ArrayList<String> permissions)  {
    return new PreflightPublication(id, title, name, publicationLink, permissions);
  }

  /**
   * Returns null when the query fails and the list from queryForAll otherwise. A non-empty list is
   * sorted in place by MasterAccount's natural ordering.
   */
  public List<MasterAccount> getPreflightMasterAccounts() {
    List<MasterAccount> masterAccounts = null;
    synchronized(_preflightMasterAccountsLock) {
      synchronized (MasterAccount.DATABASE_LOCK) {
        try {
          masterAccounts = MasterAccount.getDao().queryForAll();
        } catch (SQLException e) {
        }
      }
      if (masterAccounts != null && !masterAccounts.isEmpty()) {
        Collections.sort(masterAccounts);
      }
      return masterAccounts;
    }
  }

  /**
   * The id must split on ":" into exactly four tokens, or the method returns null. For example,
   * "urn:p1:article:a1" with version "5" fills publicationId "p1", entityName "a1" and version
   * "5". The type token is parsed and then written in its lower-cased EDS form. Names that contain
   * ":" give more than four tokens and return null. A trailing empty name, as in
   * "urn:p1:article:", is dropped by split, giving three tokens and also null.
   */
  public String generateVersionedHref(final String entityId, final String version) {
    //urn:{publicationId}:{entityType}:{entityName}

    final String[] stringTokens = entityId.split(":");
    String href = null;
    if (stringTokens != null && stringTokens.length == 4) {
      final String projectId = stringTokens[1];
      final EntityType type = EntityType.parse(stringTokens[2]);
      final String entityName = stringTokens[3];

      final Map<String, String> vars = new HashMap<>();
      vars.put("publicationId", projectId);
      vars.put("entityType", type.toEdsIdString().toLowerCase());
      vars.put("entityName", entityName);
      vars.put("deviceSegment", _settingsService.getSegmentName());
      vars.put("version", version);
      href = _httpUtils.expandTemplates(
          "/publication/{publicationId}/{entityType}/{entityName};version={version}?deviceSegment={deviceSegment}",
          vars);
      // views also get the embed-all param
      if (type == EntityType.VIEW) {
        href = _httpUtils.includeEmbedAllParam(href);
      }
    }
    return href;
  }

  /**
   * Returns null if either argument is null. For example, project id "p1" and name "a1" give
   * "urn:p1:<type>:a1", where <type> is the lower-cased EDS id of entityType, which is the same
   * shape generateVersionedHref parses.
   */
  public String generateEntityId(final EntityType entityType, final String entityName) {
    //urn:{publicationId}:{entityType}:{entityName}
    String entityId = null;
    if (entityType != null && entityName != null) {
      final Map<String, String> vars = new HashMap<>();
      vars.put("publicationId", _settingsService.getProjectId());
      vars.put("entityType", entityType.toEdsIdString().toLowerCase());
      vars.put("entityName", entityName);
      entityId = _httpUtils.expandTemplates("urn:{publicationId}:{entityType}:{entityName}", vars);
    }
    return entityId;
  }

}
