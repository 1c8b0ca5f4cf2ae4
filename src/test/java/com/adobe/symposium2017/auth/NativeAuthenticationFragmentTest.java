/*
 * Drives the native sign-in dialog through the collection screen's drawer, checking both the
 * dialog's messages and the requests the server process records. setUp launches the collection
 * activity from the launcher intent and fetches the authentication model from the application
 * graph. openSignIn selects the sign-in drawer item and finds the dialog fragment by its tag.
 * signIn fills both fields, presses the positive button and returns whatever error text the dialog
 * shows at that moment.
 */
package com.adobe.symposium2017.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.drawer.DrawerMenuItem;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's sign-in item opens the native sign-in dialog, which validates its fields and signs in
 * against the entitlement stand-in; the same item signs out again.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAuthenticationFragmentTest {

	/**
	 * JUnit makes a new test instance per test method, so each test gets its own ServerProcess
	 * rule object, whose requests the assertions read.
	 */
	@Rule
	public final ServerProcess _server = new ServerProcess();
	private CollectionActivity _activity;
	private AuthenticationModel _model;

	@Before
	public void setUp() {
		final Context context = RuntimeEnvironment.getApplication();
		_activity = AppTestSupport.launch(CollectionActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
		// Fetched after the launch; the tests read isSignedIn from it to see what the dialog did.
		_model = MainApplication.getApplication().getApplicationGraph().get(AuthenticationModel.class);
	}

	private DialogFragment openSignIn() {
		// With the model signed out, this item shows the dialog, registered under the tag
		// AuthDialog.
		_activity.onDrawerItemSelected(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN, _model));
		return (DialogFragment) _activity.getFragmentManager().findFragmentByTag("AuthDialog");
	}

	private static String signIn(Dialog dialog, String id, String password) {
		((EditText) dialog.findViewById(R.id.auth_edit_id)).setText(id);
		((EditText) dialog.findViewById(R.id.auth_edit_password)).setText(password);
		dialog.findViewById(R.id.auth_button_positive).performClick();
		// Read straight after the click, so it holds only what the dialog set synchronously, such
		// as a validation message; a server refusal arrives later and must be waited for.
		return ((TextView) dialog.findViewById(R.id.auth_error_text)).getText().toString();
	}

	@Test
	public void signsInAgainstTheServerAfterAWrongPasswordAndSignsOut() throws Exception {
		final DialogFragment fragment = openSignIn();
		final Dialog dialog = fragment.getDialog();
		// An empty message right after the click means the fields passed the local checks and the
		// request went out; the refusal text only appears once the server answers.
		assertEquals("", signIn(dialog, "reader@example.com", "wrong"));
		final TextView error = (TextView) dialog.findViewById(R.id.auth_error_text);
		AppTestSupport.waitUntil("the refusal", 20, () -> error.getText().length() > 0);
		assertEquals(_activity.getString(R.string.authenticationFailedNotTemporary), error.getText().toString());
		assertFalse(_model.isSignedIn());

		signIn(dialog, "reader@example.com", "secret");
		// A successful sign-in is seen as two things together: the model reports signed in and the
		// fragment no longer has a dialog.
		AppTestSupport.waitUntil("the sign-in", 20, () -> _model.isSignedIn() && fragment.getDialog() == null);
		// The recorded body must carry the typed address inside an emailAddress element, which
		// shows the credentials went to the server.
		assertTrue(_server.requests().stream().anyMatch(r -> r.path.startsWith("/ent/SignInWithCredentials")
				&& new String(r.body).contains("<emailAddress>reader@example.com</emailAddress>")));

		// The same drawer item, selected while signed in, signs out rather than reopening the
		// dialog.
		_activity.onDrawerItemSelected(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN, _model));
		AppTestSupport.waitUntil("the sign-out", 20, () -> !_model.isSignedIn());
	}

	@Test
	public void validatesNetworkThenIdThenPassword() throws Exception {
		final Dialog dialog = openSignIn().getDialog();
		// The checks run in a fixed order. An empty id fails first even though the password is
		// also empty, then the missing password, and only with both filled does the missing
		// network show.
		assertEquals(_activity.getString(R.string.authenticationBadUsername), signIn(dialog, "", ""));
		assertEquals(_activity.getString(R.string.authenticationNoPassword), signIn(dialog, "reader@example.com", ""));
		final ConnectivityManager connectivity = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the dialog sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(_activity.getString(R.string.authenticationNoNetwork), signIn(dialog, "reader@example.com", "secret"));
		// None of the three refused attempts may have reached the server.
		assertFalse(_server.requests().stream().anyMatch(r -> r.path.startsWith("/ent/SignInWithCredentials")));
	}
}
