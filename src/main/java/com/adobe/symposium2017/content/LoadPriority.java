/*
 * Holds a content type, a lifecycle state and a sub-priority, and orders load requests by them
 * through compareTo. The lifecycle state must be non-null when compareTo reaches the state check.
 */
package com.adobe.symposium2017.content;

import com.adobe.symposium2017.content.delegates.IContentLifecycle;

public class LoadPriority implements Comparable<LoadPriority> {
    public enum ContentType {
        OVERLAY_VIEWPORT,
        TILE_VIEWPORT,
        OVERLAY,
        TILE_FOREGROUND,
        OVERLAY_BACKGROUND,
        TILE_BACKGROUND
    }

    private final ContentType _contentType;
    private final IContentLifecycle.LifecycleState _lifecycleState;
    private final int _subPriority;

    public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int subPriority) {
        super();

        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    /**
     * TILE_BACKGROUND is checked first: if only this one has it the result is -1, and if only the
     * other has it the result is 1. A null other also gives -1. Next the lifecycle state: a lower
     * ordinal here gives 1 and a higher one gives -1. With equal states, a larger sub-priority
     * gives 1 and a smaller one gives -1. With equal sub-priorities the result is the other type's
     * ordinal minus this one's, so OVERLAY against TILE_VIEWPORT gives 1 - 2 = -1.
     */
    @Override
    public int compareTo(LoadPriority other) {
        int returnValue = -1;

        if (other != null) {
            if (_contentType == ContentType.TILE_BACKGROUND) {
                if (other._contentType != ContentType.TILE_BACKGROUND) {
                    return returnValue;
                }
            } else {
                if (other._contentType == ContentType.TILE_BACKGROUND) {
                    returnValue = 1;
                    return returnValue;
                }
            }

            if (_lifecycleState.ordinal() <= other._lifecycleState.ordinal()) {
                if (other._lifecycleState.ordinal() > _lifecycleState.ordinal()) {
                    returnValue = 1;
                } else {
                    int subPriorityComparison = _subPriority - other._subPriority;

                    if (subPriorityComparison > 0) {
                        returnValue = 1;
                    } else {
                        if (subPriorityComparison >= 0) {
                            returnValue = other._contentType.ordinal() - _contentType.ordinal();
                        }
                    }
                }
            }
        }

        return returnValue;
    }

    public ContentType getContentType() {
        return _contentType;
    }

    public IContentLifecycle.LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    public int getSubPriority() {
        return _subPriority;
    }

    @Override
    public String toString() {
        return "content type:" + _contentType + ", lifecycle state:" + _lifecycleState + ", sub priority:" + _subPriority;
    }
}
