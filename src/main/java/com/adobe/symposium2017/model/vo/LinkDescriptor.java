/*
 * One link: its href and name, optional down-sample thumbnails, and untyped extra data by key.
 */
package com.adobe.symposium2017.model.vo;

import java.util.Map;

public class LinkDescriptor {
	public String href = null;
	public String name = null;

	// Special links added
	public DownSamplesLinkDescriptor downSamplesDescriptor = null;

	public Map<String, Object> otherData = null;
}
