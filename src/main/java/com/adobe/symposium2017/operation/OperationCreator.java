package com.adobe.symposium2017.operation;

/**
 * Builds an operation on demand for the OperationManager's task queues, which create it only when
 * the queued request is about to run (or is asked for immediately).
 */
public interface OperationCreator
{
    /**
     * @return the new operation, or null if there is nothing to do
     */
    Operation create();

    String getStringForLogging();
}
