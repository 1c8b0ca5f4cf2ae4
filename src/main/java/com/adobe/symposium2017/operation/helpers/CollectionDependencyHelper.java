/*
 * Gathers the metadata a collection needs before it can be shown: its element list, its layout
 * and, when asked, the visibility of restricted content. updateDependencies runs each needed fetch
 * as a task on the background executor and blocks the caller on a CountDownLatch sized to the
 * number of tasks. Each task hands back its result or error through an AtomicReference. After the
 * wait, a stored error is rethrown; otherwise the results are copied onto the descriptor. For a
 * top-level collection, it then finds the first collection or article among the elements and, if
 * that entity is only a shell, downloads it while still blocking the caller.
 */
package com.adobe.symposium2017.operation.helpers;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.ContentVisibilityResponse;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.Layout;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.ContentDescriptor;
import com.adobe.symposium2017.model.vo.ElementsDescriptor;
import com.adobe.symposium2017.model.vo.LayoutDescriptor;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.VersionedEntityMimeTypes;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.operation.refresh.EntityRefreshOperation;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;

/**
 * A single shared instance serves every caller, so each call keeps all of its state in local
 * variables and none in fields.
 */
@Singleton
public class CollectionDependencyHelper {
    /**
     * The seven fields are filled by field injection after construction, so they are still null
     * inside the constructor.
     */
    @Inject
    EntitlementHelper _entitlementHelper;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    EntityDeliveryServiceParser _entityParser;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    SettingsService _settingsService;

    @Inject
    public CollectionDependencyHelper() {
    }

