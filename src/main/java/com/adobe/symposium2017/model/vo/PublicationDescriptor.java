/*
 * Publication settings: title, product ids, search and social-sharing flags, and top-level
 * collections in a string-keyed map that starts empty rather than null.
 */
package com.adobe.symposium2017.model.vo;

import java.util.HashMap;
import java.util.List;

public class PublicationDescriptor extends EntityDescriptor {

	public String title = null;

	public List<String> productIds = null;

	public HashMap<String, CollectionDescriptor> topLevelContent = new HashMap<String, CollectionDescriptor>();

	public Boolean socialSharingEnabled = null;

	public Boolean searchEnabled = null;

	public Boolean searchPreflightEnabled = null;

	public Boolean searchProductionEnabled = null;

}
