package com.adobe.symposium2017.auth;

import com.adobe.symposium2017.R;
import com.adobe.symposium2017.ViewerException;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.SignInOperation;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.io.IOException;

/**
 * Runs the sign-in of a native sign-in dialog: validates its fields, starts the sign-in operation,
 * shows the progress dialog while it runs, then closes the dialog on success or shows the error.
 * While the dialog is paused it is detached and hears nothing; on resume it attaches again.
 */
public class AuthenticationHandler {
	private final NativeAuthenticationFragment _fragment;
	private final AuthenticationModel _authenticationModel;
	private final ThreadUtils _threadUtils;
	private SignInOperation _operation = null;

	private final Signal.Handler<Operation<Void>> _stateChangeHandler = new Signal.Handler<Operation<Void>>() {
		@Override
		public void onDispatch(final Operation<Void> operation) {
			if (operation.isDone()) {
				respondToAuthentication(operation);
			}
		}
	};

	AuthenticationHandler(NativeAuthenticationFragment fragment, AuthenticationModel authenticationModel, ThreadUtils threadUtils) {
		_fragment = fragment;
		_authenticationModel = authenticationModel;
		_threadUtils = threadUtils;
	}

	/**
	 * Signs in with the dialog's id and password once they pass validation.
	 */
	public void handleAuthentication() {
		if (_fragment.isReadyToStartAuthentication()) {
			_fragment.clearError();
			final SignInOperation operation = _authenticationModel.signIn(_fragment.getAuthId(), _fragment.getPassword());
			_fragment.showProgressDialog();
			listen(operation);
		}
	}

	/**
	 * Listens to the running sign-in; answers at once if it has already ended.
	 */
	public void attach() {
		final Operation<?> current = _authenticationModel.getCurrentStateChangingOperation();
		if (current instanceof SignInOperation) {
			listen((SignInOperation) current);
		}
	}

	private void listen(SignInOperation operation) {
		detach();
		_operation = operation;
		_operation.getStateChangeSignal().add(_stateChangeHandler);
		if (_operation.isDone()) {
			respondToAuthentication(_operation);
		}
	}

	public void detach() {
		if (_operation != null) {
			_operation.getStateChangeSignal().remove(_stateChangeHandler);
			_operation = null;
		}
	}

	/**
	 * Ends the progress and closes the dialog when signed in, or shows why the sign-in failed.
	 *
	 * @param operation the ended sign-in, or null when it is no longer known (then only the
	 * signed-in state decides)
	 */
	public void respondToAuthentication(final Operation<?> operation) {
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_fragment.getActivity() == null) {
					return;
				}
				_fragment.dismissProgressDialog();
				if (operation == null ? _authenticationModel.isSignedIn() : operation.getState() == OperationState.COMPLETED) {
					_fragment.dismissAllowingStateLoss();
				} else if (operation != null) {
					final Throwable error = operation.getThrowable();
					DpsLog.w(DpsLogCategory.AUTH_VIEW, error, "Sign-in failed");
					String message = null;
					if (error instanceof ViewerException) {
						message = ((ViewerException) error).getUserFacingErrorMessage();
					} else if (error instanceof IOException) {
						message = _fragment.getString(R.string.authenticationNoNetwork);
					}
					_fragment.showTransientError(message != null ? message : _fragment.getString(R.string.authenticationFailed));
				}
			}
		});
	}
}
