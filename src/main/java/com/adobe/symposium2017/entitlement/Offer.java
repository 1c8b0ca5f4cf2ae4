package com.adobe.symposium2017.entitlement;

/**
 * One purchasable offer for a content element, as listed by the entitlement server.
 */
public class Offer {
	/**
	 * The store product id that a purchase of this offer buys.
	 */
	public String id = null;
	public String label = null;
	public String description = null;
	/**
	 * The display price, already formatted by the server (e.g. "$1.99").
	 */
	public String price = null;
	/**
	 * "purchase" or "subscription".
	 */
	public String type = null;
	public boolean isFree = false;
}
