/*
 * Manifest header for dynamic content: format and viewer versions, modification date, index and
 * overlay links, and resources keyed in a map created at construction.
 */
package com.adobe.symposium2017.model.vo;

import com.adobe.symposium2017.utils.Version;

import java.util.Date;
import java.util.HashMap;

public class DynamicContentManifestDescriptor extends EntityDescriptor {

	public Version formatVersion = null;
	public Version targetViewerVersion = null;
	public Date dateModified = null;

	public String indexType = null;
	public String indexHRef = null;
	public String overlaysHRef = null;
	
	public final HashMap<String, Resource> resources = new HashMap<String, Resource>();

	public Resource[] sharedResources = null;

	/**
	 * True only for an exact "text/html"; a null indexType gives false, since equals is called on
	 * the literal.
	 */
	public boolean isHtmlIndexType() {
		return "text/html".equals(indexType);
	}

}
