/*
 * Holds what one view controller's tile shows: its window, lifecycle state, collection size,
 * whether its content is installed, and its download operation. PeekabooManager keeps one instance
 * per view controller and fills it in, and PeekabooView reads it when drawing.
 */
package com.adobe.symposium2017.placeholder.peekaboo;

import com.adobe.symposium2017.collectionview.controller.AbstractEntityViewController;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;

public class PeekabooInfo {

    public AbstractEntityViewController viewController;
    public int currentCollectionSize;
    public boolean downloaded;
    public Long downloadStartTime, downloadDuration;
    public Operation<OperationProgress> operation;
    public WindowLocation location;
    public IContentLifecycle.LifecycleState state;


    public PeekabooInfo() {
        viewController = null;
        currentCollectionSize = 0;

        downloaded = false;
        // The durations start at 0L rather than null because PeekabooView compares
        // downloadDuration with 0L, which unboxes the value.
        downloadStartTime = 0L;
        downloadDuration = 0L;
        operation = null;
        location = null;
        state = null;
    }
}
