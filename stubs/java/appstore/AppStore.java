// Stand-in for the app store's billing client (Google Play / Amazon / Samsung in-app billing),
// which can't be had here. It answers every purchase as unpaid (billing unavailable, no receipt);
// only a test's own call to setPurchasable() lets a purchase of that product go through.
package appstore;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The store account of the device: what it owns and how a purchase ends.
 */
public class AppStore {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;

	/** A completed purchase. */
	public static class Purchase {
		public final String productId;
		public final String orderId;
		public final String data;
		public final String signature;

		Purchase(String productId) {
			this.productId = productId;
			this.orderId = UUID.randomUUID().toString();
			this.data = "{\"productId\":\"" + productId + "\",\"orderId\":\"" + orderId + "\"}";
			this.signature = "stand-in";
		}
	}

	/** The end of a purchase flow; purchase is set only for RESULT_OK. */
	public static class Result {
		public final int code;
		public final Purchase purchase;

		Result(int code, Purchase purchase) {
			this.code = code;
			this.purchase = purchase;
		}
	}

	private static final AppStore INSTANCE = new AppStore();

	private final Set<String> _purchasable = new HashSet<>();
	private final Map<String, Purchase> _owned = new LinkedHashMap<>();

	public static AppStore getInstance() {
		return INSTANCE;
	}

	/**
	 * For tests only: lets the next purchases of the product be paid.
	 */
	public synchronized void setPurchasable(String productId) {
		_purchasable.add(productId);
	}

	/**
	 * For tests only: forgets the purchasable and owned products.
	 */
	public synchronized void reset() {
		_purchasable.clear();
		_owned.clear();
	}

	public synchronized Result purchase(Activity activity, String productId) {
		if (_owned.containsKey(productId)) {
			return new Result(RESULT_ITEM_ALREADY_OWNED, null);
		}
		if (!_purchasable.contains(productId)) {
			return new Result(RESULT_BILLING_UNAVAILABLE, null);
		}
		final Purchase purchase = new Purchase(productId);
		_owned.put(productId, purchase);
		return new Result(RESULT_OK, purchase);
	}

	public synchronized List<Purchase> getPurchases() {
		return new ArrayList<>(_owned.values());
	}

	/**
	 * No purchase flow runs in an activity here, so no result is ever the store's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Purchases end at once here, so there is nothing waiting to cancel.
	 */
	public void cancel() {
	}
}
