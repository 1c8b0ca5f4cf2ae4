/*
 * Decides whether extensibility is on for a content element. An explicit "EnableExtensibility"
 * preference wins; without one, only DynamicContent that reports itself trusted is enabled. The
 * preference service is field-injected after construction.
 */
package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicContent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExtensibilityUtils {

    @Inject
    PreferencesService _preferencesService;

    @Inject
    public ExtensibilityUtils () {

    }

    public boolean isExtensibilityEnabled(ContentElement contentElement) {
        // A null result means the preference is unset, which is different from an explicit false.
        Boolean isEnabled = _preferencesService.getBoolean("EnableExtensibility");

        // Without an explicit preference, only trusted dynamic content is enabled
        if (isEnabled == null) {
            isEnabled = contentElement instanceof DynamicContent ? ((DynamicContent)contentElement).isTrusted() : false;
        }

        // Logs the entity id and the final decision, so contentElement must not be null.
        DpsLog.v(DpsLogCategory.PLUGIN, "%s isExtensibilityEnabled=%b", contentElement.getEntityId(), isEnabled);
        return isEnabled;
    }
}
