/*
 * Holds a list of content descriptors and a separate total item count.
 */
package com.adobe.symposium2017.model.vo;

import java.util.List;

public class ElementsDescriptor extends EntityDescriptor {

	public Integer totalNumberOfItems = null;
	
	public List<ContentDescriptor> elements = null;

}
