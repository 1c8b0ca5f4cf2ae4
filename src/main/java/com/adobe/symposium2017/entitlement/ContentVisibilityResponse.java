/*
 * Carries a content visibility result as public fields; duration defaults to -1 and the visibility
 * map starts as null.
 */
package com.adobe.symposium2017.entitlement;

import java.util.HashMap;

public class ContentVisibilityResponse extends EntitlementResponse {
	public long timestamp = 0;
	public long duration = -1;
	public String hash = null;
	public HashMap<String, Boolean> contentVisibilityMap = null;
}
