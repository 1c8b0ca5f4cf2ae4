/*
 * Adds a subscription state string, null until set, to the fields it inherits.
 */
package com.adobe.symposium2017.entitlement;

public class SubscriptionsResponse extends EntitlementResponse{

    public String subscriptionState = null;

}
