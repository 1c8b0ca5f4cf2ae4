/*
 * Contract for objects that track operations registered on them, validate modification keys and
 * expose their current state-changing operation.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.utils.KeyValidator;

public interface OperationOwner extends KeyValidator
{
    void registerOperation(Operation<?> operation);

    void operationComplete(Operation<?> operation);

    Operation<?> getCurrentStateChangingOperation();
}
