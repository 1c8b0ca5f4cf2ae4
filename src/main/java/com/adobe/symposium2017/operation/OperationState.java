package com.adobe.symposium2017.operation;

/**
 * OperationList checks for FAILED after waitForCompletion to decide whether to stop.
 */
public enum OperationState
{
    INITIALIZED, // Operation hasn't started yet
    PAUSED, // Operation has been paused
    ACTIVE, // Operation is in progress
    COMPLETED, // Operation completed successfully
    FAILED, // Operation failed somewhere
    CANCELLED // Operation was cancelled
}
