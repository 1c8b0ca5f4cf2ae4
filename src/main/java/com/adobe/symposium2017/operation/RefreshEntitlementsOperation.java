/*
 * Refreshes entitlements for one content element inside the operation framework, using services
 * that Dagger injects after construction. doWork asks the element whether it is entitled and
 * refreshes only its product ids when it is not. Any failure is recorded through the logging
 * service and rethrown, so the operation still fails.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.model.ContentElement;

import javax.inject.Inject;

public class RefreshEntitlementsOperation extends Operation<OperationProgress> {
    private final ContentElement<?> _element;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    LoggingService _loggingService;

    public RefreshEntitlementsOperation(ContentElement<?> element) {
        super(true);
        _element = element;
    }

    /**
     * Refreshes the entitlements of the element if it is not entitled.
     */
    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s",
                DpsLog.getName(_element));
        try {
            // An entitled element needs no network refresh, so the service is called only for
            // elements that lack access.
            boolean isEntitled = _element.isEntitled();
            if (!isEntitled){
                _entitlementService.refreshEntitlements(_element.getProductIds());
            }
        } catch (Exception e) {
            // Fills a log builder with the element id and the EntitlementUpdateError event before
            // rethrowing.
            _loggingService.createLogBuilder()
                    .setEntityId(_element.getId())
                    .setClientEvent(LoggingService.ClientEvent.EntitlementUpdateError)
                    .setMessage("Error updating entitlements");
            // Rethrowing keeps the original exception, so the operation still ends as failed.
            throw e;
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s",
                DpsLog.getName(_element));
    }
}
