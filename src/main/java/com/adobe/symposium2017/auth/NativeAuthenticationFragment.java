/*
 * Shows the sign-in dialog: two text fields for an id and a password, a sign-in button, and
 * optional links for a forgotten password and account creation. onCreateDialog inflates the
 * layout, styles it from the chrome customization and wires the listeners; the sign-in work itself
 * is delegated to an AuthenticationHandler, built from this fragment. A single error line is
 * shared by every check, and transient errors carry ErrorClearingTextWatcher instances, tracked
 * per field, so that typing can remove them. The progress-dialog flag and per-field error texts
 * survive recreation through the saved instance state bundle.
 */
package com.adobe.symposium2017.auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.articlemodel.parser.OverlayType;
import com.adobe.symposium2017.chrome.ChromeAlertDialog;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.controller.HudViewController;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.SignInOperation;
import com.adobe.symposium2017.utils.ExternalIntentHandler;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

public class NativeAuthenticationFragment extends DialogFragment {
	@Inject
	AuthenticationHandlerFactory _authenticationHandlerFactory;
	
	@Inject
	AuthProgressDialogFactory _authProgressDialogFactory;
	
	@Inject
	NetworkUtils _networkUtils;
	
	@Inject
	ExternalIntentHandler _externalIntentHandler;
	
	@Inject
	AuthenticationModel _authenticationModel;
	
	@Inject
	EntitlementService _entitlementService;
	
	@Inject
	SettingsService _settingsService;
	
	@Inject
	ChromeCustomization _chromeCustomization;
	
	@Inject
	FontUtils _fontUtils;

