/*
 * Drives the preflight flavour from end to end under Robolectric. The private signIn helper taps
 * through the login screen and the sign-in SDK's activity, returns the chosen account to the login
 * screen as an OK result, and returns the intent that the login screen starts next. Each test
 * launches that drawer or collection screen with AppTestSupport and polls it with waitUntil, while
 * the server rule records the HTTP requests the app sends. tearDown signs out through the shared
 * auth manager so that no test starts with a session left by another.
 */
package com.adobe.symposium2017.preflightview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthSignInActivity;
import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preflight flavour: the login screen signs the author in through the sign-in SDK, the drawer
 * lists the projects that the AMAS stand-in grants, tapping one opens it in the collection screen, and
 * the collection screen prompts when the project leaves the author's accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class PreflightLoginActivityTest {

	/**
	 * Runs the server around each test and records its requests, which are read back later through
	 * requests().
	 */
	@Rule
	public final ServerProcess _server = new ServerProcess();

	@After
	public void tearDown() throws Exception {
		// Ends the session so that the next test starts signed out.
		AdobeAuthManager.sharedAuthManager().logout();
	}

	@Test
	public void signsInListsThePermittedProjectsAndOpensOne() throws Exception {
		// After a successful sign-in, the login screen starts the drawer, and the next assertion
		// checks that this intent targets it.
		final Intent drawerIntent = signIn(AdobeAuthManager.TEST_ACCOUNT);
		assertEquals(PreflightDrawerActivity.class.getName(), drawerIntent.getComponent().getClassName());
		final PreflightDrawerActivity drawer = AppTestSupport.launch(PreflightDrawerActivity.class, drawerIntent).get();
		final RecyclerView list = (RecyclerView) drawer.findViewById(R.id.preflight_projects_list);
		// The project list fills asynchronously from the server, so this polls until the granted
		// project appears and fails once the given limit passes.
		AppTestSupport.waitUntil("the projects", 20, () -> AppTestSupport.texts(list).contains("Demo Publication"));
		// The list holds only the permitted projects, so a project that was not granted must stay
		// absent.
		assertFalse(AppTestSupport.texts(list).contains("Drafts"));
		// The first request to the permissions path must carry the access token as a bearer
		// header; findFirst().get() throws if no such request was sent.
		assertEquals("Bearer preflight-test-token", _server.requests().stream()
				.filter(r -> r.path.startsWith("/amas/permissions")).findFirst().get().header("Authorization"));

		((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		// The expected string is the drawer's visible texts as AppTestSupport.texts joins them,
		// which shows that the header holds the author and the terms entry.
		AppTestSupport.waitUntil("the drawer", 5, () -> AppTestSupport.texts(drawer.findViewById(R.id.left_drawer)).contains("Test Author\ntest-author@example.com\nTerms of Use"));

		// Clicks the row at adapter position 1, which the assertions below expect to open the demo
		// publication.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		// The click starts the collection screen as a new activity, and the shadow hands back that
		// intent.
		final Intent project = shadowOf(drawer).getNextStartedActivity();
		assertEquals(CollectionActivity.class.getName(), project.getComponent().getClassName());
		assertEquals("demo", project.getStringExtra("PreflightPublication"));

		// The open project leaves the author's accounts: the collection screen prompts and goes back.
		final CollectionActivity collection = AppTestSupport.launch(CollectionActivity.class, project).get();
		// Signs the same account in again with a different token, so that the accounts reload
		// below no longer grants the open project.
		AdobeAuthManager.sharedAuthManager().signIn(AdobeAuthManager.TEST_ACCOUNT, "revoked-token");
		// Asks the model held by the application graph to reload the accounts now; this reload is
		// what brings up the prompt.
		MainApplication.getApplication().getApplicationGraph().get(PreflightModel.class).refreshAccounts();
		// Waits for a dialog whose title is the access-removed string. The null check comes first
		// because no dialog may exist yet.
		AppTestSupport.waitUntil("the prompt", 20, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& collection.getString(R.string.preflight_access_removed_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// Empties the shadow's queue of started intents; otherwise getNextStartedActivity could
		// return an earlier intent instead of the one the button starts.
		while (shadowOf(collection).getNextStartedActivity() != null) {
			// Only what the prompt starts counts.
		}
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work queued by the click before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the prompt sends the author back to the drawer.
		assertEquals(PreflightDrawerActivity.class.getName(), shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLaunchOpensTheLoginScreen() {
		final Context context = RuntimeEnvironment.getApplication();
		final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// resolveActivity yields the launcher entry, and its targetActivity, which is set for an
		// activity alias, must name the login screen.
		assertEquals(PreflightLoginActivity.class.getName(), context.getPackageManager().resolveActivity(launch, 0).activityInfo.targetActivity);
	}

	@Test
	public void theSameAuthorKeepsThePinsAndAnotherAuthorsSignInRemovesThem() throws Exception {
		// Signs in, then opens the drawer from the intent the login screen returned.
		final PreflightDrawerActivity drawer = AppTestSupport.launch(PreflightDrawerActivity.class, signIn(AdobeAuthManager.TEST_ACCOUNT)).get();
		final RecyclerView list = (RecyclerView) drawer.findViewById(R.id.preflight_projects_list);
		AppTestSupport.waitUntil("the projects", 20, () -> AppTestSupport.texts(list).contains("Demo Publication"));
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		final CollectionActivity collection = AppTestSupport.launch(CollectionActivity.class, shadowOf(drawer).getNextStartedActivity()).get();
		// The collection context exists only after the content loads, hence both null checks and
		// the long limit.
		AppTestSupport.waitUntil("the collection", 60, () -> collection.getFocusCollectionFragment() != null
				&& collection.getFocusCollectionFragment().getCollectionContext() != null);
		final FilteredCollection pinned = (FilteredCollection) collection.getFocusCollectionFragment().getCollectionContext().getCollectionElement().getContentElement();
		final PinManager pinManager = MainApplication.getApplication().getApplicationGraph().get(PinManager.class);
		// Pins the opened collection. The pin state changes asynchronously, so the next line polls
		// until it reads PINNED.
		pinManager.pinCollection(null, pinned, true);
		AppTestSupport.waitUntil("the pin", 60, () -> pinned.isPinStateSet(FilteredCollection.PinState.PINNED));

		// The session ends and the same author signs in again: the pin stays.
		AdobeAuthManager.sharedAuthManager().logout();
		// The returned intent is ignored here; only the effect on the pins matters.
		signIn(AdobeAuthManager.TEST_ACCOUNT);
		// A pin operation still recorded for the collection shows that the pin survived the same
		// author signing in again.
		assertNotNull(pinManager.getPinOperation(pinned));

		// Another author signs in: the pin goes.
		AdobeAuthManager.sharedAuthManager().logout();
		// A profile built with a different id and email counts as another author.
		signIn(new AdobeAuthUserProfile("other-author@example.com", "Other Author", "other-author@example.com"));
		// The pin operation is gone straight after sign-in, but the collection's state returns to
		// NONE only later, hence the wait after this assertion.
		assertNull(pinManager.getPinOperation(pinned));
		AppTestSupport.waitUntil("the unpin", 60, () -> pinned.isPinStateSet(FilteredCollection.PinState.NONE));
	}

	/**
	 * Signs the account in through the login screen and the sign-in SDK's screen; returns what the
	 * login screen starts then.
	 */
	private static Intent signIn(AdobeAuthUserProfile account) {
		// Launches the login screen with no intent.
		final PreflightLoginActivity login = AppTestSupport.launch(PreflightLoginActivity.class, null).get();
		// Tapping sign-in starts the SDK's screen for a result, and that intent is read back from
		// the shadow.
		login.findViewById(R.id.button_sign_in).performClick();
		final ShadowActivity shadowLogin = shadowOf(login);
		final Intent signIn = shadowLogin.getNextStartedActivityForResult().intent;
		// Builds and sets up the SDK's sign-in activity from the captured intent so that its own
		// sign-in runs.
		Robolectric.buildActivity(AdobeAuthSignInActivity.class, signIn).setup();
		// The SDK's screen signs its test account in; the given account takes its place.
		AdobeAuthManager.sharedAuthManager().signIn(account, AdobeAuthManager.TEST_ACCESS_TOKEN);
		// Returns RESULT_OK to the login screen for the request it started, which makes it start
		// its next activity.
		shadowLogin.receiveResult(signIn, Activity.RESULT_OK, null);
		// Returns the intent that the login screen started in response, such as the drawer intent
		// in the first test.
		return shadowLogin.getNextStartedActivity();
	}
}
