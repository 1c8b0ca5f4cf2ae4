/*
 * Base fields that every descriptor type inherits: identity, self link, version, timestamps,
 * publication id, named links and edge auth token data. All are public and start unset (null, or
 * false for isSideloaded), so parsers and subclasses fill them directly.
 */
package com.adobe.symposium2017.model.vo;

import java.util.Date;
import java.util.Map;

public abstract class EntityDescriptor {
	public String selfHref = null;
	public String entityId = null;
	public String name = null;
	public String version = null;
	public Date published = null;
	public Date created = null;
	public Date modified = null;

	public String publicationId = null;

	public String url = null;
	public Map<String, LinkDescriptor> links = null;

	public String edgeAuthToken = null;
	public Long edgeAuthTokenTimestamp = null;
	public Long edgeAuthTokenExpiration = null;
	public Long edgeAuthTokenDuration = null;
	public String edgeAuthTokenScope = null;
	public boolean isSideloaded = false;
	
	public Boolean isShell;
}
