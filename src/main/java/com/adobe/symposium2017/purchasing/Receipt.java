package com.adobe.symposium2017.purchasing;

/**
 * Proof of a store purchase, sent to the entitlement server to be turned into an entitlement.
 */
public class Receipt {
	public String productId = null;
	/**
	 * The store's order id.
	 */
	public String orderId = null;
	/**
	 * The store's signed purchase data, as the store gave it.
	 */
	public String data = null;
	public String signature = null;
}
