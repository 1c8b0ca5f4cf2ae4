/*
 * Response holding entitlement descriptors; the list starts empty rather than null.
 */
package com.adobe.symposium2017.entitlement;

import java.util.ArrayList;
import java.util.List;

public class EntitlementDetailsResponse extends EntitlementResponse {
	public List<EntitlementDescriptor> entitlements = new ArrayList<>();
}
