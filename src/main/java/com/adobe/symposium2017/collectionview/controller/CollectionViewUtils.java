/*
 * Turns a launching Intent into a LoadAt request, and then into the CollectionElement, publication
 * reference or navto string that the collection view should open. getLoadAtFromIntent picks one
 * source by checking extras in a fixed order. getCollectionElementFromLoadAt dispatches on the
 * LoadAt type: it either reads a stored element under CollectionElement.DATABASE_LOCK or assembles
 * in-memory sideloaded collections through EntityFactory. The sideloading and phonegapServer paths
 * also build a publication from SettingsService and install it as the application's current
 * publication. Directory scanning uses the statically injected ArticleViewUtils, so static
 * injection must have run first.
 */
package com.adobe.symposium2017.collectionview.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.CollectionScrollPosition;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.model.vo.PublicationDescriptor;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.utils.DownloadAndParseArticlesJsonOperation;
import com.adobe.symposium2017.utils.HttpUtils;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * For fields annotated with @Inject, class must be a Dagger dependency.
 */
@Singleton
public class CollectionViewUtils
{
    /**
     * Instance fields are filled by field injection after the no-argument constructor returns, so
     * they are still null inside the constructor.
     */
    @Inject
    SettingsService _settingsService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    HttpUtils _httpUtils;

    
    /**
     * This field is set once by static injection, not per instance; getSideloadedArticlesFromFile
     * reads it, so it is null until that injection has run.
     */
    @Inject
    static
    ArticleViewUtils _articleViewUtils;
    
    
    // The @inject annotation tells dagger to use this constructor
    @Inject
    public CollectionViewUtils()
    {
    }
    