	/**
	 * Set once in onCreateDialog; every view lookup in this class goes through it, so methods that
	 * touch the form must not run before then.
	 */
	private View _view = null;
	/**
	 * Maps an EditText resource id to the watcher that currently clears its transient error; it
	 * holds at most one entry per field and is sized for the two input fields.
	 */
	private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);
	/**
	 * True between showProgressDialog and cleanupAfterDialog; saved to and restored from the
	 * instance state so that a recreated fragment can pick up an ongoing sign-in in onResume.
	 */
	private boolean _progressDialogShowing = false;
	/**
	 * Created in onCreateDialog from this fragment; attached in onResume only while a sign-in is
	 * running, and detached on pause and after the progress dialog goes.
	 */
	private AuthenticationHandler _handler = null;

	/**
	 * Destinations of the two web links; each is null when connectWebLink hid its link, and in
	 * that case the link's listener is never attached.
	 */
	private Uri _createAccountUrl = null;
	private Uri _forgotPasswordUrl = null;
	
	
	/**
	 * Injects from the application graph at construction, so the fields are set both for instances
	 * made in showAuthenticationDialog and for ones the framework recreates through this
	 * no-argument constructor.
	 */
	public NativeAuthenticationFragment() {
		super();
		
		MainApplication.getApplication().getApplicationGraph().inject(this); 
	}

	/**
	 * Does nothing for a null activity or when a fragment tagged AuthDialog already exists.
	 * executePendingTransactions commits the show immediately, so a second call straight after
	 * sees the tag and does not open a second dialog.
	 */
	public static void showAuthenticationDialog(final Activity activity){
		FragmentManager fm = (activity == null ? null : activity.getFragmentManager());
		if(fm != null && fm.findFragmentByTag("AuthDialog") == null){			
			final NativeAuthenticationFragment dialog = new NativeAuthenticationFragment();
			dialog.show(fm, "AuthDialog");
			fm.executePendingTransactions();
		}
	}
	
	
	/**
	 * Order matters: the handler is created first, then _view is inflated before customizeDialog,
	 * the listeners and restoreTextWatchers, all of which look up views through it. Saved state
	 * restores the per-field error watchers and the progress flag, and onResume acts on that flag.
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		
		final ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
		final ChromeAlertDialog dialogBuilder = new ChromeAlertDialog(this.getActivity(), csd, _fontUtils);
		dialogBuilder.setTitle(R.string.authenticationDialogTitle);
		
		this._handler = _authenticationHandlerFactory.createAuthenticationHandler(this);
		
		// No parent is given because the dialog builder's setView supplies the container.
		_view = getActivity().getLayoutInflater().inflate(R.layout.view_authentication, null);
		customizeDialog();

		// Connect the sign-in button, the password field and the web links.
		final Button button = (Button) _view.findViewById(R.id.auth_button_positive);
		button.setOnClickListener(_signInButtonClickListener);
		
		final EditText passwordInput = (EditText) _view.findViewById(R.id.auth_edit_password);
		passwordInput.setOnEditorActionListener(_doneButtonHandler);

		// Each link is shown and wired only when the entitlement service returns a URL with a
		// scheme; the parsed Uri is kept for the click listener.
		_forgotPasswordUrl = connectWebLink(R.id.auth_forgot_password, _entitlementService.getForgotPasswordUrl(), _forgotPasswordListener);
		_createAccountUrl = connectWebLink(R.id.auth_create_account, _entitlementService.getCreateAccountUrl(), _createAccountListener);

		
		if(savedInstanceState != null){
			restoreTextWatchers(savedInstanceState);
			
			// Only the flag is restored here; reattaching to a running sign-in waits for onResume,
			// when the progress dialog fragment can be found again.
			if(savedInstanceState.getBoolean("progressDialogShowing")){
				_progressDialogShowing = true;
			}
		}

		dialogBuilder.setView(_view);
		final Dialog dialog = dialogBuilder.create();
		if(csd != null && csd.backgroundColor != null){
			// Make it so corners have the right color, too.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(csd.backgroundColor));
		}
		// Pans the window when the soft keyboard opens so the focused field stays visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}

	/**
	 * Settings styles color the dialog, prompt, error line, sign-in button and links, while
	 * sign-in styles cover the two input fields. Nothing is styled unless both descriptors exist,
	 * and each property is applied only when it is set.
	 */
	private void customizeDialog() {
		final ChromeStyleDescriptor signInStyle = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SIGN_IN);
		final ChromeStyleDescriptor settingsStyle = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);

		if (signInStyle != null && settingsStyle != null) {
			final TextView authText = (TextView) _view.findViewById(R.id.auth_text_prompt);
			final EditText id = (EditText) _view.findViewById(R.id.auth_edit_id);
			final EditText password = (EditText) _view.findViewById(R.id.auth_edit_password);
			final Button action = (Button) _view.findViewById(R.id.auth_button_positive);
			final Button forgotPassword = (Button) _view.findViewById(R.id.auth_forgot_password);
			final Button createAccount = (Button) _view.findViewById(R.id.auth_create_account);
			final TextView errorView = (TextView) _view.findViewById(R.id.auth_error_text);
			// Overall view
			if (settingsStyle.backgroundColor != null) {
				_view.setBackgroundColor(settingsStyle.backgroundColor);
			}
			// Static text fields
			if (settingsStyle.fontColor != null) {
				authText.setTextColor(settingsStyle.fontColor);
				errorView.setTextColor(settingsStyle.fontColor);
			}
			// Action button
			if (settingsStyle.fontColorHighlighted != null) {
				action.setTextColor(settingsStyle.fontColorHighlighted);
			}
			if (settingsStyle.fontFaceHighlighted != null) {
				action.setTypeface(_fontUtils.getFontFace(settingsStyle.fontFaceHighlighted));
			}
			// Secondary action buttons
			if (settingsStyle.hyperlinkFontColor != null) {
				forgotPassword.setTextColor(settingsStyle.hyperlinkFontColor);
				createAccount.setTextColor(settingsStyle.hyperlinkFontColor);
			}
			if (settingsStyle.fontFace != null) {
				authText.setTypeface(_fontUtils.getFontFace(settingsStyle.fontFace));
				errorView.setTypeface(_fontUtils.getFontFace(settingsStyle.fontFace));
			}
			if (settingsStyle.hyperlinkFontFace != null) {
				forgotPassword.setTypeface(_fontUtils.getFontFace(settingsStyle.hyperlinkFontFace));
				createAccount.setTypeface(_fontUtils.getFontFace(settingsStyle.hyperlinkFontFace));
			}
			// Action button
			if (settingsStyle.primaryColor != null) {
				action.setBackgroundColor(settingsStyle.primaryColor);
			}
			if (settingsStyle.primaryOpacity != null) {
				action.setAlpha(settingsStyle.primaryOpacity);
			}
			// Text Sizes
			if (settingsStyle.fontSize != null) {
				// TextView.setTextSize(float) takes scaled pixels, so a size of 14 yields 14sp;
				// any fractional part is dropped by intValue.
				action.setTextSize(settingsStyle.fontSize.intValue());
				forgotPassword.setTextSize(settingsStyle.fontSize.intValue());
				createAccount.setTextSize(settingsStyle.fontSize.intValue());
				authText.setTextSize(settingsStyle.fontSize.intValue());
				errorView.setTextSize(settingsStyle.fontSize.intValue());
			}

			// Input Text fields
			if (signInStyle.backgroundColor != null) {
				// When the fields would get the same color as the dialog background, the existing
				// field background is tinted with the primary color through SRC_IN instead, which
				// keeps its shape but replaces its color. For example, white settings and sign-in
				// backgrounds with a blue primary give blue-tinted fields instead of white boxes
				// on a white dialog.
				if (settingsStyle.backgroundColor != null && settingsStyle.backgroundColor.equals(signInStyle.backgroundColor) && signInStyle.primaryColor != null) {
					final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(signInStyle.primaryColor, PorterDuff.Mode.SRC_IN);
					id.getBackground().setColorFilter(colorFilter);
					password.getBackground().setColorFilter(colorFilter);
				} else {
					id.setBackgroundColor(signInStyle.backgroundColor);
					password.setBackgroundColor(signInStyle.backgroundColor);
				}
			} else if (signInStyle.primaryColor != null) {
				final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(signInStyle.primaryColor, PorterDuff.Mode.SRC_IN);
				id.getBackground().setColorFilter(colorFilter);
				password.getBackground().setColorFilter(colorFilter);
			}

			if (signInStyle.fontColor != null) {
				id.setTextColor(signInStyle.fontColor);
				password.setTextColor(signInStyle.fontColor);
			}
			if (signInStyle.fontColorHighlighted != null) {
				id.setHintTextColor(signInStyle.fontColorHighlighted);
				password.setHintTextColor(signInStyle.fontColorHighlighted);
			}
			if (signInStyle.fontFace != null) {
				id.setTypeface(_fontUtils.getFontFace(signInStyle.fontFace));
				password.setTypeface(_fontUtils.getFontFace(signInStyle.fontFace));
			}
			// We are ignoring Font Face Highlighted for Input fields for now
			if (signInStyle.fontFace != null) {
				id.setTypeface(_fontUtils.getFontFace(signInStyle.fontFace));
				password.setTypeface(_fontUtils.getFontFace(signInStyle.fontFace));
			}
			if (signInStyle.fontSize != null) {
				id.setTextSize(signInStyle.fontSize.intValue());
				password.setTextSize(signInStyle.fontSize.intValue());
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// Re-checked on every resume, so the no-network error appears or clears to match
		// connectivity each time the dialog returns to the foreground.
		validateNetwork();
		
		final EditText authIdInput = (EditText) _view.findViewById(R.id.auth_edit_id);
		// Each field is validated when it loses focus, which shows a transient error tied to that
		// field if it is empty.
		authIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					validateAuthIdInput();
				}
			}
		});
		final EditText passwordInput = (EditText) _view.findViewById(R.id.auth_edit_password);
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					validatePasswordInput();
				}
			}
		});

		// After recreation the progress dialog fragment is handed this new instance. If the
		// model's current operation is a sign-in that has not failed, the handler is reattached to
		// follow it. Otherwise the dialog is dismissed and the handler is asked to respond with a
		// null result.
		if(_progressDialogShowing){
			// Relies on the progress dialog having been restored under its tag whenever the flag
			// is set.
			AuthProgressDialog dialog = (AuthProgressDialog)getFragmentManager().findFragmentByTag("AuthProgressDialog");
			dialog.setAuthFragment(this);
			Operation<?> op = this._authenticationModel.getCurrentStateChangingOperation();
			if(op instanceof SignInOperation && op.getState() != OperationState.FAILED){
				DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
				_handler.attach();
			}
			else{
				DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
				dismissProgressDialog();
				_handler.respondToAuthentication(null);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState){

		super.onSaveInstanceState(savedInstanceState);
		// Stores each tracked field's error text under its resource id as a string key, the same
		// key restoreTextWatcher reads back.
		for(int i=0; i<_viewsWithTextWatchers.size(); i++){
			final int resourceId = _viewsWithTextWatchers.keyAt(i);
			final String errorMsg = _viewsWithTextWatchers.get(resourceId).getErrorText();
			savedInstanceState.putString(Integer.toString(resourceId), errorMsg);
		}
		if(_progressDialogShowing){
			savedInstanceState.putBoolean("progressDialogShowing", true);
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the attach in onResume; a running sign-in is picked up again there through
		// the saved progress flag.
		_handler.detach();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// Resets the HUD of a CollectionActivity host when the dialog goes away; other hosts are
		// left alone.
		final Activity a = getActivity();
		if(a instanceof CollectionActivity){
			final HudViewController controller = ((CollectionActivity) a).getHudViewController();
			if(controller != null){
				controller.resetState();
			}
		}
	}
	
	public String getAuthId() {
		final EditText authIdInput = (EditText) _view.findViewById(R.id.auth_edit_id);
		return authIdInput.getText().toString();
	}
	
	public String getPassword() {
		final EditText passwordInput = (EditText) _view.findViewById(R.id.auth_edit_password);
		return passwordInput.getText().toString();
	}
	
	/***
	 * Show an error UI with the given message, unless another error is already being shown.
	 * @param error -- The error string to show. 
	 * @return false if another error was already showing and we did not show the new one. 
	 */
	public boolean showError(final String error) {
		// Treats an empty error line as no error, so the first message wins: showing A and then B
		// leaves A visible and returns false for B.
		boolean errorDisplayed = false;
		final TextView errorView = (TextView) _view.findViewById(R.id.auth_error_text);
		
		if(errorView.getText() == null || errorView.getText().length() < 1){
			errorView.setText(error);
			errorDisplayed = true;
		}
		
		return errorDisplayed;
	}
	
	/***
	 * If the displayed error message is equal to the given error, clear it,
	 * otherwise, do not clear.
	 * @param errorText - The error text that should be cleared, if it is being displayed. 
	 * 
	 * @return true if the error UI was cleared. Otherwise, it returns false.
	 */
	public boolean clearError(final String errorText) {
		boolean errorCleared = false;
		final TextView errorView = (TextView) _view.findViewById(R.id.auth_error_text);
		
		// The comparison is against the displayed text, so callers must pass exactly the message
		// that was shown; any other error stays in place.
		if(errorView.getText() != null){
			if(errorView.getText().equals(errorText)){
				errorView.setText("");
				errorCleared = true;
			}
		}
		
		return errorCleared;
	}
	
	/**
	 * Clears whatever error is shown and drops all tracked watchers. The map is emptied at once,
	 * while the actual listener removals run later on each view's queue. Returns false and keeps
	 * the watchers when the line was already empty.
	 */
	public boolean clearError() {
		boolean errorCleared = false;
		final TextView errorView = (TextView) _view.findViewById(R.id.auth_error_text);
		
		if(errorView.getText() != null && errorView.getText().length() > 0){
			errorView.setText("");
			for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
				final int resourceId = _viewsWithTextWatchers.keyAt(i);
				final ErrorClearingTextWatcher textWatcher =  _viewsWithTextWatchers.get(resourceId);
				removeTextWatcher(resourceId, textWatcher);
			}
			_viewsWithTextWatchers.clear();
			errorCleared = true;
		}
		
		return errorCleared;
	}
	
	
	/**
	 * Adds watchers to both fields, so typing in either one can clear this error.
	 */
	public void showTransientError(final String error) {
		if(showError(error)){
			addClearingTextWatcher(R.id.auth_edit_id, error);
			addClearingTextWatcher(R.id.auth_edit_password, error);
		}
		// Else, don't add text watchers, since there is some other transient error being shown. 
	}
	
	public void showTransientError(final String error, final int editTextId) {
		if(showError(error)){
			addClearingTextWatcher(editTextId, error);
		}
		// Else, don't add text watchers, since there is some other transient error being shown. 
	}

	/**
	 * Removes the tracking entry and the watcher only when the displayed error still equals
	 * errorText; otherwise the line and the watcher are left unchanged.
	 */
	public void clearTransientError(final int editTextId, final ErrorClearingTextWatcher textWatcher, 
										final String errorText) {
		if(clearError(errorText)){
			_viewsWithTextWatchers.delete(editTextId);
			removeTextWatcher(editTextId, textWatcher);
		}
	}
	
	
	private boolean validateAuthIdInput(){
		final EditText authIdInput = (EditText) _view.findViewById(R.id.auth_edit_id);
		// Only an empty id fails, so a single space counts as valid.
		final boolean isValid = !Strings.isNullOrEmpty(authIdInput.getText().toString());

		if (!isValid) {
			showTransientError(getResources().getString(R.string.authenticationBadUsername), R.id.auth_edit_id);
		}
		
		return isValid;
	}
	
	private boolean validatePasswordInput(){
		final String password = getPassword();
		boolean isValid = true;

		if (password == null || password.length() < 1) {
			isValid = false;
			showTransientError(getResources().getString(R.string.authenticationNoPassword), R.id.auth_edit_password);
		}
		
		return isValid;
	}
	
	/**
	 * When online, this clears only the no-network message, so a field error that is already
	 * showing stays.
	 */
	private boolean validateNetwork(){
		final String noNetworkError = this.getResources().getString(R.string.authenticationNoNetwork);
		final boolean hasNetwork = _networkUtils.isOnline();
		
		if(!hasNetwork){
			showError(noNetworkError);
		}
		else{
			clearError(noNetworkError);
		}
		
		return hasNetwork;
	}
	
	 /**
	  * The checks run in order and stop at the first failure, and since showError keeps the first
	  * message, the user sees only that one. Example: offline with an empty id shows the
	  * no-network error and skips the id and password checks.
	  */
	 public boolean isReadyToStartAuthentication(){
		 return validateNetwork() 
				 && validateAuthIdInput() 
				 && validatePasswordInput();
	 }
	 
	 public void showProgressDialog(){
		 // Setting the flag lets onSaveInstanceState and onResume restore the progress state after
		 // recreation.
		 AuthProgressDialog dialog = _authProgressDialogFactory.createAuthProgressDialog();
		 dialog.setAuthFragment(this);
		 dialog.show(this.getFragmentManager(), "AuthProgressDialog");
		 _progressDialogShowing = true;
		 DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", dialog.toString());
	 }
	 
	 /**
	  * dismissAllowingStateLoss lets this run even after the state has been saved. Cleanup runs
	  * whether or not a fragment manager or dialog was found, so the handler is detached and the
	  * flag reset either way.
	  */
	 public void dismissProgressDialog(){
		 final FragmentManager fm = this.getFragmentManager();
		 
		 if(fm != null){
			final AuthProgressDialog dialog = (AuthProgressDialog)fm.findFragmentByTag("AuthProgressDialog");
			if(dialog != null){
				dialog.dismissAllowingStateLoss();
			}
			else{
				DpsLog.v(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
			}
		 }
		 else{
			 DpsLog.v(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no fragmentmanager was found.");
		 }
		 
		 cleanupAfterDialog();
	 }
	 
	 public void cleanupAfterDialog(){
		 _handler.detach();
		 _progressDialogShowing = false;
	 }
	 
	/**
	 * Opens the forgot-password Uri through the external intent handler; the listener is attached
	 * only when connectWebLink returned a Uri, and that Uri is stored before any click can happen.
	 */
	private final View.OnClickListener _forgotPasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			_externalIntentHandler.handleUriWithAnalytics(_forgotPasswordUrl, null, OverlayType.APPLICATION);
		}
	};
	
	private final View.OnClickListener _createAccountListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			_externalIntentHandler.handleUriWithAnalytics(_createAccountUrl, null, OverlayType.APPLICATION);
		}
	};

	/**
	 * The sign-in button and the keyboard's done action both hand control to the same handler
	 * method.
	 */
	private final View.OnClickListener _signInButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			_handler.handleAuthentication();
		}
	};

	private final TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
			
			// Fires for the IME done action or a hardware Enter key; returning false leaves the
			// event unconsumed, so the platform's default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				_handler.handleAuthentication();
			}
			return false;
		}
	};
	
	private void restoreTextWatchers(Bundle savedInstanceState) {
		restoreTextWatcher(savedInstanceState, R.id.auth_edit_id);
		restoreTextWatcher(savedInstanceState, R.id.auth_edit_password);
	}

	/**
	 * A missing key means no error watcher was saved for that field.
	 */
	private void restoreTextWatcher(final Bundle savedInstanceState, final int editTextId) {
		final String errorMsg = savedInstanceState.getString(Integer.toString(editTextId));
		if (errorMsg != null) {
			addClearingTextWatcher(editTextId, errorMsg);
		}
	}

	private void addClearingTextWatcher(final int id, final String error) {
		final EditText view = (EditText) _view.findViewById(id);
		addClearingTextWatcherToView(view, error);
	}

	/**
	 * The new watcher is registered before the old one is removed, and that removal is posted, so
	 * both may sit on the view for a moment; the map then holds only the new one.
	 */
	private void addClearingTextWatcherToView(final EditText view, final String error) {
		final ErrorClearingTextWatcher textWatcher = new ErrorClearingTextWatcher(this, view.getId(), error);
		view.addTextChangedListener(textWatcher);
		ErrorClearingTextWatcher oldTextWatcher = _viewsWithTextWatchers.get(view.getId());
		if(oldTextWatcher != null){
			removeTextWatcher(view.getId(), oldTextWatcher);
			DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", view.getId(), error);
		}
		_viewsWithTextWatchers.put(view.getId(), textWatcher);
	}
	
	private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher){
		final EditText foundView = (EditText) _view.findViewById(editTextId);
		// Removal is posted to the view's message queue, so it takes effect after any text-change
		// dispatch already in progress on that view.
		foundView.post(new Runnable(){
			@Override
			public void run() {
				foundView.removeTextChangedListener(textWatcher);
				DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
			}
		});
	}

	/**
	 * Returns the parsed Uri and wires the click listener only when the URL parses with a scheme.
	 * A null URL, or one such as "forgot" with no scheme, hides the link and returns null.
	 */
	private Uri connectWebLink(final int linkId, final String destinationUrl, final View.OnClickListener listener) {
		final TextView uiLink = (TextView) _view.findViewById(linkId);

		if (destinationUrl != null) {
			final Uri uri = Uri.parse(destinationUrl);
			if (uri != null && uri.getScheme() != null) {
				uiLink.setOnClickListener(listener);
				return uri;
			}
			uiLink.setVisibility(View.GONE);
		} else {
			uiLink.setVisibility(View.GONE);
		}

		return null;
	}
}
