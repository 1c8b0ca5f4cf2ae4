/*
 * Content whose playback is driven through a play delegate.
 */
package com.adobe.symposium2017.content;

import com.adobe.symposium2017.content.delegates.IPlayable;

public interface IPlayableContent {
    IPlayable getPlayDelegate();
}
