/*
 * Tests the paywall by driving the collection UI to the nested "More stories" cards in
 * Robolectric. The static helpers find and openMoreStories are shared with the metering test. find
 * walks the view tree depth-first and skips invisible subtrees. openMoreStories launches the app
 * from its launch intent, taps the card and waits for the nested cards. The purchase test changes
 * the AppStore singleton, and tearDown resets it. The server rule records requests, so tests can
 * assert on entitlement traffic.
 */
package com.adobe.symposium2017.collectionview.paywall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import appstore.AppStore;
import dagger.ObjectGraph;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A protected article shows the paywall with its offers; buying through the store stand-in ends
 * unpaid with the store's alert, while a purchase that the test lets through unlocks the article.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallViewTest {

	/**
	 * JUnit applies this instance-field rule around each test; its recorded requests let the
	 * purchase test check that a receipt was sent.
	 */
	@Rule
	public final ServerProcess _server = new ServerProcess();

	@After
	public void tearDown() throws Exception {
		// Resets the store singleton after each test, so the product made purchasable in the
		// paywall test does not carry into later tests.
		AppStore.getInstance().reset();
	}

	/** The first visible view of the type whose texts start with the text. */
	static <T extends View> T find(View view, Class<T> type, String text) {
		// An invisible view hides its whole subtree, so nothing below it is searched; the unlock
		// wait at the end of the purchase test relies on this.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Texts match by prefix, so a caller may pass only the start of a card's text, as the
		// offer taps do with the title alone. A parent is tested before its children, so the
		// outermost match wins.
		if (type.isInstance(view) && AppTestSupport.texts(view).startsWith(text)) {
			return type.cast(view);
		}
		// The instanceof check in the loop condition ends the loop at once for leaf views, which
		// then fall through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static CollectionActivity openMoreStories() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final CollectionActivity activity = AppTestSupport.launch(CollectionActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
		final View decor = activity.getWindow().getDecorView();
		// The home cards load asynchronously, so the test polls until a card whose texts start
		// with the title and a newline is visible, and only then taps it.
		AppTestSupport.waitUntil("the home cards", 30, () -> find(decor, View.class, "More stories\n") != null);
		find(decor, View.class, "More stories\n").performClick();
		// The tap opens the nested collection; its cards count as ready once any text in the
		// window contains the metered article's title.
		AppTestSupport.waitUntil("the nested cards", 30, () -> AppTestSupport.texts(decor).contains("Metered article"));
		return activity;
	}

	/** The premium article as the delivery service would send it without its access state. */
	@Test
	public void anArticleWithoutAnAccessStateWaitsForItsEntitlement() throws Exception {
		final ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		// The access state is removed by an exact text match, so the key, value, comma and space
		// must appear in the stub file exactly as written here.
		final String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/eds/publication/demo/article/premium-1.json")), StandardCharsets.UTF_8)
				.replace("\"accessState\": \"protected\", ", "")
				// An article and a product that no earlier test in this process made or bought.
				.replace("premium-1", "unowned-1").replace("com.demo.premium", "com.demo.unowned");
		// Builds the entity through the app's own parser and entity factory, so the check sees the
		// article the way the app would hold it.
		final ArticleDescriptor descriptor = graph.get(EntityDeliveryServiceParser.class).parseArticle(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
		final Article article = (Article) graph.get(EntityFactory.class).getOrCreateEntity(descriptor);
		assertTrue(graph.get(ArticleViewUtils.class).needsEntitlementRefresh(article));
	}

	@Test
	public void paywallSellsTheArticleOnlyWhenTheStorePays() throws Exception {
		final CollectionActivity activity = openMoreStories();
		final View decor = activity.getWindow().getDecorView();

		find(decor, View.class, "Premium article\n").performClick();
		// An offer's texts join its title, description and price with newlines, so waiting for the
		// full string shows the offer has loaded with its price.
		AppTestSupport.waitUntil("the offer", 30, () -> find(decor, OfferItemView.class, "Premium article\nUnlocks the premium article.\n$0.99") != null);
		find(decor, OfferItemView.class, "Premium article").performClick();
		// Before the product is marked purchasable, the first purchase must end in an alert whose
		// message is the billing-unavailable string.
		AppTestSupport.waitUntil("the store's alert", 20, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(activity.getString(R.string.alert_billing_unavailable)));

		// Only after this call can the second tap on the same offer complete the purchase.
		AppStore.getInstance().setPurchasable("com.demo.premium");
		find(decor, OfferItemView.class, "Premium article").performClick();
		// An empty prefix matches any PaywallView, so this waits until no visible paywall is left
		// in the window.
		AppTestSupport.waitUntil("the unlocked article", 30, () -> find(decor, PaywallView.class, "") == null);
		// The unlock must have sent a receipt to the entitlement path on the server.
		assertTrue(_server.requests().stream().anyMatch(r -> r.path.startsWith("/ent/receipts")));
	}
}
