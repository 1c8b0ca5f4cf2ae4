package com.adobe.symposium2017.entitlement;

/**
 * Base of the JSON answers of the entitlement server. The subclasses add the fields of each answer;
 * unknown keys are ignored when they are read.
 */
public class EntitlementResponse {
	/**
	 * Epoch milliseconds at which the server produced the answer, 0 when it did not say.
	 */
	public long serverTime = 0;
}
