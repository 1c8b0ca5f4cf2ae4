package com.adobe.symposium2017.collectionview.paywall;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.utils.ServerProcess;
import com.adobe.symposium2017.webview.DpsSystemWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a metered article runs the dwell: the metering toast shows, and once the dwell time
 * (10 s in the sample settings) has passed the view is registered with the entitlement service.
 */
@RunWith(RobolectricTestRunner.class)
public class MeteringDwellManagerTest {

	@Rule
	public final ServerProcess _server = new ServerProcess();

	/** Tells each web view with a loaded page that it finished; returns how many there were. */
	static int finishPages(View view) {
		if (view instanceof DpsSystemWebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
			((WebView) view).getWebViewClient().onPageFinished((WebView) view, shadowOf((WebView) view).getLastLoadedUrl());
			return 1;
		}
		int count = 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += finishPages(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}

	@Test
	public void aMeteredArticleShowsTheToastAndIsRegisteredAfterTheDwell() throws Exception {
		final CollectionActivity activity = PaywallViewTest.openMoreStories();
		PaywallViewTest.find(activity.getWindow().getDecorView(), View.class, "Metered article\n").performClick();
		// The host's web engine reports the loaded pages finished, which makes the article ready.
		AppTestSupport.waitUntil("the article page", 30, () -> finishPages(activity.getWindow().getDecorView()) > 0);
		AppTestSupport.waitUntil("the metering toast", 10, () -> ShadowToast.shownToastCount() == 1);
		AppTestSupport.waitUntil("the registered view", 30, () -> _server.requests().stream().anyMatch(
				r -> "POST".equals(r.method) && r.path.startsWith("/ent/articlePreview?articleId=") && r.path.contains("metered-1")));
	}
}
