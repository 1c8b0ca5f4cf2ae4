/*
 * Implements OperationOwner for an object that lets at most one state-changing operation work on
 * it at a time. Registering a state-changing operation makes it current and hands it this owner's
 * ModificationKey; completing it discards that key, so validateKey then accepts only the new key
 * or what the parent validator accepts. Every registered operation, state-changing or not, is also
 * kept in a signaling map by id until it completes.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.collection.SignalingHashMap;
import com.adobe.symposium2017.utils.KeyValidator;
import com.adobe.symposium2017.utils.ModificationKey;

import java.util.Map;

public class OperationOwnerDelegate implements OperationOwner
{
    /**
     * Replaced whenever the current state-changing operation completes, so a key handed out
     * earlier stops validating.
     */
    protected ModificationKey _modificationKey = new ModificationKey();
    private final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    protected KeyValidator _parentValidator = null;
    private final Object _stateChangingOperationLock = new Object();
    private Operation _stateChangingOperation = null;

    public OperationOwnerDelegate(KeyValidator parentValidator)
    {
        _parentValidator = parentValidator;
    }

    @Override
    public synchronized boolean validateKey(ModificationKey key)
    {
        // Walks up the validator chain: a key is accepted if it matches here or at any ancestor.
        return key == _modificationKey
                || (_parentValidator != null && _parentValidator.validateKey(key));
    }

    public Map<String, Operation<?>> getCurrentOperations()
    {
        // Returns the map itself, not a copy, so callers see later registrations and removals.
        return _currentOperations;
    }

    @Override
    final public Operation<?> getCurrentStateChangingOperation()
    {
        synchronized (_stateChangingOperationLock)
        {
            return _stateChangingOperation;
        }
    }

    final public void setCurrentStateChangingOperation(Operation<?> operation)
    {
        synchronized (_stateChangingOperationLock)
        {
            Operation oldOperation = _stateChangingOperation;
            _stateChangingOperation = operation;
            // The hook runs while the lock is still held, so overrides are called one change at a
            // time.
            onStateChangingOperationChange(oldOperation, operation);
        }
    }

    protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation)
    {
    }

    // Operation Registration
    @Override
    final public void registerOperation(Operation<?> operation)
    {
        // Ensure no two state-changing Operations are registered with this owner at the same time.
        // An operation with the same id counts as the current one.
        if (operation.isStateChanging())
        {
            synchronized (_stateChangingOperationLock)
            {
                Operation<?> currentOp = getCurrentStateChangingOperation();
                // Example: the current operation has id "a"; registering a different object with
                // id "b" throws, while a different object with id "a" passes and becomes the
                // current one.
                if (currentOp != null && (!currentOp.equals(operation))
                        && (!currentOp.getId().equals(operation.getId())))
                {
                    DpsLog.d(DpsLogCategory.OPERATIONS, "Cannot add a StateChanging Operation %s@%s to %s@%s when one already exists. Existing operation: %s@%s",
                            operation.getClass().getSimpleName(), Integer.toHexString(operation.hashCode()),
                            operation._owner.getClass().getSimpleName(), Integer.toHexString(operation._owner.hashCode()),
                            currentOp.getClass().getSimpleName(), Integer.toHexString(currentOp.hashCode()));
                    throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists. Existing operation: " + currentOp);
                }
                if (currentOp != operation)
                {
                    setCurrentStateChangingOperation(operation);
                }
                // Every accepted state-changing operation gets the key, including a repeat
                // registration of the current one.
                operation.provideKey(_modificationKey);
            }
        }

        // Operations that aren't state-changing come straight here.
        synchronized (_currentOperations)
        {
            _currentOperations.put(operation.getId(), operation);
        }

    }

    @Override
    public void operationComplete(Operation<?> operation)
    {
        synchronized (_currentOperations)
        {
            _currentOperations.remove(operation.getId());
        }
        synchronized (_stateChangingOperationLock)
        {
            // Identity check: only the current state-changing operation retires the key, and the
            // key is replaced before the hook sees null.
            if (getCurrentStateChangingOperation() == operation)
            {
                _modificationKey = new ModificationKey();
                setCurrentStateChangingOperation(null);
            }
        }
    }

}