    /**
     * From an intent, create a LoadAt object to load content
     */
    public LoadAt getLoadAtFromIntent(Intent activityIntent)
    {
        // This stays null when no recognised extra is present, which triggers the top-level
        // fallback at the end.
        LoadAt loadAt = null;

        Bundle extras = activityIntent.getExtras();
        // The checks run in priority order: phonegapServer wins over sideload_dir, which wins over
        // a serialized load_at, which wins over a search query; only the first one present is
        // used.
        if (extras != null) {

            // The sideloading dir.
            Object activeDirObj = extras.get("sideload_dir");

            Object serverUrlObj = extras.get("phonegapServer");

            if (serverUrlObj != null)
            {
                // The operation runs here, and its returned descriptors are stored inside the
                // LoadAt, so getCollectionElementFromLoadAt later works from them without running
                // it again.
                DownloadAndParseArticlesJsonOperation op = _operationFactory.createDownloadAndParseArticlesJsonOperation();
                
               ArrayList<ArticleDescriptor> articleDescriptors = op.execute((String) serverUrlObj );
                
               loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER, (String) serverUrlObj, articleDescriptors);

            }

            else if (activeDirObj != null) {
                // Wrap the single sideload directory in a list
                ArrayList<String> sideloadDirs = new ArrayList<String>();
                // The single extra is wrapped in a list because the LOAD_VIA_SIDELOADING type
                // carries a list of directories.
                sideloadDirs.add( (String) activeDirObj);
                loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SIDELOADING, sideloadDirs);
            }
            else if (extras.containsKey("load_at")) {
                // This restores, unchanged, a LoadAt that was serialized into the extras.
                loadAt = (LoadAt) extras.getSerializable("load_at");
            // From a search
            } else if (extras.containsKey("query")) {
                String query = activityIntent.getStringExtra("query");
                // The null is cast to LoadAt.Target to select that constructor overload.
                loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH, query, (LoadAt.Target) null);
            }
        }

        if (loadAt == null) {
            // An id of -1 means no specific element, so getCollectionElementFromLoadAt falls back
            // to the current publication's top-level content.
            loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, -1);
        }

        return loadAt;
    }

    public String getNavToFromIntent(Intent intent) {
        String navTo = null;

        if (null != intent) {
            String entityRef = null;
            String viewRef = null;
            String articleRef = null;
            String collectionRef = null;

            Uri data = intent.getData();

            // A null intent, missing data or missing scheme leaves the result null.
            if ((null != data) && (null != data.getScheme())) {
                String scheme = data.getScheme();

                if (scheme.startsWith("dps.")) {
                    entityRef = intent.getData().getQueryParameter("entityRef");
                    viewRef = intent.getData().getQueryParameter("viewRef");

                    if (null != entityRef) {
                        // Empty segments are dropped, so leading, trailing or doubled slashes do
                        // not affect the required count of four; any other shape or a different
                        // project id leaves articleRef null.
                        List<String> entityPaths = Splitter.on('/').omitEmptyStrings().splitToList(entityRef);
                        if ((4 == entityPaths.size())
                            && (entityPaths.get(0).equals("publication"))
                            && (entityPaths.get(1).equals(_settingsService.getProjectId()))
                            && (entityPaths.get(2).equals("article"))) {
                            // the last path comment is not the entityId for the article
                            // but a catenation of the article id and version id
                            String versionedArticleId = entityPaths.get(3);
                            // Without omitEmptyStrings, Splitter always yields at least one item,
                            // so index 0 exists even when no ';' is present, and then the whole
                            // segment is the id.
                            List<String> articleRefPaths = Splitter.on(';').splitToList(versionedArticleId);
                            articleRef = articleRefPaths.get(0);
                        }
                    }
                    if (null != viewRef) {
                        List<String> viewPaths = Splitter.on('/').omitEmptyStrings().splitToList(viewRef);
                        // The same rule as for entityRef applies here, with view required as the
                        // third segment.
                        if ((4 == viewPaths.size())
                            && (viewPaths.get(0).equals("publication"))
                            && (viewPaths.get(1).equals(_settingsService.getProjectId()))
                            && (viewPaths.get(2).equals("view"))) {
                            // the last path comment is not the entityId for the view
                            // but a catenation of the view id and version id
                            String versionedViewId = viewPaths.get(3);
                            List<String> viewRefPaths = Splitter.on(';').splitToList(versionedViewId);
                            collectionRef = viewRefPaths.get(0);
                        }
                    }

                    // Empty ids count as missing, so a last segment that starts with ';' yields an
                    // empty id and produces no navigation.
                    if (!Strings.isNullOrEmpty(collectionRef) || !Strings.isNullOrEmpty(articleRef)) {
                        navTo = "navto:/";
                        // The collection part comes before the article part, so a ref with both
                        // reads from container to item.
                        if (!Strings.isNullOrEmpty(collectionRef)) {
                            navTo += "/collection/" + collectionRef;
                        }

                        if (!Strings.isNullOrEmpty(articleRef)) {
                            navTo += "/article/" + articleRef;
                        }
                    }
                }
            }
        }

        return navTo;
    }

    /**
     * From a given LoadAt object, return the CollectionElement that should be loaded into the
     * view.
     *
     * @param loadAt
     * @return
     */
    public CollectionElement getCollectionElementFromLoadAt(LoadAt loadAt) {
        // The result is null when a lookup fails, a sideload source yields no articles, the server
        // list is empty, or the type is not handled.
        CollectionElement collectionElement = null;

        LoadAt.Type type = loadAt.getType();

        // Load the requested element, falling back to the publication's top level content
        if (type == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT) {

            // Only a real id is queried; -1 goes straight to the fallback.
            if (loadAt.getCollectionElementId() != -1) {
                // Queries hold CollectionElement.DATABASE_LOCK so they are serialized with other
                // code using the same lock; an SQLException is logged and treated as not found.
                synchronized (CollectionElement.DATABASE_LOCK) {
                    try {
                        collectionElement = CollectionElement.getDao().queryForId(loadAt.getCollectionElementId());
                        if (collectionElement != null) {
                            DpsLog.d(DpsLogCategory.DATABASE, "topLevelContent loatAt.getElementId() == (%s) id(%s) ", loadAt.getCollectionElementId(), collectionElement.getId());
                        }

                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Invalid CollectionElementId requested: %s", loadAt.getCollectionElementId());
                    }
                }
            }

            if (collectionElement == null) {
                // If we couldn't get the requested Element, load the top level collection element
                Publication publication = MainApplication.getPublication().getCurrent();

                // This reads the publication currently installed in MainApplication, so this path
                // depends on one having been set.
                collectionElement = publication.getTopLevelContent();

                if (collectionElement != null) {
                    // The resolved id is written back into the caller's LoadAt, so a later call
                    // with the same object queries that element directly instead of falling back
                    // again.
                    loadAt.setCollectionElementId(collectionElement.getId());
                }
            }


        }
        else {
            // These are read up front for the branches below; an id of -1 means no element id.
            int id = loadAt.getCollectionElementId();
            ArrayList<String> sideloadDirs = loadAt.getSideloadDirs();
            String phonegapServer = loadAt.getPhonegapServer();
            
            // If we have a specific element ID we should just load that.
            if ((type == LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT ||
                type == LoadAt.Type.LOAD_VIA_ELEMENT_ID_INDIRECT ||
                type == LoadAt.Type.LOAD_VIA_FIND_ELEMENT) && id != -1) {

                // The three element-id types share one path, a direct query by id; with id -1 they
                // skip every branch and reach the final error log.
                try {
                    synchronized (CollectionElement.DATABASE_LOCK) {
                        collectionElement = CollectionElement.getDao().queryForId(id);
                    }

                    // A missing row is only logged, and the method then returns null.
                    if (collectionElement == null) {
                        DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Failed to get collectionElement %d", id);
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Invalid CollectionElementId requested: %s", id);
                }

            } else if ((type == LoadAt.Type.LOAD_VIA_GET_ENTITY) || (type == LoadAt.Type.LOAD_VIA_LOCAL_CACHE)) {

                // An empty sideloaded collection
                Collection concreteHierarchicalCollection = createDummyCollection(false);

                // The GET_ENTITY and LOCAL_CACHE types get an empty, non-search dummy collection
                // whose element list is set to an empty list.
                ArrayList<CollectionElement> sideloadedCollectionElements = new ArrayList<CollectionElement>();
                concreteHierarchicalCollection.setSideloadedCollectionElements(sideloadedCollectionElements);
                
                // A null parent makes this the root element; the last argument is the position
                // within the parent, as the loops below show by passing i, and root elements here
                // pass 0.
                collectionElement = _entityFactory.createCollectionElementForSideloading(null, concreteHierarchicalCollection, 0, 0);
            } else if (type == LoadAt.Type.LOAD_VIA_SEARCH) {

                // For a search, a root dummy collection marked as search holds a single child, the
                // new search collection, so the view opens on a container with the search inside.
                Collection dummyCollection = createDummyCollection(true);

                // note, this creates an isShell collection with no parent that has a self href to the search
                String searchString = loadAt.getSearchString();
                // createSearchCollection gives the search a fresh random entity id on every call.
                Collection searchCollection = createSearchCollection(searchString);

                ArrayList<CollectionElement> sideloadedCollectionElements = new ArrayList<CollectionElement>();
                CollectionElement element = _entityFactory.createCollectionElementForSideloading(dummyCollection, searchCollection, 0, 0);
                sideloadedCollectionElements.add(element);
                // The child list is set on the dummy only after the child element has been created
                // with the dummy as its parent.
                dummyCollection.setSideloadedCollectionElements(sideloadedCollectionElements);
                collectionElement = _entityFactory.createCollectionElementForSideloading(null, dummyCollection, 0, 0);

            } else if (type == LoadAt.Type.LOAD_VIA_SEARCH_RESULT) {

                // For a search result, the search collection itself becomes the loaded element
                // under a search dummy parent, and it is looked up through
                // getOrCreateFilteredCollection by its search href instead of being built as a new
                // shell.
                Collection dummyCollection = createDummyCollection(true);

                String searchString = loadAt.getSearchString();

                Collection searchCollection = getSearchCollection(searchString);

                collectionElement = _entityFactory.createCollectionElementForSideloading(dummyCollection, searchCollection, 0, 0);

                // When a child target is present, the element's scroll position is set from that
                // target's name, with both false flags passed as they stand.
                if (null != loadAt.getChildTarget()) {
                    CollectionScrollPosition scrollPosition = new CollectionScrollPosition(loadAt.getChildTarget().name);

                    collectionElement.setScrollPosition(
                            scrollPosition,
                            new NavigationController.ScrollDescriptor(this, false),
                            false);
                }

            } else if (type == LoadAt.Type.LOAD_VIA_SIDELOADING && sideloadDirs != null) {

                // Sideloading only runs when the LoadAt carries a directory list; the directories
                // are expanded to article folders sorted by Uri, and an empty result is logged and
                // leaves the element null.
                ArrayList<String> sideloadDirObject = loadAt.getSideloadDirs();
                List<SideloadedArticle> listOfArticles = getSideloadingArticlesFromExtras(sideloadDirObject);

                if ((listOfArticles == null) || listOfArticles.isEmpty()) {
                    DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Failed to get article list from the activity extras or from the model.");
                }
                else {
                    
                    // This dummy collection uses one random UUID as its entity id, self href and
                    // name, and opens to the content view.
                    CollectionDescriptor dummyCollDescriptor = new CollectionDescriptor();
                    dummyCollDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
                    dummyCollDescriptor.entityId = UUID.randomUUID().toString();
                    dummyCollDescriptor.selfHref = dummyCollDescriptor.entityId;
                    dummyCollDescriptor.name = dummyCollDescriptor.entityId;
                    dummyCollDescriptor.isSideloaded = true;
                  

                    // A non-shell publication is described from settings: its entity id is urn:
                    // plus the project id, and its self link and selfHref both come from the
                    // publication href. With project id P, the entity id is urn:P.
                    PublicationDescriptor publicationDescriptor = new PublicationDescriptor();
                   
                    publicationDescriptor.links = new HashMap<String, LinkDescriptor>();
                    
                    LinkDescriptor selfLink = new LinkDescriptor();
                    selfLink.name = "self";
                    selfLink.href = _settingsService.getPublicationHref();
                    
                    LinkDescriptor latestLink = new LinkDescriptor();
                    latestLink.name = "latestVersion";
                    latestLink.href = _settingsService.getPublicationHref();
                    
                    publicationDescriptor.links.put(selfLink.name, selfLink);
                    
                    
                    publicationDescriptor.isShell = false;
                    
                    publicationDescriptor.topLevelContent = new HashMap<String, CollectionDescriptor>();
                    
                    // The dummy collection is the publication's only top-level content, stored
                    // under the key topLevelContent.
                    publicationDescriptor.topLevelContent.put("topLevelContent", dummyCollDescriptor);
                    
                    publicationDescriptor.name = _settingsService.getProjectId();
                    
                    publicationDescriptor.publicationId = _settingsService.getProjectId();
                    
                    publicationDescriptor.entityId = "urn:" + _settingsService.getProjectId();
                    publicationDescriptor.selfHref = _settingsService.getPublicationHref();
                    
                    
                    
                    Publication publication = _entityFactory.getOrCreatePublication(publicationDescriptor);
                    
                    UnversionedReference<Publication> unverVer = _entityFactory.getOrCreateUnversionedReference(publicationDescriptor.entityId, publication);
                    
                    // This replaces the application's current publication, so later calls to
                    // MainApplication.getPublication, including the top-level fallback above, see
                    // this sideloaded one.
                    MainApplication.setPublication(unverVer);

                    // The same dummy descriptor also yields the collection that owns the article
                    // elements.
                    Collection sourceCollection = _entityFactory.getOrCreateFilteredCollection(dummyCollDescriptor);

                    ArrayList<CollectionElement> sideloadedCollectionElements = new ArrayList<CollectionElement>();


                    // Index i becomes each element's position, so positions start at 0 and follow
                    // the Uri sort order.
                    for (int i = 0; i < listOfArticles.size(); i++) {
                        SideloadedArticle device = listOfArticles.get(i);
                        
                        ArticleDescriptor androidDescriptor = new ArticleDescriptor();
                        // Each article folder becomes a descriptor rooted at its path, with a
                        // fresh random id and with its folder name as both name and title.
                        androidDescriptor.root = new File(device.uri.getPath());
                        androidDescriptor.entityId = UUID.randomUUID().toString();
                        androidDescriptor.selfHref = androidDescriptor.entityId;
                        androidDescriptor.isLegacyFolioFormat = device.isLegacyFolioFormat;
                        androidDescriptor.isSideloaded = true;
                        
                        androidDescriptor.name = androidDescriptor.root.getName();
                        androidDescriptor.title = androidDescriptor.name;
                        
                        androidDescriptor.links = new HashMap<String, LinkDescriptor>();
                        LinkDescriptor linkDescriptor = new LinkDescriptor();
                        // Both links are fixed relative names, the same for every sideloaded
                        // article: manifest.xml under articleFolio and Article.xml under
                        // contentUrl.
                        linkDescriptor.href = "manifest.xml"; 
                        androidDescriptor.links.put("articleFolio", linkDescriptor);
                        
                        LinkDescriptor contentLinkDescriptor = new LinkDescriptor();
                        
                        contentLinkDescriptor.href = "Article.xml"; 
                        
                        androidDescriptor.links.put("contentUrl", contentLinkDescriptor);
                        
                        
                        
                        Article art = _entityFactory.getOrCreateArticle(androidDescriptor);
                        CollectionElement elem = _entityFactory.createCollectionElementForSideloading(sourceCollection, art, 0, i);
                        sideloadedCollectionElements.add(elem);
                    }
                    
                    // The children are attached after the loop, and then the collection is wrapped
                    // in a parentless root element.
                    sourceCollection.setSideloadedCollectionElements(sideloadedCollectionElements);
                    
                    collectionElement = _entityFactory.createCollectionElementForSideloading(null, sourceCollection, 0, 0);
                }
            } else if (type == LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER) {
                    
                // These descriptors were fetched when the LoadAt was built from the intent; null
                // or empty leaves the element null without any log.
                ArrayList<ArticleDescriptor> articleDescriptors = loadAt.getArticleDescriptors();
                
                if ((null != articleDescriptors) && !articleDescriptors.isEmpty() ) {
                
                    // This builds the same dummy collection and publication as the sideloading
                    // branch does.
                    CollectionDescriptor dummyCollDescriptor = new CollectionDescriptor();
                    dummyCollDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
                    dummyCollDescriptor.entityId = UUID.randomUUID().toString();
                    dummyCollDescriptor.selfHref = dummyCollDescriptor.entityId;
                    dummyCollDescriptor.name = dummyCollDescriptor.entityId;
                    dummyCollDescriptor.isSideloaded = true;
                    
                    PublicationDescriptor publicationDescriptor = new PublicationDescriptor();
                   
                    publicationDescriptor.links = new HashMap<String, LinkDescriptor>();
                    
                    LinkDescriptor selfLink = new LinkDescriptor();
                    selfLink.name = "self";
                    selfLink.href = _settingsService.getPublicationHref();
                    
                    LinkDescriptor latestLink = new LinkDescriptor();
                    latestLink.name = "latestVersion";
                    latestLink.href = _settingsService.getPublicationHref();
                    
                    publicationDescriptor.links.put(selfLink.name, selfLink);
                    
                    
                    publicationDescriptor.isShell = false;
                    
                    publicationDescriptor.topLevelContent = new HashMap<String, CollectionDescriptor>();
                    
                    publicationDescriptor.topLevelContent.put("topLevelContent", dummyCollDescriptor);
                    
                    publicationDescriptor.name = _settingsService.getProjectId();
                    
                    publicationDescriptor.publicationId = _settingsService.getProjectId();
                    
                    publicationDescriptor.entityId = "urn:" + _settingsService.getProjectId();
                    publicationDescriptor.selfHref = _settingsService.getPublicationHref();
                
                    Publication publication = _entityFactory.getOrCreatePublication(publicationDescriptor);
                    
                    UnversionedReference<Publication> unverVer = _entityFactory.getOrCreateUnversionedReference(publicationDescriptor.entityId, publication);
                    
                    MainApplication.setPublication(unverVer);
                    
                    Collection sourceCollection = _entityFactory.getOrCreateFilteredCollection(dummyCollDescriptor);
                    
                    ArrayList<CollectionElement> sideloadedCollectionElements = new ArrayList<CollectionElement>();
                
                    for (int i = 0; i < articleDescriptors.size(); i++) {
                        ArticleDescriptor articleDescriptor = articleDescriptors.get(i);
                        // The LoadAt's own descriptors are modified in place: each is flagged as
                        // sideloaded, parsed, trusted and served from the server, and its links
                        // map is replaced.
                        articleDescriptor.isLegacyFolioFormat = false;
                        articleDescriptor.isSideloaded = true;
                        articleDescriptor.isParsed = true;
                        articleDescriptor.isTrustedContent = true;
                        articleDescriptor.isServedFromPhoneGap = true;
                        
                        articleDescriptor.links = new HashMap<String, LinkDescriptor>();
                        
                        LinkDescriptor contentLinkDescriptor = new LinkDescriptor();
                        
                        contentLinkDescriptor.href = "http://" + phonegapServer + "/" + articleDescriptor.name + "/"; 
                        
                        articleDescriptor.links.put("contentUrl", contentLinkDescriptor);
                        
                        
                        Article art = _entityFactory.getOrCreateArticle(articleDescriptor);
                        CollectionElement elem = _entityFactory.createCollectionElementForSideloading(sourceCollection, art, 0, i);
                        sideloadedCollectionElements.add(elem);
                    }
                    
                    sourceCollection.setSideloadedCollectionElements(sideloadedCollectionElements);
                    
                    collectionElement = _entityFactory.createCollectionElementForSideloading(null, sourceCollection, 0, 0);
                    
                }
            }else {
                // This is reached by element-id types with id -1, by sideloading without
                // directories, and by any type not handled above; the element stays null.
                DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "CollectionFragment.getCollectionElementIntent: invalid LoadAt parameters");
            }
        }
        
        return collectionElement;
    }

    /**
     * Looks up the stored publication by the LoadAt's publication id and wraps it in an
     * unversioned reference keyed by its entity id; a null id, a missing row or an SQLException
     * yields null.
     */
    public UnversionedReference<Publication> getPublicationFromLoadAt(LoadAt loadAt) {
        UnversionedReference<Publication> publication = null;

        String pubId = loadAt.getPublicationId();
        if (pubId != null) {
            Publication dbPub;
            synchronized (Publication.DATABASE_LOCK) {
                try {
                    dbPub = Publication.getDao().queryForId(pubId);
                } catch (SQLException e) {
                    // Returning from inside the synchronized block releases the lock; publication
                    // is still null at this point.
                    return publication;
                }
            }
            if (dbPub != null) {
                publication = _entityFactory.getOrCreateUnversionedReference(dbPub.getEntityId(), dbPub);
            }
        }

        return publication;
    }

    /**
     * Returns the top level collection element for the current activity.
     */
    public CollectionElement getTopLevelCollectionElementFromLoadAt(LoadAt loadAt) {
        CollectionElement topLevelCollectionElement = null;
        // The id is an Integer rather than an int, so a missing id is null and no query is made; a
        // failed query also leaves the result null.
        Integer id = loadAt.getTopLevelCollectionElementId();
        if (id != null) {
            // Loading top level collection element from the id
            synchronized (CollectionElement.DATABASE_LOCK) {
                try {
                    topLevelCollectionElement = CollectionElement.getDao().queryForId(id);
                } catch (SQLException e) {
                    // the element stays null
                }
            }
        }

        return topLevelCollectionElement;
    }

    
    /**
     * Each call uses a fresh random UUID as entity id, self href and name; isSearch marks whether
     * the dummy parents a search.
     */
    private Collection createDummyCollection( boolean isSearch) {
        CollectionDescriptor dummyCollDescriptor = new CollectionDescriptor();
        dummyCollDescriptor.openTo = Collection.OpenTo.CONTENT_VIEW.parseValue;
        dummyCollDescriptor.entityId = UUID.randomUUID().toString();
        dummyCollDescriptor.selfHref = dummyCollDescriptor.entityId;
        dummyCollDescriptor.name = dummyCollDescriptor.entityId;
        dummyCollDescriptor.isSideloaded = true;
        dummyCollDescriptor.isSearch = isSearch;
        return _entityFactory.getOrCreateFilteredCollection(dummyCollDescriptor);
    }

    private Collection createSearchCollection(String searchString ) {
        
        CollectionDescriptor searchDescriptor = new CollectionDescriptor();
       
        // This is a shell collection whose self href is the search URL built by HttpUtils and
        // whose keyword is the raw search string.
        searchDescriptor.isShell = true;
        searchDescriptor.entityId = UUID.randomUUID().toString();
        searchDescriptor.selfHref = _httpUtils.createSearchHref(searchString);
        
        searchDescriptor.name = searchDescriptor.entityId;
        
        searchDescriptor.isSearch = true;

        searchDescriptor.searchKeyword = searchString;
        
        return _entityFactory.createSearch(searchDescriptor);
    }

    /**
     * Unlike createSearchCollection, this sets no entity id or name and no shell flag; it goes
     * through getOrCreateFilteredCollection with only the search href, keyword and search flag.
     */
    private Collection getSearchCollection(String searchString) {
        CollectionDescriptor searchDescriptor = new CollectionDescriptor();
                
        searchDescriptor.selfHref = _httpUtils.createSearchHref(searchString);
        
        searchDescriptor.isSearch = true;

        searchDescriptor.searchKeyword = searchString;
        
        return _entityFactory.getOrCreateFilteredCollection(searchDescriptor);
    }

    /**
     * Accepts either an ArrayList of directories or any single object whose toString is a path. A
     * null input is logged and returns null, while an unusable directory only contributes no
     * articles, so the result may be empty.
     */
    private List<SideloadedArticle> getSideloadingArticlesFromExtras(Object sideloadDirObject) {
        List<SideloadedArticle> listOfArticles = null;

        if (sideloadDirObject == null) {
            DpsLog.e(DpsLogCategory.ARTICLE_CONTROLLER, "Sideload directory was null");
        } else {
            listOfArticles = new ArrayList<SideloadedArticle>();
            if (sideloadDirObject instanceof ArrayList<?>) {
                for (Object dir : ((ArrayList<?>) sideloadDirObject)) {
                    File sideloadDir = new File(dir.toString());

                    listOfArticles.addAll(getSideloadedArticlesFromFile(sideloadDir));
                }
            } else  {
                File sideloadDir = new File(sideloadDirObject.toString());
                listOfArticles.addAll(getSideloadedArticlesFromFile(sideloadDir));
            }

            // Sorting by Uri makes the article order, and so each element's position, independent
            // of the order in which directories were given or listed.
            Collections.sort(listOfArticles);
        }

        return listOfArticles;
    }

    /**
     * Classifies the path with the static ArticleViewUtils: an article folder yields itself, a
     * collection folder yields its direct child article folders, and anything else yields an empty
     * list. FOLIO_ARTICLE entries are marked as legacy format and JUPITER_ARTICLE entries are not.
     */
    private List<SideloadedArticle> getSideloadedArticlesFromFile(File sideloadFile) {
        List<SideloadedArticle> listOfArticles = new ArrayList<SideloadedArticle>();
        ArticleViewUtils.DirectoryType directoryType = _articleViewUtils.getSideloadedDirectoryType(sideloadFile);
        switch (directoryType) {
            case FOLIO_ARTICLE:
            case JUPITER_ARTICLE:
                Uri articleRoot = Uri.fromFile(sideloadFile);
                listOfArticles.add(new SideloadedArticle(articleRoot, directoryType == ArticleViewUtils.DirectoryType.FOLIO_ARTICLE));
                break;
            case ARTICLE_COLLECTION:
                // listFiles returns null when the path is not a directory or cannot be read, which
                // counts as no children; nested collections fall to the default case and are not
                // descended into.
                File[] dirs = sideloadFile.listFiles();
                if (dirs != null) {
                    for (File dir : dirs) {
                        switch (_articleViewUtils.getSideloadedDirectoryType(dir)) {
                            case FOLIO_ARTICLE:
                                listOfArticles.add(new SideloadedArticle(Uri.fromFile(dir), true));
                                break;
                            case JUPITER_ARTICLE:
                                listOfArticles.add(new SideloadedArticle(Uri.fromFile(dir), false));
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return listOfArticles;
    }

    /**
     * Pairs an article folder's Uri with its format flag; ordering uses only the Uri, so two
     * entries with the same Uri compare as equal.
     */
    private final class SideloadedArticle implements Comparable<SideloadedArticle> {

        public final Uri uri;
        public final boolean isLegacyFolioFormat;

        public SideloadedArticle(Uri uri, boolean isLegacyFolioFormat) {
            this.uri = uri;
            this.isLegacyFolioFormat = isLegacyFolioFormat;
        }

        @Override
        public int compareTo(SideloadedArticle another) {
            return uri.compareTo(another.uri);
        }
    }
}
