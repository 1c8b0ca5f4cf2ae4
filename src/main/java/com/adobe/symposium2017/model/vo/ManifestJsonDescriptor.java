package com.adobe.symposium2017.model.vo;

import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.utils.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Descriptor for article manifest json data. Contains header data from the
 * manifest as well as a list of resources and shared resources and a map
 * between them.
 */
public class ManifestJsonDescriptor extends EntityDescriptor {

	public Version formatVersion = null;

	public Version targetViewerVersion = null;

	/**
	 * Final references: the contents may change, but these collections are never replaced.
	 */
	public final HashMap<String, Resource> resources = new HashMap<String, Resource>();

	public final List<Resource> sharedResources = new ArrayList<Resource>();

	/**
	 * Resource does not override equals or hashCode, so keys match by identity, not by href.
	 */
	public final Map<Resource, DynamicContentSharedResource> sharedResourcesMap = new HashMap<Resource, DynamicContentSharedResource>();
}