    /**
     * Updates the dependencies for the given CollectionDescriptor. Dependencies
     * include elements, layout, and content visibility information.
     *
     * @param desc
     *            the CollectionDescriptor to update
     * @param collection
     *            the collection the elements are requested for
     * @param isTopLevelCollection
     *            indicates whether the CollectionDescriptor represents the top-
     *            level collection. For the top level collection, the first
     *            viewable entity is downloaded as well.
     * @param shouldCheckForContentVisibility
     *            indicates whether content visibility should be checked
     * @throws Exception
     *             a broad Exception must be thrown due to the danger of
     *             interruptions and the multitude of operations involved in
     *             fetching dependency information.
     */
    public void updateDependencies(final CollectionDescriptor desc, final Collection collection,
            final boolean isTopLevelCollection, final boolean shouldCheckForContentVisibility) throws Exception {
        // If the elements and layout come with the Descriptor, no need to
        // fetch them.
        boolean shouldCheckForElementsAndLayout = true;
        // When the descriptor already carries both elements and layout, neither is fetched. The
        // descriptor is marked as no longer a shell, and only the layout is stored here; the
        // embedded elements are left as they are.
        if (desc.elements != null && desc.layout != null) {
            desc.isShell = false;
            shouldCheckForElementsAndLayout = false;

            // Transfer the cardTemplates property of the CollectionDescriptor
            // to the LayoutDescriptor.
            if (desc.cardTemplates != null) {
                // The card templates are moved onto the layout before the layout entity is looked
                // up or created, so the stored layout includes them. The layout is marked as no
                // longer a shell only in this case.
                desc.layout.cardTemplates = desc.cardTemplates;
                desc.layout.isShell = false;
            }
            final Layout layout = _entityFactory.getOrCreateLayout(desc.layout);
            layout.persist();
        }

        // The count must equal the number of tasks scheduled below, or await would block forever
        // or return early. For example, embedded elements and layout plus a visibility check give
        // 0 + 1 = 1. With no fetch and no check the count is 0, and await returns at once.
        final CountDownLatch latch = new CountDownLatch(
                (shouldCheckForElementsAndLayout ? 2 : 0) + (shouldCheckForContentVisibility ? 1 : 0));
        // Worker threads write their results here. Each countDown happens-before await returns, so
        // the caller reliably sees these values after the wait.
        final AtomicReference<ElementsDescriptor> elementsDesc = new AtomicReference<>();
        final AtomicReference<ContentVisibilityResponse> contentVisibilityResponse = new AtomicReference<>();
        final AtomicReference<Exception> exception = new AtomicReference<>();

        // check if relevant links exist.
        if (shouldCheckForElementsAndLayout) {
            // Links are needed only on the fetch path. This throw happens before any task is
            // scheduled, so no latch wait is left pending.
            if (desc.links == null) {
                throw new Exception("No links in Collection descriptor.");
            }
            // A missing elements or layout link is tolerated: that task just counts down, having
            // done nothing.
            final LinkDescriptor elementsLink = desc.links.get("elements");
            final LinkDescriptor layoutLink = desc.links.get("layout");

            // Fetch elements
            _executor.execute(new Runnable() {

                @Override
                public void run() {
                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Requesting Elements: %s", desc.name);
                    try {
                        if (elementsLink != null) {
                            // The relative href becomes a full delivery URL. The request goes
                            // through the entitlement helper with the collection and the elements
                            // MIME type, presumably so it can carry credentials.
                            final String url = _settingsService.createDeliveryUrl(elementsLink.href);
                            final String mimetype = VersionedEntityMimeTypes.VIEW_ELEMENTS;
                            final EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper
                                    .performMetadataHttpRequest(url, collection, mimetype);
                            // Try-with-resources closes the response body on every path, including
                            // the failure branch that never reads it.
                            try (final ResponseBody body = tokenResponse.response.body()) {
                                DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Response: %s", desc.name);
                                // Parsing happens only for a 2xx status whose content type matches
                                // the expected MIME type. Otherwise an error carrying the status
                                // is recorded, for example "Invalid Server Response: 404".
                                if (tokenResponse.response.isSuccessful()
                                        && _httpUtils.isContentTypeValid(tokenResponse.response, mimetype)) {
                                    elementsDesc.set(_entityParser.parseElements(body.byteStream()));
                                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Done Parsing: %s", desc.name);
                                } else {
                                    exception.set(new Exception("Elements update failed",
                                            new Exception("Invalid Server Response: " + tokenResponse.response.code())));
                                }
                            }
                        }
                    } catch (IOException | EntityDeliveryServiceParserException | DistributionException e) {
                        // Only these three checked types are caught and recorded here, wrapped
                        // under a common message.
                        exception.set(new Exception("Elements update failed", e));
                    } finally {
                        // Counting down in finally releases the waiting caller whether the task
                        // succeeded, recorded an error or threw.
                        latch.countDown();
                    }
                }
            });

            // Fetch layout
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (layoutLink != null) {
                            // This local desc is the layout descriptor built from the link; inside
                            // this task it hides the collection descriptor parameter.
                            final LayoutDescriptor desc = _entityParser.linkToLayoutDescriptor(layoutLink);
                            final Layout layout = _entityFactory.getOrCreateLayout(desc);
                            try {
                                layout.persist();
                            } catch (final SQLException e) {
                                // A storage failure is recorded, but the task goes on to refresh
                                // the layout anyway.
                                exception.set(e);
                            }
                            // If the layout has not been downloaded, go get
                            // it
                            if (layout.isShell()) {
                                try {
                                    // The refresh runs as its own operation. This task blocks
                                    // until it ends and treats any final state other than
                                    // COMPLETED as a failure.
                                    final EntityRefreshOperation op = layout.refresh();
                                    op.waitForCompletion();
                                    if (!op.getState().equals(OperationState.COMPLETED)) {
                                        exception.set(new Exception("Failed to update Layout"));
                                    }
                                } catch (final InterruptedException e) {
                                    exception.set(new Exception("Layout update was interrupted", e));
                                } catch (final OperationException e) {
                                    exception.set(new Exception("Layout update didn't start correctly", e));
                                }

                            }
                        }
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }

        // Fetch content visibility
        if (shouldCheckForContentVisibility) {
            _executor.execute(new Runnable() {

                @Override
                public void run() {
                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check: %s", desc.name);
                    try {
                        // A null result, which means there is no restricted map, leaves the
                        // reference unset.
                        contentVisibilityResponse.set(checkRestrictedContentVisibility(desc));
                    } catch (final IOException e) {
                        exception.set(new Exception("Check content visibility failed", e));
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }

        // wait for completion of metadata fetch operations
        latch.await();
        // A recorded error aborts the call before the descriptor is changed. Every task writes to
        // the same reference, so when several fail, only the last one written is thrown.
        if (exception.get() != null) {
            throw exception.get();
        }
        // Elements are replaced only when they were fetched here; embedded elements from the
        // descriptor stay in place.
        if (elementsDesc.get() != null) {
            desc.elements = elementsDesc.get();
        }
        if (contentVisibilityResponse.get() != null) {
            desc.contentVisibilityResponse = contentVisibilityResponse.get();
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check Done: %s", desc.name);
        }

        // This runs only after the fetched elements have been copied onto the descriptor, because
        // it scans them.
        if (isTopLevelCollection) {
            updateTLCDependencies(desc);
        }
    }

    public ContentVisibilityResponse checkRestrictedContentVisibility(final CollectionDescriptor collectionDescriptor)
            throws IOException {
        // Without a restricted collection map, no request is made and null is returned.
        return collectionDescriptor.restrictedCollectionMap == null ? null
                : _entitlementService.getContentVisibility(collectionDescriptor.restrictedCollectionMap);
    }

    private void updateTLCDependencies(final CollectionDescriptor collectionDescriptor) throws Exception {
        // Finds first viewable entity and updates it, blocking until it does
        final ContentDescriptor cd = getFirstViewableContentDescriptor(collectionDescriptor.elements);
        // Both a null element list and one with no collection or article end the call here with an
        // exception.
        if (cd == null) {
            throw new Exception(
                    "Top level collection " + collectionDescriptor.title + " does not contain any viewable elements");
        }
        final Entity firstViewableEntity = _entityFactory.getOrCreateEntity(cd);

        // If the factory returns no entity, the step is skipped without an error.
        if (null != firstViewableEntity) {
            // If this is a shell, then download the entity
            if (firstViewableEntity.isShell()) {
                // Unlike the layout task, a refresh failure here is thrown at once instead of
                // being recorded.
                try {
                    final EntityRefreshOperation op = firstViewableEntity.refresh();
                    op.waitForCompletion();
                    if (!op.getState().equals(OperationState.COMPLETED)) {
                        throw new Exception("Failed to update first top level entity");
                    }
                } catch (final InterruptedException e) {
                    throw new Exception("Entity update was interrupted", e);
                } catch (final OperationException e) {
                    throw new Exception("Entity update didn't start correctly", e);
                }
            }
        }
    }

    private ContentDescriptor getFirstViewableContentDescriptor(final ElementsDescriptor ed) {
        if (null != ed) {
            // Elements are scanned in order, and the first collection or article wins. For
            // example, for [other, article A, collection C] the result is A.
            for (final ContentDescriptor cd : ed.elements) {
                if (cd instanceof CollectionDescriptor || cd instanceof ArticleDescriptor) {
                    return cd;
                }
            }
        }

        // Null is returned when the descriptor is null or no element matches; the caller turns
        // this into an exception.
        return null;
    }
}
