/*
 * Lists pin download progress states: none, paused, active, complete.
 */
package com.adobe.symposium2017.collectionview.pinning;

public enum PinProgressState
{
    NONE,
    DOWNLOAD_PAUSED,
    DOWNLOAD_ACTIVE,
    DOWNLOAD_COMPLETE
}
