/*
 * Holds the app-wide sign-in state for the screens. The getters read the entitlement service
 * directly. A handler added in the constructor relays that service's "isAuthenticated" and
 * "hasAuthentication" changes on this model's own signal, renaming the first to "isSignedIn" and
 * keeping old value, new value and origin. signIn and signOut are synchronized and check the
 * current state-changing operation first, so a call that finds the same kind still running returns
 * it instead of starting another. Operations register and report completion through the
 * OperationOwner methods, and each of these forwards to one shared delegate.
 */
package com.adobe.symposium2017.auth;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationOwner;
import com.adobe.symposium2017.operation.OperationOwnerDelegate;
import com.adobe.symposium2017.operation.SignInOperation;
import com.adobe.symposium2017.operation.SignOutOperation;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The sign-in state as the screens see it. It owns the sign-in and sign-out operations (one at a
 * time) and turns the entitlement service's changes into "isSignedIn" and "hasAuthentication"
 * property changes.
 */
@Singleton
public class AuthenticationModel implements OperationOwner {

	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;

	private final EntitlementService _entitlementService;
	/**
	 * Tracks the operations that change sign-in state; signIn and signOut read its current one to
	 * decide whether to start a new operation.
	 */
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
	private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;

	/**
	 * Held in a field: signals keep their handlers weakly.
	 */
	private final Signal.Handler<PropertyChange<AuthenticationProvider>> _providerChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
		@Override
		public void onDispatch(PropertyChange<AuthenticationProvider> change) {
			// Only the property name changes; the values and origin are passed on as they came,
			// and any other entitlement property is dropped.
			if ("isAuthenticated".equals(change.getPropertyName())) {
				_changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "isSignedIn", change.getOldValue(), change.getNewValue(), change.getOrigin()));
			} else if ("hasAuthentication".equals(change.getPropertyName())) {
				_changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "hasAuthentication", change.getOldValue(), change.getNewValue(), change.getOrigin()));
			}
		}
	};

	@Inject
	public AuthenticationModel(EntitlementService entitlementService, SignalFactory signalFactory) {
		_entitlementService = entitlementService;
		_changedSignal = signalFactory.createSignal();
		// Listening starts in the constructor, so changes are relayed from the moment the model is
		// injected.
		_entitlementService.getChangedSignal().add(_providerChangedHandler);
	}

	public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal() {
		return _changedSignal;
	}

	public boolean isSignedIn() {
		return _entitlementService.isAuthenticated();
	}

	/**
	 * Whether the project offers sign-in.
	 */
	public boolean hasAuthentication() {
		return _entitlementService.hasAuthentication();
	}

	public boolean isAuthenticationUsingWebView() {
		return _entitlementService.isAuthenticationUsingWebView();
	}

	/**
	 * Starts signing in, or returns the sign-in already running.
	 */
	public synchronized SignInOperation signIn(String username, String password) {
		final Operation<?> current = getCurrentStateChangingOperation();
		// Only an unfinished sign-in is reused, and a second caller's username and password are
		// then ignored. A finished sign-in, or a sign-out still running, lets a new sign-in be
		// created and started.
		if (current instanceof SignInOperation && !current.isDone()) {
			return (SignInOperation) current;
		}
		final SignInOperation operation = _operationFactory.createSignIn(this, username, password);
		start(operation);
		return operation;
	}

	/**
	 * Starts signing out, unless a sign-out is already running.
	 */
	public synchronized SignOutOperation signOut() {
		final Operation<?> current = getCurrentStateChangingOperation();
		// Same rule as signIn: only a sign-out that has not finished is returned again.
		if (current instanceof SignOutOperation && !current.isDone()) {
			return (SignOutOperation) current;
		}
		final SignOutOperation operation = _operationFactory.createSignOut(this);
		start(operation);
		return operation;
	}

	/**
	 * Runs the operation on the background executor. A DoubleStartException is only logged, so
	 * signIn and signOut still return the operation.
	 */
	private void start(Operation<?> operation) {
		try {
			operation.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.AUTH_VIEW, e, "Unexpected DoubleStartException");
		}
	}

	//region OperationOwner
	@Override
	public void registerOperation(Operation<?> operation) {
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}
	//endregion
}
