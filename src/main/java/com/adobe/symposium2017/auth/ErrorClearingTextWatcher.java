package com.adobe.symposium2017.auth;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears an error of the sign-in dialog as soon as the user edits the field it belongs to.
 */
public class ErrorClearingTextWatcher implements TextWatcher {
	private final NativeAuthenticationFragment _fragment;
	private final int _editTextId;
	private final String _errorText;

	public ErrorClearingTextWatcher(NativeAuthenticationFragment fragment, int editTextId, String errorText) {
		_fragment = fragment;
		_editTextId = editTextId;
		_errorText = errorText;
	}

	public String getErrorText() {
		return _errorText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		_fragment.clearTransientError(_editTextId, this, _errorText);
	}
}
