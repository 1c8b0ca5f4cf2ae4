/*
 * Holds article preview quota data as public mutable fields, defaulting to disabled, zero counts
 * and an empty set of consumed previews.
 */
package com.adobe.symposium2017.entitlement;

import java.util.HashSet;
import java.util.Set;

public class ArticlePreviewResponse extends EntitlementResponse {
	public boolean enabled = false;
	public String period = null;
	public int threshold = 0;
	public long nextPeriodStart = 0;
	public int remainingPreviews = 0;
	public Set<String> consumedPreviews = new HashSet<>();
}
