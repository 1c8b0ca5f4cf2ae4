package com.adobe.symposium2017.model.vo;

import com.adobe.symposium2017.entitlement.ContentVisibilityResponse;

import java.util.HashMap;
import java.util.List;

/**
 * Collection content; isSearch defaults to false, while the other boxed fields stay null until
 * set.
 */
public class CollectionDescriptor extends ContentDescriptor {

	public Boolean isSearch = false;
	
	public String searchKeyword = null;

	public String openTo = null;

	public Boolean allowDownload = null;

	public Boolean isIssue = null;

	public Integer maxSize = null;

	public Boolean horizontalNavigation = null;

	public String readingPosition = null;

	public ElementsDescriptor elements = null;

	public LayoutDescriptor layout = null;

	public List<CardTemplateDescriptor> cardTemplates = null;
	
	/**
	 * The descriptor for the collection contains a list of  legacy resctricted filtered collections 
	 * identified by a key-val pair of collection id and the visibility policy. It contains both
	 * Purchase and Subscription collection tag mapping
	 */
	public HashMap<String, String> restrictedCollectionMap = null;
	
	/** 
	 * Contains the entitlement and visibility info for a list of Collection
	 * Ids. 
	 */
	public ContentVisibilityResponse contentVisibilityResponse = null;
	
	/**
	 * True only once a visibility response is attached; a collection without one is not filtered.
	 */
	public boolean isFilterable() {
		return contentVisibilityResponse != null;
	}

}
