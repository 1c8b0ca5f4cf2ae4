package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

/**
 * Exception specialization for parsing errors in responses from the Entity
 * Delivery Service. The error is logged when the exception is created.
 */
public class EntityDeliveryServiceParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public EntityDeliveryServiceParserException(String detailMessage) {
        super(detailMessage);
        // Logged on construction, so every instance logs once even if never thrown. Callers need
        // not log it again.
        DpsLog.e(DpsLogCategory.PARSING, detailMessage);
    }

    public EntityDeliveryServiceParserException(Throwable throwable) {
        super(throwable);
        DpsLog.e(DpsLogCategory.PARSING, throwable);
    }
}
