/*
 * Plain carrier of entitlement fields, copied one-for-one by the Entitlement constructor; sources
 * is a list here but becomes a comma-joined string once stored.
 */
package com.adobe.symposium2017.entitlement;

import java.util.List;

public class EntitlementDescriptor {
	public String productId = null;
	public List<String> sources = null;
	public String subscriberId = null;
	public String subscriberType = null;
	public long duration = 0;
	public long timeStamp = 0;
	public String accessTicket = null;
	public String signature = null;
	public String signingKeyId = null;
}
