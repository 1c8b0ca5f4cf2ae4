package com.adobe.symposium2017.operation;

/**
 * Told about state changes of the child that an OperationList or OperationBucket is running.
 */
public interface OperationChildItemListener
{
    void onOperationChildItemStateChange(Operation<OperationProgress> operation, OperationState state);
}
