package com.adobe.symposium2017.chrome;

import com.adobe.symposium2017.utils.FontUtils;

/**
 * An interface for telling a custom view to set it's themable attributes
 */
public interface ChromeView {
    /**
     * Allows custom views to implement how the style descriptor will apply.
     *
     * @param ccsd       Object containing theme information
     * @param fontUtils  Object to assist in assigning fonts
     */
    void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils);
}
