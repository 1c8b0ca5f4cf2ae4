/*
 * Checks the web-page sign-in flow. The test points the entitlement service at the demo-web
 * project and refreshes its info. open then selects the drawer's sign-in item, finds the dialog
 * fragment by its tag and returns its web view. Redirects are simulated by calling the web view
 * client's shouldOverrideUrlLoading directly. projectInfoRequests counts the recorded project-info
 * requests, so the test can see a fresh one follow the redirect.
 */
package com.adobe.symposium2017.auth;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.webkit.WebView;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.drawer.DrawerMenuItem;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A project whose sign-in is a web page: the drawer's sign-in item opens it in a web view with the
 * templated redirect, and the aemm://auth redirect closes it (an error other than user_cancelled
 * shows an alert) and asks the entitlement server for the project info again.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewAuthenticationFragmentTest {

	@Rule
	public final ServerProcess _server = new ServerProcess();

	/**
	 * Returns a count rather than a flag, so the test can compare against the value taken before
	 * the redirect; only requests naming the demo-web project are counted.
	 */
	private long projectInfoRequests() {
		return _server.requests().stream().filter(r -> r.path.startsWith("/ent/projectInfo") && r.path.contains("projectId=demo-web")).count();
	}

	private WebView open(CollectionActivity activity) {
		// Unlike the native flow's test, the drawer item carries a null model here.
		activity.onDrawerItemSelected(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN, null));
		final DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("WebViewAuthenticationFragment");
		return (WebView) fragment.getDialog().findViewById(R.id.authentication_view);
	}

	@Test
	public void loadsTheSignInPageAndClosesOnItsRedirect() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final CollectionActivity activity = AppTestSupport.launch(CollectionActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
		final EntitlementService service = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
		// The project id is set before the refresh, so the refresh asks about demo-web, which is
		// what projectInfoRequests counts.
		service.setProjectId("demo-web");
		service.refreshProjectInfo();

		WebView webView = open(activity);
		final String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/help/sign-in.html?"));
		// The bundle id and the templated redirect must both appear as query parameters, the
		// redirect in percent-encoded form.
		assertTrue(url, url.contains("bundleId=com.adobe.symposium2017&redirectUrl=aemm%3A%2F%2Fauth%7B%3FerrorCode%2CerrorMessage%2CrequestId%7D"));

		// Taken before the redirect, so any later increase comes after it.
		final long asked = projectInfoRequests();
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "aemm://auth?errorCode=user_cancelled");
		AppTestSupport.waitUntil("the project info", 20, () -> projectInfoRequests() > asked);
		assertNull(activity.getFragmentManager().findFragmentByTag("WebViewAuthenticationFragment"));
		// A user_cancelled error closes the fragment without raising any alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		webView = open(activity);
		// The first dialog is gone, so the item is opened again; any errorCode other than
		// user_cancelled raises an alert straight away, with no waiting.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "aemm://auth?errorCode=error&errorMessage=denied&requestId=1");
		final AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The alert's window texts must include the web-error string.
		assertTrue(AppTestSupport.texts(alert.getWindow().getDecorView()).contains(activity.getString(R.string.authenticationWebError)));
	}
}
