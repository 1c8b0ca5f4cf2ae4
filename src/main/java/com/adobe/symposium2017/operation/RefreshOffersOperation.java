/*
 * Refreshes entitlement offers for one content element as an Operation. The
 * EntitlementService.refreshOffers call is wrapped in PERFORMANCE log lines before and after it.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.ContentElement;

import javax.inject.Inject;

public class RefreshOffersOperation
		extends Operation<OperationProgress> {

	/**
	 * Package-private so the inject adapter in this package can assign it. doWork needs it set
	 * first.
	 */
	@Inject
	EntitlementService _entitlementService;

	private final ContentElement<?> _element;

	public RefreshOffersOperation(ContentElement<?> element) {
		super(false);
		_element = element;
	}

	@Override
	protected void doWork()
			throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
		_entitlementService.refreshOffers(_element);
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
	}
}
