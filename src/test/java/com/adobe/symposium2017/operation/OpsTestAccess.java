package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.download.CollectionDownloadManager;
import com.adobe.symposium2017.signal.SignalFactory;

/**
 * What the operation tests share: the app's graph, and the sample publication loaded the way
 * CollectionViewController loads it (publication refresh, then the top-level collection's).
 */
public final class OpsTestAccess {

    private OpsTestAccess() {
    }

    public static <T> T get(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    /**
     * Starts the operation on its executor and runs the main looper until it is done.
     */
    public static <O extends Operation<?>> O runToEnd(final O operation) throws Exception {
        operation.start();
        AppTestSupport.waitUntil(operation.toString(), 30, () -> operation.isDone());
        return operation;
    }

    /**
     * @return the top-level collection of the sample publication, refreshed with its elements
     */
    public static Collection loadTopLevelCollection() throws Exception {
        return loadTopLevelCollection(loadPublication());
    }

    /**
     * @return the reference to the sample publication, refreshed
     */
    public static UnversionedReference<Publication> loadPublication() throws Exception {
        SettingsService settings = get(SettingsService.class);
        EntityFactory factory = get(EntityFactory.class);
        Publication shell = factory.createPublication(settings.getProjectId(), settings.getPublicationHref());
        UnversionedReference<Publication> publication = factory.getOrCreateUnversionedReference(shell.getEntityId(), shell);
        MainApplication.setPublication(publication);
        runToEnd(get(OperationFactory.class).createEntityRefreshOperation(publication.getCurrent()));
        return publication;
    }

    public static Collection loadTopLevelCollection(UnversionedReference<Publication> publication) throws Exception {
        OperationFactory operations = get(OperationFactory.class);
        Collection collection = (Collection) publication.getCurrent().getTopLevelContent().getContentElement();
        if (collection.isShell())
            runToEnd(operations.createCollectionRefreshOperation(collection));
        return collection;
    }

    /**
     * Downloads and parses the named article of the collection as the article view does: its shell
     * is updated, then the collection's download manager runs the download-and-parse bucket.
     *
     * @return the finished download operation
     */
    public static Operation<OperationProgress> downloadArticle(Collection collection, String name) throws Exception {
        CollectionElement element = element(collection, name);
        Article article = (Article) element.getContentElement();
        if (article.isShell())
            runToEnd(get(OperationFactory.class).createDynamicContentUpdateOperationList(article, collection));
        final Operation<OperationProgress> operation = new CollectionDownloadManager(collection, true, null, new SignalFactory())
                .requestArticleDownload(collection, element, article, 0, false);
        AppTestSupport.waitUntil("download of " + name, 30, operation::isDone);
        return operation;
    }

    public static CollectionElement element(Collection collection, String name) {
        for (CollectionElement element : collection.getLeadingChunk().getElements())
            if (name.equals(element.getContentElement().getName()))
                return element;
        throw new AssertionError("No element " + name);
    }
}
